package com.cn.qt.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.util.http.QTHttpClient;
import com.cn.qt.common.util.tool.AppMgr;

/**
 * Base of every screen. onCreate runs, in order: Init(), InitSetting(), the content view of
 * bindLayout() with aq on it, initParms(the intent's extras), initView(), doBusiness(this).
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Activity act;
    protected AQuery aq;
    protected QTHttpClient qtHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        AppMgr.getInstance().addActivity(this);
        Init();
        InitSetting();
        setContentView(bindLayout());
        aq = new AQuery(this);
        qtHttpClient = new QTHttpClient();
        initParms(getIntent().getExtras());
        initView();
        doBusiness(this);
    }

    @Override
    protected void onDestroy() {
        AppMgr.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** Settings read before the content view is made (e.g. whether the screen has a status bar). */
    protected void Init() {
    }

    /** Set-up that subclasses add before the content view is made. */
    protected void InitSetting() {
    }

    public abstract int bindLayout();

    /** The intent's extras; null when it has none. */
    public void initParms(Bundle parms) {
    }

    public abstract void initView();

    public void doBusiness(Context mContext) {
    }

    public void BaseStartActivity(Class<?> cls) {
        BaseStartActivity(cls, null);
    }

    public void BaseStartActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void BaseStartActivity(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }
}
