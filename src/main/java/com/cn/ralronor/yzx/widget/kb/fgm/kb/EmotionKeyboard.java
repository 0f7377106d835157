/*
 * Keeps the emoji panel and the soft keyboard from showing at once under one EditText. The
 * intended call order is with(activity), then the bind methods and setEmotionView, then build().
 * The emoji-button click reads mEmotionLayout without a null check, so setEmotionView must run
 * before any click. Each switch that changes screen height goes lock content height, swap, then
 * release the lock 200 ms later. The measured keyboard height is saved in SharedPreferences so the
 * panel matches it, even before the keyboard has been opened in a session.
 */
package com.cn.ralronor.yzx.widget.kb.fgm.kb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cn.ralronor.yzx.widget.kb.utils.DisplayUtils;

/**
 * Switches between the soft keyboard and the emoji panel below an EditText. The emoji button
 * toggles the panel (hiding the soft keyboard, and taking its height), a touch on the EditText
 * brings the soft keyboard back, and the back key closes an open panel. While one replaces the
 * other, the content view's height is held so the screen does not jump.
 */
public class EmotionKeyboard {

    /**
     * Preference file and key holding the last measured keyboard height in pixels; the value
     * persists across launches.
     */
    private static final String SHARE_PREFERENCE_NAME = "EmotionKeyboard";
    private static final String SHARE_PREFERENCE_SOFT_INPUT_HEIGHT = "soft_input_height";

    private Activity mActivity;
    private InputMethodManager mInputManager;
    private SharedPreferences sp;
    private View mEmotionLayout;//表情布局
    private EditText mEditText;
    private View mContentView;//内容布局view，即除了表情布局或者软键盘布局以外的布局，用于固定bar的高度，防止跳闪

    private EmotionKeyboard() {
    }

    /**
     * Each call makes a new instance; separate instances share only the preference file.
     */
    public static EmotionKeyboard with(Activity activity) {
        EmotionKeyboard emotionKeyboard = new EmotionKeyboard();
        emotionKeyboard.mActivity = activity;
        emotionKeyboard.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        emotionKeyboard.sp = activity.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return emotionKeyboard;
    }

    /** 绑定内容view，此view用于固定bar的高度，防止跳闪 */
    public EmotionKeyboard bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    /** 绑定编辑框：点击编辑框时收起表情面板，弹出软键盘 */
    public EmotionKeyboard bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.requestFocus();
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This acts only on ACTION_UP while the panel is shown. It returns false, so the
                // EditText still handles the touch for focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_UP && mEmotionLayout != null && mEmotionLayout.isShown()) {
                    lockContentHeight();
                    hideEmotionLayout(true);
                    unlockContentHeightDelayed();
                }
                return false;
            }
        });
        return this;
    }

    /** 绑定表情按钮：点击切换表情面板与软键盘 */
    public EmotionKeyboard bindToEmotionButton(View emotionButton) {
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmotionLayout.isShown()) {
                    lockContentHeight();
                    hideEmotionLayout(true);
                    unlockContentHeightDelayed();
                } else if (isSoftInputShown()) {
                    lockContentHeight();
                    showEmotionLayout();
                    unlockContentHeightDelayed();
                } else {
                    // Neither is shown, so nothing resizes and no lock is needed; the panel uses
                    // the stored or default height.
                    showEmotionLayout();
                }
            }
        });
        return this;
    }

    /** 设置表情面板 */
    public EmotionKeyboard setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    public EmotionKeyboard build() {
        // 软键盘弹出时调整窗口大小，开始时隐藏软键盘与表情面板
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideSoftInput();
        if (mEmotionLayout != null) {
            mEmotionLayout.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 点击返回键时先收起表情面板
     * @return true 表情面板开着，已收起
     */
    public boolean interceptBackPress() {
        if (mEmotionLayout != null && mEmotionLayout.isShown()) {
            // Passing false closes the panel on back without raising the keyboard.
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    private void showEmotionLayout() {
        // This must be measured before hideSoftInput, because the measurement reads 0 once the
        // keyboard is gone.
        int softInputHeight = getSupportSoftInputHeight();
        if (softInputHeight == 0) {
            softInputHeight = getKeyBoardHeight();
        }
        hideSoftInput();
        ViewGroup.LayoutParams params = mEmotionLayout.getLayoutParams();
        // If the layout params are null, the height is not set and the panel shows at whatever
        // height its layout gives.
        if (params != null) {
            params.height = softInputHeight;
            mEmotionLayout.setLayoutParams(params);
        }
        mEmotionLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmotionLayout(boolean showSoftInput) {
        // isShown is also false when an ancestor is hidden; in that case neither hiding nor
        // showing the keyboard happens.
        if (mEmotionLayout.isShown()) {
            mEmotionLayout.setVisibility(View.GONE);
            if (showSoftInput) {
                showSoftInput();
            }
        }
    }

    /** 锁定内容高度，防止跳闪 */
    private void lockContentHeight() {
        if (mContentView != null && mContentView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
            // Pinning the current pixel height with weight 0 stops the LinearLayout from
            // redistributing space. Content under any other parent type is never locked.
            params.height = mContentView.getHeight();
            params.weight = 0.0F;
            mContentView.setLayoutParams(params);
        }
    }

    /** 释放被锁定的内容高度（软键盘或表情面板到位之后） */
    private void unlockContentHeightDelayed() {
        if (mEditText == null) {
            return;
        }
        // The 200 ms delay lets the keyboard or panel settle before weight 1 is restored. With no
        // EditText bound, the lock is never released.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContentView != null && mContentView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
                    params.weight = 1.0F;
                    mContentView.setLayoutParams(params);
                }
            }
        }, 200L);
    }

    private void showSoftInput() {
        if (mEditText == null) {
            return;
        }
        mEditText.requestFocus();
        // Posting lets the focus change finish before the keyboard is requested.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEditText, 0);
            }
        });
    }

    private void hideSoftInput() {
        if (mEditText != null) {
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private boolean isSoftInputShown() {
        return getSupportSoftInputHeight() != 0;
    }

    /** 软键盘当前的高度（未弹出时为0），量到的高度会被记住 */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        View decorView = mActivity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        int screenHeight = decorView.getRootView().getHeight();
        // This is the root height minus the visible frame's bottom. For example, a root of 1920
        // with a bottom of 1080 gives 840, then the navigation bar height is subtracted.
        int softInputHeight = screenHeight - r.bottom;
        // 虚拟导航栏占用的高度不算软键盘
        softInputHeight -= getNavigationBarHeight();
        // Values under 80 dp count as no keyboard; at density 3 that is under 240 px.
        if (softInputHeight < DisplayUtils.dp2px(mActivity, 80)) {
            return 0;
        }
        // Every nonzero measurement overwrites the stored height, including the ones made from
        // isSoftInputShown.
        sp.edit().putInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, softInputHeight).apply();
        return softInputHeight;
    }

    private int getNavigationBarHeight() {
        // getRealMetrics only exists from API 17, so earlier versions report no bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // This is real height minus usable height. For example, 1920 and 1794 give 126; equal
        // heights give 0.
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }

    /** 软键盘还没弹出过时用记住的或默认的高度 */
    private int getKeyBoardHeight() {
        // The default is 240 dp: dp2px gives (int)(240 × 3 + 0.5) = 720 px at density 3.
        return sp.getInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, DisplayUtils.dp2px(mActivity, 240));
    }
}
