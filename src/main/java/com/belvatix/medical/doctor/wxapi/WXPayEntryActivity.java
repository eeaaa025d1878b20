/*
 * Handles the result of a WeChat payment. WeChat starts this activity, the SDK reads the launch
 * intent and calls back onResp on this object, and onResp tells the store page about a payment
 * result and closes the activity.
 */
package com.belvatix.medical.doctor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvatix.medical.doctor.news.StoreActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：支付后由微信启动（微信 SDK 要求位于 包名.wxapi.WXPayEntryActivity），
 * 通知商城页（StoreActivity.Type_Broad_Pay）刷新订单后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When handleIntent returns false, no onReq or onResp callback follows, so the activity
		// closes at once instead of sitting empty.
		if (!WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// The broadcast carries no extras, so the store page refreshes in the same way for
			// success, failure and cancel alike.
			sendBroadcast(new Intent(StoreActivity.Type_Broad_Pay));
		}
		// The activity finishes for every response type, including types other than payment.
		finish();
	}
}
