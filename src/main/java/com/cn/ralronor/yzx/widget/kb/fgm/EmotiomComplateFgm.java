/*
 * Builds one page of the emoji panel. The adapter turns each code point in CLASSIC into a string
 * and adds one extra cell at the end. The grid's click listener is fetched from
 * GlobalOnItemClickManagerUtils with the hosting activity, so this fragment only renders cells and
 * never handles text itself.
 */
package com.cn.ralronor.yzx.widget.kb.fgm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.kb.utils.GlobalOnItemClickManagerUtils;

/**
 * One page of the emoji panel: a grid of smileys with a delete key last. A click goes through
 * {@link GlobalOnItemClickManagerUtils} into the EditText the keyboard is attached to.
 */
public class EmotiomComplateFgm extends BaseFragment {

    /** 经典笑脸 */
    private static final int[] CLASSIC = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60E, 0x1F60D, 0x1F618, 0x1F617, 0x1F619, 0x1F61A,
            0x1F642, 0x1F917, 0x1F914, 0x1F610, 0x1F611, 0x1F636, 0x1F644, 0x1F60F,
            0x1F623, 0x1F625, 0x1F62E, 0x1F62F, 0x1F62A, 0x1F62B, 0x1F634, 0x1F60C,
            0x1F61B, 0x1F61C, 0x1F61D, 0x1F612, 0x1F613, 0x1F614, 0x1F615, 0x1F632,
            0x1F641, 0x1F616, 0x1F61E, 0x1F61F, 0x1F624, 0x1F622, 0x1F62D, 0x1F626,
            0x1F627, 0x1F628, 0x1F629, 0x1F62C, 0x1F630, 0x1F631, 0x1F633, 0x1F635,
            0x1F621, 0x1F620, 0x1F637, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F339, 0x2764};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last argument is false because the fragment manager adds the returned view to the
        // container itself; passing the container still gives the root proper layout params.
        View rootView = inflater.inflate(R.layout.f_emotiom_complate, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.gv_emotion);
        gridView.setAdapter(new EmotionGridAdapter());
        gridView.setOnItemClickListener(GlobalOnItemClickManagerUtils.getInstance(getActivity()).getOnItemClickListener());
        return rootView;
    }

    /** Items are the emoji strings; the last item is the delete key, whose item is null. */
    private class EmotionGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is one more than the table. With 64 code points the grid has 65 cells, and
            // position 64 is the delete key.
            return CLASSIC.length + 1;
        }

        @Override
        public Object getItem(int position) {
            // Character.toChars gives two chars for code points above 0xFFFF and one for those
            // below it, such as 0x2764, so the strings differ in length. A new String is made on
            // each call, and positions past the table give null.
            return position < CLASSIC.length ? new String(Character.toChars(CLASSIC[position])) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are. This needs the item layout's root to be a
            // TextView, or the cast fails.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emotiom_complate, parent, false);
            }
            Object item = getItem(position);
            // A null item marks the delete cell, which gets a fixed symbol instead of an emoji.
            tv.setText(item == null ? "\u232B" : (String) item);
            return tv;
        }
    }
}
