/*
 * Renders each JSON record as a ¥-prefixed button where one position at a time appears selected. A
 * tap moves the selection, redraws the list and then tells an optional listener.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseAdapter;

import java.util.List;

import org.json.JSONObject;

public class RewardAdapter extends QTBaseAdapter{
	/**
	 * This index is static, so every RewardAdapter instance shares it, and a new adapter starts
	 * with whatever an earlier one last left there. It defaults to 0, so the first button is
	 * selected at first.
	 */
	public static int selectPosition=0;

	public RewardAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
		super(context, listObject, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView, ViewGroup parent) {
		AQuery aq=(AQuery) convertView.getTag();
		if(aq==null){
			aq=new AQuery(convertView);
			convertView.setTag(aq);
		}

		JSONObject obj=listObject.get(position);

		Button btnSelect=(Button) aq.id(R.id.btnSelect).getView();
		if(obj!=null){
			// The selected button gets white text and all others get color010001, so recycled
			// buttons lose their old state.
			if(position==selectPosition){
				btnSelect.setSelected(true);
				btnSelect.setTextColor(context.getResources().getColor(R.color.white));
			}else{
				btnSelect.setSelected(false);
				btnSelect.setTextColor(context.getResources().getColor(R.color.color010001));
			}
			btnSelect.setText("¥"+obj.optString("str"));
		}
		// The listener is attached even when the record is null.
		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storing the index before notifyDataSetChanged lets the redraw move the highlight
				// from the old button to the new one.
				selectPosition=position;
				notifyDataSetChanged();
				if(viewClick!=null){
					viewClick.onViewClick(v, position);
				}
			}
		});
		return convertView;
	}
    private ViewClick viewClick;

    public void setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
    }

    public interface ViewClick {
         void onViewClick(View clickView, int position);
    }
}
