/*
 * Bottom-anchored gift picker made of two PopupWindows: the gift popup (d_select_gift_1), which
 * pages gift groups through GiftGDAdapter, and the count popup (p_selector), which lists the fixed
 * counts in nums. Each popup is inflated once and reused, and show and showNumPop close it when it
 * is already showing. The gift popup switches between two panes: popLL for picking a gift and
 * llSelectMoneyType for choosing the payment type. Tapping a gift resets the count to 1, choosing
 * a count recomputes the total, and both report the count through ResultListener.GiftNum.
 */
package com.cn.ralronor.yzx.widget.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.util.tool.ToastTool;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.GiftGDAdapter;
import com.cn.ralronor.yzx.adapter.NumSelectAdapter;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.widget.shuffling.AutoScrollViewPager;
import com.cn.ralronor.yzx.widget.shuffling.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物弹窗
 * 	"Android底部弹窗" PopupWindow
 */
public class GiftView {

	private AQuery aqu;
	private PopupWindow giftPop;
	private PopupWindow numPop;
	private Context context;
	private View giftView;
	private View numView;
	private AQuery aquery;
	private View view;
	private LinearLayout llInfo;
	private AutoScrollViewPager mViewPager;
	private CirclePageIndicator mPageIndicator;
	private TextView tvNum;
	private TextView tvReward;
	private GiftGDAdapter gdAdapter;
	private NumSelectAdapter numAdapter;
	private ListView  numListView;
	private LinearLayout numLLC;
	private ResultListener resultListener;
	/**
	 * Current gift count. It is reset to 1 when a gift is tapped, set from the count list
	 * otherwise, and used to highlight the matching row again when the count popup reopens.
	 */
	private int num = 1;
	/**
	 * Payment type chosen in the second pane: btnSendGift and rbYF set 0, rbQLB sets 1. Callers
	 * read it through getPriceType.
	 */
	private int priceType = 0;  //0缘分，1青龙币

	/**
	 * Gift groups, each a JSONArray of gift objects. The adapter is built over this same list
	 * instance, so setGiftListJa changes it in place instead of replacing it.
	 */
	private List<JSONArray> giftListJa= new ArrayList<>();  //礼物
	/**
	 * Rows of the count list, rebuilt from nums and numStr each time the count popup opens.
	 * numAdapter shares this list instance.
	 */
	private List<JSONObject> numListObject= new ArrayList<>();

	/**
	 * nums and numStr are parallel arrays: row i shows nums[i] with caption numStr[i], and the
	 * first count has an empty caption.
	 */
	private int[] nums = new int[]{1,11, 35, 98, 358};
	private String[] numStr = new String[]{"", "征天刚健", "富家大吉","安泰亨通","顺势而升"};



	public int getPriceType() {
		return priceType;
	}

	public AQuery getAquery() {
		return aquery;
	}

	public int getNum() {
		return num;
	}

	public PopupWindow getGiftPop() {
		return giftPop;
	}

