/*
 * Shows one partner's car quotes as collapsible series rows whose model quotes are fetched lazily.
 * load fetches the series list on a worker thread, and showDataHandler renders one row per series.
 * Tapping a row toggles its nested list, and the first expansion calls loadModelQuote.
 * loadModelQuote's thread packs the result, the target list and the series into a
 * ModelQuoteHandler sent as msg.obj to showSeriesModelQuoteDateHandler. That handler renders the
 * model rows or turns the list's error text into a retry control, and each model row opens
 * AutoParamActivity.
 */
package com.nordalix.client.activity.dealer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.R;
import com.nordalix.client.activity.auto.AutoParamActivity;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.FourSModelQuote;
import com.nordalix.client.model.ModelQuote;

import java.util.ArrayList;

public class FourSQuoteActivity extends BaseActivity {
	String _ACTION = "click";
	String _MODEL = "4S_all_quote";
	
	ScrollView quoteScrollView;
	LinearLayout quoteListView,noDataStateView,dataLoadingStateView,reloadView;
	/**
	 * showDataHandler handles the one series-list fetch; showSeriesModelQuoteDateHandler handles
	 * each per-series model fetch, possibly many at once.
	 */
	Handler showDataHandler,showSeriesModelQuoteDateHandler;
	ImageView sortIco;
	
