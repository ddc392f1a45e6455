/*
 * Shows one partner's news, grouped by publish date, in a scrolling list. onCreate reads the
 * partner extras and wires the views. load then fetches the list on a worker thread and posts an
 * empty message to showDataHandler. On the UI thread, showDataHandler either rebuilds the list or
 * shows the no-data view. handler() must run before load(), because the worker thread posts to
 * showDataHandler. Each news row opens NewsDetailActivity with the article id, title, group date
 * and partner name.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.R;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.FourSNews;
import com.nordalix.client.model.FourSNewsDate;

import java.util.ArrayList;

public class FourSNewsActivity extends BaseActivity {
	String _ACTION = "click";
	String _MODEL = "4S_all_news";
	
	ScrollView newsScrollView;
	LinearLayout newsListView,noDataStateView,dataLoadingStateView,reloadView;
	Handler showDataHandler;
	
	ArrayList<FourSNewsDate> newsDateList=new ArrayList<FourSNewsDate>();
	Bundle bundle;
	/**
	 * Filled from the "did" extra and left empty when that extra is absent; it keys the news fetch
	 * and the logged user action.
	 */
	String partnerID = "";
	/**
	 * Filled from the "dname" extra; it is only forwarded as "article_src" when a row is opened.
	 */
	String partnerName="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fours_news);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Order matters: init assigns the views that event and load touch, and handler creates
		// showDataHandler before load's thread can post to it.
		init();
		event();
		handler();
		load();

		// If no extras were passed, this logs the click with an empty partner ID.
		saveUserAction(_ACTION, _MODEL, partnerID);
	}
	
	public void init(){
		newsScrollView = (ScrollView)this.findViewById(R.id.newsScrollView);
		newsListView = (LinearLayout)this.findViewById(R.id.newsListView);
		noDataStateView = (LinearLayout)this.findViewById(R.id.noDataStateView);
		dataLoadingStateView = (LinearLayout)this.findViewById(R.id.dataLoadingStateView);
		reloadView = (LinearLayout)this.findViewById(R.id.reloadView);
		
		bundle = this.getIntent().getExtras();
		// With no extras or an empty bundle, both partnerID and partnerName keep their ""
		// defaults.
		if(bundle != null && !bundle.isEmpty()){
			if(bundle.containsKey("did"))
				partnerID = bundle.getString("did");
			else partnerID = "";
			if(bundle.containsKey("dname"))
				partnerName = bundle.getString("dname");
			else partnerName = "";
		}
	}
	
	public void handler(){
		showDataHandler = new Handler(){
			// The Handler is built without a Looper argument inside onCreate, so it binds to the
			// main thread and can touch views here.
			public void handleMessage(Message msg){
				if(newsDateList != null && newsDateList.size() > 0){

					// Clearing first keeps a reload from appending a second copy of the earlier
					// rows.
					newsListView.removeAllViews();
					
					renderNewsListView();
					noDataStateView.setVisibility(View.GONE);
					
				 	Animation animation = AnimationUtils.loadAnimation(FourSNewsActivity.this,R.anim.fade);
					newsScrollView.setAnimation(animation);
					newsScrollView.setVisibility(View.VISIBLE);
				}
				else{
					noDataStateView.setVisibility(View.VISIBLE);
					newsScrollView.setVisibility(View.GONE);
				}
					
				// The loading view is hidden in both branches, so a failed fetch still ends the
				// loading state.
				dataLoadingStateView.setVisibility(View.GONE);
			}
		};
	}
	
	public void load(){
		// Shown before the worker starts; only showDataHandler hides it again.
		dataLoadingStateView.setVisibility(View.VISIBLE);
		new Thread(new Runnable() { 
            public void run() {  
            	// Replaces the whole field rather than appending to it; a null result falls into
            	// the handler's no-data branch.
            	newsDateList = GlobalHelper.getFourSNewsList(partnerID);
            	showDataHandler.sendEmptyMessage(0);
            }
		}).start();
	}
	
	public void event(){
		reloadView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// Each tap starts a fresh fetch thread.
				load();
			}
		});
	}
	
	/**
	 * Builds one date block per FourSNewsDate, each holding that date's news rows; for example,
	 * dates with 3 and 0 items give two headers, and the second has an empty inner list.
	 */
	public void renderNewsListView(){
		LayoutInflater inflater = this.getLayoutInflater();
		
		FourSNewsDate fourSNewsDate = new FourSNewsDate();
		for(int j = 0; j<newsDateList.size(); j++){
			fourSNewsDate = newsDateList.get(j);

			View newsView = inflater.inflate(R.layout.fours_news_date, null);
					
			TextView newsPubDateTextView = (TextView)newsView.findViewById(R.id.newsPubDateTextView);
			newsPubDateTextView.setText(fourSNewsDate.getPubDate());
			
			LinearLayout newsForDateListView = (LinearLayout)newsView.findViewById(R.id.newsDateListView);		
			newsForDateListView.removeAllViews();
			
			if(fourSNewsDate.getFourSNews().size() > 0){
				FourSNews news = new FourSNews();
				for(int p =0; p <fourSNewsDate.getFourSNews().size(); p++){
					news = (FourSNews)fourSNewsDate.getFourSNews().get(p);
					
					final String newsID = news.getId();
					final String newsTitle = news.getTitle();
					// The detail screen receives the group's date as the publish time, not a
					// per-article time.
					final String newsPublishTime = fourSNewsDate.getPubDate();
					
					View newsLineView = inflater.inflate(R.layout.fours_news_item, null);
					
					LinearLayout newsItemView = (LinearLayout)newsLineView.findViewById(R.id.newsItemView);
					newsItemView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("news_type", "dealer_news");
							bundle.putString("article_id", newsID);
							bundle.putString("article_title", newsTitle);
							bundle.putString("publish_time", newsPublishTime);
							bundle.putString("article_src", partnerName);
							Intent intent= new Intent();  
							intent.putExtras(bundle);
							intent.setClass(FourSNewsActivity.this,NewsDetailActivity.class); 
							startActivity(intent);  
						}
					});
					
					TextView newsTitleTextView = (TextView)newsLineView.findViewById(R.id.newsTitleTextView);
					newsTitleTextView.setText(news.getTitle());
					
					TextView summaryTextView = (TextView)newsLineView.findViewById(R.id.newsSummaryTextView);
					// An empty summary hides its TextView instead of leaving a blank line.
					if(!news.getSummary().equals(""))
						summaryTextView.setText(news.getSummary());
					else summaryTextView.setVisibility(View.GONE);
					
					newsForDateListView.addView(newsLineView);
				}
			}
			newsListView.addView(newsView);
		}
	}
	
	@Override
	public void onBackPressed(){
		finish();
	}

}
