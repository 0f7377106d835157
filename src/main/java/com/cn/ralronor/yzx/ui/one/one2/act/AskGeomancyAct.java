/*
 * Screen for ordering a geomancy service: the user picks a project (home or company) and a mode
 * (upload photos, or meet in person), fills one or more inflated person rows, adds photos, address
 * and remark, then submits. getParams_2 validates the rows and builds the form map. LoadSend then
 * either creates the order directly or first asks PayView for a pay method, and LoadCreate uploads
 * the form with compressed photos. Replies come back through one ResultListener and are routed by
 * request id: 0 is order creation, which starts Alipay, WeChat or a direct finish depending on
 * payType, and 1 is the example images. The fields type, position, payType, listPeople and
 * photoList are shared by all of these steps.
 */
package com.cn.ralronor.yzx.ui.one.one2.act;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.aq.AQuery;
import com.cn.qt.common.view.WithScrollGridView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.AgImageAdapter;
import com.cn.ralronor.yzx.adapter.SelectImageAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.tool.DescriptionTool;
import com.cn.ralronor.yzx.ui.common.act.DescriptionAct;
import com.cn.ralronor.yzx.ui.five.act.ServiceAct;
import com.cn.ralronor.yzx.ui.five.five2.act.ServiceRecordAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.ImageUtils;
import com.cn.ralronor.yzx.utils.PayResult;
import com.cn.ralronor.yzx.utils.PermissionUtils;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.PayView;
import com.cn.ralronor.yzx.widget.SelectImage_Five;
import com.cn.ralronor.yzx.widget.dialog.PayPwdPopupWindow;
import com.cn.ralronor.yzx.widget.shuffling.AutoScrollViewPager;
import com.cn.ralronor.yzx.widget.shuffling.CirclePageIndicator;
import com.cn.ralronor.yzx.widget.time.BirthdayTimeNewView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请风水
 *
 */
public class AskGeomancyAct extends QTBaseActivity implements OnClickListener {
    // 1、全局变量
    WithScrollGridView gridView;
    /**
     * Container for the inflated person rows; its children are kept in step with listPeople by
     * both addPeople variants and each row's delete handler.
     */
    LinearLayout llPeople;
    /**
     * Delete button of the row that is currently alone; it is hidden while only one row exists and
     * shown again once a second row is added.
     */
    View oneDelView;
    /**
     * Shown only in photo mode (type 0) by ServiceTypeChange, so in-person mode cannot add rows
     * beyond the first contact row.
     */
    LinearLayout llOperationAdd;
    RadioGroup rgType;
    RadioGroup rgProject;
    /**
     * Header text above the rows, switched by ServiceTypeChange between the member-data label and
     * the contact label.
     */
    TextView tvTip;

