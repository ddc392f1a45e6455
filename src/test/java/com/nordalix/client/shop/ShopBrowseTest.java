package com.nordalix.client.shop;

import static com.nordalix.client.shop.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nordalix.client.R;
import com.nordalix.client.activity.shop.ShopGoodsDetailActivity;
import com.nordalix.client.activity.shop.ShopGoodsListActivity;
import com.nordalix.client.activity.shop.ShopHomeActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.testing.Phone;
import com.nordalix.client.testing.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shop's home, its goods lists and a goods' page, from the main screen's shop button. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {

	@Before
	public void data() {
		StubServers.useData(DATA);
		StubServers.clearRequests();
	}

	/** The shop home's pages: the goods list, the cart and the categories. */
	@Test
	public void shopHomeShowsGoodsCartAndCategories() {
		openShop();
		assertTrue(Phone.current() instanceof ShopHomeActivity);
		assertTrue(shows("全合成机油4L"));
		assertTrue(shows("购物车中没有商品！"));
		// the third tab: the categories, then a top category's sub-categories
		View tabs = Phone.current().findViewById(R.id.tabListView);
		Phone.click(((ViewGroup) tabs).getChildAt(2).findViewById(R.id.itemView));
		waitFor("保养配件");
		tap("汽车用品");
		waitFor("车载电器");
		assertEquals("c1", request("/v2/goods/categories").param("id"));
		tap("座垫脚垫");
		assertTrue(Phone.current() instanceof ShopGoodsListActivity);
		assertTrue(shows("座垫脚垫"));
	}

	/** A category's goods with pictures, sorted, filtered by brand, and one opened. */
	@Test
	public void goodsListSortsFiltersByBrandAndOpensGoods() {
		openShop();
		tap("座垫脚垫>");
		assertTrue(Phone.current() instanceof ShopGoodsListActivity);
		waitFor("亚麻脚垫");
		StubServers.Request list = request("/v2/goods/getgoodslist");
		assertEquals("c11", list.param("ca"));
		assertEquals("price", list.param("so"));
		assertEquals("1", list.param("st"));
		ImageView picture = (ImageView) Phone.current().findViewById(R.id.goodsPicImageView);
		Phone.until(() -> picture.getDrawable() != null);

		// the price tab's order button turns the order round
		StubServers.clearRequests();
		Phone.click(Phone.current().findViewById(R.id.tabClickButton));
		assertEquals("-1", request("/v2/goods/getgoodslist").param("st"));

		Phone.click(R.id.customButton1);
		waitFor("以下品牌也有座垫脚垫哦");
		waitFor("美孚");
		assertTrue(shows("所有品牌"));
		assertEquals("c11", request("/v2/goods/brands").param("id"));
		tap("美孚");
		waitFor("半合成机油4L");
		assertEquals("b02", request("/v2/goods/getgoodslist").param("br"));

		tap("半合成机油4L");
		assertTrue(Phone.current() instanceof ShopGoodsDetailActivity);
		waitFor("商品编号：SP1004");
	}

	/** A goods' page: its pictures, its content, its comments; it goes into the cart. */
	@Test
	public void goodsDetailShowsPicturesContentCommentsAndAddsToCart() {
		openShop();
		tap("真皮四季座垫");
		Activity detail = Phone.current();
		assertTrue(detail instanceof ShopGoodsDetailActivity);
		waitFor("商品编号：SP1001");
		assertTrue(shows("轿车,SUV"));
		assertEquals("g1001", request("/v2/goods/getgoodsinfo").param("id"));
		ImageView picture = (ImageView) detail.findViewById(R.id.subImageView);
		Phone.until(() -> picture.isShown() && picture.getDrawable() != null);

		tap("查看图文详情");
		assertEquals("g1001", request("/v2/goods/getgoodsdetails").param("id"));
		Phone.until(() -> detail.findViewById(R.id.goodsContentWebView) != null);
		WebView content = (WebView) detail.findViewById(R.id.goodsContentWebView);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("进口材料，做工精细。"));

		tap("用户评价");
		waitFor("质量很好，安装方便");
		assertTrue(shows("小李"));
		assertTrue(shows("匿名"));

		tap("加入购物车");
		waitFor("商品已加入购物车,现在就到购物车去结算吗?");
		tap("确定");
		assertTrue(Phone.current() instanceof ShopHomeActivity);
		assertTrue(SystemConfig.getShopCart(detail).contains("\"goodsId\":\"g1001\""));
		// the shop home shows its cart page, which lists the goods
		ViewPager pages = (ViewPager) Phone.current().findViewById(R.id.shopHomeViewPager);
		assertEquals(1, pages.getCurrentItem());
		View cart = embedded("Shop cart view").getWindow().getDecorView();
		Phone.until(() -> find(cart, "真皮四季座垫") != null);
	}

	/**
	 * A goods with options goes into the cart only with every option chosen, and with at least
	 * one piece.
	 */
	@Test
	public void goodsWithOptionsNeedsEveryOptionChosen() {
		openShop();
		tap("亚麻脚垫");
		waitFor("商品编号：SP1003");
		tap("加入购物车");
		waitFor("颜色:");
		tap("确定");
		assertEquals("请选定完弹出的所有商品属性，再点击定按钮", ShadowToast.getTextOfLatestToast());
		tap("-");
		assertEquals("购买数量至少为1", ShadowToast.getTextOfLatestToast());
		tap("+");
		tap("黑色");
		tap("确定");
		waitFor("商品已加入购物车,现在就到购物车去结算吗?");
		String cart = SystemConfig.getShopCart(Phone.current());
		assertTrue(cart.contains("\"selectParameter\":\"颜色:黑色\""));
		assertTrue(cart.contains("\"total\":2"));
	}

	/** A goods list that fails to load offers a reload, which loads it once the server answers. */
	@Test
	public void failedGoodsListLoadsAgainOnReload() {
		StubServers.useData(DATA + "/refused");
		Phone.launch();
		Phone.click(embedded("MainScreenV2Activity").findViewById(R.id.shopButton));
		View home = embedded("Shop Index view").getWindow().getDecorView();
		Phone.until(() -> home.findViewById(R.id.noDataStateView).isShown());
		assertEquals(404, request("/v2/goods/getgoodslist").status);
		StubServers.useData(DATA);
		tapIn(home, "点击重新加载");
		waitFor("真皮四季座垫");
		assertFalse(home.findViewById(R.id.noDataStateView).isShown());
	}

	/** A goods without a category is listed all the same. */
	@Test
	public void aGoodsWithoutACategoryIsListed() {
		StubServers.useData(DATA + "/nocategory");
		openShop();
	}
}
