/*
 * Shows the detail page for one service record: it reads a record id from the launch extras,
 * requests the full record from the server, and fills the page with what comes back. The request
 * is chosen by the `type` extra. Its callbacks go through `listener` on the UI thread to
 * `analysis`, then `showData`, then `DescType`. `DescType` turns `type` plus the response's `item`
 * and `genre` into a `Type` value, stored in `serviceType`, and passes it to `ChangeType`.
 * `ChangeType` picks the include layout. `ChangeView` then inflates that layout into `include` and
 * fills it from the shared `dataObj`, switching on `serviceType` rather than on the layout.
 * `ServiceResult` fills the result HTML and the recommended goods only when the record is no
 * longer waiting for service.
 */
package com.cn.ralronor.yzx.ui.five.five2.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.qt.aq.AQuery;
import com.cn.qt.common.view.WithScrollGridView;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.ImageAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.four.act.ShopDescAct;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.DebugUtil;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.WebViewUtil;
import com.cn.ralronor.yzx.utils.bigimg.BigImageAct;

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
 * DataType:
 * type:0 风水 item 0:居家风水 1企业风水 1： 0:图观风水 1:实地勘探
 * type:1 改名 item 0:取名 1：改名 0:个人命名 1:公司命名
 * type:2 吉日
 */

public class ServiceRecordDescAct extends QTBaseActivity {


    /**
     * type:0 风水  1 改名  2 吉日
     */
    int type = 0;

    /**
     * Container that holds exactly one inflated service layout at a time; `ChangeView` empties it
     * before each inflate.
     */
    LinearLayout include;
    /**
     * Receives the service result HTML from `ServiceResult`; it stays empty while the record is
     * still pending.
     */
    WebView webView;
    /**
     * Holds one inflated row per recommended goods item, built by `addGoods`.
     */
    LinearLayout llServiceRecommend;

    /**
     * The record handed in by the caller as a JSON string. Only its `id` is read, to build the
     * detail request. It stays null when the extra is missing or does not parse, and `LoadData`
     * then closes the page.
     */
    JSONObject obj;
    /**
     * The record detail returned by the server. `showData` assigns it before any layout is
     * inflated, and every later `ChangeView` call reads its fields from here.
     */
    JSONObject dataObj;
    private int itemLayoutId;

    @Override
    public int bindLayout() {
        return R.layout.a_service_record_desc;
    }

