/*
 * Builds and submits an appointment order form. initParms parses the master and service JSON
 * passed in. initView locks whichever side the caller fixed and prefills the price and the user's
 * contact and birth details. The selector rows, the birthday picker and the schedule dialog let
 * the user fill in the rest; the dialog shows ten day tabs whose slot lists are fetched one day at
 * a time and cached in listJa. save validates the form and posts the order with ajaxId 1,
 * dataConstructor routes that reply and the schedule replies (ajaxId 100 plus tab index), and a
 * successful order hands all state to BuyServicePayAct. The static dayObj and selectPositon carry
 * the chosen slot between the dialog, save and toPay.
 */
package com.cn.ralronor.yzx.ui.one.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.qt.common.util.tool.AppMgr;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ScheduleAdapter;
import com.cn.ralronor.yzx.adapter.TabsPagerAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;
import com.cn.ralronor.yzx.ui.five.act.RechargeAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.DayUtils;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.PagerSlidingTabStrip;
import com.cn.ralronor.yzx.widget.TipView;
import com.cn.ralronor.yzx.widget.TipView.ResultListener;
import com.cn.ralronor.yzx.widget.time.BirthdayTimeNewView;
import com.cn.ralronor.yzx.widget.time.BirthdayTimeNewView.BDResultListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约申请
 *
 */
public class YYServiceApplyAct extends QTBaseActivity implements OnClickListener {
  
  /**
   * Index of the day tab that the next TripData call writes to; LoadTrip sets it before a request,
   * and it is set again from the ajaxId when a reply arrives.
   */
  private int timePositon = 0;
  
  /**
   * Tab labels for the ten days starting today, passed to TabsPagerAdapter.
   */
  private String[] titles = new String[10];
  
  /**
   * The same ten days as yyyy-MM-dd strings, sent as the day of each schedule request; save looks
   * up the chosen day here by selectPositon.
   */
  private String[] titles_ = new String[10];
  
  /**
   * Parsed master and service JSON. Either may stay null until picked, and toPay later overwrites
   * their price field.
   */
  private JSONObject masterObj, serviceObj;
  
