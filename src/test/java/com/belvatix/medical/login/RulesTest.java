/*
 * Checks the rules sign-in depends on. These are the sign and user id SafeUtils derives, the
 * fields NetRestClient adds to a request by method and user type, and how AnalysisJsonUtils parses
 * login replies and order lists with missing or null values. send fires a request through the
 * client and blocks until the reply's status arrives. It then reads the parameters back from the
 * same RequestParams the caller passed, which is where the added fields show up. Globe is static
 * state, so each test sets the user id, token and flags it relies on before sending or parsing.
 */
package com.belvatix.medical.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.UserModle;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.SafeUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The rules login rests on: request signing, the fields NetRestClient adds, login parsing. */
public class RulesTest extends LoginCase {
	static String md5(String s) throws Exception {
		// The result is lower-case hex zero-padded to 32 digits, because BigInteger drops leading
		// zeros.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	@Test
	public void safeUtilsCheckSignAndUserId() throws Exception {
		// reversed "3720619845" is "5489160273", each digit then mapped onto a letter
		assertEquals(md5("JIHGFEDCBA"), SafeUtils.getMessage("3720619845"));
		long t = 1700000000L;
		// The sign is characters 12 to 29 of one digest followed by characters 12 to 25 of the
		// other, 18 + 14 = 32 characters in all. Each digest is taken over a fixed prefix joined
		// to the time.
		assertEquals(md5("SIGN_SALT_PLACEHOLDER" + t).substring(12, 30) + md5("android" + t).substring(12, 26), SafeUtils.getSign(t));
		// With no user id set the result is 0, not 8888. For 201 it is 2 × 201 + 8888 = 9290.
		assertEquals(0, SafeUtils.getUserId());
		Globe.userid = 201;
		assertEquals(2 * 201 + 8888, SafeUtils.getUserId());
	}

	/** Sends through the client and returns what went out and the reply's status. */
	static Map<String, String> send(int method, RequestParams p, int[] status) {
		Context app = RuntimeEnvironment.getApplication();
		// -99 marks "no reply yet". Any status the server returns, including 0, ends the wait.
		status[0] = -99;
		JsonHttpResponseHandler h = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int code, org.apache.http.Header[] headers, JSONObject r) {
				status[0] = r.optInt("status");
			}
		};
		// 0 selects post, 4 selects post4 and anything else selects get. All three hit the same
		// endpoint, so only the added fields differ.
		if (method == 0) NetRestClient.post(app, NetRestClient.interface_get_smsareacode, p, h);
		else if (method == 4) NetRestClient.post4(app, NetRestClient.interface_get_smsareacode, p, h);
		else NetRestClient.get(app, NetRestClient.interface_get_smsareacode, p, h);
		waitFor(() -> status[0] != -99);
		Map<String, String> m = new HashMap<>();
		for (String kv : p.toString().split("&"))
			if (!kv.isEmpty()) m.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
		return m;
	}

	@Test
	public void netRestClientAddedFields() {
		int[] status = new int[1];
		Globe.userid = 201;
		Globe.usertoken = "tok";
		Globe.isInstitutionalUser = true;
		Globe.defaultPersonModle = new FamilyModle();
		Globe.defaultPersonModle.setAppUserId(5001);
		// For an institutional user, post adds mechanism 1 and the default member's app user id
		// 5001. It also adds the token and the derived user id 9290.
		Map<String, String> m = send(0, new RequestParams(), status);
		assertEquals(0, status[0]);
		assertEquals("1", m.get("mechanism"));
		assertEquals("5001", m.get("app_user_id"));
		assertEquals("tok", m.get("usertoken"));
		assertEquals("9290", m.get("userid"));
		assertEquals("2", m.get("platform"));
		assertEquals("android", m.get("channel"));
		// The sign is recomputed from the time the client sent, so a mismatch in either field
		// fails here.
		assertEquals(SafeUtils.getSign(Long.parseLong(m.get("time"))), m.get("sign"));

		RequestParams own = new RequestParams("mechanism", "0");
		// A mechanism the caller already set is kept as 0. post4 leaves out the user fields but
		// still adds time and sign.
		m = send(4, own, status);
		assertEquals(0, status[0]);
		assertEquals("0", m.get("mechanism"));
		assertFalse(m.containsKey("app_user_id") || m.containsKey("usertoken") || m.containsKey("userid"));
		assertEquals(SafeUtils.getSign(Long.parseLong(m.get("time"))), m.get("sign"));

		Globe.isInstitutionalUser = false;
		// A non-institutional user gets no mechanism field.
		m = send(4, new RequestParams(), status);
		assertFalse(m.containsKey("mechanism"));

		// get sends only the caller's own parameter and adds nothing.
		m = send(1, new RequestParams("mobile", "13900000001"), status);
		assertEquals(1, m.size());
	}

	/**
	 * SELF has no closing brace, so the reply can append fields to the self object. In the test,
	 * 'birth' closes it and no 'sex' key is ever given.
	 */
	static final String SELF = "{'user_id':5,'username':'u5','user_nickname':'Nick','user_mobile':'null','user_email':'e@x.cn','user_usertoken':'t5'";
	static final String MEMBER = "{'family_default':1,'family_name':'A','family_birth':'','app_user_id':77,'family_headimgurl':'h','family_id':9,"
			+ "'family_sex':1,'family_height':'','family_weight':'','family_isuser':1,'trueres':2,'falseres':1}";

	@Test
	public void loginParsingWithMissingKeys() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// "sex" is missing: the fields before it and Globe are filled, the token is not saved
		JSONObject r = new JSONObject("{'data':{'family_id':9,'family_headimgurl':'h','app_type':3,'app_name':'Org','self':" + SELF
				+ ",'birth':''},'family':[{'family_default':0,'family_name':'B'}," + MEMBER + ",{'family_default':1}]}}");
		UserModle u = AnalysisJsonUtils.getUserModle(c, r);
		assertEquals("Nick", u.getNickname());
		assertEquals(9, u.getFid());
		// The literal text 'null' for the mobile is read as an empty string.
		assertEquals("", u.getMobile());
		assertEquals("t5", Globe.usertoken);
		assertEquals(5, Globe.userid);
		// Parsing stops at the missing key before the token reaches preferences, although Globe
		// already holds it.
		assertEquals("", SharedPrefsUtil.getValue(c, Login3Activity.Type_UserToken, ""));

		// the first default member; the institution's app fields only for an institutional user
		FamilyModle f = AnalysisJsonUtils.getLoginFamily(c, r);
		// The first member has family_default 0 and is skipped. The returned member is MEMBER,
		// with app user id 77.
		assertEquals(77, f.getAppUserId());
		// Before the institutional flag is set, data's app_type 3 is not used. After it is set,
		// app_type 3 and app_name are taken from data.
		assertEquals(2, (int) Globe.app_type);
		Globe.isInstitutionalUser = true;
		AnalysisJsonUtils.getLoginFamily(c, r);
		assertEquals(3, (int) Globe.app_type);
		assertEquals("Org", Globe.app_name);

		// a member missing a key ends the list; no "data" gives nothing
		assertTrue(AnalysisJsonUtils.getLoginFamilys(c, r).isEmpty());
		r.getJSONObject("data").getJSONArray("family").remove(0);
		assertEquals(1, AnalysisJsonUtils.getLoginFamilys(c, r).size());
		JSONObject none = new JSONObject("{'status':0}");
		assertNull(AnalysisJsonUtils.getLoginFamily(c, none));
		assertTrue(AnalysisJsonUtils.getLoginFamilys(c, none).isEmpty());
	}

	@Test
	public void orderListDropsOnlyTheGroupWithANullPrice() throws Exception {
		String group = "{'order_pay_sn':'p','order_price':'9','orderdata':[{'order_userwords':'','goods_order_id':1,'order_payway':1,'goods_order_number':'n',"
				+ "'order_price':'9','order_status':1,'detail_data':[{'goods_id':1,'goods_name':'g','goods_icon':'i','goods_price':%s,'goods_order_amount':2}]}]}";
		// The two groups differ only in goods_price: JSON null in the first, '12.50' in the
		// second. Only the second is kept.
		JSONArray groups = new JSONArray("[" + String.format(group, "null") + "," + String.format(group, "'12.50'") + "]");
		assertEquals(1, AnalysisJsonUtils.getOrderListModles(new ArrayList<>(), groups).size());
	}
}
