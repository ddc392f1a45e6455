/*
 * Shows the signed-in member's coupons as a list of expandable rows. onCreate sets up the views,
 * the click listeners and a main-thread Handler, in that order, and then calls load(). load()
 * fetches the list on a worker thread, stores it in couponsList and sends an empty message. The
 * Handler then either builds the rows through showCouponsList() or shows the empty-state view, and
 * hides the loading view. Each row can expand a rule panel, and a record panel for coupons usable
 * across several orders that have use records. The reload view and the reload button both call
 * load() again, which rebuilds every row.
 */
package com.nordalix.client.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.helper.CouponsHelper;
import com.nordalix.client.model.Coupons;
import com.nordalix.client.model.CouponsActionDealer;
import com.nordalix.client.model.CouponsUseRecord;
import com.nordalix.client.model.RuleGoods;
import com.nordalix.client.model.RuleGoodsCategory;

import java.util.ArrayList;

/**
 * 用户代金券列表
 */
public class MyCouponsListActivity extends BaseActivity implements BaseInterface {

	TextView navTitleTextView;//标题栏文字
	LinearLayout reloadView,noDataView;
	LinearLayout dataLoadingView;
	LinearLayout couponsListView;
	LinearLayout backBut;//返回按钮
	LinearLayout reloadButton;
	ScrollView couponsScrollView;
	
	/**
	 * Replaced as a whole by the worker thread in load() and read on the main thread by
	 * showDataHandler. It becomes null if the helper returns null, and the handler checks for that
	 * before building rows.
	 */
	ArrayList<Coupons> couponsList = new ArrayList<Coupons>();
	
	/**
	 * Created in handler(), which must run before load() because the worker thread sends to it. It
	 * is built on the main thread with no explicit Looper, so its handleMessage runs on the main
	 * thread, where views may be changed.
	 */
	Handler showDataHandler;//处理数据
	
	/**
	 * Read when the activity object is constructed, before init() runs. It stays null when
	 * BusinessInfo.memberInfo is not set at that point.
	 */
	String userId = BusinessInfo.memberInfo == null ? null : BusinessInfo.memberInfo.getId();//会员ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_coupons_list);
		
		// The order matters: init() finds the views that event() attaches listeners to, and the
		// handler must exist before load() starts the thread that messages it.
		init();
		
		event();
		
		handler();
		
