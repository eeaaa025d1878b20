/*
 * Second step of sign-up or password reset: the user enters the SMS code and a new password for a
 * phone number passed in as the intent's action. The "type" extra (true by default) selects the
 * register or forgot-password title, image and server interface. A 90-second countdown starts on
 * entry and locks the resend button until it ends; tapping it then requests a new code. On a
 * status 0 reply the previous code screen is closed, the account and password are broadcast to the
 * login screen and this screen finishes.
 */
package com.belvatix.medical.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.MyClicklistener;
import com.belvatix.medical.utils.SafeUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private TextView tv_number;
    private Button btn_check, btn_ok;
    private ImageView img;
    /**
     * True for registration, false for password reset; it decides the title, the header image, the
     * submit text, the target interface and whether "for" is sent with a code request.
     */
    private boolean isRegister;
    private EditText ed_code, ed_word, ed_secWord;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setBackListener();
        isRegister = getIntent().getBooleanExtra("type", true);
        if (isRegister)
            setHeadTitle("新用户注册");
        else setHeadTitle("忘记密码");
        initView();
        setTranslucentStatus(mContext);
    }

    private void initView() {

        tv_number = (TextView) findViewById(R.id.register_mobileNum);
        ed_code = (EditText) findViewById(R.id.register_code);
        ed_word = (EditText) findViewById(R.id.register_word);
        ed_secWord = (EditText) findViewById(R.id.register_secondWord);
        btn_check = (Button) findViewById(R.id.register_checkbtn);
        btn_ok = (Button) findViewById(R.id.register_btn);
        img = (ImageView) findViewById(R.id.code_img_lead2);

        if (!isRegister) {
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.repassword_1));
            btn_ok.setText("重置密码");
        }
        btn_check.setOnClickListener(clicklistener);
        btn_ok.setOnClickListener(clicklistener);
        // The phone number comes from the intent's action string, where the code screen puts it,
        // rather than from an extra.
        tv_number.setText(getIntent().getAction());
        // Only the first password field gets the no-space filter; the confirmation field accepts
        // input as typed.
        ed_word.setFilters(new InputFilter[]{filter});
        // The countdown starts at once because the previous screen has just sent a code.
        timer.start();
    }

    @SuppressLint("SetTextI18n")
    MyClicklistener clicklistener = new MyClicklistener() {
        @Override
        public void myClicklistener(View v) {
            switch (v.getId()) {
                case R.id.register_checkbtn:
                    String mobile = tv_number.getText().toString();
                    if (CommonUtil.isMobile(mobile)) {
                        getCode();
                        timer.start();
                        // Locks the button right away, because the timer's first tick only comes
                        // after one second.
                        btn_check.setClickable(false);
                        btn_check.setBackgroundResource(R.color.light_green_half);
                    } else
                        showToast("请输入正确的手机号");
                    break;
                case R.id.register_btn:
                    register();
                    break;
            }
        }
    };

    /**
     * Validates in a fixed order and stops at the first failure: phone format, non-empty code,
     * matching passwords, then length; for example "abc12" typed twice passes the match check but
     * fails the length check with 5 characters, while two different entries are caught first and
     * turn the confirmation field red.
     */
    private void register(){

        String mobile = tv_number.getText().toString();
        String code = ed_code.getText().toString();
        String word = ed_word.getText().toString();
        String secondword = ed_secWord.getText().toString();

        if (!CommonUtil.isMobile(mobile))
        {
            showToast("请检查手机号格式是否正确");
            return;
        } else if (CommonUtil.isEmpty(code))
        {
            showToast("验证码不能为空");
            return;
        }
         else if (!word.equals(secondword))
        {
            showToast("两次密码不一致");
            ed_secWord.setTextColor(getResources().getColor(R.color.red_text));
            return;
        }
        else if (word.length()<6)
        {
            showToast("密码必须大于或等于6位");
            return;
        }
        RequestParams pp = new RequestParams();
        pp.put("mobile",mobile);
        pp.put("code",code);
        pp.put("password",word);
        pp.put("repassword", secondword);

        String inface = NetRestClient.interface_register;
        // Both modes post the same four fields; only the interface differs.
        if (!isRegister)
            inface = NetRestClient.interface_forgetpwd;
        NetRestClient.post4(mContext, inface, pp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                System.out.println(json.toString());
                try {
                    // The server message is shown whatever the status; only status 0 continues to
                    // close the screens.
                    String msg = json.getString("message");
                    showToast(msg);
                    int status = json.getInt("status");
                    if (status==0){
                        // Closes the phone-entry screen through its static reference so that going
                        // back does not land on it again.
                        if (RegisterCodeActivity.mActivity!=null)
                            RegisterCodeActivity.mActivity.finish();

                        Intent data = new Intent();
                        data.setAction(Login3Activity.Type_Broad_REGISTER);
                        // Setting the package limits delivery of the broadcast to receivers in
                        // this app, which here carries the account and password to the login
                        // screen.
                        data.setPackage(getPackageName());
                        Bundle bundle = new Bundle();
                        bundle.putString("account",mobile);
                        bundle.putString("word",secondword);
                        data.putExtras(bundle);
                        sendBroadcast(data);
                        RegisterActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    ///////////////设置密码键盘不能输入空格
    private final InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An insertion with spaces, typed or pasted, plain or styled, is kept without them, and
            // null keeps any other input as typed.
            if (source.toString().contains(" "))
                return source.toString().replace(" ", "");
            else
                return null;
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating the button after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Counts 90 seconds in one-second ticks; the label shows whole seconds left, for example 89500
     * ms shows "89s".
     */
    CountDownTimer timer = new CountDownTimer(90 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            btn_check.setText(millisUntilFinished / 1000 + "s");
            btn_check.setClickable(false);
        }
        @Override
        public void onFinish() {
            // Unlocks the button and restores its color and label so the user can ask for a new
            // code.
            btn_check.setClickable(true);
            btn_check.setBackgroundResource(R.color.blue_headtitle);
            btn_check.setText("重新获取");
        }
    };

    private void getCode(){
        //网络请求
        RequestParams param = new RequestParams();
        String mobile = tv_number.getText().toString();
        param.put("mobile", mobile);
        // The "check" value is derived from the number by SafeUtils and sent with it.
        param.put("check", SafeUtils.getMessage(mobile));
        //手机验证码对象
        if (isRegister)
            param.put("for", "register");
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                try {
                    int status = json.getInt("status");
                    // Only a failure is reported; a successful send changes nothing, since the
                    // countdown has already started in the click handler.
                    if (status != 0) {
                        String message = json.getString("message");
                        showToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        NetRestClient.get(this, NetRestClient.interface_sms_code, param, handler);
    }
}
