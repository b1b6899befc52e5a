/*
 * Robolectric tests that drive the account screens end to end through the AppTestBase helpers.
 * Each test types into fields, clicks views and waits for toasts, then checks the shared User_Info
 * statics, the saved preferences and the intent each screen queued. User_Info is process-wide, so
 * assertions of "-1" expect that no earlier login has leaked in. Several tests also post straight
 * to the server and log in with md5 passwords to prove a change was actually stored.
 */
package com.lorletro.cn.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletro.cn.org.view.activity.Agreement_Activity;
import com.lorletro.cn.org.view.activity.ChangeLoginPassword_Activity;
import com.lorletro.cn.org.view.activity.ChangeUserData_Activity;
import com.lorletro.cn.org.view.activity.ForgetLoginPassword_Activity;
import com.lorletro.cn.org.view.activity.GetSms_Code_Activity;
import com.lorletro.cn.org.view.activity.Help_Feedback_Activity;
import com.lorletro.cn.org.view.activity.LoginActivity;
import com.lorletro.cn.org.view.activity.MessageActivity;
import com.lorletro.cn.org.view.activity.Register_One_Activity;
import com.lorletro.cn.org.view.activity.Register_Two_Activity;
import com.lorletro.cn.org.view.activity.Seting_Activity;
import com.lorletro.cn.org.view.custom_view.TimeButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in, registering, SMS codes, passwords, the profile, settings and the agreement. */
public class AccountTest extends AppTestBase {

	/**
	 * Returns the class name the intent targets; an intent without an explicit component would
	 * throw here.
	 */
	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * The preferences file the login, registration and profile screens are expected to write.
	 */
	private SharedPreferences saved(Context context) {
		return context.getSharedPreferences("Org_UserInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Uses a fresh login screen on each call, so earlier text or state never carries over. The
	 * screen is returned so callers can inspect what it started.
	 */
	private LoginActivity login(String name, String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_name, name);
		type(login, R.id.et_password, password);
		click(login, R.id.bt_sure);
		return login;
	}

	/**
	 * A wrong password must leave User_id at "-1" and start nothing. The right one fills
	 * User_Info, saves group "6" from newUser and opens the main screen. The successful login
	 * shows that newUser's password is "secret".
	 */
	@Test
	public void loginWithTheRightPasswordOnlyAndKeepsTheUser() throws Exception {
		JSONObject user = newUser("6");
		LoginActivity wrong = login(user.getString("username"), "guess");
		waitForToast("用户名或密码错误");
		assertEquals("-1", User_Info.User_id);
		assertNull(shadowOf(wrong).getNextStartedActivity());

		LoginActivity right = login(user.getString("username"), "secret");
		waitForToast("登录成功");
		assertEquals(user.getString("userid"), User_Info.User_id);
		assertEquals("6", saved(right).getString("User_groupid", null));
		assertEquals(MainActivity.class.getName(), started(nextStarted(right)));

		// the saved user is read back when the app starts again
		User_Info.User_id = "-1";
		// User_id was reset just above, so matching it again proves the value came back from the
		// preferences read on start-up.
		right.getApplication().onCreate();
		assertEquals(user.getString("userid"), User_Info.User_id);
	}

	/**
	 * Form checks run before any request, so the toast can be read at once, and an empty name is
	 * reported before the password. Picking "单位" in the register picker passes id "44" to step
	 * one, and forget-password opens the SMS screen with Type "找回密码".
	 */
	@Test
	public void loginFormChecksAndLeadsToRegistrationAndRecovery() {
		LoginActivity login = login("", "");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_name, "someone");
		click(login, R.id.bt_sure);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		click(login, R.id.tv_register);
		pick("单位");
		Intent register = nextStarted(login);
		assertEquals(Register_One_Activity.class.getName(), started(register));
		assertEquals("44", register.getStringExtra("id"));

		click(login, R.id.tv_forget);
		Intent sms = nextStarted(login);
		assertEquals(GetSms_Code_Activity.class.getName(), started(sms));
		assertEquals("找回密码", sms.getStringExtra("Type"));
	}

