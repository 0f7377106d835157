/*
 * Acts as a container page: initView places a new TwoFgm into flContent, and the activity itself
 * reads no parameters and loads no data.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.content.Context;
import android.os.Bundle;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.ui.main.TwoFgm;

public class VideoSchoolAct extends QTBaseActivity {


    @Override
    public int bindLayout() {
        return R.layout.a_video_school;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView() {
        // replace, rather than add, leaves only this fragment in flContent.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent,new TwoFgm()).commit();
    }

    @Override
    public void doBusiness(Context mContext) {
    }
}
