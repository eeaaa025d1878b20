/*
 * Uploads a scan result that arrives as a JSON string in the launching intent, then opens the
 * matching web page in WebActivity. onCreate parses the "result" extra and picks one of two paths
 * by the "isWeb" flag: PostData rebuilds the result into a signed request for one endpoint, while
 * PostWebData posts the JSON unchanged to another. Both store their response handler in
 * httpResponseHendler, so a failure dialog's retry button can resend the same body with the same
 * handler. On success both route by project_id, start WebActivity, and close this screen and the
 * scanning screen held in ScanActivity.mActivity.
 */
package com.belvatix.medical.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.doctor.BaseActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.http.CopyOfMyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.SafeUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuccedActivity extends BaseActivity {
	/**
	 * Record type passed on as record_type in the detail page URL; it is 0 when the intent has no
	 * "scan_purpose" extra.
	 */
	private int scan_purpose=0;

	private static final String ucheck_param = "index";

	/**
	 * Replaced by each PostData or PostWebData call and reused by its retry buttons.
	 */
	CopyOfMyHttpResponseHendler httpResponseHendler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_succed);
		String result = getIntent().getStringExtra("result");
		scan_purpose=getIntent().getIntExtra("scan_purpose", 0);
		try {
			if (getIntent().getBooleanExtra("isWeb", false)) {
				JSONObject json = new JSONObject(result);
				PostWebData(json);
			} else {
				JSONObject json = new JSONObject(result);
				PostData(json);
			}

		} catch (JSONException e) {
			// A result that is not valid JSON is only logged, so no request is sent and this
			// screen stays open.
			e.printStackTrace();
		}
	}


	/**
	 * 发起数据请求
	 */
	private void PostData(final JSONObject json) {
		// Final because the retry dialogs below resend this exact body.
		final JSONObject requestJson = new JSONObject();
		try {
			requestJson.put(
					NetRestClient.param_fid,
					Globe.defaultPersonModle.getFid());
			//如果是机构用户，需要上传app_user_id信息
			if(Globe.isInstitutionalUser) {
				requestJson.put(NetRestClient.param_app_user_id,
						Globe.defaultPersonModle.getAppUserId());
				// A bar code id of zero or less is left out of the request entirely.
				if(Globe.defaultPersonModle.getBar_code_info_id()>0)
				requestJson.put(NetRestClient.param_bar_code_info_id,
						Globe.defaultPersonModle.getBar_code_info_id());
			}
			requestJson.put(NetRestClient.param_usertoken, Globe.usertoken);

			// Seconds since the epoch; the same value goes into both "time" and "sign", so the two
			// fields always agree.
			long currentTime = System.currentTimeMillis() / 1000;
			Log.e("TAG", json.toString());
			if(Globe.userModle!=null){
				requestJson.put("userid", SafeUtils.getUserId());
				requestJson.put("time", currentTime);
				requestJson.put("channel", SafeUtils.channel);
				requestJson.put("sign", SafeUtils.getSign(currentTime));
				try {//如果json不包含 project_id那就报错
					// getString turns a numeric project_id into text, so 3 is sent as "3".
					requestJson.put("project_id", json.getString("project_id"));
				}catch (Exception e){
					Log.e("TAG","project_id is null ");
				}

			}

			JSONArray dataArray = new JSONArray();
			// Projects 3 and 4 carry "data" as one object, and every other project carries it as
			// an array. A missing project_id or data field throws here, which falls to the catch
			// below.
			if (4 == json.getInt("project_id") || 3 == json.getInt("project_id")) {
				JSONObject data = json.getJSONObject("data");
				// The source "data" object is changed in place and keeps all its other fields.
				// getInt rewrites a textual index such as "2" as the number 2.
				data.put(NetRestClient.param_cid, data.getString("id"));
				data.put("index", data.getInt("index"));
				dataArray.put(data);
			} else {
				// Each element is cut down to its id, under the param_cid key, and its index. For
				// example, [{"id":"a","index":1,"x":5}] becomes [{cid:"a",index:1}].
				JSONArray sourceDataArray = json.getJSONArray("data");
				for (int i = 0; i < sourceDataArray.length(); i++) {
					JSONObject j = sourceDataArray.getJSONObject(i);
					JSONObject returnDataJson = new JSONObject();
					returnDataJson.put(NetRestClient.param_cid, j.getString("id"));
					returnDataJson.put("index", j.getInt("index"));
					dataArray.put(returnDataJson);
				}
			}
			requestJson.put("data", dataArray);

		} catch (JSONException e) {
			e.printStackTrace();
			// The toast shows the data_err text followed by the whole raw result.
			Toast.makeText(
					mContext,
					getResources().getString(R.string.data_err)
							+ json.toString(), Toast.LENGTH_LONG).show();
			// A result that could not be read whole is not uploaded.
			finish(false);
			return;
		}

		httpResponseHendler = new CopyOfMyHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("Tag,response", response.toString());
				try {
					// The server's status is not checked here. A response without a "data" object
					// goes to the catch, which only closes this screen.
					JSONObject jsonData = response.getJSONObject("data");
					Intent intent = new Intent();
					switch (json.getInt("project_id")) {
					case 3:

						intent.setClass(mContext, WebActivity.class);
						intent.setAction(NetRestClient.PregnantUrl);
						break;
					case 4:
						intent.setClass(mContext, WebActivity.class);
						intent.setAction(NetRestClient.OV_URL);
						break;
					default:
						intent.setClass(mContext, WebActivity.class);
						// Only this page needs the server's record_id, and it also gets the
						// hide_head extra.
						intent.setAction(
										NetRestClient.webrecordDetailUrl
												+ "?channel=android" +
												"&platform=2"
												+ "&record_type="
												+scan_purpose
                                                + "&mechanism="
                                                + (Globe.isInstitutionalUser ? 1 : 0)
                                                + "&status=2&userid="
												+ SafeUtils.getUserId()
												+"&family_id="+Globe.defaultPersonModle.getFid()
												+ "&record_id="
												+ jsonData.getString("record_id")
												+ "&usertoken="
												+ Globe.usertoken);
						intent.putExtra("hide_head", "yes");
						break;
					}

					startActivity(intent);
					// Closes the scanning screen along with this one, so WebActivity is left on
					// top.
					ScanActivity.mActivity.finish(false);
				SuccedActivity.this.finish(false);
					
				} catch (JSONException e) {
					e.printStackTrace();
					SuccedActivity.this.finish(false);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, error, errorResponse);
				// Called when the server answers with a JSON error body. The dialog lets the user
				// resend or give up.
				new AlertDialog.Builder(mContext)
						.setMessage(
								getResources().getString(
										R.string.transmit_data_err))
						.setPositiveButton(getText(R.string.transmit_again),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Resends the body built earlier, including its original
										// time and sign, and reuses this same handler, so a
										// further failure shows the dialog again.
										NetRestClient
												.postJson(
														mContext,
														NetRestClient.interface_result_addres,
														requestJson.toString(),
														httpResponseHendler);
									}
								})
						.setNegativeButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancel closes both this screen and the scanning screen
										// without uploading.
										SuccedActivity.this.finish(false);
										ScanActivity.mActivity.finish();
									}
								}).create().show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Same dialog for failures whose body is plain text.
				new AlertDialog.Builder(mContext)
						.setMessage(
								getResources().getString(
										R.string.transmit_data_err))
						.setPositiveButton(getText(R.string.transmit_again),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										NetRestClient
												.postJson(
														mContext,
														NetRestClient.interface_result_addres,
														requestJson.toString(),
														httpResponseHendler);
									}
								})
						.setNegativeButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										SuccedActivity.this.finish(false);
										ScanActivity.mActivity.finish();
									}
								}).create().show();
			}
		};

		// The request is sent asynchronously, and nothing here waits for its result.
		NetRestClient.postJson(mContext,
				NetRestClient.interface_result_addres, requestJson.toString(),
				httpResponseHendler);
		// 只记录上传的数据部分，不记录token和签名
		Log.e("TAG+Succed", String.valueOf(requestJson.opt("data")));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void PostWebData(final JSONObject json) {
		httpResponseHendler = new CopyOfMyHttpResponseHendler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("TAG", response.toString());
				// A reply that CommonUtil rejects closes this screen without opening any page.
				if (!CommonUtil.isSuccess(mContext, response)) {
					finish();
					return;
				}
				try {
					JSONObject jsonData = response.getJSONObject("data");
					Intent intent = new Intent();
					// Only the default branch uploads the picture. Projects 3 and 4 go straight to
					// their fixed URLs.
					switch (json.getInt("project_id")) {
					case 3:

						intent.setClass(mContext, WebActivity.class);
						intent.setAction(NetRestClient.PregnantUrl);
						break;
					case 4:
						intent.setClass(mContext, WebActivity.class);
						intent.setAction(NetRestClient.OV_URL);
						break;
					default:
						// The image upload starts only here, once the server has returned a
						// record_id to attach it to. The picture comes from the "pic" intent
						// extra, which the Mau strip (project 6) does not carry, so it joins below
						// the upload and opens the same record detail page.
						uploadImage(jsonData.getString("record_id"));
					case 6:
						intent.setClass(mContext, WebActivity.class);
						// app_user_id is sent as 0 when there is no default person.
						intent.setAction(NetRestClient.webrecordDetailUrl
								+ "?channel=android" + "&platform=2"
								+ "&record_type="
								+ scan_purpose
								+ "&mechanism="
                                + (Globe.isInstitutionalUser ? 1 : 0)
                                + "&status=2&app_user_id="
                                + (Globe.defaultPersonModle != null ? Globe.defaultPersonModle.getAppUserId() : 0)
								+ "&userid="
								+ SafeUtils.getUserId()
								+"&family_id="+Globe.defaultPersonModle.getFid()
								+ "&record_id="
								+ jsonData.getString("record_id")
								+ "&usertoken="
                                + Globe.usertoken);
						intent.putExtra("hide_head", "yes");
					}

					startActivity(intent);
					ScanActivity.mActivity.finish(false);
					SuccedActivity.this.finish(false);

				} catch (JSONException e) {
					// On a parse failure nothing is started and this screen stays open.
					e.printStackTrace();

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.e("erroe:", responseString);
				// Only the plain-text failure callback is overridden on this path.
				new AlertDialog.Builder(mContext)
						.setMessage(
								getResources().getString(
										R.string.transmit_data_err))
						.setPositiveButton(getText(R.string.transmit_again),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Retry resends the unchanged original result, not a
										// rebuilt body.
										NetRestClient.postJson(mContext,
												NetRestClient.interface_result_addrecord,
												json.toString(),
												httpResponseHendler);
									}
								})
						.setNegativeButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										SuccedActivity.this.finish(false);
										ScanActivity.mActivity.finish();
									}
								}).create().show();
			}

		};
		// The scan result is posted exactly as it was received.
		NetRestClient.postJson(mContext,
				NetRestClient.interface_result_addrecord, json.toString(),
				httpResponseHendler);

	}
	
	/**
	 * Sends the picture for the record the server has just created.
	 */
	private void uploadImage(String record_id){
		RequestParams params=new RequestParams();
		params.put("record_id", record_id);
		// The "pic" extra is sent as a string parameter exactly as the intent holds it.
		params.put("pic",getIntent().getStringExtra("pic"));
		// The caller finishes the activity right after this returns, so the upload's result only
		// shows up in the log.
		NetRestClient.post(mContext, NetRestClient.interface_result_pic,params,new CopyOfMyHttpResponseHendler(mContext){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.e("uploadImage",response.toString());
			}
		});
	}
}
