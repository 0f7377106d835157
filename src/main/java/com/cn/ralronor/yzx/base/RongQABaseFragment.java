/*
 * Fragment counterpart of the chat base activity: InitSetting runs the parent setup, registers
 * RCloudTool as RongIM's uncached user and group source, and installs a conversation click
 * listener that forwards to two overridable hooks. Unlike the activity it does not call setHideKB
 * and has no intent-reading helpers. Because the RongIM setters are static, a screen hosting both
 * bases registers the same lookups and listener more than once.
 */
package com.cn.ralronor.yzx.base;

import android.content.Context;
import android.view.View;

import com.cn.ralronor.yzx.tool.rong.RCloudTool;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public abstract class RongQABaseFragment extends QTBaseFragment {


    @Override
    protected void InitSetting() {
        super.InitSetting();
        InitRongIM();
        RClick();
    }

    protected void InitRongIM() {
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                return RCloudTool.getInstance().getUserInfo(s);
            }
        }, false);
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
            @Override
            public Group getGroupInfo(String s) {
                return RCloudTool.getInstance().getGroup(s);
            }
        }, false);
        RongIM.getInstance().enableUnreadMessageIcon(true);
    }


    protected void RClick() {
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // Type 0 marks a tap and 1 a long press for both hooks; returning false lets
                // RongIM go on with its default handling.
                onUserPortraitClickType(0, context, conversationType, userInfo);
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                onUserPortraitClickType(1, context, conversationType, userInfo);
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                onMessageClickType(0, context, view, message);
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                // Link clicks stop here without reaching a hook.
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                onMessageClickType(1, context, view, message);
                return false;
            }
        });
    }

    /**
     * Empty by default; subclasses override it and receive the same type codes as
     * onMessageClickType.
     */
    protected void onUserPortraitClickType(int type, Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

    }

    protected void onMessageClickType(int type, Context context, View view, Message message) {

    }

}
