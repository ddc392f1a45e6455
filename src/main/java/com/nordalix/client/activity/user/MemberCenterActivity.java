/*
 * Shows the logged-in member held in BusinessInfo.memberInfo and opens the member's feature
 * screens. onCreate binds views in init(), calls the empty handler(), then wires clicks in
 * event(); init must run first because event() sets listeners on the fields it fills. Each
 * onResume reloads the member, closes the screen when none is logged in, and otherwise refreshes
 * the name, nickname and phone. Ten buttons share OpenScreenClickListener, which starts a screen
 * with no extras; only the home-page button builds its own Intent with extras.
 */
package com.nordalix.client.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.model.MemberInfo;

/**
 * 会员中心: 显示已登录的会员(BusinessInfo.memberInfo), 并进入会员的各个功能界面。
 * 每次回到本界面都重新读取会员信息, 所以修改资料后返回即可看到变化。
 */
public class MemberCenterActivity extends BaseActivity implements BaseInterface {

	LinearLayout backBut;
	TextView navTitleTextView;

	TextView memberNameTextView;
	TextView nickNameTextView;
	TextView phoneTextView;

	Button myCarsButton;
	Button myCardsButton;
	Button myCouponsButton;
	Button myJoinedButton;
	Button myServiceOrderButton;
	Button myShopOrderButton;
	Button myFavButton;
	Button myAddressButton;
	Button editInfoButton;
	Button changePassButton;
	Button myHomePageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init(), because every findViewById there looks up views
		// inside it.
		setContentView(R.layout.member_center);
		init();
		handler();
		event();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重新读取会员信息(资料修改后 BusinessInfo.memberInfo 已被替换)
		loadMemberInfo();
		// 没有已登录的会员时无可显示
		if (BusinessInfo.memberInfo == null) {
			// finish() does not end this method by itself, so the return is what keeps
			// showMemberInfo from reading a null member.
			finish();
			return;
		}
		showMemberInfo();
	}

	@Override
	public void init() {
		backBut = (LinearLayout) findViewById(R.id.backButton);
		navTitleTextView = (TextView) findViewById(R.id.navgetTitleTextView);
		navTitleTextView.setText("会员中心");

		memberNameTextView = (TextView) findViewById(R.id.memberNameTextView);
		nickNameTextView = (TextView) findViewById(R.id.nickNameTextView);
		phoneTextView = (TextView) findViewById(R.id.phoneTextView);

		myCarsButton = (Button) findViewById(R.id.myCarsButton);
		myCardsButton = (Button) findViewById(R.id.myCardsButton);
		myCouponsButton = (Button) findViewById(R.id.myCouponsButton);
		myJoinedButton = (Button) findViewById(R.id.myJoinedButton);
		myServiceOrderButton = (Button) findViewById(R.id.myServiceOrderButton);
		myShopOrderButton = (Button) findViewById(R.id.myShopOrderButton);
		myFavButton = (Button) findViewById(R.id.myFavButton);
		myAddressButton = (Button) findViewById(R.id.myAddressButton);
		editInfoButton = (Button) findViewById(R.id.editInfoButton);
		changePassButton = (Button) findViewById(R.id.changePassButton);
		myHomePageButton = (Button) findViewById(R.id.myHomePageButton);
	}

	@Override
	public void handler() {
		// 本界面没有后台线程, 无需Handler
	}

	@Override
	public void event() {
		backBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		myCarsButton.setOnClickListener(new OpenScreenClickListener(MyCarsActivity.class));
		myCardsButton.setOnClickListener(new OpenScreenClickListener(MyCardsActivity.class));
		myCouponsButton.setOnClickListener(new OpenScreenClickListener(MyCouponsListActivity.class));
		myJoinedButton.setOnClickListener(new OpenScreenClickListener(MyJoinedActivity.class));
		myServiceOrderButton.setOnClickListener(new OpenScreenClickListener(MyServiceOrderActivity.class));
		myShopOrderButton.setOnClickListener(new OpenScreenClickListener(MyShopOrderActivity.class));
		myFavButton.setOnClickListener(new OpenScreenClickListener(MyFavActivity.class));
		myAddressButton.setOnClickListener(new OpenScreenClickListener(MyAddressActivity.class));
		editInfoButton.setOnClickListener(new OpenScreenClickListener(EditInfoActivity.class));
		changePassButton.setOnClickListener(new OpenScreenClickListener(ChangeLoginPassActivity.class));

		// 我的主页: UserHomePageActivity 读取 user_id 和 user_name
		myHomePageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The member is read when the button is clicked, not captured when event() ran, so
				// it is the current value of BusinessInfo.memberInfo.
				MemberInfo memberInfo = BusinessInfo.memberInfo;
				Bundle bundle = new Bundle();
				bundle.putString("user_id", memberInfo.getId());
				bundle.putString("user_name", displayName(memberInfo));
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(MemberCenterActivity.this, UserHomePageActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 显示会员姓名、昵称和手机号
	 */
	private void showMemberInfo() {
		MemberInfo memberInfo = BusinessInfo.memberInfo;
		memberNameTextView.setText(memberInfo.getName());
		// An empty or null nickname hides the row with GONE, so it takes no layout space;
		// otherwise the row is made visible again, which matters because an earlier resume may
		// have hidden it.
		if (!TextUtils.isEmpty(memberInfo.getNickName())) {
			nickNameTextView.setText("昵称: " + memberInfo.getNickName());
			nickNameTextView.setVisibility(View.VISIBLE);
		} else {
			nickNameTextView.setVisibility(View.GONE);
		}
		phoneTextView.setText("手机: " + memberInfo.getPhoneOne());
	}

	/**
	 * 社区中显示的名字: 有昵称用昵称, 否则用姓名
	 */
	private String displayName(MemberInfo memberInfo) {
		// TextUtils.isEmpty treats null and "" alike, so a member whose nickname is "" gets
		// getName(), while a nickname such as "Lee" is used over the real name.
		return !TextUtils.isEmpty(memberInfo.getNickName()) ? memberInfo.getNickName() : memberInfo.getName();
	}

	/**
	 * 点击后打开一个会员功能界面(这些界面不读取参数)
	 */
	class OpenScreenClickListener implements OnClickListener {
		/**
		 * Target Activity class, fixed at construction; each button gets its own listener
		 * instance.
		 */
		Class<?> screen;

		OpenScreenClickListener(Class<?> screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			// A new Intent is built on each click and carries no extras, so every target screen
			// opens without parameters.
			Intent intent = new Intent();
			intent.setClass(MemberCenterActivity.this, screen);
			startActivity(intent);
		}
	}

}
