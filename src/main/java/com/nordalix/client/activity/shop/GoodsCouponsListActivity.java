/*
 * Lists the vouchers a member can put on one goods line of an order, and reports each choice back
 * to ShopBuyCenterActivity through its static handlers. onCreate must call init, event, handler
 * and load in that order: init reads the intent extras and rebuilds selectedCouponsMap from JSON,
 * and load's worker thread posts to showDataHandler, which therefore has to exist first. The
 * handler renders rows on the main thread. A tap on a row sends a one-time coupon at once, asks
 * for an amount for a splittable one, or first asks to replace the coupon the goods already has.
 * Cancelling sends the goods key to cancelGoodsCouponsHandler.
 */
package com.nordalix.client.activity.shop;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.dialog.SetSplitMoneyDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.ShopHelper;
import com.nordalix.client.model.GoodsCoupons;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商品代金券列表
 *
 */
public class GoodsCouponsListActivity extends BaseActivity implements BaseInterface{
	
	/**
	 * 当前商品ID
	 */
	String goodsId = "";
	
	/**
	 * 当前商品金额(元)
	 */
	double goodsMoney = 0d;
	
	/**
	 * 用户ID
	 */
	String userId = "";
	
	/**
	 * 可用商品代金券
	 */
	HashMap<String,GoodsCoupons> goodsCoupons = new HashMap<String, GoodsCoupons>();
	
	/**
	 * 购物中心选中的代金券列表
	 */
	HashMap<String,GoodsCoupons> selectedCouponsMap = new HashMap<String, GoodsCoupons>();
	
	/**
	 * 选中的代金券JSON 根据它重新组成 selectedCouponsMap
	 */
	String selectedCouposMapJson = "";
	
	/**
	 * 选中一个代金券后 返回当前选中的代金券 否则返回"" (一商品一代金券)
	 */
	String curGoodsSelectedCoupons = "";
	
	/**
	 * 当前商品的Key
	 */
	String curGoodsKey = "";
	
	
	TextView navTitleTextView;
	
	LinearLayout backBut;
	
	ScrollView couponsScrollView;
	
	LinearLayout couponsListView;
	
	/**
	 * 重新加载View
	 */
	LinearLayout reloadView;
	
	/**
	 * 没有数据显示View
	 */
	LinearLayout noDataView;
	
	/**
	 * 数据加载中View
	 */
	LinearLayout dataLoadingView;


