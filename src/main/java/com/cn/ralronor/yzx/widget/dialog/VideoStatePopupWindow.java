/*
 * Shows a drop-down popup under an anchor view and reports which of three filter rows was tapped,
 * as -1, 0 or 1. show closes any earlier popup, builds a new one from p_video_state through
 * MyPopupWindow.Builder, and routes the three row clicks to this object through AQuery. onClick
 * closes the popup before it notifies the listener.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.view.View;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.dialog.tool.MyPopupWindow;

/**
 * 视频的状态选择
 */
public class VideoStatePopupWindow implements View.OnClickListener {
    private MyPopupWindow.Builder builder;
    private AQuery aq;
    private Context mContext;

    private SelectListener selectListener;

    private View view;

    public View show(Context mContext, View v) {
        this.mContext = mContext;

        if (builder != null) {
            builder.dismiss();
        }
        builder = new MyPopupWindow.Builder(mContext, R.layout.p_video_state);
        // With isAll false the builder makes a full-width window that wraps its content. asDown
        // places it below v without dimming the screen.
        builder.setAll(false);
        builder.setAsDown(true);
        builder.show(true, v);
        view = builder.getView();

        aq = new AQuery(view);
        ClickView();

        return view;
    }

    private void ClickView() {
        aq.id(R.id.tvAll).clicked(this);
        aq.id(R.id.tvNotBuy).clicked(this);
        aq.id(R.id.tvNeedBuy).clicked(this);
    }

    @Override
    public void onClick(View v) {
        // Any click closes the popup first. tvAll maps to -1, tvNotBuy to 0 and tvNeedBuy to 1,
        // and other ids notify no one.
        builder.dismiss();
        switch (v.getId()) {
            case R.id.tvAll:
                if (selectListener != null) {
                    selectListener.onSelectListener(v, -1);
                }
                break;
            case R.id.tvNotBuy:
                if (selectListener != null) {
                    selectListener.onSelectListener(v, 0);
                }
                break;
            case R.id.tvNeedBuy:
                if (selectListener != null) {
                    selectListener.onSelectListener(v, 1);
                }
                break;
        }
    }

    public interface SelectListener {
        void onSelectListener(View view, int type);
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
