package com.cn.ralronor.yzx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.two.AwardAct;
import com.cn.ralronor.yzx.ui.main.FiveFgm;
import com.cn.ralronor.yzx.ui.main.main2.BodyAndMindFgm;
import com.cn.ralronor.yzx.ui.main.main2.EveryDayFortune1Fgm;
import com.cn.ralronor.yzx.ui.main.main2.IndexFgm;
import com.cn.ralronor.yzx.ui.two.two.fgm.SurNameFgm;
import com.cn.ralronor.yzx.url.CloubApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面: the tabs home (IndexFgm), daily fortune (EveryDayFortune1Fgm), body and mind
 * (BodyAndMindFgm), surname culture (SurNameFgm) and personal centre (FiveFgm). A log-in or log-out
 * clears loadAct, and the tabs are then made anew when the screen comes back (a new MainAct, opened
 * again while the process lives, makes its own), so that each shows the
 * new user's data. The daily-fortune tab's ad (EveryDayFortune1Fgm.adObj) is fetched here, once; a
 * logged-in user's new-year prizes are asked for with the tabs, and AwardAct opens with them.
 */
public class MainAct extends QTBaseActivity {
    public static boolean loadAct = false;
    private Fragment[] tabs;
    private int current = 0;

    @Override
    public int bindLayout() {
        return R.layout.a_main;
    }

    @Override
    public void initView() {
        ((RadioGroup) aq.id(R.id.rgTab).getView()).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int[] ids = {R.id.rbIndex, R.id.rbFortune, R.id.rbBody, R.id.rbSurname, R.id.rbMine};
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        qtHttpClient.ajaxPost(0, CloubApi.adGetAd, new HashMap<String, Object>(), dataConstructor);
    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            if (ajaxId == 0 && data.optInt("code") == 1) {
                EveryDayFortune1Fgm.adObj = data.optJSONObject("data");
            }
            JSONArray prizes = data.optJSONArray("data");
            if (ajaxId == 1 && data.optInt("code") == 1 && prizes != null && prizes.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("data", prizes.toString());
                BaseStartActivity(AwardAct.class, bundle);
            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
        }

        @Override
        public void start(int ajaxId) {
        }

        @Override
        public void end(int ajaxId) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (!loadAct || tabs == null) {
            loadAct = true;
            initTabs();
            if (UserData.getInstance().isLogin()) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("sessionId", UserData.getInstance().getSessionId());
                qtHttpClient.ajaxPost(1, CloubApi.newYearGet, params, dataConstructor);
            }
        }
    }

    /**
     * Puts new tab fragments in place of the old ones and shows the current tab. Each tab is added
     * the first time it is shown, so that it loads when the user opens it.
     */
    private void initTabs() {
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
        if (tabs != null) {
            for (Fragment f : tabs) {
                if (f.isAdded()) {
                    tran.remove(f);
                }
            }
        } else {
            List<Fragment> restored = getSupportFragmentManager().getFragments();
            if (restored != null) {
                for (Fragment f : restored) {
                    if (f != null && f.getId() == R.id.fl_content) {
                        tran.remove(f);
                    }
                }
            }
        }
        tabs = new Fragment[]{new IndexFgm(), new EveryDayFortune1Fgm(), new BodyAndMindFgm(), new SurNameFgm(), new FiveFgm()};
        tran.add(R.id.fl_content, tabs[current]).commitNow();
    }

    private void showTab(int index) {
        if (tabs == null || index == current) {
            return;
        }
        FragmentTransaction tran = getSupportFragmentManager().beginTransaction().hide(tabs[current]);
        if (tabs[index].isAdded()) {
            tran.show(tabs[index]);
        } else {
            tran.add(R.id.fl_content, tabs[index]);
        }
        tran.commitNow();
        current = index;
    }
}
