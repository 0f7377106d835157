/*
 * Shows the shared Constant.surnameList records as one alphabet-grouped list with a side index
 * bar. data() sorts the records with PinyinComparator, puts each into the Letter bucket for its
 * initial, then flattens the buckets into list with a header object before each group. Each
 * header's position is stored back in its Letter, so the index bar listener can jump to it.
 * initView runs initIndexSpell before initListView because data() needs listSurname filled. Each
 * time the fragment becomes visible after setup, data() rebuilds the rows.
 */
package com.cn.ralronor.yzx.ui.two.two.fgm;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.SpellSortedNewAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.Letter;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.pinyin.CharacterParser;
import com.cn.ralronor.yzx.utils.pinyin.LetterUtils;
import com.cn.ralronor.yzx.utils.pinyin.PinyinComparator;
import com.cn.ralronor.yzx.widget.index.IndexBar;
import com.cn.ralronor.yzx.widget.index.IndexLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：    拼音排序
 */
public class SpellSortedFgm extends QTBaseFragment {
    ListView listView;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    IndexLayout indexLayout;
    /**
     * One Letter per Constant.heads entry, in the same order, so bucket i belongs to heads[i];
     * data() refills each bucket and records where its header row landed.
     */
    private List<Letter> listSurname = new ArrayList<>();
    private List<String> headList = new ArrayList<>();
    SpellSortedNewAdapter adapter;
    /**
     * Rows given to the adapter: header objects (name is the letter, id 0, size is the group
     * count) mixed with the records of that group.
     */
    List<JSONObject> list = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.f_spell_sorted;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void initView(View view) {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        listView = (ListView) aq.id(R.id.listView).getView();
        indexLayout = (IndexLayout) aq.id(R.id.indexLayout).getView();

        initIndexSpell();
        initListView();

    }

    @Override
    protected void isVisibleToUser() {
        super.isVisibleToUser();
        // A null adapter means initView has not run yet, so there is nothing to refresh.
        if (adapter != null) {
            data();
        }
    }

    private void initIndexSpell() {
        // The guard stops repeated calls from adding the letters twice, while the bar height and
        // listener are still set each time.
        if (headList.size() == 0) {
            for (int i = 0; i < Constant.heads.length; i++) {
                headList.add(Constant.heads[i]);

                Letter letter = new Letter();
                letter.setLetter(Constant.heads[i]);
                listSurname.add(letter);
            }
        }
        indexLayout.setIndexBarHeightRatio(0.9f);
        indexLayout.getIndexBar().setIndexsList(headList);
        indexLayout.getIndexBar().setIndexChangeListener(new IndexBar.IndexChangeListener() {
            @Override
            public void indexChanged(String indexName) {
                // getCharNum is treated as 1-based here, so subtracting 1 gives the bucket index;
                // anything below zero goes to the last bucket, the same fallback data() uses.
                int num = LetterUtils.getCharNum(indexName) - 1;

                DebugUtil.error("SURNAME：" + indexName + ", " + num);
                if (num < 0) {
                    num = listSurname.size() - 1;
                }

                Letter letter = listSurname.get(num);

                // The first group always scrolls to the top; for later groups a stored position of
                // 0 is taken as not set and causes no scroll.
                if (num == 0) {
                    listView.smoothScrollToPosition(0);
                    listView.setSelection(0);
                } else if (letter.getNum() != 0) {
                    listView.smoothScrollToPosition(letter.getNum());
                    listView.setSelection(letter.getNum());
                }
            }
        });
    }

    private void initListView() {
        // The adapter is built once around list, which data() refills in place.
        if (adapter == null) {
            adapter = new SpellSortedNewAdapter(act, list, R.layout.item_spell_sorted_new);
        }
        listView.setAdapter(adapter);

        data();
    }

    List<JSONObject> allList = new ArrayList<>();

    private void data() {
        // With no shared records, the earlier rows and buckets are left untouched.
        if (Constant.surnameList.size() == 0) {
            return;
        }

        allList.clear();
        allList.addAll(Constant.surnameList);
        // Sorting the shared list in place before bucketing keeps each group's records in pinyin
        // order, since they are appended in that order.
        Collections.sort(Constant.surnameList, pinyinComparator);
        // Buckets are cleared first so that repeated calls do not duplicate records.
        for (int i = 0; i < listSurname.size(); i++) {
            Letter letter = listSurname.get(i);
            letter.getData().clear();
        }
        // 遍历本地数据，放入对应的拼音集合中
        for (int i = 0; i < Constant.surnameList.size(); i++) {
            JSONObject user = Constant.surnameList.get(i);
            String LETTER = LetterUtils.getLetter(user);
            int num = LetterUtils.getCharNum(LETTER) - 1;
            // Initials with no mapping fall into the last head; records whose index is not below
            // the bucket count are dropped by the check that follows.
            if (num < 0) {
                num = Constant.heads.length - 1;
            }
            if (listSurname.size() > num) {
                Letter letter = listSurname.get(num);
                letter.getData().add(user);
            }
        }
        // 按字母展开为列表：每组先放一个标题项，记录其位置，再放该组数据
        list.clear();
        // Example: if A holds two records and B holds one, list becomes [A header, a1, a2, B
        // header, b1], so A's position is 0 and B's is 3.
        for (int i = 0; i < listSurname.size(); i++) {
            Letter sur = listSurname.get(i);

            JSONObject json = new JSONObject();
            // Set before the header is added, so the value equals the header's own index.
            sur.setNum(list.size());
            try {
                json.put("name", sur.getLetter());
                json.put("id", 0);
                json.put("size", sur.getData().size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(json);

            for (int j = 0; j < sur.getData().size(); j++) {
                JSONObject item = sur.getData().get(j);

                Log.e("TAG", "item:" + item.toString());

                if (item != null) {
                    list.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

}
