/*
 * Bridges a web page to native features: the page passes receiveData a JSON string holding a
 * command and a parameter object, and a switch routes it to a private handler. Some handlers
 * update the shared session state in Globe and SharedPrefsUtil, then broadcast intents so
 * fragments refresh. Others launch native screens, dialogs or WeChat SDK requests. Most handlers
 * cast the context to Activity, so the interface must be built with an Activity context. Handlers
 * that need camera or storage access check it first; if it is missing, they start
 * PermissionActivity with a target extra and return without acting, so the page must send the
 * command again.
 */
package com.belvatix.medical.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.content.PermissionChecker;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.belvatix.medical.doctor.HuaweiCaptureActivity;
import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.PermissionActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.doctor.news.HomeFragment;
import com.belvatix.medical.doctor.news.MineFragment;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.UserModle;
import com.belvatix.medical.test.ScanActivity;

import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsInterface {

    /**
     * Most handlers cast this to Activity, and every broadcast sent here goes through it.
     */
    private final Context context;
    /**
     * Shared by all instances. Only Payment assigns it, replacing the previous instance on each
     * payment; the other handlers create local instances instead.
     */
    private static IWXAPI api;
    /**
     * Null when the single-argument constructor is used. In that case SelectCamera, and
     * SelectPhoto below Android 13, do nothing once their permission checks pass.
     */
    CreateBmpFactory mCreateBmpFactory;

    public JsInterface(Context context, CreateBmpFactory createBmpFactory) {
        super();
        this.context = context;
        mCreateBmpFactory = createBmpFactory;
    }
    /**
     * Leaves mCreateBmpFactory null, so camera and older-version gallery commands have no effect
     * for pages bridged through this constructor.
     */
    public JsInterface(Context context) {
        super();
        this.context = context;
    }
    /**
     * Callable directly from page script. It opens a customer service chat using the corp id and
     * URL from Globe configuration, but only when the installed app reports a support level of at
     * least 671090490; otherwise it returns and the page gets no signal.
     */
    @JavascriptInterface
    public void startWxKf(){
        String appid = Globe.WX_APPID;

        // A new api object on every call, and no registerApp is made before sending.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid);

        if(api.getWXAppSupportAPI()>=671090490){

        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = Globe.WX_CORPID;//企业id
        req.url = Globe.sysConfigModle.getKefuUrl();//客服url, 设置为null，则进入客服会话列表
        api.sendReq(req); //拉起客服聊天会话窗口
        }
    }
    /**
     * Expected input is shaped like {"command": "...", "parameter": {...}}. The parameter object
     * must be present even for commands that ignore it, such as clearcache, because getJSONObject
     * throws when it is missing and the whole call is then only logged. Commands match without
     * regard to case, so "ScanCode" reaches ScanCode, and unknown commands are ignored.
     */
    @JavascriptInterface
    public void receiveData(String data){// 这里的data就是json字符串
        try {
            JSONObject json = new JSONObject(data);
            String command = json.getString("command");
            JSONObject parameter = json.getJSONObject("parameter");
            switch (command.toLowerCase()){
                case "clearcache":
                    ClearCache();
                    break;
                case "switchaccounttype"://切换用户
                    SwitchAccountType(parameter);
                    break;
                case "changeself":
                    ChangeSelf(parameter);
                    break;
                case "setdefaultmember":
                    SetDefaultMember(parameter);
                    break;
                case "scancode"://扫描二维码
                    ScanCode();
                    break;
                case "payment":
                    Payment(parameter);
                    break;
                case "goback":
                    ((Activity) context).finish();
                    break;
                case "logout"://退出登录
                    // The stored login is cleared through CommonUtil first; then the WebActivity
                    // logout action is broadcast to any registered receiver.
                    CommonUtil.logout(context);
                    Intent intent = new Intent();
                    intent.setAction(WebActivity.Type_web_logout);
                    context.sendBroadcast(intent);
                    break;
                case "miniprogram":
                    CallMiniProgram(parameter);
                    break;
                case "screenshot":
                    ScreenShot();
                    break;
                case "tel"://打电话
                    TelephonyCall(parameter);
                    break;
                case "selectcamera"://  选择相机
                    SelectCamera();
                    break;
                case "selectphoto"://   选择相册
                    SelectPhoto();
                    break;
                case "customercare"://  联系客服
                    CustomerCare(parameter);
                    break;
                case "print":
                    // Only the url field is read. A missing url throws and lands in the outer
                    // catch.
                    printRecord(parameter.getString("url"));
                    break;
                case "scanpaper":
                    ScanPaper(parameter);
                    break;
                default:break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用小程序
     *
     * @param parameter
     * @throws JSONException
     */
    private void CallMiniProgram(JSONObject parameter) throws JSONException {

        String appid = parameter.getString("appId");
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = parameter.getString("originalId"); // 填小程序原始id
        if (parameter.has("path")) {
            req.path = parameter.getString("path");                    //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * 拨打电话
     *
     * @param parameter
     * @throws JSONException
     */
    private void TelephonyCall(JSONObject parameter) throws JSONException {
        // ACTION_VIEW with a tel: URI opens the dialer prefilled rather than placing the call, so
        // no call permission is checked here; for example, phone_number "12345" becomes tel:12345.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + parameter.getString("phone_number")));
        ((Activity) context).startActivity(intent);
    }

    /**
     * 切换用户
     *
     * @param parameter：json数据
     */
    private void SwitchAccountType(JSONObject parameter) {
        try {
            JSONArray familyArray = parameter.getJSONArray("family");
            for (int i = 0; i < familyArray.length(); i++) {
                JSONObject objFamily = familyArray.getJSONObject(i);
                // If no entry has family_default 1, Globe.defaultPersonModle keeps its previous
                // value.
                if (1 == objFamily.getInt("family_default")) {
                    FamilyModle modle = new FamilyModle();
                    modle.setIsDefault(objFamily.getInt("family_default"));
                    modle.setName(objFamily.getString("family_name"));
                    modle.setBirth(objFamily.getString("family_birth"));
                    // user_id and app_user_id are optional; when absent, their setters are simply
                    // not called.
                    if (objFamily.has("user_id")) {
                        modle.setUid(objFamily.getInt("user_id"));
                    }
                    if (objFamily.has("app_user_id")) {
                        modle.setAppUserId(objFamily.getInt("app_user_id"));
                    }
                    modle.setIcon(objFamily.getString("family_headimgurl"));
                    modle.setFid(objFamily.getInt("family_id"));
                    modle.setSex(objFamily.getInt("family_sex"));
                    modle.setIsUser(objFamily.getInt("family_isuser"));
                    modle.setHeight(objFamily.getString("family_height"));
                    modle.setWeight(objFamily.getString("family_weight"));
                    Globe.defaultPersonModle = modle;
                    break;
                }
            }
            JSONObject objSelf = parameter.getJSONObject("self");   //用户信息
            UserModle modle = new UserModle();
            modle.setNickname(objSelf.getString("user_nickname"));
            modle.setUsername(objSelf.getString("username"));
            modle.setUid(objSelf.getInt("user_id"));
            // Avatar and family id are read from the top-level parameter, not from self.
            modle.setHeadimgurl(parameter.getString("family_headimgurl"));
            modle.setFid(parameter.getInt("family_id"));
            modle.setMobile(NotNull(objSelf, "user_mobile"));
            modle.setUsertoken(objSelf.getString("user_usertoken"));
            modle.setEmail(NotNull(objSelf, "user_email"));

            // The globals change here, before sex and birth are read. A missing sex or birth
            // therefore leaves Globe.usertoken and Globe.userid on the new user while the saved
            // preferences and Globe.userModle keep the old values.
            Globe.usertoken = objSelf.getString("user_usertoken");
            Globe.userid = objSelf.getInt("user_id");

            modle.setSex(objSelf.getInt("sex"));
            modle.setBirth(objSelf.getString("birth"));

            SharedPrefsUtil.putValue(context, Login3Activity.Type_UserToken, Globe.usertoken);
            SharedPrefsUtil.putValue(context, Login3Activity.Type_UserId, objSelf.getInt("user_id"));
            if (objSelf.has("user_code_path")) {
                modle.setUser_code_path(objSelf.getString("user_code_path"));
            }
            Globe.userModle = modle;

            // Any positive mechanism value, such as 2, marks an institutional account; 0 or a
            // negative value marks a personal one. The mobile number is then saved under a key
            // named for that kind of account.
            Globe.isInstitutionalUser = (parameter.getInt("mechanism") > 0) ? true : false;
            if (Globe.isInstitutionalUser) {
                SharedPrefsUtil.putValue(context, "institutional_account", Globe.userModle.getMobile(), 0);
                SharedPrefsUtil.putValue(context, Login3Activity.Type_UserType, true);
            } else {
                SharedPrefsUtil.putValue(context, "personal_account", Globe.userModle.getMobile(), 0);
                SharedPrefsUtil.putValue(context, Login3Activity.Type_UserType, false);
            }


            // app_type and app_name are read only for institutional accounts, and both are
            // optional. When either is absent, the previous Globe value is saved again unchanged.
            if (Globe.isInstitutionalUser) {
                if (parameter.has("app_type")) {
                    Globe.app_type = parameter.getInt("app_type");
                }
                if (parameter.has("app_name")) {
                    Globe.app_name = parameter.getString("app_name");
                }

                SharedPrefsUtil.putValue(context, Login3Activity.Type_AppType, Globe.app_type);
                SharedPrefsUtil.putValue(context, Login3Activity.Type_AppName, Globe.app_name);
            }
            context.sendBroadcast(new Intent(HomeFragment.Type_Broad_Web_Switch_Account));
            context.sendBroadcast(new Intent(MineFragment.Type_Broad_UpdateUser));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //判断字段不为null
    private static String NotNull(JSONObject parameter, String key) throws JSONException {
        return "null".equals(parameter.getString(key)) ? "" : parameter.getString(key);
    }


    /**
     * 清空缓存
     **/
    private void ClearCache() {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            new AlertDialog.Builder(context)
                    .setMessage(context.getResources().getString(R.string.clear_cache))
                    .setNeutralButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean result = activityManager.clearApplicationUserData();
                            Log.w(ContentValues.TAG, "Clear application user data result:" + result);
                        }

                    })
                    .setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel(); //关闭dialog
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * 扫描二维码
     */
    private void ScanCode() {
        // Without camera permission, this starts PermissionActivity and returns, so the page has
        // to send scancode again. Otherwise, HuaweiCaptureActivity's result returns to the host
        // activity's onActivityResult under Globe.REQUEST_SCAN_HUAWEI.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setClass(context, PermissionActivity.class);
            intent.putExtra("target", "camera");
            context.startActivity(intent);
            return;
        }

        Intent intent = new Intent(context, HuaweiCaptureActivity.class);
        ((Activity) context).startActivityForResult(intent, Globe.REQUEST_SCAN_HUAWEI);
    }


    /**
     * The required permission depends on the Android version: READ_MEDIA_VISUAL_USER_SELECTED on
     * 14 and up, READ_MEDIA_IMAGES on 13, and WRITE_EXTERNAL_STORAGE below that. Any missing one
     * routes to PermissionActivity with target storage and returns.
     */
    private void SelectPhoto() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (PermissionChecker.checkSelfPermission(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") != PermissionChecker.PERMISSION_GRANTED) {
                Intent permission = new Intent();
                permission.setClass(context, PermissionActivity.class);
                permission.putExtra("target", "storage");
                ((Activity) context).startActivity(permission);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionChecker.checkSelfPermission(context, "android.permission.READ_MEDIA_IMAGES") != PermissionChecker.PERMISSION_GRANTED) {
                Intent permission = new Intent();
                permission.setClass(context, PermissionActivity.class);
                permission.putExtra("target", "storage");
                ((Activity) context).startActivity(permission);
                return;
            }
        } else {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
                Intent permission = new Intent();
                permission.setClass(context, PermissionActivity.class);
                permission.putExtra("target", "storage");
                ((Activity) context).startActivity(permission);
                return;
            }
        }
        // On 14 and up no picker is opened here; broadcasting WebActivity.Type_select_pic hands
        // the work to whatever receiver handles that action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            Intent intent = new Intent();
            intent.setAction(WebActivity.Type_select_pic);
            context.sendBroadcast(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //打开相册
            Intent intent = new Intent();
            //action = MediaStore.ACTION_PICK_IMAGES时，系统检测到支持PhotoPicker就打开PhotoPicker
            intent.setAction(MediaStore.ACTION_PICK_IMAGES);
            // setType on the next line clears the data URI set here, so only the image MIME type
            // and the photo-picker action reach the system. The chosen image returns under
            // Globe.REQUEST_SELECT_PHOTO.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.setType("image/*");
            ((Activity) context).startActivityForResult(intent, Globe.REQUEST_SELECT_PHOTO);
        } else {
            // Below Android 13 the gallery is opened through the injected factory; without a
            // factory nothing happens.
            if (mCreateBmpFactory != null) {
                mCreateBmpFactory.OpenGallery();
            }
        }

    }

    /**
     * Camera permission is always required, and storage write permission only below Android 13.
     * Each missing one sends the user to PermissionActivity and returns before the next is
     * checked. When CommonUtil.cameraIsCanUse fails, the camera_setting toast is shown instead of
     * opening the camera.
     */
    private void SelectCamera() {

        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setClass(context, PermissionActivity.class);
            intent.putExtra("target", "camera");
            ((Activity) context).startActivity(intent);

            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setClass(context, PermissionActivity.class);
                intent.putExtra("target", "storage");
                ((Activity) context).startActivity(intent);

                return;
            }
        }


        if (CommonUtil.cameraIsCanUse()) {
            if (mCreateBmpFactory != null) {
                mCreateBmpFactory.OpenCamera(context);
            }
        } else {
            CommonUtil.ShowToast((Activity) context, context.getResources().getString(R.string.camera_setting));
        }
    }

    /**
     * 14项试纸检测
     *
     * @param parameter
     */
    private void ScanPaper(JSONObject parameter) {
        // Camera permission is checked before the feature right from Globe, so a user lacking both
        // sees the permission screen first.
        try {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setClass(context, PermissionActivity.class);
                intent.putExtra("target", "camera");
                ((Activity) context).startActivity(intent);
                return;
            }

            if (!Globe.has14ItemsPaperRight()) {//判断是否有检测权限
                CommonUtil.ShowToast((Activity) context, context.getResources().getString(R.string.no_check_right));
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, ScanActivity.class);
            intent.putExtra("title", context.getResources().getString(R.string.paper14_check));
            // ScanActivity receives the action string "2" together with a scan_purpose extra taken
            // from record_type, which defaults to 0 when absent.
            intent.setAction("2");
            intent.putExtra("scan_purpose", parameter.has("record_type") ? parameter.getInt("record_type") : 0);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a payment request from the page fields with a fixed packageValue, registers its appid
     * on the shared api and sends it. Because oid is read only after sending, a missing oid throws
     * after the request has already gone out, and Globe.redirect_Url then keeps its old value.
     */
    private void Payment(JSONObject parameter) throws JSONException {
        //微信支付
        api = WXAPIFactory.createWXAPI(context, null);

        PayReq request = new PayReq();
        request.appId = parameter.getString("appid");
        request.partnerId = parameter.getString("partnerid");
        request.prepayId = parameter.getString("prepayid");
        request.nonceStr = parameter.getString("noncestr");
        request.timeStamp = parameter.getString("timestamp");
        request.packageValue = "Sign=WXPay";
        request.sign = parameter.getString("sign");
        request.extData = "appdata"; // optional
        api.registerApp(request.appId);
        api.sendReq(request);

        Globe.redirect_Url = parameter.getString("oid");//保存订单ID
    }

    /**
     * 更改用户
     *
     * @param parameter
     */
    private void ChangeSelf(JSONObject parameter) {
        // Edits the existing Globe.userModle in place, so that object must already be set, for
        // example by SwitchAccountType. Unlike SwitchAccountType, the token, Globe.userid and
        // preferences are left untouched. A missing field stops the updates partway and skips the
        // broadcast.
        try {
            Globe.userModle.setNickname(parameter.getString("user_nickname"));
            Globe.userModle.setUsername(parameter.getString("username"));
            Globe.userModle.setUid(parameter.getInt("user_id"));
            Globe.userModle.setHeadimgurl(parameter.getString("family_headimgurl"));

            Globe.userModle.setEmail(NotNull(parameter, "user_email"));
            Globe.userModle.setMobile(NotNull(parameter, "user_mobile"));

            Globe.userModle.setSex(parameter.getInt("sex"));
            Globe.userModle.setBirth(parameter.getString("birth"));
            if (parameter.has("user_code_path")) {
                Globe.userModle.setUser_code_path(parameter.getString("user_code_path"));
            }
            //更改数据后，通知界面更新
            Intent intent = new Intent();
            intent.setAction(MineFragment.Type_Broad_UpdateUser);
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces Globe.defaultPersonModle with family_data, using the same field mapping as
     * SwitchAccountType but without checking family_default. It then broadcasts the home
     * fragment's switch-account action.
     */
    private void SetDefaultMember(JSONObject parameter) {
        try {
            JSONObject familyData = parameter.getJSONObject("family_data");

            FamilyModle modle = new FamilyModle();
            modle.setIsDefault(familyData.getInt("family_default"));
            modle.setName(familyData.getString("family_name"));
            modle.setBirth(familyData.getString("family_birth"));
            if (familyData.has("user_id")) {
                modle.setUid(familyData.getInt("user_id"));
            }
            if (familyData.has("app_user_id")) {
                modle.setAppUserId(familyData.getInt("app_user_id"));
            }
            modle.setIcon(familyData.getString("family_headimgurl"));
            modle.setFid(familyData.getInt("family_id"));
            modle.setSex(familyData.getInt("family_sex"));
            modle.setIsUser(familyData.getInt("family_isuser"));
            modle.setHeight(familyData.getString("family_height"));
            modle.setWeight(familyData.getString("family_weight"));

            Globe.defaultPersonModle = modle;


            Intent intent = new Intent();
            intent.setAction(HomeFragment.Type_Broad_Web_Switch_Account);
            context.sendBroadcast(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the url to whatever app can view it, for example a browser for an http address.
     */
    private void printRecord(String url) {

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * 联系客服
     **/
    private void CustomerCare(JSONObject parameter) throws JSONException {

        // Same flow as startWxKf, except the app id and chat URL come from the page instead of
        // Globe. Below the required support level nothing is sent.
        String appid = parameter.getString("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid);

        if (api.getWXAppSupportAPI() >= 671090490) {

            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = Globe.WX_CORPID;//企业id
            req.url = parameter.getString("url");//客服url, 设置为null，则进入客服会话列表
            api.sendReq(req); //拉起客服聊天会话窗口
        }
    }

    /**
     * Runs the same version-specific storage checks as SelectPhoto, then captures the activity's
     * root view, and CommonUtil.isFastClick drops repeated requests. Above Android 10, the
     * ImageUtils.screenshot overload that takes a context is used, and it can throw
     * FileNotFoundException; at 10 and below, the view-only overload is used. The toast appends
     * the saved path to qr_save_succ, or shows qr_save_fail when the path is null.
     */
    private void ScreenShot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (PermissionChecker.checkSelfPermission(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") != PermissionChecker.PERMISSION_GRANTED) {
                Intent permission = new Intent();
                permission.setClass(context, PermissionActivity.class);
                permission.putExtra("target", "storage");
                ((Activity) context).startActivity(permission);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionChecker.checkSelfPermission(context, "android.permission.READ_MEDIA_IMAGES") != PermissionChecker.PERMISSION_GRANTED) {
                Intent permission = new Intent();
                permission.setClass(context, PermissionActivity.class);
                permission.putExtra("target", "storage");
                ((Activity) context).startActivity(permission);
                return;
            }
        } else {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
                Intent permission = new Intent();
                permission.setClass(context, PermissionActivity.class);
                permission.putExtra("target", "storage");
                ((Activity) context).startActivity(permission);
                return;
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (!CommonUtil.isFastClick()) {
                // Stays null when saving throws, which turns the failure into the qr_save_fail
                // toast.
                String screenShotAbsolutePath = null;
                try {
                    screenShotAbsolutePath = ImageUtils.screenshot(context, ((Activity) context).getWindow().getDecorView().getRootView());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (screenShotAbsolutePath != null) {
                    CommonUtil.ShowToast((Activity) context, context.getResources().getString(R.string.qr_save_succ) + screenShotAbsolutePath);
                } else {
                    CommonUtil.ShowToast((Activity) context, context.getResources().getString(R.string.qr_save_fail));
                }
            }
        } else {
            if (!CommonUtil.isFastClick()) {
                String screenShotAbsolutePath = ImageUtils.screenshot(((Activity) context).getWindow().getDecorView().getRootView());
                if (screenShotAbsolutePath != null) {
                    CommonUtil.ShowToast((Activity) context, context.getResources().getString(R.string.qr_save_succ) + screenShotAbsolutePath);
                } else {
                    CommonUtil.ShowToast((Activity) context, context.getResources().getString(R.string.qr_save_fail));
                }
            }
        }
    }
}