	/**
	 * The rl_QQ and rl_WEIXIN buttons each map to one account. The first rl_QQ login creates a
	 * group "6" user, and a second one with a different pick still returns that same user.
	 * rl_WEIXIN creates a different user in group "5".
	 */
	@Test
	public void qqAndWechatLoginBindOneAccountEach() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.rl_QQ);
		pick("企业");
		waitForToast("登录成功");
		String qqUser = User_Info.User_id;
		assertEquals("6", User_Info.User_groupid);
		assertEquals(MainActivity.class.getName(), started(nextStarted(login)));

		click(login, R.id.rl_QQ);
		pick("个人");
		// No toast is awaited here, so the test waits for the next started screen before checking
		// the id.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(qqUser, User_Info.User_id);

		click(login, R.id.rl_WEIXIN);
		pick("个人");
		waitFor(() -> !qqUser.equals(User_Info.User_id) && !"-1".equals(User_Info.User_id));
		assertEquals("5", User_Info.User_groupid);
	}

	/**
	 * Launches step one with the group id extra and submits the three fields.
	 */
	private Register_One_Activity stepOne(String id, String name, String mobile, String password) {
		Register_One_Activity one = launch(Register_One_Activity.class, new Intent().putExtra("id", id));
		type(one, R.id.etusername, name);
		type(one, R.id.etmobile, mobile);
		type(one, R.id.etpassworld, password);
		click(one, R.id.bt_sure);
		return one;
	}

	/**
	 * Checks run in the order name, mobile, password, and "12345" fails the same mobile rule as
	 * isMobileNO. The checkbox flips the password field's input type and back again, and the
	 * agreement opens for a result. A valid form sends the code, passes the mobile and id on to
	 * step two, and finishes step one.
	 */
	@Test
	public void registrationStepOneChecksSendsTheCodeAndGoesOn() {
		Register_One_Activity one = stepOne("5", "", "13800000000", "pw");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		stepOne("5", "name", "12345", "pw");
		assertEquals("电话号码输入不正确", ShadowToast.getTextOfLatestToast());
		stepOne("5", "name", "13800000000", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		EditText password = (EditText) one.findViewById(R.id.etpassworld);
		click(one, R.id.checkbox);
		assertEquals(0x90, password.getInputType());
		click(one, R.id.checkbox);
		assertEquals(0x81, password.getInputType());
		click(one, R.id.ll_agreement);
		assertEquals(Agreement_Activity.class.getName(),
				started(shadowOf(one).getNextStartedActivityForResult().intent));

		String mobile = newMobile();
		Register_One_Activity next = stepOne("44", "unit" + mobile, mobile, "pw");
		waitForToast("验证码已发送");
		Intent two = nextStarted(next);
		assertEquals(Register_Two_Activity.class.getName(), started(two));
		assertEquals(mobile, two.getStringExtra("mobile"));
		assertEquals("44", two.getStringExtra("id"));
		assertTrue(next.isFinishing());
		smsCode(mobile);
	}

	/**
	 * Step two receives the step-one values as extras. The fixed password "pw123" is what the
	 * closing login in the next test relies on.
	 */
	private Register_Two_Activity stepTwo(String id, String name, String mobile, String code) {
		Register_Two_Activity two = launch(Register_Two_Activity.class, new Intent().putExtra("id", id)
				.putExtra("username", name).putExtra("mobile", mobile).putExtra("password", "pw123"));
		type(two, R.id.et_code, code);
		click(two, R.id.bt_sure);
		return two;
	}

	/**
	 * A code is sent directly first so that one exists. The wrong code is chosen to differ from
	 * the real one whatever it is, and it must leave no user. The right code registers the user
	 * and stores the name in User_Info and the preferences, and that name then logs in with
	 * "pw123".
	 */
	@Test
	public void registrationStepTwoRegistersWithTheSentCodeOnly() throws Exception {
		String mobile = newMobile();
		post("sms.php", "act", "send", "mobile", mobile);
		String name = newName();
		stepTwo("5", name, mobile, "");
		assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
		stepTwo("5", name, mobile, "000000".equals(smsCode(mobile)) ? "111111" : "000000");
		waitForToast("验证码错误");
		assertEquals("-1", User_Info.User_id);

		Register_Two_Activity two = stepTwo("5", name, mobile, smsCode(mobile));
		waitForToast("注册成功");
		assertEquals(name, User_Info.User_name);
		assertEquals(name, saved(two).getString("User_name", null));
		assertEquals(MainActivity.class.getName(), started(nextStarted(two)));
		LoginActivity login = login(name, "pw123");
		waitForToast("登录成功");
	}

	/**
	 * A group "44" registration ends with a prompt whose right button, dialog_right, opens profile
	 * editing titled "完善资料".
	 */
	@Test
	public void unitRegistrationAsksToCompleteTheProfile() throws Exception {
		String mobile = newMobile();
		post("sms.php", "act", "send", "mobile", mobile);
		Register_Two_Activity two = stepTwo("44", newName(), mobile, smsCode(mobile));
		waitForToast("注册成功");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		Intent edit = nextStarted(two);
		assertEquals(ChangeUserData_Activity.class.getName(), started(edit));
		assertEquals("完善资料", edit.getStringExtra("title"));
	}

	/**
	 * The countdown shows whole seconds rounded up: "60s" at the start and "30s" after 30000 ms. A
	 * second screen launched with the same intent shows "29s" one second later. 61 s after the
	 * start, the first button is enabled again with its original text.
	 */
	@Test
	public void resendCountsDownAndRunsToItsEnd() {
		Register_Two_Activity two = launch(Register_Two_Activity.class,
				new Intent().putExtra("id", "5").putExtra("mobile", newMobile()));
		TimeButton button = (TimeButton) two.findViewById(R.id.TimeButton);
		assertEquals("获取", button.getText().toString());
		click(two, R.id.TimeButton);
		waitForToast("验证码已发送");
		assertFalse(button.isEnabled());
		assertEquals("60s", button.getText().toString());
		idleFor(30000);
		assertEquals("30s", button.getText().toString());
		// the screen made again goes on with the same countdown
		Register_Two_Activity again = launch(Register_Two_Activity.class, two.getIntent());
		TimeButton resumed = (TimeButton) again.findViewById(R.id.TimeButton);
		idleFor(1000);
		assertFalse(resumed.isEnabled());
		assertEquals("29s", resumed.getText().toString());
		idleFor(30000);
		assertTrue(button.isEnabled());
		assertEquals("获取", button.getText().toString());
	}

	/**
	 * Opens the SMS screen with a Type, checks that the title shows it, enters the mobile and
	 * presses the send button.
	 */
	private GetSms_Code_Activity smsScreen(String type, String mobile) {
		GetSms_Code_Activity sms = launch(GetSms_Code_Activity.class, new Intent().putExtra("Type", type));
		assertEquals(type, ((TextView) sms.findViewById(R.id.title)).getText());
		type(sms, R.id.et_mobile, mobile);
		click(sms, R.id.TimeButton);
		return sms;
	}

	/**
	 * A malformed number is rejected before sending, and an empty code before verifying. A wrong
	 * code starts nothing, and the right one opens password recovery with the mobile.
	 */
	@Test
	public void smsScreenChecksTheCodeThenOpensRecovery() throws Exception {
		GetSms_Code_Activity bad = smsScreen("找回密码", "1380000");
		assertEquals("手机号输入错误！", ShadowToast.getTextOfLatestToast());
		click(bad, R.id.bt_sure);
		assertEquals("请输入短信验证码！", ShadowToast.getTextOfLatestToast());

		String mobile = newMobile();
		GetSms_Code_Activity sms = smsScreen("找回密码", mobile);
		waitForToast("验证码已发送");
		String code = smsCode(mobile);
		type(sms, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		click(sms, R.id.bt_sure);
		waitForToast("验证码错误");
		assertNull(shadowOf(sms).getNextStartedActivity());
		type(sms, R.id.et_code, code);
		click(sms, R.id.bt_sure);
		waitForToast("验证成功");
		Intent next = nextStarted(sms);
		assertEquals(ForgetLoginPassword_Activity.class.getName(), started(next));
		assertEquals(mobile, next.getStringExtra("mobile"));
	}

	/**
	 * Mismatched entries are caught locally. While offline, the screen reports a timeout and stays
	 * open; once online, it resets the password, finishes and saves the user id. The server login
	 * then answers code "0" for the old password and "1" for the new one.
	 */
	@Test
	public void recoveredPasswordReplacesTheOldOne() throws Exception {
		JSONObject user = newUser("5");
		ForgetLoginPassword_Activity forget = launch(ForgetLoginPassword_Activity.class,
				new Intent().putExtra("mobile", user.getString("mobile")));
		type(forget, R.id.et_newpassword, "newpass");
		type(forget, R.id.et_newrepassword, "newpas");
		click(forget, R.id.bt_sure);
		assertEquals("两次输入的密码不一致，请检查", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_newrepassword, "newpass");
		offline(true);
		click(forget, R.id.bt_sure);
		waitForToast("连接超时！请检查网络设置");
		assertFalse(forget.isFinishing());
		offline(false);
		click(forget, R.id.bt_sure);
		waitForToast("密码已重置");
		assertTrue(forget.isFinishing());
		assertEquals(user.getString("userid"), saved(forget).getString("User_id", null));
		assertEquals("0", post("user_login.php", "username", user.getString("username"), "password", md5("secret"))
				.getString("code"));
		assertEquals("1", post("user_login.php", "username", user.getString("username"), "password", md5("newpass"))
				.getString("code"));
	}

	/**
	 * Needs a signed-in user. An empty old password is caught locally and a wrong one keeps the
	 * screen open. The right one finishes the screen, and the new password then logs in.
	 */
	@Test
	public void changingThePasswordNeedsTheOldOne() throws Exception {
		JSONObject user = newUser("5");
		signIn(user);
		ChangeLoginPassword_Activity change = launch(ChangeLoginPassword_Activity.class);
		click(change, R.id.bt_sure);
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_oldpassword, "wrong");
		type(change, R.id.et_newpassword, "changed");
		click(change, R.id.bt_sure);
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		type(change, R.id.et_oldpassword, "secret");
		click(change, R.id.bt_sure);
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		assertEquals("1", post("user_login.php", "username", user.getString("username"), "password", md5("changed"))
				.getString("code"));
	}

	/**
	 * A group "5" profile hides the company fields and asks for the province before the email, and
	 * picking "贵州" yields area id "24". Saving fills User_Info, sets an edit time other than "0",
	 * saves the email and opens the main screen.
	 */
	@Test
	public void personalProfileHidesUnitFieldsAndSaves() throws Exception {
		signIn(newUser("5"));
		ChangeUserData_Activity edit = launch(ChangeUserData_Activity.class, new Intent().putExtra("title", "修改资料"));
		assertEquals("修改资料", ((TextView) edit.findViewById(R.id.tv_title)).getText());
		assertEquals(View.GONE, edit.findViewById(R.id.ll_companyname).getVisibility());
		click(edit, R.id.bt_sure);
		assertEquals("请选择省份！", ShadowToast.getTextOfLatestToast());
		click(edit, R.id.ll_address);
		pick("贵州");
		assertEquals("贵州", ((TextView) edit.findViewById(R.id.tv_address)).getText());
		click(edit, R.id.bt_sure);
		assertEquals("请填写邮箱！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_postbox, "me@example.cn");
		click(edit, R.id.bt_sure);
		waitForToast("资料修改成功");
		assertEquals("24", User_Info.User_areaid);
		assertEquals("贵州", User_Info.User_areaname);
		assertNotEquals("0", User_Info.User_edittime);
		assertEquals("me@example.cn", saved(edit).getString("User_email", null));
		assertEquals(MainActivity.class.getName(), started(nextStarted(edit)));
	}

	/**
	 * A group "44" profile shows the company fields and checks the detail address, then the credit
	 * code. The stored address is read back from the server's login data, and the main screen then
	 * shows rl_release.
	 */
	@Test
	public void unitProfileNeedsItsUnitFieldsAndUnlocksPublishing() throws Exception {
		signIn(newUser("44"));
		ChangeUserData_Activity edit = launch(ChangeUserData_Activity.class, new Intent().putExtra("title", "完善资料"));
		assertTrue(edit.findViewById(R.id.ll_companyname).isShown());
		click(edit, R.id.ll_address);
		pick("四川");
		type(edit, R.id.et_postbox, "unit@example.cn");
		click(edit, R.id.bt_sure);
		assertEquals("请填写单位或者企业详细地址！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_detailaddress, "成都市一环路");
		type(edit, R.id.et_companyname, "某某单位");
		click(edit, R.id.bt_sure);
		assertEquals("请填写统一社会信用代码", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_business, "91510100");
		click(edit, R.id.bt_sure);
		waitForToast("资料修改成功");
		assertEquals("四川", User_Info.User_areaname);
		assertEquals("成都市一环路", post("user_login.php", "username", User_Info.User_name, "password", md5("secret"))
				.getJSONObject("data").getString("address"));
		MainActivity main = launch(MainActivity.class);
		assertTrue(main.findViewById(R.id.rl_release).isShown());
	}

	/**
	 * Each settings entry starts its own screen. The password entry's Type is fed into a real SMS
	 * screen, and verifying with that Type opens the change-password screen.
	 */
	@Test
	public void settingsReachEveryScreenAndPasswordGoesThroughSms() throws Exception {
		Seting_Activity settings = launch(Seting_Activity.class);
		click(settings, R.id.tv_changeuser_data);
		Intent edit = nextStarted(settings);
		assertEquals(ChangeUserData_Activity.class.getName(), started(edit));
		assertEquals("修改资料", edit.getStringExtra("title"));
		click(settings, R.id.tv_message);
		assertEquals(MessageActivity.class.getName(), started(nextStarted(settings)));
		click(settings, R.id.tv_help);
		assertEquals(Help_Feedback_Activity.class.getName(), started(nextStarted(settings)));
		click(settings, R.id.passworld);
		Intent smsIntent = nextStarted(settings);
		assertEquals("修改登录密码", smsIntent.getStringExtra("Type"));

		String mobile = newMobile();
		GetSms_Code_Activity sms = smsScreen(smsIntent.getStringExtra("Type"), mobile);
		waitForToast("验证码已发送");
		type(sms, R.id.et_code, smsCode(mobile));
		click(sms, R.id.bt_sure);
		waitForToast("验证成功");
		assertEquals(ChangeLoginPassword_Activity.class.getName(), started(nextStarted(sms)));
	}

	/**
	 * The agreement string must appear somewhere in the screen's view tree, and the back icon
	 * finishes the screen.
	 */
	@Test
	public void agreementShowsItsTextAndGoesBack() {
		Agreement_Activity agreement = launch(Agreement_Activity.class);
		assertTrue(texts(agreement.getWindow().getDecorView()).contains(agreement.getString(R.string.announce)));
		click(agreement, R.id.iv_back);
		assertTrue(agreement.isFinishing());
	}
}
