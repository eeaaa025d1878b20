/*
 * Turns server JSON responses, read with org.json, into the app's model objects: orders, goods,
 * country codes, users, family members, paper-rights counts, product info and addresses. Most
 * public methods read a payload under "data" and catch JSONException themselves, printing the
 * trace and returning whatever was built before the failure: a shorter list, a partly filled
 * model, or null. getOrderListModles, getGoodsModle, getOrderGoodsModle and getAddressModle take
 * the array or object directly. Order parsing nests three levels: getOrderListModles calls
 * getOrderModle, which calls getOrderGoods. Some parsers also write shared state: getUserModle
 * sets and persists the login token and id, getAutoFamily sets Globe.defaultPersonModle, and
 * getLoginFamily may set Globe.app_type and Globe.app_name.
 */
package com.belvatix.medical.utils;

import android.content.Context;

import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.modle.AddressModle;
import com.belvatix.medical.modle.CountryCodeModle;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.GoodsModle;
import com.belvatix.medical.modle.OrderListModle;
import com.belvatix.medical.modle.OrderModle;
import com.belvatix.medical.modle.PaperRightsModle;
import com.belvatix.medical.modle.ProductInfoModle;
import com.belvatix.medical.modle.UserModle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisJsonUtils {

	/**
	 * Appends one OrderListModle per array entry to the caller's list and returns that same list.
	 * Each entry has its own try, so a bad entry is skipped and later ones still parse. For
	 * example, three entries where the second lacks "order_price" add two items. The failed
	 * entry's partly built object is never added, because add comes last.
	 */
	public static List<OrderListModle> getOrderListModles(
			List<OrderListModle> orderListModles, JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				OrderListModle listModle = new OrderListModle();
				listModle.setPaysn(jsonObject.getString("order_pay_sn"));
				listModle.setTotalPrice(jsonObject.getString("order_price"));
				// The nested orders are parsed here. Any JSONException from getOrderModle or
				// getOrderGoods propagates up to the catch below and drops this whole pay group.
				listModle.setOrderModles(getOrderModle(jsonObject
						.getJSONArray("orderdata")));
				orderListModles.add(listModle);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderListModles;
	}

	/**
	 * Builds one OrderModle per element of "orderdata". It does not skip bad elements: the first
	 * failure throws, and the caller discards the whole group.
	 */
	private static List<OrderModle> getOrderModle(JSONArray jsonArray)
			throws JSONException {
		List<OrderModle> data = new ArrayList<OrderModle>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			OrderModle modle = new OrderModle();
			modle.setMsg(object.getString("order_userwords"));
			modle.setOrderId(object.getInt("goods_order_id"));
			modle.setPayment(object.getInt("order_payway"));
			modle.setOrderNumber(object.getString("goods_order_number"));
			modle.setPrice(object.getString("order_price"));
			modle.setState(object.getInt("order_status"));
			// Each order carries its own goods array under "detail_data". A missing or non-array
			// value throws and aborts this order's group.
			modle.setGoodsModles(getOrderGoods(object.getJSONArray("detail_data")));
			data.add(modle);
		}
		return data;
	}

	/**
	 * Reads the same keys as getOrderGoodsModle. The quantity comes from goods_order_amount, the
	 * amount ordered.
	 */
	private static List<GoodsModle> getOrderGoods(JSONArray jsonArray)
			throws JSONException {
		List<GoodsModle> data = new ArrayList<GoodsModle>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			GoodsModle modle = new GoodsModle();
			modle.setGoodsId(object.getInt("goods_id"));
			modle.setGoodsName(object.getString("goods_name"));
			modle.setGoodsPic(object.getString("goods_icon"));
			// getDouble takes either a JSON number or a numeric string: 12.5 and "12.50" both give
			// 12.5. A null or non-numeric price throws JSONException, which the try in
			// getOrderListModles catches.
			modle.setGoodsPrice(object.getDouble("goods_price"));
			modle.setGoodsNum(object.getInt("goods_order_amount"));
			data.add(modle);
		}
		return data;
	}
	
	
	/**
	 * Returns "" when the value's string form is "null". getString gives that for a JSON null and
	 * for the literal string "null". For example, {"user_email": null} gives "" and {"user_email":
	 * "x"} gives "x". A missing key still throws JSONException, so callers stop just as with
	 * getString.
	 */
	private static String NotNull(JSONObject jsonObject,String key) throws JSONException{
		if ("null".equals(jsonObject.getString(key))) {
			return "";
		}else{
			return jsonObject.getString(key);
		}
	}

	/**
	 * Parses catalog goods, which include stock (goods_amount), goods_limit and store_id. It does
	 * not catch, so the first bad entry throws to the caller and no list is returned.
	 */
	public static List<GoodsModle> getGoodsModle(JSONArray jsonArray)
			throws JSONException {
		List<GoodsModle> data = new ArrayList<GoodsModle>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			GoodsModle modle = new GoodsModle();
			modle.setGoodsAmout(object.getInt("goods_amount"));
			modle.setGoodsId(object.getInt("goods_id"));
			modle.setGoodsLimit(object.getInt("goods_limit"));
			modle.setGoodsName(object.getString("goods_name"));
			modle.setGoodsPic(object.getString("goods_icon"));
			modle.setGoodsPrice(object.getDouble("goods_price"));
			modle.setStoreId(object.getInt("store_id"));
			// The count starts at zero here. The order parsers instead fill it from
			// goods_order_amount.
			modle.setGoodsNum(0);
			data.add(modle);
		}
		return data;
	}

	/**
	 * Public counterpart of getOrderGoods with the same keys. Exceptions go to the caller instead
	 * of being caught.
	 */
	public static List<GoodsModle> getOrderGoodsModle(JSONArray jsonArray)
			throws JSONException {
		List<GoodsModle> data = new ArrayList<GoodsModle>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			GoodsModle modle = new GoodsModle();
			modle.setGoodsId(object.getInt("goods_id"));
			modle.setGoodsName(object.getString("goods_name"));
			modle.setGoodsPic(object.getString("goods_icon"));
			modle.setGoodsPrice(object.getDouble("goods_price"));
			modle.setGoodsNum(object.getInt("goods_order_amount"));
			data.add(modle);
		}
		return data;
	}

	/**
	 * Collects area_name and area_code pairs from the "data" array. If "data" is missing, the
	 * result is an empty list. If parsing fails at index 3, the three codes read before it are
	 * returned.
	 */
	public static List<CountryCodeModle> getCountryCodes(Context context,
			JSONObject jsonObject) {
		List<CountryCodeModle> data = new ArrayList<CountryCodeModle>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				CountryCodeModle modle = new CountryCodeModle();
				modle.setName(object.getString("area_name"));
				modle.setCode(object.getString("area_code"));
				data.add(modle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Profile fields come from data.self. family_headimgurl and family_id come from data itself,
	 * one level up. On a missing key the model is returned partly filled, never null.
	 */
	public static UserModle getUserModle(Context context, JSONObject jsonObject) {
		UserModle modle = new UserModle();
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			JSONObject self = data.getJSONObject("self");
			modle.setNickname(self.getString("user_nickname"));
			modle.setUsername(self.getString("username"));
			modle.setUid(self.getInt("user_id"));
			modle.setHeadimgurl(data.getString("family_headimgurl"));
			modle.setFid(data.getInt("family_id"));
			modle.setMobile(NotNull(self, "user_mobile"));
			modle.setUsertoken(self.getString("user_usertoken"));
			modle.setEmail(NotNull(self, "user_email"));
			// Globe is assigned partway through the parse. If "sex" or "birth" is missing
			// afterwards, Globe holds the new token and id but nothing is persisted. If an earlier
			// key fails, Globe is left untouched.
			Globe.usertoken = self.getString("user_usertoken");
			Globe.userid = self.getInt("user_id");
			modle.setSex(self.getInt("sex"));
			modle.setBirth(self.getString("birth"));
			// The token value passed here is Globe.usertoken, so this call must follow the
			// assignment above. The user id is read again from self.
			SharedPrefsUtil.putValue(context, Login3Activity.Type_UserToken,
					Globe.usertoken);
			SharedPrefsUtil.putValue(context, Login3Activity.Type_UserId,
					self.getInt("user_id"));
			// user_code_path is optional. When it is absent the setter is not called and the model
			// keeps its default.
			if (self.has("user_code_path")) {
				modle.setUser_code_path(self.getString("user_code_path"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return modle;
	}
	
	/**
	 * Reads a flat "data" object with no "self" level, no token, and no writes to Globe or
	 * preferences. It also returns a partly filled model, not null, on failure.
	 */
	public static UserModle getAutoUser(Context context,JSONObject jsonObject){
		UserModle modle = new UserModle();
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			modle.setNickname(data.getString("user_nickname"));
			modle.setUsername(data.getString("username"));
			modle.setUid(data.getInt("user_id"));
			modle.setHeadimgurl(data.getString("family_headimgurl"));
			modle.setEmail(NotNull(data, "user_email"));
			modle.setMobile(NotNull(data, "user_mobile"));
			modle.setFid(data.getInt("family_id"));
			modle.setSex(data.getInt("sex"));
			modle.setBirth(data.getString("birth"));
			if (data.has("user_code_path")) {
				modle.setUser_code_path(data.getString("user_code_path"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return modle;
	}

	/**
	 * Reads the same keys from the same flat "data" layout as getAutoUser. Only the order of the
	 * setter calls differs.
	 */
	public static UserModle getSelf(Context context, JSONObject jsonObject) {
		UserModle modle = new UserModle();
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			modle.setNickname(data.getString("user_nickname"));
			modle.setUsername(data.getString("username"));
			modle.setUid(data.getInt("user_id"));
			modle.setHeadimgurl(data.getString("family_headimgurl"));
			modle.setFid(data.getInt("family_id"));
			modle.setEmail(NotNull(data, "user_email"));
			modle.setMobile(NotNull(data, "user_mobile"));
			modle.setSex(data.getInt("sex"));
			modle.setBirth(data.getString("birth"));
			if (data.has("user_code_path")) {
				modle.setUser_code_path(data.getString("user_code_path"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return modle;
	}

	/**
	 * Builds one FamilyModle per entry in data.res. user_id and app_user_id are read only when
	 * present. Any other missing key ends the loop and returns the members parsed so far.
	 */
	public static List<FamilyModle> getFamily(Context context,
			JSONObject jsonObject) {

		List<FamilyModle> familyModles = new ArrayList<FamilyModle>();
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray jsonArray = data.getJSONArray("res");
			for (int i = 0; i < jsonArray.length(); i++) {
				FamilyModle modle = new FamilyModle();
				JSONObject member = jsonArray.getJSONObject(i);
				modle.setName(member.getString("family_name"));
				modle.setBirth(member.getString("family_birth"));
				if (member.has("user_id")) {
					modle.setUid(member.getInt("user_id"));
				}
				if (member.has("app_user_id")) {
					modle.setAppUserId(member.getInt("app_user_id"));
				}
				modle.setIcon(member.getString("family_headimgurl"));
				modle.setFid(member.getInt("family_id"));
				modle.setSex(member.getInt("family_sex"));
				modle.setIsUser(member.getInt("family_isuser"));
				modle.setIsDefault(member.getInt("family_default"));
				modle.setHeight(member.getString("family_height"));
				modle.setWeight(member.getString("family_weight"));
				modle.setMobile(NotNull(member, "family_mobile"));
				familyModles.add(modle);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return familyModles;
	}

	/**
	 * Each of the length characters is a decimal digit picked uniformly by java.util.Random, so
	 * leading zeros can occur. For example, length 4 can give "0472". A length of zero or less
	 * returns "".
	 */
	public static String getRandomString(int length) { // length表示生成字符串的长度
		String base = "0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * Same member fields as getFamily, but the array is "data" itself rather than data.res. On
	 * failure the members parsed before the bad entry are returned.
	 */
	public static List<FamilyModle> getAutoFamily(Context context,
			JSONObject jsonObject) {

		List<FamilyModle> familyModles = new ArrayList<FamilyModle>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				FamilyModle modle = new FamilyModle();
				JSONObject member = jsonArray.getJSONObject(i);
				modle.setName(member.getString("family_name"));
				modle.setIcon(member.getString("family_headimgurl"));
				modle.setFid(member.getInt("family_id"));
				modle.setIsDefault(member.getInt("family_default"));
				modle.setMobile(NotNull(member, "family_mobile"));
				modle.setBirth(member.getString("family_birth"));
				modle.setSex(member.getInt("family_sex"));
				modle.setHeight(member.getString("family_height"));
				modle.setWeight(member.getString("family_weight"));
				modle.setIsUser(member.getInt("family_isuser"));
				if (member.has("app_user_id")) {
					modle.setAppUserId(member.getInt("app_user_id"));
				}
				if (member.has("user_id")) {
					modle.setUid(member.getInt("user_id"));
				}
				// Every member with family_default equal to 1 is assigned to
				// Globe.defaultPersonModle, so if several match, the last one wins. If none match,
				// Globe keeps its previous value. The assignment happens before the entry is
				// added, so a later failure can leave Globe pointing at a member whose list was
				// cut short.
				if (1 == member.getInt("family_default")) {
					Globe.defaultPersonModle = modle;
				}
				familyModles.add(modle);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return familyModles;
	}

	/**
	 * Every key is required. At the first missing one, the remaining counts keep the model's
	 * defaults and the model is still returned. The key "type_OV" is spelled in capitals and is
	 * stored through settype_ov.
	 */
	public static PaperRightsModle getPaperRights(Context context,
			JSONObject jsonObject) {
		PaperRightsModle modle = new PaperRightsModle();
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			modle.settype_11(data.getInt("type_11"));
			modle.settype_14(data.getInt("type_14"));
			modle.settype_14_blue(data.getInt("type_14_blue"));
			modle.settype_14_orange(data.getInt("type_14_orange"));
			modle.settype_4_blue(data.getInt("type_4_blue"));
			modle.settype_14_green(data.getInt("type_14_green"));
			modle.settype_Pregnancy(data.getInt("type_Pregnancy"));
			modle.settype_ov(data.getInt("type_OV"));
			modle.settype_11_red_3(data.getInt("type_11_red_3"));
			modle.settype_11_blue_4(data.getInt("type_11_blue_4"));
			modle.settype_8_red_6(data.getInt("type_8_red_6"));
			modle.settype_8_red_7(data.getInt("type_8_red_7"));
			modle.settype_8_blue_8(data.getInt("type_8_blue_8"));
			modle.settype_8_blue_9(data.getInt("type_8_blue_9"));
			modle.settype_4_red_10(data.getInt("type_4_red_10"));
			modle.settype_4_red_11(data.getInt("type_4_red_11"));
			modle.settype_4_blue_12(data.getInt("type_4_blue_12"));
			modle.settype_4_blue_13(data.getInt("type_4_blue_13"));
			modle.settype_2_red_14(data.getInt("type_2_red_14"));
			modle.settype_2_red_15(data.getInt("type_2_red_15"));
			modle.settype_2_red_16(data.getInt("type_2_red_16"));
			modle.settype_2_blue_17(data.getInt("type_2_blue_17"));
			modle.settype_2_blue_18(data.getInt("type_2_blue_18"));
			modle.settype_2_blue_19(data.getInt("type_2_blue_19"));
			modle.settype_14_green_1(data.getInt("type_14_green_1"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return modle;
	}

	/**
	 * Reads three strings from "data". On failure the model keeps whatever was set before it, and
	 * is never null.
	 */
	public static ProductInfoModle getProductInfoModle(Context context,
			JSONObject jsonObject) {
		ProductInfoModle modle = new ProductInfoModle();
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			modle.setCertificate(data.getString("certificate_number"));
			modle.setName(data.getString("product_name"));
			modle.setVersion(data.getString("version"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return modle;
	}

	/**
	 * Returns the first entry in data.res whose family_default is 1, or null if there is none. It
	 * also returns null if an earlier entry's family_default is not an int, because the exception
	 * is thrown before any model is created. Unlike getFamily, it sets no mobile.
	 */
	public static FamilyModle getDefalutFamily(Context context,
			JSONObject jsonObject) {
		FamilyModle modle = null;
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray jsonArray = data.getJSONArray("res");
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject member = jsonArray.getJSONObject(i);
				if (1 == member.getInt("family_default")) {
					modle = new FamilyModle();
					modle.setIsDefault(member.getInt("family_default"));
					modle.setName(member.getString("family_name"));
					modle.setBirth(member.getString("family_birth"));
					if (member.has("user_id")) {
						modle.setUid(member.getInt("user_id"));
					}
					if (member.has("app_user_id")) {
						modle.setAppUserId(member.getInt("app_user_id"));
					}
					modle.setIcon(member.getString("family_headimgurl"));
					modle.setFid(member.getInt("family_id"));
					modle.setSex(member.getInt("family_sex"));
					modle.setIsUser(member.getInt("family_isuser"));
					modle.setHeight(member.getString("family_height"));
					modle.setWeight(member.getString("family_weight"));
					return modle;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return modle;
	}
	
	/**
	 * The member comes from data.family_data, and the model is created before its keys are read. A
	 * bad member key therefore returns a partly filled model, and null is returned only when
	 * "data" or "family_data" is missing.
	 */
	public static FamilyModle gettFamilyModle(Context context,JSONObject object){
		FamilyModle modle = null;
		try {
			JSONObject data = object.getJSONObject("data");
			JSONObject member = data.getJSONObject("family_data");
				modle = new FamilyModle();
				modle.setIsDefault(member.getInt("family_default"));
				modle.setName(member.getString("family_name"));
				modle.setBirth(member.getString("family_birth"));
				if (member.has("user_id")) {
					modle.setUid(member.getInt("user_id"));
				}
				if (member.has("app_user_id")) {
					modle.setAppUserId(member.getInt("app_user_id"));
				}
				modle.setIcon(member.getString("family_headimgurl"));
				modle.setFid(member.getInt("family_id"));
				modle.setSex(member.getInt("family_sex"));
				modle.setIsUser(member.getInt("family_isuser"));
				modle.setHeight(member.getString("family_height"));
				modle.setWeight(member.getString("family_weight"));
				// trueres and falseres are siblings of family_data under "data". getLoginFamily
				// instead reads them inside each member.
				modle.setNormal(data.getInt("trueres"));
				modle.setAbnormal(data.getInt("falseres"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return modle;
	}
	
	
	

	/**
	 * "family" is read before the institutional block. If it is missing, Globe.app_type and
	 * Globe.app_name are not updated either. They change only when Globe.isInstitutionalUser is
	 * already true and each key is present.
	 */
	public static FamilyModle getLoginFamily(Context context,
			JSONObject jsonObject) {
		FamilyModle modle = null;
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray jsonArray = data.getJSONArray("family");
			//判断机构用户
			if (Globe.isInstitutionalUser) {
				if (data.has("app_type")) {
					Globe.app_type = data.getInt("app_type");
				}
				
				if (data.has("app_name")) {
					Globe.app_name = data.getString("app_name");
				}
			}
			
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject member = jsonArray.getJSONObject(i);
				// The first default member is returned with its trueres and falseres counts. If no
				// member has family_default equal to 1, the loop ends and null is returned.
				if (1 == member.getInt("family_default")) {
					modle = new FamilyModle();
					modle.setIsDefault(member.getInt("family_default"));
					modle.setName(member.getString("family_name"));
					modle.setBirth(member.getString("family_birth"));
					if (member.has("user_id")) {
						modle.setUid(member.getInt("user_id"));
					}
					if (member.has("app_user_id")) {
						modle.setAppUserId(member.getInt("app_user_id"));
					}
					modle.setIcon(member.getString("family_headimgurl"));
					modle.setFid(member.getInt("family_id"));
					modle.setSex(member.getInt("family_sex"));
					modle.setHeight(member.getString("family_height"));
					modle.setWeight(member.getString("family_weight"));
					modle.setIsUser(member.getInt("family_isuser"));
					modle.setNormal(member.getInt("trueres"));
					modle.setAbnormal(member.getInt("falseres"));
					return modle;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return modle;
	}
	
	/**
	 * Every member of data.family must carry trueres and falseres. Both returns hand back the same
	 * list, so after a failure the caller gets the members parsed before it.
	 */
	public static List<FamilyModle> getLoginFamilys(Context context,JSONObject jsonObject){
		List<FamilyModle> datas = new ArrayList<FamilyModle>();
		FamilyModle modle;
		try {
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray jsonArray = data.getJSONArray("family");
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject member = jsonArray.getJSONObject(i);
				modle = new FamilyModle();
				modle.setIsDefault(member.getInt("family_default"));
				modle.setName(member.getString("family_name"));
				modle.setBirth(member.getString("family_birth"));
				if (member.has("user_id")) {
					modle.setUid(member.getInt("user_id"));
				}
				if (member.has("app_user_id")) {
					modle.setAppUserId(member.getInt("app_user_id"));
				}
				modle.setIcon(member.getString("family_headimgurl"));
				modle.setFid(member.getInt("family_id"));
				modle.setSex(member.getInt("family_sex"));
				modle.setHeight(member.getString("family_height"));
				modle.setWeight(member.getString("family_weight"));
				modle.setIsUser(member.getInt("family_isuser"));
				modle.setNormal(member.getInt("trueres"));
				modle.setAbnormal(member.getInt("falseres"));
				datas.add(modle);
			}
			return datas;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * This method throws instead of catching, so the caller handles a missing key. The district id
	 * and name are stored through setCountryId and setCountry.
	 */
	public static AddressModle getAddressModle(JSONObject jsonObject)
			throws JSONException {
		AddressModle modle = new AddressModle();
		modle.setAddress(jsonObject.getString("address_detail"));
		modle.setName(jsonObject.getString("address_name"));
		modle.setPhone(jsonObject.getString("address_mobile"));
		modle.setId(jsonObject.getInt("address_id"));
		modle.setIsdefalut(jsonObject.getInt("address_default"));

		modle.setProvinceId(jsonObject.getInt("province_id"));
		modle.setCityId(jsonObject.getInt("city_id"));
		modle.setCountryId(jsonObject.getInt("district_id"));

		modle.setProvince(jsonObject.getString("provincename"));
		modle.setCity(jsonObject.getString("cityname"));
		modle.setCountry(jsonObject.getString("districtname"));
		return modle;
	}

}
