/*
 * Shows a list of JSON entries taken from DescriptionTool and hands the one the user picks back to
 * the calling screen. initView sets a title with a confirm button and fills the list. Tapping that
 * button reads the adapter's selected position and, if one is set, returns that object as a JSON
 * string under "data" with RESULT_OK.
 */
package com.cn.ralronor.yzx.ui.common.act;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.DescriptionAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.tool.DescriptionTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择区号
 * 
 */
public class DescriptionAct extends QTBaseActivity {


	/**
	 * The adapter shares this list by reference, so entries added here appear once
	 * notifyDataSetChanged is called.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	ListView listView;
	private DescriptionAdapter adapter;
	public static final int CODE = 16;

	@Override
	public int bindLayout() {
		return R.layout.a_description;
	}

	@Override
	public void initView() {
		setTitle("选择区号", "确定", true);
		listView = (ListView) aq.id(R.id.listView).getView();
		initListView();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		if (adapter != null){

			int position = adapter.getSelectPosition();
			// -1 means nothing has been picked yet; the screen stays open and shows a prompt.
			if (position == -1){
				showToast("请先选择区号");
			}else {
				JSONObject obj = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("data", obj.toString());
				setResult(RESULT_OK,intent);
				finish();
			}
		}
	}


	private void initListView() {
		if (adapter == null) {
			adapter = new DescriptionAdapter(act, list, R.layout.item_description);
		}
		listView.setAdapter(adapter);
		// The adapter is attached while the list is still empty, so the notifyDataSetChanged call
		// below is what makes the rows appear.
		list.addAll(DescriptionTool.getInstance().getList());
		adapter.notifyDataSetChanged();
	}

}
