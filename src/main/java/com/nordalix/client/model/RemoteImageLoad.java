/*
 * Bundles the views involved in showing one remotely loaded image: a target ImageView or
 * GestureImageView, the loading and error layouts, a loading text label, the loaded Drawable and a
 * data string. It holds references only and shows, hides or loads nothing itself; whoever loads
 * the image fills in and reads these fields.
 */
package com.nordalix.client.model;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.polites.android.GestureImageView;

public class RemoteImageLoad {
		private ImageView imageView;// 显示加载图片的ImageView
		private Drawable drawable;// 加载后的图片
		/**
		 * loading and loadMsg are declared together but are set and read through separate
		 * accessors.
		 */
		private LinearLayout loading, loadMsg;// 加载动画和加载错误信息
		private TextView loadingTextView;
		private GestureImageView gestureImageView;
		/**
		 * A free string whose content this class does not define.
		 */
		private String data;
		
		public ImageView getImageView() {
			return imageView;
		}
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
		public Drawable getDrawable() {
			return drawable;
		}
		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}
		public LinearLayout getLoading() {
			return loading;
		}
		public void setLoading(LinearLayout loading) {
			this.loading = loading;
		}
		public LinearLayout getLoadMsg() {
			return loadMsg;
		}
		public void setLoadMsg(LinearLayout loadMsg) {
			this.loadMsg = loadMsg;
		}
		public TextView getLoadingTextView() {
			return loadingTextView;
		}
		public void setLoadingTextView(TextView loadingTextView) {
			this.loadingTextView = loadingTextView;
		}
		public GestureImageView getGestureImageView() {
			return gestureImageView;
		}
		public void setGestureImageView(GestureImageView gestureImageView) {
			this.gestureImageView = gestureImageView;
		}
		public String getData() {
			return data;
		}
		public void setData(String data) {
			this.data = data;
		}
		
		
		 
	}
