/*
 * Month pager that seems endless. The page count is Integer.MAX_VALUE, page 1073741823 (half of
 * it) shows the month of date, and each step away moves one month. MyPagerAdapter builds
 * NoClickCalendarView pages from CalendarFactory lists and records them in views, which the
 * page-change callback and getCurrentSelectPositon read. The pager's height follows its first
 * page.
 */
package com.cn.ralronor.yzx.widget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.kb.fgm.kb.NoHorizontalViewPager;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class NoScrollCalendarDateView extends NoHorizontalViewPager implements CalendarTopView {

	/**
	 * Holds only the pages that exist now, because destroyItem removes them, so a lookup can
	 * return null.
	 */
	HashMap<Integer, NoClickCalendarView> views = new HashMap<>();
	private NoClickCalendarView.OnItemClickListener onItemClickListener;
	private CaledarAdapter mAdapter;
	private LinkedList<NoClickCalendarView> cache = new LinkedList<>();
	private MyPagerAdapter pAdapter;
	private CaledarTopViewChangeListener mCaledarLayoutChangeListener;

	public NoScrollCalendarDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CalendarDateView);
		// Styled attribute 0 sets the row count, or 5 when it is absent. This overrides the field
		// default 6, because field initializers run before this body.
		row = a.getInteger(0, 5);
		a.recycle();

		init();

	}

	/**
	 * Unlike the inherited setAdapter(PagerAdapter) used in init, this overload stores the cell
	 * adapter and then rebuilds the pages through initData.
	 */
	public void setAdapter(CaledarAdapter adapter) {
		this.mAdapter = adapter;
		initData();
	}

	/**
	 * 设置翻页时选中日期的回调
	 */
	public void setOnItemClickListener(NoClickCalendarView.OnItemClickListener l) {
		this.onItemClickListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is the first child's measured height, or 0 when there is no adapter or child;
		// that child's row height is kept for getItemHeight.
		int h = 0;
		if (this.getAdapter() != null){
			NoClickCalendarView view = (NoClickCalendarView) this.getChildAt(0);
			if (view != null) {
				h = view.getMeasuredHeight();
				calendarItemHeight = view.getItemHeight();
			}
		}
		this.setMeasuredDimension(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

	}

	private Context context;
	private int MAXCOUNT = 6;
	private int row = 6;
	private int calendarItemHeight = 0;
	private Date date = new Date();

	public void setDate(Date date, CaledarAdapter calendarAdapter) {
		this.date = date;
		int[] dateArr = CalendarUtil.getYMD(date);
		// The new year and month must reach pAdapter before setAdapter rebuilds the pages.
		pAdapter.setData(dateArr);
		setAdapter(calendarAdapter);
		invalidate();
	}

	public void setDate(Date date) {
		this.date = date;
	}

	private void init() {

		int[] dateArr = CalendarUtil.getYMD(date);

		pAdapter = new MyPagerAdapter();
		pAdapter.setData(dateArr);

		setAdapter(pAdapter);

		this.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);

				// Reports the new page's current selection; getSelect must return {view, position,
				// bean} for these casts to hold.
				if (onItemClickListener != null && views.get(position) != null) {

					NoClickCalendarView view = views.get(position);

					Object[] object = view.getSelect();
					onItemClickListener.onItemClick((View) object[0],
							(Integer) object[1], (CalendarBean) object[2]);

				}

				if (mCaledarLayoutChangeListener != null) {
					mCaledarLayoutChangeListener.onLayoutChange(NoScrollCalendarDateView.this);
				}

			}

		});

	}
	
	private void noti(NoClickCalendarView view){
		CalendarBean b = view.getData().get(35);
		if(b!= null){
			if(b.mothFlag == 0){
				row = 6;
			}else{
				row = 5;
			}
		}
		pAdapter.notifyDataSetChanged();
	}

	private void initData() {
		// Jumps to the centre page without animation. Because getItemPosition returns
		// POSITION_NONE, notifyDataSetChanged then rebuilds every page with the current adapter
		// and date.
		this.setCurrentItem(1073741823, false);
		getAdapter().notifyDataSetChanged();
	}

	public class MyPagerAdapter extends PagerAdapter {

		private int[] dateArr;

		public void setData(int[] dateArr) {
			this.dateArr = dateArr;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public void startUpdate(View container) {
			super.startUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			NoClickCalendarView view;
			if (!cache.isEmpty()) {
				view = cache.removeFirst();
			} else {
				view = new NoClickCalendarView(container.getContext(), row);
			}
			view.setAdapter(mAdapter);
			// The page's offset from the centre is added to the month, so position 1073741824
			// shows the month after date; only the centre page is flagged as current.
			view.setData(CalendarFactory.getMonthOfDayList(
					dateArr[0], dateArr[1] + position - 1073741823), position == 1073741823, date, row);
			container.addView(view);
			views.put(position, view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView(views.remove(position));
		}

	}

	@Override
	public int[] getCurrentSelectPositon() {
		NoClickCalendarView calendarView = views.get(getCurrentItem());
		if(calendarView == null){
			calendarView = ( NoClickCalendarView) this.getChildAt(0);
		}

		// Falls back to the first child, or to four zeros when there are no pages.
		return calendarView == null?new int[4]:calendarView.getSelectPostion();
	}

	@Override
	public int getItemHeight() {
		return calendarItemHeight;
	}

	@Override
	public void setCaledarTopViewChangeListener(CaledarTopViewChangeListener l) {
		this.mCaledarLayoutChangeListener = l;
	}


}
