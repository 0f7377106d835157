/*
 * Carries an index and a list of image paths in an Intent and pages through the images.
 * ShowBigImage stores them as the "position" and "urls" extras, and initParms reads them back from
 * parms. initView then builds a pager that has one ImageView per path. It keeps a "n/total" title
 * in step with the page and opens on the given position.
 */
package com.cn.ralronor.yzx.utils.bigimg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.utils.ImageHelper;

import java.util.ArrayList;

/**
 * 查看大图: pages through the image urls, starting at position; a tap closes it.
 */
public class BigImageAct extends QTBaseActivity {

    /**
     * Starts as an empty list, so urls.size() in initView works even when no "urls" extra arrived.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    private int position;

    /**
     * Opens the viewer on urls at position. type and isLocal are 0 and false at every caller and
     * are kept for them only (Glide loads a url or a local path alike).
     */
    public static void ShowBigImage(Context context, int position, ArrayList<String> urls, int type, boolean isLocal) {
        // Only position and urls are put in the Intent.
        Intent intent = new Intent(context, BigImageAct.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("urls", urls);
        context.startActivity(intent);
    }

    @Override
    public int bindLayout() {
        return R.layout.a_big_image;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            position = parms.getInt("position");
            // Replaces the default list only when the extra exists, so urls never becomes null.
            if (parms.getStringArrayList("urls") != null) {
                urls = parms.getStringArrayList("urls");
            }
        }
    }

    @Override
    public void initView() {
        // The title counts from 1: position 2 of 5 images shows "3/5".
        setTitle((position + 1) + "/" + urls.size(), "", true);
        ViewPager viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                // A new ImageView is built for each page the pager asks for, and destroyItem
                // removes it again.
                ImageView iv = new ImageView(act);
                ImageHelper.load(act, urls.get(i), iv, R.drawable.a39);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // onPageSelected gets a 0-based page, so page 0 shows "1/total".
                aq.id(R.id.title).text((i + 1) + "/" + urls.size());
            }
        });
        // Runs after setAdapter so the pager has pages to move to.
        viewPager.setCurrentItem(position);
    }
}