    /**
     * Shared by both radio groups: it dispatches on the group id, then on the checked id. Any
     * change rebuilds the person rows from scratch with addPeople(true), so text already typed
     * into rows is discarded.
     */
    private OnCheckedChangeListener rgListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The isChecked checks below make only the newly selected button act.
            RadioButton rb = (RadioButton) group.findViewById(checkedId);
            switch (group.getId()) {
                case R.id.rgType:
                    switch (checkedId) {
                        case R.id.rbPhoto:
                            if (rb.isChecked()) {
                                type = 0;
                                // type is assigned before the rebuild so that ServiceTypeChange
                                // lays out the new row for the new mode.
                                addPeople(true);
                                Photo(true);
                            }
                            break;
                        case R.id.rbIndeed:
                            if (rb.isChecked()) {
                                type = 1;
                                addPeople(true);
                                Photo(false);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.rgProject:
                    switch (checkedId) {
                        case R.id.rbHome:
                            if (rb.isChecked()) {
                                // position is assigned before the rebuild so that PositionChange
                                // labels the new row as relation or job title.
                                position = 0;
                                addPeople(true);
                            }
                            break;
                        case R.id.rbCompany:
                            if (rb.isChecked()) {
                                position = 1;
                                addPeople(true);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the AQuery of the most recently inflated row (set in initDescription); a country code
     * returned by DescriptionAct is written into that row's tvDescription.
     */
    private AQuery aQuery;
    /**
     * Grid data: one {"path": ...} object per chosen photo, plus a trailing empty object that acts
     * as the add tile while fewer than 10 entries exist.
     */
    private List<JSONObject> imgListObject = new ArrayList<>();
    /**
     * Picker obtained when the add tile is tapped; onActivityResult reads the camera file path
     * from it.
     */
    SelectImage_Five selectImage;
    //图片——adapter
    private SelectImageAdapter adapter;

    //父文件夹
    private String path = Environment.getExternalStorageDirectory() + "/yds/";

    /**
     * True exactly when changeImage appended the trailing add tile.
     */
    private boolean canAdd = true;

    //选中的图片
    private List<String> photoList = new ArrayList<>();

    /**
     * Request codes matched in onActivityResult for camera and gallery results.
     */
    private final int CAMERA = 1;
    private final int PHOTO = 2;
    //请风水项目(0:家居、1:公司)
    private int position;
    //请风水方式(0:上传图片请风水、1:约人当面请风水)
    private int type;
    /**
     * 成员
     */
    private List<View> listPeople=new ArrayList<View>();
    //支付0支付宝1微信2余额3积分4虚拟完成
    int payType = 0;

    /**
     * Root view of the example-image dialog built in showAg.
     */
    private View agView;
    AutoScrollViewPager mViewPager;
    CirclePageIndicator mPageIndicator;
    /**
     * Anchor view for the pay-password popup, looked up in showPayPwd.
     */
    View viewTop;

    /**
     * Compressed upload copies from the latest LoadCreate; deleteTemp removes them in onDestroy.
     */
    private List<File> path_temp=new ArrayList<>();
    /**
     * Taken from the launch bundle; it stays null if no bundle was given, and LoadSend parses it
     * as a double for the pay sheet.
     */
    String price;
    // 2、初始Value
    @Override
    public int bindLayout() {
        return R.layout.a_ask_geomancy;
    }

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            price = parms.getString("price");
        }
    }

    // 3、初始view
    @Override
    public void initView() {
        setTitle("风水服务","",true);

        llPeople =(LinearLayout) aq.id(R.id.llPeople).getView();
        llOperationAdd = (LinearLayout)aq.id(R.id.llOperationAdd).getView();
        rgType = (RadioGroup)aq.id(R.id.rgType).getView();
        rgProject = (RadioGroup)aq.id(R.id.rgProject).getView();
        tvTip = (TextView)aq.id(R.id.tvTip).getView();
        gridView = (WithScrollGridView) aq.id(R.id.gridView).getView();
        // These four views all route to onClick below.
        aq.id(R.id.llAddPeople).clicked(this);
        aq.id(R.id.btnEnter).clicked(this);
        aq.id(R.id.btnService).clicked(this);
        aq.id(R.id.tvAg).clicked(this);
        // Order matters: the pay receiver is registered first, the radio listeners are attached
        // before the first row is built with the default type 0 and position 0, and the example
        // images are requested up front so tvAg has data to show.
        initWx();
        initRG();
        addPeople(true);
        initGridView();
        LoadAg();
    }

    private void initRG() {
        rgType.setOnCheckedChangeListener(rgListener);
        rgProject.setOnCheckedChangeListener(rgListener);
    }
    // 位置图观风水
    private void Photo(boolean show) {
        // The photo section is visible only in photo mode (type 0).
        if(show){
            aq.id(R.id.llPhoto).visible();
        }else{
            aq.id(R.id.llPhoto).gone();
        }
    }

    /**
     * Creates the adapter once, draws the initial grid (just the add tile), and wires tile taps to
     * the picker and delete buttons to photo removal.
     */
    private void initGridView() {
        if(adapter==null)
            adapter = new SelectImageAdapter(act,imgListObject,R.layout.item_select_image);
        changeImage();
        // 条目点击
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker opens only when isPermission accepts the requested permission set.
                String[] PERMISSIONS = PermissionUtils.permission(true,true,false,true);
                if(isPermission(PERMISSIONS)) {
                    // Only the last cell opens the picker, and only while it is the add tile; for
                    // example, with 3 photos there are 4 cells and only position 3 reacts.
                    if (position == imgListObject.size() - 1 && canAdd) {
                        selectImage = SelectImage_Five.getInstance();
                        selectImage.show(act);
                        // The picker receives the grid's list itself.
                        selectImage.setImgListObject(imgListObject);
                    }
                }
            }
        });
        adapter.setViewClick(new SelectImageAdapter.ViewClick() {
            @Override
            public void onViewClick(View v,int position) {
                switch (v.getId()) {
                    case R.id.ivDel:
                        // The grid is rebuilt from photoList by changeImage right after, so the
                        // photoList removal is what decides the result.
                        if (canAdd) {
                            imgListObject.remove(imgListObject.size() - 1);
                        }
                        photoList.remove(position);
                        changeImage();
                        break;
                }
            }
        });
    }

