/*
 * Each grid page gets its own adapter over the shared list, with its pageIndex. Every position is
 * turned into a list index by adding pageIndex * pageSize. getView reuses convertView and resets
 * the icon, name and click listener on each bind, so a recycled cell shows and reports only its
 * current entry.
 */
package com.cn.ralronor.yzx.widget.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cn.qt.aq.AQuery;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.url.CloubApi;

import org.json.JSONObject;

import java.util.List;

/**
 * One page of a paged label grid: the entries pageIndex * pageSize ... of the whole list, each an
 * icon ("image": a drawable id or an image path) over its "name". A tap reports the entry's index
 * in the whole list.
 */
public class MyGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> listObject;
    private int pageIndex;
    private int pageSize;
    private ItemViewClick viewClick;

    public MyGridViewAdapter(Context context, List<JSONObject> listObject, int pageIndex, int pageSize) {
        this.context = context;
        this.listObject = listObject;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public void setViewClick(ItemViewClick viewClick) {
        this.viewClick = viewClick;
    }

    @Override
    public int getCount() {
        // 23 entries with pageSize 8: page 2 has rest 7 and shows 7 cells; page 3 has rest -1 and
        // shows 0.
        int rest = listObject.size() - pageIndex * pageSize;
        return Math.max(0, Math.min(pageSize, rest));
    }

    @Override
    public Object getItem(int position) {
        return listObject.get(position + pageIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the whole list, not the position on the page.
        return position + pageIndex * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_grid_view_adapter, parent, false);
        }
        AQuery aq = new AQuery(convertView);
        final int index = position + pageIndex * pageSize;
        JSONObject obj = listObject.get(index);
        ImageView ivIcon = (ImageView) aq.id(R.id.ivIcon).getView();
        Object image = obj == null ? null : obj.opt("image");
        // An Integer is used as a drawable resource id, and any other non-empty value is taken as
        // an image path.
        if (image instanceof Integer) {
            ivIcon.setImageResource((Integer) image);
        } else if (image != null && image.toString().length() > 0) {
            String url = image.toString();
            if (!url.startsWith("http")) {
                url = CloubApi.SERVLET_URL_IMAGE + url;
            }
            Glide.with(context).load(url).into(ivIcon);
        } else {
            // Clearing the icon keeps a recycled cell from showing the previous entry's picture.
            ivIcon.setImageDrawable(null);
        }
        // optString gives "" when the entry has no name.
        aq.id(R.id.tvName).text(obj == null ? "" : obj.optString("name"));
        // Set on every bind so a recycled cell reports the index of the entry it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClick != null) {
                    viewClick.OnViewClick(v, index);
                }
            }
        });
        return convertView;
    }

    public interface ItemViewClick {
        void OnViewClick(View view, int position);
    }
}
