/*
 * First step of sign-up or password reset: the user enters a phone number and asks for an SMS
 * code. A reply with status 0 opens RegisterActivity, passing the number as the intent's action
 * and the same "type" flag; any other status shows the server message in a dialog that can send
 * the user to login. The activity stores itself in a static field so that RegisterActivity can
 * finish it after a successful submit.
 */
package com.belvatix.medical.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.MyClicklistener;
import com.belvatix.medical.utils.SafeUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCodeActivity extends BaseActivity {

    private EditText ed_number;
    private Button btn_check;
    private ImageView img;
    /**
     * Set in onCreate and read by RegisterActivity, which finishes it on success; it still points
     * to this activity after it ends.
     */
    public static Activity mActivity;
    boolean isRegister=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getcode);
        mActivity = RegisterCodeActivity.this;
        setBackListener();
        isRegister = getIntent().getBooleanExtra("type",true);
        if (isRegister)
            setHeadTitle("新用户注册");
        else setHeadTitle("忘记密码");
        initView();
        setTranslucentStatus(mContext);
    }

    private void initView(){
        ed_number = (EditText) findViewById(R.id.register_mobile);
        btn_check = (Button) findViewById(R.id.register_getcode);
        img = (ImageView) findViewById(R.id.code_img_lead);
        if (!isRegister)
            img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.repassword_2));
        btn_check.setOnClickListener(clicklistener);

        ed_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only changes the button's look at 11 characters; the click handler still checks
                // the number with CommonUtil.isMobile.
                if (s.length()==11)
                    btn_check.setBackgroundResource(R.drawable.login_button_normal);
                else btn_check.setBackgroundResource(R.drawable.login_button_pre);
            }
        });
    }

    MyClicklistener clicklistener = new MyClicklistener() {
        @Override
        public void myClicklistener(View v) {
            switch (v.getId()) {
                case R.id.register_getcode:
                    String mobile = ed_number.getText().toString();
                    if (CommonUtil.isMobile(mobile)) {
                        // Disabled before the request so repeated taps cannot send several codes;
                        // onFinish enables it again.
                        btn_check.setEnabled(false);
                        getCode();
                    } else
                        showToast("请输入正确的手机号");
                    break;
            }
        }
    };

    private void getCode(){
        //网络请求
        RequestParams param = new RequestParams();
        String mobile = ed_number.getText().toString();
        param.put("mobile", mobile);
        param.put("check", SafeUtils.getMessage(mobile));
        //手机验证码对象
        if (isRegister)
            param.put("for", "register");
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                System.out.println(json.toString());
                try {
                    int status = json.getInt("status");
                    if (status == 0) {
                        Intent intent = new Intent(mContext,RegisterActivity.class);
                        // The number travels as the intent action, which RegisterActivity shows in
                        // its number field.
                        intent.setAction(mobile);
                        intent.putExtra("type", isRegister);
                        startActivity(intent);
                    } else {
                        // The neutral button only closes the dialog, while the positive one opens
                        // the login screen and ends this one.
                        new AlertDialog.Builder(mContext).setMessage(json.getString("message"))
                                .setNeutralButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(mContext, Login3Activity.class));
                                        RegisterCodeActivity.this.finish();
                                    }
                                }).create().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                // Enabled again after any reply or a failure with none, so another code can be
                // requested.
                btn_check.setEnabled(true);
            }
        };
        NetRestClient.get(this, NetRestClient.interface_sms_code, param, handler);
    }
}
