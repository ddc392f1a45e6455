/*
 * Screen that collects up to three driving-licence photos, a phone number, an ID number, chosen
 * insurers and chosen insurance types, then posts them as one multipart quote request. Photos come
 * from the camera or the media picker through onActivityResult, are compressed in the upload pool
 * directory and stored in photosHashMap under the slot number held in photoNo. Insurer and
 * insurance-type choices reach this screen as messages on the public static handlers that
 * handler() installs, which replace selectedComList and selectedItemMap and refresh the two
 * labels. Submitting validates the form, then submitQuery posts the data, and the reply goes
 * through ownMsgDialogHandler to a dialog that, on success, deletes the photo files and closes the
 * screen. onCreate runs init() before event() because the listeners are attached to the views
 * init() looks up.
 */
package com.nordalix.client.activity.insurance;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.R;
import com.nordalix.client.activity.community.PatTrafficActivity;
import com.nordalix.client.activity.community.PhotoViewActivity;
import com.nordalix.client.activity.dialog.ChosePhotoDialog;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.InsuranceCompanyInfo;
import com.nordalix.client.model.InsuranceItem;
import com.nordalix.client.model.Photo;
import com.nordalix.client.utils.DateUtil;
import com.nordalix.client.utils.FileUtils;
import com.nordalix.client.utils.ImageUtils;
import com.nordalix.client.utils.MD5Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照询价
 */
public class InsuranceQueryPhotoActivity extends BaseActivity implements BaseInterface {
    LinearLayout backButton;
    TextView navTitle;
    //手机号
    EditText phoneEditText;
    ImageView clearPhoneButton;
    EditText idCardEditText;
    ImageView clearIdCardButton;
    //保险公司
    LinearLayout insuranceCompanySelectView;
    TextView insuranceCompanyTextView;
    //险种
    LinearLayout insuranceItemSelectView;
    TextView insuranceItemTextView;
    Button submitButton;


    /**
     * One client instance serves the single quote post made by submitQuery.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    /**
     * These request codes are also compared with the photo_choose_type extra in onCreate, so 1
     * opens the camera and 2 opens the album straight away.
     */
    private final static int PHOTO_FROM_CAMERA = 1; // 拍照
    private final static int PHOTO_FROM_ALBUM = 2;// 从相册获取
    private final static int PHOTO_BACK_RESOULT = 3;// 还原图片

    // 记录当前操作的图片编号
    int photoNo = 1;

    //行驶证图片
    ImageView driverCardPhotoOneImageView;
    ImageView deletePhotoOneImageView;
    ImageView driverCardPhotoTwoImageView;
    ImageView deletePhotoTwoImageView;
    ImageView driverCardPhotoThreeImageView;
    ImageView deletePhotoThreeImageView;
    /**
     * Set by callCamera to the file the camera should write to and read back in onActivityResult;
     * when it is null there, the path saved in SystemConfig is used instead.
     */
    private Uri imageURI;

    /**
     * Keyed by slot number 1 to 3. A present key means the slot holds a photo, so tapping it opens
     * the viewer instead of the chooser; the stored path is both what gets uploaded and what
     * deletePhotos removes.
     */
    private HashMap<Integer, Photo> photosHashMap = new HashMap<Integer, Photo>();

    final int PHOTO_COMPRESS_HEIGHT = 320;//保存压缩图片高
    /**
     * Filled from the launching intent's extras in onCreate and compared with the request codes to
     * pick camera or album.
     */
    private int choosePhotoType = 1;//默认拍照 1  2 调用相册

    /**
     * 0 equals Activity.RESULT_CANCELED, so onActivityResult ignores cancelled captures and picks.
     */
    private static final int NONE = 0;

    /**
     * Both collections are replaced wholesale by the static handlers rather than edited here;
     * submit checks read them as they were last replaced.
     */
    ArrayList<InsuranceCompanyInfo> selectedComList = new ArrayList<InsuranceCompanyInfo>();
    HashMap<String, InsuranceItem> selectedItemMap = new HashMap<String, InsuranceItem>();

