/*
 * Shows a travel photo from a local file and lets the user edit its description, cover flag and
 * visibility, then hands the edits back to PatTravelActivity. onCreate wires views and intent
 * extras in init(), attaches click listeners, creates the UI-thread Handler, and only then starts
 * a background thread that decodes the file and posts the Drawable to that Handler. Saving builds
 * an EditPhotoHandler from the current widget states, sends it through PatTravelActivity's static
 * handler and closes the screen.
 */
package com.nordalix.client.activity.community;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.EditPhotoHandler;
import com.polites.android.GestureImageView;

import java.io.File;

public class EditTravelPhotoActivity extends BaseActivity implements BaseInterface {
		
	LinearLayout backButton;
	LinearLayout saveEditButton;
	ImageView saveEditButImageView;
	TextView navgateTtitleTextView;
	LinearLayout topToolbarView;
	LinearLayout buttomToolbarView;
	
	GestureImageView editPhotoImageView;
	EditText photoDescEditText;
	Button saveButton;
	CheckBox isCoverCheckBox;
	CheckBox isPublicCheckBox;
	
	/**
	 * Receives the decoded Drawable from the loader thread so the view is updated on the UI
	 * thread.
	 */
	Handler showPhotoImageViewHandler;
	
	Bundle bundle;
	String photoPath;
	String photoDesc;
	boolean isCover;
	boolean isPublic;
	/**
	 * Position of the edited photo, passed back unchanged so the receiver knows which photo the
	 * edits apply to.
	 */
	int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.travel_photo_edit);
		
		init();
		event();
		// handler() must run before loadEditPhoto(), because the loader thread sends to
		// showPhotoImageViewHandler and would hit a null field otherwise.
		handler();
		
		loadEditPhoto();
	}

	@Override
	public void init() {
		backButton = (LinearLayout)findViewById(R.id.backButton);
		
		navgateTtitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
		navgateTtitleTextView.setText(getString(R.string.travel_nav_edit_photo_title));
		
		saveEditButton = (LinearLayout)findViewById(R.id.customButton2);
		saveEditButImageView = (ImageView)findViewById(R.id.customImageView2);
		saveEditButImageView.setImageDrawable(getResources().getDrawable(R.drawable.public_ico_submit));
		saveEditButton.setVisibility(View.VISIBLE);
		
		topToolbarView = (LinearLayout)findViewById(R.id.topToolbarView);
		buttomToolbarView = (LinearLayout)findViewById(R.id.buttomToolbarView);
		saveButton = (Button)findViewById(R.id.saveButton);
		photoDescEditText = (EditText)findViewById(R.id.photoDescEditText);
		isCoverCheckBox = (CheckBox)findViewById(R.id.isCoverCheckBox);
		isPublicCheckBox = (CheckBox)findViewById(R.id.isPublicCheckBox);
		// The public checkbox is hidden, but its state is still read on save, so it carries the
		// incoming visibility flag through unchanged.
		isPublicCheckBox.setVisibility(View.GONE);
		editPhotoImageView = (GestureImageView)findViewById(R.id.editPhotoImageView);
		bundle = getIntent().getExtras();
		if(bundle != null){
			index = bundle.getInt("index");
			photoPath = bundle.getString("photo_path");
			photoDesc = bundle.getString("photo_desc");
			photoDescEditText.setText(photoDesc);
			isCover = bundle.getBoolean("iscover");
			isCoverCheckBox.setChecked(isCover);
			isPublic = bundle.getBoolean("ispublic");
			// The checkbox stores the inverse: with ispublic true the box starts unchecked, and
			// save writes back !false = true.
			isPublicCheckBox.setChecked(!isPublic);
		}
	}

	/**
	 * Needs photoPath from init(); a missing file shows a toast and closes the screen instead of
	 * loading.
	 */
	private void loadEditPhoto(){
		
		File newFile = new File(photoPath);
		
		if(newFile.exists()){
			// Decoding a full image can be slow, so it runs off the UI thread and only the result
			// is posted back.
			Thread thread = new Thread(){
				@Override
				public void run() {
					Drawable drawable = Drawable.createFromPath(photoPath);
					Message message = new Message();
					message.obj = drawable;
					showPhotoImageViewHandler.sendMessage(message);
				}
			};
			thread.start();
		}else{
			GlobalHelper.outScreenMessage(this, "照片未找到", 0);
			finish();
		}
	}
	
	@Override
	public void event() {
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The toolbar submit icon and the bottom save button share the same save behaviour.
		saveEditButton.setOnClickListener(new SaveButtonOnClickListener());
		
		saveButton.setOnClickListener(new SaveButtonOnClickListener());
	}

	@Override
	public void handler() {
		// Created on the UI thread with no explicit Looper, so handleMessage runs there and may
		// touch views.
		showPhotoImageViewHandler  = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Drawable drawable = (Drawable)msg.obj;
				editPhotoImageView.setImageDrawable(drawable);
				
				// The tap listener is attached only once a photo has arrived, so toolbars cannot
				// be toggled before the image shows.
				editPhotoImageView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// Tapping the photo toggles both toolbars together, sliding them out when
						// visible and back in when hidden.
						if(topToolbarView.isShown()){
							Animation topanimation = AnimationUtils.loadAnimation(EditTravelPhotoActivity.this, R.anim.push_up_out);
							topToolbarView.setAnimation(topanimation);
							topToolbarView.setVisibility(View.GONE);
							
							Animation buttomAnimation = AnimationUtils.loadAnimation(EditTravelPhotoActivity.this, R.anim.push_down_out);
							buttomToolbarView.setAnimation(buttomAnimation);
							buttomToolbarView.setVisibility(View.GONE);
						}else{
							Animation topanimation = AnimationUtils.loadAnimation(EditTravelPhotoActivity.this, R.anim.push_down_in);
							topToolbarView.setAnimation(topanimation);
							topToolbarView.setVisibility(View.VISIBLE);
							
							Animation buttomAnimation = AnimationUtils.loadAnimation(EditTravelPhotoActivity.this, R.anim.push_up_in);
							buttomToolbarView.setAnimation(buttomAnimation);
							buttomToolbarView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Collects the current edits and delivers them as one message, so the receiving screen applies
	 * them all at once.
	 */
	class SaveButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			EditPhotoHandler editPhotoHandler = new EditPhotoHandler();
			editPhotoHandler.setIndex(index);
			editPhotoHandler.setCover(isCoverCheckBox.isChecked());
			editPhotoHandler.setPhotoDesc(photoDescEditText.getText().toString());
			editPhotoHandler.setPublic(!isPublicCheckBox.isChecked());
			
			Message message = new Message();
			message.obj = editPhotoHandler;
			// The receiving handler is a static field of PatTravelActivity, so that screen must
			// have set it before this one saves.
			PatTravelActivity.setPhotoDescHandler.sendMessage(message);
			
			finish();
		}
	}
}
