/*
 * Builds the home screen. The root view is inflated once and reused across view recreations. The
 * header, four tiles and the verify and record entries open WebActivity pages whose URLs are built
 * from NetRestClient addresses and Globe parameters, and a scan image opens ScanActivity once
 * camera permission is granted. The default person shared through Globe is filled by
 * getFamilyMembers or getInstitutionalMembers. After either fills it, setHeadTitle shows the name
 * and a MineFragment broadcast is sent. A receiver registered in onCreateView and unregistered in
 * onDestroyView reacts to five actions by refreshing the title, refetching members or reloading
 * the embedded web page.
 */
package com.belvatix.medical.doctor.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.doctor.BaseFragment;
import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.PermissionActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.NetUtils;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout btn_main_project, btn_main_teach, btn_main_card, btn_main_result;//四个按钮

    private Activity mContext;// 页面环境

    private LinearLayout layout_person;// 头部切换成员 title
    private TextView headTitle;// 登陆人姓名
    private LinearLayout layout_kefu;// 头部客服按钮
    private LinearLayout layout_record;// 头部记录按钮
    private LinearLayout layout_learn;// 学习中心按钮
    private ImageView mCheckImage; //扫描

    ImageView scanImg;//动态加载背景
    /**
     * Replaced with a new instance on each onCreateView and set to null in onDestroyView, so it is
     * non-null only while a view is registered.
     */
    public updateResult resultCast; //广播：刷新登陆人姓名或切换账号 Type_Broad_Person

    /**
     * The filter in initBroadcastReceiver and the dispatch in updateResult both read these fields,
     * so they stay matched to each other, but the fields are not final and reassigning one changes
     * both.
     */
    public static String Type_Broad_ResetDefault = "Fragment_Home_ResetDefault";//刷新登陆默认人ui、web切换默认人 notifyView
    public static String Type_Broad_Person = "Fragment_Home_Person";//刷新登陆人姓名或切换账号 notifyData
    public static String Type_Broad_Web_Switch_Account = "Fragment_Web_Switch_Account";//web切换账号
    public static String Type_Broad_Web_ResetDefault = "Fragment_Web_Reset_Default";//web设置默认人
    public static String Type_Broad_ReloadWebView = "Type_Broad_ReloadWebView";//刷新默认人，刷新webview
    public static String KEY_DEFAULT_CAMERA = "isDefaultProject";

    WebView webView;//历史记录和首页咨询

    private TextView mVerifyTv;

    /**
     * Stores the argument under the key "ARGS" in the fragment's arguments bundle.
     */
    public static HomeFragment newInstance(String ARGS) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", ARGS);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshed on every view creation, because the Activity is needed for network calls,
        // toasts and receiver registration.
        mContext = getActivity();
        // rootView outlives onDestroyView, so inflation and initView run only the first time. On
        // later calls the cached view is detached from its old parent, because a View can have
        // only one parent and adding it again would throw IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_homefragment, null);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Runs on every view creation, including reuse, so sizes follow the current window width.
        autoAdjustMainframe();

        // Members are fetched only when no default person is cached yet. getFamilyMembers itself
        // stops early when there is no stored user id or the user is institutional.
        if (Globe.defaultPersonModle == null) {
            getFamilyMembers();
        }

        // 刷新ui，刷新数据
        setHeadTitle();
        // Each call replaces resultCast with a new receiver registered on mContext.
        initBroadcastReceiver();
        // Restarts the pulsing scale animation on the scan image for each new view.
        startAnimation();
        setTranslucentStatus(mContext);
        return rootView;
    }

    private void initView() {
        headTitle = (TextView) rootView.findViewById(R.id.head_title);
        layout_kefu = (LinearLayout) rootView.findViewById(R.id.home_kefu);
        layout_person = (LinearLayout) rootView.findViewById(R.id.head_title_layout);
        layout_record = (LinearLayout) rootView.findViewById(R.id.home_record);
        btn_main_project = (LinearLayout) rootView.findViewById(R.id.main_btn_project);
        btn_main_teach = (LinearLayout) rootView.findViewById(R.id.main_btn_teach);
        btn_main_card = (LinearLayout) rootView.findViewById(R.id.main_btn_card);
        btn_main_result = (LinearLayout) rootView.findViewById(R.id.main_btn_result);
        mCheckImage = rootView.findViewById(R.id.check_img);
        mVerifyTv = rootView.findViewById(R.id.verify_tv);

        // Network images stay blocked until onPageFinished unblocks them, so the page text renders
        // before images load. JavaScript, DOM storage and database storage are enabled for the
        // page's scripts.
        webView = (WebView) rootView.findViewById(R.id.webView);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);  //设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);//打开本地缓存提供JS调用,至关重要

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Lets pages in this WebView set and send third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // The page URL is the customer-service address followed by the shared request parameter
        // string from Globe.
        webView.loadUrl(NetRestClient.webKefuUrl + Globe.GetGeneralRequestParams());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完成后再加载网络图片
                webView.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }
        });


        // All nine clickable views share onClick, which dispatches on the view id.
        mVerifyTv.setOnClickListener(this);
        layout_record.setOnClickListener(this);
        layout_kefu.setOnClickListener(this);
        layout_person.setOnClickListener(this);
        btn_main_project.setOnClickListener(this);
        btn_main_teach.setOnClickListener(this);
        btn_main_card.setOnClickListener(this);
        btn_main_result.setOnClickListener(this);
        mCheckImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The gates run in this order: a fast repeat tap is ignored, a missing network shows a
        // toast, and then the login check runs.
        if (CommonUtil.isFastClick())
            return;
        if (!NetUtils.hasNetwork(mContext)) {
            CommonUtil.ShowToast(mContext, getString(R.string.network_status_abnormal));
            return;
        }
        int id = view.getId();
        boolean isLogin = CommonUtil.isCheckLogin(mContext);
        // When not logged in, only the project, course, colour-card and customer-service entries
        // go on. The verify, record, result, member-switch and scan entries open Login3Activity
        // instead.
        if (!isLogin)
            if (id != R.id.main_btn_project && id != R.id.main_btn_teach && id != R.id.main_btn_card && id != R.id.home_kefu) {
                startActivity(new Intent(mContext, Login3Activity.class));
                return;
            }

        // Every case except check_img fills this same Intent with WebActivity, hide_head set to
        // "yes", and the page URL carried as the Intent action. check_img returns after check(),
        // so the startActivity below is not reached for it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.verify_tv:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                // The verify URL is assembled inline. mechanism is 1 for institutional users and 0
                // otherwise, status is fixed at 2, and family_id and app_user_id fall back to 0
                // when their Globe models are null. For example, a non-institutional user with no
                // default person gets mechanism=0&status=2 and app_user_id=0.
                intent.setAction(NetRestClient.webQualityControlUrl +
                        "?channel=android&platform=2&mechanism=" + (Globe.isInstitutionalUser ? 1 : 0) +
                        "&status=" + 2 +
                        "&userid=" + SafeUtils.getUserId() +
                        "&app_type=" + Globe.app_type +
                        "&family_id=" + (Globe.userModle != null ? Globe.userModle.getFid() : 0) +
                        "&app_user_id=" + (Globe.defaultPersonModle != null ? Globe.defaultPersonModle.getAppUserId() : 0) +
                        "&usertoken=" + Globe.usertoken);
                break;
            // Both the header record button and the result tile open the same record page.
            case R.id.home_record:// 历史记录
            case R.id.main_btn_result:
                intent.setClass(mContext, WebActivity.class);
                intent.setAction(NetRestClient.webrecordUrl + Globe.GetGeneralRequestParams());
                intent.putExtra("hide_head", "yes");
                break;
            case R.id.main_btn_project:// 项目介绍
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webProductIntroductionUrl
                        + Globe.GetGeneralRequestParams());
                break;
            case R.id.main_btn_teach:// 课程
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webCourseUrl + Globe.GetGeneralRequestParams());
                break;
            case R.id.main_btn_card:// 比色卡
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webColorimetricCardUrl
                        + Globe.GetGeneralRequestParams());
                break;
            // The member list page is where the active member is switched. Its changes come back
            // through the web broadcast actions handled in updateResult.
            case R.id.head_title_layout:// 切换成员 成员中心可切换成员
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webMemberListUrl + Globe.GetGeneralRequestParams());
                break;
            case R.id.home_kefu:// 客服

                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webKefuUrl + Globe.GetGeneralRequestParams());
                break;
            case R.id.check_img:// 扫描
                check();
                return;
        }
        // A missing target activity is caught and printed, so the tap does nothing rather than
        // crashing the fragment.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Without the CAMERA permission, PermissionActivity is opened with target "camera" and this
     * method returns without starting the scan. With the permission, ScanActivity starts with the
     * check string as its title and "2" as the Intent action.
     */
    private void check() {
        Intent intent = new Intent();
        String perName = "android.permission.CAMERA";
        int permission = PermissionChecker.checkSelfPermission(mContext, perName);
        if (permission != PermissionChecker.PERMISSION_GRANTED) {
            Intent permissionIntent = new Intent();
            permissionIntent.setClass(mContext, PermissionActivity.class);
            permissionIntent.putExtra("target", "camera");
            mContext.startActivity(permissionIntent);
            return;
        }
        intent.putExtra("title", getText(R.string.check));
        intent.setAction("2");
        intent.setClass(mContext, ScanActivity.class);
        startActivity(intent);
    }

    /**
     * All heights derive from the window width. With a width of 1080 px, the main frame is 1188
     * (×11/10), the scan frame and its square inner frame are 792 (×4/6), and the image would be
     * 712 (×9/10, truncated) unless it is capped.
     */
    private void autoAdjustMainframe() {// 扫描区域根据屏幕自适应
        LinearLayout mainFrame = (LinearLayout) rootView
                .findViewById(R.id.mainframe);
        FrameLayout scanFrame = (FrameLayout) rootView
                .findViewById(R.id.scanframe);
        FrameLayout scanFrameInternal = (FrameLayout) rootView
                .findViewById(R.id.scanframeInternal);
        scanImg = (ImageView) rootView.findViewById(R.id.check_img);
        ViewGroup.LayoutParams para1 = mainFrame.getLayoutParams();
        ViewGroup.LayoutParams para2 = scanFrame.getLayoutParams();
        ViewGroup.LayoutParams para3 = scanFrameInternal.getLayoutParams();
        ViewGroup.LayoutParams para4 = scanImg.getLayoutParams();
        DensityUtil.px2dip(mContext,
                CommonUtil.getWindowsHight(mContext));

        para1.height = CommonUtil.getWindowsWidth(mContext) * 11 / 10;

        para2.height = para1.height * 4 / 6;
        para3.height = para2.height;
        para3.width = para2.height;
        // The image side is capped at 200 dp converted to pixels. At density 3.0 that is 600 px,
        // so the 712 px from the example becomes 600 × 600.
        int maxHeight = DensityUtil.dip2px(mContext, 200);
        para4.height = para3.height * 9 / 10;
        if (para4.height > maxHeight)
            para4.height = maxHeight;
        // The width copies the capped height, so the image stays square.
        para4.width = para4.height;
        mainFrame.setLayoutParams(para1);
        scanFrame.setLayoutParams(para2);
        scanFrameInternal.setLayoutParams(para3);
        scanImg.setLayoutParams(para4);
    }

    /**
     * The guard skips the animation if the scan image was not looked up. autoAdjustMainframe sets
     * scanImg before this runs in onCreateView.
     */
    private void startAnimation() {// 背景动画
        if (scanImg == null)
            return;
        try {
            // Scales from 100% to 110% about the image centre over 4 s, then reverses, repeating
            // without end. One grow-and-shrink cycle takes 8 s.
            ScaleAnimation mScaleAnimation = new ScaleAnimation(1f, 1.1f, 1f,
                    1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mScaleAnimation.setDuration(4000);
            // Keeps the scaled state applied between runs instead of snapping back to the original
            // size.
            mScaleAnimation.setFillAfter(true);
            mScaleAnimation.setRepeatCount(Animation.INFINITE);
            mScaleAnimation.setRepeatMode(Animation.REVERSE);
            scanImg.startAnimation(mScaleAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the cached Globe.defaultPersonModle and makes no request. With no default person,
     * the no_login text is shown.
     */
    private void setHeadTitle() {// 登录人称呼
        if (Globe.defaultPersonModle != null) {
            headTitle.setText(Globe.defaultPersonModle.getName());
        } else {
            headTitle.setText(R.string.no_login);
        }
    }

    /**
     * Registers for the five actions handled in updateResult.
     */
    private void initBroadcastReceiver() {
        resultCast = new updateResult();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Type_Broad_Person);
        filter.addAction(Type_Broad_ResetDefault);
        filter.addAction(Type_Broad_Web_Switch_Account);
        filter.addAction(Type_Broad_Web_ResetDefault);
        filter.addAction(Type_Broad_ReloadWebView);

        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //android 13
            mContext.registerReceiver(resultCast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(resultCast, filter);
        }
    }

    /**
     * Posts to the institution member list and picks out the first entry whose family_default is
     * 1. Its fields are copied into a FamilyModle, which becomes the Globe default person before
     * the title is refreshed and MineFragment is notified.
     */
    private void getInstitutionalMembers() {
        RequestParams params = new RequestParams();
        String interface_family_getmechanismlist = buildUrl(1,
                NetRestClient.interface_family_getmechanismlist);
        NetRestClient.post(mContext, interface_family_getmechanismlist, params,
                new MyLoadHttpResponseHendler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                        // Logs the whole response body under the tag TAG before any checks.
                        Log.e("TAG", object.toString());
                        if (CommonUtil.isSuccess(mContext, object)) {
                            try {
                                // org.json reads a JSON null data field as the string "null", so
                                // such a response is skipped without attempting an array parse.
                                if (!"null".equals(object.getString("data"))) {
                                    JSONArray arr = object.getJSONArray("data");
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject member = arr.getJSONObject(i);
                                        // Entries without family_default are skipped, so only an
                                        // entry marked default with the value 1 is ever used.
                                        if (member.has("family_default")) {
                                            int familyDefault = member.getInt("family_default");
                                            if (familyDefault == 1) {
                                                FamilyModle familymodel = new FamilyModle();
                                                String name = member.getString("family_name");
                                                familymodel.setName(name);
                                                String icon = member.getString("family_headimgurl");
                                                familymodel.setIcon(icon);
                                                int fid = member.getInt("family_id");
                                                familymodel.setFid(fid);
                                                // Re-reads the same key checked above, so the stored
                                                // value here is 1.
                                                int isDefault = member.getInt("family_default");
                                                familymodel.setIsDefault(isDefault);
                                                String mobile = member.getString("family_mobile");
                                                familymodel.setMobile(mobile);
                                                String birth = member.getString("family_birth");
                                                familymodel.setBirth(birth);
                                                String height = member.getString("family_height");
                                                familymodel.setHeight(height);
                                                String weight = member.getString("family_weight");
                                                familymodel.setWeight(weight);
                                                int isUser = member.getInt("family_isuser");
                                                familymodel.setIsUser(isUser);
                                                int sex = member.getInt("family_sex");
                                                familymodel.setSex(sex);
                                                int is_check = member.getInt("is_check");
                                                familymodel.setChecked(is_check);
                                                // log_num, content, user_id and app_user_id are
                                                // optional and left unset when absent. Each other
                                                // key is read with a throwing getter, so one missing
                                                // key aborts the whole parse.
                                                if (member.has("log_num")) {
                                                    int log_num = member.getInt("log_num");
                                                    familymodel.setLogNum(log_num);
                                                }
                                                if (member.has("content")) {
                                                    String user_code_content = member.getString("content");
                                                    familymodel.setUser_code_content(user_code_content);
                                                }

                                                int appId = member.getInt("app_id");
                                                familymodel.setAppId(appId);

                                                if (member.has("user_id")) {
                                                    int uid = member.getInt("user_id");
                                                    familymodel.setUid(uid);
                                                }
                                                if (member.has("app_user_id")) {
                                                    int appUserId = member.getInt("app_user_id");
                                                    familymodel.setAppUserId(appUserId);
                                                }

                                                // The Globe default is replaced only when a default
                                                // entry parses fully. Otherwise the previous value
                                                // stays.
                                                Globe.defaultPersonModle = familymodel;
                                                setHeadTitle();
                                                mContext.sendBroadcast(new Intent(MineFragment.Type_Broad_UpdateUser));

                                                // Stops at the first default entry, so later entries
                                                // marked default are ignored.
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure is only printed, leaving the title and the Globe
                                // state as they were.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the family list for a logged-in, non-institutional user. A stored user id of 0 is
     * treated as logged out and only sets the no_login title. Institutional users return without a
     * request, since their member comes from getInstitutionalMembers.
     */
    private void getFamilyMembers() {
        int id = SharedPrefsUtil.getValue(mContext, Login3Activity.Type_UserId,
                0);
        if (id == 0) {
            headTitle.setText(getText(R.string.no_login));
            return;
        }

        if (Globe.isInstitutionalUser)
            return;

        RequestParams params = new RequestParams();
        NetRestClient.post(mContext, NetRestClient.interface_family_getsfamily,
                params, new MyHttpResponseHendler(mContext) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                        super.onSuccess(statusCode, headers, object);
                        if (CommonUtil.isSuccess(mContext, object)) {
                            // The list is created lazily and then cleared and refilled in place,
                            // so holders of the existing Globe.familyLists reference see the new
                            // members.
                            if (Globe.familyLists == null)
                                Globe.familyLists = new ArrayList<>();
                            Globe.familyLists.clear();
                            Globe.familyLists.addAll(AnalysisJsonUtils.getFamily(
                                    mContext, object));
                            // The default member is parsed from the same response and replaces the
                            // cached one before the title is updated.
                            Globe.defaultPersonModle = AnalysisJsonUtils.getDefalutFamily(mContext, object);
                            setHeadTitle();
                            // Tells MineFragment to refresh its user display from the updated
                            // Globe state.
                            mContext.sendBroadcast(new Intent(MineFragment.Type_Broad_UpdateUser));
                        }
                    }

                });

    }

    /**
     * The two reset actions and the account-switch action only redisplay the name already in
     * Globe. Type_Broad_Person refetches members through the family or institutional path.
     * Type_Broad_ReloadWebView also reloads the embedded page.
     */
    class updateResult extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getAction();
            if (Type_Broad_ResetDefault.equals(type)
                    || Type_Broad_Web_ResetDefault.equals(type)
                    || Type_Broad_Web_Switch_Account.equals(type)) {
                setHeadTitle();
            } else if (Type_Broad_Person.equals(type)) {
                if (!Globe.isInstitutionalUser)
                    getFamilyMembers();
                else {
                    getInstitutionalMembers();
                }
            } else if (Type_Broad_ReloadWebView.equals(type)) {
                setHeadTitle();
                // The URL is rebuilt from Globe at reload time, so a changed default person or
                // token is reflected in the parameters.
                webView.loadUrl(NetRestClient.webKefuUrl + Globe.GetGeneralRequestParams());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView registers a new receiver, so each view's own is unregistered with it.
        if (resultCast != null) {
            // Unregisters from mContext, the same Activity the receiver was registered on.
            mContext.unregisterReceiver(resultCast);
        }
        // Nulling the field means a later call with no new registration skips unregisterReceiver,
        // which throws IllegalArgumentException for a receiver that is not registered.
        resultCast = null;

    }

}
