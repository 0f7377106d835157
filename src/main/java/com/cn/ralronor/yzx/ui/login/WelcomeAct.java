package com.cn.ralronor.yzx.ui.login;

import android.content.Intent;
import android.view.View;

import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;

/**
 * 欢迎页: shown on the app's first start instead of the splash; its button opens the main screen.
 */
public class WelcomeAct extends QTBaseActivity {

    @Override
    public int bindLayout() {
        return R.layout.a_welcome;
    }

    @Override
    public void initView() {
        aq.id(R.id.btnEnter).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(act, MainAct.class));
                finish();
            }
        });
    }
}
