package com.nordalix.client.shop;

import static com.nordalix.client.shop.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.shop.ShopBuyCenterActivity;
import com.nordalix.client.activity.shop.ShopHomeActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.testing.Member;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart: its goods, their counts, removing some, and checking out after logging in. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

	@Before
	public void data() {
		StubServers.useData(DATA);
	}

	/** Opens the shop and puts the seat cover and the oil into the cart; returns the cart. */
	private static View cartWithSeatCoverAndOil() {
		openShop();
		addToCart("真皮四季座垫", "SP1001");
		Phone.click(((ViewGroup) Phone.current().findViewById(R.id.tabListView)).getChildAt(0).findViewById(R.id.itemView));
		addToCart("全合成机油4L", "SP1002");
		View cart = embedded("Shop cart view").getWindow().getDecorView();
		Phone.until(() -> find(cart, "全合成机油4L") != null && find(cart, "真皮四季座垫") != null);
		return cart;
	}

	/** The cart: counts, removal and checkout, with the rule that a count never goes below one. */
	@Test
	public void cartChangesCountRemovesGoodsAndChecksOutAfterLogin() {
		View cart = cartWithSeatCoverAndOil();

		// the seat cover's count: plus one, confirmed
		Phone.click(rowOf(cart, "真皮四季座垫", R.id.goodsTotalEditText).findViewById(R.id.goodsTotalEditText));
		waitFor("修改购买商品数量");
		tap("+");
		tap("确定");
		assertEquals("2", ((TextView) rowOf(cart, "真皮四季座垫", R.id.goodsTotalEditText)
				.findViewById(R.id.goodsTotalEditText)).getText().toString());
		assertTrue(SystemConfig.getShopCart(Phone.current()).contains("\"total\":2"));

		// the oil's count cannot go below one
		Phone.click(rowOf(cart, "全合成机油4L", R.id.goodsTotalEditText).findViewById(R.id.goodsTotalEditText));
		tap("-");
		assertEquals("1", ((EditText) top().findViewById(R.id.totalEditText)).getText().toString());
		Phone.click(top().findViewById(R.id.closeDialogButton));

		// unticks the seat cover and removes the rest: the oil
		Phone.click(rowOf(cart, "真皮四季座垫", R.id.selectCheckBox).findViewById(R.id.selectCheckBox));
		tapIn(cart, "删除选中");
		tap("确定");
		Phone.until(() -> find(cart, "全合成机油4L") == null);
		assertTrue(find(cart, "真皮四季座垫") != null);
		assertFalse(SystemConfig.getShopCart(Phone.current()).contains("g1002"));

		// checking out asks for a login first, then opens the buy center with the cart's goods
		tapIn(cart, "去结算");
		assertTrue(Phone.current() instanceof UserLoginActivity);
		((EditText) Phone.current().findViewById(R.id.authPhoneEditText)).setText("13800000001");
		((EditText) Phone.current().findViewById(R.id.userPassEditText)).setText("secret1");
		Phone.click(R.id.do_login);
		Phone.until(() -> Phone.current() instanceof ShopHomeActivity);
		tapIn(cart, "去结算");
		assertTrue(Phone.current() instanceof ShopBuyCenterActivity);
		waitFor("商品编号：SP1001");
		assertEquals("2", ((TextView) Phone.current().findViewById(R.id.goodsTotalTextView)).getText().toString());
		// (299 + 10 freight) x 2, all paid online
		assertEquals("¥ 618.00元", ((TextView) Phone.current().findViewById(R.id.orderTotalMoneyTextView)).getText().toString());
	}

	/** Goods bought from the cart leave it, and what is left can still be deleted. */
	@Test
	public void boughtGoodsLeaveTheCartAndTheRestCanBeDeleted() {
		Member.logIn("13800000001", "secret1");
		Phone.back();
		View cart = cartWithSeatCoverAndOil();

		// unticks the oil and buys the seat cover
		Phone.click(rowOf(cart, "全合成机油4L", R.id.selectCheckBox).findViewById(R.id.selectCheckBox));
		tapIn(cart, "去结算");
		waitFor("商品编号：SP1001");
		tap("收货地址:请选择收货地址");
		waitFor("李娜");
		tap("李娜");
		tap("提交订单");
		waitFor("订单号：SO20240501001");
		while (!(Phone.current() instanceof ShopHomeActivity)) {
			Phone.back();
		}
		Phone.until(() -> find(cart, "真皮四季座垫") == null && find(cart, "全合成机油4L") != null);

		tapIn(cart, "删除选中");
		tap("确定");
		Phone.until(() -> find(cart, "全合成机油4L") == null);
	}
}
