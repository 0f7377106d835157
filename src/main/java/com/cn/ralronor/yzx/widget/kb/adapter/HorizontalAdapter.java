/*
 * Backs a row of tab icons with a list of ImageModel. Each bind sets a row's icon and selected or
 * normal background from its model. Clicks and long clicks pass the position and the whole list to
 * one listener. The highlight follows isSelected, so a row changes only after its model is updated
 * and the row is bound again.
 */
package com.cn.ralronor.yzx.widget.kb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.kb.bean.ImageModel;

import java.util.List;

/**
 * Bottom tab bar of the emoji panel: one icon per page, the selected one highlighted.
 */
public class HorizontalAdapter extends BaseAdapter {

    private Context context;
    private List<ImageModel> datas;
    private OnClickItemListener onClickItemListener;

    public HorizontalAdapter(Context context, List<ImageModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getCount() {
        // A null list shows no tabs.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_adapter, parent, false);
        }
        ImageModel model = datas.get(position);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        ivIcon.setImageDrawable(model.icon);
        // Set on every bind because a recycled row may still show another tab's state.
        convertView.setBackgroundResource(model.isSelected ? R.color.kb_tab_selected : R.color.kb_tab_normal);
        // Listeners are replaced on every bind so a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.onItemClick(v, position, datas);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onClickItemListener != null) {
                    onClickItemListener.onItemLongClick(v, position, datas);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return convertView;
    }

    public interface OnClickItemListener {
        void onItemClick(View view, int position, List<ImageModel> datas);

        void onItemLongClick(View view, int position, List<ImageModel> datas);
    }
}
