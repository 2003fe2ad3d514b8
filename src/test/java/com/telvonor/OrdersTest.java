/*
 * Covers the cart tab, order confirmation, the order list tabs, order detail and appraisal, all
 * against the mall server's seed data. Every screen is reached by logging in through
 * MallTestSupport and launching the intents the app starts. laid forces a full layout before list
 * rows are read, because a ListView creates child rows only during layout. Requests answer off the
 * main thread, so checks wait either for visible text or for the wait dialog to close (settled,
 * cartWait). Figures such as the 214.0 cart total and the row count per tab come from the seed
 * data.
 */
package com.telvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import com.telvonor.activity.MainActivity;
import com.telvonor.activity.OrderInfoActivity;
import com.telvonor.activity.OrderListActivity;
import com.telvonor.frames.MainFragment;
import com.telvonor.widget.WaitDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends MallTestSupport {

	/** Lays the whole window out tall enough that every list row exists. */
	static View laid(Activity a) {
		View d = a.getWindow().getDecorView();
		// An exact 1080×30000 measure gives every list, including lists nested in rows, room for
		// all rows, so getChildAt(i) reaches any item.
		d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 1080, 30000);
		return d;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a, int id) {
		// Layout runs again on every lookup, so the rows reflect the adapter's current data.
		return (ListView) laid(a).findViewById(id);
	}

	/** Row of the outer list, or of the nested item list inside it. */
	static View row(Activity a, int listId, int i, int innerId, int j) {
		View r = list(a, listId).getChildAt(i);
		// innerId 0 returns the outer row itself and ignores j; otherwise j indexes the nested
		// list inside row i.
		return innerId == 0 ? r : ((ListView) r.findViewById(innerId)).getChildAt(j);
	}

	static View cartItem(MainActivity m, int agent, int item) {
		// Cart rows are agents, and each holds its items in a nested list.
		return row(m, R.id.lvShoppingCartContent, agent, R.id.lvShoppingCartItem, item);
	}

	static void click(Activity a, View v) {
		v.performClick();
		// Relayout after the click, so the rows read next show the change.
		laid(a);
	}

	static String total(MainActivity m) {
		return text(laid(m), R.id.tvSumCount);
	}

	static MainActivity cart() {
		MainActivity m = loginToMain();
		m.findViewById(R.id.ivShoppingCart).performClick();
		// The seed cart has two agents, 104.0 and 110.0, totalling 214.0; the list exists only
		// once the cart fragment is shown.
		waitFor("the cart", () -> list(m, R.id.lvShoppingCartContent) != null
				&& list(m, R.id.lvShoppingCartContent).getCount() == 2 && total(m).equals("214.0"));
		return m;
	}

	static void toast(String expected) {
		// Polls, because the toast often follows a server reply.
		waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cartListsChangesDeletesAndSettles() {
		MainActivity m = cart();
		View a1 = row(m, R.id.lvShoppingCartContent, 0, 0, 0), a2 = row(m, R.id.lvShoppingCartContent, 1, 0, 0);
		// Each agent row shows its own sum: 104.0 + 110.0 = 214.0.
		assertEquals("华南食品配送中心 104.0", text(a1, R.id.tvAgentName) + " " + text(a1, R.id.tvSumPrice));
		assertEquals("鹏城日用品批发部 110.0", text(a2, R.id.tvAgentName) + " " + text(a2, R.id.tvSumPrice));
		assertEquals("奥利奥 夹心饼干 116g", text(cartItem(m, 0, 1), R.id.tvGoodTitle));
		click(m, cartItem(m, 0, 0).findViewById(R.id.ivPlus));                  // 8001: 10 -> 11 x 2.5
		assertEquals("11", text(cartItem(m, 0, 0), R.id.tvCount));
		// One more at 2.5 raises 214.0 to 216.5.
		assertEquals("216.5", total(m));
		click(m, cartItem(m, 0, 1).findViewById(R.id.ivMinus));                 // 8002 at its minimum 6
		assertEquals("6", text(cartItem(m, 0, 1), R.id.tvCount));
		click(m, cartItem(m, 1, 0).findViewById(R.id.rlSquareCheck));           // 8003 (60) unchecked
		// Unchecking the 60.0 line gives 216.5 − 60 = 156.5.
		assertEquals("156.5", total(m));
		// Select-all clears as soon as any item is unchecked.
		assertFalse(((CheckBox) m.findViewById(R.id.cbSelectAll)).isChecked());
		click(m, cartItem(m, 1, 0).findViewById(R.id.ivPlus));                  // 8003 unchecked: 5 -> 6 x 12
		assertEquals("6 156.5", text(cartItem(m, 1, 0), R.id.tvCount) + " " + total(m));
		// away and back: the cart is read again, 8001 now 11 and 8003 6 on the stand-in
		m.findViewById(R.id.ivMainPage).performClick();
		waitFor("home", () -> m.getFragmentManager().findFragmentById(R.id.flMainContext) instanceof MainFragment);
		m.findViewById(R.id.ivShoppingCart).performClick();
		// Read back from the server, all lines count again: 214.0 + 2.5 + 12 = 228.5.
		waitFor("the cart again", () -> list(m, R.id.lvShoppingCartContent).getCount() == 2 && total(m).equals("228.5"));
		assertEquals("11", text(cartItem(m, 0, 0), R.id.tvCount));
		click(m, cartItem(m, 1, 0).findViewById(R.id.rlSquareCheck));
		// Delete removes the checked lines, so the unchecked 8003 remains.
		click(m, m.findViewById(R.id.tvDelete));
		// The confirmation dialog's positive button sends the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("已从购物车删除");
		// Only 8003 remains: 6 × 12 = 72.0.
		waitFor("the rest", () -> list(m, R.id.lvShoppingCartContent).getCount() == 1 && total(m).equals("72.0"));
		assertEquals("维达 抽纸 3层130抽×3包 6", text(cartItem(m, 0, 0), R.id.tvGoodTitle) + " " + text(cartItem(m, 0, 0), R.id.tvCount));
		click(m, m.findViewById(R.id.tvSettle));
		assertEquals(ConformListActivity.class.getName(), nextStarted(m).getComponent().getClassName());
		// Settling stores the lines it passes on in AppData, here 8003 alone.
		assertEquals("8003", AppData.getInstance().getCart().get(0).getItems().get(0).getStrItemsId());
	}

	@Test
	public void cartRequestsCloseTheWaitDialogWhenTheServerFails() {
		MainActivity m = cart();
		for (int round = 0; round < 2; round++) {
			if (round == 0) {
				// Round 0 sends requests to a path with no handler; round 1 stops the server so
				// the connection fails.
				System.setProperty("mall.url", server.getBaseUrl() + "/gone");   // a server that answers 404
			} else {
				server.stop();                                                     // no server at all
			}
			click(m, m.findViewById(R.id.tvDelete));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// In both rounds the failed delete must still close the wait dialog it opened.
			waitFor("the failed delete's answer", () -> !cartWait().isShowing());
			if (round == 0) {
				toast("");                                                         // the 404's reply: code -200, msg ""
			}
		}
		// The old dialog is kept so the wait below can tell the new list request's dialog apart
		// from it.
		Dialog old = cartWait();
		m.findViewById(R.id.ivPersonalCenter).performClick();
		// Leaving and returning recreates the cart view, which requests the list again with a new
		// wait dialog.
		m.findViewById(R.id.ivShoppingCart).performClick();
		waitFor("the failed cart list's answer", () -> cartWait() != old && !cartWait().isShowing());
	}

	static Dialog cartWait() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Takes the last WaitDialog shown; get throws if none was shown.
		return shown.stream().filter(d -> d instanceof WaitDialog).reduce((a, b) -> b).get();
	}

	static Intent settle(MainActivity m) {
		click(m, m.findViewById(R.id.tvSettle));
		Intent i = nextStarted(m);
		assertEquals(ConformListActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	static String confirmTotal(ConformListActivity c) {
		// The total is a sibling of the settle button in the same parent view.
		return text((View) c.findViewById(R.id.tvSettle).getParent(), R.id.tvPrice);
	}

	static AlertDialog submitted(ConformListActivity c) {
		c.findViewById(R.id.tvSettle).performClick();
		// Submitting is asynchronous, and success shows an alert dialog.
		waitFor("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void confirmShowsAddressAndTotalSubmitsAndReturnsHome() {
		MainActivity m = cart();
		Intent toConfirm = settle(m);
		// The first instance checks only that tapping the address row opens address settings; a
		// second instance from the same intent is tested below.
		ConformListActivity other = launch(toConfirm);
		other.findViewById(R.id.rlConformLocationBg).performClick();
		assertEquals(AddressSettingActivity.class.getName(), nextStarted(other).getComponent().getClassName());
		ConformListActivity c = launch(toConfirm);
		waitFor("the address", () -> text(c.getWindow().getDecorView(), R.id.tvTextName).equals("张三"));
		assertEquals("13800138000 广东省 深圳市 南山区 科技园路1号", text(laid(c), R.id.tvPhoneNo) + " " + text(c.getWindow().getDecorView(), R.id.tvLocation));
		// The confirm screen's total matches the cart's 214.0, with one row per agent.
		assertEquals("214.0 元", confirmTotal(c));
		assertEquals(2, list(c, R.id.lvConformList).getCount());
		submitted(c).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the success dialog finishes the activity with result code 101.
		waitFor("result 101", () -> shadowOf(c).getResultCode() == 101 && c.isFinishing());
		// Result 101 returns the main screen to its home fragment, and the cart is then empty.
		shadowOf(m).receiveResult(toConfirm, 101, null);
		waitFor("home", () -> m.getFragmentManager().findFragmentById(R.id.flMainContext) instanceof MainFragment);
		m.findViewById(R.id.ivShoppingCart).performClick();
		waitFor("an empty cart", () -> list(m, R.id.lvShoppingCartContent).getCount() == 0 && total(m).equals("0.0"));
		assertNull(ShadowToast.getTextOfLatestToast());                        // submitted once: no refused second submit
	}

	/** The personal centre's order shortcut, its order list started and its first reply in. */
	static OrderListActivity orders(int shortcut, int flag) {
		MainActivity m = loginToMain();
		m.findViewById(R.id.ivPersonalCenter).performClick();
		// The personal centre fragment loads first, and the shortcut exists only after that.
		waitFor("the personal centre", () -> m.findViewById(shortcut) != null);
		m.findViewById(shortcut).performClick();
		Intent i = nextStarted(m);
		// Each shortcut opens the order list with its own flag, for example ivIconDFK with 4.
		assertEquals(OrderListActivity.class.getName() + " " + flag, i.getComponent().getClassName() + " " + i.getIntExtra("flag", 0));
		OrderListActivity o = launch(i);
		settled();
		return o;
	}

	/** Waits until the wait dialog, shown with each list request, is dismissed by its reply. */
	static void settled() {
		// Assumes the latest dialog is the list's wait dialog, so its closing means the reply was
		// handled.
		waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static ListView tab(OrderListActivity o, int tab, int rows) {
		// Tab 0 stays on the current tab; any other id switches to that tab and waits for its
		// reply.
		if (tab != 0) {
			o.findViewById(tab).performClick();
			settled();
		}
		ListView lv = list(o, R.id.lvOrderContent);
		// Asserts the row count, so every call also checks that tab's contents.
		assertEquals(rows, lv.getCount());
		return lv;
	}

	static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void orderTabsListCancelConfirmAndAppraise() {
		OrderListActivity o = orders(R.id.ivIconDFK, 4);
		View pay = tab(o, 0, 1).getChildAt(0);
		assertEquals("华南食品配送中心 2 67.5", text(pay, R.id.tvOrderAgentTitle) + " " + text(pay, R.id.tvSumCount)
				+ " " + text(pay, R.id.tvOrderTotalPrice));
		// An unpaid order offers cancel and pay but not appraise.
		assertTrue(shown(pay, R.id.ivCancelOrder) && shown(pay, R.id.ivOrderPay) && !shown(pay, R.id.ivAppraise));
		pay.findViewById(R.id.ivCancelOrder).performClick();
		toast("订单已取消");
		// Cancelling reloads the list, which shows a wait dialog again.
		settled();
		tab(o, 0, 0);                                                          // the pay tab again, now empty
		View send = tab(o, R.id.ivDFH, 1).getChildAt(0);
		assertEquals("鹏城日用品批发部 等待卖家发货", text(send, R.id.tvOrderAgentTitle) + " " + text(send, R.id.tvOrderState));
		View receive = tab(o, R.id.ivDSH, 1).getChildAt(0);
		// An order awaiting receipt offers confirm but not cancel.
		assertTrue(shown(receive, R.id.ivConformOrcer) && !shown(receive, R.id.ivCancelOrder));
		receive.findViewById(R.id.ivConformOrcer).performClick();
		toast("已确认收货");
		// Confirming receipt moves the order out of this tab.
		waitFor("the receive tab emptied", () -> list(o, R.id.lvOrderContent).getCount() == 0);
		View comment = tab(o, R.id.ivDPJ, 2).getChildAt(0);                    // 5004, then 5003 just confirmed
		assertEquals("乳品直供站", text(comment, R.id.tvOrderAgentTitle));
		comment.findViewById(R.id.ivAppraise).performClick();
		Intent appraise = nextStarted(o);
		assertEquals(AppraiseActivity.class.getName(), appraise.getComponent().getClassName());
		// Tapping appraise stores that order in AppData before starting AppraiseActivity.
		assertEquals("TV202403100004", AppData.getInstance().getOrderBean().getStrPeiSongDan());
		tab(o, R.id.ivYWC, 4);                                                 // 5007, 5006, 5005 and the cancelled 5001
		shadowOf(o).receiveResult(appraise, Activity.RESULT_OK, null);         // reloads the comment tab
		settled();
		// The reload brings back the comment tab, still with both orders, since no appraisal was
		// sent.
		tab(o, 0, 2);
	}

	@Test
	public void anUnreadableListReplyClosesTheWaitDialog() {
		OrderListActivity o = orders(R.id.ivIconDFH, 3);
		System.setProperty("mall.url", server.getBaseUrl() + "/gone");        // every list answers "HTTP/1.1 404 Not Found"
		// Each tab's failed request must leave an empty list and close its wait dialog, or tab's
		// settled times out.
		for (int t : new int[] { R.id.ivDFK, R.id.ivDFH, R.id.ivDSH, R.id.ivDPJ, R.id.ivYWC }) {
			tab(o, t, 0);
		}
	}

	@Test
	public void orderDetailShowsTheTappedOrder() {
		OrderListActivity o = orders(R.id.ivIconDFH, 3);
		// Without the cancel from the other test, the completed tab holds 3 orders, and row 2 is
		// 5005.
		View detail = tab(o, R.id.ivYWC, 3).getChildAt(2).findViewById(R.id.ivOrderDetail);
		assertEquals(View.VISIBLE, detail.getVisibility());
		// isShown also requires every ancestor to be visible, not just the button.
		assertTrue(detail.isShown());
		detail.performClick();
		Intent i = nextStarted(o);
		assertEquals(OrderInfoActivity.class.getName() + " 5005", i.getComponent().getClassName() + " " + i.getStringExtra("id"));
		OrderInfoActivity info = launch(i);
		// The detail arrives asynchronously, and its order number marks the reply.
		waitFor("the detail", () -> text(info.getWindow().getDecorView(), R.id.tvDingDanNo).equals("TV202402280005"));
		View v = laid(info);
		assertEquals("张三 13800138000|2024-02-28 08:55|广东省 深圳市 南山区 科技园路1号|王师傅|13700137001",
				String.join("|", text(v, R.id.tvOrderShouHuoRen), text(v, R.id.tvDingDanDate), text(v, R.id.tvShouHuoAdd),
						text(v, R.id.tvPeiSongYuan), text(v, R.id.tvPeiSongDianHua)));
		// The detail's list has one row per agent, and each row nests its items.
		View order = row(info, R.id.lvOrderInfoContent, 0, 0, 0);
		assertEquals("华南食品配送中心 交易成功 48.0", text(order, R.id.tvOrderAgentTitle) + " " + text(order, R.id.tvOrderState)
				+ " " + text(order, R.id.tvOrderTotalPrice));
		assertEquals("上好佳 鲜虾片 40g×20袋", text(row(info, R.id.lvOrderInfoContent, 0, R.id.lvOrderItemContent, 0), R.id.tvOrderItemTitle));
	}

	@Test
	public void appraiseSendsScoresAndTheOrderLeavesTheCommentTab() {
		OrderListActivity o = orders(R.id.ivIconDPJ, 2);
		tab(o, 0, 1).getChildAt(0).findViewById(R.id.ivAppraise).performClick();
		Intent i = nextStarted(o);
		AppraiseActivity a = launch(i);
		// The order number and agent come from the order bean that the appraise tap stored.
		assertEquals("TV202403100004 乳品直供站", text(laid(a), R.id.tvAppraiseOrderNo) + " " + text(laid(a), R.id.tvAppraiseAgent));
		((RatingBar) a.findViewById(R.id.rbAgentScore)).setRating(0);
		a.findViewById(R.id.btnAppraiseSubmit).performClick();
		toast("请为代理商和配送员评分（1-5分）");                                   // the stand-in's answer to a missing score
		// A refused appraisal keeps the screen open.
		assertFalse(a.isFinishing());
		((RatingBar) a.findViewById(R.id.rbAgentScore)).setRating(4);
		((EditText) a.findViewById(R.id.etAppraiseComments)).setText("送货及时 & 包装好");
		a.findViewById(R.id.btnAppraiseSubmit).performClick();
		// A valid score and comment finish the screen with RESULT_OK once the server accepts.
		waitFor("RESULT_OK", () -> a.isFinishing() && shadowOf(a).getResultCode() == Activity.RESULT_OK);
		// Returning RESULT_OK reloads the comment tab, which is now empty. The completed tab gains
		// 5004, giving 4.
		shadowOf(o).receiveResult(i, Activity.RESULT_OK, null);
		settled();
		tab(o, 0, 0);
		tab(o, R.id.ivYWC, 4);
	}

	/** Home tab and back: the cart fragment asks the stand-in again. */
	static void reloadCart(MainActivity m, int agents, String total) {
		m.findViewById(R.id.ivMainPage).performClick();
		// Waiting for the home fragment makes the next tap recreate the cart and request it again.
		waitFor("home", () -> m.getFragmentManager().findFragmentById(R.id.flMainContext) instanceof MainFragment);
		m.findViewById(R.id.ivShoppingCart).performClick();
		waitFor("the cart with " + total, () -> list(m, R.id.lvShoppingCartContent).getCount() == agents && total(m).equals(total));
	}

	@Test
	public void cartSelectionsEmptySelectionAndGiftGroups() {
		MainActivity m = cart();
		CheckBox all = (CheckBox) m.findViewById(R.id.cbSelectAll);
		click(m, all);
		// Unchecking all leaves 0.0, and the box stays unchecked.
		assertEquals("0.0 false", total(m) + " " + all.isChecked());
		click(m, m.findViewById(R.id.tvSettle));
		assertEquals("请先选择要结算的商品", ShadowToast.getTextOfLatestToast());
		click(m, m.findViewById(R.id.tvDelete));
		assertEquals("请先选择要删除的商品", ShadowToast.getTextOfLatestToast());
		// Neither refused action started an activity.
		assertEquals(null, shadowOf(m).getNextStartedActivity());
		click(m, all);
		assertEquals("214.0", total(m));
		click(m, row(m, R.id.lvShoppingCartContent, 1, 0, 0).findViewById(R.id.ivCheckItemAll));
		// The agent header's check clears all of agent 2's items: 214.0 − 110.0 = 104.0, and that
		// agent's sum shows 0.0.
		assertEquals("104.0 0.0", total(m) + " " + text(row(m, R.id.lvShoppingCartContent, 1, 0, 0), R.id.tvSumPrice));
		click(m, row(m, R.id.lvShoppingCartContent, 1, 0, 0).findViewById(R.id.ivCheckItemAll));
		assertEquals("214.0 110.0", total(m) + " " + text(row(m, R.id.lvShoppingCartContent, 1, 0, 0), R.id.tvSumPrice));
		// 8005 counts groups of 2 at 50.0 a group: not under one group, + adds a group
		click(m, cartItem(m, 1, 1).findViewById(R.id.ivMinus));
		// At one group, minus does nothing, and the total stays 214.0.
		assertEquals("1 214.0", text(cartItem(m, 1, 1), R.id.tvCount) + " " + total(m));
		click(m, cartItem(m, 1, 1).findViewById(R.id.ivPlus));
		// One more group adds 50.0: 214.0 + 50.0 = 264.0.
		assertEquals("2 264.0", text(cartItem(m, 1, 1), R.id.tvCount) + " " + total(m));
		reloadCart(m, 2, "264.0");
		// After the reload, agent 2's sum is 110.0 + 50.0 = 160.0.
		assertEquals("2 160.0", text(cartItem(m, 1, 1), R.id.tvCount) + " " + text(row(m, R.id.lvShoppingCartContent, 1, 0, 0), R.id.tvSumPrice));
	}

	@Test
	public void confirmSubmitsItemsCheckedUnderAnUncheckedAgentAndRefusesASecondSubmit() {
		MainActivity m = cart();
		// Unchecks all of agent 1, then rechecks only 8002.
		click(m, row(m, R.id.lvShoppingCartContent, 0, 0, 0).findViewById(R.id.ivCheckItemAll));
		click(m, cartItem(m, 0, 1).findViewById(R.id.rlSquareCheck));         // 8002 alone of agent 1
		// 149.0 is agent 2's 110.0 plus 8002's line.
		assertEquals("149.0", total(m));
		ConformListActivity c = launch(settle(m));
		assertEquals("149.0 元", confirmTotal(c));
		// The first submit succeeds, and its dialog is left open.
		submitted(c);
		c.findViewById(R.id.tvSettle).performClick();
		// A second submit is refused because the submitted lines are gone from the cart.
		toast("部分商品已不在购物车中");
		// Only the unsubmitted 8001 and 8004 remain, under one agent, totalling 65.0.
		reloadCart(m, 1, "65.0");                                             // 8001 and 8004 stay
	}
}
