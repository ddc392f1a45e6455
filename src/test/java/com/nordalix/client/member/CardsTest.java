/*
 * Drives the member's card screens against stub servers. A test logs in, opens MyCardsActivity
 * from the member center and waits for its pager. It then reads pages by card name and follows
 * their buttons into the pay center, the card services screen or an activation request. The app's
 * requests are read back through MemberData to check their parameters. Swapping the stub data to
 * its offline folder drives the failure paths. ActiveCardActivity is started straight from an
 * explicit intent instead.
 */
package com.nordalix.client.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.channel.ActiveCardActivity;
import com.nordalix.client.activity.channel.ViewCardServiceActivity;
import com.nordalix.client.activity.pay.PayCenterActivity;
import com.nordalix.client.activity.user.MyCardsActivity;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The member's cards (/user/cards) in MyCardsActivity's pager, their pay state and the
 * pay center, activation (/user/cardactive), a card's services (ViewCardServiceActivity,
 * /partner/cardservice), and ActiveCardActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	/**
	 * Card category that activation sends as "cid", the services request sends as "id" and the
	 * ActiveCardActivity intent carries, so these assertions and the extra stay in step.
	 */
	static final String SILVER_CARD_CATEGORY = "4f0000000000000000000c02";

	@Before
	public void setUp() {
		// Each test starts from the full stub data set with no recorded requests, so a lastOrNull
		// check that expects null sees only that test's own requests.
		StubServers.useData(MemberData.DIR);
		StubServers.clearRequests();
	}

	/**
	 * Returns only after the pager is shown, so callers can read its pages straight away without
	 * waiting for the cards request themselves.
	 */
	private static MyCardsActivity openCards() {
		Member.logIn("13800000001", "secret1");
		Phone.click(R.id.myCardsButton);
		MyCardsActivity cards = (MyCardsActivity) Phone.current();
		Phone.until(() -> pager(cards).isShown());
		return cards;
	}

	private static ViewPager pager(Activity cards) {
		// Looked up on each call instead of kept in a field, so it works for whichever cards
		// activity is passed, including a fresh instance opened later in a test.
		return (ViewPager) cards.findViewById(R.id.cardViewPager);
	}

	/** The pager's page for the named card; swipes to it first. */
	private static View page(Activity cards, int position, String name) {
		// The jump runs without animation and settle() follows, so the pager has built the pages
		// around the position before its children are searched. Children are matched by their
		// card-name text, not by index, because a ViewPager holds only some pages as children and
		// their child order need not follow adapter positions.
		pager(cards).setCurrentItem(position, false);
		Phone.settle();
		for (int i = 0; i < pager(cards).getChildCount(); i++) {
			View page = pager(cards).getChildAt(i);
			if (name.equals(((TextView) page.findViewById(R.id.cardNameTextView)).getText().toString())) {
				return page;
			}
		}
		// On no match the failure message carries every text on the activity, to show what was on
		// screen.
		throw new AssertionError("no page " + name + ":\n" + Phone.texts(cards));
	}

	/** The texts a page shows, one a line. */
	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// An invisible view adds nothing and its children are skipped as well, so text from hidden
		// parts of a page can never match a contains() check.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Depth-first: a view's own text comes before its children's. A page with a name label and
		// then a state label yields "name\nstate\n".
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Each card's state and pay state; an unpaid card opens the pay center with its order. */
	@Test
	public void showsCardsAndPaysAnUnpaidOne() {
		MyCardsActivity cards = openCards();
		// The cards request carries the logged-in member's id as "uid".
		assertEquals("5100000000000000000000a1", MemberData.last("/user/cards").param("uid"));
		assertEquals(3, pager(cards).getAdapter().getCount());

		// Pages are fetched by position and name, 0 for gold, 2 for free, 1 for silver, so each
		// lookup also checks the order of the cards in the adapter.
		String gold = texts(page(cards, 0, "金卡会员"));
		assertTrue(gold, gold.contains("NO.80010001") && gold.contains("可使用") && gold.contains("已支付"));
		assertTrue(gold, gold.contains("¥150.5"));
		String free = texts(page(cards, 2, "免费会员"));
		assertTrue(free, free.contains("正在办理中..."));
		// Both the paid and the unpaid labels contain "支付", so its absence shows the free card
		// displays no pay state at all.
		assertFalse(free, free.contains("支付"));

		// The silver card is the unactivated, unpaid one, and its pay button is the one followed.
		View silver = page(cards, 1, "银卡会员");
		assertTrue(texts(silver), texts(silver).contains("未激活,不可使用") && texts(silver).contains("未支付"));
		Phone.click(silver.findViewById(R.id.goPayButton));
		Activity pay = Phone.current();
		assertSame(PayCenterActivity.class, pay.getClass());
		// The pay center gets the card's order number as the "order_no" extra. It then shows the
		// product line and the amount from that order.
		assertEquals("C20260301002", pay.getIntent().getStringExtra("order_no"));
		String shown = Phone.texts(pay);
		assertTrue(shown, shown.contains("银卡会员/年 手机端支付") && shown.contains("￥98.00元"));
	}

	/** A card's activate button activates it in place; its services open on ViewCardServiceActivity. */
	@Test
	public void activatesACardAndShowsItsServices() {
		MyCardsActivity cards = openCards();
		// Clearing after the first load lets the wait below detect the second /user/cards request,
		// which comes only after activation succeeds.
		StubServers.clearRequests();
		Phone.click(page(cards, 1, "银卡会员").findViewById(R.id.doActiveButton));
		Phone.until(() -> MemberData.lastOrNull("/user/cards") != null);
		assertEquals("激活成功!", ShadowToast.getTextOfLatestToast());
		StubServers.Request active = MemberData.last("/user/cardactive");
		// Activation sends the silver card's number as "nbr" and its category as "cid".
		assertEquals("80020002", active.param("nbr"));
		assertEquals(SILVER_CARD_CATEGORY, active.param("cid"));

		// After the reload the page is looked up again instead of reusing the earlier view, once
		// the pager has children again.
		Phone.until(() -> pager(cards).getChildCount() > 0);
		Phone.click(page(cards, 1, "银卡会员").findViewById(R.id.viewCardServiceItem));
		Activity services = Phone.current();
		assertSame(ViewCardServiceActivity.class, services.getClass());
		// The services text comes from /partner/cardservice, which is asked with the card category
		// as "id".
		Phone.until(() -> Phone.texts(services).contains("道路救援"));
		assertEquals(SILVER_CARD_CATEGORY, MemberData.last("/partner/cardservice").param("id"));
		assertTrue(Phone.texts(services).contains("银卡会员"));

		// Expanding reveals the service's sub-items. The contains check below matches four texts
		// of one item in order: name, description, price label and price. The button then shows
		// its collapse label.
		Phone.click(services.findViewById(R.id.showServiceSutItemButton));
		Phone.until(() -> Phone.texts(services).contains("30元"));
		assertTrue(Phone.texts(services), Phone.texts(services).contains("普通洗车\n外观清洗\n价格\n免费\n"));
		assertTrue(Phone.texts(services).contains("收起服务项目"));
	}

	/** Failures: activation says the network failed; without a saved list the empty state shows, with one the saved cards. */
	@Test
	public void survivesFailures() {
		Member.logIn("13800000001", "secret1");
		// The switch comes after login and before the first cards visit, so no card list has been
		// loaded yet and the empty state must show.
		StubServers.useData(MemberData.DIR + "/offline");
		Phone.click(R.id.myCardsButton);
		Activity none = Phone.current();
		Phone.until(() -> none.findViewById(R.id.noDataStateView).isShown());
		assertTrue(Phone.texts(none).contains("您还没有会员卡"));
		// Finishing and settling returns to the member center, so its cards button can be clicked
		// again.
		none.finish();
		Phone.settle();

		// One visit with the full data loads the list. The offline visit after it still shows the
		// same three cards.
		StubServers.useData(MemberData.DIR);
		Phone.click(R.id.myCardsButton);
		MyCardsActivity cards = (MyCardsActivity) Phone.current();
		Phone.until(() -> pager(cards).isShown());
		cards.finish();
		Phone.settle();

		StubServers.useData(MemberData.DIR + "/offline");
		Phone.click(R.id.myCardsButton);
		MyCardsActivity saved = (MyCardsActivity) Phone.current();
		Phone.until(() -> pager(saved).isShown());
		assertEquals(3, pager(saved).getAdapter().getCount());
		Phone.click(page(saved, 1, "银卡会员").findViewById(R.id.doActiveButton));
		// Activating while offline ends in the network-failure toast, waited for because the
		// request fails asynchronously.
		Phone.until(() -> "网络异常,请稍候再试!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * ActiveCardActivity: nothing in the app opens it (MyCardsActivity activates in place), so it
	 * is started as another app would, with the card category. It refuses an empty number, shows
	 * the server's refusal, and shows the activated card.
	 */
	@Test
	public void activeCardScreenActivatesByNumber() {
		Member.logIn("13800000001", "secret1");
		Intent intent = new Intent().setComponent(
				new ComponentName(RuntimeEnvironment.getApplication(), ActiveCardActivity.class.getName()));
		// The screen reads the card category from the "channel_card_id" extra.
		intent.putExtra("channel_card_id", SILVER_CARD_CATEGORY);
		Activity active = Phone.start(intent, -1);
		EditText number = (EditText) active.findViewById(R.id.activeCardNoEditText);

		// An empty number only sets the field's error; no activation request is sent.
		Phone.click(R.id.doActiveButton);
		assertEquals("会员卡号不能为空!", String.valueOf(number.getError()));
		assertNull(MemberData.lastOrNull("/user/cardactive"));

		// The stub answers this number with a refusal, which shows as a toast while the success
		// view stays hidden.
		number.setText("80099999");
		Phone.click(R.id.doActiveButton);
		Phone.until(() -> "卡号不存在,请核对后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(active.findViewById(R.id.activeSuccessView).isShown());

		number.setText("80020002");
		Phone.click(R.id.doActiveButton);
		// A known number shows the success view. The request carries the number and the category
		// from the intent. The screen then shows the holder's name and the card's two dates from
		// the answer.
		Phone.until(() -> active.findViewById(R.id.activeSuccessView).isShown());
		StubServers.Request request = MemberData.last("/user/cardactive");
		assertEquals("80020002", request.param("nbr"));
		assertEquals(SILVER_CARD_CATEGORY, request.param("cid"));
		String shown = Phone.texts(active);
		assertTrue(shown, shown.contains("张伟") && shown.contains("2027-03-02") && shown.contains("2026-03-01"));
	}
}
