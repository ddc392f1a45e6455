/*
 * Shows one activity's details as a ViewPager of three or four tabs, and each tab page hosts a
 * child activity started through a LocalActivityManager. onCreate calls init, handler, event and
 * load in that order: init reads the "aid" extra and finds the views, handler creates the handlers
 * on the main thread, event wires the buttons, and load fetches the detail on a worker thread.
 * When the fetch finishes, showDataHandle builds the tab titles, tab strip and page shells from
 * curActInfo and attaches the adapter. The adapter's setPrimaryItem then fills each page only when
 * it first becomes current.
 */
package com.nordalix.client.activity.active;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.community.CommunityActivity;
import com.nordalix.client.activity.shop.ShopSearchGoodsListActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.ActiveInfo;
import com.nordalix.client.model.GoodsInfo;
import com.nordalix.client.model.TabView;
import com.nordalix.client.model.UserActionFollow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * viewTitles and viewList are parallel lists: title i labels page i, and both the tab strip and
 * the pager index into them by position.
 */
public class ActiveDetailActivity extends BaseActivity implements BaseInterface {

	LinearLayout dataLoadingView;

	LinearLayout noDataView;

	LinearLayout commentButton;

	ViewPager viewPager;

	LinearLayout tabListView;

	Button joinActiveButton;
	
	LinearLayout bootomToolBarView;

	/**
	 * The fixed action and model labels written into every user-action record by saveUserAction.
	 */
	String _ACTION = "detail";
	String _MODEL = "active";

	/**
	 * Each tab page's content is the decor view of an activity started through this manager under
	 * a fixed id, so it must exist before loadTabView runs.
	 */
	LocalActivityManager mLocalActivityManager;

	/**
	 * The activity id from the "aid" extra, passed to the detail fetch, the comment and community
	 * pages, the join screen and the action record.
	 */
	String curActID;

	Bundle bundle;

	ArrayList<TabView> viewTitles = new ArrayList<TabView>();

	ArrayList<View> viewList = new ArrayList<View>();

	/**
	 * curPos is the page the pager last made primary and tells loadTabView which page to fill;
	 * curTabNo starts at -1, so no point image is marked current until it is set.
	 */
	int curPos = 0, curTabNo = -1;

	ActiveInfo curActInfo;