    /**
     * Public and static so other screens can post selections and results to the live instance;
     * handler() assigns them and onDestroy clears them.
     */
    public static Handler getSelectInsuranceCompanyListHandler;
    public static Handler getSelectedInsuranceItemHandler;
    public static Handler showMsgDialogHandler;
    private Handler ownMsgDialogHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_query_photo);
        init();
        event();
        handler();

        // With a value other than 1 or 2 nothing opens and the user starts from a slot. photoNo
        // starts at 1, so a photo taken here fills the first slot.
        Bundle b = getIntent().getExtras();
        choosePhotoType = b.getInt("photo_choose_type");
        if (choosePhotoType == PHOTO_FROM_CAMERA) {//拍照
            callCamera();
        } else if (choosePhotoType == PHOTO_FROM_ALBUM) {//相册
            callAlbum();
        }

    }

    @Override
    public void init() {
        navTitle = (TextView) findViewById(R.id.navgetTitleTextView);
        navTitle.setText("提交行驶证信息");
        backButton = (LinearLayout) findViewById(R.id.backButton);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        // The stored phone is copied in only when non-empty, so a blank preference leaves the
        // field as the layout defines it.
        if (!TextUtils.isEmpty(SystemConfig.getAuthPhoneForSharePref(InsuranceQueryPhotoActivity.this))) {
            phoneEditText.setText(SystemConfig.getAuthPhoneForSharePref(InsuranceQueryPhotoActivity.this));
        }
        clearPhoneButton = (ImageView) findViewById(R.id.clearPhoneButton);
        idCardEditText = (EditText) findViewById(R.id.idCardEditText);
        clearIdCardButton = (ImageView) findViewById(R.id.clearIdCardButton);

        insuranceCompanySelectView = (LinearLayout) findViewById(R.id.insuranceCompanySelectView);
        insuranceCompanyTextView = (TextView) findViewById(R.id.selectedInsuranceCompanyTextView);

        insuranceItemSelectView = (LinearLayout) findViewById(R.id.insuranceItemSelectView);
        insuranceItemTextView = (TextView) findViewById(R.id.selectedInsuranceItemTextView);

        submitButton = (Button) findViewById(R.id.submitButton);

        //行驶证照片
        driverCardPhotoOneImageView = (ImageView) findViewById(R.id.driverCardPhotoOneImageView);
        deletePhotoOneImageView = (ImageView) findViewById(R.id.deletePhotoOneImageView);
        driverCardPhotoTwoImageView = (ImageView) findViewById(R.id.driverCardPhotoTwoImageView);
        deletePhotoTwoImageView = (ImageView) findViewById(R.id.deletePhotoTwoImageView);
        driverCardPhotoThreeImageView = (ImageView) findViewById(R.id.driverCardPhotoThreeImageView);
        deletePhotoThreeImageView = (ImageView) findViewById(R.id.deletePhotoThreeImageView);

    }

    @Override
    public void event() {
        // Photo files are deleted before finishing so their files in the upload pool are removed
        // when the user leaves.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhotos();
                finish();
            }
        });

        //行驶证照片
        driverCardPhotoOneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoNo = 1;
                if (photosHashMap.containsKey(photoNo)) {
                    Intent intent = new Intent();
                    intent.setClass(InsuranceQueryPhotoActivity.this, PhotoViewActivity.class);
                    Bundle b = new Bundle();
                    b.putString("photo_path", photosHashMap.get(photoNo).getPhotoPath());
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    choosePhotoDialog();
                }

            }
        });

        // The delete icon is only made visible by SetDriverCardPhoto after a photo is stored, so
        // key 1 is expected here. Removing the key returns the slot to its empty state, so the
        // next tap opens the chooser again.
        deletePhotoOneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driverCardPhotoOneImageView.setImageDrawable(getResources().getDrawable(R.drawable.add_pic));
                deletePhotoOneImageView.setVisibility(View.GONE);

                //删除照片文件及Map数据
                File beforePhotoFile = new File(photosHashMap.get(1).getPhotoPath());
                if (beforePhotoFile.exists()) {
                    beforePhotoFile.delete();
                }
                photosHashMap.remove(1);
            }
        });

        // Same as slot one with photoNo 2: a camera result after this tap is stored under key 2
        // and shown in the second image view.
        driverCardPhotoTwoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoNo = 2;
                if (photosHashMap.containsKey(photoNo)) {
                    Intent intent = new Intent();
                    intent.setClass(InsuranceQueryPhotoActivity.this, PhotoViewActivity.class);
                    Bundle b = new Bundle();
                    b.putString("photo_path", photosHashMap.get(photoNo).getPhotoPath());
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    choosePhotoDialog();
                }

            }
        });
        // Clears slot two: placeholder image back, icon hidden, file and key 2 removed.
        deletePhotoTwoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driverCardPhotoTwoImageView.setImageDrawable(getResources().getDrawable(R.drawable.add_pic));
                deletePhotoTwoImageView.setVisibility(View.GONE);

                //删除照片文件及Map数据
                File beforePhotoFile = new File(photosHashMap.get(2).getPhotoPath());
                if (beforePhotoFile.exists()) {
                    beforePhotoFile.delete();
                }
                photosHashMap.remove(2);
            }
        });

        // Same as slot one with photoNo 3.
        driverCardPhotoThreeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoNo = 3;
                if (photosHashMap.containsKey(photoNo)) {
                    Intent intent = new Intent();
                    intent.setClass(InsuranceQueryPhotoActivity.this, PhotoViewActivity.class);
                    Bundle b = new Bundle();
                    b.putString("photo_path", photosHashMap.get(photoNo).getPhotoPath());
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    choosePhotoDialog();
                }

            }
        });
        // Clears slot three the same way, removing file and key 3.
        deletePhotoThreeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driverCardPhotoThreeImageView.setImageDrawable(getResources().getDrawable(R.drawable.add_pic));
                deletePhotoThreeImageView.setVisibility(View.GONE);

                //删除照片文件及Map数据
                File beforePhotoFile = new File(photosHashMap.get(3).getPhotoPath());
                if (beforePhotoFile.exists()) {
                    beforePhotoFile.delete();
                }
                photosHashMap.remove(3);
            }
        });


        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEditText.setText("");
            }
        });

        clearIdCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idCardEditText.setText("");
            }
        });

        // The selection screen is started with startActivity, not for a result, so this screen
        // takes the chosen insurers only through getSelectInsuranceCompanyListHandler.
        insuranceCompanySelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到选中保险公司页面
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("from", "photo");
                intent.putExtras(b);


                intent.setClass(InsuranceQueryPhotoActivity.this, SelectInsuranceCompanyActivity.class);
                startActivity(intent);
            }
        });

        // As with insurers, the chosen insurance types come back only through
        // getSelectedInsuranceItemHandler.
        insuranceItemSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到险种页面
                Intent intent = new Intent();
                intent.setClass(InsuranceQueryPhotoActivity.this, SelectInsuranceItemActivity.class);
                startActivity(intent);
            }
        });

        // Eleven digits starting with 1 and a second digit from 3 to 9; for example 13812345678
        // passes, 12812345678 fails on the second digit and 1381234567 fails on length.
        String regExp_phone = "^1[3-9]\\d{9}$";  //手机

        // Checks run in order (photos, phone, insurers, insurance types) and the first failure
        // stops the submit. A bad phone is shown as an error on the field, the others as a dialog.
        // When all pass, the waiting text goes to messageHandler and the request is built on a new
        // thread.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (photosHashMap.size() == 0) {
                    InsuranceQueryPhotoActivity.this.showMessageDialog(null, "请至少上传一张您的行驶证的照片,请点击屏幕上方的任一个加号!");
                }
                //验证手机号码
                else if (TextUtils.isEmpty(phoneEditText.getText())
                        || !phoneEditText.getText().toString().matches(regExp_phone)) {
                    phoneEditText.setError("这个手机号不对哟!");
                } else if (!hasSelectedCompany()) {
                    InsuranceQueryPhotoActivity.this.showMessageDialog(null, "请至少选择一家保险公司!");
                } else if (selectedItemMap.size() == 0) {
                    InsuranceQueryPhotoActivity.this.showMessageDialog(null, "请至少选择一个险种!");
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            Message m = new Message();
                            m.obj = "正在提交您的询价信息,请稍候...";
                            messageHandler.sendMessage(m);
                            submitQuery();
                        }
                    }.start();
                }

            }
        });
    }


    /**
     * Gathers device id and city from SystemConfig, the phone and ID number as typed, the selected
     * insurers, the selected insurance types and every existing photo file into RequestParams,
     * then posts them. Its outcome reaches the user only through messages on ownMsgDialogHandler.
     */
    public void submitQuery() {
        RequestParams params = new RequestParams();
        params.put("d", SystemConfig.getPhoneIMEIForSharePref(this));
        params.put("cid", currentCityID());
        params.put("city", SystemConfig.getCityName(this));
        params.put("phone", phoneEditText.getText().toString());
        params.put("identity_code", idCardEditText.getText().toString());
        //保险公司
        StringBuffer comSb = new StringBuffer();
        InsuranceCompanyInfo ic = new InsuranceCompanyInfo();
        for (int j = 0; j < selectedComList.size(); j++) {
            ic = selectedComList.get(j);
            if (ic.isSelected()) {
                if (comSb.length() > 0) {
                    comSb.append(",");
                }
                comSb.append(ic.getId() + "_" + ic.getName());
            }
        }
        params.put("ps", comSb.toString());


        //提交险种信息  示例: 意外险_教员平安意外/电梯员平安意外,健康险
        InsuranceItem item;
        Iterator<InsuranceItem> it = selectedItemMap.values().iterator();
        StringBuffer sb = new StringBuffer();
        item = new InsuranceItem();
        while (it.hasNext()) {
            item = it.next();
            if (item.getOptionSelectType() == 1 && item.getItemOptions() != null && item.getItemOptions().length > 0) {//单选

                sb.append(item.getItemName() + "_" + item.getSelectedItemOptions());

            } else if (item.getOptionSelectType() == 2 && item.getItemOptions() != null && item.getItemOptions().length > 0) {//多选

                Iterator<String> mcIt = item.getTempMap().values().iterator();
                StringBuffer mcSb = new StringBuffer();
                while (mcIt.hasNext()) {
                    mcSb.append(mcIt.next());
                    if (mcIt.hasNext()) {
                        mcSb.append("/");
                    }
                }
                sb.append(item.getItemName() + "_" + mcSb.toString());
            } else {
                sb.append(item.getItemName());
            }

            if (it.hasNext()) {
                sb.append(",");
            }
        }

        params.put("it", sb.toString());

        // count rises only for files that still exist, so indices have no gaps: photos in slots 1
        // and 3 become images[0] and images[1], in the map's iteration order.
        Photo photo = new Photo();
        Iterator<Photo> iterator = photosHashMap.values().iterator();

        int count = 0;//下标
        while (iterator.hasNext()) {
            photo = iterator.next();
            File file = new File(photo.getPhotoPath());
            if (file.exists()) {
                try {
                    // A FileNotFoundException is swallowed but count still advances, because the
                    // existence check has already passed.
                    params.put("images[" + count + "]", file);
                } catch (FileNotFoundException e) {
                }
                count++;
            }
        }

        // The post is asynchronous, so submitQuery returns at once. An exception while starting it
        // is only printed, and no dialog appears for that case.
        try {
            client.post("https://api.insurance-app.example/v2/function/fun_ins_ask", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // arg1 1 makes the result dialog delete the photos and finish this screen when
                    // closed. arg1 2 keeps the screen and its photos so the user can submit again.
                    // A body that does not parse as JSON, or lacks the expected fields, gets the
                    // failure dialog with arg1 2.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            final JSONObject object = new JSONObject(response);
                            if (object.getBoolean("result")) {

                                // The result is routed through this screen's dialog handler so the dialog
                                // is built on the main thread, whatever thread runs this callback.
                                Message m = new Message();
                                m.obj = object.getString("msg");
                                m.arg1 = 1;
                                ownMsgDialogHandler.sendMessage(m);
                            } else {
                                Message m = new Message();
                                m.obj = "很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!";
                                m.arg1 = 2;
                                ownMsgDialogHandler.sendMessage(m);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message m = new Message();
                            m.obj = "很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!";
                            m.arg1 = 2;
                            ownMsgDialogHandler.sendMessage(m);
                        }
                    } else {
                        Message m = new Message();
                        m.obj = "很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!";
                        m.arg1 = 2;
                        ownMsgDialogHandler.sendMessage(m);
                    }
                }

                // Any transport failure uses arg1 2, so the screen stays open and its photos
                // remain for another attempt.
                @Override
                public void onFailure(Throwable error, String content) {
                    Message m = new Message();
                    m.obj = "很抱歉,提交失败,请检查您的网或稍候再试试,不好意思,这是我们的错!";
                    m.arg1 = 2;
                    ownMsgDialogHandler.sendMessage(m);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void handler() {
        // Runs on the main thread where handler() was called, so updating the label here is
        // allowed even when the sender is another screen.
        getSelectInsuranceCompanyListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The whole list is replaced with the sender's list, and it may contain unselected
                // entries. Those entries stay in the list but are left out of both the label and
                // the request. The submit check counts only selected entries.
                selectedComList = (ArrayList<InsuranceCompanyInfo>) msg.obj;
                //所选保险公司
                Iterator<InsuranceCompanyInfo> comIt = selectedComList.iterator();
                StringBuffer comSb = new StringBuffer();
                InsuranceCompanyInfo ic = new InsuranceCompanyInfo();
                while (comIt.hasNext()) {
                    ic = comIt.next();

                    if (ic.isSelected()) {
                        // Selected insurers A and B give the label text "[A] [B] ".
                        comSb.append("[" + ic.getName() + "] ");
                    }
                }

                insuranceCompanyTextView.setText(Html.fromHtml("您选择的保险公司:<br/><br/>" + comSb.toString() + "<br/><br/><font color='#666666'>如需重新选择,请再次点击[选择保险公司]</font>"));
                insuranceCompanyTextView.setVisibility(View.VISIBLE);
            }
        };

        // Replaces selectedItemMap with the sent map and rebuilds the label from every entry in
        // it.
        getSelectedInsuranceItemHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                selectedItemMap = (HashMap<String, InsuranceItem>) msg.obj;
                //所选险种
                Iterator<InsuranceItem> itemIt = selectedItemMap.values().iterator();
                StringBuffer itemSb = new StringBuffer();
                InsuranceItem ii = new InsuranceItem();
                while (itemIt.hasNext()) {
                    ii = itemIt.next();

                    String tempStr = "";
                    // Single choice shows [name:option], or [name] when no option is chosen. Every
                    // other type is shown as multiple choice, joining its temp map values with
                    // "/", e.g. [name:x/y].
                    if (ii.getOptionSelectType() == 1) {//单选
                        if (!TextUtils.isEmpty(ii.getSelectedItemOptions())) {
                            tempStr = ":" + ii.getSelectedItemOptions();
                        } else {
                            tempStr = "";
                        }

                        itemSb.append("[" + ii.getItemName() + tempStr + "] ");
                    } else {
                        //多选
                        Iterator<String> mcIt = ii.getTempMap().values().iterator();
                        StringBuffer mcSb = new StringBuffer();
                        while (mcIt.hasNext()) {
                            mcSb.append(mcIt.next());
                            if (mcIt.hasNext()) {
                                mcSb.append("/");
                            }
                        }
                        tempStr = mcSb.toString();
                        itemSb.append("[" + ii.getItemName() + ":" + tempStr + "] ");


                    }

                }

                insuranceItemTextView.setText(Html.fromHtml("您选择的险种:<br/><br/>" + itemSb.toString() + "<br/><br/><font color='#666666'>如需重新选择,请再次点击[选择保险种类]</font>"));
                insuranceItemTextView.setVisibility(View.VISIBLE);
            }
        };

        // arg1 1 becomes isFinish true, so closing the dialog deletes the photos and finishes; any
        // other arg1 just closes the dialog.
        showMsgDialogHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // An answer that comes after the user has left this screen shows nothing.
                if (isFinishing()) {
                    return;
                }
                String msgStr = (String) msg.obj;
                boolean isToMainFlag = msg.arg1 == 1 ? true : false;
                showMessageDialog(null, msgStr, isToMainFlag);
            }
        };
        // A private copy keeps the submit callback tied to this instance's handler even if another
        // instance later replaces or clears the static field.
        ownMsgDialogHandler = showMsgDialogHandler;
    }

    /**
     * 相机
     */
    private void callCamera() {
        // Only runs with mounted external storage; otherwise it just logs, no camera opens and no
        // result arrives.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            final Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The timestamp pattern gives a 14-digit name plus .jpg; the directory is created
            // first if it is missing.
            String fileName = DateUtil.getToday("yyyyMMddHHmmss") + ".jpg";
            File dirFile = new File(SystemConfig.POST_UPLOAD_POOL_PATH);
            if (!(dirFile.exists()) && !(dirFile.isDirectory())) {
                dirFile.mkdirs();
            }
            final String absPath = SystemConfig.POST_UPLOAD_POOL_PATH + fileName;
            // The path is also saved in SystemConfig so the fallback branch in onActivityResult
            // can find the file when imageURI is null.
            SystemConfig.setPhotoPath(this, absPath);
            imageURI = Uri
                    .fromFile(new File(absPath));
            // EXTRA_OUTPUT makes the camera write the full image to that file, which is why the
            // result is read from the path and not from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
            intent.putExtra("android.intent.extra.videoQuality", 1);
            startActivityForResult(
                    intent, PHOTO_FROM_CAMERA);

        } else {
            Log.v(PatTrafficActivity.class.getName(),
                    "SD卡不可用,无法保存照片!");
        }
    }

    /**
     * 相册
     */
    private void callAlbum() {
        // Opens a picker over external images. If no app handles ACTION_PICK the exception is
        // swallowed and nothing happens.
        try {
            Intent intent = new Intent(
                    Intent.ACTION_PICK);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent,
                    PHOTO_FROM_ALBUM);

        } catch (ActivityNotFoundException localActivityNotFoundException) {

        }
    }


    /**
     * resultCode -1 is Activity.RESULT_OK; any other result leaves the slot as it was. photoNo,
     * set by the slot tap or left at 1 from onCreate, chooses the slot that is filled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != NONE && resultCode == -1) {//说明成功

            if (requestCode == PHOTO_FROM_CAMERA) {//拍照
                // The captured file is compressed in place with height 320, then wrapped in a
                // Photo whose date is the file's last-modified time after compression.
                if (imageURI != null) {
                    File srFile = new File(imageURI.getPath());
                    //压缩文件
                    ImageUtils.compressImage(imageURI.getPath(), PHOTO_COMPRESS_HEIGHT);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(srFile.lastModified());
                    Photo photo = new Photo();
                    photo.setPhotoUri(imageURI);
                    photo.setPhotoDesc("");
                    photo.setPhotoFileName(srFile.getName());
                    photo.setPhotoCreateDate(dateFormat.format(date));
                    photo.setPhotoPath(srFile.getPath());
                    photosHashMap.put(photoNo, photo);
                    Drawable drawable = Drawable.createFromPath(photo.getPhotoPath());
                    SetDriverCardPhoto(drawable);

                } else {//拍照后返回为空时,从保存的路径重新获取文件
                    GlobalHelper.outLog("相机拍照后返回为空", NONE, getClass().getName());
                    String filePath = SystemConfig.getPhotoPath(this);
                    //压缩文件
                    ImageUtils.compressImage(filePath, PHOTO_COMPRESS_HEIGHT);

                    File srFile = new File(filePath);
                    Uri uri = Uri.fromFile(srFile);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(srFile.lastModified());
                    Photo photo = new Photo();
                    photo.setPhotoUri(uri);
                    photo.setPhotoDesc("");
                    photo.setPhotoFileName(srFile.getName());
                    photo.setPhotoCreateDate(dateFormat.format(date));
                    photo.setPhotoPath(filePath);
                    photosHashMap.put(photoNo, photo);

                    Drawable drawable = Drawable.createFromPath(photo.getPhotoPath());
                    SetDriverCardPhoto(drawable);
                }
            }

            // Request code 3 is handled the same way as an album pick.
            if (requestCode == PHOTO_FROM_ALBUM || requestCode == PHOTO_BACK_RESOULT) {
                Uri albumUri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};

                // Resolves the picked content URI to a file path through its DATA column; the
                // first row is used.
                Cursor actualimagecursor = managedQuery(albumUri, proj, null, null, null);
                int actual_image_column_index = actualimagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();

                String img_path = actualimagecursor
                        .getString(actual_image_column_index);

                File srFile = new File(img_path);
                // The copy is named after the MD5 of the source file name plus the slot number, so
                // each slot keeps its own copy even when the same picture is picked twice.
                String newFileName = MD5Util.getMD5(srFile.getName().getBytes()) + "_" + photoNo + ".jpg";
                // Copying into the upload pool means compression, upload and deletePhotos all act
                // on the copy, and the album original is left untouched.
                File objFile = new File(SystemConfig.POST_UPLOAD_POOL_PATH + newFileName);
                FileUtils.copyFile(srFile, objFile);
                //将图片压缩缓存
                ImageUtils.compressImage(objFile.getPath(), PHOTO_COMPRESS_HEIGHT);
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                // The date comes from the source file, while the stored path is the copy's.
                Date date = new Date(srFile.lastModified());
                Photo photo = new Photo();
                photo.setPhotoUri(albumUri);
                photo.setPhotoDesc("");
                photo.setPhotoFileName(srFile.getName());
                photo.setPhotoCreateDate(dateFormat.format(date));
                photo.setPhotoPath(objFile.getPath());
                photosHashMap.put(photoNo, photo);
                Drawable drawable = Drawable.createFromPath(photo.getPhotoPath());
                SetDriverCardPhoto(drawable);
            }
        }
    }


    /**
     * Shows the drawable in the slot named by photoNo and reveals that slot's delete icon; values
     * other than 1 to 3 change nothing.
     */
    public void SetDriverCardPhoto(final Drawable drawable) {
        switch (photoNo) {
            case 1:
                driverCardPhotoOneImageView.setImageDrawable(drawable);
                deletePhotoOneImageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                driverCardPhotoTwoImageView.setImageDrawable(drawable);
                deletePhotoTwoImageView.setVisibility(View.VISIBLE);
                break;
            case 3:
                driverCardPhotoThreeImageView.setImageDrawable(drawable);
                deletePhotoThreeImageView.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
    }


    /**
     * Both the close icon and the confirm button dismiss the dialog; when isFinish is true both
     * also delete the photo files and finish the screen. The title is only set when non-empty,
     * otherwise the layout's own title stays.
     */
    public void showMessageDialog(String title, String pushMsg, final boolean isFinish) {

        final Dialog dialog = new PublicDialog(InsuranceQueryPhotoActivity.this,
                R.style.PubDialogStyle);
        dialog.show();

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
        TextView msgTitle = (TextView) dialog.findViewById(R.id.dialogTitleTextView);
        if (!TextUtils.isEmpty(title)) {
            msgTitle.setText(title);
        }

        TextView msgTextView = (TextView) dialog.findViewById(R.id.msgTextView);
        msgTextView.setText(pushMsg);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (isFinish) {
                    deletePhotos();
                    finish();
                }
            }
        });

        final Button sureButton = (Button) dialog.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isFinish) {
                    deletePhotos();
                    finish();
                }
            }
        });

    }


    /**
     * Statics are cleared only while they still belong to this instance; if a newer instance has
     * since run handler(), its handlers are left in place.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showMsgDialogHandler == ownMsgDialogHandler) {
            getSelectInsuranceCompanyListHandler = null;
            getSelectedInsuranceItemHandler = null;
            showMsgDialogHandler = null;
        }
    }

    /**
     * True as soon as one entry is selected; an empty list or a list with no selected entries
     * gives false.
     */
    private boolean hasSelectedCompany() {
        for (InsuranceCompanyInfo info : selectedComList) {
            if (info.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The back key behaves like the back button: photo files are deleted before finishing.
     */
    @Override
    public void onBackPressed() {
        deletePhotos();
        finish();
    }

    /**
     * Deletes each stored file (the camera file or the album copy) but leaves the map entries;
     * every caller shown finishes the screen right after.
     */
    public void deletePhotos() {
        Photo tempPhoto = new Photo();
        Iterator<Photo> iterator = photosHashMap.values().iterator();

        //退出后删除临时文件
        while (iterator.hasNext()) {
            tempPhoto = iterator.next();
            File file = new File(tempPhoto.getPhotoPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 选择图片
     */
    private void choosePhotoDialog() {
        // photoNo was already set by the slot tap, so whichever source is chosen, its result lands
        // in that slot. Each option starts its intent before dismissing the dialog; closing the
        // dialog starts nothing.
        final Dialog dialog = new ChosePhotoDialog(this,
                R.style.PubDialogStyle);
        dialog.show();
        LinearLayout dcBut = (LinearLayout) dialog
                .findViewById(R.id.dc);
        LinearLayout gcBut = (LinearLayout) dialog
                .findViewById(R.id.gc);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.dialogTitleTextView);
        titleTextView.setText(getString(R.string.member_nav_choose_photo));
        dcBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCamera();
                dialog.dismiss();
            }
        });

        gcBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callAlbum();
                dialog.dismiss();

            }
        });

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


}