    @Override
    public void initParms(Bundle parms) {
        // A missing Bundle leaves `type` at 0 and `obj` at null. `getInt` also yields 0 when the
        // key is absent, so an unspecified type is treated as feng shui.
        if (parms != null) {
            type = parms.getInt("type");
            String data = parms.getString("data");
            if (!StringUtil.isEmpty(data)) {
                try {
                    // A malformed string only prints the stack trace and leaves `obj` null;
                    // `LoadData` turns that into a toast and `finish()`.
                    obj = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initView() {
        setTitle("服务详情", "", true);

        // Only type 2 hides the `llType` row, because `DescType` never sets a genre label for that
        // type.
        switch (type) {
            case 2:
                aq.id(R.id.llType).gone();
                break;
        }

        // These lookups must happen before `LoadData`, because the response handlers write into
        // `webView` and `llServiceRecommend` and inflate into `include`.
        include = (LinearLayout) aq.id(R.id.include).getView();
        webView = aq.id(R.id.webView).getWebView();
        llServiceRecommend = (LinearLayout) aq.id(R.id.llServiceRecommend).getView();

        LoadData();
    }

    /**
     * Click counter for `onRightClick`; it cycles through the values 0 to 11.
     */
    private int i = 0;
    /**
     * Chosen by `DescType` from the server data. Until a response arrives it keeps the `MAPVIEW`
     * default, and for type 2 with an unmatched item it keeps whatever value it already had.
     */
    private Type serviceType = Type.MAPVIEW;
    /**
     * Prefix put in front of every birthday shown in the include layouts and in the people rows.
     */
    String birthdayTip = "生辰:  ";

    /**
     * Each press of the title bar's right button advances the counter and shows the next layout.
     * Starting from 0, presses give layouts 1, 2, …, 11, then 0 again, because 12 wraps to 0. Only
     * the layout changes: `ChangeView` still fills it according to `serviceType`, and it reads
     * `dataObj` right away, so a press is expected only after `showData` has run.
     */
    @Override
    public void onRightClick(View view) {
        i++;
        if (i > 11) {
            i = 0;
        }
        ChangeType(i);
    }

    /**
     * Maps a layout index (a `Type` value or the counter above) to its include layout. Values
     * outside 0–11 match no case and leave the current layout untouched.
     */
    private void ChangeType(int type) {
        switch (type) {
            case 0:
                ChangeView(R.layout.include_service_record_0);
                break;
            case 1:
                ChangeView(R.layout.include_service_record_1);
                break;
            case 2:
                ChangeView(R.layout.include_service_record_2);
                break;
            case 3:
                ChangeView(R.layout.include_service_record_3);
                break;
            case 4:
                ChangeView(R.layout.include_service_record_4);
                break;
            case 5:
                ChangeView(R.layout.include_service_record_5);
                break;
            case 6:
                ChangeView(R.layout.include_service_record_6);
                break;
            // Values 7 and 8 share one layout; `ChangeView` tells them apart only by the address
            // label text.
            case 7:
            case 8:
                ChangeView(R.layout.include_service_record_7_8);
                break;
            case 9:
                ChangeView(R.layout.include_service_record_9);

                break;
            case 10:
                ChangeView(R.layout.include_service_record_10);
                break;
            case 11:
                ChangeView(R.layout.include_service_record_11);
                break;
        }
    }

    /**
     * Replaces the content of `include` with a fresh copy of `layoutId` and fills it from
     * `dataObj`. It also sets the shared date line at the end. View lookups go through a new
     * `AQuery` bound to the inflated view, so ids resolve inside that layout only.
     */
    private void ChangeView(int layoutId) {
        // Clearing first keeps a single layout in the container, even when `ChangeType` is called
        // again from `onRightClick`.
        include.removeAllViews();
        View view = View.inflate(act, layoutId, null);
        include.addView(view);
        final AQuery aqu = new AQuery(view);
        //具体的数据填充
        int item = dataObj.optInt("item");
        int genre = dataObj.optInt("genre");
        DebugUtil.error("service record data:" + dataObj.toString());
        // The switch uses the service kind, not `layoutId`, so the fields filled match the record
        // even when the layout was picked by the click counter.
        switch (serviceType.getValue()) {
            case 0:
                if (dataObj != null) {
                    String address = dataObj.optString("address");
                    aqu.id(R.id.tvAddress).text(getStr(address, ""));

                    LinearLayout llPeople = (LinearLayout) aqu.id(R.id.llPeople).getView();
                    WithScrollGridView gridView = (WithScrollGridView) aqu.id(R.id.gridView).getView();
                    //添加data填充
                    String member = dataObj.optString("member");
                    // Rows are cleared before re-adding, so repeated calls do not duplicate
                    // people. An empty `member` string leaves the list empty, and a non-array
                    // string is caught and also leaves it empty.
                    llPeople.removeAllViews();
                    if (!StringUtil.isEmpty(member)) {
                        try {
                            JSONArray memberJa = new JSONArray(member);
                            if (memberJa != null && memberJa.length() != 0) {
                                for (int i = 0; i < memberJa.length(); i++) {
                                    JSONObject memberItem = memberJa.optJSONObject(i);
                                    if (memberItem != null) {
                                        addPeopleItemView(llPeople, R.layout.include_service_record_desc_0, memberItem);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // `imgs` is a comma-separated list of image names. For example `"a.jpg,b.jpg"`
                    // gives two grid items `{image:"a.jpg"}` and `{image:"b.jpg"}`, plus two full
                    // URLs in `paths` for the viewer.
                    String imgs = dataObj.optString("imgs");

                    List<JSONObject> list = new ArrayList<JSONObject>();
                    final List<String> paths = new ArrayList<>();
                    // With no images the grid gets no adapter and shows nothing.
                    if (!StringUtil.isEmpty(imgs)) {
                        String[] images=imgs.split(",");
                        for(int i=0;i<images.length;i++){
                            JSONObject imgItem = new JSONObject();
                            try {
                                imgItem.put("image", images[i]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            list.add(imgItem);
                            // `paths` holds the same names with the image server prefix, in grid
                            // order, so a grid position indexes it directly.
                            paths.add(CloubApi.SERVLET_URL_IMAGE + images[i]);
                        }
                        ImageAdapter adapter = new ImageAdapter(act, list, R.layout.item_image);
                        gridView.setAdapter(adapter);
                        // Tapping grid cell `position` opens the big-image viewer on
                        // `paths.get(position)`.
                        adapter.setViewClick(new ImageAdapter.ViewClick() {
                            @Override
                            public void onViewClick(View v, int position) {
                                showBigImage(paths, position);
                            }
                        });
                    }

                }
                break;
            // On-site survey: address plus contact name and phone.
            case 1:
                if (dataObj != null) {
                    String addressINDEED = dataObj.optString("address");
                    aqu.id(R.id.tvAddress).text(getStr(addressINDEED, ""));
                    String contactNameINDEED = dataObj.optString("contactName");
                    aqu.id(R.id.tvName).text(getStr(contactNameINDEED, ""));
                    String contactMobileINDEED = dataObj.optString("contactMobile");
                    String areaCode = dataObj.optString("areaCode");
                    // Shown as plus sign, area code, space, number. For example areaCode `"86"`
                    // and number `"123"` give `"+86 123"`; a missing area code gives `"+ 123"`.
                    aqu.id(R.id.tvMobile).text("+" + areaCode + " " + getStr(contactMobileINDEED, ""));
                }
                break;
            case 2:
                if (dataObj != null) {
                    // Item 0 is a first-time naming and has no previous name to show; any other
                    // value is a rename and shows `oldName`.
                    if (item == 0) {
                        aqu.id(R.id.llOldName).gone();
                    } else {
                        aqu.id(R.id.llOldName).visible();
                        String oldName = dataObj.optString("oldName");
                        aqu.id(R.id.tvOldName).text(getStr(oldName, ""));
                    }

                    String birthday = dataObj.optString("birthday");
                    aqu.id(R.id.tvBirthday).text(getStr(birthday, ""));
                    // 0为男 1位女
                    int sex = dataObj.optInt("sex");
                    // Sex 0 shows male, and every other value, including a missing key (0 from
                    // `optInt`… which is male), follows the same test: only exactly 0 is male,
                    // anything else is female.
                    aqu.id(R.id.tvSex).text(sex == 0 ? "男" : "女");
                    String origin = dataObj.optString("origin");
                    aqu.id(R.id.tvOrigin).text(getStr(origin, ""));
                    String fatherName = dataObj.optString("fatherName");

                    // A father name with no zodiac still gets the zodiac prefix. For example name
                    // `"X"` and zodiac `""` give `"X 属"`. An empty name blanks the whole field.
                    if (StringUtil.isEmpty(fatherName)) {
                        aqu.id(R.id.tvFatherNameData).text("");
                    } else {
                        aqu.id(R.id.tvFatherNameData).text(fatherName + " 属" + dataObj.optString("fatherZodiac"));
                    }

                    String motherName = dataObj.optString("motherName");
                    if (StringUtil.isEmpty(motherName)) {
                        aqu.id(R.id.tvMotherNameData).text("");
                    } else {
                        aqu.id(R.id.tvMotherNameData).text(motherName + " 属" + dataObj.optString("motherZodiac"));
                    }
                    String likeName = dataObj.optString("likeName");
                    aqu.id(R.id.tvLikeName).text(getStr(likeName, ""));
                    String avoidName = dataObj.optString("avoidName");
                    aqu.id(R.id.tvAvoidName).text(getStr(avoidName, ""));
                    String genealogyName = dataObj.optString("genealogyName");
                    aqu.id(R.id.tvGenealogyName).text(getStr(genealogyName, ""));
                    String otherName = dataObj.optString("otherName");
                    aqu.id(R.id.tvOtherName).text(getStr(otherName, ""));
                }
                break;
            // Company naming: business fields, the legal person, and an optional member list built
            // with the same row layout as feng shui.
            case 3:
                if (dataObj != null) {
                    if (item == 0) {
                        aqu.id(R.id.llOldName).gone();
                    } else {
                        aqu.id(R.id.llOldName).visible();
                        String oldName = dataObj.optString("oldName");
                        aqu.id(R.id.tvOldName).text(getStr(oldName, ""));
                    }

                    String businessHead = dataObj.optString("businessHead");
                    aqu.id(R.id.tvBusinessHead).text(getStr(businessHead, ""));
                    String operation = dataObj.optString("operation");
                    aqu.id(R.id.tvOperation).text(getStr(operation, ""));
                    String likeName = dataObj.optString("likeName");
                    aqu.id(R.id.tvLikeName).text(getStr(likeName, ""));
                    String avoidName = dataObj.optString("avoidName");
                    aqu.id(R.id.tvAvoidName).text(getStr(avoidName, ""));

                    String legalName = dataObj.optString("legalName");
                    int sex = dataObj.optInt("sex");
                    // Legal name and sex are joined with one space, e.g. `"X 男"`. The sex text is
                    // always present, even when the name is empty.
                    aqu.id(R.id.tvLegalNameData).text(getStr(legalName, "") + " " + (sex == 0 ? "男" : "女"));

                    String birthday = dataObj.optString("birthday");
                    // The company birthday row carries the birthday prefix here, unlike the
                    // personal naming case.
                    aqu.id(R.id.tvBirthday).text(birthdayTip + getStr(birthday, ""));

                    LinearLayout llPeople = (LinearLayout) aqu.id(R.id.llPeople).getView();
                    //添加data填充
                    String member = dataObj.optString("member");
                    llPeople.removeAllViews();
                    if (!StringUtil.isEmpty(member)) {
                        try {
                            JSONArray memberJa = new JSONArray(member);
                            if (memberJa != null && memberJa.length() != 0) {
                                for (int i = 0; i < memberJa.length(); i++) {
                                    JSONObject memberItem = memberJa.optJSONObject(i);
                                    if (memberItem != null) {
                                        addPeopleItemView(llPeople, R.layout.include_service_record_desc_0, memberItem);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Here `owner` is itself a JSON object string with `name` and `birthday`. A parse
            // failure only prints the stack trace and leaves those two views as the layout defines
            // them, while the address is still filled.
            case 4:
                if (dataObj != null) {
                    String owner = dataObj.optString("owner");
                    if (!StringUtil.isEmpty(owner)) {
                        try {
                            JSONObject ownerObj = new JSONObject(owner);
                            String name = ownerObj.optString("name");
                            aqu.id(R.id.tvName).text(getStr(name, ""));
                            String birthday = ownerObj.optString("birthday");
                            aqu.id(R.id.tvBirthday).text(birthdayTip + getStr(birthday, ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String address = dataObj.optString("address");
                    aqu.id(R.id.tvAddress).text(getStr(address, ""));
                }
                break;
            case 5:
                if (dataObj != null) {
                    // `husband` and `wife` are each parsed independently, so a bad value for one
                    // spouse does not prevent the other from being shown.
                    String husband = dataObj.optString("husband");
                    if (!StringUtil.isEmpty(husband)) {
                        try {
                            JSONObject husbandObj = new JSONObject(husband);
                            if (husbandObj != null) {
                                String name = husbandObj.optString("name");
                                String birthday = husbandObj.optString("birthday");
                                aqu.id(R.id.tvHusbandName).text(getStr(name, ""));
                                // The birthday is appended without `getStr`, so its raw
                                // `optString` value, `""` when the key is absent, follows the
                                // prefix.
                                aqu.id(R.id.tvHusbandBirthday).text(birthdayTip + birthday);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String wife = dataObj.optString("wife");
                    if (!StringUtil.isEmpty(wife)) {
                        try {
                            JSONObject wifeObj = new JSONObject(wife);
                            if (wifeObj != null) {
                                String name = wifeObj.optString("name");
                                String birthday = wifeObj.optString("birthday");
                                aqu.id(R.id.tvWifeName).text(getStr(name, ""));
                                aqu.id(R.id.tvWifeBirthday).text(birthdayTip + birthday);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String address = dataObj.optString("address");
                    aqu.id(R.id.tvAddress).text(getStr(address, ""));
                }
                break;
            case 6:
                if (dataObj != null) {
                    // Unlike cases 4, 7, 8, 9 and 10, `owner` is used here as plain text, not
                    // parsed as JSON.
                    String owner = dataObj.optString("owner");
                    aqu.id(R.id.tvName).text(getStr(owner, ""));

                    LinearLayout llPeople = (LinearLayout) aqu.id(R.id.llPeople).getView();
                    //添加data填充
                    String member = dataObj.optString("member");
                    llPeople.removeAllViews();
                    if (!StringUtil.isEmpty(member)) {
                        try {
                            JSONArray memberJa = new JSONArray(member);
                            if (memberJa != null && memberJa.length() != 0) {
                                for (int i = 0; i < memberJa.length(); i++) {
                                    JSONObject memberItem = memberJa.optJSONObject(i);
                                    if (memberItem != null) {
                                        addPeopleItemView(llPeople, R.layout.include_service_record_desc_0, memberItem);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String address = dataObj.optString("address");
                    aqu.id(R.id.tvAddress).text(getStr(address, ""));
                }
                break;
            case 7:
            case 8:
                // The address label depends only on the value: 7 shows the new-home label, 8 the
                // new-company label. It is set through the activity-level `aq`, which finds the
                // view inside the just-added include.
                if (serviceType.getValue() == 7) {
                    aq.id(R.id.tvAddressTip).text("新迁地址:");
                } else {
                    aq.id(R.id.tvAddressTip).text("新公司地址:");
                }
                if (dataObj != null) {
                    String owner = dataObj.optString("owner");

                    if (!StringUtil.isEmpty(owner)) {
                        try {
                            JSONObject ownerObj = new JSONObject(owner);
                            String name = ownerObj.optString("name");
                            aqu.id(R.id.tvName).text(getStr(name, ""));
                            String birthday = ownerObj.optString("birthday");
                            aqu.id(R.id.tvBirthday).text(birthdayTip+ getStr(birthday, ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LinearLayout llPeople = (LinearLayout) aqu.id(R.id.llPeople).getView();
                    //添加data填充
                    String member = dataObj.optString("member");
                    llPeople.removeAllViews();
                    if (!StringUtil.isEmpty(member)) {
                        try {
                            JSONArray memberJa = new JSONArray(member);

                            if (memberJa != null && memberJa.length() != 0) {
                                for (int i = 0; i < memberJa.length(); i++) {
                                    JSONObject memberItem = memberJa.optJSONObject(i);
                                    if (memberItem != null) {
                                        // Cases 7 and 8 use the `desc_7` row layout, which
                                        // `addPeopleItemView` fills with name and zodiac instead
                                        // of birthday.
                                        addPeopleItemView(llPeople, R.layout.include_service_record_desc_7, memberItem);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String address = dataObj.optString("address");
                    aqu.id(R.id.tvAddress).text(getStr(address, ""));
                }
                break;
            // Marriage: the owner, then each spouse with an optional line for each of their
            // parents.
            case 9:
                if (dataObj != null) {
                    String owner = dataObj.optString("owner");

                    if (!StringUtil.isEmpty(owner)) {
                        try {
                            JSONObject ownerObj = new JSONObject(owner);
                            String name = ownerObj.optString("name");
                            aqu.id(R.id.tvName).text(getStr(name, ""));
                            String birthday = ownerObj.optString("birthday");
                            aqu.id(R.id.tvBirthday).text(birthdayTip + getStr(birthday, ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String husband = dataObj.optString("husband");
                    if (!StringUtil.isEmpty(husband)) {
                        try {
                            JSONObject husbandObj = new JSONObject(husband);
                            if (husbandObj != null) {
                                String name = husbandObj.optString("name");
                                String birthday = husbandObj.optString("birthday");
                                aqu.id(R.id.tvHusbandName).text(getStr(name, ""));
                                aqu.id(R.id.tvHusbandBirthday).text(birthdayTip+birthday);
                                String fatherName = husbandObj.optString("fatherName");
                                String fatherZodiac = husbandObj.optString("fatherZodiac");
                                String fatherAge = husbandObj.optString("fatherAge");

                                // Each parent part carries its own prefix only when present, so
                                // empty parts add nothing. For example name `"X"`, zodiac `""` and
                                // age `"50"` give `"父亲: X 50岁"`.
                                if (StringUtil.isEmpty(fatherName)) {
                                    fatherName = "";
                                } else {
                                    fatherName = "父亲: " + fatherName;
                                }

                                if (StringUtil.isEmpty(fatherZodiac)) {
                                    fatherZodiac = "";
                                } else {
                                    fatherZodiac = " 属" + fatherZodiac;
                                }

                                if (StringUtil.isEmpty(fatherAge)) {
                                    fatherAge = "";
                                } else {
                                    fatherAge = " " + fatherAge + "岁";
                                }
                                String fatherData = fatherName + fatherZodiac + fatherAge;
                                // When all three parts are empty the concatenation is `""` and the
                                // line is hidden rather than shown blank.
                                if (StringUtil.isEmpty(fatherData)) {
                                    aqu.id(R.id.tvHusbandFatherData).gone();
                                } else {
                                    aqu.id(R.id.tvHusbandFatherData).visible();
                                    aqu.id(R.id.tvHusbandFatherData).text(fatherData);
                                }

                                String motherName = husbandObj.optString("motherName");
                                String motherZodiac = husbandObj.optString("motherZodiac");
                                String motherAge = husbandObj.optString("motherAge");

                                if (StringUtil.isEmpty(motherName)) {
                                    motherName = "";
                                } else {
                                    motherName = "母亲: " + motherName;
                                }

                                if (StringUtil.isEmpty(motherZodiac)) {
                                    motherZodiac = "";
                                } else {
                                    motherZodiac = " 属" + motherZodiac;
                                }

                                if (StringUtil.isEmpty(motherAge)) {
                                    motherAge = "";
                                } else {
                                    motherAge = " " + motherAge + "岁";
                                }
                                // The mother line follows the same rule as the father line:
                                // present parts only, and the line is hidden when all are empty.
                                String motherData = motherName + motherZodiac + motherAge;
                                if (StringUtil.isEmpty(motherData)) {
                                    aqu.id(R.id.tvHusbandMotherData).gone();
                                } else {
                                    aqu.id(R.id.tvHusbandMotherData).visible();
                                    aqu.id(R.id.tvHusbandMotherData).text(motherData);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The wife block mirrors the husband block field for field, writing into the
                    // `tvWife*` views.
                    String wife = dataObj.optString("wife");
                    if (!StringUtil.isEmpty(wife)) {
                        try {
                            JSONObject wifeObj = new JSONObject(wife);
                            if (wifeObj != null) {
                                String name = wifeObj.optString("name");
                                String birthday = wifeObj.optString("birthday");
                                aqu.id(R.id.tvWifeName).text(getStr(name, ""));
                                aqu.id(R.id.tvWifeBirthday).text(birthdayTip+birthday);
                                String fatherName = wifeObj.optString("fatherName");
                                String fatherZodiac = wifeObj.optString("fatherZodiac");
                                String fatherAge = wifeObj.optString("fatherAge");

                                if (StringUtil.isEmpty(fatherName)) {
                                    fatherName = "";
                                } else {
                                    fatherName = "父亲: " + fatherName;
                                }

                                if (StringUtil.isEmpty(fatherZodiac)) {
                                    fatherZodiac = "";
                                } else {
                                    fatherZodiac = " 属" + fatherZodiac;
                                }

                                if (StringUtil.isEmpty(fatherAge)) {
                                    fatherAge = "";
                                } else {
                                    fatherAge = " " + fatherAge + "岁";
                                }
                                String fatherData = fatherName + fatherZodiac + fatherAge;
                                if (StringUtil.isEmpty(fatherData)) {
                                    aqu.id(R.id.tvWifeFatherData).gone();
                                } else {
                                    aqu.id(R.id.tvWifeFatherData).visible();
                                    aqu.id(R.id.tvWifeFatherData).text(fatherData);
                                }

                                String motherName = wifeObj.optString("motherName");
                                String motherZodiac = wifeObj.optString("motherZodiac");
                                String motherAge = wifeObj.optString("motherAge");

                                if (StringUtil.isEmpty(motherName)) {
                                    motherName = "";
                                } else {
                                    motherName = "母亲: " + motherName;
                                }

                                if (StringUtil.isEmpty(motherZodiac)) {
                                    motherZodiac = "";
                                } else {
                                    motherZodiac = " 属" + motherZodiac;
                                }

                                if (StringUtil.isEmpty(motherAge)) {
                                    motherAge = "";
                                } else {
                                    motherAge = " " + motherAge + "岁";
                                }
                                String motherData = motherName + motherZodiac + motherAge;
                                if (StringUtil.isEmpty(motherData)) {
                                    aqu.id(R.id.tvWifeMotherData).gone();
                                } else {
                                    aqu.id(R.id.tvWifeMotherData).visible();
                                    aqu.id(R.id.tvWifeMotherData).text(motherData);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Only the owner's name and birthday are shown; no address or members are filled for
            // this value.
            case 10:
                if (dataObj != null) {
                    String owner = dataObj.optString("owner");
                    if (!StringUtil.isEmpty(owner)) {
                        try {
                            JSONObject ownerObj = new JSONObject(owner);
                            String name = ownerObj.optString("name");
                            aqu.id(R.id.tvName).text(getStr(name, ""));
                            String birthday = ownerObj.optString("birthday");
                            aqu.id(R.id.tvBirthday).text(birthdayTip+getStr(birthday, ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;
            case 11:
                if (dataObj != null) {
                    String owner = dataObj.optString("owner");
                    aqu.id(R.id.tvName).text(getStr(owner, ""));
                    LinearLayout llPeople = (LinearLayout) aqu.id(R.id.llPeople).getView();
                    //添加data填充
                    String member = dataObj.optString("member");
                    llPeople.removeAllViews();
                    if (!StringUtil.isEmpty(member)) {
                        try {
                            // For this value `member` is an array of plain birthday strings, not
                            // objects.
                            JSONArray memberJa = new JSONArray(member);
                            if (memberJa != null && memberJa.length() != 0) {
                                for (int i = 0; i < memberJa.length(); i++) {
                                    String birthday = memberJa.optString(i);
                                    // Each birthday string is wrapped as `{birthday: value}` so
                                    // `addPeopleItemView` can read it like the other row kinds.
                                    JSONObject memberItem = new JSONObject();
                                    // A `put` failure jumps to the outer catch, which stops adding
                                    // any further rows.
                                    memberItem.put("birthday", birthday);
                                    if (memberItem != null) {
                                        addPeopleItemView(llPeople, R.layout.include_service_record_desc_7, memberItem);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String address = dataObj.optString("address");
                    aqu.id(R.id.tvAddress).text(getStr(address, ""));
                }
                break;
        }

        // Every layout shares this date line. A missing `month` or `day` reads as 0 through
        // `optInt`.
        if (dataObj != null) {
            int month = dataObj.optInt("month");
            int day = dataObj.optInt("day");
            // `day` 0 selects weekdays and any other value selects weekends. For example month 3
            // with day 0 gives `"3月  周一至周五"`.
            aqu.id(R.id.tvDate).text(month + "月  " + (day == 0 ? "周一至周五" : "周六至周日"));
        }
    }

    /**
     * Inflates one person row into `llItem` and fills it according to `serviceType`. Callers pass
     * `desc_0` for values 0, 3 and 6 and `desc_7` for 7, 8 and 11. Any other value inflates the
     * row but fills nothing.
     */
    private void addPeopleItemView(LinearLayout llItem, int layoutId, final JSONObject item) {
        View view = View.inflate(act, layoutId, null);
        llItem.addView(view);
        final AQuery aqu = new AQuery(view);
        switch (serviceType.getValue()) {
            case 0: {
                // Feng shui rows join name and relation with two spaces, and the relation is not
                // passed through `getStr`. The company row below uses one space and `getStr` on
                // both parts.
                aqu.id(R.id.tvNameData).text(getStr(item.optString("name"), "") + "  " + item.optString("relation"));
                aqu.id(R.id.tvBirthday).text(birthdayTip + getStr(item.optString("birthday"), ""));
                break;
            }
            case 3:
                aqu.id(R.id.tvNameData).text(getStr(item.optString("name"), "") + " " + getStr(item.optString("relation"), ""));
                aqu.id(R.id.tvBirthday).text(birthdayTip + getStr(item.optString("birthday"), ""));
                break;
            case 6:
                aqu.id(R.id.tvNameData).text(getStr(item.optString("name"), ""));
                aqu.id(R.id.tvBirthday).text(birthdayTip + getStr(item.optString("birthday"), ""));
                break;
            // Values 7 and 8 show name and zodiac on one line with no birthday.
            case 7:
                aqu.id(R.id.tvNameData).text(getStr(item.optString("name"), "") + " " + getStr(item.optString("zodiac"), ""));
                break;
            case 8:
                aqu.id(R.id.tvNameData).text(getStr(item.optString("name"), "") + " " + getStr(item.optString("zodiac"), ""));
                break;
            // Rows built from the wrapped birthday strings show only the prefixed birthday.
            case 11:
                aqu.id(R.id.tvNameData).text(birthdayTip + getStr(item.optString("birthday"), ""));
                break;
        }
    }

    /**
     * 网络请求
     */
    ResultListener listener = new ResultListener() {
        // Fires with `true` when a request starts and `false` when it ends. It is posted to the UI
        // thread because it shows or hides the loading view.
        @Override
        public void state(int id, boolean isStartOrEnd) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isStartOrEnd) {
                        showLoading();
                    } else {
                        hiddenLoading();
                    }
                }
            });
        }

        // Any request failure, whatever its id, shows the same server-error toast; the page stays
        // open.
        @Override
        public void fail(int id, Call call, final Exception e) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("服务器异常");
                }
            });
        }

        // The parsed JSON body is handed to `analysis` on the UI thread, since that path writes to
        // views.
        @Override
        public void success(final int id, Call call, Response response, final JSONObject obj) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    analysis(id, obj);
                }
            });
        }
    };

    /**
     * Picks the detail endpoint from `type`. The initial assignment already covers type 0 and also
     * serves as the fallback for any other value.
     */
    private void LoadData() {
        String url = CloubApi.wantaskFengshuiDetailOrder;
        switch (type) {
            case 0:
                url = CloubApi.wantaskFengshuiDetailOrder;
                break;
            case 1:
                url = CloubApi.wantaskRenameDetailOrder;
                break;
            case 2:
                url = CloubApi.wantaskJiriDetailOrder;
                break;
        }
        // Without a record there is no id to request, so the page is closed right away.
        if (obj == null) {
            showToast("服务记录信息异常");
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            // The id is sent as text. A record without an `id` key sends `"0"`, because `optInt`
            // defaults to 0.
            params.put("id", "" + obj.optInt("id"));
            // Request id 0 is the value `analysis` matches on. A different id would reach
            // `analysis` but match no case.
            HttpTool.getInstance(act).HttpLoad(0, url, params, listener);
        }

    }

    /**
     * Handles a server reply by request id. A null body or a `code` other than 1 shows a toast and
     * closes the page, so the page is never left half filled.
     */
    private void analysis(int id, JSONObject data) {
        if (data == null) {
            showToast("服务记录信息异常");
            finish();
        } else {

            switch (id) {
                case 0:
                    if (data.optInt("code") == 1) {
                        // The record itself sits under `data`; a missing key passes null, and
                        // `showData` handles that with a toast but keeps the page open.
                        JSONObject obj = data.optJSONObject("data");
                        showData(obj);
                    } else {
                        showToast("非法操作");
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * 显示数据
     *
     * @param data
     */
    private void showData(JSONObject data) {
        // A null record only shows a toast, leaving the page with its layout defaults.
        if (data == null) {
            showToast("服务记录信息异常");
        } else {
            // Must be set before `DescType`, because `DescType` ends by calling `ChangeView`,
            // which reads `dataObj`.
            dataObj = data;
            int item = data.optInt("item");
            int genre = data.optInt("genre");
            DescType(item, genre, data);
            String remark = data.optString("remark");
            aq.id(R.id.tvRemark).text(getStr(remark, ""));
        }
    }

    /**
     * Derives the project and type labels and `serviceType` from `type`, `item` and `genre`, then
     * fills the result section and shows the matching layout. For example type 1, item 1, genre 1
     * gives the labels `"改名"` and `"公司命名"` and `COMPANYNAME`, value 3, which loads
     * `include_service_record_3`.
     */
    private void DescType(int item, int genre, JSONObject data) {
        String itemStr = "";
        String genreStr = "";
        switch (type) {
            case 0:  //风水
                // Feng shui: only 0 counts as home and only `genre` 0 as map-based. Every other
                // value falls to the second label, and genre alone decides between `MAPVIEW` and
                // `INDEED`.
                if (item == 0) {
                    itemStr = "居家风水";
                } else {
                    itemStr = "企业风水";
                }
                if (genre == 0) {
                    genreStr = "图观风水";
                } else {
                    genreStr = "实地勘探";
                }
                serviceType = genre == 0 ? Type.MAPVIEW : Type.INDEED;
                break;
            case 1:  //改名
                if (item == 0) {
                    itemStr = "取名";
                } else {
                    itemStr = "改名";
                }

                if (genre == 0) {
                    genreStr = "个人命名";
                } else {
                    genreStr = "公司命名";
                }
                // For naming, genre 0 is personal (`PEOPLENAME`, value 2) and anything else is
                // company (`COMPANYNAME`, value 3).
                serviceType = genre == 0 ? Type.PEOPLENAME : Type.COMPANYNAME;
                break;
            case 2:  //吉日
                // Auspicious-day records take their project label from the server `name` field and
                // leave the genre label empty.
                itemStr = data.optString("name");
                // Items 0 to 7 map in order onto values 4 to 11. Any other item leaves
                // `serviceType` as it was.
                switch (item) {
                    case 0:
                        serviceType = Type.STARTBUILDING;
                        break;
                    case 1:
                        serviceType = Type.REGISTER;
                        break;
                    case 2:
                        serviceType = Type.MOVEHOME;
                        break;
                    case 3:
                        serviceType = Type.MOVECOMPANY;
                        break;
                    case 4:
                        serviceType = Type.STARTBUSINESS;
                        break;
                    case 5:
                        serviceType = Type.MARRIAGE;
                        break;
                    case 6:
                        serviceType = Type.CALMNERVES;
                        break;
                    case 7:
                        serviceType = Type.CALMNBED;
                        break;
                }
                break;
        }
        // The result section is filled before the layout is inflated; neither step depends on the
        // other.
        ServiceResult(data);
        aq.id(R.id.tvProject).text(itemStr);
        aq.id(R.id.tvType).text(genreStr);
        ChangeType(serviceType.getValue());
    }

    /**
     * Shows either the pending state or the finished result. `state` 1 means waiting for service;
     * every other value, including a missing key (0), is treated as finished.
     */
    private void ServiceResult(JSONObject data) {
        int state = data.optInt("state");//状态：1待服务
        // `tvState` is hidden on both paths, so the pending text set below is not visible while
        // the view stays hidden.
        aq.id(R.id.tvState).gone();
        if (state == 1) {
            aq.id(R.id.llResult).gone();
            aq.id(R.id.tvState).text("待服务");
        } else {
            aq.id(R.id.llResult).visible();
            String result = data.optString("result");
            JSONArray goodsList = data.optJSONArray("goodsList");

            // An empty result shows the fallback text `"暂无服务详情"` inside the web view.
            WebViewUtil.loadHtml(webView, getStr(result, "暂无服务详情"));
            // Old rows are removed only when the new list has items, so an empty or missing
            // `goodsList` adds nothing and removes nothing.
            if (goodsList != null && goodsList.length() > 0) {
                llServiceRecommend.removeAllViews();
                for (int i = 0; i < goodsList.length(); i++) {
                    JSONObject obj = goodsList.optJSONObject(i);
                    addGoods(obj);
                }
            }
        }
    }

    /**
     * Adds one recommended-goods row. A null entry from the array is skipped. Tapping the image
     * opens the shop detail page for that goods id.
     */
    private void addGoods(final JSONObject obj) {
        if (obj != null) {
            View view = View.inflate(act, R.layout.item_service_recommend, null);
            ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
            // The image URL is the image server prefix plus the item's `image` name; the `a39_16`
            // drawable is passed as the fallback image.
            ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE + obj.optString("image"), ivImage, R.drawable.a39_16);
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("id", obj.optInt("id"));
                    BaseStartActivity(ShopDescAct.class, data);
                }
            });
            llServiceRecommend.addView(view);
        }
    }

    /**
     * Service kinds. Each value's number doubles as the `ChangeType` layout index and as the
     * switch key in `ChangeView` and `addPeopleItemView`. The numbers equal the declaration order,
     * 0 to 11.
     */
    enum Type {
        MAPVIEW(0), INDEED(1), PEOPLENAME(2), COMPANYNAME(3), STARTBUILDING(4), REGISTER(5), MOVEHOME(6),
        MOVECOMPANY(7), STARTBUSINESS(8), MARRIAGE(9), CALMNERVES(10), CALMNBED(11);

        private int value;

        Type(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }

        public Type getInstance(int value) {
            return this;
        }
    }


    /**
     * The cast holds for the caller in `ChangeView`, which builds `paths` as an `ArrayList`. It
     * opens the viewer at `position` in that list.
     */
    public void showBigImage(List<String> paths, int position) {
        BigImageAct.ShowBigImage(act, position, (ArrayList<String>) paths, 0, false);
    }
}
