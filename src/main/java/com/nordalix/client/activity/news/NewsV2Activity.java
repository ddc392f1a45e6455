/*
 * Shows a paged list of news columns for the user's city, with one swipeable page and one tab per
 * column. onCreate builds the column list, one page view per column and the tab strip, then
 * attaches a pager adapter. Each time the adapter reports a new primary page, loadColumnNews
 * fetches that column's articles on a worker thread and posts them to a main-thread Handler, which
 * renders the list or a reload prompt. Article thumbnails come from a local file cache or are
 * downloaded and saved, then handed to a second Handler that sets them on their ImageView. Pages,
 * tabs and columnInfos share one index, so position i in each refers to the same column.
 */
package com.nordalix.client.activity.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.NewsInfo;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class NewsV2Activity extends BaseActivity implements BaseInterface {

	String _ACTION = "click";
	String _MODEL = "news";

	/**
	 * Pages are prebuilt once in viewList and only added to or removed from the pager, so each
	 * page keeps its rendered list across swipes.
	 */
	ViewPager newsViewPager;
	ArrayList<View> viewList = new ArrayList<View>();
	ArrayList<String> viewTitles = new ArrayList<String>();
	Handler showColumnNewsListHandler;
	Handler setPageCodeHandler;
	Handler refershNewsTitlePicHandler;
	/**
	 * Starts at -1 so the first setPrimaryItem(0) counts as a page change and loads the first
	 * column.
	 */
	int curPager = -1;
	int columnNewsLimit = 10;
	HorizontalScrollView newsColumnScrollView;
	ImageView autoButIcoImageView;
	LinearLayout newsColumnListView;
	HashMap<String, String> columnTopNewsMap = new HashMap<String, String>();
	ArrayList<ColumnInfo> columnInfos = new ArrayList<ColumnInfo>();
	/**
	 * Positions whose fetch is in flight; entries are removed when the result message is handled,
	 * so a page is never fetched twice at once.
	 */
	HashSet<Integer> loadingColumns = new HashSet<Integer>();
	LinearLayout autoButton;
	/**
	 * Palette for column colours, indexed cyclically by getColumnNameColor.
	 */
	int[] columnNameColor = new int[4];
	String channel;
	/**
	 * Display name of the column last selected, updated on tab clicks and page loads.
	 */
	String channelName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 映射窗口
		setContentView(R.layout.news_info_v2);
		// The steps below must run in this order: handlers must exist before any page loads, pages
		// are inflated from columnInfos, and setCurColumnFlag needs the tab items built by
		// buildColumnItemView.
		init();
		event();
		handler();
		initColumnInfoList();
		initTabView();
		buildColumnItemView();
		newsViewPager.setAdapter(new MyPagerAdapter());
		newsViewPager.setCurrentItem(0);

		// saving history
		saveUserAction(_ACTION, _MODEL, "");
	}

	@Override
	public void init() {
		autoButton = (LinearLayout) this.findViewById(R.id.customButton2);
		newsColumnScrollView = (HorizontalScrollView) findViewById(R.id.newsColHorScrollView);
		newsColumnListView = (LinearLayout) findViewById(R.id.newsColumnListView);
		newsViewPager = (ViewPager) findViewById(R.id.newsViewPager);

		columnNameColor[0] = getResources().getColor(R.color.block_blue);
		columnNameColor[1] = getResources().getColor(R.color.block_green);
		columnNameColor[2] = getResources().getColor(R.color.block_yellow);
		columnNameColor[3] = getResources().getColor(R.color.block_red);
	}

	/**
	 * Starts loading a column's articles for the page at postion, unless that page already shows a
	 * list or is already loading. The tab strip is highlighted and channelName updated on every
	 * call, even when no fetch starts.
	 */
	public void loadColumnNews(final int postion) {

		final ColumnInfo columnInfo = columnInfos.get(postion);

		LinearLayout dataListView = (LinearLayout) viewList.get(postion)
				.findViewById(R.id.CustomView);

		setCurColumnFlag(postion);
		this.channelName = columnInfo.getColumnCname();

		// A page with children in CustomView was already rendered, and a false result from add
		// means a fetch is still running, so either case skips the request.
		if (dataListView.getChildCount() <= 0 && loadingColumns.add(postion)) {

			LinearLayout dataLoadingStateView = (LinearLayout) viewList.get(
					postion).findViewById(R.id.dataLoadingStateView);
			// 0 is View.VISIBLE; the loading indicator is hidden again when the result is handled.
			dataLoadingStateView.setVisibility(0);

			// The network call runs off the main thread; results are only touched by views via
			// showColumnNewsListHandler, which was created on the main thread.
			new Thread(new Runnable() {
				public void run() {
					ArrayList<NewsInfo> newsLists = getCMSColumnPushNews(
							channel, columnInfo.getColumnID());
					ColumnNewsHandlerMessage columnNewsHandlerMessage = new ColumnNewsHandlerMessage();
					columnNewsHandlerMessage.setNewslist(newsLists);
					columnNewsHandlerMessage.setColumnInfo(columnInfo);
					columnNewsHandlerMessage.setDataView(viewList.get(postion));
					columnNewsHandlerMessage.setCurPager(postion);

					Message message = new Message();
					message.obj = columnNewsHandlerMessage;
					// The page view and position travel with the message so the handler updates
					// the right page even if the user has swiped away meanwhile.
					showColumnNewsListHandler.sendMessage(message);

					// saving history
					saveUserAction("category", "news",
							channel + "|" + columnInfo.getColumnID() + "|"
									+ columnInfo.getColumnCname());
				}

			}).start();
		}

	}

	/**
	 * Inflates one page per column and gives it its column index as view id; the list must already
	 * be filled by initColumnInfoList.
	 */
	private void initTabView() {

		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < columnInfos.size(); i++) {
			View dataView = inflater
					.inflate(R.layout.subview_custom_scroll_view, null);
			dataView.setId(i);
			viewList.add(dataView);
		}
	}

	/**
	 * 处理事件
	 */
	@Override
	public void handler() {

		// Runs on the main thread for each finished fetch. It clears the loading flag, then either
		// renders and fades in the list or shows the no-data view with a reload action, and hides
		// the loading indicator in both cases.
		showColumnNewsListHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				final ColumnNewsHandlerMessage columnNewsHandlerMessage = (ColumnNewsHandlerMessage) msg.obj;
				loadingColumns.remove(columnNewsHandlerMessage.getCurPager());
				LinearLayout noDataView = (LinearLayout) columnNewsHandlerMessage
						.getDataView().findViewById(R.id.noDataStateView);
				LinearLayout dataLoadingView = (LinearLayout) columnNewsHandlerMessage
						.getDataView().findViewById(R.id.dataLoadingStateView);
				LinearLayout dataListView = (LinearLayout) columnNewsHandlerMessage
						.getDataView().findViewById(R.id.CustomView);
				// A null or empty result both count as no data; 8 below is View.GONE.
				if (columnNewsHandlerMessage.getNewslist() != null
						&& columnNewsHandlerMessage.getNewslist().size() > 0) {

					showNewsList(columnNewsHandlerMessage.getColumnInfo(),
							columnNewsHandlerMessage.getNewslist(),
							dataListView);

					Animation CarInfoAppearAnimation = AnimationUtils
							.loadAnimation(NewsV2Activity.this, R.anim.fade);
					dataListView.setAnimation(CarInfoAppearAnimation);
					dataListView.setVisibility(0);
					noDataView.setVisibility(8);
				} else {
					dataListView.setVisibility(8);
					noDataView.setVisibility(0);
					LinearLayout reloadView = (LinearLayout) noDataView
							.findViewById(R.id.reloadView);

					LinearLayout reLoad = (LinearLayout) columnNewsHandlerMessage
							.getDataView().findViewById(R.id.reloadView);
					// Reload works because a failed page still has no children in CustomView, so
					// loadColumnNews passes its guard and fetches again.
					reLoad.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadColumnNews(columnNewsHandlerMessage
									.getCurPager());
						}
					});
				}
				dataLoadingView.setVisibility(8);
			}
		};

		// Sets a downloaded or cached thumbnail on its target ImageView and makes it visible, on
		// the main thread.
		refershNewsTitlePicHandler = new Handler() {
			public void handleMessage(Message msg) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
				remoteImageLoad.getImageView().setImageDrawable(
						remoteImageLoad.getDrawable());
				remoteImageLoad.getImageView().setVisibility(0);
			}
		};

		setPageCodeHandler = new Handler() {
			public void handleMessage(Message msg) {

			}
		};
	}

	@Override
	public void event() {

	}

	/**
	 * Fetches up to columnNewsLimit (10) pushed articles for one column of the given channel; it
	 * blocks, so it is only called from worker threads.
	 */
	private ArrayList<NewsInfo> getCMSColumnPushNews(String channel,
			int columnID) {
		ArrayList<NewsInfo> newslist = new ArrayList<NewsInfo>();
		// 抓取cms中对应频道的栏目下面的文章
		newslist = GlobalHelper.loadSiteColumnPushNewsList("001car", channel,
				columnID, columnNewsLimit);
		return newslist;
	}

	private void initColumnInfoList() {
		// A city value of "all" is served from the "chongqing" channel.
		channel = currentCityPinYin().equals("all") ? "chongqing"
				: currentCityPinYin();

		// Cleared first so the list holds only this channel's columns; "chongqing" gets seven
		// columns, "wuhan" five, and any other channel none, which leaves the pager with no pages.
		columnInfos.clear();
		if (channel.equals("chongqing")) {
			ColumnInfo columnInfo1 = new ColumnInfo();
			columnInfo1.setColumnCname("新车上市");
			columnInfo1.setColumnEname("listed");
			columnInfo1.setColumnID(20);
			columnInfos.add(columnInfo1);

			ColumnInfo columnInfo2 = new ColumnInfo();
			columnInfo2.setColumnCname("行业资讯");
			columnInfo2.setColumnEname("industry");
			columnInfo2.setColumnID(21);
			columnInfos.add(columnInfo2);

			ColumnInfo columnInfo3 = new ColumnInfo();
			columnInfo3.setColumnCname("试驾评测");
			columnInfo3.setColumnEname("evaluation");
			columnInfo3.setColumnID(22);
			columnInfos.add(columnInfo3);

			ColumnInfo columnInfo4 = new ColumnInfo();
			columnInfo4.setColumnCname("导购推荐");
			columnInfo4.setColumnEname("recommend");
			columnInfo4.setColumnID(23);
			columnInfos.add(columnInfo4);

			ColumnInfo columnInfo5 = new ColumnInfo();
			columnInfo5.setColumnCname("用车技巧");
			columnInfo5.setColumnEname("recommend");
			columnInfo5.setColumnID(26);
			columnInfos.add(columnInfo5);

			ColumnInfo columnInfo6 = new ColumnInfo();
			columnInfo6.setColumnCname("车险交通");
			columnInfo6.setColumnEname("insurance");
			columnInfo6.setColumnID(27);
			columnInfos.add(columnInfo6);

			ColumnInfo columnInfo7 = new ColumnInfo();
			columnInfo7.setColumnCname("香车美女");
			columnInfo7.setColumnEname("beauty");
			columnInfo7.setColumnID(30);
			columnInfos.add(columnInfo7);

		} else if (channel.equals("wuhan")) {
			ColumnInfo columnInfo1 = new ColumnInfo();
			columnInfo1.setColumnCname("新车上市");
			columnInfo1.setColumnEname("listed");
			columnInfo1.setColumnID(20);
			columnInfos.add(columnInfo1);

			ColumnInfo columnInfo2 = new ColumnInfo();
			columnInfo2.setColumnCname("行业资讯");
			columnInfo2.setColumnEname("industry");
			columnInfo2.setColumnID(21);
			columnInfos.add(columnInfo2);

			ColumnInfo columnInfo3 = new ColumnInfo();
			columnInfo3.setColumnCname("试驾评测");
			columnInfo3.setColumnEname("evaluation");
			columnInfo3.setColumnID(22);
			columnInfos.add(columnInfo3);

			ColumnInfo columnInfo4 = new ColumnInfo();
			columnInfo4.setColumnCname("导购推荐");
			columnInfo4.setColumnEname("recommend");
			columnInfo4.setColumnID(23);
			columnInfos.add(columnInfo4);

			ColumnInfo columnInfo5 = new ColumnInfo();
			columnInfo5.setColumnCname("香车美女");
			columnInfo5.setColumnEname("beauty");
			columnInfo5.setColumnID(30);
			columnInfos.add(columnInfo5);
		}
	}

	/**
	 * Builds one column block in dataListView: the first article uses the large top layout, every
	 * later one a list row with thumbnail and publish date. Because the block is appended to
	 * dataListView, later calls to loadColumnNews for this page find children and do not refetch.
	 */
	private void showNewsList(final ColumnInfo columnInfo, ArrayList<NewsInfo> newslist,
			LinearLayout dataListView) {

		if (newslist != null) {
			int newsListSize = newslist.size();

			LayoutInflater inflater = getLayoutInflater();
			NewsInfo newsInfo = new NewsInfo();
			View dataView = inflater.inflate(R.layout.news_column, null);
			TextView columnNameTextView = (TextView) dataView
					.findViewById(R.id.columnNameTextView);
			columnNameTextView.setText(columnInfo.getColumnCname());

			// The colour comes from the column's index in columnInfos, so a given column always
			// gets the same palette entry.
			columnNameTextView.setBackgroundColor(getColumnNameColor(columnInfos.indexOf(columnInfo)));
			// The column name header is filled and coloured but kept hidden.
			columnNameTextView.setVisibility(View.GONE);

			LinearLayout columnNewsListView = (LinearLayout) dataView
					.findViewById(R.id.columnNewsListView);
			columnNewsListView.removeAllViews();

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 170);

			for (int i = 0; i < newsListSize; i++) {

				newsInfo = newslist.get(i);
				// Copied into finals so each click listener captures its own article's values.
				final String aid = newsInfo.getId();
				final String title = newsInfo.getTitle();
				final String publishTime = newsInfo.getPublishTime();
				final String articleSrc = newsInfo.getSrc();
				final String articleUrl = newsInfo.getUrl();
				final String articlePic = newsInfo.getPic();
				final boolean isGroupPic = newsInfo.isGroupPic();
				if (i == 0) {
					View newsTopView = inflater
							.inflate(R.layout.news_top, null);
					final RelativeLayout topNewsItem = (RelativeLayout) newsTopView
							.findViewById(R.id.topNewsItem);
					topNewsItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle extras = new Bundle();
							extras.putString("news_type", "normal_news");
							extras.putString("article_id", aid);
							extras.putString("channel", channel);
							// Group-picture articles open the gallery screen and also need the
							// title; all others open the detail screen with id and channel only.
							if (isGroupPic) {
								extras.putString("article_title", title);
								intent.putExtras(extras);
								intent.setClass(NewsV2Activity.this,
										GroupPicNewsActivity.class);
							} else {
								intent.putExtras(extras);
								intent.setClass(NewsV2Activity.this,
										NewsDetailActivity.class);
							}
							startActivity(intent);
						}
					});
					TextView titleTextView = (TextView) newsTopView
							.findViewById(R.id.newsTitleTextView);
					titleTextView.setText(StringUtils.toDBC(newsInfo.getTitle()));
					ImageView newsPic = (ImageView) newsTopView
							.findViewById(R.id.newsPicImageView);

					// Without a picture, the top item is instead filled with the column colour and
					// the title background is set to the public_alpha colour so that colour shows
					// through.
					if (!newsInfo.getPic().equals("")) {
						newsPic.setVisibility(View.VISIBLE);
						renderArticleTitleImage(newsInfo.getPic(), newsPic);
					} else {
						newsPic.setVisibility(View.GONE);
						topNewsItem
								.setBackgroundColor(getColumnNameColor(columnInfos.indexOf(columnInfo)));
						titleTextView.setBackgroundColor(getResources()
								.getColor(R.color.public_alpha));
					}
					columnNewsListView.addView(newsTopView);
				} else {

					// LinearLayout to add
					View newsView = inflater.inflate(R.layout.news_list_item,
							null);

					LinearLayout newsItem = (LinearLayout) newsView
							.findViewById(R.id.newsItem);

					newsItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle extras = new Bundle();
							extras.putString("news_type", "normal_news");
							extras.putString("article_id", aid);
							extras.putString("channel", channel);
							if (isGroupPic) {
								extras.putString("article_title", title);
								intent.putExtras(extras);
								intent.setClass(NewsV2Activity.this,
										GroupPicNewsActivity.class);
							} else {
								intent.putExtras(extras);
								intent.setClass(NewsV2Activity.this,
										NewsDetailActivity.class);
							}
							startActivity(intent);
						}
					});

					TextView titleTextView = (TextView) newsView
							.findViewById(R.id.newsTitleTextView);
					titleTextView.setText(StringUtils
							.toDBC(newsInfo.getTitle()));
					final ImageView newsPic = (ImageView) newsView
							.findViewById(R.id.newsPicImageView);

					if (!newsInfo.getPic().equals("")) {
						newsPic.setVisibility(View.VISIBLE);
						renderArticleTitleImage(newsInfo.getPic(), newsPic);
					} else {
						newsPic.setVisibility(View.GONE);
					}

					TextView publishDateTextView = (TextView) newsView
							.findViewById(R.id.newsPubDateTextView);
					publishDateTextView.setText(newsInfo.getPublishTime());
					columnNewsListView.addView(newsView);
				}

			}
			dataListView.addView(dataView);
		}
	}

	/**
	 * Adds one tab item per column to the strip in columnInfos order, so tab child i matches page
	 * i. Clicking a tab switches the pager, which triggers loading through setPrimaryItem.
	 */
	private void buildColumnItemView() {
		Iterator iterator = columnInfos.iterator();
		LayoutInflater inflater = getLayoutInflater();
		int i = 0;
		while (iterator.hasNext()) {
			ColumnInfo columnInfo = (ColumnInfo) iterator.next();

			final int pageIndex = i;
			final String chName = columnInfo.getColumnCname();

			View newsColumnItem = inflater
					.inflate(R.layout.news_column_item, null);
			LinearLayout itemView = (LinearLayout) newsColumnItem
					.findViewById(R.id.itemView);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					channelName = chName;
					newsViewPager.setCurrentItem(pageIndex);
				}
			});
			TextView columnName = (TextView) newsColumnItem
					.findViewById(R.id.columnNameTextView);
			columnName.setText(columnInfo.getColumnCname());

			LinearLayout itemFlagView = (LinearLayout) newsColumnItem
					.findViewById(R.id.itemFlagView);

			newsColumnListView.addView(newsColumnItem);

			// The first column's name becomes channelName before any page is selected.
			if (i == 0) {
				channelName = chName;
			}
			i++;
		}
	}

	/**
	 * Highlights tab curColumn (white text on half-transparent black) and resets all others (black
	 * text on a transparent background). It assumes newsColumnListView holds exactly one child per
	 * column in the same order.
	 */
	private void setCurColumnFlag(int curColumn) {
		for (int i = 0; i < columnInfos.size(); i++) {
			View child = newsColumnListView.getChildAt(i);
			LinearLayout itemView = (LinearLayout) child
					.findViewById(R.id.itemView);
			LinearLayout itemFlagView = (LinearLayout) child
					.findViewById(R.id.itemFlagView);
			TextView itemName = (TextView) child
					.findViewById(R.id.columnNameTextView);
			if (curColumn == i) {
				itemName.setTextColor(getResources()
						.getColor(R.color.text_white));
				itemView.setBackgroundColor(getResources().getColor(
						R.color.public_alpha_50_black));
			} else {
				itemName.setTextColor(getResources()
						.getColor(R.color.text_black));
				itemView.setBackgroundColor(getResources().getColor(
						R.color.public_alpha));
			}
		}

		// Positions 0 to 2 scroll the strip fully left, later ones fully right; for example tab 3
		// scrolls it to the right end.
		if (curColumn > 2) {
			newsColumnScrollView.fullScroll(View.FOCUS_RIGHT);
		} else {
			newsColumnScrollView.fullScroll(View.FOCUS_LEFT);
		}
	}

	/**
	 * Cycles through the four palette colours; for example index 6 gives 6 % 4 = 2, the
	 * block_yellow entry.
	 */
	public int getColumnNameColor(int pageIndex) {

		if (pageIndex >= columnNameColor.length) {
			return columnNameColor[pageIndex % columnNameColor.length];
		} else {
			return columnNameColor[pageIndex];
		}

	}

	private void renderArticleTitleImage(final String imgUrl,
			final ImageView imageView) {

		GlobalHelper.outLog("从远程获取文章图片,URL:" + imgUrl, 0,
				GlobalHelper.class.getName());

		// The cache file name is the URL text after the last '/', e.g. ".../img/a.jpg" gives
		// "a.jpg", so two URLs ending in the same name share one cached file.
		final String picFileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		final String localImgPath = SystemConfig.ARTICLE_PIC_STORE_PATH
				+ picFileName;

		File newFile = new File(localImgPath);
		// A cached file is decoded on a worker thread; otherwise the image is downloaded, saved to
		// the cache and then shown.
		if (newFile.exists()) {

			GlobalHelper.outLog("图片已经存在,PATH:" + localImgPath, 0,
					GlobalHelper.class.getName());

			Thread thread = new Thread() {
				@Override
				public void run() {
					Drawable drawable = Drawable.createFromPath(localImgPath);
					Message message = new Message();
					RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
					remoteImageLoad.setImageView(imageView);
					remoteImageLoad.setDrawable(drawable);
					message.obj = remoteImageLoad;
					refershNewsTitlePicHandler.sendMessage(message);
				}
			};
			thread.start();

		} else {
			Thread thread = new Thread() {
				@Override
				public void run() {
					Drawable drawable;
					try {
						// Unlike picFileName, srcName keeps the leading '/'; it is only passed as
						// the source name for createFromStream.
						String srcName = imgUrl.substring(imgUrl
								.lastIndexOf("/"));
						InputStream is = new URL(imgUrl).openStream();
						// The stream is closed in finally so it is released even when decoding
						// throws.
						try {
							drawable = Drawable.createFromStream(is, srcName);
						} finally {
							is.close();
						}
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
						GlobalHelper.saveBitmpFile(bitmap,
								SystemConfig.ARTICLE_PIC_STORE_PATH,
								picFileName);
						Message message = new Message();
						RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
						remoteImageLoad.setImageView(imageView);
						remoteImageLoad.setDrawable(drawable);
						message.obj = remoteImageLoad;
						refershNewsTitlePicHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * One news column: its display name, an English key, and the numeric column id sent to the CMS
	 * request.
	 */
	class ColumnInfo {
		private String columnEname;
		private String columnCname;
		private int columnID;

		public String getColumnEname() {
			return columnEname;
		}

		public void setColumnEname(String columnEname) {
			this.columnEname = columnEname;
		}

		public int getColumnID() {
			return columnID;
		}

		public void setColumnID(int columnID) {
			this.columnID = columnID;
		}

		public String getColumnCname() {
			return columnCname;
		}

		public void setColumnCname(String columnCname) {
			this.columnCname = columnCname;
		}

	}

	/**
	 * Carries a finished fetch from the worker thread to showColumnNewsListHandler: the article
	 * list (possibly null), its column, the page view to update and that page's position.
	 */
	class ColumnNewsHandlerMessage {
		private View dataView;
		private ColumnInfo columnInfo;
		private ArrayList<NewsInfo> newslist;
		private int curPager;

		public int getCurPager() {
			return curPager;
		}

		public void setCurPager(int curPager) {
			this.curPager = curPager;
		}

		public View getDataView() {
			return dataView;
		}

		public void setDataView(View dataView) {
			this.dataView = dataView;
		}

		public ColumnInfo getColumnInfo() {
			return columnInfo;
		}

		public void setColumnInfo(ColumnInfo columnInfo) {
			this.columnInfo = columnInfo;
		}

		public ArrayList<NewsInfo> getNewslist() {
			return newslist;
		}

		public void setNewslist(ArrayList<NewsInfo> newslist) {
			this.newslist = newslist;
		}
	}

	/**
	 * Serves the prebuilt page views from viewList, using each view itself as the page key.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed when the data set is
			// reported as changed, so it rebuilds them.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return columnInfos.get(position).getColumnCname();
		}

		/**
		 * The pager calls this repeatedly for the current page; comparing with curPager makes
		 * loading happen only when the primary page actually changes.
		 */
		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			if (position != curPager) {
				curPager = position;
				setPageCodeHandler.sendEmptyMessage(0);
				loadColumnNews(position);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view object is returned as the key, which isViewFromObject matches by
			// identity.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}
}