    //改变GridView UI
    private void changeImage() {
        // Rebuilds the grid data entirely from photoList each time.
        imgListObject.clear();
        if(photoList.size()!=0) {
            for (int i = 0; i < photoList.size(); i++) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("path", photoList.get(i));
                    imgListObject.add(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // With 0–9 entries, an add tile is appended (for example 9 photos give 10 cells); at 10 or
        // more, no tile is appended and canAdd turns false.
        if(imgListObject.size()<10) {
            canAdd = true;
            JSONObject obj = new JSONObject();
            imgListObject.add(obj);
        }else{
            canAdd = false;
        }
        // Setting the adapter again forces the grid to redraw from the rebuilt list.
        gridView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA:
                    // The camera result carries no path; the path comes from the picker that
                    // launched it.
                    photoList.add(selectImage.getPathStr());
                    changeImage();
                    break;
                case PHOTO:
                    // The gallery returns its selection as a serializable list under "PHOTOS",
                    // appended after any existing photos.
                    List<String> photos = (List<String>) data.getSerializableExtra("PHOTOS");
                    photoList.addAll(photos);
                    changeImage();
                    break;
                // The returned code is passed through DescriptionTool and shown in the row that
                // aQuery currently points to.
                case DescriptionAct.CODE:
                    if(data!=null) {
                        String str = data.getStringExtra("data");
                        if (!StringUtil.isEmpty(str)) {
                            DescriptionTool.getInstance().getDescriptionStr(str);//验证是否包含国家码
                            aQuery.id(R.id.tvDescription).text(DescriptionTool.getInstance().getCode());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Also stores position; 0 labels the row as relation and 1 as job title, and any other value
     * leaves the layout's defaults.
     */
    private void PositionChange(int position, TextView tv, EditText et) {
        this.position = position;
        switch (position) {
            case 0:
                tv.setText("关系");
                et.setHint("请输入关系");
                break;
            case 1:
                tv.setText("职务");
                et.setHint("请输入职务");
                break;
        }
    }

    //更改请风水方式
    //0云端请风水
    //1约人请风水
    private void ServiceTypeChange(int type,LinearLayout llMobile,LinearLayout llData) {
        this.type = type;
        switch (type) {
            case 0:
                llMobile.setVisibility(View.GONE);
                llData.setVisibility(View.VISIBLE);
                llOperationAdd.setVisibility(View.VISIBLE);
                tvTip.setText("成员资料");
                break;
            case 1:
                llMobile.setVisibility(View.VISIBLE);
                llData.setVisibility(View.GONE);
                llOperationAdd.setVisibility(View.GONE);
                tvTip.setText("联系人");
                break;
        }
    }


    // radiogoup使child是否可用
    private void RGEnable(RadioGroup rg, boolean enabled) {
        int len = rg.getChildCount();
        for (int i = 0; i < len; i++) {
            rg.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnEnter:// 确定

            // LoadSend validates the form and either submits it directly or goes through payment
            // first.
            LoadSend();

            break;
        case R.id.btnService://我的请风水
            BaseStartActivity(ServiceAct.class);
            break;
        case R.id.llAddPeople://添加成员
            addPeople(false);
            break;
            case R.id.tvAg://云端风水例图
                // Shows whatever LoadAg stored; the list is empty until that request has returned.
                showAg(exampleListObject);
                break;
        }
    }

    /**
     * Builds a new dialog on each call, with a pager over the given example objects, a page
     * indicator bound to it, and a close button that dismisses the builder.
     */
    private void showAg(List<JSONObject> listObject) {
        builder = new MyDialog.Builder(act, R.layout.d_ag);
        builder.create().show();
        agView = builder.dialogView();
        AQuery aqu= new AQuery(agView);
        //关闭
        aqu.id(R.id.ivCancel).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss1();
            }
        });
        mViewPager = (AutoScrollViewPager) aqu.id(R.id.vp_indiana).getView();
        mPageIndicator = (CirclePageIndicator) aqu.id(R.id.cpi_indiana).getView();
        AgImageAdapter adapter = new AgImageAdapter(act, listObject, R.layout.item_ag_image);
        mViewPager.setAdapter(adapter);
        mViewPager.setInterval(86400000);
        mPageIndicator.setViewPager(mViewPager);
    }

    /**
     * 初始成员
     */
    private void addPeople(boolean removeAll) {
        // true discards every existing row before adding one; false appends one row to those
        // already present.
        if(removeAll) {
            llPeople.removeAllViews();
            listPeople.clear();
        }
        addPeople(position,type);
    }

    /**
     * Inflates one person row, configures it for the current mode and project, and registers it in
     * both llPeople and listPeople.
     */
    private synchronized void addPeople(int position,int type) {
    	final View view=View.inflate(act, R.layout.item_add_people, null);

        AQuery aQuery=new AQuery(view);

        TextView tvPosition = (TextView) aQuery.id(R.id.tvPosition).getView();
        EditText etPosition = (EditText) aQuery.id(R.id.etPosition).getView();
        LinearLayout llMobile=(LinearLayout) aQuery.id(R.id.llMobile).getView();
        initDescription(aQuery);
        LinearLayout llData=(LinearLayout) aQuery.id(R.id.llData).getView();
        TextView tvBirthday=(TextView) aQuery.id(R.id.tvBirthday).getView();
        // The picked date is written as text into the tapped view; getParams_2 later reads that
        // text as the birthday.
        tvBirthday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				BirthdayTimeNewView birthday=new BirthdayTimeNewView();
				birthday.setShowHour(true);
				birthday.show(act, v);
				birthday.setListener(new BirthdayTimeNewView.BDResultListener() {
					@Override
					public void onResultListener(String data, int year, int month, int day, int hour, int bt) {
						if(v instanceof TextView){
							TextView tvBirthday=(TextView) v;
							tvBirthday.setText(data);
						}
					}
				});
			}
		});
        
