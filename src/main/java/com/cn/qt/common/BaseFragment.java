package com.cn.qt.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.util.http.QTHttpClient;

/**
 * Base of every fragment. onCreateView inflates bindLayout(), puts aq on it and runs InitSetting(),
 * initParms(the arguments, or the host screen's extras when none were set), initView(root),
 * doBusiness(act). isVisibleToUser() runs each time the fragment is shown to the user after its view
 * exists.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity act;
    protected AQuery aq;
    protected QTHttpClient qtHttpClient;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(bindLayout(), container, false);
        aq = new AQuery(root);
        qtHttpClient = new QTHttpClient();
        InitSetting();
        initParms(getArguments() != null ? getArguments() : act.getIntent().getExtras());
        initView(root);
        doBusiness(act);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            isVisibleToUser();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getView() != null) {
            isVisibleToUser();
        }
    }

    /** The fragment has become visible to the user. */
    protected void isVisibleToUser() {
    }

    protected void InitSetting() {
    }

    public abstract int bindLayout();

    /** The fragment's arguments, else the host's extras (TributeShopFgm reads TributeShopAct's "data"). */
    public void initParms(Bundle parms) {
    }

    public abstract void initView(View view);

    public void doBusiness(Context mContext) {
    }

    public void BaseStartActivity(Class<?> cls) {
        BaseStartActivity(cls, null);
    }

    public void BaseStartActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(act, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void BaseStartActivity(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(act, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }
}
