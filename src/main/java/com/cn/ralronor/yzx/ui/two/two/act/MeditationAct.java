/*
 * Runs a timed meditation session screen: a pager of practice grades loaded from the server, a
 * per-second countdown, and looping background music controlled over an event bus. On startup
 * initView wires the buttons and asks for the user's grade data; once that loads, the pager jumps
 * to the user's grade and music starts after a short delay. Operation, Pause, Stop and the
 * countdown task move the shared play state (0 idle, 1 running, 2 paused), and PlayState redraws
 * buttons from it. Ending a session shows an experience dialog, then posts the record with a
 * hashed token. The music on/off flag and the chosen track live in SharedAccount, so the music
 * page and this screen stay in step.
 */
package com.cn.ralronor.yzx.ui.two.two.act;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.cn.qt.common.util.tool.DateTool;
import com.cn.qt.common.util.tool.Logger;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.MeditationAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.DayUtils;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.MD5Utils;
import com.cn.ralronor.yzx.utils.SharedAccount;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.TipView;
import com.cn.ralronor.yzx.widget.dialog.ExperienceDialog;
import com.cn.ralronor.yzx.widget.dialog.MeditationTipView;
import com.cn.ralronor.yzx.widget.dialog.TimingDialog;
import com.cn.ralronor.yzx.widget.dialog.TipTitleView;
import com.cn.ralronor.yzx.widget.shuffling.AutoScrollViewPager;
import com.cn.ralronor.yzx.widget.shuffling.CirclePageIndicator;
import com.lqr.audio.music.event.PlayEvent;
import com.lqr.audio.music.model.Song;
import com.lqr.audio.music.player.InitListener;
import com.lqr.audio.music.player.MusicPlayer;
import com.lqr.audio.music.player.PlayerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打坐
 */
public class MeditationAct extends QTBaseActivity implements View.OnClickListener {
    private AutoScrollViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private MeditationAdapter adapter;
    /**
     * Session state: 0 not started, 1 counting down, 2 paused. PlayState is the one place that
     * also redraws the controls for it.
     */
    int play = 0;
    /**
     * Full duration in seconds of the currently selected grade; Clear and the stop paths restore
     * the countdown to this value.
     */
    private int total = 600;
    /**
     * Seconds the countdown began from, which can be a custom Timing value rather than total;
     * elapsed time is totalTimeStart minus totalTime.
     */
    private int totalTimeStart = 0;
    /**
     * Seconds still remaining, decremented once per tick by MyTimerTask.
     */
    private int totalTime = 600;
    Timer timer;
    MyTimerTask timerTask;
    /**
     * The Handler is built on the UI thread with the activity, so handleMessage runs there, and
     * every message type starts music and syncs the toolbar icon.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isPlay = initMusic();
            playRight(isPlay);

            Logger.e("handler end:" + System.currentTimeMillis());
        }
    };
    /**
     * Grade object for the page currently shown; set by showTime and used by the save request and
     * the grade tip.
     */
    JSONObject gradeObj;
    private List<JSONObject> listObject = new ArrayList<JSONObject>();
    int myGrade;//我的修行等级
    int myScore;//修行值
    JSONObject dazuoUser;// 我的打坐UserDazuo

    @Override
    public int bindLayout() {
        return R.layout.a_meditation;
    }

