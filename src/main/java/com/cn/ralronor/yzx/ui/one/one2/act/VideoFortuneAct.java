/*
 * Shows one service's detail page: cover image, current price, struck-through original price, an
 * HTML description and an optional intro video, chosen by the "type" extra. initParms reads type,
 * and initView binds the views and calls initEnter, which sets the title and button label and
 * calls LoadData. For types 1 to 3 a request goes out, and its listener moves to the UI thread.
 * analysis then stores the response's "data" object in the field data and fills the views through
 * showData. onClick depends on that stored object for the price and on the video field for
 * playback, so clicks only act after a response has arrived.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.common.act.PlayVideoAct;
import com.cn.ralronor.yzx.ui.one.act.YYObjectSelectListAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class VideoFortuneAct extends QTBaseActivity implements View.OnClickListener {

    /**
     * Stays 0 when no bundle arrives, and Bundle.getInt also gives 0 for a missing key. Values 1
     * to 3 load a detail page; any other value only offers the booking button.
     */
    private int type = 0;
    /**
     * Left empty for types other than 1 to 3, so their title bar and the "title" extra passed on
     * click are empty.
     */
    String title = "";
    JSONObject data;

    ImageView ivImage, ivPlay;
    TextView tvPrice, tvOriginalPrice;
    WebView webView;

    /**
     * Set only by showData from the response, so a tap on the top area does nothing until a video
     * path has loaded.
     */
    String video;

    @Override
    public int bindLayout() {
        return R.layout.a_video_fortune;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            type = parms.getInt("type");
        }
    }

    @Override
    public void initView() {
        ivImage = (ImageView) aq.id(R.id.ivImage).getView();
        ivPlay = (ImageView) aq.id(R.id.ivPlay).getView();
        tvPrice = (TextView) aq.id(R.id.tvPrice).getView();
        tvOriginalPrice = (TextView) aq.id(R.id.tvOriginalPrice).getView();
        webView = (WebView) aq.id(R.id.webView).getView();

        aq.id(R.id.flTopView).clicked(this);

        tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        initEnter();
    }

    private void initEnter() {
        String enter = "";
        // Every branch calls LoadData, but LoadData sends nothing for types outside 1 to 3, so the
        // default branch only changes the button label to "预约服务".
        switch (this.type) {
            case 1:
                LoadData(type);
                enter = "服务咨询";
                title = "风水服务";
                break;
            case 2:
                LoadData(type);
                enter = "服务咨询";
                title = "改名命名";
                break;
            case 3:
                LoadData(type);
                enter = "服务咨询";
                title = "择吉日";
                break;
            default:
                LoadData(type);
                enter = "预约服务";
                break;
        }
        setTitle(title, "", true);
        aq.id(R.id.btnEnter).text(enter).clicked(this);
    }

    @Override
    public void doBusiness(Context mContext) {


    }

    @Override
    public void onClick(View v) {
        // For types 1 to 3, clicks are ignored until analysis has stored a response. Types other
        // than 1 to 3 never send a request, so data stays null for them.
        if (data != null || type < 1 || type > 3) {
            // This local Bundle hides the field of the same name, which is why the loaded response
            // is reached as this.data below.
            Bundle data = new Bundle();
            data.putString("title",title);
            switch (v.getId()) {
                case R.id.btnEnter:
                    // Types 0, 4 and 5 all open YYObjectSelectListAct with id 8, type 1, an empty
                    // service and request code 100. Types 1 to 3 open their own consultation form
                    // with the loaded price. Any other type does nothing.
                    switch (type) {
                        case 0://预约服务
                            data.putInt("id", 8);
                            data.putInt("type", 1);
                            data.putString("service", "");
                            BaseStartActivity(YYObjectSelectListAct.class, data, 100);
                            break;
                        case 1://服务项目（风水）
                            // The form opens only when isLogin(true, false) returns true, carrying
                            // the "price" string from the loaded response.
                            if (isLogin(true, false)) {
                                data.putString("price",this.data.optString("price"));
                                BaseStartActivity(AskGeomancyAct.class, data);
                            }
                            break;
                        case 2:
                            //服务项目（改名）
                            if (isLogin(true, false)) {
                                data.putString("price",this.data.optString("price"));
                                BaseStartActivity(AskNameAct.class, data);
                            }
                            break;
                        case 3:
                            //服务项目（择吉日）
                            if (isLogin(true, false)) {
                                data.putString("price",this.data.optString("price"));
                                BaseStartActivity(AskLuckyDaysAct.class, data);
                            }
                            break;
                        case 4:
                            data.putInt("id", 8);
                            data.putInt("type", 1);
                            data.putString("service", "");
                            BaseStartActivity(YYObjectSelectListAct.class, data, 100);
                            break;
                        case 5:
                            data.putInt("id", 8);
                            data.putInt("type", 1);
                            data.putString("service", "");
                            BaseStartActivity(YYObjectSelectListAct.class, data, 100);
                            break;
                    }
                    break;
                case R.id.flTopView:
                    if (!StringUtil.isEmpty(video)) {
                        data.putString("data",video);
                        // Overrides the title set above, so for type 1 the player is titled
                        // "风水服务介绍".
                        data.putString("title",this.title+"介绍");
                        BaseStartActivity(PlayVideoAct.class,data);
                    }
                    break;
            }
        }
    }

    /**
     * 从网络获取数据
     *
     * @param type 1.风水服务 2.改名命名 3.择吉日
     */
    private void LoadData(int type) {
        Map<String, String> params = new HashMap<String, String>();
        // Each type has its own endpoint and sends an empty parameter map. The type also serves as
        // the request id, which comes back in the listener callbacks so that analysis can switch
        // on it.
        switch (type) {
            case 1:
                HttpTool.getInstance(act).HttpLoad(type, CloubApi.wantaskFengshuiDetail, params, listener);
                break;
            case 2:
                HttpTool.getInstance(act).HttpLoad(type, CloubApi.wantaskRenameDetail, params, listener);
                break;
            case 3:
                HttpTool.getInstance(act).HttpLoad(type, CloubApi.wantaskJiriDetail, params, listener);
                break;
        }
    }

    // 从网络得到数据
    ResultListener listener = new ResultListener() {

        @Override
        public void state(int id, final boolean isStartOrEnd) {
            // Views and the loading indicator are touched only through runOnUiThread, so these
            // callbacks work whatever thread delivers them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // true marks the start of the request and shows loading; false marks the end
                    // and hides it.
                    if (isStartOrEnd) {
                        showLoading();
                    } else {
                        hiddenLoading();
                    }
                }
            });
        }

        @Override
        public void fail(int id, Call call, Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a toast is shown; data stays null, so for types 1 to 3 the page's
                    // clicks keep being ignored.
                    showToast("服务器异常");
                }
            });
        }

        @Override
        public void success(final int id, Call call, Response response,
                            final JSONObject obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    analysis(id, obj);
                }
            });
        }
    };

    /**
     * 解析加载得到的数据
     */
    private void analysis(int id, JSONObject obj) {
        // Assigning the field is what unblocks onClick for types 1 to 3, and it happens before the
        // switch whatever the id.
        data = obj.optJSONObject("data");
        switch (id) {
            case 1:
            case 2:
            case 3:
                // Each field comes through optString, which gives "" for a missing key. A missing
                // price therefore renders as a bare "¥", and getStr is given "暂无简介" as the
                // fallback for the description.
                showData(data.optString("image")
                        , data.optString("video")
                        , data.optString("price")
                        , data.optString("originalPrice")
                        , getStr(data.optString("content"),"暂无简介"));
                break;
        }
    }

    /**
     * 显示得到的数据
     */
    private void showData(String image, String video, String price, String originalPrice, String content) {

        this.video = video;
        // The response holds a relative image path, which is joined onto
        // CloubApi.SERVLET_URL_IMAGE.
        ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + image, ivImage, R.drawable.a39_5);
        tvPrice.setText("¥" + price);
        tvOriginalPrice.setText("¥" + originalPrice);

        WebViewUtil.loadHtml(webView,content);

        // The play icon is shown only when there is a video path, matching the empty check onClick
        // makes before opening PlayVideoAct.
        if (StringUtil.isEmpty(video)) {
            ivPlay.setVisibility(View.GONE);
        } else {
            ivPlay.setVisibility(View.VISIBLE);
        }
    }
}
