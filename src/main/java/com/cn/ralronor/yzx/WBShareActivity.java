package com.cn.ralronor.yzx;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 描述:需要自己添加此类,继承WBShareCallBackActivity
 */

public class WBShareActivity extends WBShareCallBackActivity {
}
