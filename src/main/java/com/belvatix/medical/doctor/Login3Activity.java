/*
 * Runs a login screen with four forms: a personal or an institutional account, each by password or
 * by SMS code. One account group is visible at a time, and within it either its password form or
 * its SMS form. onCreate binds the views and fills the account fields from saved preferences or an
 * "account" extra. It also sets the country-code labels and registers a receiver for register and
 * forget results. Text watchers only change the login buttons' backgrounds. A login tap goes
 * through onClick, which shows the privacy dialog or calls the matching login method, and a
 * successful response fills Globe, saves preferences, opens the main screen, sends two broadcasts
 * and finishes this screen.
 */
package com.belvatix.medical.doctor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.doctor.news.HomeFragment;
import com.belvatix.medical.doctor.news.MineFragment;
import com.belvatix.medical.doctor.news.view.CountryCodePopupWindow;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.DensityUtil;
import com.belvatix.medical.utils.NetUtils;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.widget.PrivacyTipDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面：个人用户与机构用户，支持密码登录和短信登录
 */
public class Login3Activity extends BaseActivity implements View.OnClickListener,CountryCodePopupWindow.AdapterItemClick {

    /**
     * Keys for SharedPrefsUtil entries. On success the login handlers write Type_Login_Auto,
     * Type_UserType, Type_AppType and Type_AppName. The agreement toggle in onClick writes
     * Type_LoginCheck.
     */
    public static String Type_UserId = "iuserid";
    public static String Type_UserToken = "iusertoken";
    public static String Type_UserType = "iusertype";
    public static String Type_AppType = "iapptype";
    public static String Type_AppName = "iappName";
    public static String Type_Login_Auto = "iauto";
    public static String Type_LoginCheck = "ilogincheck";
    /**
     * Broadcast actions. InitBroad's filter accepts REGISTER and FORGET, and RegisterCast uses
     * their "account" and "word" extras to fill a password form. Both SMS login handlers send
     * Type_Broad_Finish on success, but it is not in this screen's own filter.
     */
    public static String Type_Broad_REGISTER = "Type_Broad_REGISTER";
    public static String Type_Broad_FORGET = "Type_Broad_FORGET";
    public static String Type_Broad_Finish = "Type_Broad_Finish";
    /**
     * This is static and shared with the countdown timer and the register/forget receiver. onCreate
     * resets it to match the layout, which always opens on the personal forms. Each tap on the
     * switch link toggles it.
     */
    static  boolean is_personal_user_type = true;//true - 个人用户，false - 机构用户


    /**
     * Account and secret inputs, one pair per form. In the pwd forms the "code" field holds a
     * password; in the sms forms it holds the SMS code.
     */
    EditText number_edit_personal_pwd, code_edit_personal_pwd;
    EditText number_edit_personal_sms, code_edit_personal_sms;
    EditText number_edit_institutional_sms, code_edit_institutional_sms;
    EditText number_edit_institutional_pwd, code_edit_institutional_pwd;
    /**
     * Login buttons. The watchers switch their background between login_button_pre and
     * login_button_normal, but a click reaches onClick whatever the background is.
     */
    Button btn_login_personal_pwd;
    Button btn_login_personal_sms;
    Button btn_login_institutional_pwd;
    Button btn_login_institutional_sms;
    private TextView btn_register_personal_sms, btn_toforget_personal_pwd;
    private TextView btn_sina, btn_wx, btn_qq, btn_rule;
    private TextView btn_register_personal_pwd, btn_toforget_institutional_pwd;
    /**
     * Clear icons. The number watchers show them when the field is non-empty and hide them
     * (INVISIBLE) when it is empty, and onClick clears the matching field. Only the two pwd forms
     * have a clear icon for the secret field.
     */
    private ImageView code_cancel_personal_pwd, mobile_cancel_personal_pwd;
    private ImageView mobile_cancel_personal_sms;
    private ImageView mobile_cancel_institutional_sms;
    private ImageView code_cancel_institutional_pwd, mobile_cancel_institutional_pwd;

    /**
     * Links that switch between the pwd and the sms sub-form of the same account group. onClick
     * flips the two inner layouts listed next.
     */
    TextView tv_login_tologin_sms_personal, tv_login_tologin_pwd_personal;
    TextView tv_login_tologin_sms_institutional, tv_login_tologin_pwd_institutional;
    LinearLayout login_layout_personal_pwd,login_layout_personal_sms;
    LinearLayout login_layout_institutional_pwd,login_layout_institutional_sms;
    private ImageView check_rule;
    /**
     * Country-code labels, one per form. itemClick writes the chosen code into the label that
     * matches the popup's anchor index, from 1 to 4.
     */
    private TextView spinner_tv_personal_pwd;
    private TextView spinner_tv_personal_sms;
    private TextView spinner_tv_institutional_pwd;
    private TextView spinner_tv_institutional_sms;
    private CountryCodePopupWindow countryCodePopupWindow;
    /**
     * Get-code buttons. getCode_* makes them unclickable, and the timer's onFinish makes them
     * clickable again.
     */
    Button btn_check_personal_sms;
    Button btn_check_institutional_sms;

    /**
     * The switch link and the account-type title. The two outer layouts hold the personal and the
     * institutional group, and only one of them is shown at a time.
     */
    TextView tv_switch_login_user_type;
    TextView tv_user_type;
    LinearLayout login_layout_personal;
    LinearLayout login_layout_Institutional;



