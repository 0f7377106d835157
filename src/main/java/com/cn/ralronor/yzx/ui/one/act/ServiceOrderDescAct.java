/*
 * Shows one service order, received as JSON text, and lets the user act on it according to its
 * state, its type and, for live orders, its stream state. initParms parses the order into obj, and
 * initView wires the fixed clicks and calls showData. showData fills the detail fields, then sets
 * the two action buttons, the tip panel and stateStr. Button handlers send a cancel request (code
 * 1) or a room-start request (code 2) through the shared dataConstructor, whose success callback
 * redraws, opens the live room or closes the screen. Two CountDownTimer fields are cancelled in
 * onDestroy, and results for request code 100 are passed back to the caller.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.act.ServiceAct;
import com.cn.ralronor.yzx.ui.five.act.ServiceResultAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceResultDescAct;
import com.cn.ralronor.yzx.ui.five.v5.ServicePayOrderAct;
import com.cn.ralronor.yzx.ui.three.act.LivePlayServiceAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.TipRightCancelView;
import com.cn.ralronor.yzx.widget.dialog.TipTitleView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务订单详情
 */
public class ServiceOrderDescAct extends QTBaseActivity implements OnClickListener {

    /**
     * Holds the status label. Each branch of the state switch in showData sets it, and it is
     * written to tvState once the switch ends.
     */
    String stateStr = "";

    /**
     * The order being shown. It stays null when the "data" extra is missing, empty or not valid
     * JSON, and showData, the click handlers and the request builders all need it to be non-null.
     */
    private JSONObject obj;

    /**
     * Builder of the countdown dialog. showTip replaces it on every call, and the dialog's cancel
     * icon dismisses through it.
     */
    protected MyDialog.Builder builder2;


