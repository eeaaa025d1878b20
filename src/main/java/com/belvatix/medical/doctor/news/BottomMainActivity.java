/*
 * onCreate depends on its order: the image loader is initialised and the saved login restored
 * before setContentView and initView create the fragments, which read Globe when they are created.
 * After a restored login, getSelf loads the profile and tells MineFragment by broadcast. For
 * institutional users with no default person, onResume sends Type_Broad_Person once. Country codes
 * load on every create, while paper rights load only for a logged-in user, both on create and on
 * each new intent. Tab switching keeps both fragments added and shows only one, and the chosen tab
 * survives re-creation.
 */
package com.belvatix.medical.doctor.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.belvatix.medical.doctor.BaseActivity;
import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.AnalysisJsonUtils;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 主界面（启动页）：底部两个标签，首页（HomeFragment）与我的（MineFragment）。
 * 启动时恢复 Login3Activity 保存的登录信息，初始化图片加载，并加载地区码与试纸权限。
 */
public class BottomMainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG_HOME = "tab_home";
	private static final String TAG_MINE = "tab_mine";
	private static final String KEY_CURRENT_TAB = "current_tab";
	private static final int TAB_HOME = 0;
	private static final int TAB_MINE = 1;

	/**
	 * Parsed once and used as the text colours of the selected and unselected tab labels.
	 */
	private static final int COLOR_TAB_SELECTED = Color.parseColor("#FF1E88E5");
	private static final int COLOR_TAB_NORMAL = Color.parseColor("#FF999999");

	private TextView tabHome, tabMine;
	private HomeFragment homeFragment;
	private MineFragment mineFragment;
	/**
	 * Written in onSaveInstanceState and read back in initView.
	 */
	private int currentTab = TAB_HOME;

	/**
	 * 本次启动从偏好中恢复了机构用户的登录：机构成员由 HomeFragment 收到 Type_Broad_Person 后加载
	 */
	private boolean notifyInstitutionalMembers = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initImageLoader();
		// 碎片创建前恢复登录，HomeFragment/MineFragment 创建时读取 Globe
		if (restoreLogin()) {
			notifyInstitutionalMembers = Globe.isInstitutionalUser && Globe.defaultPersonModle == null;
			getSelf();
		}

		setContentView(R.layout.activity_bottom_main);
		initView(savedInstanceState);

		getCountryCodes();
		getPaperRights();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 碎片的广播接收者已在 onCreateView 中注册
		if (notifyInstitutionalMembers) {
			// Cleared before sending, so a later resume does not send the broadcast again.
			notifyInstitutionalMembers = false;
			Intent intent = new Intent();
			intent.setAction(HomeFragment.Type_Broad_Person);
			sendBroadcast(intent);
		}
	}

	/**
	 * 启动模式为 singleTask：登录成功等再次打开主界面时走这里，为新登录的用户加载试纸权限
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent instead of the one that
		// first created the activity.
		setIntent(intent);
		// Only paper rights reload here, and getPaperRights returns at once if Globe holds no
		// user.
		getPaperRights();
	}

	private void initImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton. The isInited check keeps a re-created activity
		// from configuring it a second time.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	/**
	 * 恢复 Login3Activity 登录成功时保存的信息。进程内已有登录（Globe.userid 不为0）时不覆盖。
	 *
	 * @return 是否恢复了一个已保存的登录
	 */
	private boolean restoreLogin() {
		// 用户协议勾选状态
		Globe.isLoginChecked = SharedPrefsUtil.getValue(this, Login3Activity.Type_LoginCheck, Globe.isLoginChecked);

		// When Globe already holds a login, false is returned, so onCreate neither reloads the
		// profile nor schedules the member broadcast.
		if (Globe.userid != 0)
			return false;
		// Auto login switched off, an empty token or a zero user id each mean there is nothing to
		// restore.
		if (!SharedPrefsUtil.getValue(this, Login3Activity.Type_Login_Auto, false))
			return false;
		String usertoken = SharedPrefsUtil.getValue(this, Login3Activity.Type_UserToken, "");
		int userid = SharedPrefsUtil.getValue(this, Login3Activity.Type_UserId, 0);
		if (TextUtils.isEmpty(usertoken) || userid == 0)
			return false;

		Globe.usertoken = usertoken;
		Globe.userid = userid;
		// When these keys are not saved, user type defaults to false and the app type and name
		// keep what Globe already holds.
		Globe.isInstitutionalUser = SharedPrefsUtil.getValue(this, Login3Activity.Type_UserType, false);
		Globe.app_type = SharedPrefsUtil.getValue(this, Login3Activity.Type_AppType, Globe.app_type);
		Globe.app_name = SharedPrefsUtil.getValue(this, Login3Activity.Type_AppName, Globe.app_name);
		return true;
	}

	private void initView(Bundle savedInstanceState) {
		tabHome = (TextView) findViewById(R.id.main_tab_home);
		tabMine = (TextView) findViewById(R.id.main_tab_mine);
		tabHome.setOnClickListener(this);
		tabMine.setOnClickListener(this);

		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState != null) {
			// 重建时 FragmentManager 已恢复两个碎片
			homeFragment = (HomeFragment) fm.findFragmentByTag(TAG_HOME);
			mineFragment = (MineFragment) fm.findFragmentByTag(TAG_MINE);
			currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB, TAB_HOME);
		}
		FragmentTransaction transaction = fm.beginTransaction();
		// Only missing fragments are added, all in one transaction. showTab commits afterwards, so
		// its show and hide run after the adds.
		if (homeFragment == null) {
			homeFragment = HomeFragment.newInstance(TAG_HOME);
			transaction.add(R.id.main_fragment_container, homeFragment, TAG_HOME);
		}
		if (mineFragment == null) {
			mineFragment = MineFragment.newInstance(TAG_MINE);
			transaction.add(R.id.main_fragment_container, mineFragment, TAG_MINE);
		}
		transaction.commit();
		showTab(currentTab);
	}

	/**
	 * 显示选中的标签页，隐藏另一个
	 */
	private void showTab(int tab) {
		currentTab = tab;
		// With two tabs, any value other than TAB_MINE counts as home.
		Fragment show = tab == TAB_MINE ? mineFragment : homeFragment;
		Fragment hide = tab == TAB_MINE ? homeFragment : mineFragment;
		// Both fragments stay added, so switching keeps each tab's state instead of recreating it.
		getSupportFragmentManager().beginTransaction().show(show).hide(hide).commit();

		tabHome.setSelected(tab == TAB_HOME);
		tabMine.setSelected(tab == TAB_MINE);
		tabHome.setTextColor(tab == TAB_HOME ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
		tabMine.setTextColor(tab == TAB_MINE ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.main_tab_home) {
			// Tapping the tab that is already current does nothing.
			if (currentTab != TAB_HOME)
				showTab(TAB_HOME);
		} else if (id == R.id.main_tab_mine) {
			if (currentTab != TAB_MINE)
				showTab(TAB_MINE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CURRENT_TAB, currentTab);
	}

	/**
	 * 短信地区码，登录页的地区码选择使用
	 */
	private void getCountryCodes() {
		RequestParams params = new RequestParams();
		// Fetched whether or not a user is logged in, and sent through post4, unlike the other
		// requests here.
		NetRestClient.post4(this, NetRestClient.interface_get_smsareacode, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A missing body, or any status other than 0 (a missing status reads as -1), is
				// only logged, and Globe keeps its previous list.
				if (response == null || response.optInt("status", -1) != 0) {
					Log.e("TAG", "smsareacode: " + response);
					return;
				}
				Globe.setCountryCodeLists(AnalysisJsonUtils.getCountryCodes(BottomMainActivity.this, response));
			}
		});
	}

	/**
	 * 恢复登录后取用户本人资料（登录时由登录应答给出），交给“我的”页面显示
	 */
	private void getSelf() {
		NetRestClient.post(this, NetRestClient.interface_family_getself, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response == null || response.optInt("status", -1) != 0) {
					Log.e("TAG", "self: " + response);
					return;
				}
				// Globe is updated before the broadcast, so MineFragment finds the new profile
				// when the broadcast arrives.
				Globe.userModle = AnalysisJsonUtils.getSelf(BottomMainActivity.this, response);
				sendBroadcast(new Intent(MineFragment.Type_Broad_UpdateUser));
			}
		});
	}

	/**
	 * 已登录用户的试纸检测权限，扫描检测时判断
	 */
	private void getPaperRights() {
		// Both an id and a token are needed; otherwise paperRights and isPaperRightsInit keep
		// their current values.
		if (Globe.userid == 0 || TextUtils.isEmpty(Globe.usertoken))
			return;
		RequestParams params = new RequestParams();
		NetRestClient.post(this, NetRestClient.interface_get_paper_rights, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response == null || response.optInt("status", -1) != 0) {
					Log.e("TAG", "paper rights: " + response);
					return;
				}
				Globe.paperRights = AnalysisJsonUtils.getPaperRights(BottomMainActivity.this, response);
				// Set only after a successful load, so a failed request leaves the flag as it was.
				Globe.isPaperRightsInit = true;
			}
		});
	}
}
