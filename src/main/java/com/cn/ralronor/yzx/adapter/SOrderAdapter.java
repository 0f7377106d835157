/*
 * Builds one order row of a list from a JSON object. The numeric "state" (and, for type 4 orders,
 * "streamState") sets the status label and decides which of btn1, btn2 and btn3 are shown, with
 * what text and action code. Every click goes to one ViewClick listener as (view, position, action
 * code), so the host screen decides what each code does. Type 4 orders get a service detail block
 * and may start a CountDownTimer kept as the row view's plain tag; other types get a lamp detail
 * block. Rows are recycled, so each bind first cancels the view's old timer and restores btn2's
 * saved default look.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SOrderAdapter extends QTBaseAdapter {
    /**
     * Receiver of every button and row click; while it is null, clicks do nothing.
     */
    private ViewClick viewClick;
    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
    SimpleDateFormat sdf1 = new SimpleDateFormat("mm:ss");
    /**
     * Fifteen minutes in milliseconds (15 * 60 * 1000 = 900000). It is the payment window after
     * createTime and the grace period after osStartTime.
     */
    private final int scope = 15 * 60 * 1000;
    Date date;

    public SOrderAdapter(Context context, List<JSONObject> listObject,
                         int itemTemplateId) {
        super(context, listObject, itemTemplateId);
        date = new Date();
    }

    @Override
    protected View creatView(final int position, View convertView,
                             ViewGroup parent) {
        // The AQuery helper is cached under the R.id.action_settings key, which leaves the plain
        // tag slot free for the countdown timer.
        AQuery aq = (AQuery) convertView.getTag(R.id.action_settings);
        if (aq == null) {
            aq = new AQuery(convertView);
            convertView.setTag(R.id.action_settings, aq);
            // On the first bind only, btn2's original text colors and background are saved under
            // its own id key. State 5 restyles btn2, so every later bind can restore these
            // defaults before applying its own look.
            TextView defaultBtn2 = (TextView) aq.id(R.id.btn2).getView();
            defaultBtn2.setTag(R.id.btn2, new Object[]{defaultBtn2.getTextColors(), defaultBtn2.getBackground()});

        }
        TextView tvState = (TextView) aq.id(R.id.tvState).getView();
        final JSONObject obj = listObject.get(position);
        LinearLayout llHOrderShop = (LinearLayout) aq.id(R.id.llHOrderShop)
                .getView();
        final AQuery finalAq = aq;
        // A recycled view may still carry the timer of the item it showed before. Cancelling that
        // timer stops its callbacks from writing into the item now being bound.
        final CountDownTimer finalCountDownTimer = (CountDownTimer) convertView.getTag();
        if (finalCountDownTimer != null) {
            finalCountDownTimer.cancel();
        }
        if (obj != null) {
            int type = obj.optInt("type");

            aq.id(R.id.tvOrderNo).text("订单:" + getStr(obj.optString("orderNo"), ""));
            // Each bind resets the buttons to a base of btn1 and btn2 shown, btn3 hidden and the
            // button bar shown. The state branches below then hide or relabel from this base.
            aq.id(R.id.btn1).visible();

            aq.id(R.id.btn2).visible();
            // aq still points at btn2 from the id call just above, so getView returns that button.
            TextView btn2 = (TextView) aq.getView();
            Object[] btn2Defaults = (Object[]) btn2.getTag(R.id.btn2);
            btn2.setTextColor((ColorStateList) btn2Defaults[0]);
            btn2.setBackgroundDrawable((Drawable) btn2Defaults[1]);
            aq.id(R.id.btn3).gone();
            aq.id(R.id.llBtn).visible();
            int state = obj.optInt("state");// 状态
            int serviceState = obj.optInt("serviceState");
            String stateStr = "";
            // Action codes sent to ViewClick are: 4 cancel unpaid, 1 pay, 2 go to live, 0 cancel
            // while waiting for live, 3 and 6 view result, 5 view result for type 4, 9 the type 4
            // btn3, 8 review, and 7 the whole row.
            switch (state) {
                // States 0, 1 and 3 share the awaiting-payment label, with cancel (code 4) on btn1
                // and pay (code 1) on btn2.
                case 0:
                case 1:
                case 3:
                    stateStr = "等待买家付款";
                    aq.id(R.id.btn1).text("取消订单").clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewClick != null) {
                                viewClick.onViewClick(v, position, 4);
                            }
                        }
                    });
                    aq.id(R.id.btn2).text("付款").clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewClick != null) {
                                viewClick.onViewClick(v, position, 1);
                            }
                        }
                    });

                    if (type == 4) {
                        String createTime = obj.optString("createTime");
                        SimpleDateFormat sF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        // createTime must parse as yyyy-MM-dd HH:mm:ss. If it does not, the
                        // exception is printed and no timer starts.
                        try {
                            final Date date = sF.parse(createTime);
                            // Time left to pay is createTime plus 15 minutes minus now. For an
                            // order created 10 minutes ago this gives 900000 - 600000 = 300000 ms,
                            // a five-minute countdown that ticks every 1000 ms.
                            long timeCD = scope + date.getTime() - new Date().getTime();
                            CountDownTimer countDownTimer = new CountDownTimer(timeCD, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // The parsed Date object is reused to hold the remaining
                                    // milliseconds, so sdf1 formats them as mm:ss for the label.
                                    date.setTime(millisUntilFinished);
                                    tvState.setText("付款倒计时:" + sdf1.format(date));
                                }

                                @Override
                                public void onFinish() {
                                    date.setTime(0);
                                    tvState.setText("付款倒计时:" + sdf1.format(date));
                                }
                            };
                            countDownTimer.start();
                            // The new timer is stored as the view's plain tag, so the next bind of
                            // this view can cancel it.
                            convertView.setTag(countDownTimer);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }


                    break;
                case 2:
                    // For state 2, type 4 orders depend on the live stream state; other types wait
                    // for a proof upload.
                    if (type == 4) {
                        stateStr = "等待开播";
                        aq.id(R.id.btn2).text("前往直播").clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewClick != null) {
                                    viewClick.onViewClick(v, position, 2);
                                }
                            }
                        });
                        aq.id(R.id.btn1).text("取消订单").clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewClick != null) {
                                    viewClick.onViewClick(v, position, 0);
                                }
                            }
                        });
                        // btn1 gets a cancel listener (code 0) but is then hidden. Only the
                        // streamState 0 branch can show it again.
                        aq.id(R.id.btn1).gone();
                        int streamState = obj.optInt("streamState");
                        String osStartTime = obj.optString("osStartTime");
                        switch (streamState) {
                            case 0:// 等待开播
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date time1 = sdf.parse(osStartTime);
                                    Date date = new Date();
                                    // More than 15 minutes past osStartTime counts as expired, and
                                    // the whole button bar is hidden.
                                    if (date.getTime() - time1.getTime() > scope) {
                                        stateStr = "已失效";
                                        aq.id(R.id.llBtn).gone();
                                    } else {
                                        stateStr = "等待开播";
                                        if (time1.getTime() + scope - date.getTime() < 0) {
                                            aq.id(R.id.btn1).gone();
                                        } else {
                                            aq.id(R.id.btn1).visible();
                                            // Remaining time is osStartTime + 15 minutes - now.
                                            // For a start 5 minutes ago this is 600000 ms, and
                                            // btn1 stays visible for that long.
                                            long chaTime = time1.getTime() + scope - date.getTime();
                                            CountDownTimer countDownTimer = new CountDownTimer(chaTime, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    // Ticks only update the Date object; the status
                                                    // label is not changed here.
                                                    date.setTime(millisUntilFinished);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    date.setTime(0);
                                                    // When the grace period ends, btn1 is hidden through
                                                    // finalAq. The timer that was on the view before
                                                    // this bind is also cancelled.
                                                    finalAq.id(R.id.btn1).gone();
                                                    if (finalCountDownTimer != null) {
                                                        finalCountDownTimer.cancel();
                                                    }
                                                }
                                            };
                                            countDownTimer.start();
                                            convertView.setTag(countDownTimer);
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:// 直播中
                                stateStr = "直播中";
                                // This relabels btn2 but keeps the listener set above, so a click
                                // still sends code 2.
                                aq.id(R.id.btn2).text("前往直播");
                                aq.id(R.id.btn1).gone();
                                break;
                            case 2:// 直播结束
                                stateStr = "待上传结果";
                                aq.id(R.id.llBtn).gone();
                                break;
                            case 3:// 已失效
                                stateStr = "已失效";
                                aq.id(R.id.llBtn).gone();
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Orders that are not type 4 in state 2 offer only view result (code 3),
                        // and btn1 is hidden.
                        stateStr = "待服务：等待上传凭证";
                        aq.id(R.id.btn2).text("查看结果").clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewClick != null) {
                                    viewClick.onViewClick(v, position, 3);
                                }
                            }
                        });
                        aq.id(R.id.btn1).gone();
                    }
                    break;
                case 4:
                    // State 4 hides all buttons and sets no label text of its own.
                    aq.id(R.id.llBtn).gone();
                    break;
                case 5:
                    if (type == 4) {
                        stateStr = "已服务";
                        // This is the only branch that restyles btn2, with dark text and the btn_1
                        // background. The defaults restored at the top of each bind undo it for
                        // other rows.
                        aq.id(R.id.btn2).textColor(Color.parseColor("#333333")).background(R.drawable.btn_1).text("查看结果").clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewClick != null) {
                                    viewClick.onViewClick(v, position, 5);
                                }
                            }
                        });

                        aq.id(R.id.btn3).visible().clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewClick != null) {
                                    viewClick.onViewClick(v, position, 9);
                                }
                            }
                        });
                        // serviceState 5 hides btn1. Any other value shows btn1 as a review button
                        // that sends code 8.
                        if (serviceState == 5) {
                            aq.id(R.id.btn1).gone();
                        } else {
                            aq.id(R.id.btn1).visible().text("去评价").clicked(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (viewClick != null) {
                                        viewClick.onViewClick(v, position, 8);
                                    }
                                }
                            });
                        }
                    } else {
                        stateStr = "已上传";
                        aq.id(R.id.btn2).text("查看结果").clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewClick != null) {
                                    viewClick.onViewClick(v, position, 6);
                                }
                            }
                        });
                        aq.id(R.id.btn1).gone();
                    }
                    break;
                case 6:
                    stateStr = "正在退款中";
                    aq.id(R.id.llBtn).gone();
                    break;
                case 7:
                    stateStr = "订单已退款";
                    aq.id(R.id.llBtn).gone();
                    break;
                case 8:
                    aq.id(R.id.llBtn).gone();
                    stateStr = "订单已取消";
                    break;
                case 9:
                    aq.id(R.id.llBtn).gone();
                    stateStr = "已失效";
                    break;

                // Any state not listed hides the buttons and shows an abnormal-status label.
                default:
                    aq.id(R.id.llBtn).gone();
                    stateStr = "订单状态异常";
            }
            aq.id(R.id.tvState).text(getStr(stateStr, ""));
            // count is shown as a double, so 12 appears as "12.0".
            aq.id(R.id.tvPrice).text("" + obj.optDouble("count"));
            aq.id(R.id.tvCount).text("共1个服务");


            // The detail container is cleared before exactly one detail view is added, so recycled
            // rows do not pile up blocks.
            llHOrderShop.removeAllViews();
            if (type == 4) {
                addViewV(llHOrderShop, obj);
            } else {
                addViewD(llHOrderShop, obj);
            }
            // A tap anywhere on the row sends code 7.
            aq.id(R.id.llItem).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClick != null) {
                        viewClick.onViewClick(v, position, 7);}
                }
            });
        }
        return convertView;
    }


    /**
     * Inflates the type 4 detail block: image, master name and service item. An advisor line is
     * shown only for states 2 and 5, and the booking time is shown when both times are present.
     */
    private void addViewV(LinearLayout llHOrderShop, JSONObject obj) {
        View view = View.inflate(context, R.layout.item_order_service_1, null);
        AQuery aqu = new AQuery(view);
        ImageView ivImage = (ImageView) aqu.id(R.id.ivImage).getView();
        ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("osImage"), ivImage, R.drawable.a39_6);
        aqu.id(R.id.tvName).text("预约大师：" + getStr(obj.optString("osMasterName"), ""));
        aqu.id(R.id.tvProject).text("服务项目：" + getStr(obj.optString("osName"), ""));

        int state = obj.optInt("state");
        if (state == 5 || state == 2) {
            aqu.id(R.id.tvConsultant).visible().text("预约顾问：" + getStr(obj.optString("aUserName"), ""));
        } else {
            aqu.id(R.id.tvConsultant).gone();
        }

        String startTime = obj.optString("osStartTime");
        String endTime = obj.optString("osEndTime");
        if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
            // Both times are cut by position from the yyyy-MM-dd HH:mm:ss layout and need at least
            // 16 characters. Characters 0–10 give the date with its trailing space, and 11–16 give
            // HH:mm. The line therefore reads date, start time, a dash, then end time.
            aqu.id(R.id.tvTime).text("预约时间： " + startTime.subSequence(0, 11) + " " + startTime.subSequence(11, 16) + "-" + endTime.subSequence(11, 16));
        }
        llHOrderShop.addView(view);
    }


    /**
     * Inflates the lamp detail block for orders that are not type 4: image, lighter name, lighting
     * time and wish.
     */
    private void addViewD(LinearLayout llHOrderShop, JSONObject obj) {
        View view = View.inflate(context, R.layout.item_order_service_2, null);
        AQuery aqu = new AQuery(view);
        ImageView ivImage = (ImageView) aqu.id(R.id.ivImage).getView();
        ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("blImage"), ivImage, R.drawable.a39);
        aqu.id(R.id.tvName).text("点灯者：" + getStr(obj.optString("blName"), ""));
        String createTime = obj.optString("createTime");
        // createTime is shown exactly as received, with no reformatting.
        aqu.id(R.id.tvTime).text("点灯于：" + createTime);
        aqu.id(R.id.tvWish).text("点灯心愿： " + getStr(obj.optString("blWish"), ""));

        llHOrderShop.addView(view);
    }

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }

    /**
     * Callback for all clicks; action is one of the integer codes chosen in creatView.
     */
    public interface ViewClick {
        void onViewClick(View v, int position, int action);
    }


}
