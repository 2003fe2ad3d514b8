/*
 * Drives the two goods detail screens from the logged-in home page and checks their texts,
 * pictures, quantity steppers and add-to-cart results. Each test taps an item in a home group's
 * grid, then relaunches the intent the home screen started, once for each class in BOTH. open
 * waits for the agent list and a loaded quantity before returning, so tap, pickAgent and toastOf
 * act on a filled screen. Cart effects are read back through cartLine on the main activity's cart
 * tab, after both passes have added their quantities.
 */
package com.telvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonNull;
import com.telvonor.activity.GoodsInfoActivity;
import com.telvonor.activity.GoodsInfoActivityWithScrollView;
import com.telvonor.activity.MainActivity;
import com.telvonor.adapter.ItemFactoryAdapter;
import com.telvonor.adapter.ItemGiftAdapter;
import com.telvonor.bean.Items;
import com.telvonor.bean.ShoppingCartItemBean;
import com.telvonor.uitl.ItemMain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J13 GoodsInfoActivity and J14 GoodsInfoActivityWithScrollView, opened from the home page's groups. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest extends MallTestSupport {

	/**
	 * Each test loops over both classes in this order, and both add to the same server-side cart.
	 * Quantities from the two passes therefore add up: 3 boxes per pass gives the 6 that the first
	 * test reads back.
	 */
	static final Class<?>[] BOTH = { GoodsInfoActivity.class, GoodsInfoActivityWithScrollView.class };
	/**
	 * Set again before every test, and replaced in aPictureThatIsNullIsLeftOut after the server is
	 * restarted on new data.
	 */
	MainActivity main;

	@Before
	public void login() {
		// JUnit runs the superclass's startMall first, so the server is up and mall.url is set
		// before this login.
		main = loginToMain();
	}

	/** Taps the home group's item of that title and opens the intent it starts in the given class. */
	Activity open(int group, String title, Class<?> cls) {
		// The home fragment in flMainContext holds one view per group, and the group id selects
		// which grid is searched.
		GridView grid = main.getFragmentManager().findFragmentById(R.id.flMainContext).getView()
				.findViewById(group).findViewById(R.id.gvGroupItemContent);
		// A one-slot array lets the lambda record the match; -1 means not found yet.
		int[] pos = { -1 };
		// The grid fills after the home request answers, so this polls. If several items match,
		// the last matching position wins.
		waitFor("home item " + title, () -> {
			for (int i = 0; i < grid.getCount(); i++) {
				if (title.equals(((ItemMain) grid.getAdapter().getItem(i)).tvCommodityTitle)) {
					pos[0] = i;
				}
			}
			return pos[0] >= 0;
		});
		grid.performItemClick(null, pos[0], 0);
		Intent detail = nextStarted(main);
		// Whatever class is under test, the home screen always targets GoodsInfoActivity. The copy
		// below swaps only the component and keeps every extra.
		assertEquals(GoodsInfoActivity.class.getName(), detail.getComponent().getClassName());
		Activity a = launch(new Intent(detail).setClassName(main, cls.getName()));
		// A quantity of "0" counts as not loaded yet; once agents arrive, the field shows the
		// first agent's minimum.
		waitFor("the agents", () -> agents(a).getCount() > 0 && !"0".equals(text(a, R.id.etBao)));
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The pictures that the screen's strip or slideshow asks for, by their path under /pic/. */
	static String pictures(Activity a) {
		// One layout has a plain image strip. The other has none, so its slideshowView's first
		// child is read instead.
		ViewGroup strip = a.findViewById(R.id.llSlideShowImageContent);
		strip = strip != null ? strip : (ViewGroup) ((ViewGroup) a.findViewById(R.id.slideshowView)).getChildAt(0);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) {
			// The URI is read from the controller's string form. For a controller string
			// containing uri=…/pic/g101-1.jpg?size=B followed by a comma, group 1 is
			// g101-1.jpg?size=B. A view with no such uri adds "-", so an empty slot keeps its
			// place.
			Matcher m = Pattern.compile("uri=[^,]*/pic/([^,]*)").matcher(String.valueOf(((SimpleDraweeView) strip.getChildAt(i)).getController()));
			b.append(m.find() ? m.group(1) : "-").append(' ');
		}
		// trim drops the space after the last entry; no children gives "".
		return b.toString().trim();
	}

	static ItemFactoryAdapter agents(Activity a) {
		return (ItemFactoryAdapter) ((ListView) a.findViewById(R.id.lvFactory)).getAdapter();
	}

	/**
	 * Returns the quantity field as it stands after the click, so callers assert the stepper's
	 * result.
	 */
	static String tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return text(a, R.id.etBao);
	}

	static void pickAgent(Activity a, int row, String quantity) {
		ListView lv = a.findViewById(R.id.lvFactory);
		// Clicking an agent row sets the quantity to that agent's minimum, and the assert checks
		// it; for example, row 1 for spec 1011 gives "20".
		lv.performItemClick(lv.getChildAt(row), row, 0);
		assertEquals(quantity, text(a, R.id.etBao));
	}

	static void addToCart(Activity a) {
		a.findViewById(R.id.ivAdd).performClick();
		// A successful add finishes the detail activity once the asynchronous reply arrives, so
		// isFinishing marks the answer.
		waitFor("the cart's answer", a::isFinishing);
		assertEquals(a.getString(R.string.add_cart_success), ShadowToast.getTextOfLatestToast());
	}

	static String toastOf(Activity a, String quantity) {
		// Reset first, so a null result means this click showed no toast at all, not that an
		// earlier toast was left over.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.etBao)).setText(quantity);
		a.findViewById(R.id.ivAdd).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The cart tab's line "goods spec" of that agent and activity type, as "number" once it holds want. */
	String cartLine(String agent, String name, String type, String want) {
		// Opening the cart tab makes the cart fragment request the cart again.
		main.findViewById(R.id.ivShoppingCart).performClick();
		String[] got = { null };
		waitFor(name + " x" + want + " in the cart tab", () -> {
			ListView lv = main.findViewById(R.id.lvShoppingCartContent);
			// The list or its adapter may not exist until the cart fragment's view and reply are
			// in.
			android.widget.ListAdapter ad = lv == null ? null : lv.getAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++) {
				ShoppingCartItemBean bean = (ShoppingCartItemBean) ad.getItem(i);
				for (Items it : bean.getItems()) {
					if (bean.getStrAgentName().equals(agent) && it.getStrSpecGoodsName().equals(name)
							&& type.equals(it.getStrActivityType() == null ? "" : it.getStrActivityType())) {
						got[0] = it.getStrSpecNumber();
					}
				}
			}
			// Polls until the matched line's number equals want; a line that never matches leaves
			// got null and times out.
			return want.equals(got[0]);
		});
		return got[0];
	}

	@Test
	public void plainGoodsShowsSpecsAndAgentsAndAddsTheChosenOnesToTheCart() {
		for (Class<?> cls : BOTH) {
			Activity a = open(R.id.gimMainThree, "上好佳 鲜虾片", cls);
			assertEquals("上好佳 鲜虾片|上好佳|上好佳（中国）有限公司|膨化食品|2.5|10|袋",
					String.join("|", text(a, R.id.tvGoodsTitle), text(a, R.id.tvGoodsBrand), text(a, R.id.tvGoodsFactory),
							text(a, R.id.tvGoodsCate), text(a, R.id.tvPrice), text(a, R.id.etBao), text(a, R.id.tvBao)));
			assertEquals(View.GONE, a.findViewById(R.id.tvEndDateText).getVisibility());
			LinearLayout specs = a.findViewById(R.id.llSpecsInfoContent);
			// Two spec rows, 1011 and 1012, each selectable by clicking its child view.
			assertEquals(2, specs.getChildCount());
			assertEquals("华南食品配送中心", agents(a).getItem(0).strTitle);
			assertEquals("鹏城日用品批发部", agents(a).getItem(1).strTitle);
			// The goods' own pictures come first, then one per spec.
			assertEquals("g101-1.jpg?size=B g101-2.jpg?size=B s1011.jpg?size=B s1012.jpg?size=B", pictures(a));
			// agent 2 sells spec 1011 from 20: minus stops there, plus has no bound
			pickAgent(a, 1, "20");
			// At the agent's minimum of 20, minus leaves the value unchanged.
			assertEquals("20", tap(a, R.id.ivJian));
			// 20 → 21, then 21 → 22, and minus brings it back to 21.
			tap(a, R.id.ivJia);
			assertEquals("22", tap(a, R.id.ivJia));
			assertEquals("21", tap(a, R.id.ivJian));
			// spec 1012 reloads its agents: agent 1 from 1 box, agent 2 from 2
			specs.getChildAt(1).performClick();
			// Choosing spec 1012 reloads its agents, and the first agent's minimum of 1 shows once
			// they arrive.
			waitFor("spec 1012's agents", () -> "1".equals(text(a, R.id.etBao)));
			assertEquals("48|箱", text(a, R.id.tvPrice) + "|" + text(a, R.id.tvBao));
			pickAgent(a, 1, "2");
			// 2 → 3 boxes, which is the quantity this pass adds.
			assertEquals("3", tap(a, R.id.ivJia));
			addToCart(a);
		}
		// 3 boxes from each of the two passes gives 6 on the cart line.
		assertEquals("6", cartLine("鹏城日用品批发部", "上好佳 鲜虾片 40g×20袋", "", "6"));
	}

	@Test
	public void priceOffAndGiftGoodsShowTheirActivityAndAddItToTheCart() {
		for (Class<?> cls : BOTH) {
			Activity a = open(R.id.gimMainTwo, "上好佳 鲜虾片", cls);
			assertEquals("上好佳 鲜虾片|2.0|原价：2.5|2030-12-31|20|袋|华南食品配送中心",
					String.join("|", text(a, R.id.tvGoodsTitle), text(a, R.id.tvPrice), text(a, R.id.tvOldPrice),
							text(a, R.id.tvEndDate), text(a, R.id.etBao), text(a, R.id.tvBao), agents(a).getItem(0).strTitle));
			// tvYuanjia shows for price-off goods, next to the old price.
			assertEquals(View.VISIBLE, a.findViewById(R.id.tvYuanjia).getVisibility());
			assertEquals("g101-1.jpg?size=B g101-2.jpg?size=B s1011.jpg?size=B", pictures(a));
			// 20 is the minimum, so minus stays at 20; plus then gives 21.
			assertEquals("20", tap(a, R.id.ivJian));
			assertEquals("21", tap(a, R.id.ivJia));
			addToCart(a);

			Activity g = open(R.id.gimMainOne, "可比克 薯片 番茄味", cls);
			assertEquals("可比克 薯片 番茄味|6.0|注：每一组包括10袋 剩余50组|1|组|乳品直供站",
					String.join("|", text(g, R.id.tvGoodsTitle), text(g, R.id.tvPrice), text(g, R.id.tvHint),
							text(g, R.id.etBao), text(g, R.id.tvBao), agents(g).getItem(0).strTitle));
			assertEquals(View.VISIBLE, g.findViewById(R.id.tvGiftText).getVisibility());
			assertEquals("g102-1.jpg?size=B s1022.jpg?size=B", pictures(g));
			ItemGiftAdapter gifts = (ItemGiftAdapter) ((ListView) g.findViewById(R.id.lvGiftContent)).getAdapter();
			assertEquals("维达 抽纸 3层130抽×3包 1提", gifts.getItem(0).getStrGiftName() + " " + gifts.getItem(0).getStrCount());
			assertEquals("1", tap(g, R.id.ivJian));
			assertEquals("2", tap(g, R.id.ivJia));
			if (g instanceof GoodsInfoActivity) {
				// In GoodsInfoActivity, the gift count follows the group quantity: 1 group gives
				// 1, and 2 groups give 2.
				assertEquals("2提", gifts.getItem(0).getStrCount());
			}
			addToCart(g);

			// the gifts line shows the gift's goods (31)
			Activity info = open(R.id.gimMainOne, "可比克 薯片 番茄味", cls);
			LinearLayout strip = info.findViewById(R.id.llSlideShowImageContent);
			int pictures = strip == null ? 0 : strip.getChildCount();
			// Tapping the gifts line loads the gift's goods into the same activity. The title
			// changes once that reply arrives.
			info.findViewById(R.id.tvGifts).performClick();
			waitFor("the gift's goods", () -> text(info, R.id.tvGoodsTitle).equals("维达 抽纸"));
			assertEquals("维达|维达纸业（中国）有限公司", text(info, R.id.tvGoodsBrand) + "|" + text(info, R.id.tvGoodsFactory));
			if (strip != null) {
				// With a plain strip, the gift goods add one picture to those already shown.
				assertEquals(pictures + 1, strip.getChildCount());
			}
		}
		// The cart line for price-off goods carries that activity type in its lookup.
		assertEquals("62", cartLine("华南食品配送中心", "上好佳 鲜虾片 40g", "特价商品", "62"));
		// Two passes of 2 groups each give 4.
		assertEquals("4", cartLine("乳品直供站", "可比克 薯片 番茄味 105g", "买赠商品", "4"));
	}

	@Test
	public void addToCartRefusesZeroAndOverflowAndTypedQuantitiesRiseToTheMinimum() {
		for (Class<?> cls : BOTH) {
			Activity a = open(R.id.gimMainThree, "上好佳 鲜虾片", cls);
			// A quantity of 0 is refused locally with spec_non_selected, before any request.
			assertEquals(a.getString(R.string.spec_non_selected), toastOf(a, "0"));
			// 40001 is refused as an overflow.
			assertEquals(a.getString(R.string.price_over_flow), toastOf(a, "40001"));
			// under agent 2's minimum the stand-in refuses (code 1) and its msg is shown
			pickAgent(a, 1, "20");
			// 5 is below agent 2's minimum of 20, so the server refuses it and its message becomes
			// the toast, which arrives later.
			toastOf(a, "5");
			waitFor("the stand-in's refusal", () -> "购买数量不能少于起订量20袋".equals(ShadowToast.getTextOfLatestToast()));
			pickAgent(a, 0, "10");
			// An empty field is refused as invalid input.
			assertEquals(a.getString(R.string.error_input), toastOf(a, ""));
			for (int button : new int[] { R.id.ivJian, R.id.ivJia }) {
				ShadowToast.reset();
				// Both steppers leave an empty field empty and show the same error.
				assertEquals("", tap(a, button));
				assertEquals(a.getString(R.string.error_input), ShadowToast.getTextOfLatestToast());
			}
			if (a instanceof GoodsInfoActivity) {
				EditText et = a.findViewById(R.id.etBao);
				// Only GoodsInfoActivity is checked for the send action. There, 3 rises to agent
				// 1's minimum of 10, while 15 is at or above it and stays.
				et.setText("3");
				et.onEditorAction(EditorInfo.IME_ACTION_SEND);
				assertEquals("10", text(a, R.id.etBao));
				et.setText("15");
				et.onEditorAction(EditorInfo.IME_ACTION_SEND);
				assertEquals("15", text(a, R.id.etBao));
			}
			// None of the refused adds closed the screen.
			assertTrue(!a.isFinishing());
		}
	}

	@Test
	public void aPictureThatIsNullIsLeftOut() throws Exception {
		// Adds a JSON null to the first goods' picture list; reseed restarts the server on a new
		// port.
		reseed(d -> d.getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonArray("pics").add(JsonNull.INSTANCE));
		main = launch(nextStarted(launchApp()));                              // the saved account logs in again
		for (Class<?> cls : BOTH) {
			Activity a = open(R.id.gimMainThree, "上好佳 鲜虾片", cls);
			String gap = a instanceof GoodsInfoActivity ? " -" : "";               // the slideshow keeps its place
			// A null picture is dropped from the scroll-view class's strip but leaves a "-" slot
			// in GoodsInfoActivity's slideshow.
			assertEquals("g101-1.jpg?size=B g101-2.jpg?size=B" + gap + " s1011.jpg?size=B s1012.jpg?size=B", pictures(a));
		}
	}
}
