/*
 * Shows a grid dialog of the twelve months and reports the chosen one to a ResultListener as a
 * JSON object with "id" and "title". The month list and the adapter are kept in the instance and
 * built on the first show, so later shows reuse them. The adapter tracks the selected index, and
 * the confirm button uses it to look up the entry. dimiss does nothing until show has created the
 * builder.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.MonthAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthView {
    private MyDialog.Builder builder;
    View view;
    ImageView ivCancel;
    GridView gridView;
    Button btnEnter, btnCancel;
    private MonthAdapter adapter;
    /**
     * The title at index i becomes the entry with id i, so the first title gets id 0 and the last
     * gets id 11.
     */
    String[] months = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
    private List<JSONObject> list = new ArrayList<>();
    private Context context;
    private ResultListener listener;

    public void show(Context context) {
        this.context = context;
        show();
    }

    public void dimiss(){
        if(builder != null){
            builder.dismiss1();
        }
    }

    private void show() {
        builder = new MyDialog.Builder(context, R.layout.d_month);
        builder.create().show();
        view = builder.dialogView();
        gridView = (GridView) view.findViewById(R.id.gridView);
        btnEnter = (Button) view.findViewById(R.id.btnEnter);
        // The adapter is created once and bound to list itself, so filling list below only needs
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new MonthAdapter(context, list, R.layout.item_month);
        }
        gridView.setAdapter(adapter);
        // The list is filled only while it is empty, so repeated shows keep exactly twelve entries
        // instead of adding duplicates.
        if (list.size() == 0) {
            for (int i = 0; i < months.length; i++) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", i);
                    obj.put("title", months[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The entry is added even if a put failed.
                list.add(obj);
            }
        }

        adapter.notifyDataSetChanged();
        ivCancel = (ImageView) view.findViewById(R.id.ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. The adapter's index is then used directly as a list
                // position, so it must lie between 0 and 11.
                builder.dismiss1();
                JSONObject data = list.get(adapter.getSeletPostion());
                if (listener != null) {
                    listener.onResultListener(data);
                }
            }
        });
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResultListener(JSONObject data);
    }
}
