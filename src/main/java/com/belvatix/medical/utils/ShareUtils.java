/*
 * Opens the OnekeyShare panel from the given Activity, either with caller-supplied text and image
 * or with fixed app texts and logo, and adjusts the parameters per platform through
 * ShareContentCustomizeDemo. Each outcome shows a toast. On success, addPoint posts the
 * constructor's index as type to the points endpoint. When the reply is accepted and
 * Globe.signModle is set, it stores the returned allpoint total as coins and broadcasts
 * MineFragment.Type_Broad_UpdateUser.
 */
package com.belvatix.medical.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.doctor.news.MineFragment;
import com.belvatix.medical.http.CopyOfMyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils {
	/**
	 * index is sent as the type of the point award; act hosts the panel, the toasts and the
	 * network call.
	 */
	int index;
	Activity act;
	public ShareUtils(int index, Activity act) {
		this.index = index;
		this.act = act;
	}
    public void showShare(String url, String title, String imageUrl) {
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 

		 // The panel-level title stays empty; only WechatMoments and QZone get a title later, in
		 // onShare.
		 oks.setTitle("");
		 oks.setText(title);
		 oks.setImageUrl(imageUrl);
		// imageUrl是网络图片的url
		Log.e("TAG", imageUrl);
		 oks.setUrl(url);
		 // 这是分享的地址，必须为一个有效的地址
	    oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo(title, url));
		 // 自定义分享面板的操作返回结果
		 oks.setCallback(new actionListener());
         // 启动分享GUI
		 oks.show(act);
		 // Applies a fade transition right after the panel is shown.
		 act.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	 }
    
    
    public void showShare(String url, String title) {
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize(); 

			// title标题，微信、QQ和QQ空间等平台使用
			oks.setTitle("吴试纸");
			// text是分享文本，所有平台都需要这个字段
			oks.setText("「吴试纸」专注尿常规健康，赶快下载吧～");
			// The logo address is NetRestClient.SHARE_IMAGE_URL followed by a fixed path.
			oks.setImageUrl(NetRestClient.SHARE_IMAGE_URL+"system/app_logo_wushizhi_96x96.jpg");
			// url在微信、微博，Facebook等平台中使用
			oks.setUrl(url);
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo(title, url));
			// 自定义分享面板的操作返回结果
			oks.setCallback(new actionListener());
			// 启动分享GUI
			oks.show(act);
			act.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
	class actionListener implements PlatformActionListener{
		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			throwable.printStackTrace();
			Toast.makeText(act, "失败", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Toast.makeText(act, "分享成功", Toast.LENGTH_SHORT).show();
			// Only a completed share awards points; errors and cancels just show a toast.
			addPoint();
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
			Toast.makeText(act, "取消", Toast.LENGTH_SHORT).show();
		}
		
	}
    // 分享接口回调，处理不同平台分享内容不同
  	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
  		String title, url;
  		public ShareContentCustomizeDemo(String title, String url) {
  			this.title = title;
  			this.url = url;
  		}
  		@Override
  		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
  			paramsToShare.setText(title);
  			
  			// 微信朋友圈分享
  			if (WechatMoments.NAME.equals(platform.getName())) {
  				paramsToShare.setTitle(title);
  			} 
  			// 微信好友分享
  			if (Wechat.NAME.equals(platform.getName())) {
  				paramsToShare.setText(title);
  			} 
  			// QQ分享
  			if (QQ.NAME.equals(platform.getName())) {
  				// QQ links the share title to url.
  				paramsToShare.setTitleUrl(url);
  			}
  			// QQ空间
  			if (QZone.NAME.equals(platform.getName())) {
  				paramsToShare.setTitle("吴试纸");
  				paramsToShare.setSite("吴试纸");
  				// QZone shows fixed title and site names, with url as both site address and title
  				// link.
  				paramsToShare.setSiteUrl(url);
  				paramsToShare.setTitleUrl(url); // 标题的超链接
  			}
  			// 新浪微博分享
  			if (SinaWeibo.NAME.equals(platform.getName())) {
  				// Weibo gets title and url joined with no separator, so title Hi and url /s/1 give
  				// Hi/s/1.
  				paramsToShare.setText(title + url);
  			}
  		}
  	}
  	// 完成任务接口，分享成功并增加积分
  	private void addPoint() {
		RequestParams params = new RequestParams();
		params.put("type", index);
		NetRestClient.post(act, NetRestClient.interface_point_add,
				params, new CopyOfMyHttpResponseHendler(act) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							// Parsing stops unless CommonUtil.isSuccess accepts the reply;
							// super.onSuccess has already run either way.
							if (!CommonUtil.isSuccess(act, response)) {
								return;
							}
							JSONObject data = response.getJSONObject("data");
							// A missing data object or allpoint key throws JSONException, which is
							// printed and leaves coins unchanged.
							String integralCounts=data.getString("allpoint");
							// With no Globe.signModle, coins are not stored and no broadcast is
							// sent.
							if(Globe.signModle!=null){
								//设置积分
								Globe.signModle.setCoins(integralCounts);
								//发送广播通知
								Intent broadcastIntent=new Intent();
								broadcastIntent.setAction(MineFragment.Type_Broad_UpdateUser);
								act.sendBroadcast(broadcastIntent);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
