/*
 * Shows a dialog listing JSON term entries and hands the one the user picks to a ResultListener.
 * show builds the dialog and wires its buttons. setData copies the entries into listObject and
 * binds the adapter, so it must run after show, which stores the ListView and context. The confirm
 * button reads the index selected in the adapter and reports only an entry that is in range and
 * non-null.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.IndateAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndateView {
    private MyDialog.Builder builder;
    private View limitView;
    private ListView listView;
    private IndateAdapter adapter;
    private ImageView ivCancal;
    private Button btnSubmit;
    private Context context;
    private ResultListener listener;

    /**
     * The adapter is built on this list, and setData refills it in place, so the adapter keeps the
     * same instance.
     */
    private List<JSONObject> listObject = new ArrayList<>();

    public void show(final Context context) {
        this.context = context;

        builder = new MyDialog.Builder(context, R.layout.d_select_limit);
        builder.create().show();
        limitView = builder.dialogView();
        listView = (ListView) limitView.findViewById(R.id.listView);
        ivCancal = (ImageView) limitView.findViewById(R.id.ivCancal);
        btnSubmit = (Button) limitView.findViewById(R.id.btnSubmit);

        ivCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter exists only after setData has run. A value of -1 means no row is
                // selected.
                int position = adapter.getSelectPosition();
                if(position == -1) {
                    ToastTool.showShortMsg(context,"请先选择点灯期限");
                }else{
                    builder.dismiss1();
                    // The dialog closes even when position is past the end of the list, and then
                    // no callback fires.
                    if (listObject != null && listObject.size() > position) {
                        JSONObject obj = listObject.get(position);
                        if (obj != null && listener != null) {
                            listener.onResultListener(obj);
                        }
                    }
                }
            }
        });
    }

    /**
     * The contents are copied, not the reference, so later changes to the caller's list do not
     * reach the dialog.
     */
    public void setData(List<JSONObject> list) {
        listObject.clear();
        listObject.addAll(list);
        initListView();
    }

    private void initListView() {
        if (adapter == null) {
            adapter = new IndateAdapter(context, listObject, R.layout.item_indate);
        }
        // Each load preselects the first row, so confirm works without a tap when the list is not
        // empty.
        adapter.setSelectPosition(0);
        listView.setAdapter(adapter);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onResultListener(JSONObject data);
    }
}
