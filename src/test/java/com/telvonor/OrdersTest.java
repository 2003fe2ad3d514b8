package com.telvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telvonor.activity.AddressSettingActivity;
import com.telvonor.activity.AppraiseActivity;
import com.telvonor.activity.ConformListActivity;
import com.telvonor.activity.LoginActivity;
import com.telvonor.activity.MainActivity;
import com.telvonor.activity.OrderInfoActivity;
import com.telvonor.activity.OrderListActivity;
import com.telvonor.frames.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends MallTestSupport {

	/** Start, login as test/123456, main screen; the login's rand code is awaited from before its screen starts. */
	static MainActivity main() {
		Intent toLogin = nextStarted(launchApp());
		String startCode = AppData.getInstance().getRandCode();
		LoginActivity login = launch(toLogin);
		waitFor("login rand code", () -> !startCode.equals(AppData.getInstance().getRandCode()));
		typeLogin(login, "test", "123456");
		return launch(nextStarted(login));
	}

	/** Lays the whole window out tall enough that every list row exists. */
	static View laid(Activity a) {
		View d = a.getWindow().getDecorView();
		d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 1080, 30000);
		return d;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a, int id) {
		return (ListView) laid(a).findViewById(id);
	}

	/** Row of the outer list, or of the nested item list inside it. */
	static View row(Activity a, int listId, int i, int innerId, int j) {
		View r = list(a, listId).getChildAt(i);
		return innerId == 0 ? r : ((ListView) r.findViewById(innerId)).getChildAt(j);
	}

	static View cartItem(MainActivity m, int agent, int item) {
		return row(m, R.id.lvShoppingCartContent, agent, R.id.lvShoppingCartItem, item);
	}

	static void click(Activity a, View v) {
		v.performClick();
		laid(a);
	}

	static String total(MainActivity m) {
		return text(laid(m), R.id.tvSumCount);
	}

	static MainActivity cart() {
		MainActivity m = main();
		m.findViewById(R.id.ivShoppingCart).performClick();
		waitFor("the cart", () -> list(m, R.id.lvShoppingCartContent) != null
				&& list(m, R.id.lvShoppingCartContent).getCount() == 2 && total(m).equals("214.0"));
		return m;
	}

	static void toast(String expected) {
		waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cartListsChangesDeletesAndSettles() {
		MainActivity m = cart();
		View a1 = row(m, R.id.lvShoppingCartContent, 0, 0, 0), a2 = row(m, R.id.lvShoppingCartContent, 1, 0, 0);
		assertEquals("华南食品配送中心 104.0", text(a1, R.id.tvAgentName) + " " + text(a1, R.id.tvSumPrice));
		assertEquals("鹏城日用品批发部 110.0", text(a2, R.id.tvAgentName) + " " + text(a2, R.id.tvSumPrice));
		assertEquals("奥利奥 夹心饼干 116g", text(cartItem(m, 0, 1), R.id.tvGoodTitle));
		click(m, cartItem(m, 0, 0).findViewById(R.id.ivPlus));                  // 8001: 10 -> 11 x 2.5
		assertEquals("11", text(cartItem(m, 0, 0), R.id.tvCount));
		assertEquals("216.5", total(m));
		click(m, cartItem(m, 0, 1).findViewById(R.id.ivMinus));                 // 8002 at its minimum 6
		assertEquals("6", text(cartItem(m, 0, 1), R.id.tvCount));
		click(m, cartItem(m, 1, 0).findViewById(R.id.rlSquareCheck));           // 8003 (60) unchecked
		assertEquals("156.5", total(m));
		assertFalse(((CheckBox) m.findViewById(R.id.cbSelectAll)).isChecked());
		// away and back: the cart is read again, 8001 now 11 on the stand-in
		m.findViewById(R.id.ivMainPage).performClick();
		waitFor("home", () -> m.getFragmentManager().findFragmentById(R.id.flMainContext) instanceof MainFragment);
		m.findViewById(R.id.ivShoppingCart).performClick();
		waitFor("the cart again", () -> list(m, R.id.lvShoppingCartContent).getCount() == 2 && total(m).equals("216.5"));
		assertEquals("11", text(cartItem(m, 0, 0), R.id.tvCount));
		click(m, cartItem(m, 1, 0).findViewById(R.id.rlSquareCheck));
		click(m, m.findViewById(R.id.tvDelete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("已从购物车删除");
		waitFor("the rest", () -> list(m, R.id.lvShoppingCartContent).getCount() == 1 && total(m).equals("60.0"));
		assertEquals("维达 抽纸 3层130抽×3包 5", text(cartItem(m, 0, 0), R.id.tvGoodTitle) + " " + text(cartItem(m, 0, 0), R.id.tvCount));
		click(m, m.findViewById(R.id.tvSettle));
		assertEquals(ConformListActivity.class.getName(), nextStarted(m).getComponent().getClassName());
		assertEquals("8003", AppData.getInstance().getCart().get(0).getItems().get(0).getStrItemsId());
	}
}