	/**
	 * Both handlers are created in handler() on the main thread, so a message sent from load's
	 * worker thread runs its UI work on the main thread.
	 */
	Handler showDataHandle, tagPointHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_detail);
		init();
		handler();
		event();
		load();
		// Records the visit as soon as load has started the fetch, without waiting for the result.
		saveUserAction(curActID);
	}

	@Override
	public void init() {
		mLocalActivityManager = getLocalActivityManager();

		bundle = getIntent().getExtras();

		// With no extras there is no activity id, so a short toast is shown and the activity is
		// finished.
		if (bundle == null) {
			GlobalHelper.outScreenMessage(ActiveDetailActivity.this, "参数错误", Toast.LENGTH_SHORT);
			finish();
		}else {
			curActID = bundle.getString("aid");
		}
		
		dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
		noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
		commentButton = (LinearLayout) findViewById(R.id.commentButton);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabListView = (LinearLayout) findViewById(R.id.tabListView);
		joinActiveButton = (Button) findViewById(R.id.joinActiveButton);
		bootomToolBarView = (LinearLayout) findViewById(R.id.bootomToolBarView);
	}

	/**
	 * Builds the page shells: three scroll-view pages with ids 1 to 3, plus a fourth plain page
	 * only for the same category id tested in initTabTitle, so pages and titles stay equal in
	 * number. It reads curActInfo, so it runs only after a successful fetch.
	 */
	private void initTabView() {
		LayoutInflater inflater = getLayoutInflater();

		// PageView 一
		View view1 = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		view1.setId(1);
		view1.setOnTouchListener(new ScrollViewOnTouchListener());
		viewList.add(view1);

		// PageView 二
		View view2 = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		view2.setId(2);
		view2.setOnTouchListener(new ScrollViewOnTouchListener());
		viewList.add(view2);

		// PageView 三
		View view3 = inflater.inflate(R.layout.subview_custom_scroll_view, null);
		view3.setId(3);
		view3.setOnTouchListener(new ScrollViewOnTouchListener());
		viewList.add(view3);

		// PageView 四
		if (curActInfo.getCataId().equals("4fbafe3f504a130c0c00000e")) {
			View view4 = inflater.inflate(R.layout.subview_custom_view, null);
			view4.setId(4);
			view4.setOnTouchListener(new ScrollViewOnTouchListener());
			viewList.add(view4);
		}
	}

	/**
	 * Fills only the page at curPos, and only while its CustomView container is still empty.
	 * Repeated calls from setPrimaryItem therefore never start a child activity twice. Each
	 * child's view is sized to fill the page with weight 1 before it is added.
	 */
	private void loadTabView() {
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		if (curPos == 0) {
			LinearLayout customView = ((LinearLayout) viewList.get(curPos).findViewById(R.id.CustomView));
			
			if(customView.getChildCount() <= 0){
				Intent intent = new Intent(ActiveDetailActivity.this, ActiveDetailForBaseInfoActivity.class);
				// The first page passes the whole incoming bundle through to the base-info
				// activity.
				intent.putExtras(bundle);
				
				mParams.weight = 1; 
				View view = mLocalActivityManager.startActivity(ActiveDetailForBaseInfoActivity.class.getSimpleName(), intent).getDecorView();
				view.setLayoutParams(mParams);
				customView.addView(view);
			}
		}

		if (curPos == 1) {
			LinearLayout customView = ((LinearLayout) viewList.get(curPos).findViewById(R.id.CustomView));
			
			if(customView.getChildCount() <= 0){

				Intent intent = new Intent(ActiveDetailActivity.this, ActiveDetailForCommentListActivity.class);
	
				// This local bundle shadows the field; the comment list receives only "aid".
				Bundle bundle = new Bundle();
				bundle.putString("aid", curActID);
				
				intent.putExtras(bundle);
	
				mParams.weight = 1;
				View view = mLocalActivityManager.startActivity(ActiveDetailForCommentListActivity.class.getSimpleName(), intent)
						.getDecorView();
				view.setLayoutParams(mParams);
				customView.addView(view);
			}
		}

		if (curPos == 2) {
			LinearLayout customView = ((LinearLayout) viewList.get(curPos).findViewById(R.id.CustomView));
			
			if(customView.getChildCount() <= 0){
				// Goods ids are joined with commas and no trailing comma. For example, goods with
				// ids a, b and c give "a,b,c", while a single item gives just its id. With no
				// goods list, a no-data view with a message is shown instead.
				if (curActInfo.getGoods() != null) {
					StringBuffer sBuffer = new StringBuffer();
	
					Iterator<GoodsInfo> iterator = curActInfo.getGoods().iterator();
	
					while (iterator.hasNext()) {
						sBuffer.append(iterator.next().getId());
						// A comma is appended only when another element follows.
						if (iterator.hasNext()) {
							sBuffer.append(",");
						}
					}
	
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("goods_ids", sBuffer.toString());
	
					intent.putExtras(bundle);
					intent.setClass(ActiveDetailActivity.this, ShopSearchGoodsListActivity.class);
	
					mParams.weight = 1;
					// The string passed to startActivity is the id under which the manager tracks
					// this embedded activity.
					View view = mLocalActivityManager.startActivity(ShopSearchGoodsListActivity.class.getName(), intent).getDecorView();
					view.setLayoutParams(mParams);
					customView.addView(view);
				} else {
					LayoutInflater inflater = getLayoutInflater();
	
					View view = inflater.inflate(R.layout.subview_no_data, null);
					mParams.weight = 1;
					view.setLayoutParams(mParams);
					TextView errMsgTextView = (TextView) view.findViewById(R.id.errMsgTextView);
					errMsgTextView.setText("该活动没有关联商品!");
					
					view.setVisibility(View.VISIBLE);
					customView.addView(view);
				}
			}
		}

		if (curPos == 3) {
			LinearLayout customView = ((LinearLayout) viewList.get(curPos).findViewById(R.id.CustomView));
			
			if(customView.getChildCount() <= 0){
				Intent intent = new Intent();
	
				Bundle bundle = new Bundle();
				bundle.putString("aid", curActID);
	
				intent.putExtras(bundle);
				intent.setClass(ActiveDetailActivity.this, CommunityActivity.class);
	
				mParams.weight = 1;
				View view = mLocalActivityManager.startActivity(CommunityActivity.class.getName(), intent).getDecorView();
				view.setLayoutParams(mParams);
				customView.addView(view);
			}
		}
	}

	/**
	 * Titles are added in the same order as the pages in initTabView, with the fourth added under
	 * the same category test.
	 */
	private void initTabTitle() {
		TabView tab0 = new TabView();
		tab0.setTabName(getString(R.string.act_tab_detail));
		viewTitles.add(tab0);

		TabView tab1 = new TabView();
		tab1.setTabName(getString(R.string.act_tab_comment));
		viewTitles.add(tab1);

		TabView tab2 = new TabView();
		tab2.setTabName("活动商品");
		viewTitles.add(tab2);
		
		if (curActInfo.getCataId().equals("4fbafe3f504a130c0c00000e")) {
			TabView tab3 = new TabView();
			tab3.setTabName(getString(R.string.act_tab_travels));
			viewTitles.add(tab3);
		}
	}

	/**
	 * 构建Tab标签
	 */
	private void buildTabItemListView() {
		Iterator<TabView> iterator = viewTitles.iterator();

		LayoutInflater inflater = getLayoutInflater();

		// Splits the screen width evenly between the tabs; for example, a width of 1080 with four
		// tabs gives items 270 wide.
		int scrW = Math.round(getScreenWidth() / viewTitles.size());// 屏幕宽度按标签数平分

		// Each tab item is 40 dp tall, converted to pixels.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(scrW, dip2px(ActiveDetailActivity.this, 40));// 每个标签占平分后的宽度

		int itemP = 0;
		for (; iterator.hasNext();) {
			// A final copy of the counter lets each click listener keep its own index, so tapping
			// the third tab moves the pager to page 2.
			final int pageIndex = itemP;

			TabView tabView = iterator.next();

			View view = inflater.inflate(R.layout.tab_item, null);

			LinearLayout itemView = (LinearLayout) view.findViewById(R.id.itemView);

			itemView.setLayoutParams(mParams);// 设置位置

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(pageIndex);
				}
			});

			TextView tabItemNameTextView = (TextView) view.findViewById(R.id.tabItemNameTextView);

			tabItemNameTextView.setText(tabView.getTabName());

			LinearLayout itemFlagView = (LinearLayout) view.findViewById(R.id.itemFlagView);

			// Items are added in title order, so child i of tabListView is tab i; setCurItemFlag
			// and tagPointHandler depend on this.
			tabListView.addView(view);
			itemP = itemP + 1;
		}
	}

	/**
	 * Shows the flag view only on the tab at curItem and hides it on the others; tabListView needs
	 * at least viewTitles.size() children.
	 */
	private void setCurItemFlag(int curItem) {
		for (int i = 0; i < viewTitles.size(); i++) {

			View view = tabListView.getChildAt(i);

			LinearLayout itemFlagView = (LinearLayout) view.findViewById(R.id.itemFlagView);

			LinearLayout itemView = (LinearLayout) view.findViewById(R.id.itemView);

			TextView tabItemNameView = (TextView) view.findViewById(R.id.tabItemNameTextView);

			if (curItem == i) {
				itemFlagView.setVisibility(View.VISIBLE);
			} else {
				itemFlagView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void handler() {

		// 显示数据，初始化，新实例
		showDataHandle = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {

				// A null result or a missing id counts as a failed load and leads to the no-data
				// view with its reload button.
				if (curActInfo != null && curActInfo.getActiveID() != null) {
					bootomToolBarView.setVisibility(View.VISIBLE);
					
					// Registrable is compared as a string, and "false" turns the join button into
					// the ended state.
					if (curActInfo.getRegistrable().equals("false")) {
						joinActiveButton.setClickable(false);
						joinActiveButton.setText("报名已结束");
						joinActiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red_selector));
					}
					
					// 活動名額已滿
					if (curActInfo.getMax() > 0 && curActInfo.getMember() == curActInfo.getMax()) {
						joinActiveButton.setClickable(false);
						joinActiveButton.setText("报名已结束");
						joinActiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red_selector));
					}
					
					// Order matters: titles come before the strip because item width divides by
					// the title count, and the page shells must exist before loadTabView reads
					// viewList at curPos.
					initTabTitle();
					buildTabItemListView();
					setCurItemFlag(0);// 设置当前标签
					
					initTabView();
					// curPos is still 0 here, so the first page is filled before the adapter is
					// attached.
					loadTabView();
					
					viewPager.setAdapter(new MyPagerAdapter());
					viewPager.setCurrentItem(0);
					viewPager.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				} else {
					viewPager.setVisibility(View.GONE);

					noDataView.setVisibility(View.VISIBLE);

					LinearLayout reloadButton = (LinearLayout) noDataView.findViewById(R.id.reloadView);
					
					reloadButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							noDataView.setVisibility(View.GONE);
							// Reload calls load again, which shows the loading view and fetches
							// anew.
							load();
						}
					});
				}

				// The loading view is hidden on both the success and failure paths.
				if (dataLoadingView.isShown()) {
					dataLoadingView.setVisibility(View.GONE);
				}
			}
		};

		// 当前标签显示点更换
		tagPointHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {

				// Marks the tab at curTabNo with the current-page image and gives every other tab
				// the plain page image.
				for (int i = 0; i < tabListView.getChildCount(); i++) {
					ImageView imageView = (ImageView) tabListView.getChildAt(i).findViewById(R.id.pointImageView);

					if (i == curTabNo) {
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.curent_page));
					} else {
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.page));
					}
				}
			};
		};
	}

	private void load() {
		dataLoadingView.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. The result goes into the curActInfo field and the
				// empty message carries no data, so the handler reads the field.
				curActInfo = GlobalHelper.loadActiveDetail(curActID);

				showDataHandle.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	public void event() {

		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putString("aid", curActID);

				intent.putExtras(bundle);
				intent.setClass(ActiveDetailActivity.this, ActiveDetailForCommentActivity.class);

				startActivity(intent);
			}
		});

		joinActiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closed registration shows the stop-join text, and full places show a toast. A
				// member-only activity sends a user who is not logged in to the login screen.
				// Every other case opens the join screen with the activity id.
				if (curActInfo.getRegistrable().equals("true")) {
					if (curActInfo.getMax() > 0 && curActInfo.getMember() == curActInfo.getMax()) {
						GlobalHelper.outScreenMessage(ActiveDetailActivity.this, "活动名额已满,不能报名了!", Toast.LENGTH_SHORT);
					} else {
						if (curActInfo.getIsmember() == 1) {
							if (!GlobalHelper.isLogined(ActiveDetailActivity.this)) {
								Message message = new Message();
								// The notice text travels as the message's obj to messageHandler
								// before the login screen opens.
								message.obj = "此活动需要会员身份才可以参加,请先登录!"; 
								messageHandler.sendMessage(message);
								
								Intent intent = new Intent();
								intent.setClass(ActiveDetailActivity.this, UserLoginActivity.class);

								Bundle b = new Bundle();
								// "from" tells the login screen which class sent the user there.
								b.putString("from", ActiveDetailActivity.class.getName());

								intent.putExtras(b);

								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(ActiveDetailActivity.this, ActiveJoinActivity.class);

								Bundle b = new Bundle();

								b.putString("aid", curActID);

								intent.putExtras(b);

								startActivity(intent);
							}
						} else {
							Intent intent = new Intent();
							intent.setClass(ActiveDetailActivity.this, ActiveJoinActivity.class);

							Bundle b = new Bundle();
							b.putString("aid", curActID);

							intent.putExtras(b);

							startActivity(intent);
						}
					}
				} else {
					GlobalHelper.outScreenMessage(ActiveDetailActivity.this, getString(R.string.label_active_stop_join),
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * 
	 * 保存用戶行為
	 * 
	 * @param modelID
	 */
	public void saveUserAction(String modelID) {
		UserActionFollow in = new UserActionFollow();
		in.setAction(_ACTION);
		in.setModel(_MODEL);

		// Position is optional; when it is null, jin and wei are left unset on the record.
		String[] pos = SystemConfig.getPosition(ActiveDetailActivity.this);

		if (pos != null) {
			in.setJin(pos[0]);
			in.setWei(pos[1]);
		}

		in.setId(modelID);

		// The timestamp uses a four-digit year, then month and day, then 24-hour time with
		// seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		in.setTime(sdf.format(new Date()));

		// Saves the record through SystemConfig under the BusinessInfo.userActionFollowCache key.
		SystemConfig.saveActionFollow(ActiveDetailActivity.this, in, BusinessInfo.userActionFollowCache);
	}

	/**
	 * Serves the fixed page views in viewList: a view is added to the container when instantiated
	 * and removed when destroyed, and the same object is reused each time.
	 */
	class MyPagerAdapter extends PagerAdapter {

		/**
		 * 获取当前窗体界面数
		 * */
		@Override
		public int getCount() {
			return viewList.size();
		}

		/**
		 * 判断是否由对象生产界面
		 * */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check is enough to
			// match a view with its key.
			return (view == object);
		}

		/**
		 * 销毁position位置的界面
		 * */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		/** 设置标题 */
		@Override
		public CharSequence getPageTitle(int position) {
			return viewTitles.get(position).getTabName();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// Called whenever the pager settles on a page. It records the position, moves the tab
			// flag and lazily fills that page; loadTabView's empty-container check keeps repeat
			// calls from doing work again.
			curPos = position;
			setCurItemFlag(curPos);
			loadTabView();
		}
	}

	class ScrollViewOnTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Hides the bottom toolbar while a finger drags and shows it again on any other
			// action, such as down or up. Returning false leaves the touch unconsumed, so the page
			// still scrolls.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				bootomToolBarView.setVisibility(View.GONE);
			} else {
				bootomToolBarView.setVisibility(View.VISIBLE);
			}
			return false;
		}
		
	}
}
