/*
 * A profile ("mine") screen fragment. It inflates its layout once and reuses that view each time
 * the fragment's view is recreated. It shows either a login row or an account header, using global
 * state in Globe. It listens for an update broadcast that repaints the header and, for
 * institutional users, fetches fresh account details from the server. Taps on menu rows open web
 * pages, run a version check or launch a QR scanner, and the scan result is opened as another web
 * page.
 */
package com.belvatix.medical.doctor.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.doctor.BaseFragment;
import com.belvatix.medical.doctor.HuaweiCaptureActivity;
import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.PermissionActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.http.MyLoadHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.ImageUtils;
import com.belvatix.medical.utils.NetUtils;
import com.belvatix.medical.widget.CircleImageView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept across view recreation, so the widget fields found in InitSlideView stay tied to this
     * one inflated tree.
     */
    private View rootView;
    /**
     * Refreshed from getActivity() on every onCreateView. It is the context used for the receiver,
     * network calls, toasts and intents.
     */
    private Activity mContext;

    /**
     * Stores the given type in the arguments bundle under the key "ARGS".
     */
    public static MineFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", type);
        MineFragment fragment = new MineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        // Only the first call inflates and wires listeners. Later calls detach the cached view
        // from its old parent, because a view that still has a parent cannot be added to a new
        // container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_mineactivity, null);
            mImageLoader = ImageLoader.getInstance();
            options = ImageUtils.initImageOptionsNotRound(options);
            InitSlideView();
            initListener();
        } else {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        // These run on every onCreateView, so each new view gets a freshly registered receiver
        // (released in onDestroyView) and reflects the current Globe state.
        InitBroad();
        initData();
        return rootView;
    }

    /**
     * Public action names other screens can broadcast. Only Type_Broad_UpdateUser is added to the
     * filter in InitBroad.
     */
    public static String Type_Broad_UpdateUser = "Fragment_Mine";
    public static String Type_Broad_COIN = "Fragment_Coin";
    public updateResult resultCast;

    private void InitBroad() {
        resultCast = new updateResult();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Type_Broad_UpdateUser);

        // From Android 13 (TIRAMISU) this registration overload takes an export flag. Here the
        // receiver is registered as exported, so broadcasts from outside the app can also reach
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(resultCast, intentFilter,Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(resultCast, intentFilter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered with the view, since each onCreateView registers a new receiver. Clearing
        // the field after unregistering means a repeated call does not unregister twice.
        if (resultCast != null) {
            mContext.unregisterReceiver(resultCast);
        }
        resultCast = null;
    }

    /**
     * Dynamically registered receivers are called on the main thread, so UpdateData can touch
     * views directly.
     */
    class updateResult extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Type_Broad_UpdateUser.equals(action)) {
                UpdateData();
            }
        }
    }


    /////以下为滑动菜单栏
    CircleImageView icon;
    TextView account, login;

    private LinearLayout btn_login, btn_account;
    private RelativeLayout btn_grade, btn_person, btn_setting, btn_aboutus, btn_download, btn_scan,btn_usercode;
    private TextView mine_phone;
    private LinearLayout mine_layout;
    private TextView tv_member_manager;
    private TextView text_vers; //添加版本号
    /**
     * Looks up every widget in rootView. It runs once per inflation, and the version text is set
     * here only once.
     */
    private void InitSlideView() {
        mine_layout = (LinearLayout) rootView.findViewById(R.id.mine_layout);

        icon = (CircleImageView) rootView.findViewById(R.id.mine_icon);
        account = (TextView) rootView.findViewById(R.id.mine_name);
        btn_account = (LinearLayout) rootView.findViewById(R.id.mine_account);

        login = (TextView) rootView.findViewById(R.id.mine_login);
        btn_login = (LinearLayout) rootView.findViewById(R.id.mine_loginlayout);
        mine_phone = (TextView) rootView.findViewById(R.id.mine_phone);
        btn_scan = (RelativeLayout) rootView.findViewById(R.id.mine_scan);
        btn_usercode = (RelativeLayout) rootView.findViewById(R.id.mine_usercode);
        tv_member_manager=(TextView)rootView.findViewById(R.id.tv_member_manager);

        btn_grade = (RelativeLayout) rootView.findViewById(R.id.btn_grade);
        btn_person = (RelativeLayout) rootView.findViewById(R.id.mine_person);
        btn_download = (RelativeLayout) rootView.findViewById(R.id.mine_download);
        btn_aboutus = (RelativeLayout) rootView.findViewById(R.id.mine_aboutus);
        btn_setting = (RelativeLayout) rootView.findViewById(R.id.mine_setting);
        text_vers = (TextView) rootView.findViewById(R.id.update_text);
        text_vers.setText(CommonUtil.getVersion(mContext));

    }

    /**
     * Only for institutional users: posts an empty parameter set to the institution info endpoint.
     * On success it copies app_type and app_name into Globe, and avatar, username and mobile into
     * Globe.userModle when present. Keys missing from "data" keep their previous values. It then
     * redraws the header from Globe.userModle.
     */
    private void getAppInfo(){
        if(!Globe.isInstitutionalUser) return;
        RequestParams params = new RequestParams();
        NetRestClient.post(mContext, NetRestClient.interface_family_mechanisminfo, params, new MyLoadHttpResponseHendler(mContext) {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A response that CommonUtil.isSuccess rejects stops here, so Globe and the header
                // stay unchanged.
                if(!CommonUtil.isSuccess(mContext, response)) return;
                try {
                    JSONObject data = response.getJSONObject("data");
                    if(data.has("app_type")) Globe.app_type = data.getInt("app_type");
                    if(data.has("app_name")) Globe.app_name = data.getString("app_name");
                    if(data.has("avatar")&&Globe.userModle!=null) Globe.userModle.setHeadimgurl(data.getString("avatar"));
                    if(data.has("username")&&Globe.userModle!=null) Globe.userModle.setNickname(data.getString("username"));
                    if(data.has("user_mobile")&&Globe.userModle!=null) Globe.userModle.setMobile(data.getString("user_mobile"));
                    mImageLoader.displayImage(NetRestClient.IMAGE_URL + Globe.userModle.getHeadimgurl(), icon, options);
                    account.setText(Globe.userModle.getNickname());
                    mine_phone.setText(Globe.userModle.getMobile());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Which row is shown depends on Globe.defaultPersonModle, not on userModle. With
     * defaultPersonModle set but userModle null, the account row shows but its avatar, name and
     * phone are left as they were.
     */
    private void initData() {
        if (Globe.defaultPersonModle == null) {
            btn_account.setVisibility(View.GONE);
            btn_login.setVisibility(View.VISIBLE);
        } else {
            btn_account.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.GONE);
            //区分机构用户与家庭用户
            if(Globe.isInstitutionalUser){
                tv_member_manager.setText(R.string.institutional_member_manager);
                mine_phone.setVisibility(View.VISIBLE);
                btn_account.setClickable(true);
                btn_scan.setVisibility(View.VISIBLE);
                btn_usercode.setVisibility(View.GONE);
            }else{
                tv_member_manager.setText(R.string.family_member_manager);
                mine_phone.setVisibility(View.GONE);
                btn_account.setClickable(true);
                btn_scan.setVisibility(View.GONE);
                btn_usercode.setVisibility(View.GONE);
            }

            if (Globe.userModle != null) {
                mImageLoader.displayImage(NetRestClient.IMAGE_URL + Globe.userModle.getHeadimgurl(), icon, options);
                account.setText(Globe.userModle.getNickname());
                mine_phone.setText(Globe.userModle.getMobile());
            }
        }
    }

    /**
     * Repaints from current Globe state first, then asks the server for updates. getAppInfo itself
     * returns at once for non-institutional users.
     */
    private void UpdateData() {
        initData();
        if (Globe.userModle == null) return;
        getAppInfo();
    }

    private void initListener() {
        btn_login.setOnClickListener(this);
        btn_account.setOnClickListener(this);
        btn_grade.setOnClickListener(this);
        btn_person.setOnClickListener(this);
        btn_download.setOnClickListener(this);
        btn_aboutus.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
        mine_layout.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        btn_usercode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: a fast-click debounce, then the network check, then login. An
        // offline tap therefore shows the toast even on the login row.
        if (CommonUtil.isFastClick())
            return;
        if (!NetUtils.hasNetwork(mContext)) {
            CommonUtil.ShowToast(mContext, getString(R.string.network_status_abnormal));
            return;
        }
        int id = v.getId();
        // Rows that need a signed-in user redirect to Login3Activity when CommonUtil.isCheckLogin
        // fails. Grade, setting, about-us and mine_layout skip this check.
        if (!CommonUtil.isCheckLogin(mContext) && (id == R.id.mine_account || id == R.id.mine_person
                || id == R.id.mine_scan
                || id == R.id.mine_usercode
                || id == R.id.mine_login
                || id == R.id.mine_loginlayout
        )) {
            Intent intentlogin = new Intent(mContext, Login3Activity.class);
            startActivity(intentlogin);
            return;
        }
        // Cases that break reach the startActivity at the end. Cases that return either launch
        // something themselves or do nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.mine_account:
                // The account page is only set up when Globe.userid is non-zero.
                if(Globe.userid!=0){
                    intent.setClass(mContext, WebActivity.class);
                    intent.putExtra("hide_head", "yes");
                    // The page URL travels as the intent's action string: a base URL plus
                    // Globe.GetGeneralRequestParams(). The "hide_head" extra goes to WebActivity
                    // with the value "yes".
                    intent.setAction(NetRestClient.webMyAccountUrl + Globe.GetGeneralRequestParams());
                }
                break;
            case R.id.mine_person:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webMemberListUrl + Globe.GetGeneralRequestParams());
                break;
            case R.id.btn_grade:
                // The version check runs in place, with no activity launched here.
                CommonUtil.UpdateVer(mContext, true);
                return;
            case R.id.mine_setting:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webSettingUrl + Globe.GetGeneralRequestParams());
                break;
            case R.id.mine_aboutus:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                // Appends the same version string that InitSlideView shows in text_vers.
                intent.setAction(NetRestClient.webAboutUsUrl + Globe.GetGeneralRequestParams() + "&version="+CommonUtil.getVersion(mContext));
                break;
            case R.id.mine_scan:
                //获取摄像头权限
                if(CommonUtil.cameraIsCanUse()){
                    Intent QRCodeintent = new Intent(mContext,HuaweiCaptureActivity.class);
                    // The result comes back to onActivityResult under Globe.REQUEST_SCAN_HUAWEI.
                    startActivityForResult(QRCodeintent,Globe.REQUEST_SCAN_HUAWEI);
                }else{
                    intent.setClass(mContext, PermissionActivity.class);
                    intent.putExtra("target","camera");
                    mContext.startActivity(intent);
                }
                return;
            case R.id.mine_usercode:
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webUserQrcodeUrl + Globe.GetGeneralRequestParams());
                break;
            // Reached by mine_layout, and by the login row once the user is signed in, so those
            // taps do nothing.
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     *
     *  摄像头回调返回界面
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes lead to the same page. The scanned "barCode" extra is appended as
        // text: for barCode ABC the action ends in "&barCode=ABC".
        if(requestCode==Globe.REQUEST_SCAN){
            // Cancelled scans open nothing.
            if (resultCode == Activity.RESULT_OK){
                String barCode=data.getStringExtra("barCode");
                Intent intent=new Intent();
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webCameraScanUrl + Globe.GetGeneralRequestParams()+"&barCode="+barCode);
                startActivity(intent);
            }
        }else if(requestCode==Globe.REQUEST_SCAN_HUAWEI){
            if (resultCode == Activity.RESULT_OK){
                String barCode=data.getStringExtra("barCode");
                Intent intent=new Intent();
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.webCameraScanUrl + Globe.GetGeneralRequestParams()+"&barCode="+barCode);
                startActivity(intent);
            }
        }
    }


}