    @Override
    public void initView() {
        // The right toolbar icon starts as the music-playing image; playRight later switches it
        // between the playing and stopped images.
        setTitle("打坐", R.drawable.vv19, false);
        aq.id(R.id.back_key_iv).visible().clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTip();
            }
        });
        mViewPager = (AutoScrollViewPager) aq.id(R.id.vp_indiana).getView();
        mPageIndicator = (CirclePageIndicator) aq.id(R.id.cpi_indiana).getView();
        aq.id(R.id.llMusic).clicked(this);
        aq.id(R.id.llRecord).clicked(this);
        aq.id(R.id.llState).clicked(this);
        aq.id(R.id.llPause).clicked(this);
        aq.id(R.id.llClear).clicked(this);
        aq.id(R.id.llTiming).clicked(this);
        aq.id(R.id.ivShare).clicked(this);
        aq.id(R.id.llGrade).clicked(this);

        // Must be assigned before initState and Load, because the music calls triggered after
        // loading read the preference through it.
        sharedAccount = SharedAccount.getInstance(act);
        initViewPager();
        initState();
        Load();
        // Starts the player service up front so the later PLAY events posted on the bus have a
        // service to handle them.
        startService(new Intent(MeditationAct.this, PlayerService.class));
    }

    /**
     * Waits 200 ms on a worker thread and then posts to the UI handler, so initMusic never runs
     * off the main thread.
     */
    private void startMusic() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void initViewPager() {
        if (adapter == null) {
            adapter = new MeditationAdapter(act, listObject, R.layout.item_meditation);
        }
        mViewPager.setAdapter(adapter);
        mPageIndicator.setViewPager(mViewPager);
        // 不自动滚动
        mViewPager.setInterval(24 * 60 * 60 * 1000);
        mViewPager.stopAutoScroll();
    }

    private boolean isPlay = false;

    /**
     * The icon is flipped at once, then replaced by the result of operationMusic, which toggles
     * the stored preference, so the stored flag decides the final icon.
     */
    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        isPlay = !isPlay;
        playRight(isPlay);
        isPlay = operationMusic();
        playRight(isPlay);
    }

    private void playRight(boolean play) {
        if (play) {//播放，就提供停止的图标
            aq.id(R.id.iv_right).image(R.drawable.vv19);
        } else {//显示播放的图标
            aq.id(R.id.iv_right).image(R.drawable.vv20);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivShare:
                share(5, "邀请你一起体验打坐，精进修行，开启内在身心灵的能量！",
                        "慢下来，享受生活，还内心的一片净土！", -1, "");
                break;
            case R.id.llGrade:
                showGradeTip();
                break;
            case R.id.llClear:
                Clear();
                break;
            case R.id.llState:
                Operation();
                break;
            case R.id.llPause:
                Pause();
                break;
            case R.id.llRecord:
                BaseStartActivity(MeditationRecordAct.class);
                break;
            case R.id.llTiming:
                Timing();
                break;
            case R.id.llMusic:
                BaseStartActivity(MusicAct.class);
                break;
        }
    }

    /**
     * Explains the requirements of the grade shown in the pager; it does nothing until LoadDazuoMy
     * has filled gradeObj.
     */
    private void showGradeTip() {
        if (gradeObj == null) {//等级信息未加载
            return;
        }
        MeditationTipView tipView = new MeditationTipView();
        int minute = gradeObj.optInt("minute");
        int day = gradeObj.optInt("day");
        int interrupt = gradeObj.optInt("interrupt");
        int grade = gradeObj.optInt("grade");
        int score = gradeObj.optInt("score");
        int trimDay;
        // Days shown depend on where the page sits relative to the user's grade. With myGrade 2:
        // page grade 3 shows progress from dazuoUser, page grade 1 shows the full required days,
        // and page grade 2 or 5 shows 0.
        if (myGrade + 1 == grade) {
            trimDay = dazuoUser.optInt("day");
        } else {
            if (myGrade > grade) {
                trimDay = day;
            } else {
                trimDay = 0;
            }
        }
        one = "1、每天需打坐" + minute + "分钟（连修" + day + "天，中途允许断" + interrupt + "次），当前已修" + trimDay + "天";
        two = "2、修行值总数需满" + score + "，当前修行值" + myScore;
        tipView.setData(one, two);
        tipView.show(act);
    }

    String one = "1、每天需打坐x分钟（连修x天，中途允许断x次）,当前已修x天";
    String two = "2、修行值总数需满x,当前修行值x";

    private void Load() {
        LoadDazuoMy();
    }

    /**
     * Request id 0 fetches the user's grade and score; without a session id nothing is requested
     * and the pager stays empty.
     */
    private void LoadDazuoMy() {
        String sessionId = UserData.getInstance().getSessionId();
        if (!StringUtil.isEmpty(sessionId)) {
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", sessionId);
            HttpTool.getInstance(act).HttpLoad(0, CloubApi.dazuoMy, params, listener);
        }
    }

    String startTime, endTime;
    int minute;

    /**
     * Posts the finished session as request id 1. It reads totalTimeStart and totalTime, so they
     * must still hold the session's values when this runs.
     */
    private void LoadDazuoSave(String experience) {
        String sessionId = UserData.getInstance().getSessionId();
        if (StringUtil.isEmpty(sessionId)) {
            showLogin();
        } else if (gradeObj == null) {
            showToast("打坐信息异常");
            finish();
        } else {
            //保存打坐记录
            endTime = DateTool.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
            // Recorded minutes are whole minutes counted down, rounded down. Example: start 600 s
            // and 125 s left gives startM 10, m 2, s 1 (partial minute), minute 10 - 3 = 7 for 475
            // s sat.
            int startM = totalTimeStart / 60;
            int m = totalTime / 60;
            int s = totalTime % 60 > 0 ? 1 : 0;
            minute = startM - (m + s);
            int id = gradeObj.optInt("id");

            DebugUtil.error("save totalTimeStart:" + totalTimeStart + ", totalTime:" + totalTime);

            // The token is the MD5 of the gradeId/startTime string followed by the MD5 of the
            // endTime/minute string, built from the same values sent as parameters.
            String keyset1 = "gradeId=" + id + "&startTime=" + startTime;
            String keyset2 = "endTime=" + endTime + "&minute=" + minute;
            String keyset1md5 = MD5Utils.getMD5(keyset1);
            String keyset2md5 = MD5Utils.getMD5(keyset2);

            Map<String, String> params = new HashMap<>();
            params.put("sessionId", sessionId);
            params.put("gradeId", id + "");
            params.put("startTime", startTime + "");
            params.put("endTime", endTime + "");
            params.put("minute", minute + "");
            params.put("experience", experience + "");
            params.put("token", keyset1md5 + keyset2md5);
            HttpTool.getInstance(act).HttpLoad(1, CloubApi.dazuoSave, params, listener);
        }
    }

    /**
     * Every callback switches to the UI thread before touching views. The loading spinner only
     * appears for the profile load (id 0), but any finished request hides it.
     */
    ResultListener listener = new ResultListener() {
        @Override
        public void state(final int id, final boolean isStartOrEnd) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isStartOrEnd) {
                        if (id == 0) showLoading();
                    } else {
                        hiddenLoading();
                    }
                }
            });
        }

        @Override
        public void fail(final int id, Call call, Exception e) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("服务器异常");
                }
            });
        }

        @Override
        public void success(final int id, Call call, Response response, final JSONObject obj) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    analysis(id, obj);
                }
            });
        }
    };

    /**
     * Code 2 means the session expired and goes to login for either request. Otherwise id 0 with
     * code 1 fills the pager and starts music, and id 1 always shows the server's message and
     * resets the screen only on success.
     */
    private void analysis(int id, JSONObject obj) {
        int code = obj.optInt("code");
        String desc = obj.optString("desc");
        if (code == 2) {//重新登录
            isLogin(true, true);
        } else {
            switch (id) {
                case 0://我的修行
                    if (code == 1) {
                        dazuoMy(obj);
                        startMusic();
                    }
                    break;
                case 1://保存记录
                    showToast(desc);
                    if (code == 1) {
                        initState();
                    }
                    break;
            }
        }
    }

    /**
     * Tags each grade with a background image chosen by its index modulo the image array length,
     * then selects the user's own grade page and fills the timer from it.
     */
    private void dazuoMy(JSONObject data) {
        JSONObject obj = data.optJSONObject("data");
        if (obj != null) {
            myGrade = obj.optInt("myGrade");
            myScore = obj.optInt("myScore");
            dazuoUser = obj.optJSONObject("dazuoUser");
            JSONArray gradeList = obj.optJSONArray("gradeList");
            listObject.clear();
            if (gradeList != null) {
                for (int i = 0; i < gradeList.length(); i++) {
                    JSONObject item = gradeList.optJSONObject(i);
                    if (item != null) {
                        try {//设置背景图片，根据哪一组的图片
                            item.put("imageId", Constant.meditationBgs[i % Constant.meditationBgs.length]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listObject.add(item);
                    }
                }
            }

            adapter.notifyDataSetChanged();
            // The page index is myGrade modulo the list size, so a grade past the list end wraps
            // to an earlier page.
            mViewPager.setCurrentItem(myGrade % listObject.size(), false);

            showTime(myGrade % listObject.size());
            // On each page change the session resets and the timer reloads from the new grade.
            // Grades above the user's own cannot be started or timed, shown with half-transparent
            // buttons.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    initState();
                    if (position > myGrade) {//修行值不足,不可点击
                        aq.id(R.id.llState).enabled(false).getView().setAlpha(0.5f);
                        aq.id(R.id.llTiming).enabled(false).getView().setAlpha(0.5f);
                    } else {
                        aq.id(R.id.llState).enabled(true).getView().setAlpha(1.0f);
                        aq.id(R.id.llTiming).enabled(true).getView().setAlpha(1.0f);
                    }
                    showTime(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Makes the grade at this page current and resets the countdown to its minutes, for example 15
     * minutes gives 900 seconds for total, totalTime and totalTimeStart.
     */
    private void showTime(int position) {
        JSONObject jobj = listObject.get(position);
        if (jobj != null) {
            gradeObj = jobj;
            total = jobj.optInt("minute") * 60;
            totalTime = total;
            totalTimeStart = totalTime;
            ShowTime();
            aq.id(R.id.tvGrade).text(getStr(jobj.optString("name"), ""));
        }
    }

    /**
     * 清空（数据）
     */
    private void Clear() {
        // Only the confirm button acts. It returns to idle and refills the countdown from the
        // grade's full duration, which also drops any custom Timing value.
        TipTitleView tipView = new TipTitleView();
        tipView.setData("确定清空此次打坐数据?", "清空提示");
        tipView.show(act);
        tipView.setListener(new TipTitleView.ResultListener() {
            @Override
            public void onResultListener(View view) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        initState();
                        totalTime = total;
                        totalTimeStart = totalTime;
                        ShowTime();
                        break;
                }
            }
        });
    }

    /**
     * 停止（一分不记录）
     */
    private void StopNoOneMinute() {
        // Reached when less than 60 seconds have passed; confirming stops without sending a record
        // and refills the countdown.
        TipTitleView tipView = new TipTitleView();
        tipView.setData("此次打坐未满一分钟,将不记录,是否停止?", "提示");
        tipView.show(act);
        tipView.setListener(new TipTitleView.ResultListener() {
            @Override
            public void onResultListener(View view) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        StopInit();
                        totalTime = total;
                        totalTimeStart = totalTime;
                        ShowTime();
                        break;
                }
            }
        });
    }

    /**
     * 是否停止此次打坐
     */
    private void StopHaveOneMinute() {
        TipTitleView tipView = new TipTitleView();
        tipView.setData("是否停止此次打坐?", "提示");
        tipView.show(act);
        tipView.setListener(new TipTitleView.ResultListener() {
            @Override
            public void onResultListener(View view) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        // The timer is cancelled before the experience dialog opens, so the
                        // remaining-time value stays fixed while the user writes.
                        ClearTimer();
                        Experience();
                        break;
                }
            }
        });
    }

    /**
     * Both dialog buttons save the record, with or without the typed text. Dismissal resets the
     * countdown to the grade's full duration and the state to idle.
     */
    private void Experience() {
        ExperienceDialog experience = new ExperienceDialog();
        experience.show(act);
        experience.setListener(new ExperienceDialog.ResultListener() {
            @Override
            public void onResultListener(View view, String experience) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        LoadDazuoSave(experience);
                        break;
                    case R.id.btnCancel:
                        LoadDazuoSave("");
                        break;
                }
            }

            @Override
            public void onDismiss() {
                totalTimeStart = total;
                totalTime = totalTimeStart;
                initState();
            }
        });
    }

    /**
     * 定时（时间）
     */
    private void Timing() {
        // The chosen seconds replace the countdown for this session only; total keeps the grade
        // duration for later resets.
        TimingDialog timing = new TimingDialog();
        timing.show(act);
        timing.setListener(new TimingDialog.ResultListener() {
            @Override
            public void onResultListener(View view, int second) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        StopInit();
                        totalTime = second;
                        totalTimeStart = totalTime;
                        ShowTime();
                        break;
                }
            }
        });
    }

    /**
     * 停止（初始化）
     */
    private void StopInit() {
        Stop();
    }

    /**
     * Both objects are dropped after cancel because a cancelled Timer or TimerTask cannot be
     * scheduled again; start() then builds fresh ones.
     */
    private void ClearTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 点击操作（开始、结束）
     */
    private void Operation() {
        // From idle, resumes music if an event exists, stamps the start time and begins counting.
        // Otherwise it asks to stop, for example 600 start and 545 left is 55 s elapsed, under 60,
        // so nothing is recorded.
        if (play == 0) {
            if (playEvent != null) {
                playEvent.setAction(PlayEvent.Action.START);
                // 通知事件总线, 音乐开始播放了
                EventBus.getDefault().post(playEvent);
            }
            startTime = DateTool.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
            Play();

        } else {
            //检测时间
            if (totalTimeStart - totalTime < 60) {
                StopNoOneMinute();
            } else {
                StopHaveOneMinute();
            }
        }
    }

    /**
     * 停止
     */
    private void Stop() {
        play = 0;
        PlayState(play);
        ClearTimer();
    }

    /**
     * 开始
     */
    private void Play() {
        play = 1;
        PlayState(play);
        start();
    }

    /**
     * 暂停
     */
    private void Pause() {
        // Pause and resume both stop the current timer first. Resuming then goes through Play,
        // which schedules a new task after a one-second delay, so the countdown continues from
        // totalTime.
        ClearTimer();
        if (play == 2) {//将开始
            Play();
        } else {
            play = 2;
            PlayState(play);
        }
    }

    /**
     * Resets to idle twice over: PlayState(0) redraws and shows the time, then Stop repeats it and
     * cancels any running timer.
     */
    private void initState() {
        play = 0;
        PlayState(play);
        StopInit();
    }

    /**
     * 根据状态，更改界面
     *
     * @param state（0、未开始；1、开始（显示暂停按钮）；2、暂停）
     */
    private void PlayState(int state) {
        // State 0 unlocks the pager and hides Clear and Pause. States 1 and 2 lock the pager so
        // the grade cannot change mid-session and differ only in the pause button's icon and text.
        play = state;
        if (play == 0) {
            aq.id(R.id.ivState).background(R.drawable.vv17);
            aq.id(R.id.tvState).text("开始");
            aq.id(R.id.llClear).gone();
            aq.id(R.id.llPause).gone();
            mViewPager.setCanScroll(true);
            ShowTime();
        } else if (play == 1) {//显示“结束”（停止播放）“暂停”（停止播放）
            aq.id(R.id.ivState).background(R.drawable.vv22);
            aq.id(R.id.tvState).text("结束");
            aq.id(R.id.ivPause).background(R.drawable.vv23);
            aq.id(R.id.tvPause).text("暂停");
            mViewPager.setCanScroll(false);
            aq.id(R.id.llClear).visible();
            aq.id(R.id.llPause).visible();
        } else {//显示“结束”（停止播放）“继续”（暂停播放）
            aq.id(R.id.ivState).background(R.drawable.vv22);
            aq.id(R.id.tvState).text("结束");
            aq.id(R.id.ivPause).background(R.drawable.vv17);
            aq.id(R.id.tvPause).text("继续");
            mViewPager.setCanScroll(false);
            aq.id(R.id.llClear).visible();
            aq.id(R.id.llPause).visible();
        }
        StateOperation();
    }

    /**
     * Record and Timing are locked while running or paused and unlocked when idle. This method
     * enables Music in every case and never disables it.
     */
    private void StateOperation() {
        if (play == 1) {
            aq.id(R.id.llRecord).enabled(false).getView().setAlpha(0.5f);
            aq.id(R.id.llTiming).enabled(false).getView().setAlpha(0.5f);
        } else {
            aq.id(R.id.llRecord).enabled(true).getView().setAlpha(1f);
            aq.id(R.id.llMusic).enabled(true).getView().setAlpha(1f);
            aq.id(R.id.llTiming).enabled(true).getView().setAlpha(1f);
            if (play == 2) {//暂停
                aq.id(R.id.llRecord).enabled(false).getView().setAlpha(0.5f);
                aq.id(R.id.llTiming).enabled(false).getView().setAlpha(0.5f);
            }
        }
    }

    private void start() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new MyTimerTask();
        }
        // First tick fires after one second and then every second; each tick lowers totalTime by
        // one.
        timer.schedule(timerTask, 1000, 1000);
    }

    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // The tick runs on the Timer thread, so the counter and the views are changed on the
            // UI thread.
            MeditationAct.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    totalTime--;
                    // At zero the experience dialog opens, the state returns to idle and the music
                    // pauses. totalTime stays 0, so a save records the whole starting duration in
                    // minutes.
                    if (totalTime == 0) {
                        Experience();
                        Stop();
                        if (playEvent != null) {
                            playEvent.setAction(PlayEvent.Action.PAUSE);
                            // 通知事件总线, 音乐暂停了
                            EventBus.getDefault().post(playEvent);
                        }

                    } else {
                        ShowTime();
                    }
                }
            });
        }

    }

    /**
     * Formats the remaining seconds with DayUtils.getHMS and shows it.
     */
    private void ShowTime() {
        DebugUtil.error("ShowTime totalTimeStart:" + totalTimeStart + ", totalTime:" + totalTime);
        String time = DayUtils.getHMS(totalTime);
        aq.id(R.id.tvTime).text(time);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick touches the finished activity, and tells the player to
        // stop the music.
        ClearTimer();
        if (playEvent != null) {
            playEvent.setAction(PlayEvent.Action.STOP);
            // 通知事件总线, 音乐停止了
            EventBus.getDefault().post(playEvent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag;
        // Back is consumed on both press and release, but backTip runs only on release, so one
        // press opens one dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            flag = true;
            if (event.getAction() == KeyEvent.ACTION_UP)
                backTip();
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * Asks for confirmation only while a session is running or paused; from idle it closes at
     * once.
     */
    private void backTip() {
        if (play != 0) {
            TipView tipView = new TipView();
            tipView.setData("正在打坐,确定要退出?");
            tipView.show(act);
            tipView.setListener(new TipView.ResultListener() {
                @Override
                public void onResultListener(View view) {
                    switch (view.getId()) {
                        case R.id.btnSubmit:
                            finish();
                            break;
                    }
                }
            });
        } else {

            finish();
        }
    }

    private PlayEvent playEvent;

    boolean playMusic = true;
    int musicId;
    private SharedAccount sharedAccount;

    /**
     * Toggles the stored music preference and applies it. The return value is the new on/off state
     * used for the icon.
     */
    public boolean operationMusic() {
        playMusic = sharedAccount.getMeditation();
        boolean result;
        if (playMusic) {
            stopMusic();
            result = false;
        } else {
            playMusic();
            result = true;
        }
        return result;
    }

    public void playMusic() {
        sharedAccount.putMeditation(true);
        initMusic();
    }

    public void stopMusic() {
        sharedAccount.putMeditation(false);
        initMusic();
    }

    /**
     * Always stops any current track first, then plays again if the preference is on. The track is
     * picked by the stored id modulo the URL list length.
     */
    public boolean initMusic() {
        playMusic = sharedAccount.getMeditation();
        musicId = sharedAccount.getMeditationId();
        if (!playMusic) {
            if (playEvent != null) {
                playEvent.setAction(PlayEvent.Action.STOP);
                // 通知事件总线, 音乐停止了
                EventBus.getDefault().post(playEvent);
            }
        } else {
            if (playEvent != null) {
                playEvent.setAction(PlayEvent.Action.STOP);
                // 通知事件总线, 音乐停止了
                EventBus.getDefault().post(playEvent);
            }

            String url = Constant.musicsUrl[musicId % Constant.musicsUrl.length];
            play(url);
        }
        return playMusic;
    }

    /**
     * Reuses one PlayEvent for the activity, whose later START, PAUSE and STOP posts depend on it
     * existing. The queue holds a single song, and finishing replays the same URL, giving a loop.
     */
    private void play(final String url) {
        if (playEvent == null) {
            playEvent = new PlayEvent();
        }
        List<Song> queue = new ArrayList<Song>();
        queue.add(getSong(url));
        playEvent.setAction(PlayEvent.Action.PLAY);
        playEvent.setQueue(queue);

        MusicPlayer.getPlayer().setInit(queue, 0, new InitListener() {
            @Override
            public void initSuccess() {

            }

            @Override
            public void onComplete() {//循环播放
                play(url);
            }
        });
        // 通知事件总线, 音乐开始播放了
        EventBus.getDefault().post(playEvent);
    }

    private Song getSong(String url) {
        Song song = new Song();
        song.setPath(url);
        return song;
    }

    //返回时同步音乐开关图标，所选音乐变更则重新播放
    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning from another screen, the icon follows the stored flag, and music restarts
        // only when the stored track id differs from the one last played.
        int saveMusicId = sharedAccount.getMeditationId();
        playMusic = sharedAccount.getMeditation();
        if (playMusic) {
            aq.id(R.id.iv_right).image(R.drawable.vv19);
        } else {
            aq.id(R.id.iv_right).image(R.drawable.vv20);
        }
        if (saveMusicId != musicId) {
            initMusic();
        }
    }
}
