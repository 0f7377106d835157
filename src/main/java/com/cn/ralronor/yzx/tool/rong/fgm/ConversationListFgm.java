/*
 * Conversation list fragment that swaps in the filtering adapter. The value is copied into the
 * adapter only when onResolveAdapter runs, so setValue must come first; later calls do not reach
 * the adapter already made.
 */
package com.cn.ralronor.yzx.tool.rong.fgm;

import android.content.Context;

import com.cn.ralronor.yzx.tool.rong.adapter.MyConversationListAdapter;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.adapter.ConversationListAdapter;

public class ConversationListFgm extends ConversationListFragment {

    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        return  new MyConversationListAdapter(context,value);
    }
}
