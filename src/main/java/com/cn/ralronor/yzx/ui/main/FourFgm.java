/*
 * Builds the shop tab screen: an auto-scrolling ad banner, a pager of category fragments under a
 * tab strip, and a product list below a draggable top panel. Loading sends three independent POST
 * requests. Their ajax ids 0, 1 and 2 route each reply through one data constructor to the banner,
 * category and product handlers. The product list and the category pager are kept in step:
 * scrolling the list moves the pager, and reselecting a tab scrolls the list. The isBtn flag stops
 * the two from driving each other. Pull-to-refresh is switched on and off by the panel state and
 * by scroll reports from each category fragment.
 */
package com.cn.ralronor.yzx.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ShopAdapter;
import com.cn.ralronor.yzx.base.QTBaseFragment;
import com.cn.ralronor.yzx.ui.four.act.SearchShopAct;
import com.cn.ralronor.yzx.ui.four.act.ShopCartAct;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.ui.four.fgm.ShopFgm;
import com.cn.ralronor.yzx.ui.one.act.H5Act;
import com.cn.ralronor.yzx.ui.one.act.ServiceDescAct;
import com.cn.ralronor.yzx.ui.one.act.TempleServiceDescAct;
import com.cn.ralronor.yzx.ui.one.one2.act.MasterDesc1Act;
import com.cn.ralronor.yzx.ui.three.act.LivePlayAct;
import com.cn.ralronor.yzx.ui.two.act.VideoPlayAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.widget.loopview.AdLoopView;
import com.cn.ralronor.yzx.widget.loopview.internal.BaseLoopAdapter;
import com.cn.ralronor.yzx.widget.loopview.internal.LoopData;
import com.cn.ralronor.yzx.widget.refresh.LoadMoreListView;
import com.cn.ralronor.yzx.widget.refresh.RefreshAndLoadMoreView;
import com.cn.ralronor.yzx.widget.title.AttachUtil;
import com.cn.ralronor.yzx.widget.title.DragTopLayout;
import com.cn.ralronor.yzx.widget.title.PagerSlidingTabStrip1;
import com.google.gson.Gson;

