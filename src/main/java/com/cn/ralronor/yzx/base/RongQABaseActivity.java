/*
 * Base for chat screens built on the RongIM kit: InitSetting runs the parent setup, points
 * RongIM's user and group lookups at RCloudTool, then installs a click listener that forwards
 * portrait and message clicks to two empty hooks. Subclasses override those hooks, which get type
 * 0 for a tap and 1 for a long press. The getR helpers and getChatType read the conversation
 * target, title and type from the intent's data Uri, so the activity must be started with such a
 * Uri.
 */
package com.cn.ralronor.yzx.base;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.utils.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

public abstract class RongQABaseActivity extends QTBaseActivity {

    @Override
    protected void InitSetting() {
        super.InitSetting();
        setHideKB(false);
        InitRongIM();
        RClick();
    }

    protected void InitRongIM() {
        // The false flag tells RongIM not to cache what the provider returns, so user and group
        // lookups are answered by RCloudTool rather than an SDK cache.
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

    protected String getRTitle() {
        Uri uri = this.getIntent().getData();
        // A missing or empty title comes back as an empty string, never null.
        String title = uri.getQueryParameter("title");
        if (StringUtils.isEmpty(title)) {
            title = "";
        }
        return title;
    }

    protected String getRUserId() {
        // Unlike getRTitle, this returns null when the targetId parameter is absent.
        return getIntent().getData().getQueryParameter("targetId");
    }

    protected Conversation.ConversationType getChatType() {
        Uri uri = this.getIntent().getData();
        // The last path segment names the type: a Uri ending in /private becomes "PRIVATE" and
        // maps to ConversationType.PRIVATE. Locale.US keeps the upper-casing independent of the
        // device language, and a segment with no matching constant makes valueOf throw
        // IllegalArgumentException.
        return Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
    }

    protected void RClick() {
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                onUserPortraitClickType(0, context, conversationType, userInfo);
                // Returning false leaves RongIM's default handling in place after the hook runs;
                // every callback below does the same.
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
                // Link clicks are not forwarded to any hook.
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                onMessageClickType(1, context, view, message);
                return false;
            }
        });
    }

    protected void onUserPortraitClickType(int type, Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

    }

    protected void onMessageClickType(int type, Context context, View view, Message message) {

    }


}
