/*
 * Shows the pictures of one news article in a swipeable pager. load() fetches the article on a
 * plain thread and posts to showDataHandler, which on the main thread builds the page counter, one
 * empty placeholder page per picture and the pager adapter. When the pager settles on a page,
 * setPrimaryItem records curPager, refreshes the page number and calls loadPhotoView, which fills
 * that page once and calls loadImage. loadImage tries the shared BusinessInfo.imageMap, then a
 * file under SystemConfig.ARTICLE_PIC_STORE_PATH, then the URL; disk and network loads run on a
 * single-thread pool and hand results back through showPhotoImageHandler.
 */
package com.nordalix.client.activity.news;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.NewsDetail;
import com.nordalix.client.model.NewsPic;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.utils.ImageUtils;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GroupPicNewsActivity extends BaseActivity implements BaseInterface {

    /**
     * Read from the launching intent's extras; these stay null when the intent carries no extras.
     */
    String articleID;
    String channel;
    String articleTitle;
    NewsDetail news;
    LinearLayout backButton;
    TextView titleTextView;
    LinearLayout dataLoadingView;
    LinearLayout noDataView;

    LinearLayout pageView;
    TextView countPageTextView;
    TextView curPageTextView;
    LinearLayout topToolbarView;
    LinearLayout buttomToolbarView;

    LinearLayout goPreviButton;
    LinearLayout goNextButton;

    ViewPager photoViewPager;
    LayoutInflater inflater;
    ArrayList<View> viewList = new ArrayList<View>();

    /**
     * Zero-based index of the page on screen; -1 until the pager first reports a primary item, so
     * that page 0 also counts as a change.
     */
    int curPager = -1;
    /**
     * Number of pictures in the loaded article; initTabView and the next button read it as the
     * page count.
     */
    int picTotal = 0;
    
    LinearLayout photoPageView;
    TextView curPhotoDescTextView;
    
    private ThreadPoolExecutor poolExecutor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: handler() must create the handlers before load() starts the thread that
        // posts to showDataHandler, and init() must find the views the other steps use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_group_pic);
        init();
        event();
        handler();
        load();
    }

    @Override
    public void init() {
        // Core and maximum size are both one, so images load one at a time; when five tasks are
        // already waiting and another arrives, the oldest waiting task is discarded.
        poolExecutor = new ThreadPoolExecutor(1, 1, 1000, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(5), new ThreadPoolExecutor.DiscardOldestPolicy()); // 建立线程池对像，只有一个线程在处理请求
        inflater = getLayoutInflater();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            articleID = bundle.getString("article_id");
            channel = bundle.getString("channel");
            articleTitle = bundle.getString("article_title");
        }

        backButton = (LinearLayout) findViewById(R.id.backButton);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        // Sets the title from the intent even before the article loads.
        titleTextView.setText(articleTitle);

        dataLoadingView = (LinearLayout) findViewById(R.id.dataLoadingStateView);
        noDataView = (LinearLayout) findViewById(R.id.noDataStateView);
        pageView = (LinearLayout) findViewById(R.id.pageView);
        countPageTextView = (TextView) findViewById(R.id.countPageTextView);
        curPageTextView = (TextView) findViewById(R.id.curpageTextView);

        topToolbarView = (LinearLayout) findViewById(R.id.topToolbarView);
        buttomToolbarView = (LinearLayout) findViewById(R.id.bootomToolBarView);
        goPreviButton = (LinearLayout) findViewById(R.id.goPreviButton);
        goNextButton = (LinearLayout) findViewById(R.id.goNextButton);

        photoViewPager = (ViewPager) findViewById(R.id.photoViewPager);
    }

    /**
     * Inflates one empty placeholder per picture, with the view id set to its index; the pages are
     * filled later by loadPhotoView. It must run after picTotal is set.
     */
    private void initTabView() {
        LayoutInflater inflater = this.getLayoutInflater();
        for (int i = 0; i < picTotal; i++) {
            View tabView = inflater.inflate(R.layout.subview_custom_view, null);
            tabView.setId(i);
            viewList.add(tabView);
        }
    }
    

    @Override
    protected void onDestroy() {
        // Drops queued image loads and interrupts the running one before the activity goes away.
        poolExecutor.shutdownNow();
        super.onDestroy();
    }

    public void load() {
        dataLoadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                // Runs off the main thread; the message that follows hands the result to
                // showDataHandler on the main thread, which then reads news.
                news = GlobalHelper.loadCmsNewsDetail("001car", channel, articleID);
                showDataHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    Handler showDataHandler;
    Handler setPageCodeHandler;
    Handler showPhotoImageHandler;
    Handler hideToolbarHandler;
    Handler setPhotoCommentHandler;
    public static Handler refershCommentTotalHandler;
    Handler refershGoodTotalHandler;

    @Override
    public void handler() {

        //显示新闻数据
        showDataHandler = new Handler() {
            // A null article and an article without pictures both hide the toolbars and show
            // noDataView. picTotal is set first because buildPageView and initTabView read it, and
            // the adapter is attached only after viewList is filled, since getCount returns its
            // size. Selecting item 0 while curPager is still -1 makes setPrimaryItem load the
            // first picture.
            public void handleMessage(Message msg) {
                if (news != null) {
                    if (news.getNewsPics().size() > 0) {
                        picTotal = news.getNewsPics().size();
                        buildPageView();
                        initTabView();
                        photoViewPager.setAdapter(new MyPagerAdapter());
                        photoViewPager.setCurrentItem(0);
                        topToolbarView.setVisibility(View.VISIBLE);
                        buttomToolbarView.setVisibility(View.VISIBLE);
                    } else {
                        topToolbarView.setVisibility(View.GONE);
                        buttomToolbarView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                } else {
                    topToolbarView.setVisibility(View.GONE);
                    buttomToolbarView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                dataLoadingView.setVisibility(View.GONE);
            }
        };

        //设置页数
        setPageCodeHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Converts the zero-based index to a page number, so index 2 shows "3".
                curPageTextView.setText(String.valueOf(curPager + 1));
            }
        };
        //设置图片
        showPhotoImageHandler = new Handler() {
            // msg.obj must be a RemoteImageLoad. Runs on the main thread, hides the loading text,
            // fades the image in and makes a tap on it toggle the toolbars.
            public void handleMessage(Message msg) {
                RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
                remoteImageLoad.getGestureImageView().setImageDrawable(remoteImageLoad.getDrawable());
                remoteImageLoad.getLoadingTextView().setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(GroupPicNewsActivity.this, R.anim.fade);
                remoteImageLoad.getGestureImageView().setAnimation(anim);
                remoteImageLoad.getGestureImageView().setVisibility(View.VISIBLE);
                remoteImageLoad.getGestureImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideToolbarHandler.sendEmptyMessage(0);
                    }
                });
            }
        };
        //隐藏工具条
        hideToolbarHandler = new Handler() {
            public void handleMessage(Message msg) {
                // isShown is true only if the view and all its ancestors are visible. Both bars
                // slide out together or slide back in together.
                if (topToolbarView.isShown()) {
                    Animation topAnim = AnimationUtils.loadAnimation(GroupPicNewsActivity.this, R.anim.push_up_out);
                    topToolbarView.setAnimation(topAnim);
                    topToolbarView.setVisibility(View.GONE);
                    Animation buttomAnim = AnimationUtils.loadAnimation(GroupPicNewsActivity.this, R.anim.push_down_out);
                    buttomToolbarView.setAnimation(buttomAnim);
                    buttomToolbarView.setVisibility(View.GONE);
                } else {
                    Animation topAnim = AnimationUtils.loadAnimation(GroupPicNewsActivity.this, R.anim.push_down_in);
                    topToolbarView.setAnimation(topAnim);
                    topToolbarView.setVisibility(View.VISIBLE);
                    Animation buttomAnim = AnimationUtils.loadAnimation(GroupPicNewsActivity.this, R.anim.push_up_in);
                    buttomToolbarView.setAnimation(buttomAnim);
                    buttomToolbarView.setVisibility(View.VISIBLE);
                }
            }
        };

        //顶赞数，
        refershGoodTotalHandler = new Handler() {
            // msg.obj must be a TextView holding a whole number or nothing. Empty text becomes
            // "1", otherwise the count goes up by one, so "41" becomes "42"; other text would make
            // parseInt throw.
            public void handleMessage(Message msg) {
                TextView goodTotalTextView = (TextView) msg.obj;
                if (!goodTotalTextView.isShown()) {
                    goodTotalTextView.setVisibility(View.VISIBLE);
                }
                if (!goodTotalTextView.getText().equals("")) {
                    int temp = Integer.parseInt(goodTotalTextView.getText().toString());
                    goodTotalTextView.setText(String.valueOf(temp + 1));
                } else {
                    goodTotalTextView.setText(String.valueOf("1"));
                }

            }
        };
    }


    @Override
    public void event() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        goPreviButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stays within the first page; at index 0 a notice goes through messageHandler
                // instead.
                if (curPager > 0) {
                    photoViewPager.setCurrentItem(curPager - 1);
                } else {
                    Message message = new Message();
                    message.obj = "当前已经是第一张图片了.";
                    messageHandler.sendMessage(message);
                }
            }
        });
        
        goNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With five pictures and curPager at 4, 4 + 1 is not below 5, so the notice is
                // shown instead of moving.
                if ((curPager + 1) < picTotal) {
                    photoViewPager.setCurrentItem(curPager + 1);
                } else {
                    Message message = new Message();
                    message.obj = "没有图片了";
                    messageHandler.sendMessage(message);
                }
            }
        });
    }


    /**
     * postion must be a valid index into both viewList and the article's picture list, which have
     * the same length.
     */
    public void loadPhotoView(int postion) {
        LinearLayout dataView = (LinearLayout) viewList.get(postion).findViewById(R.id.CustomView);
        NewsPic pic = new NewsPic();
        pic = (NewsPic) news.getNewsPics().get(postion);
        // A page that already has a child was built before, so revisiting it does not inflate or
        // load again.
        if (dataView.getChildCount() <= 0) {
            View view = inflater.inflate(R.layout.commnuity_travel_detail_page_item, dataView, false);
            GestureImageView photoImageView = (GestureImageView) view.findViewById(R.id.photoImageView);
            TextView picLoadingTextView = (TextView) view.findViewById(R.id.picLoadingTextView);
            // loadImage only posts or queues work, so the view below is added before the image is
            // set on it.
            loadImage(pic.getSrcPicUrl(), photoImageView, picLoadingTextView, 1);
            dataView.addView(view);

            TextView photoDescTextView = (TextView) view.findViewById(R.id.photoDescTextView);
            // A description is shown only when it has text; otherwise the layout's own visibility
            // is left as is.
            if (!TextUtils.isEmpty(pic.getDesc())) {
                photoDescTextView.setText(pic.getDesc());
                photoDescTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the total and starts the current page at "1"; the posted message rewrites the current
     * number from curPager when it runs.
     */
    private void buildPageView() {
        int columCount = picTotal;
        if (columCount > 0) {
            countPageTextView.setText(String.valueOf(columCount));
            curPageTextView.setText(String.valueOf(1));
            pageView.setVisibility(View.VISIBLE);
            setPageCodeHandler.sendEmptyMessage(0);
        } else {
            pageView.setVisibility(View.GONE);
        }
    }


    private void loadImage(String imgUrl, GestureImageView imageView, TextView loadMsgTextView, int scrale) {
        String imgFileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
        String localImgFilePath = SystemConfig.ARTICLE_PIC_STORE_PATH + imgFileName;
        //若图片已经在内存中
        if (BusinessInfo.imageMap.containsKey(imgFileName)) {
            RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
            remoteImageLoad.setGestureImageView(imageView);
            remoteImageLoad.setDrawable(BusinessInfo.imageMap.get(imgFileName));
            remoteImageLoad.setLoadingTextView(loadMsgTextView);
            Message message = new Message();
            message.obj = remoteImageLoad;
            showPhotoImageHandler.sendMessage(message);
        } else {
            File imageFile = new File(localImgFilePath);
            //若图片在本地
            if (imageFile.exists()) {
                // Local files are always decoded with scale 1, whatever scrale is.
                poolExecutor.execute(new LoadLocalImage(localImgFilePath, imgFileName, imageView, loadMsgTextView, 1));
            } else {
                poolExecutor.execute(new LoadRemoteImage(imgFileName, imgUrl, imageView, loadMsgTextView, scrale));
            }
        }
    }


    /**
     * Pool task that decodes an image already saved on disk and posts it to showPhotoImageHandler.
     */
    class LoadLocalImage implements Runnable {
        String imgFileName;
        String imageFilePath;
        GestureImageView imageView;
        TextView loadMsgTextView;
        int scrale;

        public LoadLocalImage(String imageFilePath, String imgFileName, GestureImageView imageView, TextView loadMsgTextView, int scrale) {
            this.imgFileName = imgFileName;
            this.imageFilePath = imageFilePath;
            this.imageView = imageView;
            this.loadMsgTextView = loadMsgTextView;
            this.scrale = scrale;
        }

        /**
         * The result is posted even when decoding gives a null bitmap, but it is stored in the
         * shared cache only when the bitmap is not null. On FileNotFoundException nothing is
         * posted, so the page keeps its loading text.
         */
        public void run() {
            GlobalHelper.outLog("获取本地图片,PATH:" + imageFilePath, 0, GlobalHelper.class.getName());
            Bitmap bitmap;
            try {
                bitmap = ImageUtils.safeDecodeStream(Uri.fromFile(new File(imageFilePath)), scrale, GroupPicNewsActivity.this.getContentResolver());
                Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
                RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
                remoteImageLoad.setGestureImageView(imageView);
                remoteImageLoad.setDrawable(drawable);
                remoteImageLoad.setLoadingTextView(loadMsgTextView);
                Message message = new Message();
                message.obj = remoteImageLoad;
                showPhotoImageHandler.sendMessage(message);
                if (bitmap != null) {
                    BusinessInfo.imageMap.put(imgFileName, drawable);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pool task that downloads an image, saves it to the local store and posts it to
     * showPhotoImageHandler.
     */
    class LoadRemoteImage implements Runnable {
        String imgFileName;
        String imgUrl;
        GestureImageView imageView;
        TextView loadMsgTextView;
        int scrale;

        public LoadRemoteImage(String imgFileName, String imgUrl, GestureImageView imageView, TextView loadMsgTextView, int scrale) {
            this.imgFileName = imgFileName;
            this.imgUrl = imgUrl;
            this.imageView = imageView;
            this.loadMsgTextView = loadMsgTextView;
            this.scrale = scrale;
        }

        /**
         * Saving to disk first means a later visit finds the file and takes the local path instead
         * of the network.
         */
        public void run() {
            Bitmap bitmap;
            Message message = new Message();
            RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
            GlobalHelper.outLog("从远程获取图片,URL:" + imgUrl, 0, GlobalHelper.class.getName());
            try {
                bitmap = ImageUtils.getRemoteImageToBitmap(imgUrl, scrale);
                GlobalHelper.saveBitmpFile(bitmap, SystemConfig.ARTICLE_PIC_STORE_PATH, imgFileName);
                Drawable drawable = ImageUtils.bitmapToDrawable(bitmap);
                remoteImageLoad.setGestureImageView(imageView);
                remoteImageLoad.setDrawable(drawable);
                remoteImageLoad.setLoadingTextView(loadMsgTextView);
                message.obj = remoteImageLoad;
                showPhotoImageHandler.sendMessage(message);

                //把图片装入内存
                if (bitmap != null) {
                    BusinessInfo.imageMap.put(imgFileName, drawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // message.obj is still null only if the failure came before the result was posted;
                // then the bundled newspic drawable is shown instead. A Message that was already
                // sent is not sent again.
                if (message.obj == null) {
                    remoteImageLoad.setGestureImageView(imageView);
                    remoteImageLoad.setDrawable(getResources().getDrawable(R.drawable.newspic));
                    remoteImageLoad.setLoadingTextView(loadMsgTextView);
                    message.obj = remoteImageLoad;
                    showPhotoImageHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Serves the prebuilt pages in viewList; each page view is also the key object the pager
     * tracks.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check, since instantiateItem returns the view itself as the key.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page; viewList keeps it, so a loaded page keeps its content when
            // it comes back.
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page whenever the data set is
            // reported as changed.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // The pager calls this often during layout and scrolling; the check reacts only when
            // the page on screen actually changes.
            if (position != curPager) {
                curPager = position;
                setPageCodeHandler.sendEmptyMessage(0);
                loadPhotoView(position);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so this relies on destroyItem having removed it
            // before it is added again.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }
}
