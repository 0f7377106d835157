package com.cn.ralronor.yzx.ui.five.five2.fgm;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.RongQABaseFragment;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.tool.rong.fgm.ConversationListFgm;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AskTotalNewFgm extends RongQABaseFragment {

    /**
     * Profile from the latest lookup reply, overwritten each time.
     */
    private JSONObject master;
    private Uri uri;
    private ConversationListFgm listFragment;
    private String packageName;

    @Override
    public int bindLayout() {
        return R.layout.f_conversation_list;
    }

    @Override
    public void initView(View view) {
        initRongList();
    }

    /**
     * The URI authority is the app package, and each query parameter turns one conversation type
     * on or off; here only SYSTEM is true.
     */
    private ConversationListFgm initRongList() {
        packageName = getActivity().getApplicationInfo().packageName;
        listFragment = new ConversationListFgm();
        uri = Uri.parse("rong://" + packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")//会话列表需要显示私聊，传入 "true" 反之，传入 "false"
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//会话列表需要显示群组，传入 "true" 反之，传入 "false"
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//会话列表需要显示公共账户信息，传入 "true" 反之，传入 "false"
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//会话列表需要显示系统消息，传入 "true" 反之，传入 "false"
                .build();

        listFragment.setValue("0");
        listFragment.onResolveAdapter(act);
        listFragment.setUri(uri);
        // replace swaps out any fragment already in flContent, so a repeated call still leaves a
        // single list.
        getChildFragmentManager().beginTransaction().replace(R.id.flContent, listFragment, null).commit();
        return listFragment;
    }

    private void RongNews() {
        RongIM.getInstance();
        // Every received message starts a new conversation scan, so the profiles of new senders
        // get fetched.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                RongList();
                return false;
            }
        });
    }

    /**
     * Reads the local conversations and resolves the user behind each non-null entry.
     */
    private void RongList() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (null != conversations && conversations.size() != 0) {
                    for (int i = 0; i < conversations.size(); i++) {
                        Conversation conversation = conversations.get(i);
                        if (null != conversation) {
                            getUserInfo(conversation.getTargetId());
                        }
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("RONG", "" + errorCode);
            }
        });
    }

    /**
     * A user id of "-1" counts as unknown and starts a profile fetch; the placeholder is returned
     * at once.
     */
    private UserInfo getUserInfo(String userId) {
        UserInfo uinfo = RCloudTool.getInstance().getUserInfo(userId);
        if (uinfo.getUserId().equals("-1")) {
            LoadUser(userId);
        }
        return uinfo;
    }

    /**
     * Uses its own listener with id 0; state and fail are empty, so a failed lookup leaves the
     * peer unknown until the next scan.
     */
    private void LoadUser(String mUid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("mUid", mUid);
        HttpTool.getInstance(act).HttpLoad(0, CloubApi.masterGet, params,
                new ResultListener() {

                    @Override
                    public void state(int id, boolean isStartOrEnd) {

                    }

                    @Override
                    public void fail(int id, Call call, Exception e) {

                    }

                    @Override
                    public void success(final int id, Call call,
                                        Response response, final JSONObject obj) {
                        act.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                analysis(id, obj);
                            }
                        });
                    }
                });
    }

    /**
     * Only replies with code 1 are applied.
     */
    private void analysis(int id, JSONObject obj) {
        int code = obj.optInt("code");
        String desc = obj.optString("desc");
        switch (id) {
            case 0:
                if (code == 1) {
                    MasterData(obj);
                }
                break;
        }
    }

    /**
     * Registers the user with RCloudTool, with SERVLET_URL_IMAGE + "head" as the avatar, and
     * copies the first price and discount under suffixed keys.
     */
    protected void MasterData(JSONObject data) {
        master = data.optJSONObject("data");
        if (null != master) {
            String url = CloubApi.SERVLET_URL_IMAGE
                    + master.optString("head");
            String name = master.optString("name");

            int state = master.optInt("onLine");
            RCloudTool.getInstance().addUserInfo(master.optString("userId"),
                    name, url);
            try {
                master.put("askPrice1", master.optString("askPrice"));
                master.put("askPrice2", master.optString("askPrice2"));
                master.put("askdiscount1", master.optString("askDiscount"));
                master.put("askdiscount2", master.optString("askDiscount2"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
