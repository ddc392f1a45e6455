/*
 * Shows the sales promotions of one dealer, whose ID and code come from the launching Intent's
 * extras. onCreate reads those extras, wires the reload click, builds two main-thread Handlers and
 * then starts a background fetch. The worker thread replaces salesInfoList and signals
 * showDataHandler, which rebuilds one expandable row per sale. Brand logos are decoded or
 * downloaded on worker threads and handed to showBrandLogoHandler, which is the only place they
 * touch views. handler() must run before load(), because the worker thread uses showDataHandler as
 * soon as its fetch returns.
 */
package com.nordalix.client.activity.dealer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.R;
import com.nordalix.client.activity.auto.AutoParamActivity;
import com.nordalix.client.activity.dialog.LoadingMsgDialog;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.SalesInfo;
import com.nordalix.client.model.SalesInfoList;
import com.nordalix.client.utils.ImageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class FourSSaleActivity extends BaseActivity{
	
	/**
	 * Action and module labels passed with partnerID to saveUserAction when the screen opens.
	 */
	String _ACTION = "click";
	String _MODEL = "4S_all_sale";
	
	
	Bundle bundle;
	
	LinearLayout searchView,dataLoadingStateView,noDataStateView,salesInfoListItemView;
	ScrollView salesInfoListView;
	
	LoadingMsgDialog progressDialog;
	
	ImageView sortIco;
	
	LinearLayout reloadView;
	
	/**
	 * Starts empty so the handler's size check has a list before any fetch finishes. Each load()
	 * replaces it on a worker thread.
	 */
	SalesInfoList salesInfoList = new SalesInfoList();
	
	/**经销商ID**/
	String partnerID = "";
	
	/**经销商代码**/
	String  partnerCode ="";
	
	/**
	 * Created in handler() on the UI thread, so its messages are handled on the main looper and
	 * may touch views.
	 */
	Handler showDataHandler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sale_search);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		init();
		
		this.event();
		
		this.handler();
		
		// init() runs first because load() and saveUserAction both read partnerID, which stays ""
		// until init() copies it from the extras.
		this.load();
		
		saveUserAction(_ACTION,_MODEL,partnerID);
	}
	
	 
	
	/**
	 * Looks up the views this screen toggles and hides the search bar. It then copies the "did"
	 * and "dcode" extras into partnerID and partnerCode; a missing key leaves "".
	 */
	public void init()
	{
		searchView = (LinearLayout)findViewById(R.id.searchView);
		searchView.setVisibility(View.GONE);
		
		salesInfoListView = (ScrollView)findViewById(R.id.salesInfoListView);
		salesInfoListItemView = (LinearLayout)findViewById(R.id.salesInfoListItemView);
		noDataStateView = (LinearLayout)findViewById(R.id.noDataStateView);
		dataLoadingStateView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
		reloadView = (LinearLayout)findViewById(R.id.reloadView);
		
		
		bundle = this.getIntent().getExtras();
		
		if(bundle!=null && !bundle.isEmpty())
		{
			partnerID = bundle.containsKey("did")?bundle.getString("did"):"";
			partnerCode = bundle.containsKey("dcode")?bundle.getString("dcode"):"";
		}
	}
	
	 public void handler()
	 {
		 this.showDataHandler = new Handler()
		 {
			@Override
			public void handleMessage(Message msg) {
				// A null result from GlobalHelper counts as no data, the same as an empty list.
				if(salesInfoList!=null && salesInfoList.getSalesInfos().size()>0)
				{
					// Clears the previous rows first, so a reload replaces the list instead of
					// appending a second copy.
					salesInfoListItemView.removeAllViews();
					renderSalesListView();
					
					noDataStateView.setVisibility(View.GONE);
					salesInfoListView.setVisibility(View.VISIBLE);
				}else
				{
					noDataStateView.setVisibility(View.VISIBLE);
					salesInfoListView.setVisibility(View.GONE);
				}
				// Hides the loading indicator in both branches, so a failed or empty fetch does
				// not leave it spinning.
				dataLoadingStateView.setVisibility(View.GONE);
			}
		}; 
		
	    this.showBrandLogoHandler = new Handler()
		  {
		  	@Override
		  	public void handleMessage(Message msg) {
		  		// Each message carries a SalesForBrandLogoImage built by renderBrandLogoImage; the
		  		// logo view stays hidden until a drawable arrives here.
		  		SalesForBrandLogoImage salesForBrandLogoImage = (SalesForBrandLogoImage)msg.obj;
		  		salesForBrandLogoImage.getImageView().setImageDrawable(salesForBrandLogoImage.getDrawable());
		  		salesForBrandLogoImage.getImageView().setVisibility(View.VISIBLE);
		  	}
		  };
	 }
	 /**
	  * Shows the loading state, then fetches on a new thread so the network call does not block
	  * the UI thread; only partnerID is used as a filter. Each reload click starts another thread,
	  * and whichever finishes last sets the list that is shown.
	  */
	 public void load()
	 {
		 this.dataLoadingStateView.setVisibility(View.VISIBLE);
		 
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					salesInfoList = GlobalHelper.getSalesInfoList(null, null,partnerID,null,null);
					showDataHandler.sendEmptyMessage(0);
				}
			}).start();
	 }
	
	public void event()
	 {
		 // Lets the user retry the fetch from the loading or no-data state.
		 reloadView.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				load();
			}
		});
	 }
	 
	 /**
	  * Inflates sale_list_item once per SalesInfo and appends it to salesInfoListItemView. Values
	  * read in each pass are copied into final locals, so each row's click listeners keep their
	  * own sale rather than the last one in the loop.
	  */
	 public void renderSalesListView()
	  {
		  LayoutInflater li = getLayoutInflater();
		  
		   SalesInfo salesInfo = new SalesInfo();
		   
		   for(int j=0;j<this.salesInfoList.getSalesInfos().size();j++)
		   {
			   salesInfo = (SalesInfo)this.salesInfoList.getSalesInfos().get(j);
			   
			   final String brandName = salesInfo.getBrandName();
			   
			   final String seriesName = salesInfo.getSeriesName();
			   
			   final String modelID = salesInfo.getModelID();
			   
			   final String modelName = salesInfo.getModelName();
			   
			   // Full title used when opening the detail screen; it adds the dealer name in front
			   // of the text shown in the row.
			   final String saleTitle = salesInfo.getDealerSimpleName()+" "+salesInfo.getSeriesName()+" "+salesInfo.getModelName()+" "+salesInfo.getInfo();
			   
			   final String saleID = salesInfo.getId();
			   
			   final String saleTime = salesInfo.getPublishedAt();
			   
			   final String dealerName = salesInfo.getDealerSimpleName();
			   
			   View itemView = li.inflate(R.layout.sale_list_item,null);
			   final RelativeLayout saleDetailLayout = (RelativeLayout)itemView.findViewById(R.id.saleDetailLayout);
			   // Details start collapsed; clicking the row header toggles them.
			   saleDetailLayout.setVisibility(View.GONE);
			   
			   final ImageView downIcoImageView = (ImageView)itemView.findViewById(R.id.downIcoImageView);
			   
			   
			   LinearLayout salesItem = (LinearLayout)itemView.findViewById(R.id.salesItem);
			   salesItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Animation aa =  AnimationUtils.loadAnimation(FourSSaleActivity.this, R.anim.fade);
					downIcoImageView.setAnimation(aa);
					// GONE switches to expanded with the down arrow, any other state back to
					// collapsed with the right arrow, so repeated clicks alternate.
					if(saleDetailLayout.getVisibility()==View.GONE)
					{
						saleDetailLayout.setVisibility(View.VISIBLE);
						downIcoImageView.setImageResource(R.drawable.down);
					}else
					{
						saleDetailLayout.setVisibility(View.GONE);
						downIcoImageView.setImageResource(R.drawable.right);

					}
				}
			});
			   
			   final TextView salesTitleTextView = (TextView)itemView.findViewById(R.id.salesTitleTextView);
			   salesTitleTextView.setText(salesInfo.getSeriesName()+" "+salesInfo.getModelName()+" "+salesInfo.getInfo());
			   
			   // A price of exactly "0" keeps the price-drop icon and the price text at their
			   // layout defaults; any other value makes them visible.
			   if(!salesInfo.getPrice().equals("0"))
			   {
				   ImageView priceDownImageView = (ImageView)itemView.findViewById(R.id.priceDownImageView);
				   TextView salePriceTextView = (TextView)itemView.findViewById(R.id.salePriceTextView);
				   salePriceTextView.setText(salesInfo.getPrice());
				   priceDownImageView.setVisibility(View.VISIBLE);
				   salePriceTextView.setVisibility(View.VISIBLE);
			   }
			   
			   TextView preferentialPirceTextView = (TextView)itemView.findViewById(R.id.preferentialPirceTextView);
			   // An empty price shows a fixed fallback text instead of the currency sign. A price
			   // of "0" is not empty, so it still shows the currency sign followed by 0.
			   preferentialPirceTextView.setText(!salesInfo.getPrice().equals("")?this.getString(R.string.rmb)+salesInfo.getPrice():"到店咨询");
			   
			   TextView exceLimitDateTextView = (TextView)itemView.findViewById(R.id.exceLimitDateTextView);
			   TextView execStrTextView = (TextView)itemView.findViewById(R.id.execStrTextView);
			   // An empty end date hides both the date and its label, so no bare label is left.
			   if(!salesInfo.getEndAt().equals(""))
			   {
				   exceLimitDateTextView.setText(salesInfo.getEndAt());
				   exceLimitDateTextView.setVisibility(View.VISIBLE);
				   execStrTextView.setVisibility(View.VISIBLE);
			   }else
			   {
				   exceLimitDateTextView.setVisibility(View.GONE);
				   execStrTextView.setVisibility(View.GONE);
			   }
			   
			   /****经销商联系信息****/
			   LinearLayout dealerInfoButton = (LinearLayout)itemView.findViewById(R.id.dealerInfoButton);
			   dealerInfoButton.setVisibility(View.GONE);
			   
			   /**赠品信息****/
			   TextView giftInfoTextView = (TextView)itemView.findViewById(R.id.giftInfoTextView);
			   // An empty gift string is replaced by a fixed message.
			   giftInfoTextView.setText(!salesInfo.getGift().equals("")?salesInfo.getGift():"无其它优惠信息");
			   
			   /***查看车详细参数****/
			   LinearLayout viewModelParamButton = (LinearLayout)itemView.findViewById(R.id.viewCarParamButton);
			   // A model ID of "0" hides the parameters button. Otherwise the button opens
			   // AutoParamActivity with the brand, series, model ID and model name.
			   if(!modelID.equals("0"))
			   {
					viewModelParamButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("auto_brand_name",brandName);
							bundle.putString("auto_series_name",seriesName);
							bundle.putString("auto_model_id",modelID);
							bundle.putString("auto_model_name",modelName);
							
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(FourSSaleActivity.this,AutoParamActivity.class);
							FourSSaleActivity.this.startActivity(intent);
						}
					});
			   }else
			   {
				   viewModelParamButton.setVisibility(View.GONE);
			   }
			   
			   LinearLayout callDealerButton = (LinearLayout)itemView.findViewById(R.id.callDealerButton);
			   callDealerButton.setVisibility(View.GONE);
			   
			   LinearLayout saleInfoDetailButton = (LinearLayout)itemView.findViewById(R.id.saleInfoDetailButton);
			   // Opens NewsDetailActivity in "sale_detail" mode, with the sale ID, full title,
			   // publish time and dealer name as the article fields.
			   saleInfoDetailButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					
					bundle.putString("news_type","sale_detail"); 
					bundle.putString("article_id",saleID);
					bundle.putString("article_title",saleTitle);
					bundle.putString("publish_time",saleTime);
					bundle.putString("article_src",dealerName);
					intent.putExtras(bundle);
					intent.setClass(FourSSaleActivity.this, NewsDetailActivity.class);
					FourSSaleActivity.this.startActivity(intent);
				}
			   });
			   saleInfoDetailButton.setVisibility(View.VISIBLE);
			   
			   LinearLayout saleInfoShareButton = (LinearLayout)itemView.findViewById(R.id.saleInfoShareButton);
			   // Shares plain text through the system chooser. The text is the row's title
			   // followed by a link built from partnerCode and saleID, and the title also serves
			   // as the subject and the chooser caption.
			   saleInfoShareButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(Intent.ACTION_SEND);
					String weibTitle =salesTitleTextView.getText().toString();
					String weibContent = "http://4s.dealer-shop.example/shop/viewnews/type/sale/id/"+partnerCode+"/nid/"+saleID;
					String allstring = salesTitleTextView.getText()+",详情访问:"+weibContent;
					
					it.setType("text/plain");
					it.putExtra(Intent.EXTRA_SUBJECT, weibTitle);
					it.putExtra(Intent.EXTRA_TEXT, allstring);
					FourSSaleActivity.this.startActivity(Intent.createChooser(it, weibTitle));
				
				}
			});
			   saleInfoShareButton.setVisibility(View.VISIBLE);
			   
			   salesInfoListItemView.addView(itemView);
		   }
	  }
	 
	/***FOR IMAGE BEGIN*******/
	  class SalesForBrandLogoImage
	  {
		  /**
		   * Pairs a decoded logo with its target view, so one Message can carry both from a worker
		   * thread to showBrandLogoHandler.
		   */
		  private Drawable drawable;
		  
		  private ImageView imageView;
		  
		  public ImageView getImageView()
		  {
			  return this.imageView;
		  }
		  
		  public void setImageView(ImageView imageView)
		  {
			  this.imageView = imageView;
		  }

		  public Drawable getDrawable() {
			return drawable;
		  }
		  public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		  }
	  }
	  
	  Handler showBrandLogoHandler;
      /**
       * Loads a brand logo into brandLogoImageView. The cache file is named after brandID inside
       * BRAND_LOGO_STORE_PATH. If that file exists it is decoded from disk; otherwise the image is
       * downloaded, saved under the same name and then shown. Both paths decode off the UI thread
       * and post the result to showBrandLogoHandler, which handler() must have created first.
       */
      public void renderBrandLogoImage(final String imgUrl,final String brandID,final ImageView brandLogoImageView){
    	  
		//本地存在品牌LOGO图片
    	final File newFile = new File(SystemConfig.BRAND_LOGO_STORE_PATH+brandID+".jpg");
    	final String localImgPath = SystemConfig.BRAND_LOGO_STORE_PATH+brandID+".jpg";
		if(newFile.exists())
		{
			GlobalHelper.outLog("品牌LOGO图片存在,PATH:"+localImgPath, 0,GlobalHelper.class.getName());
			
			Thread t = new Thread(){
				@Override
				public void run() {
					Drawable dr = Drawable.createFromPath(localImgPath);
					SalesForBrandLogoImage salesForBrandLogoImage = new SalesForBrandLogoImage();
					salesForBrandLogoImage.setImageView(brandLogoImageView);
					salesForBrandLogoImage.setDrawable(dr);
					Message ms = new Message();
					ms.obj = salesForBrandLogoImage;
					showBrandLogoHandler.sendMessage(ms);	
				}
			};
			t.start();
		}else{//必须新开线程,否则会阻塞界面显示
			GlobalHelper.outLog("从远程获取品牌LOGO图片,URL:"+imgUrl, 0,GlobalHelper.class.getName());
			
			Thread t = new Thread() {
				public void run() {
					try 
					{
						final Drawable dr;
						InputStream is = new URL(imgUrl).openStream();
						try {
							// The finally block closes the stream even when decoding throws.
							dr = Drawable.createFromStream(is, brandID + ".jpg");
						} finally {
							is.close();
						}

						Bitmap bitmap = ImageUtils.drawableToBitmap(dr);
						// Saving before posting means a later call for the same brandID finds the
						// file and reads it from disk.
						GlobalHelper.saveBitmpFile(bitmap, SystemConfig.BRAND_LOGO_STORE_PATH,brandID + ".jpg");
						
							//把获取回来的图片显示在imageView上
						SalesForBrandLogoImage salesForBrandLogoImage = new SalesForBrandLogoImage();
							salesForBrandLogoImage.setImageView(brandLogoImageView);
							salesForBrandLogoImage.setDrawable(dr);
							Message ms = new Message();
							ms.obj = salesForBrandLogoImage;
							showBrandLogoHandler.sendMessage(ms);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			t.start();
    	  }
    	}
      
      /***FOR IMAGE END*******/
      
      @Override
  	public void onBackPressed() {
  		// Back simply closes this screen.
  		this.finish();
  	}
}
