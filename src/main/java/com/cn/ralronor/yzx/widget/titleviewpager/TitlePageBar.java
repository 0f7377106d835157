/*
 * Holds one tab's title and fragment together with the TextView made for it, whose selected flag,
 * colour and bold face setSelected switches; before createView runs, setSelected does nothing and
 * getView returns null.
 */
package com.cn.ralronor.yzx.widget.titleviewpager;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

/**
 * One tab of a TitleViewPager: its title, the fragment of its page and the title's view.
 */
public class TitlePageBar {

    public String title;
    public Fragment fragment;
    private TextView view;

    public TitlePageBar(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    TextView createView(Context context, ViewGroup parent) {
        // Inflated with the parent for its layout params but not attached; the caller adds it.
        // Every new view starts unselected.
        view = (TextView) LayoutInflater.from(context).inflate(R.layout.title_page_bar, parent, false);
        view.setText(title);
        setSelected(false);
        return view;
    }

    void setSelected(boolean selected) {
        if (view == null) {
            return;
        }
        view.setSelected(selected);
        view.setTextColor(ContextCompat.getColor(view.getContext(), selected ? R.color.tvp_title_selected : R.color.tvp_title_normal));
        view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    TextView getView() {
        return view;
    }
}
