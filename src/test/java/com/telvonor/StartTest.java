/*
 * Robolectric checks of the launch screen: each run starts it with launchApp, takes the activity
 * it starts next with nextStarted and expects LoginActivity; the first run also checks the version
 * label, Fresco setup and that the screen finishes, the second tries a bad path and then a stopped
 * server.
 */
package com.telvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.telvonor.activity.LoginActivity;
import com.telvonor.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends MallTestSupport {

	@Test
	public void launcherShowsVersionAndReachesLoginWithoutSavedAccount() {
		StartActivity start = launchApp();
		assertEquals("Ver 1.0", ((TextView) start.findViewById(R.id.tvVersion)).getText().toString());
		assertTrue(Fresco.hasBeenInitialized());
		assertEquals(LoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void launcherGoesOnToLoginWhenTheServerAnswersNotFoundOrNotAtAll() {
		// MallServer looks routes up by exact path, so every request under /gone gets its
		// plain-text 404 "no such path".
		System.setProperty("mall.url", server.getBaseUrl() + "/gone"); // a short version reply, no rand code
		StartActivity start = launchApp();
		assertEquals(LoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
		// stop closes the listening socket and the HTTP server, so nothing answers on that port
		// afterwards.
		server.stop();                                                  // both requests fail
		StartActivity again = launchApp();
		assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}
}
