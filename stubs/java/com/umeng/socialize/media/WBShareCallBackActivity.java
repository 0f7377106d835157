// Stand-in for Umeng share (com.umeng.socialize 6.x): the screen Weibo returns to after a share. No Weibo
// client is here to return, so it just closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
