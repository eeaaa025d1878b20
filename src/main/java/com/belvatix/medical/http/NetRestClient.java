/*
 * Holds the server base addresses, the relative API paths and one shared asynchronous HTTP client,
 * which every send method here uses. Callers pass a relative path constant such as interface_login
 * to post, post4, get or postJson, and getAbsoluteUrl joins it onto BASE_URL and VER. post4Doctor
 * joins the path onto BaseDoctorUrl instead, and post4Sysytem posts to a full address. The
 * form-posting methods check connectivity, then add shared parameters (timestamp, signature,
 * channel, platform) from Globe and SafeUtils before the client sends the request. When the device
 * is offline, every method that checks shows a toast and sends nothing, so the caller's handler
 * never gets a callback.
 */
package com.belvatix.medical.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.NetUtils;
import com.belvatix.medical.utils.SafeUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;

public class NetRestClient {
	/**
	 * Four fixed display names, at indexes 0 to 3; changing their order changes which name each
	 * index gives.
	 */
	public static String[] mCameraName = {"尿14项检测", "尿11项检测", "排卵检测", "早孕检测"};
	public static String Shaer_Problems_URL = "https://h5.medapp.example/yaoqing/help";

	public static String privacy_URL = "https://web.medapp.example/about-us/privacy-policy?platform=2";//隐私协议的地址
	public static String protocol_URL = "https://web.medapp.example/about-us/user-protocol?platform=2";//用户协议的地址
	public static String Problem_URL = "https://h5.medapp.example/yaoqing/help?from=app";//用于问题反馈
	public static String SHARE_IMAGE_URL = "http://image.medapp.example/icons/";
	public static String SHARE_LOTTERY_URL = "http://www.medapp.example/award/";
	public static String SHARE_vouchers_URL = "https://wx.medapp.example/vouchers/index.php?act="; // 用于APP分享
	public static String Vouchers_URL = "http://wx.medapp.example/vouchers/mobile.php?act="; // 用于APP内跳转
	public static String SHARE_TEACH_URL = "http://www.medapp.example/toturial-zhuanye/index.html";
	/**
	 * Host prefix for every path passed through getAbsoluteUrl; it must end with a slash because
	 * the joined parts are added without a separator.
	 */
	public static String BASE_URL = "https://api.medapp.example/";
	public static String IMAGE_URL = "https://image.medapp.example/icons/";
	public static String IMAGE_URL_HEALTHY = "http://image.medapp.example/news/";
	public static String IMAGE_URL_GOODS = "http://image.medapp.example/goods/";
	public static String FixUrl = "https://h5.medapp.example/yaoqing/app/upgrade?channel=Android";
	public static String Stroe_URL = "https://h5.medapp.example/shop/site/zhuanye"; //商城地址
	public static String Stroe_IsLoging_URL = "https://h5.medapp.example/shop/site/quicklogin"; //商城快捷登录地址
	public static String OV_URL = "https://h5.medapp.example/yaoqing/ovulate2";//排卵码查询
	public static String PregnantUrl = "https://h5.medapp.example/yaoqing/pregnant";//试孕码查询

	public static String webPrintUrl = "https://web.medapp.example/urine-record/print"; //打印报告地址
	public static String webProductIntroductionUrl = "https://web.medapp.example/product/project-fourteen"; //产品介绍地址
	public static String webManualUrl = "https://web.medapp.example/manual"; //操作说明
	public static String webCourseUrl = " https://web.medapp.example/course-14"; //操作步骤
	public static String webColorimetricCardUrl = "https://web.medapp.example/colorimetric-card"; //比色卡
	public static String webAboutUsUrl = "https://web.medapp.example/about-us"; //关于我们
	public static String webrecordUrl = "https://web.medapp.example/urine-record/list"; //检测历史
	public static String webrecordDetailUrl = "https://web.medapp.example/urine-record/detail"; // 检测历史详情
	public static String webMemberListUrl = "https://web.medapp.example/member/list";//成员管理
	public static String webSettingUrl = "https://web.medapp.example/setting";//设置
	public static String webUserQrcodeUrl = "https://web.medapp.example/account/user-code";//我的码
	public static String webMyAccountUrl = "https://web.medapp.example/account/info";//我的账户
	public static String webCameraScanUrl = "https://web.medapp.example/camera-scan";//拍码检测入口
	public static String webQualityControlUrl = "https://web.medapp.example/quality-control";//质控分析
	public static String webLearning = "https://web.medapp.example/information";//学习园地
	public static String webKefuUrl = "https://web.medapp.example/question";//客服