	/**
	 * 显示数据
	 */
	Handler showDataHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_goods_coupons_list);
		// The order matters: handler() must run before load(), because load's background thread
		// calls showDataHandler.sendEmptyMessage and would hit a null handler otherwise.
		init();
		event();
		handler();
		load();
	}

	@Override
	public void init() {
		// finish() only schedules closing, so init keeps running: the extras and views below are
		// still read, and userId stays "".
		if(BusinessInfo.memberInfo == null){
			finish();
		}
		else{
			userId = BusinessInfo.memberInfo.getId();
		}
		
		Bundle bundle = this.getIntent().getExtras();
		// Bundle.getString returns null for absent keys, so curGoodsSelectedCoupons may be null;
		// every later check uses TextUtils.isEmpty, which treats null like "".
		if(bundle != null && bundle.containsKey("goods_id")){
			goodsId = bundle.getString("goods_id");
			goodsMoney = bundle.getDouble("goods_money");
			curGoodsSelectedCoupons = bundle.getString("goods_used_coupons");
			curGoodsKey = bundle.getString("order_goods_key");
			selectedCouposMapJson = bundle.getString("selected_coupons_map");
			// Without a non-empty JSON string, selectedCouponsMap stays empty and no row is shown
			// as taken.
			if(!TextUtils.isEmpty(selectedCouposMapJson)){
				loadSelectedGoodsCouponsJson();
			}
		}
		else{
			finish();
		}
		
		navTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText("可用代金券");
		
		LinearLayout customBut1 = (LinearLayout) findViewById(R.id.customButton1);
		customBut1.setVisibility(View.GONE);
		LinearLayout customBut2 = (LinearLayout) findViewById(R.id.customButton2);
		customBut2.setVisibility(View.GONE);
		
		backBut = (LinearLayout) findViewById(R.id.backButton);
		
		couponsScrollView = (ScrollView) findViewById(R.id.couponsScrollView);
		
		couponsListView	= (LinearLayout) findViewById(R.id.couponsListView);
		
		reloadView = (LinearLayout) findViewById(R.id.reloadView);
		
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		
		dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
		
	}
	
	/**
	 * 加载数据
	 */
	private void load(){
		// The loading indicator is shown before the fetch and hidden again by showDataHandler in
		// every outcome.
		if(!dataLoadingView.isShown()){
			dataLoadingView.setVisibility(View.VISIBLE);
		}
		
		// The fetch runs off the UI thread. The result is written into the goodsCoupons field
		// there and only read after the empty message reaches the main-thread handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				goodsCoupons = ShopHelper.getGoodsCouponsList(userId, goodsId,goodsMoney);
				
				showDataHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void event() {
		
		backBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each tap on reload starts a new fetch thread, and showCouponsList clears the old rows
		// before adding new ones.
		reloadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				load();
			}
		});
		
	}

	@Override
	public void handler() {
		// A Handler built without a Looper binds to the current thread's looper. handler() runs
		// from onCreate, so handleMessage runs on the main thread and may touch views.
		showDataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// There are three outcomes. A null or empty result shows the default empty view. A
				// non-empty result whose coupons are all filtered out by showCouponsList (zero
				// rows) shows the empty view with a specific message. Otherwise the list is shown.
				if(goodsCoupons != null && goodsCoupons.size() > 0){
					showCouponsList();
					if(couponsListView.getChildCount() == 0){
						couponsScrollView.setVisibility(View.GONE);
						noDataView.setVisibility(View.VISIBLE);
						TextView errMsgTextView =  (TextView) noDataView.findViewById(R.id.errMsgTextView);
						errMsgTextView.setText("您当前没有代金券可用于购买该商品!");
					}
					else{
						couponsScrollView.setVisibility(View.VISIBLE);
						noDataView.setVisibility(View.GONE);
					}
				}
				else{
					couponsScrollView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				dataLoadingView.setVisibility(View.GONE);
			};
		};
		
	}

	
	/**
	 * 显示代金券列表
	 */
	private void showCouponsList(){
		// Rows are rebuilt from scratch, and the HashMap iteration order decides row order, so
		// that order is not fixed.
		couponsListView.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		Iterator<String> couponsKeyIterator = goodsCoupons.keySet().iterator();
		while(couponsKeyIterator.hasNext()){
			final String couponsKey = couponsKeyIterator.next();
			final GoodsCoupons coupons = goodsCoupons.get(couponsKey);
			// Unusable coupons get no row. Neither does a splittable coupon whose amount is 0.
			if(coupons.isUseAble()){
				if(coupons.isSplit() && coupons.getAmount() == 0){
					continue;
				}
				View convertView = inflater.inflate(R.layout.shop_goods_coupons_list_item, null);
				
				final LinearLayout itemView = (LinearLayout) convertView.findViewById(R.id.itemView);
				
				TextView couponsNameTextView = (TextView) convertView.findViewById(R.id.couponsNameTextView);
				couponsNameTextView.setText(coupons.getName());
				
				//已选
				final LinearLayout selectedFlagView = (LinearLayout) convertView.findViewById(R.id.selectedFlagView);
				final Button cancelUseButton = (Button) convertView.findViewById(R.id.cancelUseButton);
				TextView dotUseDescTextView = (TextView) convertView.findViewById(R.id.dotUseDescTextView);
				final LinearLayout dotUserDescView = (LinearLayout) convertView.findViewById(R.id.dotUseDescView);
				final ImageView ableFlagImageView = (ImageView) convertView.findViewById(R.id.ableFlagImageView);
				
				// setOnClickListener makes the view clickable, so the setClickable(false) below
				// for taken coupons must come after this call to take effect.
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//当前商品未曾选中代金券
						if(TextUtils.isEmpty(curGoodsSelectedCoupons)){
							//不可分零
							if(!coupons.isSplit()){
								Message message = new Message();
								message.obj = coupons;
								if(ShopBuyCenterActivity.setOneGoodsCouponsHandler != null){
									ShopBuyCenterActivity.setOneGoodsCouponsHandler.sendMessage(message);
								}
								finish();
							}
							else{
								setCouponsSplitMoneyDialog(coupons);
							}
						}
						else{//当前商品曾选中代金券
							//查看是否使用当前的代金券直接替换原有的代金券
							showGoodsNewSelectCouponsSureDialog(coupons,curGoodsSelectedCoupons);
						}
					}
				});
				
				// selectedCouponsMap is looked up by coupon id. A taken coupon gets the disabled
				// icon. If it is taken by this goods line (same orderGoodsKey), it shows the
				// selected flag and a cancel button. If another goods line holds it, it shows a
				// note instead.
				if(selectedCouponsMap.containsKey(coupons.getId())){
					itemView.setClickable(false);
					ableFlagImageView.setImageDrawable(getResources().getDrawable(R.drawable.coupon_disable));
					//查看此代金券是否使用再当前商品上
					if(selectedCouponsMap.get(coupons.getId()).getOrderGoodsKey().equals(curGoodsKey)){
						selectedFlagView.setVisibility(View.VISIBLE);
						//取消当前商品使用此代金券
						cancelUseButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showCancelUseCouponsSureDialog(itemView,coupons);
							}
						});
					}
					else{
						dotUseDescTextView.setText("此代金券已用于订单中其它商品");
						dotUserDescView.setVisibility(View.VISIBLE);
					}
				}
				else{
					itemView.setClickable(true);
				}
				
				TextView moneyTextView = (TextView) convertView.findViewById(R.id.moneyTextView);
				if(coupons.isSplit()){
					if(selectedCouponsMap.containsKey(coupons.getId())){
						// For a splittable coupon already chosen, the balance comes from the
						// selected copy, which carries what is left after earlier splits rather
						// than the freshly loaded value.
						moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元，可用余额："+getString(R.string.rmb)+selectedCouponsMap.get(coupons.getId()).getSplitedBalanceMoney()+"元");
					}
					else{
						moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元，可用余额："+getString(R.string.rmb)+coupons.getSplitedBalanceMoney()+"元");
					}
					
				}
				else{
					moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元");
				}
				
				TextView isSplitTextView = (TextView) convertView.findViewById(R.id.isSplitTextView);
				if(coupons.isSplit()){
					isSplitTextView.setText("可用于多个订单");
				}
				else{
					isSplitTextView.setText("一次性使用");
				}
				
				
				
				couponsListView.addView(convertView);
			}
		}
	}


	/**
	 * 解析选中的代金券JSON数据到selectedCouponsMap
	 */
	private void loadSelectedGoodsCouponsJson(){
		// Each JSON entry must hold all nine fields. A missing or mistyped one throws
		// JSONException, which ends parsing, while entries already put into the map stay.
		try {
			JSONObject jsonObject = new JSONObject(selectedCouposMapJson);
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				JSONObject couponsJsonObj = jsonObject.getJSONObject(key);
				
				GoodsCoupons goodsCoupons = new GoodsCoupons();
				goodsCoupons.setAmount(couponsJsonObj.getInt("amount"));
				goodsCoupons.setDotUseDesc(couponsJsonObj.getString("dotUseDesc"));
				goodsCoupons.setId(couponsJsonObj.getString("id"));
				goodsCoupons.setName(couponsJsonObj.getString("name"));
				goodsCoupons.setSplit(couponsJsonObj.getBoolean("isSplit"));
				goodsCoupons.setUseAble(couponsJsonObj.getBoolean("isUseAble"));
				goodsCoupons.setOrderGoodsKey(couponsJsonObj.getString("orderGoodsKey"));
				goodsCoupons.setSplitMoney(couponsJsonObj.getDouble("splitMoney"));
				goodsCoupons.setSplitedBalanceMoney(couponsJsonObj.getDouble("splitedBalanceMoney"));
				
				selectedCouponsMap.put(key, goodsCoupons);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消当前商品使用此代金券 确认对话框
	 */
	private void showCancelUseCouponsSureDialog(final View view,final GoodsCoupons coupons){
		Dialog dialog = new PublicDialog(GoodsCouponsListActivity.this,R.style.PubDialogStyle);
		dialog.show();
		
		TextView msgTextView = (TextView) dialog.findViewById(R.id.msgTextView);
		msgTextView.setText("您确定要取消使用此代金券吗?");
		
		final Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		
		final ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
		final Dialog dialog2 = dialog;
		ok_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//移除
				GoodsCoupons goodsCoupons = selectedCouponsMap.get(coupons.getId());
				
				Message message = new Message();
				message.obj = goodsCoupons.getOrderGoodsKey();
				if(ShopBuyCenterActivity.cancelGoodsCouponsHandler != null){
					ShopBuyCenterActivity.cancelGoodsCouponsHandler.sendMessage(message);
				}
				
				GlobalHelper.outScreenMessage(GoodsCouponsListActivity.this,"操作成功!",Toast.LENGTH_SHORT);
				
				// The row is updated in place instead of reloading: the selected flag is hidden,
				// the normal icon restored and the row made clickable again.
				final LinearLayout itemView = (LinearLayout) view.findViewById(R.id.itemView);
				
				final LinearLayout selectedFlagView = (LinearLayout) view.findViewById(R.id.selectedFlagView);
				selectedFlagView.setVisibility(View.GONE);
				
				final ImageView ableFlagImageView = (ImageView) view.findViewById(R.id.ableFlagImageView);
				ableFlagImageView.setImageDrawable(getResources().getDrawable(R.drawable.coupon));
				
				itemView.setClickable(true);
				// The new listener skips the replace-confirm branch, matching the no-coupon state
				// that curGoodsSelectedCoupons = "" below sets up.
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!coupons.isSplit()){
							Message message = new Message();
							message.obj = coupons;
							if(ShopBuyCenterActivity.setOneGoodsCouponsHandler != null){
								ShopBuyCenterActivity.setOneGoodsCouponsHandler.sendMessage(message);
							}
							finish();
						}
						else{
							setCouponsSplitMoneyDialog(coupons);
						}
					}
				});
				
				TextView moneyTextView = (TextView) view.findViewById(R.id.moneyTextView);
				if(coupons.isSplit()){
					// The entry is still in selectedCouponsMap here, because removal happens
					// further down, so a splittable coupon still shows the selected copy's
					// balance.
					if(selectedCouponsMap.containsKey(coupons.getId())){
						moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元，可用余额："+getString(R.string.rmb)+selectedCouponsMap.get(coupons.getId()).getSplitedBalanceMoney()+"元");
					}
					else{
						moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元，可用余额："+getString(R.string.rmb)+coupons.getSplitedBalanceMoney()+"元");
					}
				}
				else{
					moneyTextView.setText("面额："+getString(R.string.rmb)+coupons.getAmount()+"元");
				}
				
				// Removal uses curGoodsSelectedCoupons as the key. Clearing that field afterwards
				// makes later taps on any row take the no-coupon path.
				selectedCouponsMap.remove(curGoodsSelectedCoupons);
				curGoodsSelectedCoupons = "";
				
				dialog2.dismiss();
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
	}
	
	/**
	 * 设置代金券分零金额
	 */
	private void setCouponsSplitMoneyDialog(final GoodsCoupons coupons){
		Dialog dialog = new SetSplitMoneyDialog(GoodsCouponsListActivity.this,R.style.PubDialogStyle);
		dialog.show();
		
		TextView dialogTitleTextView = (TextView) dialog.findViewById(R.id.dialogTitleTextView);
		dialogTitleTextView.setText("设定代金券分零金额");
		
		final Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		
		final ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
		
		final Dialog dialog2 = dialog;
		
		TextView couponsNameTextView = (TextView) dialog.findViewById(R.id.couponsNameTextView);
		// The dialog shows both the goods amount and the coupon's remaining balance, so the user
		// can pick a whole number between 1 and that balance.
		couponsNameTextView.setText("商品金额:"+getString(R.string.rmb)+goodsMoney+"元"+"\n"+"代金券可用余额:"+getString(R.string.rmb)+coupons.getSplitedBalanceMoney()+"元");
		final EditText splitMoneyEditText = (EditText) dialog.findViewById(R.id.splitMoneyEditText);
		
		ok_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(splitMoneyEditText.getText())){
					// Only whole numbers are accepted. The range is 1 to the available balance. For
					// example, a balance of 100 and an input of 30 give splitMoney 30 and a
					// balance of 70.
					int temp;
					try{
						temp = Integer.parseInt(splitMoneyEditText.getText().toString());
					}catch(NumberFormatException e){
						temp = 0;
					}
					if(temp > 0 && temp <= coupons.getSplitedBalanceMoney()){
						//移除先前代金券
						if(!TextUtils.isEmpty(curGoodsSelectedCoupons)){
							Message cancelMessage = new Message();
							cancelMessage.obj = selectedCouponsMap.get(curGoodsSelectedCoupons).getOrderGoodsKey();
							if(ShopBuyCenterActivity.cancelGoodsCouponsHandler != null){
								ShopBuyCenterActivity.cancelGoodsCouponsHandler.sendMessage(cancelMessage);
							}
						}
						Message message = new Message();
						// This changes the coupon object held in goodsCoupons. For example, a
						// balance of 100 with 30 entered leaves 70 on that object as well as in
						// the sent message.
						coupons.setSplitMoney(temp);
						coupons.setSplitedBalanceMoney(coupons.getSplitedBalanceMoney()-temp);
						message.obj = coupons;
						if(ShopBuyCenterActivity.setOneGoodsCouponsHandler != null){
							ShopBuyCenterActivity.setOneGoodsCouponsHandler.sendMessage(message);
						}
						finish();
						
						dialog2.dismiss();
					}else{
						// Unparseable, zero, negative or too-large input keeps the dialog open
						// with this error. Only empty input gets the longer message below.
						splitMoneyEditText.setError("请输入大于0且小于或等于代金券余额整数");
					}
				}else{
					splitMoneyEditText.setError("请输入大于0且小于或等于代金券余额整数,或者点击对话框右上角关闭按钮。");
				}
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
	}
	
	/**
	 * 查看是否使用当前的代金券直接替换原有的代金券 --一商品一代金券
	 */
	private void showGoodsNewSelectCouponsSureDialog(final GoodsCoupons newCoupons,final String oldCouponsId){
		Dialog dialog = new PublicDialog(GoodsCouponsListActivity.this,R.style.PubDialogStyle);
		dialog.show();
		
		TextView msgTextView = (TextView) dialog.findViewById(R.id.msgTextView);
		msgTextView.setText("您确定使用当前代金券替换商品先前已选择的代金券吗?");
		
		final Button ok_but = (Button) dialog.findViewById(R.id.sureButton);
		
		final ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
		final Dialog dialog2 = dialog;
		ok_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//移除先前代金券
				GoodsCoupons goodsCoupons = selectedCouponsMap.get(oldCouponsId);
				
				Message message = new Message();
				message.obj = goodsCoupons.getOrderGoodsKey();
				
				// A split coupon needs an amount first. The split dialog removes the previous
				// coupon, sends the selection and closes the screen itself.
				if(newCoupons.isSplit()){
					setCouponsSplitMoneyDialog(newCoupons);
					dialog2.dismiss();
				}
				else{
					// The old coupon's cancel is sent before the new coupon's selection, and the
					// screen closes after both.
					if(ShopBuyCenterActivity.cancelGoodsCouponsHandler != null){
						ShopBuyCenterActivity.cancelGoodsCouponsHandler.sendMessage(message);
					}
					Message message2 = new Message();
					message2.obj = newCoupons;
					if(ShopBuyCenterActivity.setOneGoodsCouponsHandler != null){
						ShopBuyCenterActivity.setOneGoodsCouponsHandler.sendMessage(message2);
					}
					
					GlobalHelper.outScreenMessage(GoodsCouponsListActivity.this,"操作成功!",Toast.LENGTH_SHORT);
					dialog2.dismiss();
					finish();
				}
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
	}
	
}
