/*
 * Looks up a room by id with the server and, depending on the reply, reports a price to a
 * listener, opens a recorded replay, or opens the live player. toLivePlay stores the activity
 * weakly along with the host JSON, then sends the request. The success callback moves to the UI
 * thread and calls analysis, which reads both stored fields. The one shared instance keeps this
 * state between calls, so a new toLivePlay call replaces the activity, the host object and the
 * target of any pending reply.
 */
package com.cn.ralronor.yzx.ui.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.common.two.RebroadcastAct;
import com.cn.ralronor.yzx.ui.three.act.LivePlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ToLivePlayTool {

    /**
     * Created eagerly; all callers share the stored activity, host object and listener.
     */
    private static ToLivePlayTool ourInstance = new ToLivePlayTool();

    public static ToLivePlayTool getInstance() {
        return ourInstance;
    }

    private ToLivePlayTool() {
    }

    private Activity act;
    /**
     * Held weakly so a pending request does not keep a closed activity alive; getAct returns null
     * once the activity is collected.
     */
    private WeakReference<Activity> actRef;
    private JSONObject masterObj;

    private Activity getAct() {
        return actRef == null ? null : actRef.get();
    }


    public void toLivePlay(Activity act, String id, JSONObject masterObj) {
        this.actRef = new WeakReference<Activity>(act);
        this.masterObj = masterObj;
        LoadRoomGet(act, id);
    }

    /**
     * Sent as request id 0; the failure and start/end callbacks are empty, so a failed request
     * shows nothing.
     */
    private void LoadRoomGet( Activity act, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        params.put("id", id);

        HttpTool.getInstance(act).HttpLoad(0, CloubApi.roomGet, params, new ResultListener() {
            @Override
            public void state(int id, boolean isStartOrEnd) {

            }

            @Override
            public void success(int id, Call call, Response response, final JSONObject obj) {
                // analysis starts activities and shows toasts, so it is posted to the UI thread of
                // the activity passed in here.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        analysis(obj);
                    }
                });
            }

            @Override
            public void fail(int id, Call call, Exception e) {
            }
        });
    }

    private void analysis(JSONObject data) {
        int code = data.optInt("code");
        String desc = data.optString("desc");
        // Code 3 copies the reply's "data" string into masterObj as "price" and hands that changed
        // object to the listener without opening a screen.
        if (code == 3) {
            try {
                masterObj.put("price", data.optString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(listener != null){
                listener.onResultListener(code, masterObj);
            }
        } else if (code == 1) {
            JSONObject dt = data.optJSONObject("data");
            if (dt != null) {
                // State 4 opens the replay with recordUrl only when the URL is non-empty and the
                // activity still exists; the listener is notified only in that case.
                if (dt.optInt("state") == 4) {
                    String video = dt.optString("recordUrl");
                    Activity act = getAct();
                    if (!StringUtil.isEmpty(video) && act != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", video);
                        bundle.putString("title", "");
                        Intent intent = new Intent(act, RebroadcastAct.class);
                        intent.putExtras(bundle);
                        act.startActivity(intent);
                        if(listener != null){
                            listener.onResultListener(code, dt);
                        }

                    }
                } else {
                    ToLivePlay(masterObj, dt);
                }
            }
        } else if (getAct() != null) {
            ToastTool.showShortMsg(getAct(), desc);
        }
    }

    /**
     * Passes both objects as JSON strings under "data" and "live"; does nothing once the stored
     * activity is gone.
     */
    public void ToLivePlay(JSONObject masterObj, JSONObject live) {
        Activity act = getAct();
        if (act == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("data", masterObj.toString());
        data.putString("live", live.toString());
        Intent intent = new Intent(act, LivePlayAct.class);
        intent.putExtras(data);
        act.startActivity(intent);
    }

    public interface Listener {
        void onResultListener(int code, JSONObject data);
    }

    /**
     * May be null, in which case results are not reported.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