	/**
	 * One client instance shared by all requests in the process, so its timeout, SSL factory and
	 * headers apply to every call made through this class.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * API version segment placed between BASE_URL and each relative path; it ends with a slash for
	 * the same joining reason as BASE_URL.
	 */
	public static String VER = "v4/";

	static {
		// Runs once when the class loads, before any send method can reach the client, so even
		// post4Sysytem, which sets nothing itself, gets the 10-second timeout.
		client.setTimeout(10000); // 设置连接超时
		// Installs the Apache default SSL socket factory on the shared client, so it applies to
		// every https request this class makes.
		client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
		BaseDoctorUrl = "https://zhuanye.medapp.example/api/";
	}


	/**
	 * Prefix used only by post4Doctor. Static initialisers run in source order, so this line runs
	 * after the static block and sets the field again to the same value.
	 */
	public static String BaseDoctorUrl = "https://zhuanye.medapp.example/api/";

	/**
	 * Request parameter keys. post relies on param_usertoken and param_app_user_id to fill in the
	 * token and the default member.
	 */
	public static String param_bar_code_info_id="bar_code_info_id";
	public static String param_app_user_id="app_user_id";
	public static String param_fid ="family_id";
	public static String param_cid ="category_id";
	public static String param_usertoken ="usertoken";
	public static String PER_PAGE ="perpage";
	public static String PAGE ="page";

	/**
	 * Page size value that goes with the PER_PAGE and PAGE keys above.
	 */
	public static int PAGESIZE =10;


	/**
	 * Relative API paths from here down carry no leading slash, because getAbsoluteUrl joins them
	 * straight onto BASE_URL plus VER, for example "site/login" becomes BASE_URL +
	 * "v4/site/login".
	 */
	public static String interface_login = "site/login";//用户登录

	public static String interface_loginnew = "site/loginnew";//用户登录(手机号验证码)

	public static String interface_register = "site/register";//用户注册

	public static String interface_forgetpwd = "site/forgetpwd";//忘记密码

	public static String interface_loginvou = "voucher/loginvou";//获取优惠券

	// 检测历史(测尿)
	public static String interface_result_getlist = "result/getlist";

	// 机构 成员信息
	public static String interface_family_getmechanismlist = "family/getmechanismlist";

	//发送验证短信
	public static String interface_sms_code = "sms/code";

	// 检测项目设置
	public static String interface_result_category = "result/getcategory";

	// 主页检测历史头像加载表
	public static String interface_report_history = "result/onehistory";

	// 上传结果
	public static String interface_result_addres = "result/addres";

	// 多人中家庭信息
	public static String interface_family_getsfamily = "family/getfamily";

	// 结果图片
	public static String interface_result_pic = "result/pic";

	// 检测意见和建议
	public static String interface_result_getextends = "result/getextends";
	public static String interface_result_addextends = "result/addextends";

	// 图片分享
	public static String interface_share_shareresult = "share/shareresult";

	// 尿常规分析
	public static String interface_result_ztfenxi = "result/ztfenxi";
	// 检测历史
	public static String interface_result_record_4 = "record/list4";

	// 检测记录
	public static String interface_result_recordlist = "result/recordslog";

	// 账户信息
	public static String interface_account_info = "family/changeself";

	// 红点消息
	public static String interface_message_page = "message/tzmessage";

	// 配置
	public static String interface_setting_config = "setting/config";

	// 签到积分
	public static String interface_point_signin = "point/signin";
	public static String interface_getpoint = "point/mypoint";
	// 成员记录
	public static String interface_family_index = "family/index";
	// 意见反馈列表
	public static String interface_message_feedback = "advice/advicelist";
	// 反馈
	public static String interface_feedback = "result/advice";
	// 记录历史
	public static String interface_result_whereList = "result/wherelist";
	// 成员信息保存
	public static String interface_family_addone = "family/addone";

	public static String interface_family_editone = "family/editone";

	public static String interface_family_setdefalut = "family/setdefault";

	public static String interface_family_delone = "family/delone";

	public static String interface_family_getone = "family/familydata";

	public static String interface_family_getself = "family/returnself";

	// 资讯
	public static String interface_news_gettype = "news/gettype";

	public static String interface_news_getnews = "news/getnews";

	public static String interface_news_getdetails = "news/getdetail";

