/*
 * Binds a phone number to an account through a verification code. The user types a mobile number
 * and asks for an SMS code. On success a 90-second countdown locks the code button. The user then
 * submits the number and code together with the parameters Login3Activity has already prepared.
 * When the server accepts them, the user and family data from the response go into Globe,
 * auto-login is saved, the main screen opens and this screen closes. Any non-zero status only
 * shows the server's message.
 */
package com.belvatix.medical.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.doctor.news.HomeFragment;
import com.belvatix.medical.doctor.news.MineFragment;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:绑定手机号
 */
public class BindActivity extends BaseActivity implements View.OnClickListener {


	EditText number_edit,code_edit;
	Button btn_check,btn_login;
	private ImageView mobile_cancel;

	/**
	 * Preference key that gets true after a successful bind, marking that the user should be
	 * logged in automatically.
	 */
	public static String Type_Login_Auto = "iauto";//用户自动登录记录
	public static String Type_UserToken = "iusertoken";

	@Override
	protected void onCreate(Bundle saveState) {
		super.onCreate(saveState);
		setContentView(R.layout.activity_bind);
        initView();
		setBackListener();
		setHeadTitle("绑定手机号");
	}

	
	@Override
	protected void onDestroy() {
		// Stops the countdown so onTick and onFinish no longer change the button after the
		// activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	private void initView(){
		number_edit = (EditText)findViewById(R.id.bind_mobileNum);//手机输入框
        code_edit = (EditText)findViewById(R.id.bind_code);//验证码输入框
        btn_check = (Button)findViewById(R.id.bind_checkbtn);//获取验证码按钮
        btn_login = (Button)findViewById(R.id.bind_btn);//登录按钮
        mobile_cancel = (ImageView)findViewById(R.id.bind_mobileCancel);//用于清空手机输入框
        btn_check.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        mobile_cancel.setOnClickListener(this);
		number_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The full green background appears only at exactly 11 characters. It is only a
				// visual cue, because onClick still checks the number with CommonUtil.isMobile
				// before asking for a code.
				if(s.length()==11){
					btn_check.setBackgroundResource(R.color.light_green);
				}else{
					btn_check.setBackgroundResource(R.color.light_green_half);
				}
				// INVISIBLE rather than GONE keeps the clear icon's layout space, so the row does
				// not shift as text appears or disappears.
				if(s.length()!=0){
					mobile_cancel.setVisibility(View.VISIBLE);
				}else{
					mobile_cancel.setVisibility(View.INVISIBLE);		
				}
			}
		});
	}
	
	private void login() {
		// This object belongs to Login3Activity and is not copied. The mobile and code are added
		// to whatever that screen already put there, so the bind request carries both sets of
		// values.
		RequestParams mBindParams = Login3Activity.mBindParams;
		String mobile = number_edit.getText().toString();
		String code = code_edit.getText().toString();
		if(!CommonUtil.isMobile(mobile)){
			showToast("请检查手机号格式是否正确");
			return;
		}
		if(CommonUtil.isEmpty(code)){
			showToast("验证码不能为空");
			return;
		}
		mBindParams.put("mobile", mobile);
		mBindParams.put("code", code);
		mBindParams.put("devisetoken","");
		ShowLoading();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		JsonHttpResponseHandler httpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				System.out.println(response.toString());
				Log.e("TAG", response.toString());
				finishLoading();
				super.onSuccess(statusCode, headers, response);
				try {
					// Status 0 means success; anything else shows the message and stops before any
					// data is stored. If reading the status throws JSONException, it is only
					// printed and the code below still runs.
					if (response.getInt("status") != 0) {
						showToast(response.getString("message"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Globe.userModle = AnalysisJsonUtils.getUserModle(
						mContext, response);
				Globe.defaultPersonModle = AnalysisJsonUtils
						.getLoginFamily(mContext, response);
				Globe.setFamilyLists(AnalysisJsonUtils.getLoginFamilys(
						mContext, response));
				SharedPrefsUtil.putValue(mContext, Type_Login_Auto,
						true);
				SharedPrefsUtil.putValue(mContext,
						"personal_account", mobile, 0);
				Intent intent = new Intent(mContext, BottomMainActivity.class);
				// If BottomMainActivity is already in the task, the activities above it are
				// removed and it comes to the front instead of a second copy being created.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// These broadcasts tell the home and mine fragments to reload now that Globe holds
				// the new user and default person.
				sendBroadcast(new Intent(HomeFragment.Type_Broad_ResetDefault));
				sendBroadcast(new Intent(MineFragment.Type_Broad_UpdateUser));
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String s,
					Throwable throwable) {
				Log.e("onFailure", s);
				finishLoading();
				/**
				 * 访问失败后的处理
				 **/
				super.onFailure(statusCode, headers, s, throwable);
			}

		};
		NetRestClient.post4(this, NetRestClient.interface_site_bindUser, mBindParams,
				httpResponseHandler);
	}

	
	/**
	 * Runs 90000 ms in 1000 ms ticks. Each tick shows the whole seconds left, so 45300 ms
	 * remaining shows "45s".
	 */
	CountDownTimer timer = new CountDownTimer(90000, 1000) {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onTick(long millisUntilFinished) {
			btn_check.setText(millisUntilFinished / 1000 + "s");

		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onFinish() {
			// Undoes the lock that getCode's success handler put on the button, so a new code can
			// be requested.
			btn_check.setClickable(true);
			btn_check.setBackgroundResource(R.color.light_green);
			btn_check.setText("重新获取");

		}

	};
	
	private void getCode(){
		RequestParams params = new RequestParams();
		String mobile = number_edit.getText().toString();
		if(!CommonUtil.isMobile(mobile)){
			showToast("请检查手机号是否正确。");
			return ;
		}
		params.put("mobile", mobile);
        // A value that SafeUtils.getMessage derives from the same mobile is sent along with the
        // number itself.
        params.put("check", SafeUtils.getMessage(mobile));
        MyHttpResponseHendler getCodeResponseHendler = new MyHttpResponseHendler(BindActivity.this){
        	
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(response.getInt("status")!=0){
						showToast(response.getString("message"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The countdown starts only after the server accepts the request. The button stays
				// unclickable until onFinish, which blocks repeat requests for 90 seconds.
				timer.start();
				btn_check.setClickable(false);
				btn_check.setBackgroundResource(R.color.light_green_half);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				System.out.println(responseString);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject response) {
				super.onFailure(statusCode, headers, throwable, response);
			}
        };
		NetRestClient.get(this, NetRestClient.interface_sms_code, params, getCodeResponseHendler );

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bind_checkbtn:
			// The number is validated here and again inside getCode, so both the button and any
			// other caller of getCode get the same check.
			if(CommonUtil.isMobile(number_edit.getText().toString()))
				getCode();
			else showToast("请输入正确的手机号");
			break;
		case R.id.bind_mobileCancel:
			number_edit.setText("");
			break;
		case R.id.bind_btn:
			login();
			break;
		}
		
	}
}