import github.chenupt.multiplemodel.viewpager.ModelPagerAdapter;
import github.chenupt.multiplemodel.viewpager.PagerModelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FourFgm extends QTBaseFragment implements View.OnClickListener {
    private LoadMoreListView listView;
	/**
	 * Product rows shown by adapter_shop; GoodsListData clears and refills this same list in
	 * place, so the adapter keeps pointing at current data.
	 */
	private List<JSONObject> listObject = new ArrayList<JSONObject>();
	private ShopAdapter adapter_shop;
    private DragTopLayout dragLayout;
    private RefreshAndLoadMoreView loadMoreView;
    private PagerSlidingTabStrip1 pagerSlidingTabStrip;
    private ModelPagerAdapter adapter;
    private ViewPager viewPager;
    private AdLoopView adLoopView;
    /**
     * First visible list position from the previous scroll callback, compared with the new one to
     * tell a downward scroll from an upward one.
     */
    private int oldFirst = 0;
    /**
     * Raw banner entries in response order; the banner click handler looks an entry up by page
     * position to choose the screen to open.
     */
    private List<JSONObject> imgListObject = new ArrayList<JSONObject>();
    /**
     * True while a tab reselection is scrolling the list by code, so the scroll listener does not
     * push the pager back; a user touch scroll clears it.
     */
    private boolean isBtn = false;

	@Override
	public int bindLayout() {
		return R.layout.f_four;
	}

    @Override
    public void initView(View view) {
        setTitle("开运商城", R.drawable.e12, true);
        aq.id(R.id.etSearch).clicked(this);
        loadMoreView = (RefreshAndLoadMoreView) aq.id(R.id.loadMoreView).getView();
        listView = (LoadMoreListView) aq.id(R.id.listView).getView();
        dragLayout = (DragTopLayout) aq.id(R.id.drag_layout).getView();
        viewPager = (ViewPager) aq.id(R.id.viewPager).getView();
        pagerSlidingTabStrip = (PagerSlidingTabStrip1)aq.id(R.id.tabs).getView();
        // The onSliding and onRefresh callbacks turn swipe refresh off. The state callback turns
        // it back on for EXPANDED and SLIDING and off for COLLAPSED, so a pull only refreshes when
        // the panel is not collapsed.
        dragLayout.listener(new DragTopLayout.PanelListener() {

            @Override
            public void onSliding(float ratio) {
                loadMoreView.setEnabled(false);
            }

            @Override
            public void onRefresh() {
                loadMoreView.setEnabled(false);
            }

            @Override
            public void onPanelStateChanged(
                    com.cn.ralronor.yzx.widget.title.DragTopLayout.PanelState panelState) {
                switch (panelState) {
                    case COLLAPSED:
                        loadMoreView.setEnabled(false);
                        break;
                    case EXPANDED:
                        loadMoreView.setEnabled(true);
                        break;
                    case SLIDING:
                        loadMoreView.setEnabled(true);
                        break;
                }
            }
        });
        // Listeners, adapter and banner view are wired before Load, so the first replies find
        // every view ready.
        initLoadMoreView();
        initListView();
        initAds();
        Load();
    }
    private void initListView() {
		// The adapter is created once and reused if the view is rebuilt, since it wraps the
		// long-lived listObject.
		if (adapter_shop == null) {
			adapter_shop = new ShopAdapter(act, listObject, R.layout.item_shop_1);
		}
		listView.setAdapter(adapter_shop);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    case SCROLL_STATE_TOUCH_SCROLL:
                        isBtn = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Maps list rows to pager pages. If the first visible row moved down, the last
                // visible row's index is selected; otherwise the first's is. For example, with
                // rows 3 to 6 visible, a previous first of 2 selects page 6, and a previous first
                // of 4 selects page 3.
                if (!isBtn) {
                    int first = listView.getFirstVisiblePosition();
                    int last = listView.getLastVisiblePosition();
                    if (first > oldFirst) {
                        viewPager.setCurrentItem(last);
                    } else {
                        viewPager.setCurrentItem(first);
                    }
                    oldFirst = first;
                }
                // Reports whether the list sits at its top, so the drag panel can decide whether
                // touches open it; listener is a field set at construction, so it exists here.
                if (listener != null) {
                    listener.onScrollListener(AttachUtil.isAdapterViewAttach(view));
                }
            }
        });
	}
    private void initLoadMoreView() {
        // A pull reloads all three sections; dataConstructor.end stops the spinner.
        loadMoreView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Load();
            }
        });
    }
    private void initAds() {
        adLoopView = (AdLoopView) aq.id(R.id.adLoopView).getView();
    }
    /**
     * Parses {"list": [...]} into LoopData with Gson, refreshes the banner and restarts
     * auto-looping with a 1000 ms page animation every 3000 ms. Clicks look entries up by position
     * in imglistObject, so that list must be in the same order as the banner pages.
     */
    protected void adLoopView(JSONObject obj, final List<JSONObject> imglistObject) {
        if (null != obj) {
            Gson gson = new Gson();
            LoopData loopData = gson.fromJson(obj.toString(), LoopData.class);
            adLoopView.refreshData(loopData);
            adLoopView.startAutoLoop();
            adLoopView.setScrollDuration(1000L);
            adLoopView.setInterval(3000L);
            adLoopView.setOnClickListener(new BaseLoopAdapter.OnItemClickListener1() {

                @Override
                public void onItemClick(PagerAdapter parent , View view , int position ,
                        int realPosition) {
                    JSONObject obj = imglistObject.get(position);
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    // type picks the destination screen. The entry's ids value is passed as an int
                    // id, a string id or a string mUid, or wrapped as {"id": n} in a string extra
                    // named data, depending on the screen.
                    int type = obj.optInt("type");
                    switch (type) {
                        case 1:// 文
                            JSONObject jsonObj1 = new JSONObject();
                            try {
                                jsonObj1.put("id", obj.optInt("ids"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.setClass(act , H5Act.class);
                            data.putString("data", jsonObj1.toString());
                            break;
                        case 2:// 商品
                            intent.setClass(act , ShopDescAct.class);
                            data.putInt("id", obj.optInt("ids"));
                            break;
                        case 3:// 视频
                            intent.setClass(act , VideoPlayAct.class);
                            data.putInt("id", obj.optInt("ids"));
                            break;
                        case 4:// 直播
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("id", obj.optInt("ids"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.setClass(act , LivePlayAct.class);
                            data.putString("data", jsonObj.toString());
                            break;
                        case 5:// 大师
                            intent.setClass(act , MasterDesc1Act.class);
                            data.putString("mUid", obj.optString("ids"));
                            break;
                        case 6:// 法事
                            intent.setClass(act , TempleServiceDescAct.class);
                            data.putInt("id", obj.optInt("ids"));
                            break;
                        case 7:// 服务
                            intent.setClass(act , ServiceDescAct.class);
                            data.putString("id", obj.optString("ids"));
                            break;
                    }
                    // optInt gives 0 for a missing or zero type, so tapping such an entry opens
                    // nothing.
                    if (type != 0) {
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                }
            });
        }
    }
    @Override
    public void onRightClick(View view) {
        // The cart opens only after the login check passes, with request code 101 for its result.
        if (isLogin(true , false)) {
            Bundle data = new Bundle();
            BaseStartActivity(ShopCartAct.class, data, 101);
        }
    }

    /**
     * Builds one page per category fragment through the child fragment manager, so the pages
     * belong to this fragment, then binds the tab strip to the pager.
     */
    private void initViewPager(List<Fragment> fgms, List<String> titles) {
        PagerModelManager factory = new PagerModelManager();
        factory.addCommonFragment(fgms, titles);
        adapter = new ModelPagerAdapter(getChildFragmentManager(), factory);
        viewPager.setAdapter(adapter);
        pagerSlidingTabStrip.setViewPager(viewPager);
        pagerSlidingTabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip1.OnTabReselectedListener() {
            @Override
            public void onTabReselected1(int position) {
                // Jumps the product list to the row matching the tab and closes the top panel;
                // isBtn keeps the resulting scroll from moving the pager again.
                isBtn = true;
                listView.setSelection(position);
                dragLayout.closeTopView(true);
            }

			@Override
			public void onTabReselected(int position) {
				
			}
        });
    }

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.etSearch:
            Bundle data = new Bundle();
            data.putInt("position",-1);
            BaseStartActivity(SearchShopAct.class,data);
			break;
		default:
			break;
		}
	}
    /**
     * Sends all three requests without waiting; replies can arrive in any order, and each is
     * handled on its own by its ajax id.
     */
    private void Load() {
        LoadAdsList();
        LoadShopType();
        LoadGoodsList();
    }
    private void LoadAdsList() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(0, CloubApi.goodsAds, params, dataConstructor);
    }
    private void LoadShopType() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(1, CloubApi.goodsLabel, params, dataConstructor);
    }
    private void LoadGoodsList() {
        Map<String, Object> params = new HashMap<String, Object>();
        qtHttpClient.ajaxPost(2, CloubApi.goodsList, params, dataConstructor);
    }
    /**
     * Routes replies by the ajax id set in the Load methods: 0 for the banner, 1 for categories, 2
     * for products. Failures are ignored, so data already on screen stays.
     */
    IDataConstructor dataConstructor = new IDataConstructor() {

        @Override
        public void success(int ajaxId , JSONObject data , AjaxStatus status) {
            switch (ajaxId) {
                case 0:
                    AdsData(data);
                    break;
                case 1:
                    ShopTypeData(data);
                    break;
                case 2:
                    GoodsListData(data);
                    break;
            }
        }

        @Override
        public void start(int ajaxId) {
        }

        @Override
        public void fail(int ajaxId , JSONObject data , String desc) {

        }

        @Override
        public void end(int ajaxId) {
            // Stops the refresh indicator whenever a request ends, without waiting for the other
            // two.
            loadMoreView.setRefreshing(false);
        }

        @Override
        public void dataSuccess(int ajaxId , JSONObject data , AjaxStatus status) {

        }
    };
    private void AdsData(JSONObject data) {
        // A missing or empty array keeps the previous banner entries for clicks. The banner is
        // still refreshed, though: put with a null value removes the list key, so LoopData gets no
        // list.
        JSONArray ja = data.optJSONArray("data");
        if (ja == null || ja.length() == 0) {
        } else {
            imgListObject.clear();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    imgListObject.add(obj);
                }
            }
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("list", ja);
            adLoopView(obj, imgListObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Category titles and their fragments, kept index-aligned so that tab i shows fragment i.
     */
    private List<String> strsList = new ArrayList<String>();
    private List<Fragment> list = new ArrayList<Fragment>();
    private void ShopTypeData(JSONObject data) {
        // Only a non-empty reply rebuilds the pager. Each category's id creates its ShopFgm, which
        // reports its scroll state back through listener.
        JSONArray ja = data.optJSONArray("data");
        if (ja == null || ja.length() == 0) {

        } else {
            strsList.clear();
            list.clear();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    String title = obj.optString("name");
                    strsList.add(title);
                    final ShopFgm shop = ShopFgm.newInstance(obj.optString("id"));
                    list.add(shop);
                    shop.setListener(listener);
                }
            }
            initViewPager(list, strsList);
        }
    }
    /**
     * Category fragments call this with whether their list is at its top. That sets whether the
     * drag panel takes touches, and swipe refresh is turned off so it does not react to the same
     * gesture.
     */
    ShopFgm.OnVPScrollListener listener = new ShopFgm.OnVPScrollListener() {
        @Override
        public void onScrollListener(boolean b) {
            dragLayout.setTouchMode(b);
            loadMoreView.setEnabled(false);
        }
    };

    private void GoodsListData(JSONObject data) {
        JSONArray ja = data.optJSONArray("data");
        if (ja == null || ja.length() == 0) {
        } else {
            listObject.clear();
            // Replaces the product rows in place and ends the list's load-more state; an empty
            // reply leaves the old rows showing.
            listView.onLoadEnd();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.optJSONObject(i);
                if (obj != null) {
                    listObject.add(obj);
                }
            }
            adapter_shop.notifyDataSetChanged();
        }
    }
}