	// 商品
	public static String interface_goods_getgoods = "goods/getgoods";

	public static String interface_goods_getdetails = "goods/getdetails";

	// 保存地址
	public static String interface_address_addone = "address/addone";

	public static String interface_address_deleteone = "address/deladdress";

	public static String interface_address_editone = "address/editaddress";

	public static String interface_address_setdefault = "address/setdefault";

	// 获取默认地址
	public static String interface_address_defaultaddress = "address/defaultaddress";

	// 地址列表
	public static String interface_address_getlist = "address/showaddress";

	// 订单
	public static String interface_order_addorder = "order/addorder";

	public static String interface_order_cancel = "order/cancleorder";

	public static String interface_order_delorder = "order/delorder";

	public static String interface_order_confirm = "order/finishorder";

	// 抵扣
	public static String interface_order_before = "order/orderreturn";
	// 优惠券
	public static String interface_coupons_exchange = "voucher/getchangevou";
	// 获取我的优惠券
	public static String interface_getcoupons = "voucher/usevou";
	// 兑换优惠券
	public static String interface_coupons_changevou = "voucher/changevou";

	public static String interface_order_orderlist = "order/getmyorder";

	public static String interface_order_getdetails = "order/getdetail";

	// 帮助与反馈

	public static String interface_help_gethelp = "help/gethelp";

	public static String interface_help_details = "help/getdetail";

	// 更新检测

	public static String interface_update_getversion = "version/getversion";

	// 获取轮播图

	public static String interface_getbanner = "banner/getbanner";


	// 积分分享

	public static String interface_point_add = "point/addpoint";

	public static String interface_payment_wxpay = "payment/wxpay";

	// 疾病信息

	public static String interface_disease_peodisease = "disease/peodisease";

	public static String interface_disease_getcate = "disease/getcate";

	public static String interface_disease_scdisease = "disease/scdisease";

	public static String interface_disease_jkdisease = "disease/jkdisease";

	// 人物信息
	public static String interface_people_getpeople = "people/getpeople";


	// 完成成员信息
	public static String interface_family_usertask = "family/usertask";


	// 创建帖子

	public static String interface_circleposts_create = "circleposts/createposts";


	// 获取栏目
	public static String interface_circleposts_circle = "circle/circle";

	public static String interface_circleposts_postimg = "circleposts/addimg";

	public static String interface_circleposts_list = "circleposts/allposts";

	public static String interface_circleposts_circlelist = "circleposts/circleposts";

	public static String interface_circleposts_addcomment = "circleposts/addcomment";

	public static String interface_circleposts_details = "circleposts/postsdetails";

	public static String interface_circleposts_detailscomment = "circleposts/postscomment";

	// 帖子点赞
	public static String interface_circleposts_thumb = "circleposts/addzan";

	// 收藏帖子
	public static String interface_favorite_collecttz = "favorite/collecttz";

	public static String interface_circleposts_delpage = "circleposts/delposts";

	// 收藏资讯
	public static String interface_favorite_collectnews = "favorite/collectnews";

	// 取消收藏
	public static String interface_favorite_cancelnews = "favorite/delfavorite";

	// 购物车
	public static String interface_goodscart_ordercart = "goodscart/ordercart";

	public static String interface_goodscart_addgoods = "goodscart/addgoods";

	public static String interface_goodscart_changenum = "goodscart/changenum";

	public static String interface_goodscart_total = "goodscart/allgoods";

	public static String interface_goodscart_delcart = "goodscart/removegoods";

	public static String interface_project_get = "project/getproject";

	// 收藏资讯列表
	public static String interface_favorite_information = "favorite/myfavoritezx";
	// 收藏帖子列表
	public static String interface_favorite_page = "favorite/myfavoritetz";

	// 获取物流信息

	public static String interface_order_getdelivery = "order/getdelivery";

	// 获取系统消息

	public static String interface_message_system = "message/systemmessage";

	// 获取活动信息

	public static String interface_message_active = "message/activitymessage";

	// 获取资讯消息

	public static String interface_message_news = "message/newsmessage";

	// 获取用户消息

	public static String interface_message_member = "message/getusermessage";

	//增加分享信息

	public static String interface_voucher_share = "voucher/sharevou";

	public static String interface_site_mobilemessage = "site/mobilemessage";

	// 热门帖子

	public static String interface_circle_timepage = "circleposts/indexposts";

	// 删除记录
	public static String interface_result_delete = "result/delresult";

