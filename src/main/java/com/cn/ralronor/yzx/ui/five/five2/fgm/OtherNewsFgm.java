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

public class OtherNewsFgm extends RongQABaseFragment {

	/**
	 * Holds the "data" object from the latest successful masterGet response and is overwritten by
	 * each one.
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
	public void initView(View v) {
		initRongList();
	}

	private ConversationListFgm initRongList() {
		packageName = getActivity().getApplicationInfo().packageName;
		listFragment = new ConversationListFgm();
		// 设置 ConversationList 显示的会话类型
		uri = Uri.parse("rong://" + packageName).buildUpon().appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false").// 设置私聊会话不聚合显示
				appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false").// 设置群组会话不聚合显示
				appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false").// 设置公共帐号会话不聚合显示
				appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true").build();
		// The child fragment is fully configured before the transaction commits. replace swaps out
		// any fragment already in flContent, so a second call still leaves one list.
		listFragment.setValue("1");
		listFragment.onResolveAdapter(act);
		listFragment.setUri(uri);
		getChildFragmentManager().beginTransaction().replace(R.id.flContent, listFragment, null).commit();
		return listFragment;
	}

	private void RongNews() {
		// 设置接收消息的监听器
		RongIM.getInstance().setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
			@Override
			public boolean onReceived(Message message, int i) {
				// Every received message re-queries the whole conversation list rather than
				// touching only the sender.
				RongList();
				return false;
			}
		});
	}

	private void RongList() {
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {

			@Override
			public void onSuccess(List<Conversation> conversations) {
				// A null or empty list ends here without sending any request.
				if (conversations == null || conversations.size() == 0) {
					return;
				}
				for (int i = 0; i < conversations.size(); i++) {
					Conversation conversation = conversations.get(i);
					if (conversation == null) {
						continue;
					}
					// Sends one lookup per conversation, so n conversations with unknown users
					// send n masterGet requests. Nothing here removes repeated target ids.
					getUserInfo(conversation.getTargetId());
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				Log.e("RONG", e + "");
			}
		});
	}

	/**
	 * A user id of "-1" marks an entry RCloudTool does not have yet. That entry is returned right
	 * away, and the real data is stored later by MasterData. uinfo must not be null.
	 */
	private UserInfo getUserInfo(String userId) {
		UserInfo uinfo = RCloudTool.getInstance().getUserInfo(userId);
		if (uinfo.getUserId().equals("-1")) {
			LoadUser(userId);
		}
		return uinfo;
	}

	private void LoadUser(String mUid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", UserData.getInstance().getSessionId());
		params.put("mUid", mUid);
		// Request id 0 is the value analysis switches on. state and fail are empty, so a failed
		// lookup adds nothing to RCloudTool, and the user is requested again the next time
		// getUserInfo sees "-1".
		HttpTool.getInstance(act).HttpLoad(0, CloubApi.masterGet, params, new ResultListener() {
			@Override
			public void success(final int id, Call call, Response response, final JSONObject obj) {
				act.runOnUiThread(new Runnable() {
					public void run() {
						analysis(id, obj);
					}
				});
			}

			@Override
			public void state(int id, boolean isStartOrEnd) {
			}

			@Override
			public void fail(int id, Call call, Exception e) {
			}
		});

	}

	private void analysis(int id, final JSONObject obj) {
		int code = obj.optInt("code");
		String desc = obj.optString("desc");
		switch (id) {
		case 0:
			// Only code 1 is acted on; other codes and the desc text are ignored.
			if (code == 1) {
				MasterData(obj);
			}
			break;
		default:
			break;
		}
	}

	protected void MasterData(JSONObject data) {
		master = data.optJSONObject("data");
		if (master != null) {
			// The head value is appended to SERVLET_URL_IMAGE as is, with no separator added.
			String url = CloubApi.SERVLET_URL_IMAGE + master.optString("head");
			String name = master.optString("name");
			// The id registered comes from the response's userId, not from the mUid that was
			// requested.
			RCloudTool.getInstance().addUserInfo(master.optString("userId"), name, url);
			try {
				// Copies the price and discount fields onto master under new keys. optString
				// yields "" for an absent key, so all four new keys exist after this block.
				master.put("askPrice1", master.optString("askPrice"));
				master.put("askPrice2", master.optString("askPrice2"));
				master.put("askdiscount1", master.optString("askDiscount"));// 折扣
				master.put("askdiscount2", master.optString("askDiscount2"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
