/*
 * Shows the shared Constant.surnameList records grouped by initial letter, with the adapter given
 * the Letter buckets directly rather than a flattened list. data() sorts the shared list with
 * PinyinComparator, clears every bucket and refills it, then notifies the adapter. initView fills
 * the buckets in initIndexSpell before initListView hands them to the adapter and calls data().
 * Pull-to-refresh and becoming visible both just call data() again, with no new loading.
 */
package com.cn.ralronor.yzx.ui.two.two.fgm;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.SpellSortedAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.bean.Letter;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.pinyin.CharacterParser;
import com.cn.ralronor.yzx.utils.pinyin.LetterUtils;
import com.cn.ralronor.yzx.utils.pinyin.PinyinComparator;
import com.cn.ralronor.yzx.widget.index.IndexBar;
import com.cn.ralronor.yzx.widget.index.IndexLayout;
import com.cn.ralronor.yzx.widget.refresh.NoScrollLoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述：    拼音排序
 */
public class SpellSortedFgm_1 extends QTBaseFragment {
    NoScrollLoadMoreListView listView;
    RefreshAndLoadMoreView loadMoreView;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    IndexLayout indexLayout;
    /**
     * The same list object is passed to the adapter, so the bucket index is the row position the
     * index bar scrolls to.
     */
    private List<Letter> listSurname = new ArrayList<>();
    private List<String> headList = new ArrayList<>();
    SpellSortedAdapter adapter;
    List<JSONObject> list = new ArrayList<>();

    @Override
    public int bindLayout() {
        return R.layout.f_spell_sorted_1;
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void initView(View view) {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        listView = (NoScrollLoadMoreListView) aq.id(R.id.listView).getView();
        indexLayout = (IndexLayout) aq.id(R.id.indexLayout).getView();

        initIndexSpell();
        initRefresh();
        initListView();
    }

    @Override
    protected void isVisibleToUser() {
        super.isVisibleToUser();
        if (adapter != null) {
            data();
        }
    }

    private void initIndexSpell() {
        // The guard stops repeated calls from adding the letters twice; the bar height and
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
            public void indexChanged(String index) {
                // getCharNum is treated as 1-based; a result below zero maps to the last bucket,
                // matching the fallback used in data().
                int num = LetterUtils.getCharNum(index) - 1;

                DebugUtil.info(index + ", " + num);
                if (num < 0) {
                    num = listSurname.size() - 1;
                }
                List<JSONObject> users = listSurname.get(num).getData();

                // Letters with no records cause no scroll; otherwise the list scrolls to that
                // bucket's index.
                if (users.size() != 0) {
                    listView.smoothScrollToPosition(num);
                }
            }
        });
    }

    private void initRefresh() {
        listView.setRefreshAndLoadMoreView(loadMoreView);
        listView.onLoadEnd(false);
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once and the buckets are rebuilt from the shared list
                // already in memory.
                loadMoreView.setRefreshing(false);
                data();
            }
        });
    }

    private void initListView() {
        if (adapter == null) {
            adapter = new SpellSortedAdapter(act);
        }
        // Setting the buckets before the adapter is attached means data() only has to fill them
        // and notify.
        adapter.setData(listSurname);
        listView.setAdapter(adapter);

        data();
    }

    List<JSONObject> allList = new ArrayList<>();

    private void data() {
        // With no shared records, the earlier buckets stay as they were.
        if (Constant.surnameList.size() == 0) {
            return;
        }

        allList.clear();
        allList.addAll(Constant.surnameList);
        // The sort is done in place on the shared list, so records go into each bucket already in
        // pinyin order.
        Collections.sort(Constant.surnameList, pinyinComparator);
        for (int i = 0; i < listSurname.size(); i++) {
            Letter letter = listSurname.get(i);
            letter.getData().clear();
        }
        // 遍历本地数据，放入对应的拼音集合中
        for (int i = 0; i < Constant.surnameList.size(); i++) {
            JSONObject user = Constant.surnameList.get(i);
            String LETTER = LetterUtils.getLetter(user);
            int num = LetterUtils.getCharNum(LETTER) - 1;
            // Initials with no mapping go to the last head; an index not below the bucket count is
            // skipped by the check below.
            if (num < 0) {
                num = Constant.heads.length - 1;
            }
            if (listSurname.size() > num) {
                Letter letter = listSurname.get(num);
                letter.getData().add(user);
            }
        }
        adapter.notifyDataSetChanged();
    }

}
