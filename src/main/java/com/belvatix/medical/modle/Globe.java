/*
 * Holds the app's process-wide state in public static fields: version info, the logged-in user and
 * token, the selected family member, paper rights, cached lists, search filters and screen
 * metrics. GetGeneralRequestParams builds the shared query string from several of these, reading
 * the family id through getValidFamilyId, so those fields must be set before requests are built.
 * has14ItemsPaperRight reads paperRights only once isPaperRightsInit is true. The list setters
 * refill the existing list in place, so code that holds a reference to familyLists or
 * countryCodeLists sees the new contents.
 */
package com.belvatix.medical.modle;

import com.belvatix.medical.utils.SafeUtils;

import java.util.ArrayList;
import java.util.List;

public class Globe {
	public static int VerNumber = 31;
	public static String VerSystem = "android-doctor";
	/**
	 * The query string takes its userid from SafeUtils.getUserId(), not from this field.
	 */
	public static int userid = 0;
	public static UserModle userModle = null;
	public static String usertoken = null;

	public static String WX_APPID="YOUR_WX_APPID";
	public static String WX_CORPID ="YOUR_WX_CORPID";
	public static String update_apk_url = "";


	public static boolean isInstitutionalUser = false;
	public static boolean isLoginChecked = true;// 开屏进来默认true
	public static Integer app_type = 2;
	public static final int Platform = 2;
	public static String app_name = "";

	/**
	 * Until this is true, has14ItemsPaperRight grants access no matter what paperRights holds, so
	 * set it only after paperRights is filled.
	 */
	public static boolean isPaperRightsInit = false;
	public static PaperRightsModle paperRights = new PaperRightsModle();

	/**
	 * 通用请求参数
	 */
	public static String GetGeneralRequestParams(){
		// Mechanism is 1 for an institutional user and 0 otherwise, and status and record_type are
		// fixed values. With no default person, app_user_id is sent as 0.
		return "?channel=android"
				+"&platform="+Platform
				+"&mechanism="+(isInstitutionalUser?1:0)
				+"&status="+ 2
				+"&&record_type="+ 0
				+"&userid="+ SafeUtils.getUserId()
				+"&app_type="+ app_type
				+"&family_id="+ getValidFamilyId()
				+"&app_user_id="+ (defaultPersonModle!=null?defaultPersonModle.getAppUserId():0)
				+"&usertoken="+usertoken;
	}
	/**
	 * Prefers the selected family member's fid, then the user's, and skips ids of 0 or below.
	 * Example: default person fid 0 and user fid 37 gives 37, and with neither set it gives 0.
	 */
	public static int getValidFamilyId(){
		if(defaultPersonModle!=null && defaultPersonModle.getFid()>0)
			return defaultPersonModle.getFid();
		else if(userModle!=null && userModle.getFid()>0)
			return userModle.getFid();
		return 0;
	}

	public static Boolean has14ItemsPaperRight(){
		// 权限未初始化时默认放行
		if(!isPaperRightsInit)
			return true;
		// After init, the result is true only if paperRights is non-null and one of 22 flags
		// equals exactly 1. type_ov, type_Pregnancy and type_4_blue are not consulted.
		if(paperRights!=null &&
				(paperRights.gettype_14()==1||
						paperRights.gettype_11()==1||
						paperRights.gettype_14_green()==1||
						paperRights.gettype_14_green_1()==1||
						paperRights.gettype_14_blue()==1||
						paperRights.gettype_14_orange()==1||
						paperRights.gettype_11_red_3()==1 ||
						paperRights.gettype_11_blue_4()==1||
						paperRights.gettype_8_red_6()==1 ||
						paperRights.gettype_8_red_7()==1 ||
						paperRights.gettype_8_blue_8()==1 ||
						paperRights.getttype_8_blue_9()==1 ||
						paperRights.gettype_4_red_10()==1 ||
						paperRights.gettype_4_red_11()==1 ||
						paperRights.gettype_4_blue_12()==1 ||
						paperRights.gettype_4_blue_13()==1 ||
						paperRights.gettype_2_red_14()==1 ||
						paperRights.gettype_2_red_15()==1 ||
						paperRights.gettype_2_red_16()==1 ||
						paperRights.gettype_2_blue_17()==1 ||
						paperRights.gettype_2_blue_18()==1 ||
						paperRights.gettype_2_blue_19()==1))
			return true;
		return false;
	}


	public static ProductInfoModle productInfoModle = new ProductInfoModle();

	public static List<CountryCodeModle> countryCodeLists = new ArrayList<CountryCodeModle>();
	/**
	 * Clears the list, then copies the given items into it. A null argument leaves it empty, and a
	 * null field is recreated first.
	 */
	public static void setCountryCodeLists(List<CountryCodeModle> countryCodeLists) {
		if(Globe.countryCodeLists==null)
			Globe.countryCodeLists = new ArrayList<CountryCodeModle>();
        Globe.countryCodeLists.clear();
		if(countryCodeLists == null)
			return ;
		Globe.countryCodeLists.addAll(countryCodeLists);
	}
	/*
	 * 客服类型及地址
	 */
	public static SysConfigModle sysConfigModle = new SysConfigModle();
	/*
	 * 家庭列表数据源
	 */
	public static FamilyModle defaultPersonModle = null;
	public static List<FamilyModle> familyLists = new ArrayList<FamilyModle>();
	public static SignModle signModle = null;
	public static String redirect_Url = "";
	public static String Email = "";

	public static void setFamilyLists(List<FamilyModle> familyLists) {
		if(Globe.familyLists==null)
			Globe.familyLists = new ArrayList<FamilyModle>();
		Globe.familyLists.clear();
		if(familyLists == null)
			return ;
		Globe.familyLists.addAll(familyLists);
	}

	public static final int REQUEST_SCAN = 10086;
	public static final int REQUEST_SCAN_HUAWEI = 10087;	//华为扫一扫Id;
	public static final int REQUEST_SELECT_PHOTO = 10012;

	//医生列表搜索条件
	public static MemberSearchModle memberSearchModle = new MemberSearchModle();

	public static boolean isMobInited = false;

	//MOB是否发送设备信息
	public static boolean isSendDeviceInfo = false;

	public static boolean isMobImAllowed = true;

	public static int screen_width_dip = 0;
	public static int screen_width_px = 0;
	public static int screen_height_dip = 0;
	public static int screen_height_px = 0;
}
