/*
 * Robolectric tests of the account flows: the start screen's auto-login and update prompt, login
 * and forgotten password, the rand-code step, log-out, the personal centre and its settings,
 * password and address changes, key refresh and the saved-account table. Each test drives real
 * activities through helpers inherited from MallTestSupport (launching, reading the next started
 * intent, waiting) against its test server. It then checks the intents started, the toasts shown,
 * the texts loaded and what DBService and AppData hold afterwards. Replies arrive asynchronously,
 * so checks poll with waitFor instead of asserting at once.
 */
package com.telvonor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.telvonor.activity.AddressSettingActivity;
import com.telvonor.activity.ChangePasswordActivity;
import com.telvonor.activity.ForgetPasswordActivity;
import com.telvonor.activity.IndexActivity;
import com.telvonor.activity.LoginActivity;
import com.telvonor.activity.MainActivity;
import com.telvonor.activity.OrderListActivity;
import com.telvonor.activity.PersonalActivity;
import com.telvonor.activity.StartActivity;
import com.telvonor.autodownload.AutoDownloadSetupAPK;
import com.telvonor.bean.LoginInfoBean;
import com.telvonor.db.DBService;
import com.telvonor.frames.PersonalCenterFragment;
import com.telvonor.net.HttpUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends MallTestSupport {

	/**
	 * Casts the found view, so the id must name a TextView or a subclass such as EditText, or the
	 * cast throws ClassCastException.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the window's decor view, so any view in the activity's window is found, not
	 * only the content layout.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Sets the field's text directly; the id must name an EditText.
	 */
	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Clicks the view and returns the intent that the activity starts. */
	static Intent click(Activity from, View root, int id) {
		// performClick runs the listener at once on this thread, so an activity it starts is
		// already recorded when nextStarted reads it.
		root.findViewById(id).performClick();
		return nextStarted(from);
	}

	/** Runs the action and returns the text of the next toast shown. */
	static String nextToast(Runnable action) {
		// Counting toasts instead of comparing the latest text makes a repeated message count as
		// new: the second "用户名或密码错误" in changedPasswordIsTheOneTheNextLoginNeeds would otherwise
		// match the earlier one and pass before the action's reply.
		int shown = ShadowToast.shownToastCount();
		action.run();
		waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
		// If the action shows several toasts before the wait ends, only the last one's text is
		// returned.
		return ShadowToast.getTextOfLatestToast();
	}

	static String started(Intent intent) {
		// getComponent is null for an implicit intent, so this only works on explicit ones such as
		// those the screens start.
		return intent.getComponent().getClassName();
	}

	static LoginInfoBean savedAccount() {
		// Null means no account is stored, which the tests expect after a refused login, a log-out
		// or a refused auto-login.
		return DBService.getInstance(RuntimeEnvironment.getApplication()).getUserInfo();
	}

	/** MainActivity's personal-centre tab, its greeting loaded. */
	static PersonalCenterFragment personalCentre(MainActivity main) {
		main.findViewById(R.id.ivPersonalCenter).performClick();
		// The fragment is read from AppData, where MainActivity keeps it, once the tab icon has
		// been clicked.
		PersonalCenterFragment f = AppData.getInstance().mPersonalCenterFragment;
		// The greeting comes from a reply, so an empty name means it has not arrived yet.
		waitFor("the greeting", () -> f.getView() != null && !text(f.getView(), R.id.tvPersonalName).isEmpty());
		return f;
	}

	@Test
	public void startWithSavedAccountLogsInAutomatically() {
		// Stores an account first, so the fresh start screen goes straight to MainActivity and
		// finishes itself.
		loginToMain();
		StartActivity start = launchApp();
		assertEquals(MainActivity.class.getName(), started(nextStarted(start)));
		assertTrue(start.isFinishing());
	}

	@Test
	public void newVersionAsksAndDownloadsForTheInstallerOrGoesOnWhenCancelled() throws Exception {
		// A server version newer than the app's makes the start screen offer the update.
		server.setVersion("2.0");
		StartActivity start = launchApp();
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Cancelling the dialog lets the app carry on to login as if no update existed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(LoginActivity.class.getName(), started(nextStarted(start)));

		// getLatestAlertDialog keeps returning the cancelled dialog until another is shown, so the
		// wait below compares identity to spot the new one.
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		start = launchApp();
		waitFor("a new update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != cancelled);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent download = nextStarted(start);
		assertEquals(AutoDownloadSetupAPK.class.getName(), started(download));
		assertTrue(start.isFinishing());

		// The downloader must save the APK under its versioned name and start the package
		// installer on that file, then finish.
		AutoDownloadSetupAPK downloader = launch(download);
		Intent installer = nextStarted(downloader);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		assertEquals("telvonor-2.0.apk", apk.getName());
		// Fetches the same file straight from the server to compare the saved copy byte for byte.
		try (InputStream served = new java.net.URL(server.getBaseUrl() + "/download/telvonor-2.0.apk").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		assertTrue(downloader.isFinishing());
	}

	@Test
	public void loginSavesTheAccountOnlyForTheRightPassword() {
		LoginActivity login = openLogin();
		// An empty user name is refused on the phone; a wrong password gets the server's message.
		// Neither starts a screen or stores an account.
		assertEquals("用户名不能为空", nextToast(() -> typeLogin(login, "", "123456")));
		assertEquals("用户名或密码错误", nextToast(() -> typeLogin(login, "test", "654321")));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(savedAccount());

		// Only the right password leads to MainActivity and stores both the user id and the
		// password.
		typeLogin(login, "test", "123456");
		assertEquals(MainActivity.class.getName(), started(nextStarted(login)));
		assertEquals("test", savedAccount().getStrUid());
		assertEquals("123456", savedAccount().getStrPwd());
	}

	@Test
	public void forgotPasswordShowsTheServicePhoneAndReturnsToLogin() {
		LoginActivity login = openLogin();
		Intent forget = click(login, login.getWindow().getDecorView(), R.id.tvForgetPWD);
		assertEquals(ForgetPasswordActivity.class.getName(), started(forget));
		ForgetPasswordActivity activity = launch(forget);
		// The phone number comes from a reply, so the test waits for it before the button that
		// returns to login.
		waitFor("the service phone", () -> text(activity, R.id.tvPhone).equals("400-820-8820"));
		assertEquals(LoginActivity.class.getName(), started(click(activity, activity.getWindow().getDecorView(), R.id.rlButton)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void indexGetsARandCodeThenOpensLoginWhichLogsTheSavedAccountIn() {
		loginToMain();
		// Clearing the rand code makes IndexActivity fetch a new one, which must be six digits.
		AppData.getInstance().setRandCode(null);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Intent next = nextStarted(index);
		assertTrue(AppData.getInstance().getRandCode().matches("[0-9]{6}"));
		LoginActivity login = launchLogin(next);
		assertEquals(MainActivity.class.getName(), started(nextStarted(login)));
		// One joined string checks three values: the saved uid and password and AppData's P, all
		// from the earlier login.
		assertEquals("test 123456 123456", savedAccount().getStrUid() + " " + savedAccount().getStrPwd() + " " + AppData.getInstance().getP());
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "");           // a device id that the server refuses
		// Even with the device id refused, IndexActivity still goes on to LoginActivity.
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), started(nextStarted(index)));
	}

	@Test
	public void logOutForgetsTheAccountAndTheNextStartAsksToLogIn() {
		MainActivity main = loginToMain();
		PersonalCenterFragment centre = personalCentre(main);
		// The log-out icon opens login, finishes MainActivity and deletes the stored account, so
		// the next start asks to log in.
		assertEquals(LoginActivity.class.getName(), started(click(main, centre.getView(), R.id.ivCXDL)));
		assertTrue(main.isFinishing());
		assertNull(savedAccount());
		assertEquals(LoginActivity.class.getName(), started(nextStarted(launchApp())));
	}

	@Test
	public void personalCentreGreetsAndOpensItsScreens() {
		MainActivity main = loginToMain();
		View view = personalCentre(main).getView();
		assertEquals("您好，测试用户", text(view, R.id.tvPersonalName));
		// Pairs of view id and the int "flag" extra that OrderListActivity must receive; for
		// example both the all-orders row and ivIconDFH send 3.
		int[][] shortcuts = { { R.id.rlAllOrder, 3 }, { R.id.ivIconDFK, 4 }, { R.id.ivIconDFH, 3 },
				{ R.id.ivIconDSH, 1 }, { R.id.ivIconDPJ, 2 } };
		for (int[] s : shortcuts) {
			Intent orders = click(main, view, s[0]);
			assertEquals(OrderListActivity.class.getName(), started(orders));
			assertEquals(s[1], orders.getIntExtra("flag", 0));
		}
		assertEquals(PersonalActivity.class.getName(), started(click(main, view, R.id.ivPersonalSetting)));
		assertEquals(AddressSettingActivity.class.getName(), started(click(main, view, R.id.ivOption)));

		// The message icon must end with both keys replaced, so the old pair is kept to compare.
		String access = AppData.getInstance().getAccessKey(), refresh = AppData.getInstance().getRefreshKey();
		view.findViewById(R.id.ivPersonalMsg).performClick();
		waitFor("new keys", () -> !refresh.equals(AppData.getInstance().getRefreshKey()));
		assertNotEquals(access, AppData.getInstance().getAccessKey());
	}

	/** Personal centre -> settings (PersonalActivity), its fields loaded. */
	static PersonalActivity personalSettings(MainActivity main) {
		// Opens settings from the personal centre, then waits until the user name reply has filled
		// its field.
		PersonalActivity settings = launch(click(main, personalCentre(main).getView(), R.id.ivPersonalSetting));
		waitFor("the user name", () -> !text(settings, R.id.tvUsername).isEmpty());
		return settings;
	}

	@Test
	public void personalSettingsShowContactPhoneAndNameAndOpenTheirScreens() {
		PersonalActivity settings = personalSettings(loginToMain());
		waitFor("the contact", () -> text(settings, R.id.etLXR).equals("张三"));
		assertEquals("13800138000", text(settings, R.id.etDH));
		assertEquals("测试用户", text(settings, R.id.tvUsername));
		View view = settings.getWindow().getDecorView();
		assertEquals(ChangePasswordActivity.class.getName(), started(click(settings, view, R.id.llXGMM)));
		assertEquals(AddressSettingActivity.class.getName(), started(click(settings, view, R.id.tvSHDZXG)));
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginNeeds() {
		PersonalActivity settings = personalSettings(loginToMain());
		ChangePasswordActivity change = launch(click(settings, settings.getWindow().getDecorView(), R.id.llXGMM));
		String changed = "Hz+8&8";                                             // '+' and '&' must reach the server as typed
		// Rows of old password, new password, confirmation and expected toast: a wrong old
		// password, then a confirmation that differs by its last character. Neither closes the
		// screen.
		String[][] refused = { { "111111", changed, changed, "原密码错误" },
				{ "123456", changed, "Hz+8&9", "两次输入的新密码不一致" } };
		for (String[] r : refused) {
			type(change, R.id.etOldPwd, r[0]);
			type(change, R.id.etNewPwd, r[1]);
			type(change, R.id.etConfirmPwd, r[2]);
			assertEquals(r[3], nextToast(() -> change.findViewById(R.id.btnChangePwd).performClick()));
			assertFalse(change.isFinishing());
		}
		// The second refused row left the old field at "123456" and the new one at the changed
		// password, so only the confirmation needs retyping.
		type(change, R.id.etConfirmPwd, changed);
		assertEquals("密码修改成功", nextToast(() -> change.findViewById(R.id.btnChangePwd).performClick()));
		assertTrue(change.isFinishing());

		// The next start's auto-login with the saved old password is refused: the server's msg,
		// the saved account deleted, the login screen.
		StartActivity start = launchApp();
		waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = nextStarted(start);
		assertNull(savedAccount());
		LoginActivity login = launchLogin(next);
		// After the change the old password is refused and only the changed one logs in.
		assertEquals("用户名或密码错误", nextToast(() -> typeLogin(login, "test", "123456")));
		typeLogin(login, "test", changed);
		assertEquals(MainActivity.class.getName(), started(nextStarted(login)));
	}

	@Test
	public void addressIsShownEditedAndSaved() {
		MainActivity main = loginToMain();
		Intent open = click(main, personalCentre(main).getView(), R.id.ivOption);
		AddressSettingActivity address = launch(open);
		// All four address fields come from the server's reply.
		waitFor("the address", () -> text(address, R.id.etAddress).equals("科技园路1号"));
		assertEquals("张三", text(address, R.id.etLinkman));
		assertEquals("13800138000", text(address, R.id.etLinkPhone));
		assertEquals("广东省 深圳市 南山区", text(address, R.id.tvRegion));

		// A space and '&' in the typed values check that the save sends them intact: the reopened
		// screen must show them unchanged.
		type(address, R.id.etLinkman, "李 雷&");
		type(address, R.id.etLinkPhone, "13911112222");
		type(address, R.id.etAddress, "滨海大道2号 B座");
		assertEquals("收货地址已保存", nextToast(() -> address.findViewById(R.id.btnSaveAddress).performClick()));
		assertTrue(address.isFinishing());

		// The same intent opens the screen again, which reloads the address from the server.
		AddressSettingActivity again = launch(open);
		waitFor("the saved address", () -> text(again, R.id.etAddress).equals("滨海大道2号 B座"));
		assertEquals("李 雷&", text(again, R.id.etLinkman));
		assertEquals("13911112222", text(again, R.id.etLinkPhone));
	}

	@Test
	public void expiredKeyIsRefreshedAndTheNextRequestSucceeds() {
		MainActivity main = loginToMain();
		View view = personalCentre(main).getView();
		String access = AppData.getInstance().getAccessKey();
		// With the keys expired, the address screen's single request is refused; the test expects
		// new keys to be fetched and the refused screen left empty.
		server.expireAccessKeys();
		AddressSettingActivity refused = launch(click(main, view, R.id.ivOption)); // sends one request
		waitFor("new keys", () -> !access.equals(AppData.getInstance().getAccessKey()));
		assertEquals("", text(refused, R.id.etAddress));
		// Settings then load normally, showing the request after the refresh carries the new key.
		personalSettings(main);
	}

	@Test
	public void signInAndRefreshRules() throws Exception {
		loginToMain();
		AppData keys = AppData.getInstance();
		String access = keys.getAccessKey(), refresh = keys.getRefreshKey();
		// Called on the test thread with the keys checked right after, so getNewCode must store
		// the new pair before returning.
		HttpUtils.getNewCode();
		String newAccess = keys.getAccessKey(), newRefresh = keys.getRefreshKey();
		assertNotEquals(access, newAccess);
		assertNotEquals(refresh, newRefresh);
		// A used refresh code and a wrong password are refused: the keys stay.
		keys.setRefreshKey(refresh);
		HttpUtils.getNewCode();
		assertEquals(newAccess, keys.getAccessKey());
		keys.setRefreshKey(newRefresh);
		keys.setP("654321");
		HttpUtils.getNewCode();
		assertEquals(newAccess, keys.getAccessKey());
	}

	@Test
	public void savedAccountIsOneReplacedAndDeleted() {
		Context context = RuntimeEnvironment.getApplication();
		DBService db = DBService.getInstance(context);
		assertNull(db.getUserInfo());
		// A second insert replaces the first: only the latest uid and password are read back.
		db.insertUserLoginInfo("test", "123456");
		db.insertUserLoginInfo("lisi", "888888");
		assertEquals("lisi", db.getUserInfo().getStrUid());
		assertEquals("888888", db.getUserInfo().getStrPwd());
		assertTrue(db.deleteUserInfo());
		assertNull(db.getUserInfo());
		// Deleting when nothing is stored still returns true.
		assertTrue(db.deleteUserInfo());
	}
}
