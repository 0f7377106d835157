/*
 * Plain data holder pairing a text flag, an icon and a selected state.
 */
package com.cn.ralronor.yzx.widget.kb.bean;

import android.graphics.drawable.Drawable;

public class ImageModel {
	public String flag = null;// 标识
	public Drawable icon = null;// 图标
	public boolean isSelected = false;//默认是没被选中
}
