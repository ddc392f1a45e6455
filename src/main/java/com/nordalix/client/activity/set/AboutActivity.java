/*
 * Static about screen: init fills the title, the app name and the version text from resources, and
 * event makes the back button finish the activity; handler has nothing to set up.
 */
package com.nordalix.client.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;

/**
 * 系统设置:关于，显示应用名称与版本
 */
public class AboutActivity extends BaseActivity implements BaseInterface {

	LinearLayout backButton;
	TextView navgateTitleTextView;
	TextView appNameTextView;
	TextView versionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// init must run before event, because event uses the backButton that init looks up.
		init();
		handler();
		event();
	}

	@Override
	public void init() {
		backButton = (LinearLayout) findViewById(R.id.backButton);

		navgateTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navgateTitleTextView.setText("关于我们");

		appNameTextView = (TextView) findViewById(R.id.appNameTextView);
		appNameTextView.setText(getString(R.string.app_name));

		versionTextView = (TextView) findViewById(R.id.versionTextView);
		// The version comes from a string resource, not from the package manager.
		versionTextView.setText("版本 " + getString(R.string.version));
	}

	@Override
	public void handler() {

	}

	@Override
	public void event() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
	}
}