	ArrayList<FourSModelQuote> quoteSeriesList=new ArrayList<FourSModelQuote>();
	Bundle bundle;
	/**
	 * Filled from the "did" extra; it keys both the series fetch and every model fetch.
	 */
	String partnerID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fours_quote);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		init();
		event();
		// Both handlers must exist before load's thread or any row tap posts to them.
		handler();
		load();

		saveUserAction(_ACTION, _MODEL, partnerID);
	}
	
	public void init(){
		quoteScrollView = (ScrollView)this.findViewById(R.id.quoteScrollView);
		quoteListView = (LinearLayout)this.findViewById(R.id.quoteListView);
		noDataStateView = (LinearLayout)this.findViewById(R.id.noDataStateView);
		dataLoadingStateView = (LinearLayout)this.findViewById(R.id.dataLoadingStateView);
		reloadView = (LinearLayout)this.findViewById(R.id.reloadView);
		
		bundle = this.getIntent().getExtras();
		if(bundle != null && !bundle.isEmpty()){
			if(bundle.containsKey("did"))
				partnerID = bundle.getString("did");
			else partnerID = "";
		}
	}
	
	public void handler(){
		showDataHandler = new Handler(){
			public void handleMessage(Message msg){
				if(quoteSeriesList != null && quoteSeriesList.size() > 0){
					quoteListView.removeAllViews();
					
					renderModelQuoteSeriesListView();

					noDataStateView.setVisibility(View.GONE);
				 	Animation animation = AnimationUtils.loadAnimation(FourSQuoteActivity.this,R.anim.fade);
					quoteScrollView.setAnimation(animation);
					quoteScrollView.setVisibility(View.VISIBLE);
				}
				else{
					noDataStateView.setVisibility(View.VISIBLE);
					quoteScrollView.setVisibility(View.GONE);
				}
					
				dataLoadingStateView.setVisibility(View.GONE);
			}
		};
		
		showSeriesModelQuoteDateHandler = new Handler(){
			public void handleMessage(Message msg){
				// Only loadModelQuote sends to this handler, so msg.obj is always a
				// ModelQuoteHandler.
				final ModelQuoteHandler modelQuoteHandler = (ModelQuoteHandler)msg.obj;
				// The error text is looked up inside this series' own nested list, so each series
				// keeps its own error state.
				final TextView errTextView = (TextView)modelQuoteHandler.getModelQuoteListView().findViewById(R.id.noDataErrTextView);
				if(modelQuoteHandler.getModelQuotes() != null && modelQuoteHandler.getModelQuotes().size() > 0){
					renderModelQuoteListView(modelQuoteHandler.getModelQuoteListView(),modelQuoteHandler.getFourSModelQuote(),modelQuoteHandler.getModelQuotes());
					// Removing the error view after rendering means later expansions of this row
					// find more than that one child and do not fetch again.
					modelQuoteHandler.getModelQuoteListView().removeView(errTextView);
					modelQuoteHandler.getModelQuoteListView().setVisibility(View.VISIBLE);
				}else{
					// On a null or empty result, the error text becomes a retry prompt; tapping it
					// shows loading text and refetches into the same list.
					errTextView.setText("未成功获取报价,请点击重试");
					errTextView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							errTextView.setText("正在加载车型报价...");
							loadModelQuote(partnerID,modelQuoteHandler.getFourSModelQuote(),modelQuoteHandler.getModelQuoteListView());
						}
					});
				}
				// Also hides the page-wide loading view, though loadModelQuote itself never shows
				// it.
				dataLoadingStateView.setVisibility(View.GONE);
			}
		};
	}
	
	public void load(){
		dataLoadingStateView.setVisibility(View.VISIBLE);
		new Thread(new Runnable() { 
            public void run() {  
            	quoteSeriesList = GlobalHelper.getFourSQuoteSeriesList(partnerID);
            	showDataHandler.sendEmptyMessage(0);
            }
		}).start();
	}
	
	public void loadModelQuote(final String dealerID,final FourSModelQuote fourSModelQuote,final LinearLayout modelQuoteListView){
		new Thread(new Runnable() { 
            public void run() {  
        		// The query uses the partnerID field and the series id converted to a string.
        		ArrayList<ModelQuote> quoteModelList = GlobalHelper.getFourSQuoteModelList(partnerID, String.valueOf(fourSModelQuote.getSeriesID()));
        		ModelQuoteHandler modelQuoteHandler = new ModelQuoteHandler();
            	modelQuoteHandler.setFourSModelQuote(fourSModelQuote);
            	modelQuoteHandler.setModelQuoteListView(modelQuoteListView);
        		modelQuoteHandler.setModelQuotes(quoteModelList);
        		Message message = new Message();
        		message.obj = modelQuoteHandler;
        	    showSeriesModelQuoteDateHandler.sendMessage(message);
            }
		}).start();
	}
	
	public void event(){
		reloadView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				load();
			}
		});
	}
	
	public void renderModelQuoteSeriesListView(){
		LayoutInflater inflater = this.getLayoutInflater();

		// Clearing here as well as in the handler keeps any caller from stacking duplicate series
		// rows.
		quoteListView.removeAllViews();
		
		for(int j = 0; j<quoteSeriesList.size(); j++){
			FourSModelQuote fourSModelQuote = quoteSeriesList.get(j);
			View quoteSeriesView = inflater.inflate(R.layout.fours_quote_series, null);
						
			final LinearLayout seriesItemView = (LinearLayout)quoteSeriesView.findViewById(R.id.seriesItemView);		
			TextView seriesNameTextView = (TextView)quoteSeriesView.findViewById(R.id.seriesNameTextView);
			seriesNameTextView.setText(fourSModelQuote.getSeriesName());
			
			final ImageView downImageView =(ImageView)quoteSeriesView.findViewById(R.id.downIcoImageView);
			
			final LinearLayout modelQuoteListView = (LinearLayout)quoteSeriesView.findViewById(R.id.modelQuoteListView);		
			final LinearLayout spaceLineView = (LinearLayout)quoteSeriesView.findViewById(R.id.spaceLineView);
			
			// Copied to a final local so the click listener captures this iteration's series.
			final FourSModelQuote tempFourSModelQuote = fourSModelQuote;
			seriesItemView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
				 	Animation animation = AnimationUtils.loadAnimation(FourSQuoteActivity.this,R.anim.fade);

					// Collapsing hides the list, shows the right-arrow icon and fades in the
					// spacer line; expanding fades the list in, shows the down icon and hides the
					// spacer.
					if(modelQuoteListView.isShown()){
						modelQuoteListView.setVisibility(View.GONE);
						downImageView.setImageDrawable(FourSQuoteActivity.this.getResources().getDrawable(R.drawable.right));
						spaceLineView.setAnimation(animation);
						spaceLineView.setVisibility(View.VISIBLE);
					}else{
						modelQuoteListView.setAnimation(animation);
						modelQuoteListView.setVisibility(View.VISIBLE);
						downImageView.setImageDrawable(FourSQuoteActivity.this.getResources().getDrawable(R.drawable.down));
						spaceLineView.setVisibility(View.GONE);
						// The fetch starts only while the list's one child is noDataErrTextView. The quote
						// handler removes noDataErrTextView from this list on success, which
						// changes the count.
						if(modelQuoteListView.getChildCount() == 1 && modelQuoteListView.findViewById(R.id.noDataErrTextView) != null)
							loadModelQuote(partnerID,tempFourSModelQuote,modelQuoteListView);
					}
				}
			});
			
			quoteListView.addView(quoteSeriesView);
		}
	}
	
	public void renderModelQuoteListView(LinearLayout modelQuoteListView,FourSModelQuote fourSModelQuote,ArrayList<ModelQuote> quoteModelList){
		LayoutInflater inflater = this.getLayoutInflater();
		ModelQuote modelQuote = new ModelQuote();
		for(int j = 0; j<quoteModelList.size(); j++){
			modelQuote = quoteModelList.get(j);
			// Brand and series names come from the series entry, while model id and name come from
			// the current row; all four are passed to AutoParamActivity.
			final String brandName = fourSModelQuote.getBrandName();
			final String seriesName = fourSModelQuote.getSeriesName();
			final String modelID = String.valueOf(modelQuote.getModelID());
			final String modelName = modelQuote.getModelName();
			
			View modelQuoteView = inflater.inflate(R.layout.fours_quote_model_item, null);
			LinearLayout modelQuoteItemView = (LinearLayout)modelQuoteView.findViewById(R.id.modelQuoteItemView);
			modelQuoteItemView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("auto_brand_name", brandName);
					bundle.putString("auto_series_name", seriesName);
					bundle.putString("auto_model_id", modelID);
					bundle.putString("auto_model_name", modelName);
					Intent intent= new Intent();  
					intent.putExtras(bundle);
					intent.setClass(FourSQuoteActivity.this,AutoParamActivity.class); 
					startActivity(intent);
					
				}
				
			});
			
			TextView modelNameTextView = (TextView)modelQuoteView.findViewById(R.id.modelNameTextView);
			modelNameTextView.setText(modelQuote.getModelName());
			
			TextView dealerPriceTextView = (TextView)modelQuoteView.findViewById(R.id.dealerPriceTextView);
			// The currency label is always prefixed, and the 万 unit is appended only when missing:
			// "12.5" shows as label+"12.5万", and "12.5万" shows as label+"12.5万".
			dealerPriceTextView.setText(modelQuote.getDealerPrice().indexOf("万") >= 0?getString(R.string.public_lab_rmb)+modelQuote.getDealerPrice() : getString(R.string.public_lab_rmb)+modelQuote.getDealerPrice()+"万");
			
			modelQuoteListView.addView(modelQuoteView);
		}
	}
	
    @Override
    public void onBackPressed() {   
    	finish(); 
    }
    
    /**
     * A plain holder rather than an android.os.Handler; it carries one fetch's result together
     * with the target list view and series across threads through Message.obj.
     */
    class ModelQuoteHandler{
    	private LinearLayout modelQuoteListView;
    	private FourSModelQuote fourSModelQuote;
    	private ArrayList<ModelQuote> modelQuotes;
    	
		public LinearLayout getModelQuoteListView() {
			return modelQuoteListView;
		}
		public void setModelQuoteListView(LinearLayout modelQuoteListView) {
			this.modelQuoteListView = modelQuoteListView;
		}
		public FourSModelQuote getFourSModelQuote() {
			return fourSModelQuote;
		}
		public void setFourSModelQuote(FourSModelQuote fourSModelQuote) {
			this.fourSModelQuote = fourSModelQuote;
		}
		public ArrayList<ModelQuote> getModelQuotes() {
			return modelQuotes;
		}
		public void setModelQuotes(ArrayList<ModelQuote> modelQuotes) {
			this.modelQuotes = modelQuotes;
		}
    }

}