    @Override
    public int bindLayout() {
        return R.layout.a_service_order_desc;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            // The "data" key carries the order as JSON text. This screen uses the same key when it
            // forwards the order to the pay, result, evaluation and live screens.
            String str = parms.getString("data");
            if (!StringUtils.isEmpty(str)) {
                try {
                    obj = new JSONObject(str);
                } catch (JSONException e) {
                    // A parse failure is only logged, which leaves obj null.
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void initView() {
        setTitle("订单详情", "", true);
        aq.id(R.id.btnPay).clicked(this);
        aq.id(R.id.llService).clicked(this);
        // Runs after the click wiring. showData runs again when a cancel request comes back with
        // code 3.
        showData();
    }

    private void showData() {
        aq.id(R.id.tvOrderNo).text(getStr(obj.optString("orderNo"), ""));
        aq.id(R.id.tvOrderNo1).text(getStr(obj.optString("orderNo"), ""));

        String osStartTime = obj.optString("osStartTime");
        String osEndTime = obj.optString("osEndTime");
        if (!StringUtils.isEmpty(osStartTime) && !StringUtils.isEmpty(osEndTime)) {
            // The fixed offsets assume the "yyyy-MM-dd HH:mm:ss" layout. Characters 0 to 10 give
            // the date plus a trailing space, and 11 to 16 give HH:mm, so a start at 09:30:00 and
            // an end at 10:30:00 show as "09:30-10:30". A value shorter than 16 characters makes
            // subSequence throw.
            aq.id(R.id.tvServiceDay).text(getStr(osStartTime.subSequence(0, 11) + "", ""));
            aq.id(R.id.tvServiceTime).text(osStartTime.subSequence(11, 16) + "-" + osEndTime.subSequence(11, 16));
        }
        aq.id(R.id.tvCreateTime).text(getStr(obj.optString("createTime"), ""));

        String payTime = obj.optString("timeEnd");
        // If the order has no "timeEnd" value, both the pay-time value and its label are hidden.
        if (!StringUtils.isEmpty(payTime)) {
            aq.id(R.id.tvPayTime).text(getStr(obj.optString("timeEnd"), ""));
        } else {
            aq.id(R.id.tvPayTime).gone();
            aq.id(R.id.tvPayTimeText).gone();
        }
        aq.id(R.id.tvProject).text(getStr(obj.optString("osName"), ""));
        aq.id(R.id.tvMaster).text(getStr(obj.optString("osMasterName"), ""));
        aq.id(R.id.tvConsultant).text(getStr(obj.optString("aUserName"), ""));
        aq.id(R.id.tvPeople).text(getStr(obj.optString("name"), ""));
        aq.id(R.id.tvMobile).text("+" + obj.optString("areaCode") + " " + getStr(obj.optString("mobile"), ""));
        String email = getStr(obj.optString("email"), "");
        // The email row is hidden when the email is empty, and its text is set only when there is
        // an email.
        if (StringUtils.isEmpty(email)) {
            aq.id(R.id.tvEmail).gone();

        } else {
            aq.id(R.id.tvEmail).text(email).visible();
        }

        // optDouble turns the amount into a double before it is shown, so a count of 100 reads
        // "100.0", and a missing count reads "NaN".
        aq.id(R.id.tvPrice).text(obj.optDouble("count") + "");

        // birthHour is clamped to at least 1 so that (hour - 1) % 12 is a valid index into
        // Constant.hours: 1 gives 0, 12 gives 11 and 13 wraps to 0.
        int hour = obj.optInt("birthHour");
        if (hour < 1) {
            hour = 1;
        }
        // A birthType of 0 is labelled solar calendar (阳历), and any other value is labelled lunar
        // (阴历).
        aq.id(R.id.tvBirthday).text((obj.optInt("birthType") == 0 ? "阳历" : "阴历") + " " + getStr(obj.optString("birthDate"), "") + " " + Constant.hours[(hour - 1) % 12]);

        // Resets the buttons and hides the tip before the switch. showData can run again on the
        // same views, and the branches only hide or restyle some of them.
        aq.id(R.id.btn1).visible();
        aq.id(R.id.btn2).visible();
        aq.id(R.id.llBtn).visible();
        aq.id(R.id.llTip).gone();
        final int type = obj.optInt("type");

        int state = obj.optInt("state");
        final int serviceState = obj.optInt("serviceState");
        int streamState = obj.optInt("streamState");
        // Order states: 0, 1 and 3 await payment, 2 awaits service, 4 changes nothing, 5 is
        // served, 6 is refunding, 7 is refunded, 8 is cancelled and 9 is expired. Any other value
        // hides the buttons and shows an abnormal-status label.
        switch (state) {
            case 0:
            case 1:
            case 3:
                //待支付
                stateStr = "待付款";
                // Cancelling first shows a confirmation dialog, and only its submit button sends
                // the cancel request.
                aq.id(R.id.btn1).text("取消订单").clicked(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNotice("是否确认取消订单?", obj, type);
                    }
                });
                aq.id(R.id.btn2).text("付款").clicked(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toPay opens the payment screen with request code 100, so a successful
                        // payment closes this screen through onActivityResult.
                        toPay(obj);
                    }
                });
                break;
            case 2:
//			待服务
                if (type == 4) {//直播
                    aq.id(R.id.llTip).visible();
                    stateStr = "待服务";
                    // Captured for the cancel handler below, which works out the refund warning
                    // from the scheduled start.
                    final String osStartTime1 = obj.optString("osStartTime");

                    aq.id(R.id.btn2).text("前往直播").clicked(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The handler reads the start time and streamState from obj when it is
                            // clicked, so it sees the streamState of 1 written after a cancel
                            // reply with code 3.
                            final String osStartTime = obj.optString("osStartTime");
                            int streamState = obj.optInt("streamState");
                            switch (streamState) {
                                case 0://等待开播
                                    SimpleDateFormat sdf33 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date d = sdf33.parse(osStartTime);
                                        Date date = new Date();
                                        // The window c is 15 minutes, or 900,000 ms, and cha = now
                                        // - start. If cha > c, the start is more than 15 minutes
                                        // past and the order has lapsed. If |cha| < c, the room is
                                        // requested. Otherwise the start is more than 15 minutes
                                        // away and the countdown dialog opens: with the start 20
                                        // minutes ahead, cha is -1,200,000 and showTip gets
                                        // 1,200,000 ms, but with it 10 minutes ahead, |cha| is
                                        // 600,000 and the room is requested.
                                        long c = 15 * 60 * 1000;
                                        long cha = date.getTime() - d.getTime();
                                        long c1 = Math.abs(cha);
                                        if (cha > c) {
                                            showToast("订单已失效");
                                            aq.id(R.id.btn1).gone();
                                        } else {
                                            if (c1 < c) {
                                                LoadRoomGet(obj.optInt("osId"));
                                            } else {
                                                showTip(obj, d.getTime() - date.getTime());
                                            }
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1:
                                    // Once the stream is live, the room is requested straight
                                    // away, cancel is hidden and the go-to-live button takes the
                                    // a33 background.
                                    LoadRoomGet(obj.optInt("osId"));
                                    aq.id(R.id.btn1).gone();
                                    aq.id(R.id.btn2).background(R.drawable.a33);
                                    break;
                                case 2:
                                    showToast("服务结果待上传");
                                    break;
                                case 3:
                                    showToast("订单已失效");
                                    break;

                                default:
                                    break;
                            }
                        }
                    });

                    aq.id(R.id.btn1).text("取消订单").clicked(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both branches lead to the same confirmation and cancel request, and
                            // only the message differs. Within 2 days (172,800,000 ms) of the
                            // start, either side, the message warns that 20% of count will be
                            // deducted. Any exception while parsing means no dialog opens.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date d = sdf.parse(osStartTime1);
                                Date date = new Date();
                                long c = 2 * 24 * 60 * 60 * 1000;
                                long c1 = Math.abs(date.getTime() - d.getTime());
                                if (c1 < c) {
                                    showNotice("本次操作将扣取预约费¥" + obj.optDouble("count") + "的20%", obj, type);
                                } else {
                                    showNotice("确定要取消此订单?", obj, type);
                                }
                            } catch (Exception e) {

                            }

                        }
                    });

                    // This is the default label for live orders. The streamState switch below
                    // replaces it for states 0 to 3.
                    stateStr = "等待开播";
                    switch (streamState) {
                        case 0://等待开播
                            SimpleDateFormat sdf33 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date d = sdf33.parse(osStartTime1);
                                Date date = new Date();
                                long c = 15 * 60 * 1000;
                                // Compares now with the start, as the click handler does. More
                                // than 15 minutes late marks the order lapsed, hides the buttons
                                // and shows tip 3. Otherwise the waiting tip shows and a timer
                                // runs until start + 15 minutes.
                                long cha = (date.getTime() - d.getTime());
                                int c1 = Math.abs((int) cha);
                                if (cha > c) {
                                    stateStr = "订单已失效";
                                    aq.id(R.id.llBtn).gone();
                                    setStateTip(3);
                                } else {
                                    stateStr = "等待开播";
                                    setStateTip(0);
                                    aq.id(R.id.llBtn).visible();
                                    // cha1 is the time left until the 15-minute window after the
                                    // start closes. For a start 5 minutes ago it is 600,000 ms,
                                    // and that becomes the timer length.
                                    long cha1 = (d.getTime() + c - date.getTime());
                                    if (cha1 < 0) {
                                        aq.id(R.id.btn1).gone();
                                        aq.id(R.id.btn2).background(R.drawable.a33).visible();
                                    } else {
                                        aq.id(R.id.btn1).visible();
                                        aq.id(R.id.btn2).background(R.drawable.b08);
                                        long l = (d.getTime() + c - date.getTime());
                                        // Stops any earlier timer first, so a redraw through
                                        // showData does not leave two timers changing the same
                                        // buttons.
                                        if (startTimer != null)
                                            startTimer.cancel();
                                        startTimer = new CountDownTimer(l, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                // Ticks only store the remaining time in date, and
                                                // the visible change happens in onFinish: cancel is
                                                // hidden and the go-to-live button takes the a33
                                                // background.
                                                date.setTime(millisUntilFinished);
                                            }

                                            @Override
                                            public void onFinish() {
                                                date.setTime(0L);
                                                startTimer.cancel();
                                                aq.id(R.id.btn1).gone();
                                                aq.id(R.id.btn2).background(R.drawable.a33);
                                            }
                                        };
                                        startTimer.start();
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Live now: cancel is hidden and tip 1 says the master is waiting in the
                        // room.
                        case 1://直播中
                            stateStr = "直播中";
                            aq.id(R.id.btn1).gone();
                            aq.id(R.id.btn2).background(R.drawable.a33);
                            setStateTip(1);
                            break;
                        // Stream finished: the button row is hidden and tip 2 says the result
                        // report will be uploaded later.
                        case 2://待上传结果
                            stateStr = "待上传结果";
                            setStateTip(2);
                            aq.id(R.id.llBtn).gone();
                            break;
                        case 3://已失效
                            stateStr = "订单已失效";
                            setStateTip(3);
                            aq.id(R.id.llBtn).gone();
                            break;

                        default:
                            break;
                    }


                } else {
                    // Non-live orders in state 2 are waiting for the result upload. The
                    // view-result handler reads state from obj again and, while it is still 2,
                    // only shows a toast. The button row is then hidden.
                    stateStr = "待服务：等待上传凭证";
                    aq.id(R.id.btn2).text("查看结果").background(R.drawable.a33).clicked(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (obj.optInt("state") == 2) {
                                showToast("服务结果待上传");
                            } else {
                                Bundle data = new Bundle();
                                data.putString("data", obj.toString());
                                BaseStartActivity(ServiceResultAct.class, data);
                            }
                        }
                    });
                    aq.id(R.id.llBtn).gone();
                }
                break;
            // State 4 leaves the views as reset above, and tvState shows stateStr as it already
            // is, which is empty on the first pass.
            case 4:

                break;
            case 5:
