/*
 * Shows a dialog with a grid of the twelve zodiac names and reports the one chosen. show builds
 * d_zodiac and keeps one adapter and item list across shows. It wires the close icon to dismiss,
 * and the enter button to dismiss and pass the selected name to the listener.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ZodiacAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZodiacView {

    Button btnCancel;
    ImageView ivCancel;
    Button btnEnter;
    private MyDialog.Builder builder;
    private Context context;
    GridView gridView;
    View view;

    private ZodiacAdapter adapter;

    /**
     * Filled once with twelve items of the form {id: index, title: name}, and kept across
     * dismissals.
     */
    private List<JSONObject> list = new ArrayList<>();

    private ResultListener listener;

    public ZodiacView() {
    }

    String[] zodiacs = new String[]{"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡",
            "狗", "猪"};

    public void show(Context context) {
        this.context = context;
        show();
    }

    /**
     * Does nothing before the first show, while builder is still null.
     */
    public void dimiss() {
        if (builder != null)
            builder.dismiss1();
    }

    private void show() {
        builder = new MyDialog.Builder(this.context, R.layout.d_zodiac);
        builder.create().show();
        view = builder.dialogView();
        gridView = view.findViewById(R.id.gridView);
        btnEnter = view.findViewById(R.id.btnEnter);
        if (adapter == null)
            adapter = new ZodiacAdapter(context, list, R.layout.item_zodiac);

        gridView.setAdapter(adapter);
        // Items are added after the adapter is attached, so notifyDataSetChanged below is needed
        // for the grid to refresh.
        if (list.size() == 0) {
            for (int i = 0; i < zodiacs.length; i++) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", i);
                    obj.put("title", zodiacs[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(obj);
            }
        }
        adapter.notifyDataSetChanged();
        ivCancel = view.findViewById(R.id.ivCancel);
        ivCancel.setOnClickListener((v) ->
        {
            builder.dismiss1();
        });

        btnEnter.setOnClickListener((v) ->
        {
            builder.dismiss1();
            // The selected position indexes zodiacs directly and must lie from 0 to 11; position 4
            // gives the fifth name.
            String data = zodiacs[adapter.getSeletPostion()];
            if (listener != null)
                listener.onResultListener(data);

        });
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResultListener(String zodiac);
    }

}