	public static String interface_invite_share = "inviteshare/share";

	public static String interface_system_advertisement = "system/advertisement";
	/**
	 * Unlike the relative paths, this is a full address; post4Sysytem passes it to the client as
	 * is, without getAbsoluteUrl.
	 */
	public static String interface_system_fix = "https://sys.medapp.example/api/v2/system/checksystem";// 检查系统

	//登录检查
	public static String interface_site_bindCheck = "site/bandcheck";
	//绑定前清除
	public static String interface_site_bindClear = "site/clearbind";

	public static String interface_site_bindUser = "site/banduser";

	/**
	 * This path also starts with "app/", and whichever prefix the chosen send method adds still
	 * goes in front of it.
	 */
	public static String interface_userdata_getdoctor = "app/userdata/getdoctor";

	public static String interface_userdata_savecontent = "app/userdata/savecontent";

	// 长期检测
	public static String interface_result_longtest = "result/longtest";
	//结果利用
	public static String interface_result_addrecord = "result/addrecord";
	/*
     * 健康顾问专用接口
     * */
	/*
     * 验证二维码
     * */
	public static String interface_consultcode_check = "consultcode/check";
	/*
     * 绑定
     * */
	public static String interface_consultcode_bind = "consultcode/bind";
	/*
     * 获取医生资料
     * */
	public static String interface_userdata_getkfdoctor = "app/userdata/getkfdoctor";

	// 意见和反馈裂变优惠券 设置页面（客服）
	public static String interface_setting_kefu = "setting/kefu";
	//获取可领章册权限
	public static String interface_get_paper_rights = "setting/checkpermission";

	//产品信息
	public static String interface_get_productinfo = "setting/productinfo";

	//地区码
	public static String interface_get_smsareacode = "site/getsmsareacode";

	//切换账号
	public static String interface_switch_account = "family/switchaccount";

	//注销账号
	public static String interface_erase_account = "family/cancellationaccount";
	//账号数据
	public static String interface_account_details = "family/info";

	//通过单位用户名查看单位信息
	public static String interface_family_mechanisminfo = "family/mechanisminfo";


	//条码查看码制及校验
	public static String interface_barcode_codeinfo = "barcode/codeinfo";
	//条码有效校验
	public static String interface_barcode_valid = "barcode/valid";