    /**
     * Request body posted by isBind. It is public and static and nothing in this class assigns it,
     * so it has to be set before isBind runs.
     */
    public static RequestParams mBindParams;
    /**
     * Local copy of Globe.isLoginChecked. initView reads it, the login_user_layout tap flips it,
     * and each login button checks it to choose between the dialog and a direct login.
     */
    private boolean check_state = false;//判断是否同意用户隐私协议

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first, because initView and initialData look up views by id in
        // this layout.
        setContentView(R.layout.activity_login3);//页面指向
        setBackListener();
        is_personal_user_type = true;
        initView();
        // The extra is applied after initView, so it replaces the saved accounts that each
        // initView_* method wrote. For example, a saved "personal_account" is shown first and is
        // then replaced in all four forms by the extra. A null or empty extra leaves the saved
        // values in place.
        String account = getIntent().getStringExtra("account");
        if (account != null && !account.isEmpty()) {
            number_edit_personal_pwd.setText(account);
            number_edit_personal_sms.setText(account);
            number_edit_institutional_pwd.setText(account);
            number_edit_institutional_sms.setText(account);
        }
        setTranslucentStatus(mContext);
        // initialData creates the country-code popup, which showSpinWindow, onKeyDown and
        // onTouchEvent need once the user can tap.
        initialData();
        InitBroad();
        // With no network the screen only shows a toast. The forms stay usable and requests are
        // still sent.
        if (!NetUtils.hasNetwork(this)) {//无网络
            CommonUtil.ShowToast(this, getString(R.string.network_unavailable));
        }
    }

    /**
     * Binds the four country-code labels and routes their taps to onClick. It creates the popup
     * with this activity as the AdapterItemClick listener, so the chosen code comes back through
     * itemClick. When Globe.countryCodeLists is null or empty, each label shows +86. Otherwise
     * each shows the first entry's code.
     */
    private void initialData() {
        spinner_tv_personal_pwd = (TextView) findViewById(R.id.spinner_tv_personal_pwd);
        spinner_tv_personal_pwd.setOnClickListener(this);
        countryCodePopupWindow = new CountryCodePopupWindow(getApplicationContext() ,this);
        spinner_tv_personal_sms = (TextView) findViewById(R.id.spinner_tv_personal_sms);
        spinner_tv_personal_sms.setOnClickListener(this);
        spinner_tv_institutional_pwd = (TextView) findViewById(R.id.spinner_tv_institutional_pwd);
        spinner_tv_institutional_pwd.setOnClickListener(this);
        spinner_tv_institutional_sms = (TextView) findViewById(R.id.spinner_tv_institutional_sms);
        spinner_tv_institutional_sms.setOnClickListener(this);

        if (Globe.countryCodeLists == null || Globe.countryCodeLists.isEmpty()) {
            spinner_tv_personal_pwd.setText("+86");
            spinner_tv_personal_sms.setText("+86");
            spinner_tv_institutional_pwd.setText("+86");
            spinner_tv_institutional_sms.setText("+86");
        } else{
            spinner_tv_personal_pwd.setText(Globe.countryCodeLists.get(0).getCode());
            spinner_tv_personal_sms.setText(Globe.countryCodeLists.get(0).getCode());
            spinner_tv_institutional_pwd.setText(Globe.countryCodeLists.get(0).getCode());
            spinner_tv_institutional_sms.setText(Globe.countryCodeLists.get(0).getCode());
        }

    }

    /**
     * Sets up the personal password form. The account comes from the "personal_account"
     * preference, default "", and the clear icon shows if it is non-empty. The button starts with
     * the login_button_pre background. The account watcher only toggles the clear icon, so the
     * button background changes only when the password field is edited.
     */
    private void initView_personal_pwd(){
        number_edit_personal_pwd = (EditText) findViewById(R.id.personal_mobileNum);
        code_edit_personal_pwd = (EditText) findViewById(R.id.personal_login_code);
        btn_login_personal_pwd = (Button)findViewById(R.id.login_btn_personal);
        btn_register_personal_pwd = (TextView) findViewById(R.id.login_toregister_personal);
        btn_toforget_personal_pwd = (TextView) findViewById(R.id.login_toforget_personal);
        code_cancel_personal_pwd = (ImageView) findViewById(R.id.personal_codeCancel);
        mobile_cancel_personal_pwd = (ImageView) findViewById(R.id.personal_mobileCancel);

        //个人用户密码登录
        number_edit_personal_pwd.setText(SharedPrefsUtil.getValue(mContext,"personal_account", "", 0));
        if(number_edit_personal_pwd.getText()!=null && number_edit_personal_pwd.getText().length()>0){
            mobile_cancel_personal_pwd.setVisibility(View.VISIBLE);
        }
        btn_login_personal_pwd.setBackgroundResource(R.drawable.login_button_pre);
        btn_toforget_personal_pwd.setOnClickListener(this);
        btn_login_personal_pwd.setOnClickListener(this);
        btn_register_personal_pwd.setOnClickListener(this);
        code_cancel_personal_pwd.setOnClickListener(this);
        mobile_cancel_personal_pwd.setOnClickListener(this);

        number_edit_personal_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if(arg0.length()!=0){
                    mobile_cancel_personal_pwd.setVisibility(View.VISIBLE);
                }else{
                    mobile_cancel_personal_pwd.setVisibility(View.INVISIBLE);
                }
            }
        });

        code_edit_personal_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if(arg0.length()!=0){
                    code_cancel_personal_pwd.setVisibility(View.VISIBLE);
                }else{
                    code_cancel_personal_pwd.setVisibility(View.INVISIBLE);
                }
                // The background turns normal only for a password of 6 or more characters and an
                // account longer than 6 that CommonUtil.isMobile or isEmail accepts. Example:
                // password "abc123" (6 > 5) with an 11-character number that isMobile accepts
                // turns it normal. "abc12" keeps it pre.
                if (arg0.length() > 5 && number_edit_personal_pwd.getText().length()>6 && (CommonUtil.isMobile(number_edit_personal_pwd.getText().toString())||CommonUtil.isEmail(number_edit_personal_pwd.getText().toString()))) {
                    btn_login_personal_pwd.setBackgroundResource(R.drawable.login_button_normal);
                } else {
                    btn_login_personal_pwd.setBackgroundResource(R.drawable.login_button_pre);
                }
            }
        });
    }
    /**
     * Sets up the personal SMS form. The account comes from the same "personal_account" key as the
     * password form. Both watchers set the button background, each by its own rule, so the field
     * edited last decides how the button looks.
     */
    private void initView_personal_sms(){
        number_edit_personal_sms = (EditText) findViewById(R.id.personal_sms_mobileNum);
        code_edit_personal_sms = (EditText) findViewById(R.id.personal_sms_code);
        btn_check_personal_sms = (Button)findViewById(R.id.personal_sms_getcode);
        btn_login_personal_sms = (Button)findViewById(R.id.personal_sms_checkbtn);
        btn_register_personal_sms = (TextView) findViewById(R.id.login_toregister_sms_personal);
        mobile_cancel_personal_sms = (ImageView) findViewById(R.id.personal_sms_mobileCancel);

        //短信登录内容
        number_edit_personal_sms.setText(SharedPrefsUtil.getValue(mContext,"personal_account", "", 0));
        if(number_edit_personal_sms.getText()!=null && number_edit_personal_sms.getText().length()>0){
            mobile_cancel_personal_sms.setVisibility(View.VISIBLE);
        }
        btn_login_personal_sms.setBackgroundResource(R.drawable.login_button_pre);
        btn_check_personal_sms.setOnClickListener(this);
        btn_login_personal_sms.setOnClickListener(this);
        btn_register_personal_sms.setOnClickListener(this);
        mobile_cancel_personal_sms.setOnClickListener(this);

        code_edit_personal_sms.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The code watcher checks only that the code is longer than 3 characters and that
                // the account passes isMobile or isEmail. It does not check the account's length.
                if (arg0.length() > 3 && (CommonUtil.isMobile(number_edit_personal_sms.getText().toString())||CommonUtil.isEmail(number_edit_personal_sms.getText().toString()))) {
                    btn_login_personal_sms.setBackgroundResource(R.drawable.login_button_normal);
                } else {
                    btn_login_personal_sms.setBackgroundResource(R.drawable.login_button_pre);
                }

            }
        });
        number_edit_personal_sms.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The account watcher checks length over 6 and isMobile or isEmail, but not the
                // code field. So a valid account turns the button normal even while the code is
                // empty.
                if (arg0.length() > 6 && (CommonUtil.isMobile(number_edit_personal_sms.getText().toString())||CommonUtil.isEmail(number_edit_personal_sms.getText().toString()))) {
                    btn_login_personal_sms.setBackgroundResource(R.drawable.login_button_normal);
                } else {
                    btn_login_personal_sms.setBackgroundResource(R.drawable.login_button_pre);
                }
                if(arg0.length()!=0){
                    mobile_cancel_personal_sms.setVisibility(View.VISIBLE);
                }else{
                    mobile_cancel_personal_sms.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    /**
     * Sets up the institutional password form. It reads the "institutional_account" preference and
     * has no register link. Its password threshold is lower than the personal form's.
     */
    private void initView_institutional_pwd(){
        number_edit_institutional_pwd = (EditText) findViewById(R.id.institutional_pwd_mobileNum);
        code_edit_institutional_pwd = (EditText) findViewById(R.id.institutional_pwd_login_code);
        btn_login_institutional_pwd = (Button)findViewById(R.id.login_btn_institutional_pwd);
        btn_toforget_institutional_pwd = (TextView) findViewById(R.id.login_toforget_institutional);
        code_cancel_institutional_pwd = (ImageView) findViewById(R.id.institutional_pwd_codeCancel);
        mobile_cancel_institutional_pwd = (ImageView) findViewById(R.id.institutional_pwd_mobileCancel);

        //机构用户密码登录
        number_edit_institutional_pwd.setText(SharedPrefsUtil.getValue(mContext,"institutional_account", "", 0));
        if(number_edit_institutional_pwd.getText()!=null && number_edit_institutional_pwd.getText().length()>0){
            mobile_cancel_institutional_pwd.setVisibility(View.VISIBLE);
        }
        btn_login_institutional_pwd.setBackgroundResource(R.drawable.login_button_pre);
        btn_toforget_institutional_pwd.setOnClickListener(this);
        btn_login_institutional_pwd.setOnClickListener(this);
        code_cancel_institutional_pwd.setOnClickListener(this);
        mobile_cancel_institutional_pwd.setOnClickListener(this);

        number_edit_institutional_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if(arg0.length()!=0){
                    mobile_cancel_institutional_pwd.setVisibility(View.VISIBLE);
                }else{
                    mobile_cancel_institutional_pwd.setVisibility(View.INVISIBLE);
                }
            }
        });

        code_edit_institutional_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if(arg0.length()!=0){
                    code_cancel_institutional_pwd.setVisibility(View.VISIBLE);
                }else{
                    code_cancel_institutional_pwd.setVisibility(View.INVISIBLE);
                }
                // Example: a 4-character password "abcd" passes here (4 > 3) with a valid account
                // longer than 6 characters. The same password keeps the personal password button
                // pre, because that form needs more than 5.
                if (arg0.length() > 3 && number_edit_institutional_pwd.getText().length()>6 && (CommonUtil.isMobile(number_edit_institutional_pwd.getText().toString())||CommonUtil.isEmail(number_edit_institutional_pwd.getText().toString()))) {
                    btn_login_institutional_pwd.setBackgroundResource(R.drawable.login_button_normal);
                } else {
                    btn_login_institutional_pwd.setBackgroundResource(R.drawable.login_button_pre);
                }
            }
        });
    }
    /**
     * Sets up the institutional SMS form. Its rule is stricter than the personal SMS form's, and
     * both of its watchers check both fields.
     */
    private void initView_institutional_sms(){
        number_edit_institutional_sms = (EditText) findViewById(R.id.institutional_sms_mobileNum);
        code_edit_institutional_sms = (EditText) findViewById(R.id.institutional_sms_code);
        btn_check_institutional_sms = (Button)findViewById(R.id.institutional_sms_getcode);
        btn_login_institutional_sms = (Button)findViewById(R.id.institutional_sms_checkbtn);
        mobile_cancel_institutional_sms = (ImageView) findViewById(R.id.institutional_sms_mobileCancel);

        //机构用户短信登录
        number_edit_institutional_sms.setText(SharedPrefsUtil.getValue(mContext,"institutional_account", "", 0));
        if(number_edit_institutional_sms.getText()!=null && number_edit_institutional_sms.getText().length()>0){
            mobile_cancel_institutional_sms.setVisibility(View.VISIBLE);
        }
        btn_login_institutional_sms.setBackgroundResource(R.drawable.login_button_pre);
        btn_check_institutional_sms.setOnClickListener(this);
        btn_login_institutional_sms.setOnClickListener(this);
        mobile_cancel_institutional_sms.setOnClickListener(this);

        code_edit_institutional_sms.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.length() > 3 && ((number_edit_institutional_sms.getText().length()==11 && CommonUtil.isMobile(number_edit_institutional_sms.getText().toString())||(number_edit_institutional_sms.getText().length()>6 && CommonUtil.isEmail(number_edit_institutional_sms.getText().toString()))))) {
                    btn_login_institutional_sms.setBackgroundResource(R.drawable.login_button_normal);
                } else {
                    btn_login_institutional_sms.setBackgroundResource(R.drawable.login_button_pre);
                }

            }
        });
        number_edit_institutional_sms.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Same rule as the code watcher, with the account taken from the edited text and
                // the code length read from the code field.
                if (code_edit_institutional_sms.getText().length() > 3 && ((arg0.length()==11 && CommonUtil.isMobile(arg0.toString())||(arg0.length()>6 && CommonUtil.isEmail(arg0.toString()))))) {
                    btn_login_institutional_sms.setBackgroundResource(R.drawable.login_button_normal);
                } else {
                    btn_login_institutional_sms.setBackgroundResource(R.drawable.login_button_pre);
                }
                if(arg0.length()!=0){
                    mobile_cancel_institutional_sms.setVisibility(View.VISIBLE);
                }else{
                    mobile_cancel_institutional_sms.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Binds the outer layouts, the switch links and the agreement views, and sets the checkbox
     * image. It then calls the four form initialisers, which bind the fields that onCreate fills
     * from the "account" extra right after.
     */
    private void initView() {//初始化根部布局
        tv_switch_login_user_type = (TextView) findViewById(R.id.switch_login_user_type);
        tv_user_type= (TextView) findViewById(R.id.user_type);
        login_layout_personal= (LinearLayout) findViewById(R.id.login_layout_personal);
        login_layout_Institutional= (LinearLayout) findViewById(R.id.login_layout_institutional);
        login_layout_personal_pwd = (LinearLayout) findViewById(R.id.login_layout_personal_pwd);
        login_layout_personal_sms= (LinearLayout) findViewById(R.id.login_layout_personal_sms);
        login_layout_institutional_pwd = (LinearLayout) findViewById(R.id.login_layout_institutional_pwd);
        login_layout_institutional_sms= (LinearLayout) findViewById(R.id.login_layout_institutional_sms);
        tv_login_tologin_sms_personal= (TextView) findViewById(R.id.login_tologin_sms_personal);
        tv_login_tologin_pwd_personal= (TextView) findViewById(R.id.login_tologin_pwd_personal);
        tv_login_tologin_sms_institutional= (TextView) findViewById(R.id.login_tologin_sms_institutional);
        tv_login_tologin_pwd_institutional= (TextView) findViewById(R.id.login_tologin_pwd_institutional);
        tv_switch_login_user_type.setOnClickListener(this);
        tv_login_tologin_pwd_personal.setOnClickListener(this);
        tv_login_tologin_sms_personal.setOnClickListener(this);
        tv_login_tologin_sms_institutional.setOnClickListener(this);
        tv_login_tologin_pwd_institutional.setOnClickListener(this);

        btn_qq = (TextView)findViewById(R.id.authorize_qq);
        btn_sina = (TextView)findViewById(R.id.authorize_sina);
        btn_wx = (TextView)findViewById(R.id.authorize_wx);
        btn_qq.setOnClickListener(this);
        btn_sina.setOnClickListener(this);
        btn_wx.setOnClickListener(this);
        btn_rule = (TextView) findViewById(R.id.login_rule);
        check_rule = (ImageView) findViewById(R.id.login_user_check);
        btn_rule.setOnClickListener(this);
        findViewById(R.id.login_user_layout).setOnClickListener(this);
        findViewById(R.id.privacy_policy_tv).setOnClickListener(this);
        // The agreement state is held in Globe, so a new instance of this screen starts with the
        // last choice. The toggle in onClick writes both copies and the preference.
        check_state = Globe.isLoginChecked;
        if (check_state) {
            check_rule.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_selected));
        } else {
            check_rule.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_unselect));
        }
        initView_personal_pwd();
        initView_personal_sms();
        initView_institutional_pwd();
        initView_institutional_sms();
    }


    /**
     * Checks the input, builds the request and posts it to interface_loginnew with
     * NetRestClient.post. The account must pass isMobile or isEmail, and the password must be
     * non-empty. Otherwise a toast is shown and no request is sent. The body has no "mechanism"
     * entry; the institutional forms send mechanism=1.
     */
    private void login_personal_pwd() {
        RequestParams params = new RequestParams();
        String mobile = number_edit_personal_pwd.getText().toString();
        String password = code_edit_personal_pwd.getText().toString();
        if(!CommonUtil.isMobile(mobile) && ! CommonUtil.isEmail(mobile)){
            showToast(getResources().getString(R.string.phone_incorrect));
            return;
        }
        if (CommonUtil.isEmpty(password)) {
            showToast(getResources().getString(R.string.pwd_is_empty));
            return;
        }
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("platform", 2);
        params.put("devisetoken", "");
        ShowLoading();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        JsonHttpResponseHandler mJsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                // finishLoading runs before the status check, so the loading view closes on every
                // onSuccess path, including a rejected login and a missing status.
                finishLoading();
                super.onSuccess(statusCode, headers, response);
                try {
                    int status = response.getInt("status");
                    // A non-zero status stops here, with the server message shown. A response
                    // without a status stops too, after printing the parse error.
                    if (status != 0) {
                        showToast(response.getString("message"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Globe.isInstitutionalUser is set before the Type_UserType write below, which
                // reads it. The parsed user, default person and family list replace whatever Globe
                // held before.
                Globe.isInstitutionalUser = false;
                Globe.userModle = AnalysisJsonUtils.getUserModle(Login3Activity.this, response);
                Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
                Globe.setFamilyLists(AnalysisJsonUtils.getLoginFamilys(mContext, response));
                SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
                // The account is saved under the key that initView_personal_pwd and
                // initView_personal_sms read, so the next launch fills both personal forms with
                // it.
                SharedPrefsUtil.putValue(mContext, "personal_account", mobile, 0);
                SharedPrefsUtil.putValue(mContext, Type_UserType, Globe.isInstitutionalUser);
                SharedPrefsUtil.putValue(mContext, Type_AppType, Globe.app_type);
                SharedPrefsUtil.putValue(mContext, Type_AppName, Globe.app_name);
                // The main screen is started first, then both broadcasts are sent, then this
                // screen closes.
                startActivity(new Intent(mContext, BottomMainActivity.class));
                sendBroadcast(new Intent(HomeFragment.Type_Broad_ResetDefault));
                sendBroadcast(new Intent(MineFragment.Type_Broad_UpdateUser));
                finish();
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String response, Throwable e) {
                Log.e("onFailure", response);
                finishLoading();
                super.onFailure(statusCode, headers, response, e);
            }
        };
        NetRestClient.post(this, NetRestClient.interface_loginnew, params, mJsonHttpResponseHandler);
    }

    /**
     * Same flow as login_personal_pwd, with three differences: it adds mechanism=1, sets
     * Globe.isInstitutionalUser to true, and saves the account under "institutional_account".
     */
    private void login_institutional_pwd() {
        RequestParams params = new RequestParams();
        String mobile = number_edit_institutional_pwd.getText().toString();
        String password = code_edit_institutional_pwd.getText().toString();
        if(!CommonUtil.isMobile(mobile) && ! CommonUtil.isEmail(mobile)){
            showToast(getResources().getString(R.string.phone_incorrect));
            return;
        }
        if (CommonUtil.isEmpty(password)) {
            showToast(getResources().getString(R.string.pwd_is_empty));
            return;
        }
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("mechanism", 1);
        params.put("platform", 2);
        params.put("devisetoken", "");
        ShowLoading();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        JsonHttpResponseHandler mJsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                finishLoading();
                super.onSuccess(statusCode, headers, response);
                try {
                    int status = response.getInt("status");
                    if (status != 0) {
                        showToast(response.getString("message"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Globe.isInstitutionalUser = true;
                Globe.userModle = AnalysisJsonUtils.getUserModle(Login3Activity.this, response);
                Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
                Globe.setFamilyLists(AnalysisJsonUtils.getLoginFamilys(mContext, response));
                SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
                SharedPrefsUtil.putValue(mContext, "institutional_account", mobile, 0);
                SharedPrefsUtil.putValue(mContext, Type_UserType, Globe.isInstitutionalUser);
                SharedPrefsUtil.putValue(mContext, Type_AppType, Globe.app_type);
                SharedPrefsUtil.putValue(mContext, Type_AppName, Globe.app_name);
                startActivity(new Intent(mContext, BottomMainActivity.class));
                sendBroadcast(new Intent(HomeFragment.Type_Broad_ResetDefault));
                sendBroadcast(new Intent(MineFragment.Type_Broad_UpdateUser));
                finish();
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String response, Throwable e) {
                Log.e("onFailure", response);
                finishLoading();
                super.onFailure(statusCode, headers, response, e);
            }
        };
        NetRestClient.post(this, NetRestClient.interface_loginnew, params, mJsonHttpResponseHandler);
    }

    /**
     * SMS variant of the personal login. It sends "code" instead of "password" and posts with
     * NetRestClient.post4. The toast for an empty field is the verified-code message.
     */
    private void login_personal_sms() {
        RequestParams params = new RequestParams();
        String mobile = number_edit_personal_sms.getText().toString();
        String password = code_edit_personal_sms.getText().toString();
        if(!CommonUtil.isMobile(mobile) && ! CommonUtil.isEmail(mobile)){
            showToast(R.string.phone_incorrect);
            return;
        }
        if (CommonUtil.isEmpty(password)) {
            showToast(R.string.verified_code_is_empty);
            return;
        }
        params.put("mobile", mobile);
        params.put("code", password);
        params.put("platform", 2);
        params.put("devisetoken", "");
        ShowLoading();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        JsonHttpResponseHandler mJsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                Log.e("TAG", response.toString());
                finishLoading();
                super.onSuccess(statusCode, headers, response);
                try {
                    int status = response.getInt("status");
                    if (status != 0) {
                        showToast(response.getString("message"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Globe.isInstitutionalUser = false;
                Globe.userModle = AnalysisJsonUtils.getUserModle(Login3Activity.this, response);
                Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
                Globe.setFamilyLists(AnalysisJsonUtils.getLoginFamilys(mContext, response));
                // Type_Broad_Finish goes out before the preferences are saved and the main screen
                // starts. This screen's own receiver does not subscribe to it, so this screen
                // closes only through the finish() below.
                sendBroadcast(new Intent(Type_Broad_Finish));
                SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
                SharedPrefsUtil.putValue(mContext, "personal_account", mobile, 0);
                SharedPrefsUtil.putValue(mContext, Type_UserType, Globe.isInstitutionalUser);
                SharedPrefsUtil.putValue(mContext, Type_AppType, Globe.app_type);
                SharedPrefsUtil.putValue(mContext, Type_AppName, Globe.app_name);
                startActivity(new Intent(mContext, BottomMainActivity.class));
                sendBroadcast(new Intent(HomeFragment.Type_Broad_ResetDefault));
                sendBroadcast(new Intent(MineFragment.Type_Broad_UpdateUser));
                finish();
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String response, Throwable e) {
                Log.e("onFailure", response);
                finishLoading();
                super.onFailure(statusCode, headers, response, e);
            }
        };
        NetRestClient.post4(this, NetRestClient.interface_loginnew, params, mJsonHttpResponseHandler);
    }

    /**
     * Institutional SMS login. It works like login_personal_sms but adds mechanism=1, marks the
     * user as institutional and saves the account under "institutional_account".
     */
    private void login_institutional_sms() {
        RequestParams params = new RequestParams();
        String mobile = number_edit_institutional_sms.getText().toString();
        String password = code_edit_institutional_sms.getText().toString();
        if(!CommonUtil.isMobile(mobile) && ! CommonUtil.isEmail(mobile)){
            showToast(R.string.phone_incorrect);
            return;
        }
        if (CommonUtil.isEmpty(password)) {
            showToast(R.string.verified_code_is_empty);
            return;
        }
        params.put("mobile", mobile);
        params.put("code", password);
        params.put("mechanism", 1);
        params.put("platform", 2);
        params.put("devisetoken", "");
        ShowLoading();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        JsonHttpResponseHandler mJsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                System.out.println(response.toString());
                Log.e("TAG", response.toString());
                finishLoading();
                super.onSuccess(statusCode, headers, response);
                try {
                    int status = response.getInt("status");
                    if (status != 0) {
                        showToast(response.getString("message"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                Globe.isInstitutionalUser = true;
                Globe.userModle = AnalysisJsonUtils.getUserModle(Login3Activity.this, response);
                Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
                Globe.setFamilyLists(AnalysisJsonUtils.getLoginFamilys(mContext, response));
                sendBroadcast(new Intent(Type_Broad_Finish));
                SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
                SharedPrefsUtil.putValue(mContext, "institutional_account", mobile, 0);
                SharedPrefsUtil.putValue(mContext, Type_UserType, Globe.isInstitutionalUser);
                SharedPrefsUtil.putValue(mContext, Type_AppType, Globe.app_type);
                SharedPrefsUtil.putValue(mContext, Type_AppName, Globe.app_name);
                startActivity(new Intent(mContext, BottomMainActivity.class));
                sendBroadcast(new Intent(HomeFragment.Type_Broad_ResetDefault));
                sendBroadcast(new Intent(MineFragment.Type_Broad_UpdateUser));
                finish();
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String response, Throwable e) {
                Log.e("onFailure", response);
                finishLoading();
                super.onFailure(statusCode, headers, response, e);
            }
        };
        NetRestClient.post4(this, NetRestClient.interface_loginnew, params, mJsonHttpResponseHandler);
    }

    /**
     * Requests an SMS code for the personal form. The account is checked again here, and a failed
     * check returns before the timer starts. The "check" value comes from SafeUtils.getMessage
     * applied to the account. The timer starts and the button locks before the request goes out,
     * so the lock holds even if the request fails. The server's message is shown only when
     * non-empty, and a failure is only printed.
     */
    private void getCode_personal_sms() {
        RequestParams params = new RequestParams();
        String mobile = number_edit_personal_sms.getText().toString();
        if(!CommonUtil.isMobile(mobile) && ! CommonUtil.isEmail(mobile)){
            showToast(R.string.phone_incorrect);
            return;
        }
        params.put("mobile", mobile);
        params.put("check", SafeUtils.getMessage(mobile));
        timer.start();
        btn_check_personal_sms.setClickable(false);
        btn_check_personal_sms.setBackgroundResource(R.color.light_green_half);
        MyHttpResponseHendler mTextHttpResponseHandler = new MyHttpResponseHendler(this) {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if(!(response.getString("message")).isEmpty()) {
                        Login3Activity.this.showToast(response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
                System.out.println(response);
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
            }
        };
        NetRestClient.get(this, NetRestClient.interface_sms_code, params, mTextHttpResponseHandler);
    }

    /**
     * Same as getCode_personal_sms, but for the institutional SMS form's account field and
     * get-code button. Both use the same timer.
     */
    private void getCode_institutional_sms() {
        RequestParams params = new RequestParams();
        String mobile = number_edit_institutional_sms.getText().toString();
        if(!CommonUtil.isMobile(mobile) && ! CommonUtil.isEmail(mobile)){
            showToast(R.string.phone_incorrect);
            return;
        }
        params.put("mobile", mobile);
        params.put("check", SafeUtils.getMessage(mobile));
        timer.start();
        btn_check_institutional_sms.setClickable(false);
        btn_check_institutional_sms.setBackgroundResource(R.color.light_green_half);
        MyHttpResponseHendler mTextHttpResponseHandler = new MyHttpResponseHendler(this) {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if(!(response.getString("message")).isEmpty()) {
                        Login3Activity.this.showToast(response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String response, Throwable e) {
                super.onFailure(statusCode, headers, response, e);
                System.out.println(response);
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
            }
        };
        NetRestClient.get(this, NetRestClient.interface_sms_code, params, mTextHttpResponseHandler);
    }

    /**
     * Back dismisses an open country-code popup before calling BaseActivity's finish(false). The
     * method returns false for every key, so no key event is reported as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(countryCodePopupWindow != null && countryCodePopupWindow.isShowing()){
                countryCodePopupWindow.dismiss();
            }
            finish(false);
        }
        return false;
    }
    /**
     * Only touches that no view consumed reach this method. Such a tap outside the popup closes
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(countryCodePopupWindow != null && countryCodePopupWindow.isShowing()){
            countryCodePopupWindow.dismiss();
        }
        return super.onTouchEvent(event);
    }

    /**
     *	显示隐私申明弹窗，同意后按 loginType 登录：
     *	1; 	个人用户密码登录
     *	2; 	个人用户短信登录
     *	3; 	机构用户密码登录
     *	其他; 	机构用户短信登录
     */
    private void showPrivacyDlg(final int loginType) {
        // onSure runs the chosen login but leaves check_state unchanged, so the agreement box
        // stays unchecked and the dialog appears again on the next login tap. onCancel only hides
        // the keyboard and sends no request.
        new PrivacyTipDialog(this , mContext.getResources().getString(R.string.login_agree_privacy1) ,mContext.getResources().getString(R.string.IAgreeLogin)
                ,mContext.getResources().getString(R.string.not_use_now)
                ,mContext.getResources().getString(R.string.app_tip)).setDialogListener(new PrivacyTipDialog.DialogListener() {

            @Override
            public void onSure() {
                // The institutional SMS button passes 4, which reaches the else branch. Any other
                // value would also start the institutional SMS login.
                if (loginType == 1) {
                    login_personal_pwd();
                } else if (loginType == 2) {
                    login_personal_sms();
                } else if (loginType == 3) {
                    login_institutional_pwd();
                } else {
                    login_institutional_sms();
                }
            }
            @Override
            public void onCancel() {
                hideKeyboard();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click listener this screen set. Ids with no case, such as the social
        // buttons, fall through to default and nothing happens.
        switch (v.getId()) {
            // Both register links open RegisterCodeActivity without a "type" extra. The forget links
            // below pass "type" as false.
            case R.id.login_toregister_personal:
            case R.id.login_toregister_sms_personal:
                startActivity(new Intent(mContext, RegisterCodeActivity.class));
                break;
            case R.id.login_toforget_personal:
            case R.id.login_toforget_institutional:
                Intent forgetIntent = new Intent();
                forgetIntent.setClass(mContext, RegisterCodeActivity.class);
                forgetIntent.putExtra("type", false);
                startActivity(forgetIntent);
                break;
            // Each clear icon empties only its own field. The field's watcher then hides the icon,
            // and it may reset the login button background as well.
            case R.id.personal_codeCancel:
                code_edit_personal_pwd.setText("");
                break;
            case R.id.institutional_pwd_codeCancel:
                code_edit_institutional_pwd.setText("");
                break;
            case R.id.personal_sms_mobileCancel:
                number_edit_personal_sms.setText("");
                break;
            case R.id.institutional_sms_mobileCancel:
                number_edit_institutional_sms.setText("");
                break;
            case R.id.personal_mobileCancel:
                number_edit_personal_pwd.setText("");
                break;
            case R.id.institutional_pwd_mobileCancel:
                number_edit_institutional_pwd.setText("");
                break;
            // WebActivity gets the page URL as the intent action, a title and hide_head "yes". The
            // privacy link below works the same way with privacy_URL.
            case R.id.login_rule:
                Intent protocolIntent = new Intent();
                protocolIntent.setClass(mContext, WebActivity.class);
                protocolIntent.putExtra("hide_head", "yes");
                protocolIntent.setAction(NetRestClient.protocol_URL);
                protocolIntent.putExtra("title", getText(R.string.user_protocol));
                startActivity(protocolIntent);
                break;
            // The flipped state is written to check_state, Globe.isLoginChecked and the
            // Type_LoginCheck preference, so this screen, the next instance and the saved setting
            // all agree.
            case R.id.login_user_layout:
                check_state = !check_state;
                Globe.isLoginChecked = check_state;
                if (check_state) {
                    check_rule.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_selected));
                } else {
                    check_rule.setImageDrawable(getResources().getDrawable(R.drawable.check_rule_unselect));
                }
                SharedPrefsUtil.putValue(mContext, Type_LoginCheck, Globe.isLoginChecked);
                break;
            case R.id.privacy_policy_tv:
                Intent intent = new Intent();
                intent.setClass(mContext, WebActivity.class);
                intent.putExtra("hide_head", "yes");
                intent.setAction(NetRestClient.privacy_URL);
                intent.putExtra("title", getText(R.string.privacy));
                startActivity(intent);
                break;

            // Only check_state decides here, not the button background. The numbers passed to
            // showPrivacyDlg are 1 for personal password, 3 for institutional password, 2 for
            // personal SMS and 4 for institutional SMS.
            case R.id.login_btn_personal:
                if (!check_state) {
                    hideKeyboard();
                    showPrivacyDlg(1);
                } else login_personal_pwd();
                break;
            case R.id.login_btn_institutional_pwd:
                if (!check_state) {
                    hideKeyboard();
                    showPrivacyDlg(3);
                } else login_institutional_pwd();
                break;
            case R.id.personal_sms_checkbtn:
                if (!check_state) {
                    hideKeyboard();
                    showPrivacyDlg(2);
                } else login_personal_sms();
                break;
            case R.id.institutional_sms_checkbtn:
                if (!check_state) {
                    hideKeyboard();
                    showPrivacyDlg(4);
                } else login_institutional_sms();
                break;
            // Only the inner pwd/sms layouts of one group change. The other group keeps its
            // current sub-form for when the user switches account type.
            case R.id.login_tologin_sms_personal:
                login_layout_personal_pwd.setVisibility(View.GONE);
                login_layout_personal_sms.setVisibility(View.VISIBLE);
                break;
            case R.id.login_tologin_pwd_personal:
                login_layout_personal_sms.setVisibility(View.GONE);
                login_layout_personal_pwd.setVisibility(View.VISIBLE);
                break;
            case R.id.login_tologin_sms_institutional:
                login_layout_institutional_pwd.setVisibility(View.GONE);
                login_layout_institutional_sms.setVisibility(View.VISIBLE);
                break;
            case R.id.login_tologin_pwd_institutional:
                login_layout_institutional_sms.setVisibility(View.GONE);
                login_layout_institutional_pwd.setVisibility(View.VISIBLE);
                break;
            // Same account check as getCode_personal_sms. On failure, return leaves onClick at
            // once, so no code is requested and the timer does not start.
            case R.id.personal_sms_getcode:
                if(!CommonUtil.isMobile(number_edit_personal_sms.getText().toString()) && !CommonUtil.isEmail(number_edit_personal_sms.getText().toString())){
                    showToast(R.string.phone_incorrect);
                    return;
                }
                getCode_personal_sms();
                break;
            case R.id.institutional_sms_getcode:
                if(!CommonUtil.isMobile(number_edit_institutional_sms.getText().toString()) && !CommonUtil.isEmail(number_edit_institutional_sms.getText().toString())){
                    showToast(R.string.phone_incorrect);
                    return;
                }
                getCode_institutional_sms();
                break;
            // The index tells showSpinWindow which label to anchor the popup under and is stored
            // as the popup's anchor, which itemClick reads back.
            case R.id.spinner_tv_personal_pwd:
                showSpinWindow(1);
                break;
            case R.id.spinner_tv_personal_sms:
                showSpinWindow(2);
                break;
            case R.id.spinner_tv_institutional_pwd:
                showSpinWindow(3);
                break;
            case R.id.spinner_tv_institutional_sms:
                showSpinWindow(4);
                break;
            case R.id.switch_login_user_type:
                // The flag is shared with the timer's onTick and with RegisterCast. After this
                // tap, countdown text and register/forget results go to the newly shown group.
                // Each group keeps its pwd/sms choice because only the outer layouts change.
                is_personal_user_type = !is_personal_user_type;
                if(is_personal_user_type){
                    login_layout_Institutional.setVisibility(View.GONE);
                    login_layout_personal.setVisibility(View.VISIBLE);
                    tv_user_type.setText(R.string.personal_account);
                    tv_switch_login_user_type.setText(R.string.institution_login);
                }else {
                    login_layout_personal.setVisibility(View.GONE);
                    login_layout_Institutional.setVisibility(View.VISIBLE);
                    tv_user_type.setText(R.string.institution_account);
                    tv_switch_login_user_type.setText(R.string.personal_login);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The index is stored on the popup before it is shown, so itemClick can tell which label
     * asked. The width is 120 dp converted to pixels by DensityUtil. Index 4 anchors under the
     * institutional SMS label, 3 under institutional pwd, 2 under personal SMS, and any other
     * value under personal pwd.
     */
    private void showSpinWindow(int index) {
        countryCodePopupWindow.setIndexanchor(index);
        countryCodePopupWindow.setWidth(DensityUtil.dip2px(mContext, 120));
        if(index==4){
            countryCodePopupWindow.showAsDropDown(spinner_tv_institutional_sms);
        } else if(index==3){
            countryCodePopupWindow.showAsDropDown(spinner_tv_institutional_pwd);
        }else if(index==2){
            countryCodePopupWindow.showAsDropDown(spinner_tv_personal_sms);
        }else {
            countryCodePopupWindow.showAsDropDown(spinner_tv_personal_pwd);
        }
        Log.e("","showSpinWindow");
    }

    /**
     * One countdown for both get-code buttons: 90000 ms in total, one tick each 1000 ms. onTick
     * shows whole seconds left by integer division, so 45300 ms left shows "45s".
     */
    CountDownTimer timer = new CountDownTimer(90000, 1000) {

        @Override
        public void onTick(long l) {
            // The button is picked from the account group shown at each tick. If the user switches
            // group during a countdown, the other group's button keeps its last text and stays
            // unclickable until onFinish.
            if(is_personal_user_type){
                btn_check_personal_sms.setText(l / 1000 + "s");
            }else {
                btn_check_institutional_sms.setText(l / 1000 + "s");
            }
        }

        @Override
        public void onFinish() {
            // Both forms' buttons are made clickable again, since the form that asked for the
            // code may not be the one shown now. The getcode buttons are re-enabled only here; no
            // server response does it.
            btn_check_personal_sms.setClickable(true);
            btn_check_personal_sms.setBackgroundResource(R.color.home_blue);
            btn_check_personal_sms.setText(R.string.get_code_again);
            btn_check_institutional_sms.setClickable(true);
            btn_check_institutional_sms.setBackgroundResource(R.color.home_blue);
            btn_check_institutional_sms.setText(R.string.get_code_again);
        }
    };

    @Override
    protected void onDestroy() {//Activity被彻底销毁
        // Cancelling stops later ticks from touching the buttons after the activity is destroyed.
        timer.cancel();
        super.onDestroy();
        // registerCast is set by InitBroad in onCreate. The null check keeps unregisterReceiver
        // from being called with a receiver that was never created.
        if(registerCast!=null){
            unregisterReceiver(registerCast);
        }
    }

    /**
     * Posts mBindParams to interface_site_bindCheck with post4. Status 16 opens BindActivity and
     * leaves this screen open. Every other status takes the login path: it fills Globe, turns on
     * auto login, and saves the parsed user's mobile under "personal_account". It then starts the
     * main screen, sends both broadcasts and finishes. Unlike the four login methods, it shows no
     * loading view and does not write Globe.isInstitutionalUser or Type_UserType.
     */
    private void isBind() {
        NetRestClient.post4(mContext, NetRestClient.interface_site_bindCheck, mBindParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int code = response.getInt("status");
                    if (16 == code) { // 跳转绑定
                        startActivity(new Intent(mContext, BindActivity.class));

                    } else {
                        Globe.userModle = AnalysisJsonUtils.getUserModle(Login3Activity.this, response);
                        Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(mContext, response);
                        Globe.setFamilyLists(AnalysisJsonUtils.getLoginFamilys(mContext, response));
                        SharedPrefsUtil.putValue(mContext, Type_Login_Auto, true);
                        SharedPrefsUtil.putValue(mContext, "personal_account", Globe.userModle.getMobile(), 0);
                        startActivity(new Intent(mContext, BottomMainActivity.class));
                        sendBroadcast(new Intent(HomeFragment.Type_Broad_ResetDefault));
                        sendBroadcast(new Intent(MineFragment.Type_Broad_UpdateUser));
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Receives the register and forget results. Both actions put the "account" extra into the
     * password form's account field and "word" into its password field. Any other action delivered
     * here closes the screen.
     */
    class RegisterCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Type_Broad_REGISTER.equals(action)) {
                // The form is chosen from the group shown when the broadcast arrives, not from the
                // group that opened the register or forget screen.
                if(is_personal_user_type){
                    number_edit_personal_pwd.setText(intent.getExtras().getString("account"));
                    code_edit_personal_pwd.setText(intent.getExtras().getString("word"));
                } else {
                    number_edit_institutional_pwd.setText(intent.getExtras().getString("account"));
                    code_edit_institutional_pwd.setText(intent.getExtras().getString("word"));
                }
            } else if(Type_Broad_FORGET.equals(action)){
                if(is_personal_user_type){
                    number_edit_personal_pwd.setText(intent.getExtras().getString("account"));
                    code_edit_personal_pwd.setText(intent.getExtras().getString("word"));
                } else {
                    number_edit_institutional_pwd.setText(intent.getExtras().getString("account"));
                    code_edit_institutional_pwd.setText(intent.getExtras().getString("word"));
                }
            } else {
                finish();
            }
        }

    }

    /**
     * Set only by InitBroad, and checked for null in onDestroy before unregistering.
     */
    RegisterCast registerCast;

    /**
     * Builds a filter for the register and forget actions and registers RegisterCast on mContext.
     * On Android 13 (TIRAMISU) and later, RECEIVER_NOT_EXPORTED keeps other apps from delivering
     * to this receiver. Earlier versions register without a flag.
     */
    private void InitBroad() {
        registerCast = new RegisterCast();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Type_Broad_REGISTER);
        mFilter.addAction(Type_Broad_FORGET);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(registerCast, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(registerCast, mFilter);
        }
    }

    /**
     * Returns false for any context. The QQ and Weibo checks below do the same.
     */
    public static boolean isWeixinInstalled(Context context) {
        return false;
    }

    public static boolean isQQClientInstalled(Context context) {
        return false;
    }

    public static boolean isWeiboInstalled(Context context) {
        return false;
    }

    /**
     * Called by the popup with the chosen code text. The anchor stored by showSpinWindow picks the
     * label: 4 for institutional SMS, 3 for institutional pwd, 2 for personal SMS and anything
     * else for personal pwd. The popup closes after each choice.
     */
    @Override
    public void itemClick(String content) {
        int anchor = countryCodePopupWindow.getIndexanchor();
        if(anchor==4){
            spinner_tv_institutional_sms.setText(content);
        }else if (anchor==3){
            spinner_tv_institutional_pwd.setText(content);
        }else if(anchor==2){
            spinner_tv_personal_sms.setText(content);
        }else {
            spinner_tv_personal_pwd.setText(content);
        }
        countryCodePopupWindow.dismiss();
    }
}
