package com.telvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvonor.activity.LoginActivity;
import com.telvonor.activity.MainActivity;
import com.telvonor.activity.StartActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import mallstub.MallServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the mall stand-in for each test, points the app at it and walks the app's own start. */
public abstract class MallTestSupport {

	protected MallServer server;

	@Before
	public void startMall() throws Exception {
		server = MallServer.start(0);
		System.setProperty("mall.url", server.getBaseUrl());
	}

	@After
	public void stopMall() {
		server.stop();
	}

	/** Starts a new stand-in on the seed data as the edit changes it; the app uses the new one. */
	protected void reseed(Consumer<JsonObject> edit) throws Exception {
		JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/mall-data.json"))).getAsJsonObject();
		edit.accept(data);
		Path file = Files.createTempFile("mall", ".json");
		Files.writeString(file, data.toString());
		server.stop();
		System.setProperty("mall.data", file.toString());
		try {
			server = MallServer.start(0);
		} finally {
			System.clearProperty("mall.data");
			Files.delete(file);
		}
		System.setProperty("mall.url", server.getBaseUrl());
	}

	/** Runs the main looper until the condition holds; the app's requests answer on other threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the activity starts another one and returns that intent. */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static StartActivity launchApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	/** Launches the login screen that the intent names and waits for its rand code. */
	public static LoginActivity launchLogin(Intent intent) {
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		String startCode = AppData.getInstance().getRandCode();
		LoginActivity login = launch(intent);
		waitFor("the login screen's rand code", () -> !startCode.equals(AppData.getInstance().getRandCode()));
		return login;
	}

	/** From the launcher to the login screen, its rand code received. */
	public static LoginActivity openLogin() {
		return launchLogin(nextStarted(launchApp()));
	}

	public static void typeLogin(LoginActivity login, String uid, String pwd) {
		((EditText) login.findViewById(R.id.etUID)).setText(uid);
		((EditText) login.findViewById(R.id.etPWD)).setText(pwd);
		login.findViewById(R.id.ivLoginButton).performClick();
	}

	/** Logs in as the stand-in's test user and returns the main screen. */
	public static MainActivity loginToMain() {
		return loginToMain("test", "123456");
	}

	public static MainActivity loginToMain(String uid, String pwd) {
		LoginActivity login = openLogin();
		typeLogin(login, uid, pwd);
		Intent main = nextStarted(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity activity = launch(main);
		assertNotNull(activity);
		return activity;
	}
}
