/*
 * Robolectric tests of browsing: the main tabs and back handling, the home page with its unread
 * badge, adverts and goods groups, categories with paged goods lists, campaigns, search and
 * barcode scanning, all against the test server that MallTestSupport runs. The static helpers find
 * the fragment shown in MainActivity's content frame, switch tabs and wait for the new fragment's
 * view, tap list rows as a user would, and check that a paged list ends with an exact count of
 * distinct goods. reseed edits the server's data before a test to build empty or multi-page cases.
 * Replies come asynchronously, so each check waits with waitFor before asserting.
 */
package com.telvonor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.telvonor.activity.GoodInfoListActivity;
import com.telvonor.activity.GoodsInfoActivity;
import com.telvonor.activity.MainActivity;
import com.telvonor.activity.SearchActivity;
import com.telvonor.bean.ItemGoodBean;
import com.telvonor.frames.*;
import com.telvonor.net.AllRequest;
import com.telvonor.zxing.camera.MipcaActivityCapture;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J7-J12: main tabs, home, categories, campaigns, search and scan, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends MallTestSupport {

	static Fragment shown(MainActivity main) {
		// The tabs swap fragments inside flMainContext, so this is whichever one is shown now.
		return main.getFragmentManager().findFragmentById(R.id.flMainContext);
	}

	static <T extends Fragment> View tab(MainActivity main, int icon, Class<T> cls) {
		// The click may only schedule the swap, so it waits until the frame holds a fragment of
		// cls whose view has been created, then returns that view.
		main.findViewById(icon).performClick();
		waitFor(cls.getSimpleName(), () -> cls.isInstance(shown(main)) && shown(main).getView() != null);
		return shown(main).getView();
	}

	static int bg(View v) {
		// getCreatedFromResId gives the drawable resource the background came from, so it can be
		// compared with R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void tap(AdapterView<?> list, int pos) {
		// performItemClick needs a row view: the on-screen child at pos minus the first visible
		// position is used, or, when that row is off screen and getChildAt returns null, a new one
		// from the adapter.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		list.performItemClick(row != null ? row : list.getAdapter().getView(pos, null, list), pos, pos);
	}

	static String id(AdapterView<?> list, int pos) {
		// Casts the adapter's item, so only lists of ItemGoodBean can be read this way.
		return ((ItemGoodBean) list.getAdapter().getItem(pos)).getId();
	}

	/** Flings the list to its end, as a finger would, and lets the scroll settle. */
	static void scrollToEnd(ListView list) {
		// Scrolls as a fling would, so the list's own scroll handling sees the end and asks for
		// the next page.
		list.smoothScrollToPosition(list.getCount() - 1);
		// Advances the main looper 100 steps of 20 ms, two seconds in all, so the scroll and the
		// page load it triggers can run.
		for (int k = 0; k < 100; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static void assertDistinct(AdapterView<?> list, int count) {
		// Waits for exactly count rows; a page loaded twice would then show as duplicate ids, for
		// example 24 + 8 rows must give 32 different ids.
		waitFor(count + " rows", () -> list.getCount() == count);
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < count; i++) ids.add(id(list, i));
		assertEquals(count, ids.size());
	}

	static Intent opened(Activity from, Class<?> cls) {
		// Reads the next started intent and fails unless it targets cls.
		Intent next = nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void tabsSwapFragmentsAndBackExitsTwice() {
		MainActivity main = loginToMain();
		// Four parallel arrays indexed by tab: icon view, normal drawable, pressed drawable and
		// the fragment class it shows.
		int[] icons = {R.id.ivMainPage, R.id.ivClassify, R.id.ivCampaign, R.id.ivShoppingCart, R.id.ivPersonalCenter};
		int[] off = {R.drawable.home_page, R.drawable.classify, R.drawable.campaign, R.drawable.shopping_cart, R.drawable.personal_center};
		int[] on = {R.drawable.home_page_pressed, R.drawable.classify_pressed, R.drawable.campaign_pressed,
				R.drawable.shopping_cart_pressed, R.drawable.personal_center_pressed};
		Class<?>[] frames = {MainFragment.class, ClassifyFragment.class, CampaignFragment.class,
				ShoppingCartFragment.class, PersonalCenterFragment.class};
		// Visits tabs 1 to 4 and ends on home; after each switch only the chosen icon may show its
		// pressed drawable.
		for (int t : new int[] {1, 2, 3, 4, 0}) {
			tab(main, icons[t], frames[t].asSubclass(Fragment.class));
			for (int i = 0; i < 5; i++) assertEquals(i == t ? on[i] : off[i], bg(main.findViewById(icons[i])));
		}
		// Opening a subcategory's goods puts a list over the categories, which the first back
		// press must remove without a toast.
		AdapterView<?> subs = tab(main, R.id.ivClassify, ClassifyFragment.class).findViewById(R.id.gvMenuContentRight);
		waitFor("subs", () -> subs.getCount() == 2);
		tap(subs, 0);
		waitFor("goods list", () -> shown(main) instanceof GoodInfoListFragment);
		main.onBackPressed();
		waitFor("categories again", () -> shown(main) instanceof ClassifyFragment);
		assertNull(ShadowToast.getTextOfLatestToast());
		// At the top level the first back press only shows the press-again toast; the second
		// finishes MainActivity.
		main.onBackPressed();
		assertEquals(main.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeShowsBadgeAdvertsPaddedGroupsAndOpensScreens() {
		MainActivity main = loginToMain();
		waitFor("home", () -> shown(main) instanceof MainFragment && shown(main).getView() != null);
		Fragment first = shown(main);
		View home = first.getView();
		TextView badge = home.findViewById(R.id.main_tab_unread_tv);
		waitFor("unread", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", badge.getText().toString());
		// The adverts are the children of slideMain's first child, one per advert returned.
		ViewGroup flipper = (ViewGroup) ((ViewGroup) home.findViewById(R.id.slideMain)).getChildAt(0);
		waitFor("adverts", () -> flipper.getChildCount() == 3);
		AdapterView<?> gift = home.findViewById(R.id.gimMainOne).findViewById(R.id.gvGroupItemContent);
		AdapterView<?> priceOff = home.findViewById(R.id.gimMainTwo).findViewById(R.id.gvGroupItemContent);
		AdapterView<?> fresh = home.findViewById(R.id.gimMainThree).findViewById(R.id.gvGroupItemContent);
		// Each group fills four cells; cells beyond the returned goods are placeholders.
		waitFor("groups", () -> gift.getCount() == 4 && priceOff.getCount() == 4 && fresh.getCount() == 4);
		// A placeholder's row, recycled as the grid does, shows a price-off item in full.
		View row = priceOff.getAdapter().getView(0, priceOff.getAdapter().getView(3, null, priceOff), priceOff);
		for (int v : new int[] {R.id.tvCommodityPriceType, R.id.tvPrice, R.id.tvPriceIcon, R.id.llLine})
			assertEquals(View.VISIBLE, row.findViewById(v).getVisibility());
		// A recycled placeholder row must not keep its own look: no background left on the image,
		// and -1, LinearLayout.LayoutParams' unset gravity, on the title.
		assertNull(row.findViewById(R.id.ivCommodityImage).getBackground());
		assertEquals(-1, ((LinearLayout.LayoutParams) row.findViewById(R.id.tvCommodityTitle).getLayoutParams()).gravity);
		// Expected flag extra and goods id for row 0 of each group, in the order of groups below:
		// price-off opens 501 with flag 2, gift 601 with flag 3, fresh 104 with flag 0.
		int[][] want = {{2, 501}, {3, 601}, {0, 104}};
		AdapterView<?>[] groups = {priceOff, gift, fresh};
		for (int g = 0; g < 3; g++) {
			tap(groups[g], 0);
			Intent detail = opened(main, GoodsInfoActivity.class);
			assertEquals(want[g][0], detail.getIntExtra("flag", -1));
			assertEquals(String.valueOf(want[g][1]), detail.getStringExtra("id"));
		}
		// Waits until no thread has AllRequest on its stack, so the groups no longer change while
		// their placeholders are tapped.
		waitFor("the request threads to end", () -> Thread.getAllStackTraces().values().stream().noneMatch(
				st -> Arrays.stream(st).anyMatch(f -> f.getClassName().startsWith(AllRequest.class.getName()))));
		tap(priceOff, 3); // placeholders: three price-off, two gift activities
		tap(gift, 2);
		waitFor("idle", () -> true);
		// Tapping a placeholder must start nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		home.findViewById(R.id.etSearch).performClick();
		opened(main, SearchActivity.class);
		home.findViewById(R.id.ivSweep).performClick();
		opened(main, MipcaActivityCapture.class);

		// A drag from y 100 down to 1100 on the pull-to-refresh view; the test expects a new
		// MainFragment, the one AppData now holds.
		View pull = home.findViewById(R.id.refreshable_view);
		long t = SystemClock.uptimeMillis();
		float[] ys = {100, 200, 1100, 1100};
		for (int i = 0; i < ys.length; i++) {
			// The first event is a press, the last a release and those between moves.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 50, ys[i], 0));
		}
		waitFor("fresh home", () -> shown(main) instanceof MainFragment && shown(main) != first
				&& shown(main) == AppData.getInstance().mMainFragment);
	}

	@Test
	public void badgeHiddenWithNoUnreadMessages() {
		// This account has no unread messages, so the badge must stay hidden.
		MainActivity main = loginToMain("lisi", "888888");
		waitFor("home", () -> shown(main) instanceof MainFragment && shown(main).getView() != null);
		View home = shown(main).getView();
		AdapterView<?> gift = home.findViewById(R.id.gimMainOne).findViewById(R.id.gvGroupItemContent);
		waitFor("groups", () -> gift.getCount() == 4);
		long end = System.currentTimeMillis() + 1500; // the unread reply shows no change to wait for
		waitFor("replies", () -> System.currentTimeMillis() > end);
		assertEquals(View.GONE, home.findViewById(R.id.main_tab_unread_tv).getVisibility());
	}

	@Test
	public void homeAsksAgainOnceWhenItsKeyHasExpired() {
		MainActivity main = loginToMain();
		waitFor("home", () -> shown(main) instanceof MainFragment && shown(main).getView() != null);
		View home = shown(main).getView();
		for (int round = 0; round < 3; round++) { // then twice with every key expired while away
			if (round > 0) {
				AdapterView<?> cates = tab(main, R.id.ivClassify, ClassifyFragment.class).findViewById(R.id.lvMenuContent);
				waitFor("categories", () -> cates.getCount() == 3);
				// Clearing the log makes the PRICEOFF count below cover only this round's replies.
				ShadowLog.clear();
				// The stand-in answers under its own lock: holding it until all five requests wait there
				// makes each of them carry the expired key, so no refresh comes before one is refused.
				// The main looper then runs again only once new keys are stored, so the one round that
				// the refusals ask for carries them; otherwise a refused refresh's reply could come first.
				String access = AppData.getInstance().getAccessKey();
				synchronized (server) {
					server.expireAccessKeys();
					home = tab(main, R.id.ivMainPage, MainFragment.class);
					waitFor("the five requests at the stand-in", () -> Thread.getAllStackTraces().entrySet().stream()
							.filter(t -> t.getKey().getState() == Thread.State.BLOCKED
									&& Arrays.stream(t.getValue()).anyMatch(f -> f.getMethodName().equals("serve")))
							.count() == 5);
				}
				// Outside the lock the five waiting requests are answered and refused; spins for
				// at most 15 seconds until a refresh has stored a new access key.
				for (long end = System.currentTimeMillis() + 15000; access.equals(AppData.getInstance().getAccessKey())
						&& System.currentTimeMillis() < end;) {
					Thread.onSpinWait();
				}
			}
			AdapterView<?> priceOff = home.findViewById(R.id.gimMainTwo).findViewById(R.id.gvGroupItemContent);
			waitFor("price-off", () -> priceOff.getCount() == 4);
			long end = System.currentTimeMillis() + 1000;
			waitFor("the other replies", () -> System.currentTimeMillis() > end);
			// Each round, the first included, must log PRICEOFF exactly once.
			assertEquals(1, ShadowLog.getLogsForTag("PRICEOFF").size());
		}
	}

	@Test
	public void noCategoriesLeaveTheSubsEmpty() throws Exception {
		// Empties the server's category list before the screen loads.
		reseed(data -> data.add("categories", new JsonArray()));
		View page = tab(loginToMain(), R.id.ivClassify, ClassifyFragment.class);
		// A count of 0 holds even before the reply, so the test first waits for the cate_list log
		// the reply leaves.
		waitFor("the categories reply", () -> !ShadowLog.getLogsForTag("cate_list").isEmpty());
		assertEquals(0, ((AdapterView<?>) page.findViewById(R.id.gvMenuContentRight)).getCount());
	}

	@Test
	public void categoriesShowSubsAndPagedGoods() {
		MainActivity main = loginToMain();
		View page = tab(main, R.id.ivClassify, ClassifyFragment.class);
		AdapterView<?> cates = page.findViewById(R.id.lvMenuContent);
		AdapterView<?> subs = page.findViewById(R.id.gvMenuContentRight);
		waitFor("categories", () -> cates.getCount() == 3 && subs.getCount() == 2);
		// Tapping the second category must reload the subcategories; the first is tapped again to
		// return to its goods.
		tap(cates, 1);
		waitFor("subs of 02", () -> "乳制品".equals(((com.telvonor.bean.CateListSubBean) subs.getAdapter().getItem(0)).getName()));
		tap(cates, 0);
		tap(subs, 0);
		waitFor("goods list", () -> shown(main) instanceof GoodInfoListFragment && shown(main).getView() != null);
		ListView goods = shown(main).getView().findViewById(R.id.lvGoodsList_cart);
		// The first page holds 24 goods and starts at id 101; scrolling to the end must add the
		// rest, 32 distinct in all.
		waitFor("first page", () -> goods.getCount() == 24);
		assertEquals("101", id(goods, 0));
		scrollToEnd(goods);
		assertDistinct(goods, 32);
		tap(goods, 5);
		Intent detail = opened(main, GoodsInfoActivity.class);
		assertEquals(id(goods, 5), detail.getStringExtra("id"));

		// another tab, then the same subcategory again: its first page, not the next one
		tab(main, R.id.ivCampaign, CampaignFragment.class);
		AdapterView<?> again = tab(main, R.id.ivClassify, ClassifyFragment.class).findViewById(R.id.gvMenuContentRight);
		waitFor("subs", () -> again.getCount() == 2);
		tap(again, 0);
		waitFor("goods list", () -> shown(main) instanceof GoodInfoListFragment && shown(main).getView() != null);
		ListView list = shown(main).getView().findViewById(R.id.lvGoodsList_cart);
		waitFor("first page again", () -> list.getCount() == 24);
		assertEquals("101", id(list, 0));
	}

	@Test
	public void campaignTabsListActivitiesAndOpenThemWithFlag() {
		MainActivity main = loginToMain();
		View page = tab(main, R.id.ivCampaign, CampaignFragment.class);
		ListView list = page.findViewById(R.id.lvGoodsList_cart);
		// The price-off list opens details with flag 2; after rlMZ switches to gifts they open
		// with flag 3.
		waitFor("price-off", () -> list.getCount() == 3);
		tap(list, 0);
		Intent detail = opened(main, GoodsInfoActivity.class);
		assertEquals("501", detail.getStringExtra("id"));
		assertEquals(2, detail.getIntExtra("flag", -1));
		page.findViewById(R.id.rlMZ).performClick();
		waitFor("gift", () -> list.getCount() == 2 && "602".equals(id(list, 1)));
		tap(list, 1);
		detail = opened(main, GoodsInfoActivity.class);
		assertEquals("602", detail.getStringExtra("id"));
		assertEquals(3, detail.getIntExtra("flag", -1));
	}

	@Test
	public void campaignPagesByTwenty() throws Exception {
		reseed(data -> {
			JsonArray offs = data.getAsJsonArray("priceoff");
			// Adds 22 copies of the first price-off item with ids 520 to 541, making 25: a page of
			// 20, then 5.
			for (int i = 0; i < 22; i++) {
				JsonObject more = offs.get(0).getAsJsonObject().deepCopy();
				more.addProperty("id", 520 + i);
				offs.add(more);
			}
		});
		MainActivity main = loginToMain();
		View page = tab(main, R.id.ivCampaign, CampaignFragment.class);
		ListView list = page.findViewById(R.id.lvGoodsList_cart);
		waitFor("first page", () -> list.getCount() == 20);
		scrollToEnd(list);
		assertDistinct(list, 25);
		page.findViewById(R.id.rlMZ).performClick();
		waitFor("gift", () -> list.getCount() == 2);
		// Switching back to price-off must restart from its first page of 20, not append to the
		// earlier list.
		page.findViewById(R.id.rlTJ).performClick();
		waitFor("first page again", () -> list.getCount() == 20);
		scrollToEnd(list);
		assertDistinct(list, 25);
	}

	@Test
	public void searchTypedPresetAgainPagedAndEmpty() {
		MainActivity main = loginToMain();
		shown(main).getView().findViewById(R.id.etSearch).performClick();
		SearchActivity search = launch(opened(main, SearchActivity.class));
		((EditText) search.findViewById(R.id.etSearch)).setText("上好佳");
		// A typed search opens GoodInfoListActivity with its results; one hit, id 101.
		search.findViewById(R.id.tvSearch).performClick();
		GoodInfoListActivity found = launch(opened(search, GoodInfoListActivity.class));
		ListView list = found.findViewById(R.id.lvGoodsList_cart);
		waitFor("上好佳", () -> list.getCount() == 1);
		tap(list, 0);
		assertEquals("101", opened(found, GoodsInfoActivity.class).getStringExtra("id"));

		// A preset search opens its own list and finishes the search screen.
		search.findViewById(R.id.llThree).performClick();
		GoodInfoListActivity preset = launch(opened(search, GoodInfoListActivity.class));
		assertTrue(search.isFinishing());
		ListView hits = preset.findViewById(R.id.lvGoodsList_cart);
		waitFor("伊利 肠清", () -> hits.getCount() == 1 && "106".equals(id(hits, 0)));

		EditText box = preset.findViewById(R.id.etSearch);
		View go = preset.findViewById(R.id.tvSearch);
		// Searching the same word twice must restart from the first page of 24 each time and end
		// with 31 distinct goods, not carry over the previous paging.
		for (int round = 0; round < 2; round++) {
			box.setText("可比克");
			go.performClick();
			waitFor("可比克 first page", () -> hits.getCount() == 24);
			scrollToEnd(hits);
			assertDistinct(hits, 31);
		}
		View background = preset.findViewById(R.id.llBACKGROUND);
		box.setText("没有这种商品");
		go.performClick();
		// A search with no hits empties the list and sets the no-result background.
		waitFor("no result", () -> bg(background) == R.drawable.search_no_result);
		assertEquals(0, hits.getCount());
	}

	@Test
	public void scanDecodesPreviewFrameAndListsThatBarcode() throws Exception {
		reseed(d -> {                                                          // 24 more goods of that barcode: two pages
			JsonArray all = d.getAsJsonArray("goods");
			for (int k = 1; k <= 24; k++) {
				// Each copy of goods[2] gets id 400 + k and spec ids 4000 + 10k plus the original
				// spec id's last digit, e.g. k = 1 with a spec id ending in 2 gives 4012, so no
				// spec id repeats; with the original item that makes 25 goods of one barcode.
				JsonObject copy = all.get(2).getAsJsonObject().deepCopy();
				copy.addProperty("id", 400 + k);
				for (Object s : copy.getAsJsonArray("specs")) ((JsonObject) s).addProperty("id", 4000 + 10 * k + ((JsonObject) s).get("id").getAsInt() % 10);
				all.add(copy);
			}
		});
		MainActivity main = loginToMain();
		waitFor("home", () -> shown(main) instanceof MainFragment && shown(main).getView() != null);
		View sweep = shown(main).getView().findViewById(R.id.ivSweep);
		// Registers a back-facing camera so that Camera.open in the capture screen finds one;
		// without it the screen would toast and finish.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		sweep.performClick();
		MipcaActivityCapture capture = launch(opened(main, MipcaActivityCapture.class));
		// mCamera is private, so it is read by reflection to feed a frame to the preview callback
		// set on it.
		Field f = MipcaActivityCapture.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);

		// An NV21 frame sized for 640 × 480: 307200 luminance bytes, then half as many chroma
		// bytes, set to 128 by the fill.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		BitMatrix code = new EAN13Writer().encode("6901234103106", BarcodeFormat.EAN_13, 400, 200);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// Draws the 400 × 200 code with its top-left corner at (120, 140), so it spans x
				// 120 to 519 and y 140 to 339 inside the frame, on a white background.
				int cx = x - 120, cy = y - 140;
				boolean dark = cx >= 0 && cy >= 0 && cx < 400 && cy < 200 && code.get(cx, cy);
				frame[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		}
		// Delivers the frame to onPreviewFrame; the decoded text must reach the list as its
		// "sweepId" extra.
		shadowOf(camera).invokePreviewCallback(frame);
		Intent list = opened(capture, GoodInfoListActivity.class);
		assertEquals("6901234103106", list.getStringExtra("sweepId"));
		GoodInfoListActivity result = launch(list);
		ListView goods = result.findViewById(R.id.lvGoodsList_cart);
		waitFor("goods of the barcode", () -> goods.getCount() == 24);
		// The first page holds 24 goods of that barcode, starting with the original item, id 103.
		assertEquals("103", id(goods, 0));
		scrollToEnd(goods);
		assertDistinct(goods, 25);                                             // the barcode's next page, not a keyword's
	}
}
