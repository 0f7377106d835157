/*
 * Tinker shell application: it enables all patch types and loads SampleApplicationLike by its
 * class name, so renaming that class requires updating the string.
 */
package com.cn.ralronor.yzx.mgr;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class SampleApplication extends TinkerApplication {

    public SampleApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.cn.ralronor.yzx.mgr.SampleApplicationLike", "com.tencent.tinker.loader.TinkerLoader", false);
    }

}
