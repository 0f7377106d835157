/*
 * Daily sign-in screen with three requests sharing one dataConstructor, told apart by ajaxId:
 * IS_SIGN loads today's state and counts into signObj, SIGN_IN signs in and on success reloads the
 * state and the month, SIGN_DATE rebuilds the day grid for the chosen month. The year is fixed
 * when the screen is created, while tapping a cell of the month grid changes month and refetches.
 * The apply button forwards isApply and isCanOn from the last IS_SIGN reply to ApplyLightOnAct
 * with type 0.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.EveryDaySignMonthAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日签到: sign in today, see the signed days of a month of this year, open the sign-in ranking and,
 * once the sign-in days suffice, apply for a free hall lamp (ApplyLightOnAct type 0).
 */
public class EveryDaySignAct extends QTBaseActivity implements View.OnClickListener {

    /**
     * Passed as ajaxId so the shared success callback can tell the three replies apart.
     */
    private static final int IS_SIGN = 0, SIGN_IN = 1, SIGN_DATE = 2;
    /**
     * Read once; the month grid only changes month, so every request uses this year.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Calendar months are zero-based, so adding 1 gives 1 to 12, the form sent and shown; MONTH 2
     * becomes 3.
     */
    private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    private JSONObject signObj = new JSONObject();
    private EveryDaySignMonthAdapter monthAdapter;
    /**
     * days backs dayAdapter and is refilled in place; signed holds the one-based day numbers from
     * SIGN_DATE.
     */
    private final List<String> days = new ArrayList<String>();
    private final Set<Integer> signed = new HashSet<Integer>();
    private ArrayAdapter<String> dayAdapter;

    @Override
    public int bindLayout() {
        return R.layout.a_every_day_sign;
    }

    @Override
    public void initView() {
        setTitle("每日签到", "排行榜", true);
        aq.id(R.id.btnSign).clicked(this);
        aq.id(R.id.btnApply).clicked(this);
        List<JSONObject> months = new ArrayList<JSONObject>();
        for (int i = 1; i <= 12; i++) {
            try {
                months.add(new JSONObject().put("title", i + "月"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        monthAdapter = new EveryDaySignMonthAdapter(act, months, R.layout.item_sign_text);
        GridView gvMonth = (GridView) aq.id(R.id.gvMonth).getView();
        gvMonth.setAdapter(monthAdapter);
        gvMonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                month = position + 1;
                LoadDate();
            }
        });
        dayAdapter = new ArrayAdapter<String>(act, R.layout.item_sign_text, R.id.tvText, days) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Cell positions are zero-based and day numbers one-based, so position 0 is day 1;
                // the colour is set on every call because recycled views would keep an old one.
                v.setBackgroundColor(signed.contains(position + 1) ? getResources().getColor(R.color.colorBA6814) : Color.TRANSPARENT);
                return v;
            }
        };
        ((GridView) aq.id(R.id.gvDay).getView()).setAdapter(dayAdapter);
        // Both requests start together; LoadDate must come after monthAdapter is created above,
        // since it calls into it.
        Load(IS_SIGN, CloubApi.signIsSign);
        LoadDate();
    }

    @Override
    public void onRightClick(View view) {
        BaseStartActivity(SignListAct.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSign:
                Load(SIGN_IN, CloubApi.signSignIn);
                break;
            case R.id.btnApply:
                Bundle data = new Bundle();
                // optBoolean and optInt give false and 0 when IS_SIGN has not answered yet, and
                // those are forwarded.
                data.putBoolean("isApply", signObj.optBoolean("isApply"));
                data.putInt("type", 0);
                data.putInt("isCanOn", signObj.optInt("isCanOn"));
                BaseStartActivity(ApplyLightOnAct.class, data);
                break;
        }
    }

    private void Load(int ajaxId, String url) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        qtHttpClient.ajaxPost(ajaxId, url, params, dataConstructor);
    }

    private void LoadDate() {
        // The month grid and tvMonth change before the request, so they show the new month even if
        // it fails.
        monthAdapter.setMonth(month);
        monthAdapter.notifyDataSetChanged();
        aq.id(R.id.tvMonth).text(year + "年" + month + "月");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("year", year);
        params.put("month", month);
        qtHttpClient.ajaxPost(SIGN_DATE, CloubApi.signSignDate, params, dataConstructor);
    }

    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }

        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            int code = data.optInt("code");
            switch (ajaxId) {
                case IS_SIGN:
                    if (code == 1 && data.optJSONObject("data") != null) {
                        signObj = data.optJSONObject("data");
                        boolean isSign = signObj.optBoolean("isSign");
                        // Once signed today the button shows the done text and is disabled, so no
                        // second sign-in is sent from it.
                        aq.id(R.id.btnSign).text(isSign ? "今日已签到" : "签到").enabled(!isSign);
                        aq.id(R.id.tvSignMonth).text("本月已签到" + signObj.optInt("signMonth") + "天");
                        aq.id(R.id.tvSignAll).text("累计签到" + signObj.optInt("signAll") + "天");
                    }
                    break;
                case SIGN_IN:
                    // desc is toasted for any sign-in reply; only code 1 triggers the two reloads
                    // that refresh the counts and the day colours.
                    showToast(data.optString("desc"));
                    if (code == 1) {
                        Load(IS_SIGN, CloubApi.signIsSign);
                        LoadDate();
                    }
                    break;
                case SIGN_DATE:
                    // The day list comes from the calendar, not the reply, and code is not
                    // checked, so any reply rebuilds the grid; a leap-year February gives 29
                    // cells, a 30-day month 30.
                    Calendar cal = Calendar.getInstance();
                    // Day 1 is set so that a current day such as 31 cannot roll into the next
                    // month before the month's length is read.
                    cal.set(year, month - 1, 1);
                    days.clear();
                    for (int i = 1; i <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                        days.add(String.valueOf(i));
                    }
                    signed.clear();
                    JSONArray ja = data.optJSONArray("data");
                    for (int i = 0; ja != null && i < ja.length(); i++) {
                        // Each entry is read as an int day number; a non-number reads as 0, which
                        // matches no cell.
                        signed.add(ja.optInt(i));
                    }
                    dayAdapter.notifyDataSetChanged();
                    break;
            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            isLogin(true, true);
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
        }
    };
}
