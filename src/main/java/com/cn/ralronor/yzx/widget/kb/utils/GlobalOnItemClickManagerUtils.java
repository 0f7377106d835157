/*
 * One shared instance keeps the EditText passed last to attachToEditText. Every listener from
 * getOnItemClickListener reads that field at click time, so grids wired up earlier write into
 * whichever EditText was attached most recently. A click before any attach does nothing.
 */
package com.cn.ralronor.yzx.widget.kb.utils;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * Routes clicks of every emoji grid into one EditText: an emoji item is inserted at the cursor,
 * the delete key (an item that is no String) removes the character before the cursor.
 */
public class GlobalOnItemClickManagerUtils {

    private static GlobalOnItemClickManagerUtils instance;
    private EditText mEditText;//输入框

    private GlobalOnItemClickManagerUtils() {
    }

    /**
     * Lazy creation: the second null check inside the class lock stops two threads that both
     * passed the first check from each making an instance.
     */
    public static GlobalOnItemClickManagerUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (GlobalOnItemClickManagerUtils.class) {
                if (instance == null) {
                    instance = new GlobalOnItemClickManagerUtils();
                }
            }
        }
        return instance;
    }

    public void attachToEditText(EditText editText) {
        mEditText = editText;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mEditText == null) {
                    return;
                }
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof String) {
                    // 插入表情
                    Editable editable = mEditText.getText();
                    // getSelectionStart/End give -1 when the text has no cursor, so both are
                    // clamped to 0 and the emoji lands at the start. The selection can run
                    // backwards, so min/max order the range: start 5, end 2 replaces characters
                    // 2..5.
                    int start = Math.max(mEditText.getSelectionStart(), 0);
                    int end = Math.max(mEditText.getSelectionEnd(), 0);
                    editable.replace(Math.min(start, end), Math.max(start, end), (String) item);
                } else {
                    // 删除键：与软键盘的删除键相同，一个表情整体删除
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    // Both the down and the up event are sent, so the EditText sees one full key
                    // press.
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            }
        };
    }
}