//			已服务
                if (type == 4) {
                    stateStr = "已服务";
                    aq.id(R.id.btn1).gone();
                    aq.id(R.id.btn2).background(R.drawable.a33).text("查看结果").clicked(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (obj.optInt("state") == 2) {
                                showToast("服务结果待上传");
                            } else {
                                Bundle data = new Bundle();
                                data.putString("data", obj.toString());
                                data.putInt("type", 1);
                                BaseStartActivity(ServiceResultDescAct.class, data);
                            }
                        }
                    });
                    if (serviceState == 5) {
                        aq.id(R.id.btn1).gone();
                        aq.id(R.id.btn2).background(R.drawable.a33);
                    } else {
                        aq.id(R.id.btn2).background(R.drawable.b08);
                        aq.id(R.id.btn1).visible().background(R.drawable.b08).text("去评价").clicked(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle data = new Bundle();
                                data.putInt("type", 1);
                                data.putString("data", obj.toString());
                                BaseStartActivity(EvaAct.class, data, 100);
                            }
                        });
                    }
                } else {
                    // Served non-live orders open ServiceResultAct with type 1, and cancel is
                    // hidden.
                    stateStr = "已上传";
                    aq.id(R.id.btn2).background(R.drawable.a33).text("查看结果").clicked(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (obj.optInt("state") == 2) {
                                showToast("服务结果待上传");
                            } else {
                                Bundle data = new Bundle();
                                data.putString("data", obj.toString());
                                data.putInt("type", 1);
                                BaseStartActivity(ServiceResultAct.class, data);
                            }
                        }
                    });
                    aq.id(R.id.btn1).gone();
                }
                // Replaces the label set in either branch above, so every state-5 order shows
                // "订单已完成".
                stateStr = "订单已完成";
                break;
            case 6:
