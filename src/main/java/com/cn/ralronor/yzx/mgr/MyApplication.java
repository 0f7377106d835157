/*
 * Application that sets up the process at start: social-platform keys for sharing, the IM socket
 * login and HTTP tool, the RongIM kit with its custom goods message and renderers, crash
 * reporting, and the refresh/load helper, in that order. MultiDex is installed as the base context
 * attaches, before onCreate runs. Its getAppContext does not return this instance but the context
 * stored by SampleApplicationLike, so it is null until that delegate's onCreate has run.
 */
package com.cn.ralronor.yzx.mgr;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.cn.ralronor.yzx.socket.bg.IMTool;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.tool.rong.listener.RCloudConnectionStatusListener;
import com.cn.ralronor.yzx.tool.rong.msg.GoodsMessage;
import com.cn.ralronor.yzx.tool.rong.provider.MessageGoodsProvider;
import com.cn.ralronor.yzx.tool.rong.provider.MessageTextProvider;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.refreshload.BaseRefreshLoadTool;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

import io.rong.imkit.RongIM;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MyApplication extends Application {
    public static MyApplication instance;

    public static Context getAppContext() {
        return SampleApplicationLike.getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any init step, so code reached from those steps can already use
        // MyApplication.instance.
        instance = this;
        initUM();
        initSocket();
        initRongIm();
        initDebug();
        BaseRefreshLoadTool.Init();
    }

    private void initUM() {
        PlatformConfig.setWeixin(Constant.WX_APP_ID, Constant.WEIXIN_APP_SECRET);
        PlatformConfig.setSinaWeibo(Constant.SINA_APP_ID, Constant.SINA_APP_SECRET);
        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
        PlatformConfig.setQQZone(Constant.QQ_APP_ID, Constant.QQ_APP_SECRET);
    }

    private void initSocket() {
        IMTool.getInstance().sendLogin();
        HttpTool.getInstance(this);
    }

    private void initRongIm() {
        // RongIM.init must precede the registrations below; the custom GoodsMessage type and its
        // provider are registered together so goods messages can be both parsed and displayed.
        RongIM.init(this);
        RongIM.registerMessageType(GoodsMessage.class);
        RongIM.registerMessageTemplate(new MessageTextProvider());
        RongIM.registerMessageTemplate(new MessageGoodsProvider());
        RongIM.setConnectionStatusListener(new RCloudConnectionStatusListener());
        RCloudTool.getInstance().ExtensionModule();
    }

    private void initDebug() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        // Only upload crash reports from the main process
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // A null name, as returned when /proc could not be read, is treated as the main process so
        // reports still upload.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID_PLACEHOLDER", false, strategy);
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name padded with NUL characters, which trim strips, so
            // "com.app.name\0" becomes "com.app.name"; any failure returns null after the reader
            // is closed.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed here, before onCreate touches classes that may
        // live in them.
        MultiDex.install(this);
    }

}
