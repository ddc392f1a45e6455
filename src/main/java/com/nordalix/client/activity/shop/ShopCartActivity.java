/*
 * Keeps a shopping cart that is stored as JSON through SystemConfig: it parses the cart on a
 * worker thread, draws one block per goods number with one row per chosen variant, and lets the
 * user delete, check out or change the quantity of selected rows. The parsed cart in
 * localShopCartMap is the working copy; every change is written back as JSON and followed by a
 * reload, which posts showDataHandler to rebuild the views on the main thread. Rows selected for
 * delete or checkout are tracked separately in checkedGoods. Other screens can drive this one
 * through the two static handlers, which remove bought items or force a reload.
 */
package com.nordalix.client.activity.shop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.ChangeGoodsTotalDialog;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.model.ShopCart;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.JsonUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseInterface so that onCreate can call init, event and handler in a fixed order
 * before the first load.
 */
public class ShopCartActivity extends BaseActivity implements BaseInterface{
	LinearLayout bootomToolBarView,dataLoadingView,noDataView,delGoodsButton;
	ScrollView goodsListScrollView;
	LinearLayout goodsListView;
	Button buyBut;
	Handler showDataHandler,showGoodsLogoImageHandler;
	/**
	 * Holds the quantity view whose change dialog is open, so the dialog's OK button can write the
	 * new count back to that row.
	 */
	TextView curChgGoodsNumTextView;
	Bundle bundle;
	/**
	 * Static so that other activities can post to the live cart screen; each is null when no
	 * instance has registered it or after its owner is destroyed.
	 */
	public static Handler removeBuyedGoodsHandler,refreshShopCartHandler;
	private Handler ownRemoveBuyedGoodsHandler,ownRefreshShopCartHandler;
	/**
	 * Outer key is the goods number, inner key is the variant's paramMd5, and each value is one
	 * cart line. An outer entry is dropped once its inner map is empty.
	 */
	HashMap<String,HashMap<String,ShopCart>> localShopCartMap=new HashMap<String, HashMap<String,ShopCart>>();
	/**
	 * Keyed by goodsNo + "_" + paramMd5; the same format is split apart again when deleting.
	 */
	HashMap<String,ShopCart> checkedGoods=new HashMap<String, ShopCart>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_mycart);
		// init must run before event because the listeners are attached to the views it looks up.
		// handler must run before syncLoadShopCartList because the loading thread sends to
		// showDataHandler.
		init();
		event();
		handler();		
		syncLoadShopCartList();
	}
	@Override
	protected void onDestroy() {
		// Pending messages are removed so that none reaches a destroyed activity.
		if(ownRemoveBuyedGoodsHandler!=null){
			ownRemoveBuyedGoodsHandler.removeCallbacksAndMessages(null);
			// The static field is cleared only if it still points at this instance's handler, so a
			// newer cart screen that has already registered its own handler keeps it.
			if(removeBuyedGoodsHandler==ownRemoveBuyedGoodsHandler) removeBuyedGoodsHandler=null;
		}
		if(ownRefreshShopCartHandler!=null){
			ownRefreshShopCartHandler.removeCallbacksAndMessages(null);
			if(refreshShopCartHandler==ownRefreshShopCartHandler) refreshShopCartHandler=null;
		}
		super.onDestroy();
	}
	@Override
	public void init() {
		this.goodsListScrollView=(ScrollView)findViewById(R.id.goodsListScrollView);
		this.goodsListView=(LinearLayout)findViewById(R.id.goodsListView);
		this.bootomToolBarView=(LinearLayout)findViewById(R.id.bootomToolBarView);
		this.dataLoadingView=(LinearLayout)findViewById(R.id.dataLoadingStateView);
		this.delGoodsButton=(LinearLayout)findViewById(R.id.delButton);
		this.noDataView=(LinearLayout)findViewById(R.id.noDataStateView);
		this.buyBut=(Button)this.findViewById(R.id.buyBut);
	}
	@Override
	public void event() {
		//删除选中商品
		delGoodsButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Deleting needs at least one selected row; otherwise only a toast is shown.
				if(checkedGoods.size()>0){
					showDelGoodsSureDialog();
				}else{
					GlobalHelper.outScreenMessage(ShopCartActivity.this, "请勾选一些商品", Toast.LENGTH_SHORT);
				}
			}
		});
		buyBut.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//结算选中的商品
				if(checkedGoods.size()==0){
					GlobalHelper.outScreenMessage(ShopCartActivity.this, "请勾选一些商品", Toast.LENGTH_SHORT);
				}else if(!GlobalHelper.isLogined(ShopCartActivity.this)){
					Message message=new Message();
					message.obj="请您先登录或注册后再结算商品!";
					messageHandler.sendMessage(message);
					Intent intent=new Intent();
					intent.setClass(ShopCartActivity.this, UserLoginActivity.class);
					Bundle bl=new Bundle();
					bl.putString("from", ShopCartActivity.class.getName());
					intent.putExtras(bl);
					startActivity(intent);
				}else{
					// Only the selected lines are serialized, as a map from goodsNo_paramMd5 to
					// ShopCart, and passed to the payment screen as "shop_cart_json".
					String buyGoodsListJsonStr=JsonUtil.toJson(checkedGoods);
					//进付款中心
					Intent intent=new Intent();
					Bundle ba=new Bundle();
					ba.putString("shop_cart_json", buyGoodsListJsonStr);
					intent.putExtras(ba);
					intent.setClass(ShopCartActivity.this, ShopBuyCenterActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	@Override
	public void handler() {
		//从购物车中移除已购买的商品
		removeBuyedGoodsHandler=ownRemoveBuyedGoodsHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Removes each checked line from the cart map after a purchase, then saves the
				// cart and reloads the list.
				Iterator<ShopCart> goodsShopIterator=checkedGoods.values().iterator();
				while(goodsShopIterator.hasNext()){
					ShopCart shopCart=goodsShopIterator.next();
					// Both lookups are checked first, so a line that is already gone from the cart
					// is skipped rather than causing a null dereference.
					if(localShopCartMap.containsKey(shopCart.getGoodsNo())
							&& localShopCartMap.get(shopCart.getGoodsNo()).containsKey(shopCart.getParamMd5())){
						localShopCartMap.get(shopCart.getGoodsNo()).remove(shopCart.getParamMd5());
						// When the last variant of a goods number is removed, the whole goods
						// block is dropped, so an empty goods number is never saved.
						if(localShopCartMap.get(shopCart.getGoodsNo()).size()==0){
							localShopCartMap.remove(shopCart.getGoodsNo());
						}
					}
				}
				// The bought items are gone; the reload selects what is left again.
				checkedGoods.clear();
				String json=JsonUtil.toJson(localShopCartMap);
				SystemConfig.setShopCart(ShopCartActivity.this, json);
				syncLoadShopCartList();
			}
		};
		refreshShopCartHandler=ownRefreshShopCartHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Lets another screen force a reread of the stored cart, for example after it has
				// added goods.
				syncLoadShopCartList();
			}
		};	
		showGoodsLogoImageHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread; the image threads only build the RemoteImageLoad and
				// post it here, because views must be changed on the UI thread.
				RemoteImageLoad ril=(RemoteImageLoad)msg.obj;
				ril.getImageView().setImageDrawable(ril.getDrawable());
			}
			
		};
		//显示商品列表
		showDataHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// An empty map (no stored cart, or a parse failure on an empty map) shows the "no
				// goods" state and hides both the list and the toolbar.
				if(localShopCartMap.size()>0){
					showShopCartGoodsList();
					Animation alpha=AnimationUtils.loadAnimation(ShopCartActivity.this, R.anim.fade);
					goodsListScrollView.setAnimation(alpha);
					goodsListScrollView.setVisibility(View.VISIBLE);
					bootomToolBarView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					goodsListScrollView.setVisibility(View.GONE);
					bootomToolBarView.setVisibility(View.GONE);
					TextView tv=(TextView)noDataView.findViewById(R.id.errMsgTextView);
					tv.setText("购物车中没有商品！");
					noDataView.setVisibility(View.VISIBLE);
				}
				// The loading indicator is hidden in both branches.
				dataLoadingView.setVisibility(View.GONE);
			}
		};
	}
	/**
	 * 线程加载购物车列表
	 */
	public void syncLoadShopCartList(){
		// Shows the loading state before the worker starts. Parsing runs off the main thread, and
		// the result reaches the UI only through showDataHandler.
		if(!dataLoadingView.isShown()){
			dataLoadingView.setVisibility(View.VISIBLE);
		}
		new Thread(){
			@Override
			public void run() {
				loadLocalShopCart();
				showDataHandler.sendEmptyMessage(0);				
			}}.start();
	}
	/**
	 * 显示本地购物车商品到视图
	 */
	private void showShopCartGoodsList() {
		// Old rows are cleared first so that a reload replaces the list instead of appending
		// duplicates.
		goodsListView.removeAllViews();
		LayoutInflater inflater=getLayoutInflater();
		Iterator<String> goodsIdIterator=localShopCartMap.keySet().iterator();
		while(goodsIdIterator.hasNext()){
			String goodsNoKey=goodsIdIterator.next();
			// One large view per goods number; its inner goodsListView, which shadows the field,
			// receives one small row per variant.
			View convertView=inflater.inflate(R.layout.shop_mycart_goods_big_item, null);//加入大视图
			TextView goodsNOTextView=(TextView)convertView.findViewById(R.id.goodsNoTextView);
			goodsNOTextView.setText("商品编号："+goodsNoKey);
			LinearLayout goodsListView=(LinearLayout)convertView.findViewById(R.id.goodsListView);
			HashMap<String, ShopCart> goodsMap=localShopCartMap.get(goodsNoKey);
			Iterator<ShopCart> shopCartIterator=goodsMap.values().iterator();
			while(shopCartIterator.hasNext()){
				final ShopCart shopCart=shopCartIterator.next();
				// Each row is added to the selection as it is drawn, so after any reload every
				// line in the cart counts as selected for delete or checkout.
				checkedGoods.put(shopCart.getGoodsNo()+"_"+shopCart.getParamMd5(), shopCart);
				View goodsItemView=inflater.inflate(R.layout.shop_mycart_goods_item, null);//加入小视图
				LinearLayout itemView=(LinearLayout)goodsItemView.findViewById(R.id.itemView);
				itemView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						// The detail screen is opened by goods id, not by goods number.
						bundle.putString("goods_id", shopCart.getGoodsId());
						intent.putExtras(bundle);
						intent.setClass(ShopCartActivity.this, ShopGoodsDetailActivity.class);
						startActivity(intent);
					}
				});				
				ImageView goodsPicImageView=(ImageView)goodsItemView.findViewById(R.id.goodsPicImageView);
				loadGoodsLogoImage(shopCart.getPicId(), goodsPicImageView);
				//商品标题
				TextView goodsTitleTextView=(TextView)goodsItemView.findViewById(R.id.goodsTitleTextView);
				goodsTitleTextView.setText(shopCart.getGoodsName());
				//其他信息
				TextView otherInfoValueTextView=(TextView)goodsItemView.findViewById(R.id.otherInfoValueTextView);
				otherInfoValueTextView.setText(shopCart.getSelectParameter());
				/**零售价格**/
				TextView goodsPriceTextView=(TextView)goodsItemView.findViewById(R.id.goodsPriceTextView);
				goodsPriceTextView.setText(getString(R.string.rmb)+shopCart.getPrice()+"元");
				//加入的商品数量
				final TextView goodsTotalEditText=(TextView)goodsItemView.findViewById(R.id.goodsTotalEditText);
				goodsTotalEditText.setText(String.valueOf(shopCart.getTotal()));
				goodsTotalEditText.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The tapped view is stored before the dialog opens, because the dialog's
						// OK handler updates whichever view this field holds.
						curChgGoodsNumTextView=goodsTotalEditText;
						showChgTotalDialog(shopCart.getGoodsNo(),shopCart.getParamMd5(),shopCart.getTotal());
					}
				});
				CheckBox selectCheckBox=(CheckBox)goodsItemView.findViewById(R.id.selectCheckBox);
				selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Keeps checkedGoods in step with the checkbox, using the same composite
						// key as above.
						if(isChecked){
							checkedGoods.put(shopCart.getGoodsNo()+"_"+shopCart.getParamMd5(), shopCart);
						}else{
							checkedGoods.remove(shopCart.getGoodsNo()+"_"+shopCart.getParamMd5());
						}
					}
				});
				goodsListView.addView(goodsItemView);
			}
			this.goodsListView.addView(convertView);
		}
	}
	/**
	 * 获取商品LOGO图片
	 * @param imgID
	 * @param goodsLogoImageView
	 */
	public void loadGoodsLogoImage(final String imgID,final ImageView goodsLogoImageView){
		/**先验证本地有无缓存**/
		final String imgUrl="http://api.shop.example/image/show?id="+imgID;
		// The cache file name is the image id plus ".jpg". A hit is decoded from disk; a miss is
		// downloaded and then saved under this same path, so the next call finds it locally.
		final String localImgPath=SystemConfig.GOODS_PIC_STORE_PATH+imgID+".jpg";
		File newFile=new File(localImgPath);		
		if(newFile.exists()){
			GlobalHelper.outLog("商品LOGO图片存在,PATH:"+localImgPath, 0, GlobalHelper.class.getName());
			Thread getLOGOImageThread=new Thread(){
				@Override
				public void run() {
					//加载图片
					Drawable drawable=Drawable.createFromPath(localImgPath);
					//加载完成后将图片通过消息机制通知更新UI
					RemoteImageLoad remoteImageLoad=new RemoteImageLoad();
					remoteImageLoad.setImageView(goodsLogoImageView);
					remoteImageLoad.setDrawable(drawable);
					Message message=new Message();
					message.obj=remoteImageLoad;
					// Hands the decoded drawable and its target view to the main-thread handler.
					showGoodsLogoImageHandler.sendMessage(message);
				}
			};
			getLOGOImageThread.start();
		}else{
			GlobalHelper.outLog("从远程获取商品LOGO图片,URL:"+imgUrl, 0, GlobalHelper.class.getName());
			Thread getLOGOImageThread=new Thread(){
				@Override
				public void run() {
					try {
						//加载图片
						InputStream inputStream = new URL(imgUrl).openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(inputStream, imgID+".jpg");
						} finally {
							inputStream.close();
						}
						//存储图片
						Bitmap bitmap=ImageUtils.drawableToBitmap(drawable);
						// The downloaded image is converted to a bitmap and written to the cache
						// directory under the name that the exists() check looks for.
						GlobalHelper.saveBitmpFile(bitmap, SystemConfig.GOODS_PIC_STORE_PATH, imgID+".jpg");
						//加载完成后将图片通过消息机制通知更新UI
						RemoteImageLoad remoteImageLoad=new RemoteImageLoad();
						remoteImageLoad.setImageView(goodsLogoImageView);
						remoteImageLoad.setDrawable(drawable);
						Message message=new Message();
						message.obj=remoteImageLoad;
						showGoodsLogoImageHandler.sendMessage(message);
					} catch (Exception e) {
						// On any download, decode or save failure, the trace is printed and no
						// message is sent, so the row keeps whatever image it already had.
						e.printStackTrace();
					}
				}
			};
			getLOGOImageThread.start();
		}
	}
	/**
	 * 加载本地购物车
	 */
	private void loadLocalShopCart() {
		String localShopCartJson=SystemConfig.getShopCart(this);		
		// An empty or missing stored string leaves localShopCartMap unchanged.
		if(!TextUtils.isEmpty(localShopCartJson)){
			JSONObject shopCartJsonObject;
			try {
				shopCartJsonObject = new JSONObject(localShopCartJson);
				Iterator<String> keyIterator=shopCartJsonObject.keys();
				while(keyIterator.hasNext()){
					// Each top-level key maps to an object of variants keyed by paramMd5, and each
					// variant object holds the fields of one ShopCart.
					String goodsIdKey=keyIterator.next();
					JSONObject goodsMapJsonObj=shopCartJsonObject.getJSONObject(goodsIdKey);
					Iterator<String> iterator2=goodsMapJsonObj.keys();
					HashMap<String, ShopCart> subShopCartMap=new HashMap<String, ShopCart>();
					while(iterator2.hasNext()){
						String paramMD5Key=iterator2.next();
						JSONObject shopCartJsonObj=goodsMapJsonObj.getJSONObject(paramMD5Key);
						ShopCart shopCart=new ShopCart();
						shopCart.setGoodsId(shopCartJsonObj.getString("goodsId"));
						shopCart.setGoodsName(shopCartJsonObj.getString("goodsName"));
						shopCart.setGoodsNo(shopCartJsonObj.getString("goodsNo"));
						shopCart.setBestLowPay(shopCartJsonObj.getDouble("bestLowPay"));
						shopCart.setCouponAble(shopCartJsonObj.getBoolean("couponAble"));
						shopCart.setPicId(shopCartJsonObj.getString("picId"));
						shopCart.setExPrice(shopCartJsonObj.getDouble("exPrice"));
						shopCart.setParamMd5(shopCartJsonObj.getString("paramMd5"));
						shopCart.setPrice(shopCartJsonObj.getDouble("price"));
						shopCart.setSelectParameter(shopCartJsonObj.getString("selectParameter"));
						shopCart.setTotal(shopCartJsonObj.getInt("total"));
						shopCart.setUserId(shopCartJsonObj.getString("userId"));
						shopCart.setSendType(shopCartJsonObj.getInt("sendType"));
						subShopCartMap.put(paramMD5Key, shopCart);						
					}
					// Existing entries are overwritten per key; the map is not cleared before
					// parsing.
					localShopCartMap.put(goodsIdKey, subShopCartMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 确认删除购物车中选中的商品
	 */
	private void showDelGoodsSureDialog() {
		final Dialog dialog=new PublicDialog(this, R.style.PubDialogStyle);
		dialog.show();
		TextView msg=(TextView)dialog.findViewById(R.id.msgTextView);
		msg.setText(getString(R.string.prompt_delete_msg));
		Button ok_but=(Button)dialog.findViewById(R.id.sureButton);
		ImageView closeButton=(ImageView)dialog.findViewById(R.id.closeDialogButton);
		ok_but.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				// Removes every selected line from the cart map, saves the result, reloads the
				// list and notifies an open goods detail screen, if there is one.
				Iterator<String> iterator=checkedGoods.keySet().iterator();
				while(iterator.hasNext()){
					// Splits the composite key back into goods number and paramMd5. For example,
					// "A100_9f3c" gives temp[0] = "A100" and temp[1] = "9f3c".
					String[] temp=iterator.next().split("_");									
					localShopCartMap.get(temp[0]).remove(temp[1]);
					if(localShopCartMap.get(temp[0]).size()==0){
						localShopCartMap.remove(temp[0]);//如果该商品全部删除完了，则移除
					}
				}
				String json=JsonUtil.toJson(localShopCartMap);
				SystemConfig.setShopCart(ShopCartActivity.this, json);
				syncLoadShopCartList();
				// Null when no detail screen has registered its handler; the message tells that
				// screen to reread the stored cart.
				if(ShopGoodsDetailActivity.reloadLocalShopCartHandler!=null){
					ShopGoodsDetailActivity.reloadLocalShopCartHandler.sendEmptyMessage(0);
				}
				// The selection is cleared after deletion so that removed lines cannot be
				// submitted again.
				checkedGoods.clear();
				dialog.dismiss();					
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				dialog.dismiss();					
			}
		});		
	}
	/**
	 * 显示修改购物商品数量对话框
	 */
	private void showChgTotalDialog(final String goodsNo,final String paramMD5Key,final int total) {
		final Dialog dialog=new ChangeGoodsTotalDialog(this, R.style.PubDialogStyle);
		dialog.show();
		TextView tv=(TextView)dialog.findViewById(R.id.dialogTitleTextView);
		tv.setText("修改购买商品数量");
		Button addButton=(Button)dialog.findViewById(R.id.addButton);//加法
		Button minusButton=(Button)dialog.findViewById(R.id.minusButton);//减法		
		final EditText totalEditText=(EditText)dialog.findViewById(R.id.totalEditText);//数量输入框
		// The field starts at the line's current quantity; the plus and minus buttons edit this
		// text rather than the cart itself.
		totalEditText.setText(String.valueOf(total));
		addButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String temp=totalEditText.getText().toString();
				if(TextUtils.isEmpty(temp)){
					GlobalHelper.outScreenMessage(ShopCartActivity.this, "请填写商品数量", Toast.LENGTH_SHORT);
				}else{
					int total=Integer.parseInt(temp);
					// Plus adds one to whatever number is typed. For example, 3 becomes 4.
					total++;
					totalEditText.setText(String.valueOf(total));
				}							
			}
		});
		minusButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String temp=totalEditText.getText().toString();
				if(TextUtils.isEmpty(temp)){
					GlobalHelper.outScreenMessage(ShopCartActivity.this, "请填写商品数量", Toast.LENGTH_SHORT);
				}else{
					int total=Integer.parseInt(temp);
					// Minus never goes below 1: 3 becomes 2, while 1 (or 0) is set to 1.
					if(total>1){
						total--;
						totalEditText.setText(String.valueOf(total));
					}else{
						totalEditText.setText("1");
					}					
				}							
			}
		});
		Button ok_but=(Button)dialog.findViewById(R.id.sure_but);
		ImageView closeButton=(ImageView)dialog.findViewById(R.id.closeDialogButton);
		ok_but.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				// An empty field is refused with a toast and the dialog stays open.
				String temp=totalEditText.getText().toString();
				if(TextUtils.isEmpty(temp)){
					GlobalHelper.outScreenMessage(ShopCartActivity.this, "请填写商品数量", Toast.LENGTH_SHORT);
					return;
				}
				// The typed value becomes the line's new total in the cart map, which is then
				// saved as JSON.
				int newGoodsNum=Integer.parseInt(temp);			
				HashMap<String, ShopCart> hashMap=localShopCartMap.get(goodsNo);
				ShopCart updateShopCart=hashMap.get(paramMD5Key);
				updateShopCart.setTotal(newGoodsNum);
				hashMap.put(paramMD5Key, updateShopCart);
				localShopCartMap.put(goodsNo, hashMap);
				String json=JsonUtil.toJson(localShopCartMap);
				SystemConfig.setShopCart(ShopCartActivity.this, json);
				// Tells an open goods detail screen to reload, because the stored cart has
				// changed.
				if(ShopGoodsDetailActivity.reloadLocalShopCartHandler!=null){
					ShopGoodsDetailActivity.reloadLocalShopCartHandler.sendEmptyMessage(0);
				}
				if(checkedGoods.containsKey(paramMD5Key)){
					ShopCart shopCart=checkedGoods.get(paramMD5Key);
					shopCart.setTotal(newGoodsNum);
					checkedGoods.put(paramMD5Key, shopCart);
				}
				// Only the single row stored in curChgGoodsNumTextView is updated; the list is not
				// rebuilt.
				curChgGoodsNumTextView.setText(String.valueOf(newGoodsNum));
				dialog.dismiss();					
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				dialog.dismiss();					
			}
		});		
	}
}