  /**
   * Handles the replies for every request this screen posts, telling them apart by ajaxId.
   */
  IDataConstructor dataConstructor = new IDataConstructor() {
    
    @Override
    public void success(int ajaxId, JSONObject data, AjaxStatus status) {
      int code = data.optInt("code");
      String desc = data.optString("desc");
      // The default branch sits between the cases but is taken only for ids other than 0 and 1, so
      // the order reply (id 1) still reaches case 1.
      switch (ajaxId) {
        case 0:
          TripData(data);
          break;
        default:
          if (ajaxId >= 100) {
            // Schedule replies carry 100 plus the tab index, so id 103 stores its slots in tab 3
            // even if the user has already moved on to another tab.
            timePositon = ajaxId - 100;
            TripData(data);
          }
          break;
        case 1:
          if (code == 1) {
            // params is the request body built by save; toPay serializes it for the pay screen.
            if(params != null){
              toPay(data);
            } else{
              showToast("信息异常");
              finish();
            }
          } else {
            showToast(desc);
          }
          break;
      }
    }
    
    @Override
    public void start(int ajaxId) {
      // Every request shows the loading view until end hides it.
      showLoading();
    }
    
    @Override
    public void fail(int ajaxId, JSONObject data, String tip) {
      
    }
    
    @Override
    public void end(int ajaxId) {
      hiddenLoading();
    }
    
    @Override
    public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
      if (isLogin(true, true)) {
        
      }
    }
  };
  
  /**
   * Displayed price as a decimal string; empty values are replaced by 0.00 before
   * Double.parseDouble.
   */
  private String price = "0.00";// 价钱
  
  /**
   * Tells which side the caller fixed; showData compares it with YYServiceApplyTermsAct.master and
   * project.
   */
  private int type;
  
  /**
   * Parses the stored birthDate. It is lenient by default, so out-of-range parts roll over instead
   * of failing.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
  
  /**
   * Birthday parts, with month 1-based and hour a 0-based index into Constant.hours; save sends
   * hour + 1.
   */
  private int year, month, day, hour;
  
  private ViewPager viewPager;
  
  /**
   * These are activity request codes read back in onActivityResult, not ajaxIds, so 100 here does
   * not clash with the schedule request ids.
   */
  private final int PROJECT = 100;
  
  private final int OBJECT = 101;
  
  private PagerSlidingTabStrip tabs;
  
  private TabsPagerAdapter tabsAdapter;
  
  /**
   * One slot array per day tab, shared with TabsPagerAdapter; an empty array means the day is not
   * loaded yet.
   */
  private List<JSONArray> listJa = new ArrayList<JSONArray>();
  
  private TextView tvDiscount;
  
  /**
   * Order body from the last save, kept so the order reply can pass it on.
   */
  private Map<String, Object> params;
  
  @Override
  public int bindLayout() {
    return R.layout.a_yyservice_apply;
  }
  
  private int bt = 1;// 生日类型 0：阳历，1：阴历
  
  @Override
  public void initParms(Bundle parms) {
    // Without a bundle, type stays 0 and both objects stay null.
    if (parms != null) {
      type = parms.getInt("type");
      String master = parms.getString("master");
      String service = parms.getString("service");
      System.out.println("master:"+master);
      System.out.println("service:"+service);
      // Malformed JSON is only logged and leaves the object null, which the selector rows and save
      // treat as not chosen.
      if (!StringUtils.isEmpty(master)) {
        try {
          masterObj = new JSONObject(master);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      if (!StringUtils.isEmpty(service)) {
        try {
          serviceObj = new JSONObject(service);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      
    }
  }
  
  @Override
  public void initView() {
    setTitle("预约申请", "", true);
    aq.id(R.id.llDateBirth).clicked(this);
    aq.id(R.id.llYYProject).clicked(this);
    aq.id(R.id.llDQ).clicked(this);
    aq.id(R.id.btnSave).clicked(this);
    aq.id(R.id.llYYObject).clicked(this);
    tvDiscount = (TextView) aq.id(R.id.tvDiscount).getView();
    // Strikes through the original price shown beside the discounted one.
    tvDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
    // selectPositon is static and may still hold a tab from an earlier instance of this screen, so
    // it is cleared before anything can read it.
    selectPositon = -1;
    showData();
    initDescription();
  }
  
  private void initDescription() {
    // Shows the code currently held by DescriptionTool, or an empty string.
    aq.id(R.id.tvDescription).text(getStr(DescriptionTool.getInstance().getCode(), ""));
    aq.id(R.id.llDescription).clicked(new OnClickListener() {
      @Override
      public void onClick(View v) {
          Bundle data = new Bundle();
          // Started with DescriptionAct.CODE so the chosen value comes back through
          // onActivityResult.
          BaseStartActivity(DescriptionAct.class, data, DescriptionAct.CODE);
      }
    });
  }
  
  /**
   * Fetches a day's schedule only while its cached array is still empty. The index is carried in
   * the request's ajaxId (100 + index) so the reply handler fills the slot it was requested for.
   */
  private void LoadTrip(String day, int timePositon) {
    JSONArray ja = listJa.get(timePositon);
    if (ja == null || ja.length() <= 0) {
      this.timePositon = timePositon;
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("umId", masterObj.optString("userId"));
      params.put("day", day);
      // A reply with no slots is not cached, so that day is requested again the next time its tab
      // is selected.
      qtHttpClient.ajaxPost(100 + timePositon, CloubApi.serviceGetTrip, params, dataConstructor);
    }
  }
  
  private void toPay(JSONObject data) {
    Bundle bundle = new Bundle();
    try {
      // Both objects get the price text currently displayed, replacing the numeric price that
      // onActivityResult may have stored.
      masterObj.put("price", getStr(R.id.tvPrice));
      serviceObj.put("price", getStr(R.id.tvPrice));
      JSONObject parms=new JSONObject(params);
      // dayObj is non-null here because save refuses to post the order without it.
      dayObj.put("selectPositon", selectPositon);
      bundle.putString("data", parms.toString());
      bundle.putString("master", masterObj.toString());
      bundle.putString("service", serviceObj.toString());
      // The order id is the reply's data field.
      bundle.putString("orderId", data.optString("data"));
      bundle.putString("day", dayObj.toString());
      BaseStartActivity(BuyServicePayAct.class, bundle);
      // This screen closes once the pay screen is started; a JSONException skips both steps and
      // leaves the user here.
      finish();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
  }
  
  @Override
  public void showTip(String tip, final int type) {
    // Shows a cancel/confirm prompt. The type parameter hides the field of the same name, and only
    // confirm with type -1 opens the recharge screen.
    TipView tipView = new TipView();
    tipView.setData(tip, "取消", "确定");
    tipView.show(act);
    tipView.setListener(new ResultListener() {
      @Override
      public void onResultListener(View v) {
        switch (v.getId()) {
          case R.id.btnSubmit:
            if (type == -1) {
              // 充值
              BaseStartActivity(RechargeAct.class);
            }
            break;
        }
      }
    });
  }
  
  private void showData() {
    // In the master case the price is the master's price when its type is 0; otherwise it is the
    // discount, with the original price struck through beside it. For example, price 100 and
    // discount 80 with type 1 show 80.0 and ¥100.0.
    if (type == YYServiceApplyTermsAct.master) {
      aq.id(R.id.tvYYObject).text(masterObj.optString("name")).enabled(false);
      int type = masterObj.optInt("type");
      if (type == 0) {
        price = masterObj.optString("price");
        tvDiscount.setVisibility(View.GONE);
      } else {
        price = masterObj.optString("discount");
        tvDiscount.setVisibility(View.VISIBLE);
        String dis = masterObj.optString("price");
        if(StringUtil.isEmpty(dis)){
          dis = "0.00";
        }
        tvDiscount.setText("¥" + Double.parseDouble(dis));
      }
      if (StringUtil.isEmpty(price)) {
        price = "0.00";
      }
      // Double.parseDouble normalizes the text, so 0.00 shows as 0.0 and 12.50 as 12.5.
      aq.id(R.id.tvPrice).text(Double.parseDouble(price) + "");
      aq.id(R.id.llYYObject).enabled(false);
      aq.id(R.id.ivYYObject).gone();
      if (!StringUtils.isEmpty(serviceObj)) {
        aq.id(R.id.tvYYProject).text(serviceObj.optString("name")).enabled(false);
        aq.id(R.id.llYYProject).enabled(false);
        aq.id(R.id.ivYYProject).gone();
      }
    } else if (type == YYServiceApplyTermsAct.project) {
      // In the project case the service price is shown as given, and tvDiscount keeps whatever
      // visibility it already has.
      aq.id(R.id.tvYYProject).text(serviceObj.optString("name")).enabled(false);
      price = serviceObj.optString("price");
      aq.id(R.id.llYYProject).enabled(false);
      aq.id(R.id.ivYYProject).gone();
      if (!StringUtils.isEmpty(masterObj)) {
        aq.id(R.id.tvYYObject).text(masterObj.optString("name")).enabled(false);
        aq.id(R.id.llYYObject).enabled(false);
        aq.id(R.id.ivYYObject).gone();
      }
    }
    if (StringUtil.isEmpty(price)) {
      aq.id(R.id.tvPrice).text("0.0");
    } else {
      aq.id(R.id.tvPrice).text(Double.parseDouble(price) + "");
    }
    // Prefills the contact and birth fields from the logged-in user, if there is one.
    JSONObject user = UserData.getInstance().getUserObj();
    if (user != null) {
      String areaCode = user.optString("mAreaCode");
      String mobile = user.optString("mobile");
      aq.id(R.id.etMobile).text(getStr(mobile, ""));
      // Seeds DescriptionTool with the user's area code, or +86 when it is empty.
      DescriptionTool.getInstance().setDescriptionObj("",getStr(user.optString("mAreaCode"),"+86"));
      String name = user.optString("name");
      if (StringUtil.isEmpty(name)) {
        // Without a name, the name field falls back to + followed by the area code and mobile.
        aq.id(R.id.etName).text("+" + getStr(areaCode, "") + getStr(mobile, ""));
      } else {
        aq.id(R.id.etName).text(getStr(name, ""));
      }
      int sex = user.optInt("sex");
      // A sex of 0 checks the man button and any other value the woman button; save maps them back
      // to 0 and 1.
      if (sex == 0) {
        aq.id(R.id.rbMan).checked(true);
      } else {
        aq.id(R.id.rbWoman).checked(true);
      }
      String birthDate = user.optString("birthDate");
      int birthType = user.optInt("birthType");
      int birthHour = user.optInt("birthHour");
      
      if (!StringUtils.isEmpty(birthDate)) {
        bt = birthType;
        // Stored hours are 1-based. A missing birthHour reads as 0, gives -1 here and is clamped
        // to index 0, so save then sends 1.
        hour = birthHour-1;
        try {
          Date date = sdf.parse(birthDate);
          Calendar c = Calendar.getInstance();
          c.setTime(date);
          year = c.get(Calendar.YEAR);
          month = c.get(Calendar.MONTH) + 1;
          day = c.get(Calendar.DAY_OF_MONTH);
          // For a lunar date the parts are read straight from the text, because the lenient parse
          // would roll a day such as 02-30 into March 1. The parse still runs first, so text it
          // cannot parse skips the whole display.
          if (bt == 1) {
            String[] birthDates = birthDate.split("-");
            year = Integer.parseInt(birthDates[0]);
            month = Integer.parseInt(birthDates[1]);
            day = Integer.parseInt(birthDates[2]);
          }
          if(hour<0){
           hour = 0;
          }
          // Month and day are padded to two digits, so 3 becomes 03, and the modulo keeps hour
          // inside Constant.hours.
          aq.id(R.id.tvBirthday).text(
              (bt == 0 ? "阳历" : "阴历") + " " + year + "-"
                  + (month > 9 ? month : ("0" + month)) + "-" + (day > 9 ? day : "0" + day) + "日"
                  + " " + Constant.hours[hour % Constant.hours.length]);
        } catch (ParseException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Replaces the cached array for tab timePositon in place and keeps listJa at ten entries: add
   * shifts the old array to timePositon + 1 and remove drops it. Empty replies are ignored.
   */
  protected void TripData(JSONObject data) {
    JSONArray ja = data.optJSONArray("data");
    if (ja != null && ja.length() > 0) {
      listJa.add(timePositon, ja);
      listJa.remove(timePositon + 1);
      tabsAdapter.notifyDataSetChanged();
    }
  }
  
  @Override
  public void onClick(View v) {
    // Shared bundle for whichever selector screen the click starts.
    Bundle data = new Bundle();
    switch (v.getId()) {
      case R.id.btnSave:
        save();
        break;
      case R.id.llDateBirth:
        showBirthday(v);
        break;
      case R.id.llYYObject:
        // The object list is opened with the chosen service's id, so a service must be picked
        // first. Likewise, the project list needs the master's userId.
        if (serviceObj == null) {
          showToast("请先选择服务项目");
        } else {
          data.putInt("id", serviceObj.optInt("id"));
          BaseStartActivity(YYObjectSelectListAct.class, data, OBJECT);
        }
        break;
      case R.id.llYYProject:
        if (masterObj == null) {
          showToast("请先选择预约对象");
        } else {
          data.putInt("mUid", masterObj.optInt("userId"));
          BaseStartActivity(YYProjectSelectListAct.class, data, PROJECT);
        }
        break;
      case R.id.llDQ:
        showTrip();
        break;
      
      default:
        break;
    }
  }
  
  private void showBirthday(View v) {
    BirthdayTimeNewView birthday = new BirthdayTimeNewView();
    // The picker's listener overwrites the label and all birthday parts at once, with hour as the
    // 0-based index that save later adds 1 to.
    birthday.setShowHour(true);
    birthday.show(act, v);
    birthday.setListener(new BDResultListener() {
      @Override
      public void onResultListener(String data, int year_, int month_, int day_, int hour_, int bt_) {
        aq.id(R.id.tvBirthday).text(data);
        year = year_;
        month = month_;
        day = day_;
        hour = hour_;
        bt = bt_;
      }
    });
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are matched on resultCode first, so a cancelled selector changes nothing.
    switch (resultCode) {
      case Activity.RESULT_OK:// 成功返回
        switch (requestCode) {
          // The description screen started from initDescription.
          case DescriptionAct.CODE:
              if(data !=null){
                  String str= data.getStringExtra("data");
                  if(!StringUtil.isEmpty(str)){
                      DescriptionTool.getInstance().getDescriptionStr(str);
                      aq.id(R.id.tvDescription).text(DescriptionTool.getInstance().getCode());
                  }
              }
              break;
          case PROJECT:
            String value = data.getStringExtra("data");
            if (!StringUtils.isEmpty(value)) {
              try {
                serviceObj = new JSONObject(value);
                aq.id(R.id.tvYYProject).text(serviceObj.optString("name"));
                // The service price follows the same rule as the master in showData: type 0 uses
                // price, otherwise discount with the original struck through. The effective value
                // is written back into serviceObj as a number; for example, price 100, discount 80
                // and type 1 store 80.0.
                price = serviceObj.optString("price");
                String discount=serviceObj.optString("discount");
                int type=serviceObj.optInt("type");
                if (StringUtil.isEmpty(price)) {
                  price = "0.00";
                }
                if(type==0){
                  aq.id(R.id.tvPrice).text(Double.parseDouble(price) + "");
                  tvDiscount.setVisibility(View.GONE);
                  serviceObj.put("price", Double.parseDouble(price));
                }else{
                  tvDiscount.setVisibility(View.VISIBLE);
                  tvDiscount.setText("¥" + Double.parseDouble(price));
                  if(StringUtil.isEmpty(discount)){
                    discount="0.00";
                  }
                  aq.id(R.id.tvPrice).text(Double.parseDouble(discount) + "");
                  serviceObj.put("price", Double.parseDouble(discount));
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
            break;
          case OBJECT:
            String value1 = data.getStringExtra("data");
            if (!StringUtils.isEmpty(value1)) {
              try {
                masterObj = new JSONObject(value1);
                aq.id(R.id.tvYYObject).text(masterObj.optString("name"));
                // This text is replaced below once the type is known.
                aq.id(R.id.tvPrice).text(masterObj.optString("price"));
                price= masterObj.optString("price");
                String discount=masterObj.optString("discount");
                int type=masterObj.optInt("type");
                if (StringUtil.isEmpty(price)) {
                  price = "0.00";
                }
                if(StringUtil.isEmpty(discount)){
                  discount="0.00";
                }
                // Same price rule as the service branch, with the effective price written back
                // into masterObj.
                if(type==0){
                  aq.id(R.id.tvPrice).text(Double.parseDouble(price) + "");
                  tvDiscount.setVisibility(View.GONE);
                  masterObj.put("price", Double.parseDouble(price));
                }else{
                  tvDiscount.setVisibility(View.VISIBLE);
                  tvDiscount.setText("¥" + Double.parseDouble(price));
                  aq.id(R.id.tvPrice).text( Double.parseDouble(discount) + "");
                  masterObj.put("price", Double.parseDouble(discount));
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
            break;
        }
        break;
      
      case Activity.RESULT_CANCELED:// 返回失败
        break;
    }
  }
  
  private MyDialog.Builder builder;
  
  private View dialogView;
  
  private Button btnSubmit1, btnCancel1;
  
  /**
   * Slot selected in the schedule dialog, public and static. This class only clears and reads it,
   * and both save and toPay need it to be non-null.
   */
  public static JSONObject dayObj;
  
  private void showTrip() {
    if (masterObj == null) {
      showToast("请先选择预约对象");
    } else {
      // Each opening starts with no slot selected, both here and in ScheduleAdapter.
      dayObj = null;
      ScheduleAdapter.selectPosition = -1;
      builder = new MyDialog.Builder(act, R.layout.d_schedule);
      builder.create().show();
      dialogView = builder.dialogView();
      btnSubmit1 = (Button) dialogView.findViewById(R.id.btnSubmit);
      btnCancel1 = (Button) dialogView.findViewById(R.id.btnCancel);
      btnSubmit1.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (dayObj == null) {
            showToast("请先选择档期");
          } else {
            // The confirmed day is taken from the tab currently shown in the schedule pager.
            selectPositon = viewPager.getCurrentItem();
            // startTime and endTime must have at least five characters; for example, 09:00:00
            // shows as 09:00. The date comes from the same tab offset used for titles_.
            aq.id(R.id.tvSchedule).text(
                DayUtils.getFetureDate(selectPositon, "yyyy年MM月dd日") + " "
                    + dayObj.optString("startTime").substring(0, 5) + "~"
                    + dayObj.optString("endTime").substring(0, 5));
            builder.dismiss1();
          }
        }
      });
      btnCancel1.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          builder.dismiss1();
        }
      });
      // Reopening the dialog drops the previous pager's views and all cached days, so every day is
      // fetched again.
      if (viewPager != null) {
        viewPager.removeAllViewsInLayout();
        listJa.clear();
      }
      // Builds exactly ten tabs to match the array sizes. listJa gets an empty array per tab
      // before any LoadTrip indexes into it.
      for (int i = 0; i < 10; i++) {
        if (i == 0) {
          titles[i] = "今天" + DayUtils.getFetureDate(i, "MM-dd");
        } else if (i == 1) {
          titles[i] = "明天" + DayUtils.getFetureDate(i, "MM-dd");
        } else {
          titles[i] = DayUtils.getWeekOfDate(i) + DayUtils.getFetureDate(i, "MM-dd");
        }
        titles_[i] = DayUtils.getFetureDate(i, "yyyy-MM-dd");
        JSONArray ja = new JSONArray();
        listJa.add(ja);
      }
      tabs = (PagerSlidingTabStrip) dialogView.findViewById(R.id.tabs);
      viewPager = (ViewPager) dialogView.findViewById(R.id.viewPager);
      tabsAdapter = new TabsPagerAdapter(act, titles, listJa);
      viewPager.setAdapter(tabsAdapter);
      // 4dp converted to pixels for the current screen density.
      int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this
          .getResources().getDisplayMetrics());
      viewPager.setPageMargin(pageMargin);
      tabs.setViewPager(viewPager);
      tabs.setOnPageChangeListener(new OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
          // Switching tabs clears the slot picked on the previous day before the new day loads.
          dayObj = null;
          ScheduleAdapter.selectPosition = -1;
          LoadTrip(titles_[position], position);
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
        }
      });
      // Loads today's tab directly, since setting the adapter does not raise onPageSelected for
      // the first page.
      LoadTrip(titles_[0], 0);
    }
  }
  
  /**
   * Index of the confirmed day tab, or -1 when none; because it is static, initView resets it.
   */
  public static int selectPositon = -1;
  
  /**
   * Validates in a fixed order and stops at the first gap with a toast, so at most one message
   * shows per tap.
   */
  private void save() {
    String name = getStr(R.id.etName);
    if (StringUtils.isEmpty(name)) {
      showToast("预约人不能为空");
      return;
    }
    int sex = 0;
    if (aq.id(R.id.rbMan).isChecked()) {
      sex = 0;
    } else {
      sex = 1;
    }
    
    String birthdaStr = getStr(R.id.tvBirthday);
    // If the birthday label still holds its prompt text, no date was picked.
    if (birthdaStr.contains("请选择")) {
      showToast("请先选择出生日期");
      return;
    }
    int birthType = bt;
    // Parts are not zero-padded, so 1990, 3 and 7 give 1990-3-7.
    String birthDate = year + "-" + month + "-" + day;
    int birthHour = hour + 1;
    String mobile = getStr(R.id.etMobile);
    if (StringUtils.isEmpty(mobile)) {
      showToast("联系方式不能为空");
      return;
    } else {
      // The mobile is checked against the current area code and sent combined with it.
      if (!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile)) {
        showToast("联系方式格式不正确");
        return;
      }
    }
    String email = getStr(R.id.etMail);
    
    if (masterObj == null) {
      showToast("请先选择预约对象");
      return;
    }
    int mUid = masterObj.optInt("userId");
    if (serviceObj == null) {
      showToast("请先选择预约项目");
      return;
    }
    int serviceId = serviceObj.optInt("id");
    if (selectPositon == -1) {
      showToast("请先选择档期");
      return;
    }
    String day = titles_[selectPositon].replace("月", "-").replace("日", "-");
    if (dayObj == null) {
      showToast("请先选择档期");
      return;
    }
    int tripId = dayObj.optInt("tripId");
    params = new HashMap<String, Object>();
    params.put("sessionId", UserData.getInstance().getSessionId());
    params.put("name", name);
    params.put("sex", sex);
    params.put("birthType", birthType);
    params.put("birthDate", birthDate);
    params.put("birthHour", birthHour);
    params.put("mobile", DescriptionTool.getInstance().getCodeAndMobile(mobile));
    // Email is optional and left out of the body when empty.
    if (!StringUtils.isEmpty(email)) {
      params.put("email", email);
    }
    params.put("mUid", mUid);
    params.put("day", day);
    params.put("tripId", tripId);
    params.put("serviceId", serviceId);
    // ajaxId 1 routes the reply to the order branch of dataConstructor.
    qtHttpClient.ajaxPost(1, CloubApi.serviceCreateOrder, params, dataConstructor);
    
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    // Runs whenever this screen stops, such as when another screen covers it, and closes the terms
    // screen behind it.
    AppMgr.getInstance().finishActivity(YYServiceApplyTermsAct.class);
  }
  
}