	/* 传送json数据 */
	public static void postJson(Activity activity, String url, String json,
								AsyncHttpResponseHandler responseHandler) {
		// With no network, no entity is built and the handler gets no callback; the user only sees
		// the toast.
		if (NetUtils.canAccessNetwork()) {
			// Sets the timeout on the shared client again before each JSON post, so a change made
			// elsewhere on the client does not carry into this request.
			client.setTimeout(10000);
			StringEntity entity = null;
			try {
				// The body is the caller's JSON text, encoded as UTF-8 bytes; the charset in the
				// content type below must match that encoding.
				entity = new StringEntity(json, "utf-8");
				entity.setContentType("application/json;charset=UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String postUrl = "";
			// If the encoding step failed, the entity stays null and the request is dropped
			// without notice: the handler receives no success or failure callback.
			if (entity != null) {
				postUrl = getAbsoluteUrl(url);
				// The JSON content type is set on the entity (post ignores the type passed with an
				// entity), so a Content-Type header set on the shared client is removed first to
				// avoid sending two.
				client.removeHeader("Content-Type");
				// Passing the activity ties the request to it in the client, so requests can later
				// be cancelled for that context.
				client.post(activity, postUrl, entity, "application/json;charset=UTF-8", responseHandler);
			}
		} else {
			CommonUtil.ShowToast(activity, "请检查网络");
		}
	}


	/**
	 * Sends only the channel field: it adds no token, time or sign and does no connectivity check,
	 * so the handler's failure callback is the only sign of an offline device.
	 */
	public static void post4Sysytem(JsonHttpResponseHandler responseHandler) {
		RequestParams rp = new RequestParams();
		rp.put("channel", "Android");
		client.post(interface_system_fix, rp, responseHandler);
	}


	/**
	 * If the device is offline, context must be an Activity, because it is cast for the toast;
	 * another Context type would throw a ClassCastException there.
	 */
	public static void post(Context context, String url, RequestParams params,
							AsyncHttpResponseHandler responseHandler) {
		// The clock is read once in seconds, and the same value goes into both "time" and the
		// signature, so the two always match. For example, 12345678 ms gives 12345.
		final long time = System.currentTimeMillis() / 1000;
		if (NetUtils.canAccessNetwork()) {
			/*机构用户增加机构参数*/
			if (Globe.isInstitutionalUser && !params.has("mechanism")) {
				params.put("mechanism", 1);
				// The default member's app user id is added only when a default member exists and
				// the caller gave no id, so an id chosen by the caller is kept.
				if (Globe.defaultPersonModle != null && !params.has(param_app_user_id)) {
					params.put(param_app_user_id, Globe.defaultPersonModle.getAppUserId());
				}
			}
			// These shared fields are written after the caller's parameters, so any caller value
			// under the same key is replaced.
			params.put(param_usertoken, Globe.usertoken);
			params.put("platform", 2);
			params.put("userid", SafeUtils.getUserId());
			params.put("time", time);
			params.put("channel", SafeUtils.channel);
			// The sign is computed by SafeUtils from the same time value sent above; the server
			// pairs the two fields to check the request.
			params.put("sign", SafeUtils.getSign(time));

			String postUrl = getAbsoluteUrl(url);
			client.post(postUrl, params, responseHandler);
		} else {
			CommonUtil.ShowToast((Activity) context, "请检查网络");
		}
	}

	/**
	 * Same flow as post, but it sends neither usertoken nor userid. The same Activity cast applies
	 * when offline, and each posted address is logged.
	 */
	public static void post4(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		final long time = System.currentTimeMillis() / 1000;
		if (NetUtils.canAccessNetwork()) {
			/*机构用户增加机构参数*/
			if (Globe.isInstitutionalUser && !params.has("mechanism")) {
				params.put("mechanism", 1);
				if (Globe.defaultPersonModle != null && !params.has(param_app_user_id)) {
					params.put(param_app_user_id, Globe.defaultPersonModle.getAppUserId());
				}
			}
			params.put("platform", 2);
			params.put("time", time);
			params.put("channel", SafeUtils.channel);
			params.put("sign", SafeUtils.getSign(time));
			String postUrl = getAbsoluteUrl(url);
			client.post(postUrl, params, responseHandler);
			Log.e("TAG", "url:" + postUrl);
		} else {
			CommonUtil.ShowToast((Activity) context, "请检查网络");
		}
	}

	/**
	 * Same parameters as post4, but the path is joined onto BaseDoctorUrl with no VER segment. For
	 * example, "x/y" becomes BaseDoctorUrl + "x/y".
	 */
	public static void post4Doctor(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		final long time = System.currentTimeMillis() / 1000;
		if (NetUtils.canAccessNetwork()) {
			/*机构用户增加机构参数*/
			if (Globe.isInstitutionalUser && !params.has("mechanism")) {
				params.put("mechanism", 1);
				if (Globe.defaultPersonModle != null && !params.has(param_app_user_id)) {
					params.put(param_app_user_id, Globe.defaultPersonModle.getAppUserId());
				}
			}
			params.put("platform", 2);
			params.put("time", time);
			params.put("channel", SafeUtils.channel);
			params.put("sign", SafeUtils.getSign(time));
			String postUrl = BaseDoctorUrl + url;
			client.post(postUrl, params, responseHandler);
			Log.e("TAGurl", postUrl);
		} else {
			CommonUtil.ShowToast((Activity) context, "请检查网络");
		}
	}

	/**
	 * Sends the caller's parameters as a query string on the versioned address. No token, time or
	 * sign is added, unlike the post methods.
	 */
	public static void get(Context context, String url, RequestParams params,
						   JsonHttpResponseHandler responseHandler) {
		if (NetUtils.canAccessNetwork()) {
			client.get(getAbsoluteUrl(url), params, responseHandler);
		} else {
			CommonUtil.ShowToast((Activity) context, "请检查网络");
		}
	}

	/**
	 * Same as the other get, but with no parameters, so the request goes to the bare versioned
	 * address.
	 */
	public static void get(Context context, String url,
						   JsonHttpResponseHandler responseHandler) {
		if (NetUtils.canAccessNetwork()) {
			client.get(getAbsoluteUrl(url), responseHandler);
		} else {
			CommonUtil.ShowToast((Activity) context, "请检查网络");
		}
	}

	/**
	 * Joins the parts by plain concatenation with no separator or encoding, so a relative path
	 * starting with a slash would produce a double slash after VER.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + VER + relativeUrl;
	}

}
