/*
 * Lets the user add a car, or edit one when the launching intent carries an "edit" extra. The user
 * picks a brand and a series from dialogs, fills in plate, frame, dates, mileage, insurer and
 * colour, and the form is posted to a server. Every choice collects in the shared newCar object:
 * picking a brand posts to changeBrandLabelHandler, which resets the series, and picking a series
 * posts to changeSeriesLabelHandler, which loads the car picture. Network and file work runs on
 * plain threads, and each result returns to the main thread as a Message whose obj carries the
 * views or text to update. On submit the brand, series, plate, frame and buy date are checked, the
 * form is sent from a worker thread, and the screen closes on success.
 */
package com.nordalix.client.activity.user;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.LoadingMsgDialog;
import com.nordalix.client.activity.dialog.SelectAutoBrandDialog;
import com.nordalix.client.activity.dialog.SelectAutoSeriesDialog;
import com.nordalix.client.activity.dialog.SelectDateDialog;
import com.nordalix.client.activity.dialog.SelectInsureCompanyDialog;
import com.nordalix.client.activity.dialog.TrafficQueryHistoryDialog;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.AutoHelper;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.AutoBrand;
import com.nordalix.client.model.AutoBrandIndex;
import com.nordalix.client.model.AutoSeries;
import com.nordalix.client.model.AutoSubBrand;
import com.nordalix.client.model.NewCar;
import com.nordalix.client.model.RemoteImageLoad;
import com.nordalix.client.model.TrafficQueryHistory;
import com.nordalix.client.utils.DateUtil;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.NetUtils;
import com.nordalix.client.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarActivity extends BaseActivity implements BaseInterface {

	/**
	 * Holds every choice made on this screen. Dialogs write brand, series, picture URL, dates and
	 * insurer into it as they are picked, and submit copies the text fields into it before
	 * sending. A null brand ID means no brand has been picked yet; both the series button and
	 * submit check for this.
	 */
	NewCar newCar = new NewCar();

	/**
	 * Measured height of the whole brand list, set by computerAlephScrollHeight.
	 */
	int viewSumHeight;
	/**
	 * Maps each index letter to the vertical scroll offset of its section in the brand list.
	 * computerAlephScrollHeight fills it and a tap on the side index reads it. If a letter appears
	 * twice, the offset of its last section wins.
	 */
	HashMap<String, Integer> alephHeightMap = new HashMap<String, Integer>();
	/**
	 * Index letters in list order, one per entry of BusinessInfo.brandIndexList. renderAutoView
	 * rebuilds it, and the height computation and the letter index both read it, so they must run
	 * after it.
	 */
	String alephArray[];
	/**
	 * The toggle row and the section of optional fields it shows or hides.
	 */
	LinearLayout showHideOtherViewButton, otherView;

	// 查询历史
	ArrayList<TrafficQueryHistory> queryHistories = new ArrayList<TrafficQueryHistory>();
	/**
	 * Raw history string read from shared preferences. Entries are separated by "|" and each holds
	 * a plate and a frame number joined by a comma, as parsed by splitTrafficQueryHistory.
	 */
	String trafficQueryHistory;

	// 是否为编辑状态
	boolean isEdit = false;

	/**
	 * Sub-brands, each with its series, for the chosen brand. Each loadSeries call replaces the
	 * whole list, and the series Handler and renderSeriesListView read it.
	 */
	ArrayList<AutoSubBrand> subBrandSeriesList = new ArrayList<AutoSubBrand>();

	// 保险公司
	String[] insureCompanyArray = { "中国平安保险", "中国人保汽车保险", "太平洋汽车保险",
			"富邦保险", "中华联合汽车保险", "大地汽车保险", "天安汽车保险", "永安汽车保险",
			"阳光汽车保险", "安邦汽车保险", "太平汽车保险", "都邦汽车保险", "永诚汽车保险",
			"华泰汽车保险", "渤海汽车保险", "大众汽车保险", "天平汽车保险", "民安汽车保险",
			"华安汽车保险", "安诚汽车保险", "安联汽车保险" };

	/**
	 * Grid settings used only by buildBrandGrid. colNum is the number of buttons per row, rowNum
	 * is computed from the brand count, iconWidth is measured from the button layout, and
	 * verticalSpace is the top and bottom margin in pixels.
	 */
	int colNum = 3; // 列数
	int rowNum = 0; // 行数
	int iconWidth = 0; // 按钮图标宽度
	int verticalSpace = 10; // 垂间隔度

	LinearLayout backBut;
	Button selectAutoBrandButton;
	Button selectAutoModelButton;
	Button selectBuyDateButton;
	Button selectInsExpiresDateButton, submitButton;
	Button selectInsuranceButton;
	Button setInsuranceExpButton, setUpPlateNOButton;
	Button selectInsuranceComButton;
	Button showQueryHistoryButton;
	TextView title;

	ImageView autoImageView;
	EditText enginNoEditText, frameNoEditText, plateNoEditText,
			buyDateEditText, mileageEditText, insuranceCompanyEditText,
			insuranceExpiresEditText;
	EditText autoColorEditText;
	// 对话框
	Dialog autoBrandSelectDialog, autoSeriesSelectDialog;

	/**
	 * Each clears one text field when tapped; event() sets which icon clears which field.
	 */
	ImageView clearImageView1, clearImageView2, clearImageView3,
			clearImageView4, clearImageView5, clearImageView6, clearImageView7,
			clearImageView8;

	ImageView downIcoImageView;

	/**
	 * handler() creates each Handler here on the main thread, so worker threads and item clicks
	 * post to them to change views. Each one casts msg.obj to the type its sender put there.
	 */
	Handler showAutoBrandListHandler; // 显示品牌列表
	Handler showAutoSeriesListHandler;
	Handler showSeriesLogoHandler; // 车型列表LOGO
	Handler showBrandLogoHandler;
	Handler changeSeriesLabelHandler; // 改变车型下拉标签文本
	Handler changeBrandLabelHandler; // 改变品牌下拉标签文本
	Handler messageHandler; // 弹出提示信息
	Handler showBrandAlephHanler;
	Handler changeDateEditTextHandler;

	/**
	 * Builds the screen. event() runs after handler() so the buttons it wires start threads only
	 * once the Handlers those threads post to exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_add_car);
		// Keeps the keyboard closed when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.init();
		this.handler();
		this.event();
	}

	@Override
	public void init() {
		// Looks up every view, fills plate and frame from the last saved traffic query, and in
		// edit mode overwrites the fields with the car in BusinessInfo.editUserCar. It ends by
		// loading and parsing the saved query history so the history button can decide what to
		// show.
		backBut = (LinearLayout) findViewById(R.id.backButton);
		title = (TextView) findViewById(R.id.navgetTitleTextView);
		title.setText(getString(R.string.mycar_nav_add_car));

		autoImageView = (ImageView) findViewById(R.id.autoImageView);
		selectAutoBrandButton = (Button) findViewById(R.id.selectAutoBrandButton);
		selectAutoModelButton = (Button) findViewById(R.id.selectAutoModelButton);
		plateNoEditText = (EditText) findViewById(R.id.plateNoEditText);
		frameNoEditText = (EditText) findViewById(R.id.frameCodeEditText);
		// Fills in the last queried plate and frame; in edit mode the code below replaces them.
		plateNoEditText.setText(SystemConfig
				.getCarPlateNoForSharePref(AddCarActivity.this));
		frameNoEditText.setText(SystemConfig
				.getCarFrameNoForSharePref(AddCarActivity.this));
		buyDateEditText = (EditText) findViewById(R.id.buyDataEditText);
		autoColorEditText = (EditText) findViewById(R.id.autoColorEditText);
		enginNoEditText = (EditText) findViewById(R.id.enginCodeEditText);
		mileageEditText = (EditText) findViewById(R.id.mileageEditText);
		insuranceCompanyEditText = (EditText) findViewById(R.id.insuranceCompanyEditText);
		insuranceExpiresEditText = (EditText) findViewById(R.id.insuranceExpiresDateEditText);
		showQueryHistoryButton = (Button) findViewById(R.id.showQueryHistoryButton);
		setUpPlateNOButton = (Button) findViewById(R.id.setUpPlateNOButton);
		setInsuranceExpButton = (Button) findViewById(R.id.setInsuranceExpButton);
		selectInsuranceComButton = (Button) findViewById(R.id.selectInsuranceComButton);
		showHideOtherViewButton = (LinearLayout) findViewById(R.id.showHideOtherViewButton);
		otherView = (LinearLayout) findViewById(R.id.otherView);
		downIcoImageView = (ImageView) findViewById(R.id.downIcoImageView);
		clearImageView1 = (ImageView) findViewById(R.id.clearImageView1);
		clearImageView2 = (ImageView) findViewById(R.id.clearImageView2);
		clearImageView3 = (ImageView) findViewById(R.id.clearImageView3);
		clearImageView4 = (ImageView) findViewById(R.id.clearImageView4);
		clearImageView5 = (ImageView) findViewById(R.id.clearImageView5);
		clearImageView6 = (ImageView) findViewById(R.id.clearImageView6);
		clearImageView7 = (ImageView) findViewById(R.id.clearImageView7);
		clearImageView8 = (ImageView) findViewById(R.id.clearImageView8);
		submitButton = (Button) findViewById(R.id.submitButton);

		Bundle myBundle = getIntent().getExtras();
		if (myBundle != null) {
			// Only the presence of the "edit" key matters; its value is never read. The car being
			// edited comes from BusinessInfo.editUserCar, which must be set before this screen
			// opens with that key.
			if (myBundle.containsKey("edit")) {
				isEdit = true;
				title.setText("修改车辆信息");
				plateNoEditText.setText(BusinessInfo.editUserCar.getPlateNo());
				frameNoEditText.setText(BusinessInfo.editUserCar.getFrameNo());
				buyDateEditText.setText(BusinessInfo.editUserCar.getBuyDate());
				mileageEditText.setText(BusinessInfo.editUserCar.getMileage());
				insuranceCompanyEditText.setText(BusinessInfo.editUserCar
						.getInsurer());
				insuranceExpiresEditText.setText(BusinessInfo.editUserCar
						.getInsureExpireDate());
				autoColorEditText.setText(BusinessInfo.editUserCar
						.getCarColor());

				// The stored image URL is kept in newCar so an edit that picks no new series sends
				// it back. The picture loads from the per-brand cache folder, or is downloaded if
				// not cached.
				if (!TextUtils.isEmpty(BusinessInfo.editUserCar.getImage())) {
					newCar.setAutoPicUrl(BusinessInfo.editUserCar.getImage());
					this.renderSeriesLogoImage(
							BusinessInfo.editUserCar.getImage(), autoImageView,
							BusinessInfo.editUserCar.getAutoBrandId());
				}

				// Brand and series are copied only when a brand ID is present. Without one, newCar
				// keeps a null brand ID and submit asks for a brand.
				if (!TextUtils.isEmpty(BusinessInfo.editUserCar
						.getAutoBrandId())) {
					newCar.setAutoBrandID(BusinessInfo.editUserCar
							.getAutoBrandId());
					newCar.setAutoBrandName(BusinessInfo.editUserCar
							.getAutoBrandName());
					newCar.setAutoSeriesID(BusinessInfo.editUserCar
							.getAutoSeriesId());
					newCar.setAutoSeriesName(BusinessInfo.editUserCar
							.getAutoSeriesName());
					// The trailing triangle marks these buttons as drop-downs and matches the
					// labels the change handlers set.
					selectAutoBrandButton.setText(BusinessInfo.editUserCar
							.getAutoBrandName() + "▼");
					selectAutoModelButton.setText(BusinessInfo.editUserCar
							.getAutoSeriesName() + "▼");
				}
			}
		}

		// Read once here; showTrafficQueryHistoryDialog reads it again each time it opens.
		this.trafficQueryHistory = SystemConfig
				.getTrafficQueryHistoryForSharePref(AddCarActivity.this);
		splitTrafficQueryHistory();
	}

	@Override
	public void event() {
		// Attaches a click listener to every button. Dialog buttons build a new dialog on each
		// tap, each clear icon empties one field, and submit validates the form and starts the
		// upload.
		backBut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		selectAutoBrandButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAutoBrandDialog();
			}

		});

		showHideOtherViewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the optional section and swaps the arrow: down while the section is
				// hidden, up while it is shown.
				if (otherView.isShown()) {
					downIcoImageView.setImageDrawable(getResources()
							.getDrawable(R.drawable.down));
					otherView.setVisibility(View.GONE);
				} else {
					downIcoImageView.setImageDrawable(getResources()
							.getDrawable(R.drawable.up));
					otherView.setVisibility(View.VISIBLE);
				}
			}

		});

		selectAutoModelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Series depend on the brand, so the series dialog opens only once a brand ID is
				// set; otherwise a message asks for a brand first.
				if (newCar.getAutoBrandID() != null) {
					showAutoSeriesDialog();
				} else {
					GlobalHelper.outScreenMessage(AddCarActivity.this,
							"请先选择一个汽车品牌.", 0);
				}
			}
		});

		showQueryHistoryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty saved frame number means no traffic query was saved, so there is
				// nothing to fill in. Otherwise a non-empty history string opens the history
				// picker. An empty history string fills in the single last-queried plate and frame
				// directly.
				if (SystemConfig.getCarFrameNoForSharePref(AddCarActivity.this)
						.equals("")) {
					GlobalHelper.outScreenMessage(AddCarActivity.this,
							"您还没有查询过违章,无法为您自动填写.", 0);
				} else {
					if (!trafficQueryHistory.equals("")) {
						showTrafficQueryHistoryDialog();
					} else {
						plateNoEditText.setText(SystemConfig
								.getCarPlateNoForSharePref(AddCarActivity.this));
						frameNoEditText.setText(SystemConfig
								.getCarFrameNoForSharePref(AddCarActivity.this));
						GlobalHelper.outScreenMessage(AddCarActivity.this,
								"已经自动为您填写最后一次查询的车牌信息.", 0);
					}
				}
			}

		});

		setUpPlateNOButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the buy-date picker, which writes into buyDateEditText.
				showBuyDateDialog();
			}

		});

		setInsuranceExpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showInserDateDialog();
			}

		});

		selectInsuranceComButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showInsureCompanyDialog();
			}

		});

		clearImageView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each clear icon empties only its own field; newCar is not touched until submit
				// copies the fields.
				plateNoEditText.setText("");
			}

		});

		clearImageView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				frameNoEditText.setText("");
			}

		});

		clearImageView3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buyDateEditText.setText("");
			}

		});

		clearImageView4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				autoColorEditText.setText("");
			}

		});

		clearImageView5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enginNoEditText.setText("");
			}

		});

		clearImageView6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mileageEditText.setText("");
			}

		});

		clearImageView7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				insuranceCompanyEditText.setText("");
			}

		});

		clearImageView8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				insuranceExpiresEditText.setText("");
			}

		});

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checks run in order and stop at the first failure, showing a message or a
				// field error. Picking a brand sets the series ID to an empty string, so the
				// length test catches a series that has not been picked again after a brand
				// change.
				if (newCar.getAutoBrandID() == null) {
					GlobalHelper.outScreenMessage(AddCarActivity.this,
							"请选择一个汽车品牌", 0);
					return;
				} else if (newCar.getAutoSeriesID().length() == 0
						|| newCar.getAutoSeriesID() == null) {
					GlobalHelper.outScreenMessage(AddCarActivity.this, "请选择您的车型", 0);
					return;
				} else if (plateNoEditText.getText().length() <= 1
						|| plateNoEditText.getText().length() != 7) {
					// Only a plate of exactly 7 characters passes; 6 or 8 characters both set this
					// error.
					plateNoEditText.setError("车牌号格式无效,格式如:渝A88888!");
					return;
				} else if (frameNoEditText.getText().length() <= 1
						|| frameNoEditText.getText().length() != 17) {
					frameNoEditText.setError("车架号格式无效,请查看您的行驶证上面的车架号!");
					return;
				} else if (buyDateEditText.getText().length() < 8) {
					buyDateEditText
							.setError("上牌日期不为空,请点击[设定]按钮,大概填写一个日期!");
					return;
				} else {
					// Every text field is copied into newCar here, so text typed by hand replaces
					// anything the date and insurer dialogs stored. Mileage, engine number,
					// insurer and colour may be empty.
					newCar.setPlateNo(plateNoEditText.getText().toString()); // 车牌号码
					newCar.setFrameNo(frameNoEditText.getText().toString()); // 车架号
					newCar.setBuyDate(buyDateEditText.getText().toString()); // 购买日期
					newCar.setMileage(mileageEditText.getText().toString()); // 里程
					newCar.setInsuranceCompany(insuranceCompanyEditText.getText()
							.toString()); // 保险公司
					newCar.setInsuranceExpires(insuranceExpiresEditText.getText()
							.toString()); // 保险到期时间
					newCar.setEnginNo(enginNoEditText.getText().toString()); // 发动机编码
					newCar.setAutoColor(autoColorEditText.getText().toString()); // 车身颜色

					// The upload runs off the main thread, and subNewCar dismisses this loading
					// dialog at its end.
					final Dialog loadingDialog = new LoadingMsgDialog(
							AddCarActivity.this, R.style.PubDialogStyle, "正在提交...");
					loadingDialog.show();
					new Thread() {
						@Override
						public void run() {
							subNewCar(loadingDialog);
						}
					}.start();
				}
			}
		});
	}

	@Override
	public void handler() {
		// Renders the brand dialog once its data is ready. The holder in msg.obj carries the views
		// of the dialog that started this load.
		showAutoBrandListHandler = new Handler() {
			@SuppressWarnings("rawtypes")
			@Override
			public void handleMessage(Message msg) {

				final BrandListViewHandler brandListViewHandler = (BrandListViewHandler) msg.obj;

				// 列表数据是否为空
				if (BusinessInfo.brandIndexList != null
						&& BusinessInfo.brandIndexList.size() > 0) {
					// Order matters here. renderAutoView fills alephArray and the list,
					// computerAlephScrollHeight measures that list, and renderAlephIndexView reads
					// both the letters and the offsets.
					renderAutoView(brandListViewHandler.getAutoBrandListView());
					computerAlephScrollHeight(brandListViewHandler
							.getAutoBrandListView());
					renderAlephIndexView(brandListViewHandler
							.getAutoBrandScrollView(), brandListViewHandler
							.getAutoBrandAlephListView());
					brandListViewHandler.getBrandChooseRelativeLayout()
							.setVisibility(View.VISIBLE);
					brandListViewHandler.getNoDataView().setVisibility(
							View.GONE);

				} else {
					// With a null or empty list the no-data view is shown, and tapping its reload
					// view retries loadAutoBrand with the same holder.
					brandListViewHandler.getBrandChooseRelativeLayout()
							.setVisibility(View.GONE);
					brandListViewHandler.getNoDataView().setVisibility(
							View.VISIBLE);
					LinearLayout reloadView = (LinearLayout) brandListViewHandler
							.getNoDataView().findViewById(R.id.reloadView);
					reloadView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadAutoBrand(brandListViewHandler);
						}

					});
				}

				// The loading view is hidden in both branches.
				brandListViewHandler.getDataLoadingView().setVisibility(
						View.GONE);
			}
		};

		showAutoSeriesListHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				final SeriesListViewHandler seriesListViewHandler = (SeriesListViewHandler) msg.obj;
				// 列表数据是否为空
				if (subBrandSeriesList != null && subBrandSeriesList.size() > 0) {
					renderSeriesListView(seriesListViewHandler
							.getSeriesListView());
					// Fades the series list in as it appears.
					Animation animation = AnimationUtils.loadAnimation(
							AddCarActivity.this, R.anim.fade);
					seriesListViewHandler.getSeriesScrollView().setAnimation(
							animation);
					seriesListViewHandler.getSeriesScrollView().setVisibility(
							View.VISIBLE);
					seriesListViewHandler.getNoDataView().setVisibility(
							View.GONE);
				} else {
					seriesListViewHandler.getSeriesScrollView().setVisibility(
							View.GONE);
					seriesListViewHandler.getNoDataView().setVisibility(
							View.VISIBLE);
				}
				seriesListViewHandler.getDataLoadingView().setVisibility(
						View.GONE);

				LinearLayout reloadView = (LinearLayout) seriesListViewHandler
						.getNoDataView().findViewById(R.id.reloadView);
				reloadView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadSeries(seriesListViewHandler);
					}

				});
			}
		};

		// Both logo Handlers put the drawable from a RemoteImageLoad into the ImageView it names
		// and make that view visible.
		showSeriesLogoHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
				remoteImageLoad.getImageView().setImageDrawable(
						(remoteImageLoad.getDrawable()));
				remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
			}

		};

		showBrandLogoHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				RemoteImageLoad remoteImageLoad = (RemoteImageLoad) msg.obj;
				remoteImageLoad.getImageView().setImageDrawable(
						(remoteImageLoad.getDrawable()));
				remoteImageLoad.getImageView().setVisibility(View.VISIBLE);
			}

		};

		// Runs after a brand is picked. It updates the brand label and clears the series ID and
		// name, because a series belongs to one brand; the series button then shows its prompt
		// text again.
		changeBrandLabelHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				selectAutoBrandButton.setText(newCar.getAutoBrandName() + "▼");
				newCar.setAutoSeriesID("");
				newCar.setAutoSeriesName("");
				selectAutoModelButton.setText("请选择您的车型▼");
			}

		};

		// Runs after a series is picked. It shows the series name and loads the series' large
		// picture into the main car image, cached under the chosen brand's folder.
		changeSeriesLabelHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				selectAutoModelButton
						.setText(newCar.getAutoSeriesName() + "▼");
				renderSeriesLogoImage(newCar.getAutoPicUrl(), autoImageView,
						newCar.getAutoBrandID());
			}
		};

		// Shows a text posted from a worker thread, such as subNewCar's result.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String message = (String) msg.obj;
				GlobalHelper.outScreenMessage(AddCarActivity.this, message, 0);
			}
		};
	}

	/** 显示品牌选择窗口 */
	private void showAutoBrandDialog() {
		// Builds a new brand dialog on each tap and gathers its views into a BrandListViewHandler
		// so the loader's Handler can reach them. The dialog is kept in autoBrandSelectDialog so
		// that brand item clicks can close it.
		autoBrandSelectDialog = new SelectAutoBrandDialog(this,
				R.style.PubDialogStyle);
		autoBrandSelectDialog.show();

		TextView navTitleTextView = (TextView) autoBrandSelectDialog
				.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.auto_nav_choose_brand));
		ScrollView autoBrandScrollView = (ScrollView) autoBrandSelectDialog
				.findViewById(R.id.autoDBScrollView);
		LinearLayout autoBrandListView = (LinearLayout) autoBrandSelectDialog
				.findViewById(R.id.autoBrandListView);
		LinearLayout alephIndexView = (LinearLayout) autoBrandSelectDialog
				.findViewById(R.id.alephIndexView);
		LinearLayout dataLoadingView = (LinearLayout) autoBrandSelectDialog
				.findViewById(R.id.dataLoadingStateView);
		LinearLayout noDataView = (LinearLayout) autoBrandSelectDialog
				.findViewById(R.id.noDataStateView);

		RelativeLayout brandChooseRelativeLayout = (RelativeLayout) autoBrandSelectDialog
				.findViewById(R.id.brandChooseRelativeLayout);

		final BrandListViewHandler brandListViewHandler = new BrandListViewHandler();
		brandListViewHandler
				.setBrandChooseRelativeLayout(brandChooseRelativeLayout);
		brandListViewHandler.setAutoBrandAlephListView(alephIndexView);
		brandListViewHandler.setAutoBrandListView(autoBrandListView);
		brandListViewHandler.setAutoBrandScrollView(autoBrandScrollView);
		brandListViewHandler.setDataLoadingView(dataLoadingView);
		brandListViewHandler.setNoDataView(noDataView);
		loadAutoBrand(brandListViewHandler);

		ImageView closeButton = (ImageView) autoBrandSelectDialog
				.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				autoBrandSelectDialog.dismiss();
			}

		});
	}

	/** 显示保险公司选择窗口 */
	private void showInsureCompanyDialog() {
		// Lists insureCompanyArray as tappable rows. A tap writes the name into newCar and the
		// insurer field, then closes the dialog.
		final Dialog insureCompanyDialog = new SelectInsureCompanyDialog(this,
				R.style.PubDialogStyle);
		insureCompanyDialog.show();

		TextView titleTextView = (TextView) insureCompanyDialog
				.findViewById(R.id.dialogTitleTextView);
		titleTextView.setText(getString(R.string.member_nav_choose_insure));
		LinearLayout inserCompanyListView = (LinearLayout) insureCompanyDialog
				.findViewById(R.id.inserCompanyListView);
		LayoutInflater inflater = getLayoutInflater();
		// Clears any rows the layout already holds so each name appears once.
		inserCompanyListView.removeAllViews();
		for (int i = 0; i < insureCompanyArray.length; i++) {
			String companyName = insureCompanyArray[i];
			View convertView = inflater.inflate(R.layout.user_auto_insure_item,
					null);
			LinearLayout itemView = (LinearLayout) convertView
					.findViewById(R.id.itemView);
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each row's listener keeps its own companyName, because the variable is
					// declared inside the loop body.
					newCar.setInsuranceCompany(companyName);
					insuranceCompanyEditText.setText(companyName);
					insureCompanyDialog.dismiss();
				}

			});
			TextView companyNameTextView = (TextView) convertView
					.findViewById(R.id.itemNameTextView);
			companyNameTextView.setText(companyName);
			inserCompanyListView.addView(convertView);
		}

		ImageView closeButton = (ImageView) insureCompanyDialog
				.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				insureCompanyDialog.dismiss();
			}

		});
	}

	/** 选择购买日期 */
	private void showBuyDateDialog() {
		// Opens a new date dialog for the buy date on each tap.
		final Dialog dateSelectDialog = new SelectDateDialog(this,
				R.style.PubDialogStyle);
		dateSelectDialog.show();

		TextView navTitleTextView = (TextView) dateSelectDialog
				.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.public_nav_input_date));
		final EditText yearEditText = (EditText) dateSelectDialog
				.findViewById(R.id.yearEditText);
		final EditText monthEditText = (EditText) dateSelectDialog
				.findViewById(R.id.monthEditText);
		final EditText dayEditText = (EditText) dateSelectDialog
				.findViewById(R.id.dayEditText);
		Button sureButton = (Button) dateSelectDialog
				.findViewById(R.id.sure_but);
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String orderDay = dayEditText.getText().toString();
				String orderMonth = monthEditText.getText().toString();
				String orderYear = yearEditText.getText().toString();
				// Joins year, month and day with dashes exactly as typed, with no zero padding:
				// 2015, 3 and 9 give "2015-3-9". Only a string DateUtil.isDate accepts is stored
				// and closes the dialog; anything else shows a message and leaves the dialog open.
				StringBuffer sb = new StringBuffer();
				sb.append(orderYear).append("-").append(orderMonth).append("-")
						.append(orderDay);
				if (DateUtil.isDate(sb.toString())) {
					newCar.setBuyDate(sb.toString());
					buyDateEditText.setText(sb.toString());
					dateSelectDialog.dismiss();
				} else {
					GlobalHelper.outScreenMessage(AddCarActivity.this,
							"无效的日期格式,请检查!", 0);
				}
			}
		});

		ImageView closeButton = (ImageView) dateSelectDialog
				.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateSelectDialog.dismiss();
			}

		});
	}

	/** 选择保险期限时间 */
	private void showInserDateDialog() {
		// Works like the buy-date picker but fills the insurance expiry date.
		final Dialog dateSelectDialog = new SelectDateDialog(this,
				R.style.PubDialogStyle);
		dateSelectDialog.show();

		TextView navTitleTextView = (TextView) dateSelectDialog
				.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.public_nav_input_date));
		final EditText yearEditText = (EditText) dateSelectDialog
				.findViewById(R.id.yearEditText);
		final EditText monthEditText = (EditText) dateSelectDialog
				.findViewById(R.id.monthEditText);
		final EditText dayEditText = (EditText) dateSelectDialog
				.findViewById(R.id.dayEditText);
		Button sureButton = (Button) dateSelectDialog
				.findViewById(R.id.sure_but);
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String orderDay = dayEditText.getText().toString();
				String orderMonth = monthEditText.getText().toString();
				String orderYear = yearEditText.getText().toString();
				StringBuffer sb = new StringBuffer();
				sb.append(orderYear).append("-").append(orderMonth).append("-")
						.append(orderDay);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				// The joined year-month-day string is checked the same way as the buy date before
				// it is stored.
				if (DateUtil.isDate(sb.toString())) {
					newCar.setInsuranceExpires(sb.toString());
					insuranceExpiresEditText.setText(sb.toString());
					dateSelectDialog.dismiss();
				} else {
					GlobalHelper.outScreenMessage(AddCarActivity.this,
							"无效的日期格式,请检查!", 0);
				}
			}
		});

		ImageView closeButton = (ImageView) dateSelectDialog
				.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateSelectDialog.dismiss();
			}

		});
	}

	/** 选择车型 */
	private void showAutoSeriesDialog() {
		// Builds a new series dialog, bundles its views into a SeriesListViewHandler and loads the
		// series for the brand in newCar.
		autoSeriesSelectDialog = new SelectAutoSeriesDialog(this,
				R.style.PubDialogStyle);
		autoSeriesSelectDialog.show();

		TextView navTitleTextView = (TextView) autoSeriesSelectDialog
				.findViewById(R.id.dialogTitleTextView);
		navTitleTextView.setText(getString(R.string.auto_nav_choose_series));

		ScrollView seriesScrollView = (ScrollView) autoSeriesSelectDialog
				.findViewById(R.id.autoSeriesScrollView);
		LinearLayout seriesListView = (LinearLayout) autoSeriesSelectDialog
				.findViewById(R.id.autoSeriesListView);
		LinearLayout dataLoadingView = (LinearLayout) autoSeriesSelectDialog
				.findViewById(R.id.dataLoadingStateView);
		LinearLayout noDataView = (LinearLayout) autoSeriesSelectDialog
				.findViewById(R.id.noDataStateView);
		final SeriesListViewHandler seriesListViewHandler = new SeriesListViewHandler();
		seriesListViewHandler.setDataLoadingView(dataLoadingView);
		seriesListViewHandler.setNoDataView(noDataView);
		seriesListViewHandler.setSeriesListView(seriesListView);
		seriesListViewHandler.setSeriesScrollView(seriesScrollView);
		loadSeries(seriesListViewHandler);

		ImageView closeButton = (ImageView) autoSeriesSelectDialog
				.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				autoSeriesSelectDialog.dismiss();
			}

		});
	}

	/** 加载车型数据 */
	private void loadSeries(final SeriesListViewHandler seriesListViewHandler) {
		// Shows the loading view, then fetches on a worker thread. The result replaces
		// subBrandSeriesList before the Handler is told to render it.
		seriesListViewHandler.getDataLoadingView().setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// The brand ID string is parsed as an integer. IDs set by brand clicks come from
				// String.valueOf of an int, so they parse.
				subBrandSeriesList = AutoHelper.getAutoBrandSeriesList(Integer
						.valueOf(newCar.getAutoBrandID()));
				Message message = new Message();
				message.obj = seriesListViewHandler;
				showAutoSeriesListHandler.sendMessage(message);
			}
		}.start();
	}

	/** 加载品牌数据 */
	private void loadAutoBrand(final BrandListViewHandler brandListViewHandler) {
		// The brand index is fetched only while BusinessInfo.brandIndexList is null. Once filled
		// it is reused by later dialogs and posted to the Handler at once, without a thread.
		brandListViewHandler.getDataLoadingView().setVisibility(View.VISIBLE);
		if (BusinessInfo.brandIndexList == null) {
			new Thread() {
				public void run() {
					BusinessInfo.brandIndexList = AutoHelper
							.getAutoBrandIndexList(AddCarActivity.this);
					Message message = new Message();
					message.obj = brandListViewHandler;
					showAutoBrandListHandler.sendMessage(message);
				}
			}.start();
		} else {
			Message message = new Message();
			message.obj = brandListViewHandler;
			showAutoBrandListHandler.sendMessage(message);
		}
	}

	/** 渲染页面 */
	@SuppressWarnings({ "unused" })
	private void renderAutoView(LinearLayout autoBrandListView) {
		// Builds one section per index letter, each holding one row per brand. Letters go into
		// alephArray in the same order the sections are added, which computerAlephScrollHeight
		// relies on when it matches child i to letter i.
		AutoBrandIndex autoBrandIndex = new AutoBrandIndex();
		int listSize = BusinessInfo.brandIndexList.size();
		LayoutInflater inflater = getLayoutInflater();
		alephArray = new String[listSize];
		for (int i = 0; i < listSize; i++) {
			autoBrandIndex = BusinessInfo.brandIndexList.get(i);
			String aleph = autoBrandIndex.getAleph();
			alephArray[i] = aleph;
			View convertView = inflater.inflate(R.layout.auto_aleph_list_item,
					null);
			// 品牌标题
			TextView alephTextView = (TextView) convertView
					.findViewById(R.id.alephTextView);
			alephTextView.setText(autoBrandIndex.getAleph());
			LinearLayout brandListView = (LinearLayout) convertView
					.findViewById(R.id.autoBrandListView);

			// 渲染品牌数据
			if (autoBrandIndex.getAutoBrands().size() > 0) {
				AutoBrand brandModel = new AutoBrand();
				for (int j = 0; j < autoBrandIndex.getAutoBrands().size(); j++) {
					brandModel = autoBrandIndex.getAutoBrands().get(j);
					// ID and name are copied into finals so each row's listener keeps its own
					// brand.
					final int brandID = brandModel.getId();
					final String brandName = brandModel.getName();

					View brandView = inflater.inflate(
							R.layout.auto_brand_list_item, null);

					LinearLayout brandItem = (LinearLayout) brandView
							.findViewById(R.id.brandItemView);
					brandItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Stores the pick and lets changeBrandLabelHandler update the labels
							// and reset the series.
							newCar.setAutoBrandID(String.valueOf(brandID));
							newCar.setAutoBrandName(brandName);
							changeBrandLabelHandler
									.sendEmptyMessage(0);
							if (autoBrandSelectDialog.isShowing()) {
								autoBrandSelectDialog.dismiss();
							}
						}

					});

					ImageView brandLogoImageView = (ImageView) brandView
							.findViewById(R.id.autoBrandLogoImageView);
					// Each logo loads on its own thread, from the cache file when one exists.
					renderBrandLogoImage(brandModel.getLogo(),
							brandLogoImageView);
					TextView brandNameTextView = (TextView) brandView
							.findViewById(R.id.autoBrandNameTextView);
					brandNameTextView.setText(brandModel.getName());
					TextView brandEnameTextView = (TextView) brandView
							.findViewById(R.id.autoBrandENameTextView);
					brandEnameTextView.setText(brandModel.getEname());

					brandListView.addView(brandView);
				}
			}
			autoBrandListView.addView(convertView);
		}

	}

	/** 加载品牌LOGO */
	private void renderBrandLogoImage(final String imgUrl,
			final ImageView imageView) {
		// The cache file name is the URL text after the last slash, so ".../logo/12.png" gives
		// "12.png" under BRAND_LOGO_STORE_PATH. A URL with no slash gives index -1 + 1 = 0, so the
		// whole string is used.
		final String picFileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		final String localImgPath = SystemConfig.BRAND_LOGO_STORE_PATH
				+ picFileName;
		File newFile = new File(localImgPath);
		// A cached file is decoded on a worker thread and posted. Otherwise the image is
		// downloaded, saved to the cache as a bitmap, and then posted.
		if (newFile.exists()) {
			new Thread() {
				public void run() {
					Drawable drawable = Drawable.createFromPath(localImgPath);
					Message message = new Message();
					RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
					remoteImageLoad.setImageView(imageView);
					remoteImageLoad.setDrawable(drawable);
					message.obj = remoteImageLoad;
					showBrandLogoHandler.sendMessage(message);
				}
			}.start();
		} else {
			new Thread() {
				public void run() {
					try {
						// srcName keeps the leading slash and only names the drawable source.
						String srcName = imgUrl.substring(imgUrl
								.lastIndexOf("/"));
						InputStream inputStream = new URL(imgUrl).openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(inputStream, srcName);
						} finally {
							inputStream.close();
						}
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);

						// Saved under the same name the cache check looks for, so the next request
						// for this URL reads the file.
						GlobalHelper.saveBitmpFile(bitmap,
								SystemConfig.BRAND_LOGO_STORE_PATH, picFileName);

						Message message = new Message();
						RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
						remoteImageLoad.setImageView(imageView);
						remoteImageLoad.setDrawable(drawable);
						message.obj = remoteImageLoad;
						showBrandLogoHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/** 计算A-Z字母滚动高度列表 */
	private void computerAlephScrollHeight(LinearLayout autoBrandListView) {
		// UNSPECIFIED measure specs let each section report its full natural height before the
		// dialog has been laid out.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		autoBrandListView.measure(w, h);
		viewSumHeight = autoBrandListView.getMeasuredHeight();

		int currentViewHeight = 0;
		int beforeViewHeight = 0;
		int firstViewHeight = 0;
		int scrollY = 0;

		// Each letter's offset is the sum of the heights of all sections before it. With section
		// heights 100, 80 and 120, A gets 0, B gets 100 (the first height) and C gets 100 + 80 =
		// 180. When the next offset is added, beforeViewHeight holds the previous section's
		// height.
		for (int i = 0; i < alephArray.length; i++) {
			// Child i must be the section for alephArray[i], so the list may hold only the
			// sections renderAutoView added.
			View view = autoBrandListView.getChildAt(i);
			view.measure(w, h);
			currentViewHeight = view.getMeasuredHeight();

			if (i == 0) {
				firstViewHeight = currentViewHeight;
				beforeViewHeight = currentViewHeight;
			}

			if (i == 1) {
				scrollY = firstViewHeight;
				beforeViewHeight = currentViewHeight;
			}

			if (i > 1) {
				scrollY = scrollY + beforeViewHeight;
				beforeViewHeight = currentViewHeight;
			}

			alephHeightMap.put(alephArray[i], scrollY);
		}
	}

	/** 渲染选择品牌[ABCDE..Z]字母 */
	private void renderAlephIndexView(final ScrollView brandScrollView,
			LinearLayout alephIndexView) {

		// Adds one tappable letter per entry of alephArray. A tap scrolls the brand list so that
		// letter's section starts at the top, using the offset in alephHeightMap, so
		// computerAlephScrollHeight must have filled the map first.
		int listSize = alephArray.length;
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < listSize; i++) {
			final String aleph = alephArray[i];

			View convertView = inflater.inflate(R.layout.auto_aleph_item, null);
			// 品牌标题
			LinearLayout alephItemView = (LinearLayout) convertView
					.findViewById(R.id.alephItemView);

			alephItemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					brandScrollView.scrollTo(0, alephHeightMap.get(aleph));
				}

			});
			TextView alephTextView = (TextView) convertView
					.findViewById(R.id.alephTextView);
			alephTextView.setText(aleph);
			alephIndexView.addView(convertView);
		}
	}

	/** 车型渲染 */
	private void renderSeriesListView(LinearLayout autoSeriesListView) {
		// Builds one collapsible row per sub-brand with its series nested inside. Tapping the row
		// shows or hides the nested list and flips its arrow icon.
		AutoSubBrand autoSubBrand = new AutoSubBrand();
		int listSize = this.subBrandSeriesList.size();
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < listSize; i++) {
			autoSubBrand = subBrandSeriesList.get(i);
			View convertView = inflater.inflate(
					R.layout.auto_sub_brand_list_item, null);
			LinearLayout subBrandItemView = (LinearLayout) convertView
					.findViewById(R.id.subBrandItemView);
			final ImageView downIcoImageView = (ImageView) convertView
					.findViewById(R.id.downIcoImageView);
			TextView subBrandNameTextView = (TextView) convertView
					.findViewById(R.id.subBrandNameTextView);
			subBrandNameTextView.setText(autoSubBrand.getName());
			final LinearLayout seriesListView = (LinearLayout) convertView
					.findViewById(R.id.seriesListView);

			subBrandItemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (seriesListView.getVisibility() == View.VISIBLE) {
						seriesListView.setVisibility(View.GONE);
						downIcoImageView
								.setImageResource(R.drawable.down);
					} else {
						seriesListView.setVisibility(View.VISIBLE);
						downIcoImageView
								.setImageResource(R.drawable.up);
					}
				}

			});

			if (autoSubBrand.getAutoSeries().size() > 0) {
				AutoSeries autoSeries = new AutoSeries();
				for (int j = 0; j < autoSubBrand.getAutoSeries().size(); j++) {
					autoSeries = autoSubBrand.getAutoSeries().get(j);
					// Name, ID and picture URL are copied into finals so each series row's
					// listener keeps its own series.
					final String tempSeriesName = autoSeries.getName();
					final int tempSeriesID = autoSeries.getId();
					final String tempPicUrl = autoSeries.getBigpic();
					View seriesItemView = inflater.inflate(
							R.layout.auto_series_list_item, null);
					LinearLayout seriesItem = (LinearLayout) seriesItemView
							.findViewById(R.id.seriesItem);
					seriesItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A series pick records ID, name and large picture URL.
							// changeSeriesLabelHandler then shows the name and loads that picture.
							newCar.setAutoSeriesID(String.valueOf(tempSeriesID));
							newCar.setAutoSeriesName(tempSeriesName);
							newCar.setAutoPicUrl(tempPicUrl);
							changeSeriesLabelHandler
									.sendEmptyMessage(0);
							if (autoSeriesSelectDialog.isShowing()) {
								autoSeriesSelectDialog.dismiss();
							}
						}

					});

					ImageView seriesDownIcoImageView = (ImageView) seriesItemView
							.findViewById(R.id.downIcoImageView);
					seriesDownIcoImageView.setVisibility(View.GONE); // 隐藏下拉图标

					ImageView seriesImageView = (ImageView) seriesItemView
							.findViewById(R.id.seriesImageView);
					// Only series with a small picture URL load a thumbnail, cached under the
					// current brand's folder.
					if (autoSeries.getSmallPic() != null) {
						renderSeriesLogoImage(autoSeries.getSmallPic(),
								seriesImageView, newCar.getAutoBrandID());
					}
					TextView seriesNameTextView = (TextView) seriesItemView
							.findViewById(R.id.seriesNameTextView);
					seriesNameTextView.setText(autoSeries.getName());
					TextView seriesENameTextView = (TextView) seriesItemView
							.findViewById(R.id.seriesEnameTextView);
					seriesENameTextView.setText(StringUtils.toDBC(autoSeries
							.getEname()));
					TextView seriesPriceTextView = (TextView) seriesItemView
							.findViewById(R.id.seriesPriceTextView);
					// The server text "null" is shown as blank; any other price gets a unit
					// suffix.
					seriesPriceTextView
							.setText(autoSeries.getPrice().equals("null") ? ""
									: (String.valueOf(autoSeries.getPrice()) + "万"));
					TextView seriesClassesNameTextView = (TextView) seriesItemView
							.findViewById(R.id.seriesClassesNameTextView);
					// A class name of "null" is shown as blank as well.
					seriesClassesNameTextView
							.setText(autoSeries.getClassName().equals("null") ? ""
									: autoSeries.getClassName());
					seriesListView.addView(seriesItemView);
				}
			}
			autoSeriesListView.addView(convertView);
		}
	}

	/** 加载车型LOGO */
	private void renderSeriesLogoImage(final String imgUrl,
			final ImageView imageView, final String brandID) {
		// Works like the brand logo loader, but the cache sits in one sub-folder per brand. With
		// brand "12" and a URL ending "/s1.jpg", the file is SERIES_LOGO_STORE_PATH + "12/s1.jpg".
		final String picFileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		final String localImgPath = SystemConfig.SERIES_LOGO_STORE_PATH
				+ brandID + "/" + picFileName;
		final File newFile = new File(localImgPath);
		if (newFile.exists()) {
			new Thread() {
				public void run() {
					Drawable drawable = Drawable.createFromPath(localImgPath);
					Message message = new Message();
					RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
					remoteImageLoad.setImageView(imageView);
					remoteImageLoad.setDrawable(drawable);
					message.obj = remoteImageLoad;
					showSeriesLogoHandler.sendMessage(message);
				}
			}.start();
		} else {
			new Thread() {
				public void run() {
					try {
						String srcName = imgUrl.substring(imgUrl
								.lastIndexOf("/"));
						InputStream inputStream = new URL(imgUrl).openStream();
						Drawable drawable;
						try {
							drawable = Drawable.createFromStream(inputStream, srcName);
						} finally {
							inputStream.close();
						}
						Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);

						// Saved into the brand's folder, so the exists() check above finds it next
						// time.
						GlobalHelper.saveBitmpFile(bitmap,
								SystemConfig.SERIES_LOGO_STORE_PATH + brandID
										+ "/", picFileName);

						Message message = new Message();
						RemoteImageLoad remoteImageLoad = new RemoteImageLoad();
						remoteImageLoad.setImageView(imageView);
						remoteImageLoad.setDrawable(drawable);
						message.obj = remoteImageLoad;
						showSeriesLogoHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Holds one brand dialog's views and is passed as msg.obj, so showAutoBrandListHandler updates
	 * the dialog that started the load; it handles no messages itself.
	 */
	class BrandListViewHandler {
		private RelativeLayout brandChooseRelativeLayout;
		private ScrollView autoBrandScrollView;
		private LinearLayout autoBrandListView;
		private LinearLayout autoBrandAlephListView;
		private LinearLayout dataLoadingView;
		private LinearLayout noDataView;

		public RelativeLayout getBrandChooseRelativeLayout() {
			return brandChooseRelativeLayout;
		}

		public void setBrandChooseRelativeLayout(
				RelativeLayout brandChooseRelativeLayout) {
			this.brandChooseRelativeLayout = brandChooseRelativeLayout;
		}

		public LinearLayout getDataLoadingView() {
			return dataLoadingView;
		}

		public void setDataLoadingView(LinearLayout dataLoadingView) {
			this.dataLoadingView = dataLoadingView;
		}

		public LinearLayout getNoDataView() {
			return noDataView;
		}

		public void setNoDataView(LinearLayout noDataView) {
			this.noDataView = noDataView;
		}

		public ScrollView getAutoBrandScrollView() {
			return autoBrandScrollView;
		}

		public void setAutoBrandScrollView(ScrollView autoBrandScrollView) {
			this.autoBrandScrollView = autoBrandScrollView;
		}

		public LinearLayout getAutoBrandListView() {
			return autoBrandListView;
		}

		public void setAutoBrandListView(LinearLayout autoBrandListView) {
			this.autoBrandListView = autoBrandListView;
		}

		public LinearLayout getAutoBrandAlephListView() {
			return autoBrandAlephListView;
		}

		public void setAutoBrandAlephListView(LinearLayout autoBrandAlephListView) {
			this.autoBrandAlephListView = autoBrandAlephListView;
		}
	}

	/**
	 * Holds one series dialog's views and is passed as msg.obj, so showAutoSeriesListHandler and
	 * its reload listener act on the dialog that started the load.
	 */
	class SeriesListViewHandler {
		private LinearLayout dataLoadingView;
		private LinearLayout noDataView;
		private ScrollView seriesScrollView;
		private LinearLayout seriesListView;

		public LinearLayout getSeriesListView() {
			return seriesListView;
		}

		public void setSeriesListView(LinearLayout seriesListView) {
			this.seriesListView = seriesListView;
		}

		public ScrollView getSeriesScrollView() {
			return seriesScrollView;
		}

		public void setSeriesScrollView(ScrollView seriesScrollView) {
			this.seriesScrollView = seriesScrollView;
		}

		public LinearLayout getDataLoadingView() {
			return dataLoadingView;
		}

		public void setDataLoadingView(LinearLayout dataLoadingView) {
			this.dataLoadingView = dataLoadingView;
		}

		public LinearLayout getNoDataView() {
			return noDataView;
		}

		public void setNoDataView(LinearLayout noDataView) {
			this.noDataView = noDataView;
		}
	}

	/** 分离查询历史 */
	public void splitTrafficQueryHistory() {
		// Rebuilds queryHistories from trafficQueryHistory. Entries that do not split into exactly
		// two comma-separated parts are skipped, so "A1,F1|bad|A2,F2" gives two entries. An empty
		// string returns without clearing, so the list keeps what it held.
		if (!this.trafficQueryHistory.equals("")) {
			String[] trafficQueryHistoryArray = this.trafficQueryHistory
					.split("\\|");
			if (trafficQueryHistoryArray != null
					&& trafficQueryHistoryArray.length > 0) {
				queryHistories.clear();
				for (int i = 0; i < trafficQueryHistoryArray.length; i++) {
					TrafficQueryHistory queryHistory = new TrafficQueryHistory();
					String tmp[] = trafficQueryHistoryArray[i].split("\\,");
					if (tmp.length == 2) {
						queryHistory.setPlateNo(tmp[0]);
						queryHistory.setFrameNo(tmp[1]);
						queryHistories.add(queryHistory);
					}
				}
			}
		}
	}

	/** 显示查询历史 */
	private void showTrafficQueryHistoryDialog() {
		// Shows the saved plate and frame pairs; tapping one fills both fields and closes the
		// dialog.
		final Dialog dialog = new TrafficQueryHistoryDialog(this,
				R.style.PubDialogStyle);
		dialog.show();

		TextView navTitleTextView = (TextView) dialog
				.findViewById(R.id.dialogTitleTextView);
		navTitleTextView
				.setText(getString(R.string.query_nav_choose_history));
		final LinearLayout trafficQueryHistoryListView = (LinearLayout) dialog
				.findViewById(R.id.trafficQueryHistoryListView);
		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeDialogButton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		Button clearButton = (Button) dialog.findViewById(R.id.clearBut);
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the saved history in preferences, the on-screen rows, the parsed list and
				// the cached string. After that the history button fills in the last query
				// directly.
				SystemConfig.setTrafficQueryHistory(AddCarActivity.this, "");
				trafficQueryHistoryListView.removeAllViews();
				queryHistories.clear();
				trafficQueryHistory = "";
			}

		});

		LayoutInflater inflater = getLayoutInflater();
		// Re-reads preferences on each open so the list matches what is saved now, not what init
		// read.
		trafficQueryHistory = SystemConfig
				.getTrafficQueryHistoryForSharePref(AddCarActivity.this);
		splitTrafficQueryHistory();
		TrafficQueryHistory history = new TrafficQueryHistory();
		trafficQueryHistoryListView.removeAllViews();
		for (int i = 0; i < queryHistories.size(); i++) {
			View view = inflater.inflate(
					R.layout.traffic_query_history_list_item, null);
			history = queryHistories.get(i);
			final String plateNo = history.getPlateNo();
			final String frameNo = history.getFrameNo();
			LinearLayout queryHistoryItem = (LinearLayout) view
					.findViewById(R.id.queryHistoryItem);
			queryHistoryItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					plateNoEditText.setText(plateNo);
					frameNoEditText.setText(frameNo);
					dialog.dismiss();
				}

			});
			TextView plateNoTextView = (TextView) view
					.findViewById(R.id.plateNoTextView);
			plateNoTextView.setText(history.getPlateNo());
			TextView frameNoTextView = (TextView) view
					.findViewById(R.id.frameNoTextView);
			frameNoTextView.setText(history.getFrameNo());
			LinearLayout deleteQueryHistoryItemBut = (LinearLayout) view
					.findViewById(R.id.deleteQueryHistoryItemBut);
			// The per-item delete control is hidden; the only way to remove entries is to clear
			// the whole history.
			deleteQueryHistoryItemBut.setVisibility(View.GONE);
			trafficQueryHistoryListView.addView(view);
		}
	}

	/** 提交车型信息 */
	private void subNewCar(Dialog dialog) {
		// 把所有车辆信息连成一个字符串
		StringBuffer buildUrlData = new StringBuffer();
		// Runs on the submit worker thread, so all feedback goes through messageHandler. The uid
		// comes from BusinessInfo.memberInfo, which must be set.
		buildUrlData.append("uid=").append(BusinessInfo.memberInfo.getId());
		// Fields are joined with "&&". The plate number, insurer, engine number, mileage and colour
		// are URL-encoded; the rest are sent as they stand.
		buildUrlData.append("&&cpn=").append(
				URLEncoder.encode(newCar.getPlateNo()));
		buildUrlData.append("&&is=").append(
				URLEncoder.encode(newCar.getInsuranceCompany()));
		buildUrlData.append("&&ied=").append(newCar.getInsuranceExpires());
		buildUrlData.append("&&bd=").append(newCar.getBuyDate());
		// sid and bid carry the IDs from the series and brand dialogs; cs, br and cm carry the
		// picked series and brand names.
		buildUrlData.append("&&sid=").append(newCar.getAutoSeriesID());
		buildUrlData.append("&&bid=").append(newCar.getAutoBrandID());
		buildUrlData.append("&&cs=").append(newCar.getAutoSeriesName());
		buildUrlData.append("&&cs=").append(newCar.getAutoSeriesName());
		buildUrlData.append("&&br=").append(newCar.getAutoBrandName());
		buildUrlData.append("&&cm=").append(newCar.getAutoSeriesName());
		buildUrlData.append("&&ec=").append(
				URLEncoder.encode(newCar.getEnginNo()));
		buildUrlData.append("&&mi=").append(
				URLEncoder.encode(newCar.getMileage()));
		buildUrlData.append("&&id=").append(newCar.getFrameNo());
		buildUrlData.append("&&cc=").append(
				URLEncoder.encode(newCar.getAutoColor()));
		// img is the last picture URL set on newCar: the picked series' large picture, or the
		// stored car image in edit mode.
		buildUrlData.append("&&img=").append(newCar.getAutoPicUrl());
		// In edit mode old_cpn is added, filled from the plate number the car had before editing.
		if (isEdit) {
			buildUrlData.append("&&old_cpn=").append(
					URLEncoder.encode(BusinessInfo.editUserCar.getPlateNo()));
		}
		// Stays empty if the POST throws. An empty string then fails JSON parsing below and shows
		// the network message.
		String serverReturnMsg = "";
		try {
			GlobalHelper.outLog("http://api.carservice.example/v2/car/create"
					+ buildUrlData.toString(), 0, this
					.getLocalClassName());
			// Sends the joined form to the create endpoint with UTF-8.
			serverReturnMsg = NetUtils.doPOST("http://api.carservice.example/v2/car/create",
					buildUrlData.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Boolean isSub = false;
		String returnMsg = "很抱歉,提交失败,请检查手机是否连接了WIFI或移动网络!";
		GlobalHelper.outLog("提交新车型后反馈数据:" + serverReturnMsg,
				0, this.getLocalClassName());
		// A reply such as {"result":true} counts as success. A false result shows a failure text;
		// a missing key, text that does not parse or a null reply shows the network message.
		if (serverReturnMsg != null) {
			try {
				JSONObject jsonObject = new JSONObject(serverReturnMsg);
				isSub = jsonObject.getBoolean("result");

				if (isSub) {
					Message message = new Message();
					if (isEdit) {
						message.obj = "修改车辆信息成功!";
					} else {
						message.obj = "创建车辆信息成功!";
					}
					messageHandler.sendMessage(message);
					// Tells the car list screen to reload when its static Handler is set, then
					// closes this screen.
					if (MyCarsActivity.reloadMyCarHandler != null) {
						MyCarsActivity.reloadMyCarHandler
								.sendEmptyMessage(0);
					}
					finish();
				} else {
					Message message = new Message();
					// Edit and create failures show different texts.
					if (isEdit) {
						message.obj = "修改车辆信息失败!请稍候再试";
					} else {
						message.obj = "创建车辆信息失败,您可以之前创建此车牌号的车辆信息!";
					}
					messageHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message message = new Message();
				message.obj = returnMsg;
				messageHandler.sendMessage(message);
			}
		} else {
			Message message = new Message();
			message.obj = returnMsg;
			messageHandler.sendMessage(message);
		}

		// Dismissed at the end of every path that reaches it, including after finish().
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	/** 构建品牌网格 */
	@SuppressWarnings("unused")
	private void buildBrandGrid(final ArrayList<AutoBrand> autoBrands,
			LinearLayout brandGridView) {
		// Lays brands out colNum to a row, each button with an icon. The row count is the ceiling
		// of size over colNum: 7 brands in 3 columns give 7 / 3 + 1 = 3 rows, and 6 brands give
		// exactly 2.
		int screenWidth = getScreenWidth();

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.brand_button_item, null);
		this.iconWidth = getViewWidth(view);
		LinearLayout.LayoutParams funButLayParm = new LinearLayout.LayoutParams(
				this.iconWidth,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		// Centres each icon in its column. With a 720-pixel screen and an 80-pixel icon, (720 / 3
		// - 80) / 2 = 80 pixels on each side.
		int margin = (screenWidth / colNum - this.iconWidth) / 2;
		funButLayParm.setMargins(margin, this.verticalSpace, margin,
				this.verticalSpace);

		LinearLayout.LayoutParams rowLayParm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		int srvButsSize = autoBrands.size();
		if (srvButsSize % colNum == 0) {
			this.rowNum = srvButsSize / colNum;
		} else {
			this.rowNum = srvButsSize / colNum + 1;
		}

		int nextStartIndex = 0;
		// Each row starts at nextStartIndex and adds buttons until it holds colNum or the brands
		// run out; the next row then starts at i * colNum. For 7 brands, rows start at 0, 3 and 6,
		// and the last row holds one button.
		for (int i = 1; i <= rowNum; i++) {
			LinearLayout funRowlayout = new LinearLayout(this);
			funRowlayout.setLayoutParams(rowLayParm);
			int rowFunButTotal = 0;
			for (int j = nextStartIndex; j < srvButsSize; j++) {
				final AutoBrand autoBrand = autoBrands.get(j);
				View funButView = inflater.inflate(R.layout.brand_button_item,
						null);
				LinearLayout functionButton = (LinearLayout) funButView
						.findViewById(R.id.functionButton);
				functionButton.setLayoutParams(funButLayParm);
				functionButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same as a brand list row: stores the pick, lets changeBrandLabelHandler
						// reset the series, and closes the brand dialog.
						newCar.setAutoBrandID(String.valueOf(autoBrand.getId()));
						newCar.setAutoBrandName(autoBrand.getName());
						changeBrandLabelHandler.sendEmptyMessage(0);
						if (autoBrandSelectDialog.isShowing()) {
							autoBrandSelectDialog.dismiss();
						}
					}

				});

				ImageView funIcoImageView = (ImageView) funButView
						.findViewById(R.id.buttonIconImageView);

				// The logo URL is built from the brand ID and cached through renderBrandLogoImage
				// under the text after its last slash.
				renderBrandLogoImage("http://autoadmin.carservice.example/api/getbrandlogo/id/"
						+ autoBrand.getId(), funIcoImageView);
				TextView funLabelTextView = (TextView) funButView
						.findViewById(R.id.buttonLabelTextView);
				funLabelTextView.setText(autoBrand.getName());
				funRowlayout.addView(funButView);
				rowFunButTotal++;
				if (rowFunButTotal == colNum) {
					break;
				}
			}
			brandGridView.addView(funRowlayout);
			nextStartIndex = (i) * colNum;
		}
	}
}
