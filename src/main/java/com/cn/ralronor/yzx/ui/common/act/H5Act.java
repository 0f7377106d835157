package com.cn.ralronor.yzx.ui.common.act;

/**
 * H5 page opened from the tool list (ToolFgm) without extras: the H5 server's page with no id.
 */
public class H5Act extends com.cn.ralronor.yzx.ui.one.act.H5Act {
}