//			正在退款中
                stateStr = "正在退款中";
                aq.id(R.id.llBtn).gone();
                break;
            case 7:
//			订单已退款
                stateStr = "订单已退款";
                aq.id(R.id.llBtn).gone();
                break;
            case 8:
//			已取消
                aq.id(R.id.llBtn).gone();
                stateStr = "订单已取消";
                break;
            case 9:
//			已失效
                aq.id(R.id.llBtn).gone();
                setStateTip(3);
                stateStr = "订单已失效";
                break;

            default:
                aq.id(R.id.llBtn).gone();
                stateStr = "订单状态异常";
                break;
        }
        aq.id(R.id.tvState).text(getStr(stateStr, ""));
    }

    /**
     * Shows the tip panel with one of four messages. 0 warns that the order lapses and is fully
     * refunded if the master is more than 15 minutes late, 1 says the master is in the room, 2
     * says the result report is pending, and 3 apologises for a lapsed order. Other values leave
     * the text empty.
     */
    private void setStateTip(int type) {
        aq.id(R.id.llTip).visible();
        String text = "";
        switch (type) {
            case 0:
                text = "大师延后超过15分钟未开播，服务将自动失效，大师无法再开播，无需再等待服务，给您造成的不便，我们非常抱歉，我们将全额退款到您的账户，我们的工作人员也将线下联系您解决问题，做出补偿";
                break;
            case 1:
                text = "大师已经在直播间等您了，赶快进入吧";
                break;
            case 2:
                text = "直播已结束，希望您能满意。针对服务过程，后续我们将整理报告上传结果，请耐心等待";
                break;
            case 3:
                text = "由于我们的失误未能及时为您提供服务，我们非常抱歉，请谅解，我们会对大师做出处罚，并对您做出补偿，我们的工作人员将线下联系您帮您解决，请留意！再次感谢您的谅解";
                break;

            default:
                break;
        }
        aq.id(R.id.tvStateTip).text(getStr(text, ""));
    }

    /**
     * 跳转至付款
     *
     * @param obj
     */
    private void toPay(JSONObject obj) {
        Bundle data = new Bundle();
        data.putString("data", obj.toString());
        // Request code 100 ties the payment result to onActivityResult.
        BaseStartActivity(ServicePayOrderAct.class, data, 100);
    }

    /**
     * The tip dialog uses countDownTimer and the start-window countdown uses startTimer. Each
     * start replaces its field.
     */
    private CountDownTimer countDownTimer;

    private CountDownTimer startTimer;

    /**
     * Opens a dialog counting down the l ms left until the scheduled start. Each one-second tick
     * shows the booked slot and the time left: whole hours come from millisUntilFinished /
     * 3,600,000 (5,400,000 ms gives 1), and minutes and seconds come from formatting that
     * millisecond value as a Date with "mm分ss秒".
     */
    private void showTip(final JSONObject obj, long l) {
        builder2 = new MyDialog.Builder(act, R.layout.d_tip_1);
        builder2.create().show();
        final AQuery aqu = new AQuery(builder2.dialogView());
        aqu.id(R.id.tvTip).text("");
        aqu.id(R.id.ivCancel).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The timer is stopped before dismissing, so later ticks do not write into a
                // dialog that has been closed.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                builder2.dismiss1();
            }
        });

        final Date date = new Date();
        final SimpleDateFormat sdf = new SimpleDateFormat("mm分ss秒");

        String osStartTime = obj.optString("osStartTime");
        String osEndTime = obj.optString("osEndTime");
        // Builds the slot text: the date part, which ends in a space, then another space and
        // "HH:mm-HH:mm" taken from the start and end times.
        final String osTime = osStartTime.subSequence(0, 11) + " " + osStartTime.subSequence(11, 16) + "-" + osEndTime.subSequence(11, 16);
        // Only one dialog countdown runs at a time, because a new call stops the previous timer.
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = new CountDownTimer(l, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                date.setTime(millisUntilFinished);
                long s1 = millisUntilFinished / 3600000;
                aqu.id(R.id.tvTip).text("您所预约的服务时间为：\n" + osTime + "\n距服务时间还剩" + s1 + "时" + sdf.format(date));
            }

            @Override
            public void onFinish() {
                date.setTime(0L);
                // The final text shows the raw start time and a zeroed minutes-and-seconds value.
                aqu.id(R.id.tvTip).text("您所预约的服务时间为：\n" + obj.optString("osStartTime") + "\n距服务时间还剩" + sdf.format(date));
            }
        };
        countDownTimer.start();
    }


    @Override
    public void onClick(View v) {
        // llService opens ServiceAct, and btnPay opens PaySPAct without any order data.
        switch (v.getId()) {
            case R.id.llService:
                BaseStartActivity(ServiceAct.class);
                break;
            case R.id.btnPay:
                BaseStartActivity(PaySPAct.class);
                break;
        }
    }

    /**
     * Confirmation dialog for cancelling. Only a tap on btnSubmit sends CancelOrder for the given
     * order, and other buttons just act on the dialog.
     */
    public void showNotice(String notice, final JSONObject obj, int type) {
        TipTitleView tipView = new TipTitleView();
        tipView.setData(notice, "提示");
        tipView.show(act);
        tipView.setListener(new TipTitleView.ResultListener() {

            @Override
            public void onResultListener(View view) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        CancelOrder(obj);
                        break;

                }
            }

        });
    }

    private void CancelOrder(final JSONObject obj) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        // The cancel request uses the order's "id" field, while the room request uses "osId". Its
        // response arrives as request code 1.
        params.put("orderId", obj.optInt("id"));
        qtHttpClient.ajaxPost(1, CloubApi.osCancel, params, dataConstructor);
    }

    private void LoadRoomGet(int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("osId", id);
        // Its response arrives as request code 2, which opens the live room if it succeeds.
        qtHttpClient.ajaxPost(2, CloubApi.osStartZb, params, dataConstructor);
    }

    /**
     * Both requests share this callback, and reqCode tells their responses apart. code and desc
     * come from the response body, and desc is what the toasts show.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {

        public void success(int reqCode, JSONObject dataSource, AjaxStatus status) {
            int code = dataSource.optInt("code");
            String desc = dataSource.optString("desc");
            switch (reqCode) {
                case 1:

                    // Code 1: the order is cancelled, so the state label is updated and the screen
                    // closes. Code 3: the server refused the cancel, so streamState is set to 1
                    // locally and showData redraws the live-now layout before a dialog offers to
                    // go to the live room. Any other code shows desc.
                    if (code == 1) {
                        showToast(desc);
                        aq.id(R.id.llBtn).gone();
                        aq.id(R.id.tvState).text("订单已取消");
                        finish();
                    } else if (code == 3) {
                        try {
                            obj.put("streamState", 1);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        showData();
                        showCancelError(desc);
                    } else {
                        showToast(desc);
                    }
                    break;
                case 2://开始直播
                    // On success the order JSON is handed to LivePlayServiceAct. A null obj gives
                    // a data-error toast instead.
                    if (code == 1) {
                        if (obj != null) {
                            Bundle data = new Bundle();
                            data.putString("data", obj
                                    .toString());
                            BaseStartActivity(LivePlayServiceAct.class,
                                    data);
                        } else {
                            showToast("订单数据异常");
                        }
                    } else {
                        showToast(desc);
                    }
                    break;

                default:
                    break;
            }
        }

        public void start(int reqCode) {
            // Request codes 1 and 2 both show the loading indicator, and end hides it again after
            // any request.
            if (reqCode != 0) {
                showLoading();
            }
        }

        public void fail(int reqCode, JSONObject arg1, String error) {

        }

        public void end(int reqCode) {
            hiddenLoading();
        }

        @Override
        public void dataSuccess(int reqCode, JSONObject dataSource, AjaxStatus status) {
            isLogin(true, true);
        }

    };

    @Override
    public void onDestroy() {
        // Both timers are stopped so their callbacks do not touch views after the activity is
        // destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (startTimer != null)
            startTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from the payment screen or the evaluation screen. An OK result is
        // passed up to whatever started this screen, with the same data, and this screen closes.
        if (resultCode == RESULT_OK && requestCode == 100) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Shows the server's reason for refusing the cancel with a "前往直播" (go to live) button.
     * Submitting requests the room for the order's osId, and the result arrives as request code 2.
     */
    private void showCancelError(String desc) {
        TipRightCancelView tipView = new TipRightCancelView();
        tipView.setData(desc, "提示", "前往直播");
        tipView.show(act);
        tipView.setListener(new TipRightCancelView.ResultListener() {

            @Override
            public void onResultListener(View view) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        LoadRoomGet(obj.optInt("osId"));
                        break;

                }
            }

        });

    }

}
