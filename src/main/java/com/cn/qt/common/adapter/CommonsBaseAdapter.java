/*
 * Turns a list of JSON objects into list rows. getView reuses a recycled row when there is one,
 * otherwise inflates the item layout, and hands the row to the subclass's creatView to fill. The
 * BaseStartActivity helpers open screens from a row through the adapter's context.
 */
package com.cn.qt.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * List adapter over JSON rows: each row's view is inflated from itemTemplateId when the list has none
 * to recycle, then filled by creatView.
 */
public abstract class CommonsBaseAdapter extends BaseAdapter {
    protected Context context;
    protected List<JSONObject> listObject;
    protected int itemTemplateId;

    public CommonsBaseAdapter(Context context, List<JSONObject> listObject, int itemTemplateId) {
        this.context = context;
        this.listObject = listObject;
        this.itemTemplateId = itemTemplateId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before the data arrives;
        // getItem still needs a real list.
        return listObject == null ? 0 : listObject.size();
    }

    @Override
    public Object getItem(int position) {
        return listObject.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed only for its layout params; the list adds the row itself.
            convertView = LayoutInflater.from(context).inflate(itemTemplateId, parent, false);
        }
        return creatView(position, convertView, parent);
    }

    protected abstract View creatView(int position, View convertView, ViewGroup parent);

    public void BaseStartActivity(Class<?> cls) {
        BaseStartActivity(cls, null);
    }

    public void BaseStartActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A context that is not an Activity can only start a screen with FLAG_ACTIVITY_NEW_TASK,
        // so the flag is added for such contexts.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity here, since the cast throws otherwise; the result returns to
     * that activity.
     */
    public void BaseStartActivity(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
