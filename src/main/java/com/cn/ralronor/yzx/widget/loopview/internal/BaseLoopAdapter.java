/*
 * AdLoopView creates one adapter per refreshData. getCount reports Integer.MAX_VALUE pages for two
 * or more items, so the pager always has a next page. instantiateItem makes a fresh ImageView for
 * each page and loads its picture with Glide. Each click passes both the item index and the pager
 * position to the listener.
 */
package com.cn.ralronor.yzx.widget.loopview.internal;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cn.ralronor.yzx.url.CloubApi;

/**
 * Banner pages of AdLoopView: one picture per LoopData item. With more than one item the pages
 * repeat without end (pager position p shows item p % size), so the banner can always go on to
 * the next page.
 */
public class BaseLoopAdapter extends PagerAdapter {

    private Context context;
    private LoopData loopData;
    private OnItemClickListener1 onItemClickListener;

    public BaseLoopAdapter(Context context, LoopData loopData) {
        this.context = context;
        this.loopData = loopData;
    }

    public void setOnItemClickListener(OnItemClickListener1 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Number of items (not pages).
     */
    public int getRealCount() {
        // A missing LoopData or list counts as zero items.
        return loopData == null || loopData.list == null ? 0 : loopData.list.size();
    }

    @Override
    public int getCount() {
        int real = getRealCount();
        // With 0 or 1 item the real count is used, so a single picture neither loops nor can be
        // swiped on.
        return real > 1 ? Integer.MAX_VALUE : real;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // With 0 items the pager asks for no page, so the modulo never divides by zero. With 3
        // items, position 1073741821 gives index 1.
        final int index = position % getRealCount();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LoopData.ItemData item = loopData.list.get(index);
        // A null item or an empty image path leaves the page blank but still clickable.
        String url = item == null ? null : item.image;
        if (url != null && url.length() > 0) {
            // Paths that don't start with "http" (which covers https too) are taken as relative
            // and prefixed with the image base URL.
            if (!url.startsWith("http")) {
                url = CloubApi.SERVLET_URL_IMAGE + url;
            }
            Glide.with(context).load(url).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // index and position were captured when the page was made, so a tap reports
                    // the page's own values.
                    onItemClickListener.onItemClick(BaseLoopAdapter.this, v, index, position);
                }
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are made anew each time, so a removed view is simply dropped.
        container.removeView((View) object);
    }

    /**
     * position: the item's index in LoopData.list; realPosition: the pager position.
     */
    public interface OnItemClickListener1 {
        void onItemClick(PagerAdapter parent, View view, int position, int realPosition);
    }
}
