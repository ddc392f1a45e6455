/*
 * Shows a two-level shop category browser. On creation it loads the top-level categories on a
 * background thread, falling back to locally stored JSON when the helper returns null. The result
 * goes through showDataHandler, which either builds the top rows or fills and slides in the
 * sub-category panel, depending on the layer in arg1. Tapping a top row stores its path and loads
 * its children. Tapping a child opens ShopGoodsListActivity. init and handler must run before any
 * load, because the load thread posts to showDataHandler and the handler touches the bound views.
 */
package com.nordalix.client.activity.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.helper.ShopHelper;
import com.nordalix.client.model.GoodsCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCategoryActivity extends BaseActivity implements BaseInterface {

	/**
	 * Sent with _MODEL to saveUserAction once, when the activity is created.
	 */
	String _ACTION="click"; //行为类型
	String _MODEL="shop";

	ScrollView topCategoryScrollView;
	LinearLayout topCategoryListView;

	ScrollView subCategoryScrollView;
	LinearLayout subCategoryListView;
	RelativeLayout subCategoryRelativeLayout;
	LinearLayout closeSubCateView;
	LinearLayout loadingDataView;
	LinearLayout noDataView;

	LinearLayout relaodView;
	RelativeLayout dataView;

	Handler showDataHandler;

	/**
	 * "top" means no top category has been tapped yet. A tap replaces it with that category's
	 * path, and the reload listener reads it to decide which load to repeat.
	 */
	String curSelectCategoryID="top";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views are bound first, then the handler is created, then listeners are
		// attached to the bound views, and only then is the first load started.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_category);
		init();
		handler();
		event();
		
		//加载商品分类列表
		loadGoodsCategory("",-1);
		
		//保存用户动作
		saveUserAction(_ACTION,_MODEL,"");
	}

	@Override
	public void init() {
		topCategoryScrollView=(ScrollView)findViewById(R.id.topCategoryScrollView);
	    topCategoryListView=(LinearLayout)findViewById(R.id.topCategoryList);

	    subCategoryScrollView=(ScrollView)findViewById(R.id.subCategoryScrollView);
	    subCategoryListView=(LinearLayout)findViewById(R.id.subCategoryList);
	    subCategoryRelativeLayout=(RelativeLayout)findViewById(R.id.subCategoryRelativeLayout);
	    closeSubCateView=(LinearLayout)findViewById(R.id.closeSubCateView);
	    loadingDataView=(LinearLayout)findViewById(R.id.dataLoadingStateView);
	    noDataView=(LinearLayout)findViewById(R.id.noDataStateView);

	    // The reload button is looked up inside noDataView, so it is only reachable while the
	    // no-data state is shown.
	    relaodView=(LinearLayout)noDataView.findViewById(R.id.reloadView);
	}
	/**
	 * 初始化头层分类视图
	 * @param goodsCategories
	 */
	public void initTopCategory(ArrayList<GoodsCategory> goodsCategories){
	    LayoutInflater inflater = this.getLayoutInflater();
   	   
	    // Each top row fills the width and has a fixed height of 160 pixels.
	    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 160);
	       
	    // Rows are appended without clearing topCategoryListView first, so each call adds rows
	    // after any existing ones.
	    for (int i = 0; i < goodsCategories.size(); i++) {
	    	
    		View convertView = inflater.inflate(R.layout.subview_list_item, null);
    		
    		//父类
    		final GoodsCategory goodsCategory2=goodsCategories.get(i);
    		//item
    		LinearLayout itemView=(LinearLayout)convertView.findViewById(R.id.itemView);
    		itemView.setLayoutParams(layoutParams);
    		itemView.setOnClickListener(new View.OnClickListener() {
    			
    			public void onClick(View arg0) {
    				// The path is stored so a later reload repeats this same child load. Layer 1
    				// makes the handler send the result to the sub-category panel.
    				curSelectCategoryID=goodsCategory2.getPath();
    				loadGoodsCategory(goodsCategory2.getPath(),1);
    			}
    		});
    		
    		//分类图标
    		ImageView iconImageView=(ImageView)convertView.findViewById(R.id.iconImageView);
    		// Every top row gets the same icon, whatever its category.
    		iconImageView.setImageDrawable(getResources().getDrawable(R.drawable.abme));
    		iconImageView.setVisibility(View.VISIBLE);
    		
    		//item显示名称
    		TextView itemNameTextView=(TextView)convertView.findViewById(R.id.itemNameTextView);
    		itemNameTextView.setText(goodsCategory2.getName());
    		itemNameTextView.setTextSize(18);
    		
    		//显示向右箭头标识
    		ImageView itemImageView=(ImageView)convertView.findViewById(R.id.itemImageView);
    		itemImageView.setVisibility(View.VISIBLE);
    		
    		topCategoryListView.addView(convertView);
	    }
	}
	
	/**
	 * 加载商品分类
	 * @param path 父类id
	 * @param layer 层级
	 */
	public void loadGoodsCategory(final String path,final int layer){
		// The no-data view and the panel are hidden before each load, so only the loading
		// indicator shows while the thread runs.
		if(noDataView.isShown())
			noDataView.setVisibility(View.GONE);
		
		if(subCategoryRelativeLayout.isShown())
			subCategoryRelativeLayout.setVisibility(View.GONE);
		
		loadingDataView.setVisibility(View.VISIBLE);
		// The lookup runs off the UI thread and touches no views; its result goes back only
		// through the Message.
		new Thread(){

			@Override
			public void run() {
				ArrayList<GoodsCategory> goodsCategories=null;
				// Layer -1 asks for the top level by passing a null parent path. Only this branch
				// falls back to the locally stored JSON.
				if(layer==-1){
				    goodsCategories=ShopHelper.getGoodsCategoryList(null,ShopCategoryActivity.this);
				    if(goodsCategories==null){
				    	//异常情况下针对头层分类
				    	String goodsCategoryJson=SystemConfig.getGoodsTopCategoryJson(ShopCategoryActivity.this);
				    	// An empty stored string means nothing was saved, so the list stays null
				    	// and the handler shows the no-data state.
				    	if(!goodsCategoryJson.equals(""))
				    	   goodsCategories=getLocalGoodsTopCategoryList(goodsCategoryJson);
				    }
				}else
				    goodsCategories=ShopHelper.getGoodsCategoryList(path,ShopCategoryActivity.this);
				// obj carries the list, which may be null, and arg1 carries the layer, so the
				// handler knows which view to fill.
				Message message=new Message();
				message.obj=goodsCategories;
				message.arg1=layer;
				showDataHandler.sendMessage(message);

			}

		}.start();
	}
	/**
	 * 获取本地的头层分类列表
	 * @param goodsCategoryStr
	 * @return
	 */
	public ArrayList<GoodsCategory> getLocalGoodsTopCategoryList(String goodsCategoryStr){
		// Returns null when the input is too short or fails to parse. Returns an empty list when
		// "result" is false or "data" is empty. The handler treats both cases as no data.
		ArrayList<GoodsCategory> goodsCategories=new ArrayList<GoodsCategory>();
		GlobalHelper.outLog("\u672c\u5730\u5546\u54c1\u5206\u7c7bJSON\u6570\u636e:"+goodsCategoryStr, 0,
				ShopHelper.class.getSimpleName());
		
		// A length above 2 rejects strings such as "{}", which are 2 characters long, before
		// parsing.
		if(goodsCategoryStr!=null&&goodsCategoryStr.length()>2){
			try {
				//取分类数据
				JSONObject jsonObject=new JSONObject(goodsCategoryStr);
				// If "result" is missing, getBoolean throws a JSONException, which the catch below
				// turns into a null list.
				if(jsonObject.getBoolean("result")){
					JSONArray jsonArray=jsonObject.getJSONArray("data");
					if(jsonArray.length()>0){
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObj=jsonArray.getJSONObject(i);
							GoodsCategory goodsCategory=new GoodsCategory();
							// Each entry needs name, path and id. One missing key throws and
							// discards the whole list, not just that entry.
							goodsCategory.setName(jsonObj.getString("name"));
							goodsCategory.setPath(jsonObj.getString("path"));
							goodsCategory.setId(jsonObj.getString("id"));
							goodsCategories.add(goodsCategory);
						}
				    }
			    }
			} catch (JSONException e) {
				e.printStackTrace();
				goodsCategories=null;
			}		
		}else
		  goodsCategories=null;
        
		return goodsCategories;
	}
	
	public void handler(){
		// The Handler is created in onCreate on the main thread, so handleMessage runs on the UI
		// thread, where views can be changed.
		showDataHandler=new Handler(){

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				final ArrayList<GoodsCategory> goodsCategories=(ArrayList<GoodsCategory>) msg.obj;

				// A null list and an empty list both take the no-data branch.
				if(goodsCategories!=null&&goodsCategories.size()>0)
				{
					if(msg.arg1==-1){
					  //头类
					  initTopCategory(goodsCategories);
					}else{
					  //子类
					  showSubCategoryList(goodsCategories);
					  // The slide-in animation is attached before the panel becomes visible, so it
					  // plays as the panel appears.
					  Animation loadAnimation=AnimationUtils.loadAnimation(ShopCategoryActivity.this, R.anim.push_left_in);
					  subCategoryRelativeLayout.setAnimation(loadAnimation);
					  subCategoryRelativeLayout.setVisibility(View.VISIBLE);
				      subCategoryScrollView.setVisibility(View.VISIBLE);
				      closeSubCateView.setVisibility(View.VISIBLE);
					}
				    noDataView.setVisibility(View.GONE);
				    loadingDataView.setVisibility(View.GONE);
				}
				else{
				  // The panel is hidden on failure so an earlier child list is not left on screen.
				  subCategoryRelativeLayout.setVisibility(View.GONE);
				  noDataView.setVisibility(View.VISIBLE);
				  noDataView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
					}
				});
				  loadingDataView.setVisibility(View.GONE);
				}
			}

		};

	}
	/**
	 * 显示商品分类子类列表
	 * @param goodsCategories
	 */
	private void showSubCategoryList(ArrayList<GoodsCategory> goodsCategories){

		// The panel is reused for every top category, so old rows are removed before the new ones
		// are added.
		subCategoryListView.removeAllViews();

	    GoodsCategory goodsCategory=new GoodsCategory();
	    int listSize=goodsCategories.size();

	    LayoutInflater inflater = this.getLayoutInflater();

	    // Child rows are 120 pixels tall, shorter than the 160-pixel top rows.
	    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 120);
	    
	    for (int i = 0; i < listSize; i++) {
	    	
	    	goodsCategory=(GoodsCategory) goodsCategories.get(i);
	    	
	    	// Final copies are taken each pass, so every row's listener opens its own category.
	    	// For example, the third row passes the third entry's id and name.
	    	final String categoryId=goodsCategory.getId();
	    	final String categoryName=goodsCategory.getName();
	    	
    		View convertView = inflater.inflate(R.layout.subview_list_item, null);

    		LinearLayout itemLayout=(LinearLayout)convertView.findViewById(R.id.itemView);
    		itemLayout.setLayoutParams(layoutParams);
    		itemLayout.setOnClickListener(new View.OnClickListener() {
    			
    			public void onClick(View arg0) {
    				Intent goodsListIntent=new Intent();
    				Bundle bundle=new Bundle();
    				// The id and name travel as extras under "category_id" and "category_name".
    				bundle.putString("category_id", categoryId);
    				bundle.putString("category_name", categoryName);
    				goodsListIntent.putExtras(bundle);
    				goodsListIntent.setClass(ShopCategoryActivity.this, ShopGoodsListActivity.class);
    				startActivity(goodsListIntent);
    			}
    		});
    		TextView itemTextView=(TextView)convertView.findViewById(R.id.itemNameTextView);
    		itemTextView.setText(goodsCategory.getName());
    		subCategoryListView.addView(convertView);

	    }
	}

	public void event() {
		// Closing only hides the panel. curSelectCategoryID keeps the last path, so a reload still
		// repeats that child load.
		closeSubCateView.setOnClickListener(new LinearLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				subCategoryRelativeLayout.setVisibility(View.GONE);
			}
		});
		//重新加载数据
		relaodView.setOnClickListener(new LinearLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the value is still "top", the top level is reloaded with layer -1.
				// Otherwise the children of the stored path are reloaded with layer 1.
				if(curSelectCategoryID.equals("top"))
				  loadGoodsCategory("",-1);
				else{
				  loadGoodsCategory(curSelectCategoryID,1);
				}

			}
		});

	}

	/**
	 * A plain holder for one top category's icon, name and id, with a getter and setter for each.
	 */
	class  TopCategoryView {
		private Drawable cateIcon;
		private String cateName;
		private String cateId;

		public Drawable getCateIcon() {
			return cateIcon;
		}

		public void setCateIcon(Drawable cateIcon) {
			this.cateIcon = cateIcon;
		}

		public String getCateName() {
			return cateName;
		}

		public void setCateName(String cateName) {
			this.cateName = cateName;
		}

		public String getCateId() {
			return cateId;
		}

		public void setCateId(String cateId) {
			this.cateId = cateId;
		}


	}

}