	public void show(Context context,View view){
		this.context = context;
		// The anchor view is kept because showNumPop shows the count popup at the same view, so
		// show must run before it.
		this.view = view;
		if(giftPop==null){
			giftView = LayoutInflater.from(context).inflate(R.layout.d_select_gift_1, null);
			aquery = new AQuery(giftView);
			giftPop = new PopupWindow(giftView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		}
		// The panes are reset on every call, so a reused popup always reopens on the gift picker,
		// with llGift hidden.
		aquery.id(R.id.llSelectMoneyType).gone();
		aquery.id(R.id.popLL).visible();
		aquery.id(R.id.llGift).invisible();
		tvNum = (TextView) aquery.id(R.id.tvNum).getView();
		tvReward = (TextView) aquery.id(R.id.tvReward).getView();
		giftPop.setBackgroundDrawable(new BitmapDrawable());
		giftPop.setAnimationStyle(R.style.pop_anim);
		giftPop.setOutsideTouchable(true);
		initPopView(aquery);
		if (giftPop.isShowing()) {
			giftPop.dismiss();
		} else {
			giftPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	public GiftGDAdapter getGdAdapter() {
		return gdAdapter;
	}

	/**
	 * Sets "select" to false on every gift object in every non-null group, then replaces the
	 * contents of giftListJa with the given groups. The objects are changed in place, so the
	 * caller's JSONObjects also carry the flag afterward.
	 */
	public  void setGiftListJa( List<JSONArray> giftList ){
		giftListJa.clear();

		JSONObject obj = null;
		for(int i=0; i<giftList.size(); i++){
			JSONArray jaItem = giftList.get(i);
			if(jaItem !=null){
				for (int j=0; j < jaItem.length(); j++){
					obj = jaItem.optJSONObject(j);
					try {
						obj.put("select", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		giftListJa.addAll(giftList);
	}

	/**
	 * 选择礼物
	 */
	private void initPopView(final AQuery aquery) {
		// Runs on every show: it binds the adapter again and registers every click handler again
		// on the reused views.
		mViewPager=(AutoScrollViewPager) aquery.id(R.id.vp_indiana).getView();
		mPageIndicator=(CirclePageIndicator) aquery.id(R.id.cpi_indiana).getView();


		// Built once over giftListJa, so it reads whatever setGiftListJa last put into that list.
		if (gdAdapter == null) {
			gdAdapter = new GiftGDAdapter(context, giftListJa, R.layout.item_vp_gift);
		}
		mViewPager.setAdapter(gdAdapter);
		mPageIndicator.setViewPager(mViewPager);

		// Clears the adapter's selected gift on each opening, so the send buttons ask for a new
		// choice.
		gdAdapter.setSelectObjNull();
		gdAdapter.setItemClickListener(new GiftGDAdapter.ItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View convertView, int position) {

			}

			@Override
			public void onViewClick(JSONObject obj) {
				// tvReward shows the price of one gift after the label for the gift's own
				// priceType. For example, type 0 with price 9.0 shows that label followed by
				// "9.0".
				int priceType = obj.optInt("priceType");
				aquery.id(R.id.tvReward).text(
						(priceType == 0 ? "缘分":"青龙币" )+ obj.optDouble("price"));
				tvNum.setText("1");
				num = 1;
				if (resultListener != null) {
					resultListener.GiftNum(num);
				}
			}
		});

		aquery.id(R.id.other).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				giftPop.dismiss();
			}
		});
		aquery.id(R.id.ll_type).clicked(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// Needs a selected gift. It then moves to the payment pane with type 0 preselected and
		// shows the gift's "price" and image.
		aquery.id(R.id.btnSendGift).clicked(new View.OnClickListener() {
			public void onClick(View v) {

				JSONObject obj = gdAdapter.getSelectObj();
				if( obj== null ){
					ToastTool.showShortMsg(context, "请选择要送的礼物");
					return;
				}

				ImageView ivSelectMoneyImage =aquery.id(R.id.ivSelectMoneyImage).getImageView();

				// 缘分
				priceType = 0;
				aquery.id(R.id.tvSelectMoney).text(obj.optString("price") + "缘分");

				ImageHelper.load(context, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivSelectMoneyImage, R.drawable.a39);

				aquery.id(R.id.popLL).gone();
				aquery.id(R.id.llSelectMoneyType).visible();
			}
		});
		aquery.id(R.id.ivSelectMoneyClose).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				giftPop.dismiss();
			}
		});
		// With no gift selected, rbYF and rbQLB both return to the picker pane and show a toast.
		// Otherwise rbYF sets type 0 and shows "price".
		aquery.id(R.id.rbYF).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				JSONObject obj = gdAdapter.getSelectObj();
				if(obj==null){
					aquery.id(R.id.popLL).visible();
					aquery.id(R.id.llSelectMoneyType).gone();

					ToastTool.showShortMsg( context, "请选择要送的礼物");
					return;
				}
				priceType = 0;
				aquery.id(R.id.tvSelectMoney).text(obj.optString("price") + "缘分");
			}
		});
		aquery.id(R.id.rbQLB).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				JSONObject obj = gdAdapter.getSelectObj();
				if(obj==null){
					aquery.id(R.id.popLL).visible();
					aquery.id(R.id.llSelectMoneyType).gone();
					ToastTool.showShortMsg( context, "请选择要送的礼物");
					return;
				}
				// Type 1 shows the gift's "askPrice2" field instead of "price".
				priceType = 1;
				String askPrice= obj.optString("askPrice2");
				aquery.id(R.id.tvSelectMoney).text( askPrice + "青龙币");
			}
		});

		// 确定送礼
		aquery.id(R.id.btnNowSend).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				// 0缘分    1青龙币
				if (resultListener != null) {
					// The second argument is always 0; callers get the chosen type and count from
					// getPriceType and getNum.
					resultListener.onSelectListener( view, 0);
				}
			}
		});
		// 弹出选择礼物个数
		aquery.id(R.id.ll_type).clicked(new View.OnClickListener() {
			// Opens the count popup only when a gift is selected. Registering this handler
			// replaces the empty one set on ll_type above.
			public void onClick(View v) {
				JSONObject obj = gdAdapter.getSelectObj();
				if (obj != null){
					showNumPop(obj);
				}else{
					ToastTool.showShortMsg(context, "请选择要送的礼物");
					return;
				}
			}
		});
	}

	/**
	 * 选择礼物个数
	 */
	private void showNumPop(final JSONObject giftObj) {
		// Inflated once, like the gift popup, and anchored at the view stored by show.
		if(numPop==null){
			numView = LayoutInflater.from(context).inflate(R.layout.p_selector, null);
			aqu = new AQuery(numView);
			numPop = new PopupWindow(numView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		}
		llInfo =(LinearLayout)aqu.id(R.id.llInfo).getView();
		// A tap on llInfo closes the count popup.
		llInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numPop.dismiss();
			}
		});
		numPop.setBackgroundDrawable(new BitmapDrawable());
		numPop.setAnimationStyle(R.style.pop_anim);
		numPop.setOutsideTouchable(true);
		initNumPopView(aqu,giftObj );
		if (numPop.isShowing()) {
			numPop.dismiss();
		} else {
			numPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}

		if(this.numPop == null) {
			return;
		}
		// The listener gets the count popup after every call, whether this call opened it or
		// closed it.
		if (this.resultListener != null)
		{
			this.resultListener.NumPop(this.numPop);
		}
	}

	private void initNumPopView(AQuery aqu, final JSONObject giftObj) {
		numListView = (ListView)aqu.id(R.id.listView).getView();
		if (numAdapter == null)
		{
			numAdapter = new NumSelectAdapter(context, numListObject, R.layout.item_select_num);
		}
		// The row matching the current count is selected again, and the rows are rebuilt from nums,
		// each time the popup opens.
		int selectPosition = 0;
		// Finds the row to highlight. For example, num 35 selects row 2, and a value that is not
		// in nums leaves row 0.
		for (int i = 0; i < nums.length; i++) {
			if (nums[i] == num) {
				selectPosition = i;
			}
		}
		numAdapter.setSelectPosition(selectPosition);
		numListObject.clear();

		for( int i = 0; i < nums.length; i++) {
			JSONObject obj = new JSONObject();
			try {
				// Each row object holds "num" and "title", which the item click handler reads
				// back.
				obj.put("num", nums[i]);
				obj.put("title", numStr[i]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			numListObject.add(obj);
		}
		numListView.setAdapter(numAdapter);
		aqu.id(R.id.btnSendGift).clicked(new View.OnClickListener() {
			public void onClick(View view) {

				// The count popup's send button only checks that a gift is still selected and
				// otherwise shows a toast.
				JSONObject obj = gdAdapter.getSelectObj();
				if( obj== null ){
					ToastTool.showShortMsg(context, "请选择要送的礼物");
					return;
				}
			}
		});


		numListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj = (JSONObject) parent.getItemAtPosition(position);
				if (obj == null) {
					return;
				}
				numAdapter.setSelectPosition(position);
				// The total is the count times the unit price. For example, choosing 35 for a gift
				// priced 2.0 shows the label followed by "70.0". The label follows the gift's own
				// "priceType" field, not the type chosen in the payment pane.
				num=obj.optInt("num");
				int priceType = giftObj.optInt("priceType");
				tvReward.setText( (priceType == 0 ? "缘分":"青龙币" )+ num* giftObj.optDouble("price"));

				// tvNum shows the count, three spaces and the caption, for example 11 followed by
				// numStr[1].
				tvNum.setText(obj.optInt("num") + "   " + obj.optString("title"));
				if (resultListener != null) {
					resultListener.GiftNum(num);
				}
			}
		});
	}

	public void setResultListener(ResultListener resultListener){
		this.resultListener = resultListener;
	}

	/**
	 * 监听
	 */
	public interface ResultListener {
		/**
		 * onSelectListener fires from btnNowSend, GiftNum fires on each count change, and NumPop
		 * fires each time the count popup is shown or closed.
		 */
		void onSelectListener(View view, int id);

		void GiftNum(int num);

		void NumPop(PopupWindow popupWindow);
	}

}
