/*
 * Holds a mutable list of items that each wrap one image string.
 */
package com.cn.ralronor.yzx.widget.loopview.internal;

import java.util.ArrayList;
import java.util.List;

public class LoopData {
	
	public List<ItemData> list=new ArrayList<LoopData.ItemData>();
	
	/**
	 * Non-static, so each instance needs an enclosing LoopData.
	 */
	public class ItemData{
		
		public String image;
		
		public ItemData(String image) {
			this.image=image;
		}
	}

}