        // Removes this row from the screen and from the list; when one row is left, its delete
        // button is hidden and remembered in oneDelView.
        LinearLayout llDel=(LinearLayout) aQuery.id(R.id.llDel).visible().clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                llPeople.removeView(view);
                listPeople.remove(view);

                if(listPeople.size() ==1){//剩最后一个不显示
					View view=listPeople.get(0);
					oneDelView=view.findViewById(R.id.llDel);
					oneDelView.setVisibility(View.GONE);
                }
            }
        }).getView();
        // The row is configured before it is added, so it never appears with the previous mode's
        // layout.
        ServiceTypeChange(type, llMobile, llData);
        PositionChange(position,tvPosition,etPosition);

        listPeople.add(view);//将所有成员添加至集合
        llPeople.addView(view);

        // The first row gets no delete button; adding a second row shows both its own button and
        // the previously hidden one.
        if(listPeople.size() ==1){//剩最后一个不显示
            llDel.setVisibility(View.GONE);
            oneDelView=llDel;
        }else{//>=2都显示
        	 llDel.setVisibility(View.VISIBLE);
        	 if(oneDelView!=null){
        		 oneDelView.setVisibility(View.VISIBLE);
			}
        }
    }

    /**
     * 初始国家码
     */
    private void initDescription(AQuery aq) {
        // Overwritten for every inflated row, so country-code results land in the newest row.
        aQuery = aq;
        aq.id(R.id.tvDescription).text(getStr(DescriptionTool.getInstance().getCode(), ""));
        aq.id(R.id.llDescription).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // The result returns under DescriptionAct.CODE and is handled in onActivityResult.
                BaseStartActivity(DescriptionAct.class, data, DescriptionAct.CODE);
            }
        });
    }

    /**
     * getParams_2 returns null after showing a toast when validation fails, and nothing is sent.
     * In-person mode skips payment with payType 4; photo mode opens the pay sheet for the launch
     * price.
     */
    private void LoadSend() {
        final Map<String, String> params = getParams_2();
        if(params!=null) {
            if(type==1) {
                payType = 4;
                params.put("payType",payType+"");
                LoadCreate(params);
            }else {
                PayView payView = new PayView();
                payView.setType(0);
                payView.showPay(act, Double.parseDouble(price));
                payView.setSelectListener(new PayView.SelectListener() {
                    @Override
                    public void onSelectListener(int payType) {
                        AskGeomancyAct.this.payType = payType;
                        // Pay types 2, 3 and 4 need the pay password first, while 0 and 1 submit
                        // at once. The field is set first because analysis branches on it when the
                        // reply arrives.
                        if (payType == 2 || payType == 3 || payType == 4) {
                            showPayPwd(params);
                        } else {
                            params.put("payType", payType + "");
                            LoadCreate(params);
                        }
                    }
                });
            }
        }
    }

    private PayPwdPopupWindow payPwd;
    private void showPayPwd(final Map<String, String> params) {
        viewTop = aq.id(R.id.viewTop).getView();
        // Without a pay password, only a tip is shown and no order is sent.
        if(!UserData.getInstance().getPayPwd()){//未设置支付密码
            showTip("支付密码未设置", 3);
        }else {//已设置支付密码
            payPwd = new PayPwdPopupWindow();
            payPwd.show(act, viewTop);
            payPwd.setResultListener(new PayPwdPopupWindow.ResultListener() {
                @Override
                public void onSelectListener(View v, int state) {

                }

                @Override
                public void onResult(String pwd) {
                    params.put("payType", payType + "");
                    params.put("payPwd", pwd);
                    LoadCreate(params);
                }
            });
        }
    }

    /**
     * Builds the order form from the rows and fields, or returns null after a toast at the first
     * invalid value. Rows are checked in order: name, then relation or title, then birthday.
     */
    private Map<String, String> getParams_2(){
        int genre = type;
        int item = position;
        String address=getStr(R.id.etAddress);
        String remark=getStr(R.id.etRemark);
        Map<String, String> params = new HashMap<>();
        if(genre==0) {//云端请风水
            JSONArray ja = new JSONArray();
            for (int i = 0; i < listPeople.size(); i++) {
                View view = listPeople.get(i);
                EditText etName = (EditText) view.findViewById(R.id.etName);
                EditText etPosition = (EditText) view.findViewById(R.id.etPosition);
                TextView tvBirthday = (TextView) view.findViewById(R.id.tvBirthday);
                String name = etName.getText().toString();
                String relation = etPosition.getText().toString();
                String birthday = tvBirthday.getText().toString();
                if (StringUtil.isEmpty(name)) {
                    showToast("姓名不能为空");
                    return null;
                } else if (StringUtil.isEmpty(relation)) {
					// The missing-field label follows the selected project, so the same rule as
					// PositionChange applies.
					String str = "关系";
					if(this.position != 0){
						str = "职务";
					}
                    showToast(str + "不能为空");
                    return null;
                } else if (StringUtil.isEmpty(birthday)) {
                    showToast("请先选择生日");
                    return null;
                }

                JSONObject obj = new JSONObject();
                try {
                    obj.put("name", name);
                    obj.put("relation", relation);
                    obj.put("birthday", birthday);
                    ja.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sent as a JSON array string, for example two rows become
            // [{"name":…,"relation":…,"birthday":…},{…}].
            params.put("member", ja.toString());
        }else{
            // In-person mode reads only the first row, as the contact.
            if(listPeople.size()>0) {
                View view = listPeople.get(0);
                EditText etName = (EditText) view.findViewById(R.id.etName);
                EditText etMobile = (EditText) view.findViewById(R.id.etMobile);
                String name = etName.getText().toString();
                String mobile = etMobile.getText().toString();
                if (StringUtil.isEmpty(name)) {
                    showToast("联系人姓名不能为空");
                    return null;
                } else if (StringUtil.isEmpty(mobile)) {
                    showToast("联系人手机号码不能为空");
                    return null;
                } else if(!StringUtil.isMobile(DescriptionTool.getInstance().getCodeNoAdd(), mobile)){
                    showToast("联系人手机号码格式不正确");
                    return null;
                }
                params.put("contactName", name.trim());
                params.put("contactMobile", DescriptionTool.getInstance().getCodeAndMobile(mobile.trim()));
            }
        }
        	
		// These checks run after the row checks: photo mode needs at least one photo, and both
		// modes need an address.
		if(genre==0 && photoList.size()==0){
			showToast("图观风水必须选择至少一张图片");
			params = null;
		}else if(StringUtil.isEmpty(address)){
			showToast("详细地址不能为空");
			params = null;
		}else {
            params.put("address", address);
            params.put("remark", remark);
            params.put("genre", genre + "");
            params.put("item", item + "");
            // Holds the current field value; LoadSend replaces payType once the method is known.
            params.put("payType", payType + "");
            params.put("sessionId", UserData.getInstance().getSessionId());
        }
        return params;
    }

    /**
     * In photo mode, each photo is compressed into path/image/ under a timestamped name with the
     * 480 and 800 size arguments, and each resulting regular file is attached under image1, image2
     * and so on by its photoList index. It is sent as request id 0.
     */
    private void LoadCreate(Map<String, String> params) {
        Map<String, File> fileMap = new HashMap<>();
        if(type==0) {
            path_temp.clear();
            for (int i = 0; i < photoList.size(); i++) {
                String path = ImageUtils.decodeSampledBitmapFromResource(photoList.get(i),
                        this.path + "image/", "yds_" + System.currentTimeMillis() + ".jpg", 480, 800);//压缩图片,降低图片质量
                System.out.println("file path:" + path);

                File file = new File(path);
                if (file.isFile()) {
                    path_temp.add(file);
                    // Keys follow the photo index, so three photos give image1, image2 and image3.
                    fileMap.put("image" + (i + 1), file);
                }
            }
        }
        HttpTool.getInstance(act).HttpUpLoadMultiFiles(0, CloubApi.wantaskFengshuiCreateOrder, params, fileMap,
                listener);
    }

    /**
     * Request id 1 with no parameters; its reply fills exampleListObject.
     */
    private void LoadAg() {
        Map<String, String> params = new HashMap<>();
        HttpTool.getInstance(act).HttpLoad(1, CloubApi.wantaskFengshuiExample,
                params, listener);
    }

    /**
     * Each callback posts its work to runOnUiThread, so loading indicators, toasts and analysis
     * run on the main thread.
     */
    private ResultListener listener = new ResultListener() {
        @Override
        public void state(final int id,final boolean isStartOrEnd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isStartOrEnd)
                        showLoading();
                    else
                        hiddenLoading();
                }
            });

        }

        @Override
        public void fail(int id, Call call, Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("服务器异常");
                }
            });

        }

        @Override
        public void success(final int id, Call call, Response response,
                            final JSONObject obj) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    analysis(id,obj);
                }
            });
        }
    };
    /**
     * A code of 2 triggers the login handling for any request. For id 0, code 1 continues by
     * payType, codes 5 and 4 show tips, and anything else shows desc. Id 1 loads the examples.
     */
    private void analysis(int id, JSONObject obj) {
        int code = obj.optInt("code");
        String desc = obj.optString("desc");
        if (code == 2) {
            isLogin(true, true);
        }else{
            switch (id) {
                case 0:
                    if (code == 1) {//成功
                        // Alipay receives data as an order string and WeChat as an object; for
                        // balance, points and the no-payment case the order is already settled, so
                        // the screen goes straight to the records page.
                        switch (payType) {
                            case 0://支付宝
                                payAlipay(obj);
                                break;
                            case 1://微信
                                payWx(obj);
                                break;
                            case 2://余额
                            case 3://积分
                                showToast(desc);
                                paySuccess();
                                break;
                            case 4://虚拟
                                showToast(desc);
                                paySuccess();
                                break;
                        }
                    } else if (code == 5) {
                        showTip(desc, 3);
                    } else if (code == 4) {
                        showTip(desc, -1);
                    }else if(code==2){//退出登录
                        isLogin(true,true);
                    } else {
                        showToast(desc);
                    }
                    break;
                case 1:
                    showExample(obj);
                    break;
            }
        }
    }
    List<JSONObject> exampleListObject=new ArrayList<JSONObject>();
    /**
     * Replaces the example list with the non-null objects in data; a missing or empty array leaves
     * it empty.
     */
    protected void showExample(JSONObject data) {
        exampleListObject.clear();
        JSONArray ja=data.optJSONArray("data");
        if(ja!=null && ja.length()>0){
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj=ja.optJSONObject(i);
                if(obj!=null){
                    exampleListObject.add(obj);
                }
            }
        }
    }

    /******************************************* 支付相关 *********************************************/
    private IWXAPI wxApi;
    /**
     * Registers the app id with the WeChat API, then the broadcast receiver that carries WeChat
     * pay results back.
     */
    private void initWx() {
        wxApi = WXAPIFactory.createWXAPI(act, Constant.WX_APP_ID, false);
        wxApi.registerApp(Constant.WX_APP_ID);
        initReceiver();
    }

    private PayReceiver payReceiver;
    /**
     * Listens for Constant.PAY_ACTION broadcasts; onDestroy unregisters it.
     */
    private void initReceiver() {
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PAY_ACTION);
        act.registerReceiver(payReceiver, filter);
    }
    /**
     * 微信支付
     */
    private void payWx(JSONObject obj) {
        // Marks this screen as the pay origin so PayReceiver reacts only to this screen's WeChat
        // results.
        Constant.pay_type = Constant.pay_ask_geomancy;

        JSONObject json = obj.optJSONObject("data");
        if (json != null) {
            // Each PayReq field is copied from the same-named key in the server's data object.
            PayReq req = new PayReq();
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.packageValue = json.optString("package");
            req.sign = json.optString("sign");
            req.extData = "app data"; // optional
            showToast("正在调起支付");
            // The outcome arrives later as a broadcast handled by PayReceiver.
            wxApi.sendReq(req);
        }else {
            showToast("返回错误");
        }
    }

    private static final int SDK_PAY_FLAG = 1001;
    /**
     * 支付宝支付
     */
    private void payAlipay(JSONObject obj) {
        // The order string goes whole to PayTask.payV2 on a new thread, and the result map is
        // handed back to the main thread through mHandler.
        final String orderInfo = obj.optString("data");
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(AskGeomancyAct.this.act);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Only a resultStatus of "9000" leads to paySuccess; any other status shows the failure toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess();
                    } else {
                        payError();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Compared with the broadcast's "data" extra; a missing extra reads as -1 and therefore counts
     * as PAY_ERROR.
     */
    private static final int PAY_SUCCESS = 0;
    private static final int PAY_ERROR = -1;
    private static final int PAY_CANCEL = -2;

    private void payError(){
        showToast("支付失败");
    }

    /**
     * Unregisters the pay receiver and deletes the compressed upload copies when the screen goes
     * away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payReceiver != null) {
            act.unregisterReceiver(payReceiver);
            payReceiver = null;
        }
        deleteTemp();
    }

    /**
     * Opens the service records at index 0 and closes this screen, so back does not return to the
     * form.
     */
    private void paySuccess() {
        Bundle data = new Bundle();
        data.putInt("index", 0);
        BaseStartActivity(ServiceRecordAct.class, data);
        finish();
    }

    /**
     * Maps the WeChat result code in the broadcast to success or to the failure toast; cancel is
     * treated the same as failure.
     */
    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts tagged for another screen's payment are ignored.
            if (Constant.pay_type == Constant.pay_ask_geomancy) {
                int data = intent.getIntExtra("data", -1);
                if (data == PAY_SUCCESS) {
                    paySuccess();
                } else if (data == PAY_ERROR) {
                    payError();
                } else if (data == PAY_CANCEL) {
                    payError();
                }
            }
        }
    }

    /**
     * Deletes each tracked upload copy that still exists as a regular file.
     */
    private void deleteTemp() {
        for (int j = 0; j < path_temp.size(); j++) {
            File file = path_temp.get(j);
            if(file.isFile()) {
                file.delete();
            }
        }
    }
}
