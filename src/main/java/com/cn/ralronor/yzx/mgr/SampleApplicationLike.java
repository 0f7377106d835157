/*
 * Tinker delegate that performs the app's startup work: it stores the Application in a static
 * field used as the app-wide context, then sets social-platform keys and analytics, the IM socket
 * and HTTP tool, the RongIM kit with its goods message and renderers, Bugly, and the refresh/load
 * helper. Before onCreate, onBaseContextAttached installs MultiDex and then Tinker through Bugly's
 * upgrade module.
 */
package com.cn.ralronor.yzx.mgr;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.cn.qt.common.util.tool.Logger;
import com.cn.ralronor.yzx.socket.bg.IMTool;
import com.cn.ralronor.yzx.tool.rong.RCloudTool;
import com.cn.ralronor.yzx.tool.rong.listener.RCloudConnectionStatusListener;
import com.cn.ralronor.yzx.tool.rong.msg.GoodsMessage;
import com.cn.ralronor.yzx.tool.rong.provider.MessageGoodsProvider;
import com.cn.ralronor.yzx.tool.rong.provider.MessageTextProvider;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.refreshload.BaseRefreshLoadTool;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

import io.rong.imkit.RongIM;

public class SampleApplicationLike extends DefaultApplicationLike {
    public static final String TAG = "Tinker.SampleApplicationLike";
    /**
     * Set in onCreate and read through getAppContext, including by MyApplication.getAppContext;
     * null before then.
     */
    public static Context instance;

    public SampleApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initUM, which reads the context back through getAppContext.
        instance = getApplication();
        initUM();
        initSocket();
        initRongIm();
        // 初始化异常保护框架
        initBugly();
        BaseRefreshLoadTool.Init();

    }

    private void initUM() {
        PlatformConfig.setWeixin(Constant.WX_APP_ID, Constant.WEIXIN_APP_SECRET);
        PlatformConfig.setSinaWeibo(Constant.SINA_APP_ID, Constant.SINA_APP_SECRET);
        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
        PlatformConfig.setQQZone(Constant.QQ_APP_ID, Constant.QQ_APP_SECRET);
        // Debug logging is on only in non-release builds, and the analytics SDK starts only in
        // release builds.
        Logger.setDebug(!Constant.RELEASE);
        if (Constant.RELEASE) {
            UMConfigure.init(getAppContext().getApplicationContext(), 19, null);
        }
    }

    private void initSocket() {
        IMTool.getInstance().sendLogin();
        HttpTool.getInstance(getApplication());
    }

    private void initRongIm() {
        // Initialization precedes registering the custom GoodsMessage type, its renderers and the
        // connection listener.
        RongIM.init(getApplication());
        RongIM.registerMessageType(GoodsMessage.class);
        RongIM.registerMessageTemplate(new MessageTextProvider());
        RongIM.registerMessageTemplate(new MessageGoodsProvider());
        RongIM.setConnectionStatusListener(new RCloudConnectionStatusListener());
        RCloudTool.getInstance().ExtensionModule();
    }

    private void initBugly() {
        // The third argument turns on Bugly's debug mode in every build.
        Bugly.init(getApplication(), "BUGLY_APP_ID_PLACEHOLDER", true);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex goes first so classes in secondary dex files are reachable when Tinker is
        // installed.
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

}
