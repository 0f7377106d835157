/*
 * Shows the detail of one question order ("问事"): the question, the master's reply, recommended
 * goods, a gift, the user's evaluation and the price. initParms parses the order passed as a JSON
 * string and attaches the current user to it. initView binds the views and sets up three adapters,
 * then renders the passed order with showData() before fetching it again with LoadData. The
 * askDetail response goes through dataConstructor into showData(JSONObject), which replaces obj
 * and rebuilds the lists. A RESULT_OK return from EvaAct (request 100) triggers another fetch, so
 * the page shows the new evaluation.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.view.WithScrollGridView;
import com.cn.qt.common.view.WithScrollListView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ShopTJAdapter;
import com.cn.ralronor.yzx.adapter.WSDescGiftAdapter;
import com.cn.ralronor.yzx.adapter.WantWSAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.one.act.EvaAct;
import com.cn.ralronor.yzx.ui.one.act.TeacherTeamAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.lqr.audio.AudioPlayManager;
import com.lqr.audio.IAudioPlayListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSDescAct extends QTBaseActivity implements View.OnClickListener {

    /**
     * The order: first the bundle's JSON with "user" added, then replaced by askDetail's "data"
     * object. It is null when the bundle has no usable "data", and LoadData then closes the page.
     */
    private JSONObject obj;
    private int type;
    private WantWSAdapter adapterWs;
    private WithScrollListView listViewWs;
    private double realAskPrice;
    private double price;
    /**
     * payType picks the price label in showData(JSONObject): 0 or 1 is yuan, 2 is 缘分, 3 is 青龙币, 4
     * is free.
     */
    private int payType, priceType, payMent;
    private TextView tvDiscount;

    /**
     * 0 means no reply yet. 1 shows the master's reply. Any other value also shows the evaluation
     * block, and 2 also hides the evaluate button.
     */
    private int isReply;
    private RatingBar rbStar;
    private String priceTypeStr;
    /**
     * Holds the question row and, once a reply exists, a reply row built by Reply.
     */
    private List<JSONObject> listObjectWs = new ArrayList<JSONObject>();
    private List<JSONObject> listObject = new ArrayList<JSONObject>();
    private List<JSONObject> listObjectGift = new ArrayList<JSONObject>();
    private ShopTJAdapter adapter;
    private WSDescGiftAdapter adapterGift;
    private WithScrollListView listView;
    private WithScrollGridView gridView;

    @Override
    public int bindLayout() {
        return R.layout.a_ws_desc;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            String dataStr = parms.getString("data");
            this.type = parms.getInt("type");
            if (!StringUtils.isEmpty(dataStr)) {
                try {
                    obj = new JSONObject(dataStr);
                    //用户信息
                    JSONObject user = UserData.getInstance().getUserObj();
                    // Gives the question entry a "user" object, like the one Reply puts in the
                    // master's reply row.
                    obj.put("user", user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initView() {
        setTitle("问事详情", "", true);
        aq.id(R.id.btnEva).clicked(this);
        aq.id(R.id.btnWs).clicked(this);
        listView = (WithScrollListView) aq.id(R.id.listView).getView();
        listViewWs = (WithScrollListView) aq.id(R.id.listViewWs).getView();
        gridView = (WithScrollGridView) aq.id(R.id.gridView).getView();
        tvDiscount = aq.id(R.id.tvDiscount).getTextView();
        rbStar = (RatingBar) aq.id(R.id.rbStar).getView();

        tvDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The adapters must exist before either showData runs, because showData(JSONObject) calls
        // notifyDataSetChanged on all three lists.
        initListView();
        initListViewWs();
        initGridView();
        showData();
        LoadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWs:
                BaseStartActivity(TeacherTeamAct.class);
                finish();
                break;
            case R.id.btnEva:
                Bundle data = new Bundle();
                // Sends the current order. Request code 100 makes a successful return reload the
                // detail in onActivityResult.
                data.putString("data", obj.toString());
                BaseStartActivity(EvaAct.class, data, 100);
                 break;
        }
    }

    /**
     * Renders the order passed in by the caller while the network copy loads. It returns early
     * when obj is null, leaving LoadData to close the page.
     */
    private void showData() {
        if (obj == null) {
            return;
        }
        isReply = obj.optInt("isReply");
        payMent = obj.optInt("payMent");
        // All three blocks are hidden first and then shown again according to isReply.
        aq.id(R.id.llMasterRem).gone();
        aq.id(R.id.llEva).gone();
        aq.id(R.id.tvState).gone();
        if (isReply == 0) {
            aq.id(R.id.llMasterRem).gone();
            aq.id(R.id.llEva).gone();
            aq.id(R.id.tvState).visible().text("请稍等,大师收到将立即回复您!");
         } else if (isReply == 1) {
            aq.id(R.id.llMasterRem).visible();
        } else {
            aq.id(R.id.llMasterRem).visible();
            aq.id(R.id.llEva).visible();
        }

        //问币类型 0：缘分 1：青龙币
        priceType = obj.optInt("priceType");
        priceTypeStr = priceType == 0 ? " 缘分" : " 青龙币";
        payType = obj.optInt("payType");
        //折扣后的价格
        realAskPrice = obj.optDouble("realAskPrice");

        tvDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvDiscount.setVisibility(View.GONE);
        //付款方式 0原价、1优惠、2免费
        if (payMent == 2) {
            //免费
            tvDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText("¥" + obj.optDouble("userAskPrice"));
            price = 0.0;
        } else if (payMent == 1) {
            //优惠
            tvDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText("¥" + obj.optDouble("userAskPrice"));
            price = obj.optDouble("discount");
        } else {
            //原价
            price = obj.optDouble("userAskPrice");
        }


    }

    /**
     * 填充问事列表
     */
    private void initListViewWs() {
        if (adapterWs == null) {
            adapterWs = new WantWSAdapter(act, listObjectWs, R.layout.item_ws_desc);
        }
        // The question is always the first row; showData(JSONObject) appends the reply later.
        listObjectWs.add(obj);
        listViewWs.setAdapter(adapterWs);
        adapterWs.setWsViewClick(new WantWSAdapter.WsViewClick() {
            @Override
            public void onViewClick(View view, int position, String voicePath) {
                // voicePath is relative and is joined onto CloubApi.SERVLET_URL_IMAGE.
                Uri path = Uri.parse(CloubApi.SERVLET_URL_IMAGE+voicePath);
                // Playback goes through the shared AudioPlayManager, which onDestroy stops when
                // the page closes.
                AudioPlayManager.getInstance().startPlay(act, path, new IAudioPlayListener() {
                    @Override
                    public void onStart(Uri uri) {
                        showToast("开始播放");
                    }

                    @Override
                    public void onStop(Uri uri) {
                    }
                    @Override
                    public void onComplete(Uri uri) {
                        showToast("停止播放");
                    }
                });
            }
        });

    }

    /**
     * 填充商品列表
     */

    private void initListView() {


        if (adapter == null) {
            adapter = new ShopTJAdapter(act, listObject, R.layout.item_inthe);
        }
        listView.setAdapter(adapter);
    }

    /**
     * 填充礼品列表
     */

    private void initGridView() {
        if (adapterGift == null) {
            adapterGift = new WSDescGiftAdapter(act, listObjectGift, R.layout.item_gift_2);
        }
        gridView.setAdapter(adapterGift);

    }
    @Override
    public void doBusiness(Context mContext) {
    }

    /**
     * 从网络获取数据
     */
    private void LoadData() {

        // Without an order there is no id to request, so the page shows a toast and closes.
        if (obj == null) {
            showToast("问事详情异常,请重新进入");
            finish();
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // After a fetch, obj is the server's object, so later reloads use its "id".
        params.put("orderAskId", obj.optString("id"));

        // Ajax id 0 is what routes success into showData(JSONObject).
        qtHttpClient.ajaxPost(0, CloubApi.askDetail, params, dataConstructor);
    }


    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void success(int ajaxId, JSONObject jsonObject, AjaxStatus ajaxStatus) {
            switch (ajaxId) {
                case 0:
                    showData(jsonObject.optJSONObject("data"));
                    break;
            }
        }

        @Override
        public void fail(int ajaxId, JSONObject jsonObject, String desc) {

        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject jsonObject, AjaxStatus ajaxStatus) {
            // Unlike success, this callback renders nothing and only calls toLogin.
            toLogin();
        }

        @Override
        public void start(int ajaxId) {
            showLoading();
        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }
    };

    /**
     * When isReply is 0 the lists keep the single question row from initListViewWs, and only
     * llBottom is hidden. Otherwise the question, reply, goods, gift and evaluation are rebuilt
     * from the server object.
     */
    protected void showData(JSONObject obj) {

        this.obj = obj;
        isReply = obj.optInt("isReply");
        if (isReply != 0) {
            // After clearing and re-adding, the list holds exactly one entry, so the check below
            // lets the reply row be appended on each refresh without duplicating it.
            listObjectWs.clear();
            listObjectWs.add(obj);
            aq.id(R.id.llBottom).visible();
            JSONObject reply = Reply(obj);

            if (listObjectWs.size() != 2) {
                listObjectWs.add(reply);
                adapterWs.notifyDataSetChanged();
            }
            // Goods are filled only once. For example, an askGoodsList of two entries adds their
            // two "goods" objects, and later refetches leave the list as it is.
            if (listObject.size() == 0) {
                JSONArray ja = obj.optJSONArray("askGoodsList");
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject askGoods = ja.optJSONObject(i);
                        listObject.add(askGoods.optJSONObject("goods"));
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            JSONObject gift = obj.optJSONObject("gift");
            // Rebuilt on every fetch, so the gift list holds at most one entry.
            listObjectGift.clear();
            if (gift != null) {
                listObjectGift.add(gift);
            }
            adapterGift.notifyDataSetChanged();

            JSONObject oaEvaluate = obj.optJSONObject("oaEvaluate");
            if (oaEvaluate != null) {
                int star = oaEvaluate.optInt("star");
                String suggest = oaEvaluate.optString("suggest");
                rbStar.setRating(star);
                aq.id(R.id.tvEva).text(getStr(suggest,""));
            }
            if (isReply == 2) {
                aq.id(R.id.btnEva).gone();
                aq.id(R.id.btnWs).background(R.drawable.a33);
            }
            if (isReply == 0) {
                aq.id(R.id.llMasterRem).gone();
                aq.id(R.id.llEva).gone();
                aq.id(R.id.tvState).visible().text("请稍等,大师收到将立即回复您!");
            } else if (isReply == 1) {
                aq.id(R.id.llMasterRem).visible();
            } else {
                aq.id(R.id.llMasterRem).visible();
                aq.id(R.id.llEva).visible();
            }
        } else {
            aq.id(R.id.llBottom).gone();
        }
        payType = obj.optInt("payType");
        realAskPrice = obj.optDouble("realAskPrice");
        // With realAskPrice 88.0 the label is "¥88.0" for payType 0 or 1, "88.0缘分" for 2, "88青龙币"
        // for 3 and "免费" for 4. Other values leave the previous text.
        switch (payType) {
            case 0:
            case 1:
                aq.id(R.id.tvPrice).text("¥" + realAskPrice);
                break;
            case 2:
                //缘分
                aq.id(R.id.tvPrice).text(realAskPrice + "缘分");
                break;
            case 3:
                //青龙币
                int realAskPrice = obj.optInt("realAskPrice");
                aq.id(R.id.tvPrice).text(realAskPrice + "青龙币");
                break;
            case 4:
                //免费咨询
                aq.id(R.id.tvPrice).text("免费");
                break;
        }

    }

    /**
     * Copies the order's flat reply and master fields into a separate row object. The master's
     * nickname and head go under "user", like the asker's entry, and "type" is fixed at 1. Missing
     * fields become "" or 0 through the opt getters.
     */
    private JSONObject Reply(JSONObject obj) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("type", 1);
            reply.put("image1", obj.optString("replyImage1"));
            reply.put("image2", obj.optString("replyImage2"));
            reply.put("image3", obj.optString("replyImage3"));
            reply.put("message", obj.optString("replyMessage"));
            reply.put("createTime", obj.optString("replyTime"));
            reply.put("replyVoice", obj.optString("replyVoice"));
            reply.put("replyVoiceLength", obj.optInt("replyVoiceLength"));
            reply.put("mobile", obj.optString("mobile"));
            JSONObject user = new JSONObject();
            user.put("name", obj.optString("masterNick"));
            user.put("head", obj.optString("masterHead"));
            reply.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reply;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from EvaAct (request 100) reloads the detail; a cancelled
        // return leaves the page as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    LoadData();

                    break;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any voice reply started from the list so it does not keep playing after the page
        // closes.
        AudioPlayManager.getInstance().stopPlay();
    }
}
