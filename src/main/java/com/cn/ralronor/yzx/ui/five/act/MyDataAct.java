/*
 * Shows the signed-in user's profile and lets the user change it. The user JSON comes from the
 * UserData cache or from the server via request id 0, and showData copies it into the rows.
 * Tapping a row either opens another edit screen or opens a dialog whose result goes to HttpUpdate
 * as request id 3. Each successful id 3 response fetches the profile again and redraws it. A new
 * avatar takes the path camera or gallery, then crop, then multipart upload, and the activity then
 * redraws itself from the updated user object. Logout is request id 2. Responses to ids 0, 2 and 3
 * all arrive in dataConstructor, which tells them apart by ajaxId.
 */
package com.cn.ralronor.yzx.ui.five.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.cn.qt.aq.AQuery;
import com.cn.qt.aq.callback.AjaxStatus;
import com.cn.qt.common.util.http.IDataConstructor;
import com.cn.ralronor.yzx.MainAct;
import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.bean.UserData;
import com.cn.ralronor.yzx.ui.five.five2.act.PayPwdAct;
import com.cn.ralronor.yzx.ui.login.LoginAct;
import com.cn.ralronor.yzx.ui.main.main2.EveryDayFortuneFgm;
import com.cn.ralronor.yzx.ui.two.two.fgm.SurNameFgm;
import com.cn.ralronor.yzx.url.CloubApi;
import com.cn.ralronor.yzx.url.tool.HttpTool;
import com.cn.ralronor.yzx.url.tool.ResultListener;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.HeadTool;
import com.cn.ralronor.yzx.utils.ImageHelper;
import com.cn.ralronor.yzx.utils.PermissionUtils;
import com.cn.ralronor.yzx.utils.PhotoUtils;
import com.cn.ralronor.yzx.utils.SelectPhoto;
import com.cn.ralronor.yzx.utils.SharedAccount;
import com.cn.ralronor.yzx.utils.StringUtil;
import com.cn.ralronor.yzx.utils.StringUtils;
import com.cn.ralronor.yzx.widget.CircleImageView;
import com.cn.ralronor.yzx.widget.MyDialog;
import com.cn.ralronor.yzx.widget.dialog.TipTitleView;
import com.cn.ralronor.yzx.widget.time.BirthdayTimeNewView;
import com.cn.ralronor.yzx.widget.time.HourView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDataAct extends QTBaseActivity implements View.OnClickListener {

    private CircleImageView ivHead;
    //相机
    private String path = Environment.getExternalStorageDirectory() + "/yds/";
    /**
     * Camera shots are written under cameraPaht and cropped results under cutCameraPaht. Both
     * folders sit inside the "yds" folder on external storage and are created on demand before
     * use.
     */
    private String cameraPaht = path + "camera/";
    private String cutCameraPaht = path + "cut_camera/";
    /**
     * imageUri holds the source image handed to the cropper: the camera target for CAMERA, or the
     * picked content for PHOTO. cropImageUri is where the cropped image is written.
     */
    private Uri imageUri;
    private Uri cropImageUri;
    //包含后缀名
    private String fileName;
    /**
     * pathStr is the full path of the camera target file; for a fileName of 12345.jpg it is
     * cameraPaht + "yds12345.jpg".
     */
    private String pathStr;
    /**
     * user caches the profile JSON from UserData. showData reloads it, and the avatar upload
     * writes the new "head" value straight into it.
     */
    private JSONObject user;
    private Button btnCancel, btnSubmit;
    private RadioGroup rgSex;
    private MyDialog.Builder builder;
    private View sexView;
    //性别0男 1女
    private int sexInt = 0;
    /**
     * birthType is set by the birthday picker and is sent with every "birthDate" update. It starts
     * at 1.
     */
    private int birthType = 1;

    /**
     * type is filled from the "type" extra in initParms and stays 0 when no bundle is passed.
     */
    int type = 0;

    public  MyDataAct(){

    }

    @Override
    public int bindLayout() {
        return R.layout.a_my_data;
    }

    @Override
    public void initParms(Bundle parms) {
        // parms can be null when the activity is started without extras, so the default of 0 is
        // kept in that case.
        if(parms!=null){
            type = parms.getInt("type");
        }
    }

    @Override
    public void initView() {
        setTitle("个人资料", "", true);
        // Every row below routes its taps to onClick, which switches on the view id.
        ivHead = (CircleImageView) aq.id(R.id.ivHead).getView();
        aq.id(R.id.llRealMsg1).clicked(this);
        aq.id(R.id.llNick).clicked(this);
        aq.id(R.id.llContact).clicked(this);
        aq.id(R.id.llMobile).clicked(this);
        aq.id(R.id.llAddress).clicked(this);
        aq.id(R.id.llPwd).clicked(this);
        aq.id(R.id.llMyQrCode).clicked(this);
        aq.id(R.id.llHead).clicked(this);
        aq.id(R.id.btnLogout).clicked(this);
        aq.id(R.id.llRealMsg).clicked(this);
        aq.id(R.id.ll_sex).clicked(this);
        aq.id(R.id.tvBirthday).clicked(this);
        aq.id(R.id.tvHour).clicked(this);
        aq.id(R.id.llPayPwd).clicked(this);
        // When isLogin(true,false) returns true, or no cached user exists, the profile is fetched
        // first and showData runs only after request 0 succeeds. Otherwise the cached object is
        // shown at once.
        user = UserData.getInstance().getUserObj();
        if (isLogin(true,false)||user == null) {
            HttpUserData();
        } else {
            showData();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refetches on every restart, for example on return from EditDataAct, so that changes
        // saved elsewhere show up here. This happens only when isLogin(false,false) returns true.
        if(isLogin(false,false)){
            HttpUserData();
        }
    }

    /**
     * Request id 0 takes the "code == 1" branch of dataConstructor.success, which stores the
     * "data" object in UserData and redraws. Its start callback skips the loading indicator.
     */
    private void HttpUserData() {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        qtHttpClient.ajaxPost(0, CloubApi.userGet, params, dataConstructor);
    }

    private void showData() {
        user = UserData.getInstance().getUserObj();
        // A null user here means neither the cache nor the last fetch produced a profile, so the
        // screen closes instead of showing empty rows.
        if (user == null) {
            showToast("个人信息获取异常");
            finish();
        } else {
            int id = user.optInt("userId");
            // The avatar URL is SERVLET_URL_IMAGE followed by the stored "head" path. The default
            // image comes from HeadTool, picked by userId.
            ImageHelper.load(act, CloubApi.SERVLET_URL_IMAGE+user.optString("head"), ivHead, HeadTool.getInstance().Head(id));
            aq.id(R.id.tvNick).text(getStr(user.optString("nick"),""));
            String phone = user.optString("phone");
            // Phone numbers are shown as "+" areaCode + " " + number, for example areaCode 86 and
            // phone 123456 give "+86 123456". An empty phone leaves the row blank, so a lone "+ "
            // never appears.
            if(StringUtil.isEmpty(phone)){
                aq.id(R.id.tvContact).text("");
            }else{
                aq.id(R.id.tvContact).text("+"+getStr(user.optString("areaCode"),"")+" "+getStr(user.optString("phone"),""));
            }
            String mobile = user.optString("mobile");
            if(StringUtil.isEmpty(mobile)){
                aq.id(R.id.tvMobile).text("");
            }else{
                aq.id(R.id.tvMobile).text("+"+getStr(user.optString("mAreaCode"),"")+" "+getStr(user.optString("mobile"),""));
            }
            aq.id(R.id.tvAddress).text(getStr(user.optString("address"),""));
            aq.id(R.id.tvName).text(getStr(user.optString("name"),""));
            int sex = user.optInt("sex");
            // sexInt mirrors the server value so that the sex dialog opens with the current choice
            // checked. 0 shows 男 and any other value shows 女.
            sexInt = sex;
            aq.id(R.id.tvSex).text(sex == 0 ? "男" : "女");
            String birthday = user.optString("birthDate");
            if(StringUtils.isEmpty(birthday)){
                aq.id(R.id.tvBirthday).text("");
            }else{
                // A birthType of 1 prefixes the date with 阴历 and any other value with 阳历. The date
                // string itself is shown as stored.
                aq.id(R.id.tvBirthday).text((user.optInt("birthType")==1?"阴历 ":"阳历 ")+getStr(user.optString("birthDate"),""));
            }
            // The stored birthHour is 1-based, matching the hour + 1 sent by showHour. Subtracting
            // 1 and taking % 12 gives the Constant.hours index: 1 gives 0, 12 gives 11, 13 gives
            // 0. A missing value makes optInt return 0, which becomes -1. Java's % keeps the sign,
            // so it stays -1 and the row is left empty.
            int birthHour = user.optInt("birthHour");
            birthHour--;
            birthHour = birthHour%12;
            String bh = "";
            if(birthHour==-1){
                bh = "";
            }else{
                bh = Constant.hours[birthHour];
            }
            aq.id(R.id.tvHour).text(bh);

        }
    }


    @Override
    public void onClick(View v) {
        // The bundle is used by the EditDataAct branches. Each passes the field key under
        // EditDataAct.KEY and the text currently shown in that row under "value".
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.llHead:
                String[] PERMISSIONS = PermissionUtils.permission(true,true,true,true);
                // If isPermission returns false, the chooser is not opened here. It opens from
                // onPermissionsResult once the permissions are granted.
                if(isPermission(PERMISSIONS)){
                    showHead();
                }
                break;
            case R.id.llRealMsg:
                bundle.putString(EditDataAct.KEY, EditDataAct.name);
                bundle.putString("value", getStr(R.id.tvName));
                BaseStartActivity(EditDataAct.class, bundle);
                break;
            case R.id.llNick:
                bundle.putString(EditDataAct.KEY, EditDataAct.nick);
                bundle.putString("value", getStr(R.id.tvNick));
                BaseStartActivity(EditDataAct.class, bundle);
                break;
            case R.id.llContact:
                bundle.putString(EditDataAct.KEY, EditDataAct.phone);
                // The contact row passes its displayed text, which includes the "+areaCode "
                // prefix added by showData.
                bundle.putString("value", getStr(R.id.tvContact));
                BaseStartActivity(EditDataAct.class, bundle);
                break;
            case R.id.llPwd:
                BaseStartActivity(EditPwdAct.class);
                break;
            case R.id.llPayPwd:
                BaseStartActivity(PayPwdAct.class);
                break;
            case R.id.llAddress://地址管理
                Bundle data =  new Bundle();
                data.putInt("type",0);
                BaseStartActivity(AddressManageAct.class,data);
                break;
            case R.id.btnLogout:
                // Logout needs confirmation first; the request is sent only when the dialog's
                // btnSubmit is pressed.
                showTip("是否退出登录?");
                break;
            case R.id.ll_sex:
                showChargeSex();
                break;
            case R.id.tvBirthday:
                showSelectTime(v);
                break;
            case R.id.tvHour:
                showHour(v);
                break;
            case R.id.llRealMsg1:
                BaseStartActivity(RealMsgAct.class);
                break;
            case R.id.llMyQrCode:
                BaseStartActivity(MyQrCodeAct.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPermissionsResult(int requestCode, boolean agree) {
        super.onPermissionsResult(requestCode,agree);
        // A refusal does nothing, so the user has to tap the avatar row again to be asked once
        // more.
        if(agree){
            showHead();
        }
    }

    private void showTip(String tip) {
        TipTitleView tipView = new TipTitleView();
        tipView.setData(tip, "提示");
        tipView.show(act);
        tipView.setListener(new TipTitleView.ResultListener() {
            @Override
            public void onResultListener(View view) {
                switch (view.getId()) {
                    case R.id.btnSubmit:
                        //退出登录
                        SurNameFgm.login = false;
                        MainAct.loadAct = false;
                        EveryDayFortuneFgm.login = false;
                        LoadLogout();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Request id 2 ends the same way on success and on failure: the session is cleared locally and
     * LoginAct opens.
     */
    private void LoadLogout() {
        Map<String, Object> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());
        qtHttpClient.ajaxPost(2, CloubApi.accountLogout, params, dataConstructor);
    }

    private void HttpUpdate(String key, String value) {
        // An empty value shows a toast and sends nothing. The "sex", "birthDate" and "birthHour"
        // updates all pass through here.
        if (StringUtils.isEmpty(value)) {
            showToast("修改的内容不能为空");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("sessionId", UserData.getInstance().getSessionId());
            params.put(key, value);
            // The server gets birthType only with a birth date, which tells it which calendar the
            // date is in.
            if(key.equals("birthDate")){
                params.put("birthType", birthType);
            }
            qtHttpClient.ajaxPost(3, CloubApi.userUpdate, params, dataConstructor);
        }
    }


    IDataConstructor dataConstructor = new IDataConstructor() {
        @Override
        public void success(int ajaxId, JSONObject data, AjaxStatus status) {
            // code 1 means success for every request id. desc is the server's message and is shown
            // as a toast for ids 1 and 3.
            int code = data.optInt("code");
            String desc = data.optString("desc");
            switch (ajaxId) {
                case 0://获取用户信息
                    if (code == 1) {
                        JSONObject userObj = data.optJSONObject("data");
                        UserData.getInstance().setUserObj(userObj);
                        showData();
                    }
                    break;
                case 1:
                    showToast(desc);
                    if (code == 1) {
                        HttpUserData();
                    }
                    break;
                case 2://退出登录
                    EveryDayFortuneFgm.login = false;
                    UserData.getInstance().setLogin(false);
                    UserData.getInstance().setSessionId("");
                    // Logout clears the login flag, session id, saved account and cached user
                    // object, then replaces this screen with LoginAct.
                    SharedAccount.getInstance(act).delete();
                    UserData.getInstance().setUserObj(null);
                    BaseStartActivity(LoginAct.class);
                    finish();
                    break;
                case 3://修改资料
                    showToast(desc);
                    if (code == 1) {
                        HttpUserData();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void start(int ajaxId) {
            // Loading is shown for every request except the silent profile fetch (id 0). end hides
            // it for every id.
            if(ajaxId!=0){
                showLoading();
            }
        }

        @Override
        public void dataSuccess(int ajaxId, JSONObject data, AjaxStatus status) {
            isLogin(true,true);
        }

        @Override
        public void fail(int ajaxId, JSONObject data, String desc) {
            // A failed logout still signs the user out locally with the same steps as success.
            // Failures of other requests are not handled here.
            if (ajaxId == 2) {
                UserData.getInstance().setLogin(false);
                UserData.getInstance().setSessionId("");
                SharedAccount.getInstance(act).delete();
                UserData.getInstance().setUserObj(null);
                BaseStartActivity(LoginAct.class);
                finish();
            }
        }

        @Override
        public void end(int ajaxId) {
            hiddenLoading();
        }
    };


    private void showHead() {
        // The chooser reports which button was tapped. btnCamera leads to Camera and btnPhoto to
        // Photo, and any other view is ignored.
        SelectPhoto selectPhoto = SelectPhoto.getInstance();
        selectPhoto.show(act);
        selectPhoto.setListener(new SelectPhoto.ResultListener() {
            @Override
            public void onResultListener(View view) {
                switch (view.getId()) {
                    case R.id.btnCamera:
                        Camera();
                        break;
                    case R.id.btnPhoto:
                        Photo();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * 选择调取相机拍照的结果
     * 请求码
     */
    private final int CAMERA = 0x000000;
    /**
     * These request codes route onActivityResult. CAMERA and PHOTO return from taking or picking a
     * picture, and CUT_CAMERA returns from cropping.
     */
    private final int PHOTO = 0x000001;
    private final int CUT_CAMERA = 0x000002;
    private final int CUT_PHOTO = 0x000003;

    /**
     * 头像选择图库
     */
    private void Photo() {
        // fileName must be set before the result comes back, because onActivityResult and
        // HttpUpdateHead both rebuild the crop path from it.
        fileName = System.currentTimeMillis() + ".jpg";
        PhotoUtils.openPic(act,PHOTO);
    }


    /**
     * 头像选择相机
     */
    private void Camera() {
        File pathFile = new File(cameraPaht);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        // One timestamp name serves both files: the photo is "yds" + fileName in cameraPaht, and
        // its crop is "cut_yds" + fileName in cutCameraPaht.
        fileName = System.currentTimeMillis() + ".jpg";
        /***
         * 使用照相机拍照，获取图片
         */
        pathStr = cameraPaht + "yds" + fileName;
        // 文件
        File fileUri = new File(pathStr);
        imageUri = Uri.fromFile(fileUri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(act, "com.cn.ralronor.yzx.FileProvider", fileUri);
        }
        PhotoUtils.takePicture(act,imageUri,CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result ends here, so no crop or upload starts. The files named by
        // fileName are left as they are.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA:
                File pathFile = new File(cutCameraPaht);
                if (!pathFile.exists()) {
                    pathFile.mkdirs();
                }
                // The crop output goes to cut_yds + fileName, the same path HttpUpdateHead later
                // reads. imageUri still points at the file the camera just wrote.
                cropImageUri = Uri.fromFile(new File(cutCameraPaht + "cut_yds" + fileName));
                PhotoUtils.cropImageUri(act, imageUri, cropImageUri, 1, 1, 480, 480, CUT_CAMERA);
                break;

            //相册选择图片
            case PHOTO:
                if (data == null) {
                    showToast("对不起,图片路径异常");
                    return;
                }
                //裁剪的图片url
                File cutPathFile = new File(cutCameraPaht);
                if (!cutPathFile.exists()) {
                    cutPathFile.mkdirs();
                }
                cropImageUri = Uri.fromFile(new File(cutCameraPaht + "cut_yds" + fileName));
                // The picked image's URI is resolved to a file path by PhotoUtils.getPath. A null
                // or empty result stops with a toast before any crop starts.
                imageUri = data.getData();
                if(StringUtils.isEmpty(imageUri)){
                    showToast("对不起,图片路径异常");
                    return;
                }
                String imagePath = PhotoUtils.getPath(this, imageUri);
                if (imagePath == null) {
                    showToast("对不起,图片路径异常");
                    return;
                }
                // The resolved path is turned back into a URI. On N and later it is wrapped by the
                // FileProvider, for the same reason as in Camera.
                Uri newUri = Uri.parse(imagePath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    newUri = FileProvider.getUriForFile(this, "com.cn.ralronor.yzx.FileProvider",
                            new File(newUri.getPath()));
                }
                PhotoUtils.cropImageUri(act, newUri, cropImageUri, 1, 1, 480, 480, CUT_CAMERA);
                break;
            //提交服务器
            case CUT_CAMERA:
                // The cropper's return starts the upload of the cropped file.
                HttpUpdateHead();
                break;

            default:
                break;
        }
    }

    private void HttpUpdateHead(){
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", UserData.getInstance().getSessionId());

        Map<String, File> fileMap = new HashMap<>();
        // The file must exist and be a regular file. Otherwise the loading indicator started above
        // is hidden again and nothing is uploaded.
        File file = new File(cutCameraPaht + "cut_yds" + fileName);
        if(!file.isFile()){
            hiddenLoading();
            showToast("文件读取异常");
            return;
        }
        fileMap.put("head", file);
        // The upload goes through HttpTool, not qtHttpClient, so dataConstructor never sees it.
        // Its results arrive in this listener, and each callback switches to the UI thread before
        // touching views.
        HttpTool.getInstance(act).HttpUpLoadMultiFiles(1, CloubApi.userUpdateHead, params, fileMap, new ResultListener() {
            @Override
            public void state(int i, boolean b) {

            }

            @Override
            public void fail(int i, Call call, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hiddenLoading();
                        showToast("服务器异常,上传失败,请重新上传");
                    }
                });

            }

            @Override
            public void success(int i, Call call, Response response, final JSONObject obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hiddenLoading();
                        int code = obj.optInt("code");
                        String desc = obj.optString("desc");
                        showToast(desc);
                        if (code == 1) {
                            // On success, "data" holds the new avatar path. It is written into the
                            // cached user JSON, and showData redraws from UserData's object, which
                            // reflects this change if the two refer to the same object.
                            String data = obj.optString("data");
                            try {
                                user.put("head",data);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showData();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

            }
        });
    }

    private void showChargeSex() {
        builder = new MyDialog.Builder(act, R.layout.d_select_sex);
        builder.create().show();
        sexView = builder.dialogView();
        AQuery sexAq = new AQuery(sexView);
        // oldSex records the value when the dialog opened, for the cancel button to restore.
        final int oldSex = sexInt;
        if (sexInt == 0) {
            sexAq.id(R.id.rbMan).checked(true);
        } else {
            sexAq.id(R.id.rbWoMan).checked(true);
        }
        // Each radio change rewrites sexInt right away: rbMan sets 0 and any other checked id sets
        // 1.
        rgSex = (RadioGroup) sexView.findViewById(R.id.rgSex);
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbMan) {
                    // sexInt is changed as the radio selection changes, before submit, and
                    // cancelling restores the value the dialog opened with.
                    sexInt = 0;
                } else {
                    sexInt = 1;
                }
            }
        });
        btnCancel = (Button) sexView.findViewById(R.id.btnCancel);
        btnSubmit = (Button) sexView.findViewById(R.id.btnSubmit);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexInt = oldSex;
                builder.dismiss1();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sexInt == -1) {
                    showToast("请先选择性别");
                } else {
                    // The value is sent as the string "0" or "1". The dialog closes at once,
                    // before the server replies.
                    HttpUpdate("sex",""+sexInt);
                    builder.dismiss1();
                }
            }
        });
    }

    private void showSelectTime(View v){
        BirthdayTimeNewView birthday = new BirthdayTimeNewView();
        // The date picker is shown without an hour column. Its callback stores birthType on the
        // activity before HttpUpdate reads it.
        birthday.setShowHour(false);
        birthday.show(act,v);
        birthday.setListener(new BirthdayTimeNewView.BDResultListener() {
            @Override
            public void onResultListener(String data, int year, int month, int day, int hour,int birthType) {
                MyDataAct.this.birthType = birthType;
                // Month and day are zero-padded to two digits: year 1990, month 3, day 15 give
                // "1990-03-15", while month 10 stays "10".
                HttpUpdate("birthDate",year+"-"+(month>9?month:("0"+month))+"-"+(day>9?day:("0"+day)));
            }
        });
    }


    private void showHour(View v){
        HourView hourView = new HourView();
        hourView.setTitle("选择时辰");
        hourView.show(act,v);
        hourView.setListener(new BirthdayTimeNewView.BDResultListener() {
            @Override
            public void onResultListener(String data, int year, int month, int day, int hour,int birthType) {
                // The picker's hour is sent plus one, so index 0 is stored as 1, the 1-based form
                // that showData converts back.
                HttpUpdate("birthHour",""+(hour+1));
            }
        });
    }
}
