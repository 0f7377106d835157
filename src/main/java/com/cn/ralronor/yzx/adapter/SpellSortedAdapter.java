/*
 * Builds letter-grouped rows whose nested list shows that letter's entries. Each inflated row gets
 * a ViewHolder owning one SpellSortedItemAdapter. Binding swaps that adapter's data for the
 * current letter's and sets it on the row's list view again.
 */
package com.cn.ralronor.yzx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.view.WithScrollListView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.bean.Letter;
import com.cn.ralronor.yzx.utils.DebugUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpellSortedAdapter extends BaseAdapter {

    Context context;
    List<Letter> list = new ArrayList<>();

    public SpellSortedAdapter(Context context) {
        this.context = context;
    }

    /**
     * The field is replaced by reference with no notify call. Displayed rows update only after the
     * caller refreshes.
     */
    public void setData(List<Letter> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and holder creation happen once per row view. Later binds read the holder back
        // from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_spell_sorted, null);
            holder = new ViewHolder();
            holder.aq = new AQuery(convertView);
            // This empty list becomes the nested adapter's backing list, which getList hands back
            // during each bind.
            List<JSONObject> listItem = new ArrayList<>();
            holder.adapter = new SpellSortedItemAdapter(context, listItem, R.layout.item_spell_sorted_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DebugUtil.error("item:" + holder.aq);
        WithScrollListView listView = (WithScrollListView) holder.aq.id(R.id.listView).getView();
        //填充数据
        Letter letter = list.get(position);
        if (letter != null) {
            holder.aq.id(R.id.tvLetter).text(letter.getLetter());
            int count = letter.getData().size();
            // llItem is hidden when the letter has zero entries. getData() must return a non-null
            // list.
            if (count == 0) {
                holder.aq.id(R.id.llItem).gone();
            } else {
                holder.aq.id(R.id.llItem).visible();
            }
            if (holder.adapter != null) {
                List<JSONObject> list = holder.adapter.getList();
                // Clearing before addAll removes entries left from the letter this recycled row
                // showed before.
                list.clear();
                list.addAll(letter.getData());
                holder.adapter.notifyDataSetChanged();
                // setAdapter runs on every bind so the nested list view picks up the refilled
                // data.
                listView.setAdapter(holder.adapter);
            }
        }
        return convertView;
    }

    class ViewHolder {
        AQuery aq;
        SpellSortedItemAdapter adapter;
    }
}