		load();
	}
	

		@Override
	public void init() {

		// finish() only asks the system to close the activity, so the view lookups below still
		// run.
		if(BusinessInfo.memberInfo == null)
			this.finish();
		
		navTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText("我的代金券");
		
		reloadButton = (LinearLayout)findViewById(R.id.customButton2);
		reloadButton.setVisibility(View.VISIBLE);
		
		backBut = (LinearLayout)findViewById(R.id.backButton);
		couponsScrollView = (ScrollView) findViewById(R.id.couponsScrollView);
		couponsListView = (LinearLayout) findViewById(R.id.couponsListView);
		reloadView = (LinearLayout) findViewById(R.id.reloadView);
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
	
	}

	
	/**
	 * 加载会员代金券
	 */
	private void load() {
		// Showing the loading view on each call also covers reloads, since the handler hid it
		// after the previous fetch.
		if(!dataLoadingView.isShown())
			dataLoadingView.setVisibility(View.VISIBLE);
			
	
		// The fetch runs off the main thread and hands its result back only through
		// showDataHandler. Each tap on reload starts another thread, which replaces couponsList
		// when it finishes.
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				couponsList = CouponsHelper.getUserCouponsList(userId);
				showDataHandler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}



	@Override
	public void event() {
		backBut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MyCouponsListActivity.this.finish();
			}
			
		});
		
		reloadView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				load();
			}
			
		});
		
		reloadButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				load();
			}
			
		});
		
		
	}

	@Override
	public void handler() {
		showDataHandler = new Handler(){
			public void handleMessage(Message msg){
				// A null result and an empty result both lead to the empty-state view. The loading
				// view is hidden in either branch.
				if(couponsList != null && couponsList.size() > 0 ){
					showCouponsList();
					couponsScrollView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}else{
					couponsScrollView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				
				dataLoadingView.setVisibility(View.GONE);
			}
		};
	}
	
	private void showCouponsList(){
		// Clearing first keeps a reload from adding a second copy of every row.
		couponsListView.removeAllViews();
		LayoutInflater inflater = this.getLayoutInflater();
		
		for(int i=0;i<couponsList.size();i++){
			final Coupons coupons = couponsList.get(i);
			
			final View convertView = inflater.inflate(R.layout.coupons_list_item, null);
			
			TextView couponsNameTextView = (TextView)convertView.findViewById(R.id.couponsNameTextView);
			couponsNameTextView.setText(coupons.getName());
			
			TextView moneyTextView = (TextView)convertView.findViewById(R.id.moneyTextView);
			TextView isSplitTextView = (TextView)convertView.findViewById(R.id.isSplitTextView);
			// Split coupons show the remaining balance and one-off coupons show the face value.
			// Both read getAmount(), so only the label changes; for example, an amount of 50 on a
			// split coupon reads "可用余额：" plus the currency sign plus "50元".
			if(coupons.isRuleSplit()){
				isSplitTextView.setText("可用于多个订单");
				moneyTextView.setText("可用余额："+ this.getString(R.string.rmb) + coupons.getAmount() +"元");
			}else{
				isSplitTextView.setText("一次性使用");
				moneyTextView.setText("面额：" + this.getString(R.string.rmb) + coupons.getAmount() +"元");
			}
			
			final LinearLayout showRuleView = (LinearLayout)convertView.findViewById(R.id.showRuleView);
			
			final LinearLayout ruleView = (LinearLayout)convertView.findViewById(R.id.ruleView);
			final ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
			showRuleView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// isShown() is true only while the panel and all its ancestors are visible.
					// Each tap either collapses the panel with the right arrow, or expands it with
					// a fade animation and the down arrow.
					if(ruleView.isShown()){
						ruleView.setVisibility(View.GONE);
						iconImageView.setImageDrawable(MyCouponsListActivity.this.getResources().getDrawable(R.drawable.right));
					}else{
						AnimationUtils animationUtils = new AnimationUtils();
						Animation animation=AnimationUtils.loadAnimation(MyCouponsListActivity.this, R.anim.fade);
						ruleView.setAnimation(animation);
						ruleView.setVisibility(View.VISIBLE);
						iconImageView.setImageDrawable(MyCouponsListActivity.this.getResources().getDrawable(R.drawable.down));
					}
				}
				
			});
			
			//1.单笔金额限制
			TextView ruleMoneyLimitTextView = (TextView)convertView.findViewById(R.id.ruleMoneyLimitTextView);
			// A rule amount of zero or below is shown as no per-item minimum.
			if(coupons.getRuleMoney() > 0){
				ruleMoneyLimitTextView.setText("1.订单中单个商品金额达到" + coupons.getRuleMoney() +"元及以上可以使用;");
			}else{
				ruleMoneyLimitTextView.setText("1.对商品金额没有限制;");
			}
			
			//2.使用限制(使用商家)
			TextView actionDealerListTextView = (TextView)convertView.findViewById(R.id.actionDealerListTextView);
			if(coupons.getActionDealerList() != null && coupons.getActionDealerList().size() > 0){
				
				CouponsActionDealer actionDealer = new CouponsActionDealer();
				StringBuffer actionDealersbuffer = new StringBuffer();
				
				// Dealer names are joined with commas and no separator after the last one; for
				// example, dealers A, B and C give "A,B,C".
				for(int j=0;j<coupons.getActionDealerList().size();j++){
					actionDealer = (CouponsActionDealer) coupons.getActionDealerList().get(j);
					actionDealersbuffer.append(actionDealer.getDealerName());
					if(j<coupons.getActionDealerList().size() - 1)
						actionDealersbuffer.append(",");
				}
				
				actionDealerListTextView.setText("2.支持此代金券的商家：\n  " + actionDealersbuffer.toString() + ";");
			}else{
				actionDealerListTextView.setText("2.支持此代金券的商家：没有限制");
			}
			
			//3.商品类别限制
			TextView ruleGoodsCategoryTextView = (TextView)convertView.findViewById(R.id.ruleGoodsCategoryTextView);
			if(coupons.getRuleGoodsCategory() != null && coupons.getRuleGoodsCategory().size() > 0){
				RuleGoodsCategory ruleGoodsCategory = new RuleGoodsCategory();
				StringBuffer ruleGoodsCategorysbuffer = new StringBuffer();
				
				// Category names are joined the same way as the dealer names: commas between them
				// and none after the last.
				for(int j=0;j<coupons.getRuleGoodsCategory().size();j++){
					ruleGoodsCategory = (RuleGoodsCategory) coupons.getRuleGoodsCategory().get(j);
					ruleGoodsCategorysbuffer.append(ruleGoodsCategory.getGoodsCategoryName());
					if(j<coupons.getRuleGoodsCategory().size() - 1)
						ruleGoodsCategorysbuffer.append(",");
				}
				
				ruleGoodsCategoryTextView.setText("3.只能购买以下类别的商品：\n  " + ruleGoodsCategorysbuffer.toString() + ";");
			}else{
				ruleGoodsCategoryTextView.setText("3.商品类别限制：无限制;");
			}
			
			//4.商品限制
			TextView ruleGoodsTextView = (TextView)convertView.findViewById(R.id.ruleGoodsTextView);
			if(coupons.getRuleGoods() != null && coupons.getRuleGoods().size() > 0){
				StringBuffer ruleGoodsbuffer = new StringBuffer();
				RuleGoods ruleGoods = new RuleGoods();
				// Goods names are separated by a comma plus a line break, so each name after the
				// first starts a new line; for example, X and Y give "X,\nY".
				for(int j=0;j<coupons.getRuleGoods().size();j++){
					ruleGoods = (RuleGoods) coupons.getRuleGoods().get(j);
					ruleGoodsbuffer.append(ruleGoods.getGoodsName());
					if(j<coupons.getRuleGoods().size() - 1){
						ruleGoodsbuffer.append(",\n");
					}
				}
				
				ruleGoodsTextView.setText("4.只能购买以下的商品：\n" + ruleGoodsbuffer + ";");
			}else{
				ruleGoodsTextView.setText("4.商品限制：无限制.");
			}
			
			
			
			//5.使用记录
			if(coupons.isRuleSplit() && coupons.getUseRecords() != null && coupons.getUseRecords().size() > 0){
				LinearLayout showUseRecordView = (LinearLayout)convertView.findViewById(R.id.showUseRecordView);
				showUseRecordView.setVisibility(View.VISIBLE);
				final LinearLayout useRecordListView = (LinearLayout)convertView.findViewById(R.id.useRecordListView);
				final ImageView iconImageView2 = (ImageView) convertView.findViewById(R.id.iconImageView2);
				
				// Works the same way as the rule panel toggle, with its own arrow icon.
				showUseRecordView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(useRecordListView.isShown()){
							useRecordListView.setVisibility(View.GONE);
							iconImageView2.setImageDrawable(MyCouponsListActivity.this.getResources().getDrawable(R.drawable.right));
						}else{
							AnimationUtils animationUtils = new AnimationUtils();
							Animation animation=AnimationUtils.loadAnimation(MyCouponsListActivity.this, R.anim.fade);
							useRecordListView.setAnimation(animation);
							useRecordListView.setVisibility(View.VISIBLE);
							iconImageView2.setImageDrawable(MyCouponsListActivity.this.getResources().getDrawable(R.drawable.down));
						}
					}
					
				});
				
				// Records are added in list order, one inflated row each, into the record panel,
				// which starts collapsed.
				for(int p=0;p<coupons.getUseRecords().size();p++){
					CouponsUseRecord useRecord = (CouponsUseRecord) coupons.getUseRecords().get(p);
					View useRecItemView = inflater.inflate(R.layout.coupons_use_record_list_item, null);
					
					TextView orderNoTextView = (TextView)useRecItemView.findViewById(R.id.orderNoTextView);
					orderNoTextView.setText("订单号:" + useRecord.getOrderNo());
					
					TextView splitMoneyTextView = (TextView)useRecItemView.findViewById(R.id.splitMoneyTextView);
					splitMoneyTextView.setText("分零金额:" + this.getString(R.string.rmb) + String.valueOf(useRecord.getUseMoney()) + "元");
					
					TextView orderDateTextView = (TextView)useRecItemView.findViewById(R.id.orderDateTextView);
					orderDateTextView.setText("使用日期:" + useRecord.getUseDate());
					
					useRecordListView.addView(useRecItemView);
				}
			}
			
			// Each row is added in couponsList order once all of its panels are filled.
			couponsListView.addView(convertView);
		}
	}
}
