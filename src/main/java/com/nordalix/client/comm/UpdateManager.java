/*
 * Checks a remote XML file for a new app version and, if one is found, offers it in a dialog,
 * downloads the APK and starts its install. checkUpdateInfo runs the check on a worker thread and
 * reports back through Handlers built in the constructor, which post work to the thread that
 * created the object. The dialog's download button starts a second thread that writes the file.
 * That thread publishes progress through the shared progress field and messages to the refresh
 * handler, which then moves the bar and finally calls installApk. The dialog must be shown before
 * any download, because it sets the progress views the handler uses.
 */
package com.nordalix.client.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordalix.client.R;
import com.nordalix.client.activity.dialog.UpdateDialog;
import com.nordalix.client.helper.GlobalHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 软件版本更新
 */
public class UpdateManager {

    private Context mContext;

    private String updateVer = "";
    private String updateContent = "";
    private String updateSize = "";
    /**
     * This is only a default. checkVerUpdate overwrites it with the file element of the remote XML
     * before the download thread reads it.
     */
    private String updateFileUrl = "http://update.example/fc.apk";

	/*APK文件保存路径*/
    private static final String saveFileName = SystemConfig.FILE_STORE_BASE_PATH + "gc.apk";

    /*更新进度条*/ 
    ProgressBar mProgress;

    /**
     * DOWN_UPDATE and DOWN_OVER are the what codes that referishProcessHandler switches on.
     */
    private static final int DOWN_UPDATE = 1;

    private static final int DOWN_OVER = 2;

    /**
     * Written by the download thread and read on the handler's thread when a DOWN_UPDATE message
     * arrives.
     */
    private int progress;

    /**
     * Kept so that downloadApk can refuse to start a second download while one is still running.
     */
    private Thread downLoadThread;

    private Handler referishProcessHandler;

    private Handler showUpdateDialogHandler;

    private Handler messageHandler;

    /*  提示用户下载信息*/
    TextView downOverMsg;

    /* 更新XML*/
    public String VER_UPDATE_URL = "http://update.example/verupdate.xml";

    private boolean isShowNoUpdateMsg = false;

    /**
     * The download loop checks this after each chunk and stops writing once it becomes true.
     */
    private boolean interceptFlag = false; //为true时终止下载

    /**
     * The handlers are created here with the no-argument Handler constructor, so they bind to this
     * thread's Looper. The object must therefore be built on a thread that has one, such as the UI
     * thread.
     */
    public UpdateManager(Context context, Boolean isShowNoUpdateMsg) {

        mContext = context;
        this.isShowNoUpdateMsg = isShowNoUpdateMsg;

        this.handler();
    }

    private void handler() {
        referishProcessHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The progress bar is updated on the handler thread, because the download
                    // thread must not touch views.
                    case DOWN_UPDATE:
                        mProgress.setProgress(progress); //设置进度条
                        break;
                    case DOWN_OVER:
                        // On completion the status text changes and installation starts
                        // immediately from the handler thread.
                        downOverMsg.setText("下载完成.");
                        installApk();
                        break;
                    default:
                        break;
                }
            }
        };

        this.showUpdateDialogHandler = new Handler() {
            public void handleMessage(Message msg) {

                showUpdateContentDialog();

            }
        };

        this.messageHandler = new Handler() {
            public void handleMessage(Message msg) {

                // Expects msg.obj to be a String, which both checkUpdateInfo and the download
                // error paths supply.
                String message = (String) msg.obj;
                GlobalHelper.outScreenMessage(mContext, message, 1);

            }
        };

    }


    /**
     * The network read happens off the calling thread, and the result comes back only as a handler
     * message.
     */
    public void checkUpdateInfo() {
        new Thread() {
            public void run() {
                if (checkVerUpdate()) {
                    showUpdateDialogHandler.sendEmptyMessage(0);
                } else {//无需更新时,按需提示已是最新版本
                    // A "no update" result, including a failed check, is reported only when the
                    // constructor asked for it.
                    if (isShowNoUpdateMsg == true)
                    {
                        Message message = new Message();
                        message.obj = "当前软件已经是最新版本,无须更新!";
                        messageHandler.sendMessage(message);
                    }
                }
            }
        }.start();
    }

    /**
     * 取得新版本信息
     *
     * @return 是否有新版本
     */
    private boolean checkVerUpdate() {
        boolean checkRet = false;
        try {
            SAXReader reader = new SAXReader();
            // 禁止解析外部实体
            try {
                // Both features are turned off so the parser does not resolve external entities.
                // If the parser rejects a feature, the exception is swallowed and reading goes
                // ahead with the defaults.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            Document document;
            try {
                document = reader.read(new URL(VER_UPDATE_URL));
                Element root = document.getRootElement();

                /*获取软件的版本信息*/
                updateVer = root.elementText("ver");

                // Any element that is missing yields null from elementText, and that value
                // replaces the field.
                updateFileUrl = root.elementText("file");

                updateContent = root.elementText("update_content");

                // checkRet becomes true whenever ver differs at all from R.string.version, not
                // only when it is higher. A local 2.1 against a remote 2.0 still counts as an
                // update.
                updateSize = root.elementText("size");

                /* 判断是否有新版本*/
                if (!mContext.getString(R.string.version).equals(updateVer)) checkRet = true;
            } catch (Exception e) {
                // Fetch or parse failures are logged and treated as "no update", so the caller
                // cannot tell them apart from being up to date.
                GlobalHelper.outLog("请求远程版本更新检查URL发生异常!" + e.getMessage(), 1, this.getClass().getSimpleName());
                checkRet = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkRet;
    }

    /**
     * Shows the dialog and fills it from the fields that checkVerUpdate set. It also stores
     * mProgress and downOverMsg, which the refresh handler later relies on.
     */
    private void showUpdateContentDialog() {

        final Dialog dialog = new UpdateDialog(mContext, R.style.PubDialogStyle);

        dialog.show();

        TextView navTitleTextView = (TextView) dialog.findViewById(R.id.dialogTitleTextView);
        navTitleTextView.setText(dialog.getContext().getString(R.string.public_nav_app_update));//设置标题

        TextView updateVerTextView = (TextView) dialog.findViewById(R.id.updateVerTextView);
        updateVerTextView.setText(updateVer);//设置软件版本

        TextView updateContentTextView = (TextView) dialog.findViewById(R.id.updateContentTextView);
        // Turns the literal [br] markers into line breaks, so "a[br]b" shows on two lines.
        updateContentTextView.setText(updateContent.replaceAll("\\[br\\]", "\n"));

        TextView updateSizeTextView = (TextView) dialog.findViewById(R.id.updateSizeTextView);
        updateSizeTextView.setText(updateSize);//设置文件大小

        final LinearLayout progessView = (LinearLayout) dialog.findViewById(R.id.progressView); //下载状态

        mProgress = (ProgressBar) dialog.findViewById(R.id.progressBar);
        downOverMsg = (TextView) dialog.findViewById(R.id.downOverMsg);

        //立即下载安装按钮
        Button updateButtont = (Button) dialog.findViewById(R.id.updateButton); //下载
        updateButtont.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The progress area is revealed before the download starts, so the first
                // DOWN_UPDATE already has a visible bar.
                progessView.setVisibility(View.VISIBLE);
                downloadApk(); //下载应用程序
            }
        });


        //关闭
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.closeDialogButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // Repeated taps on the button while a download is alive are ignored instead of starting
        // parallel writes to the same file.
        if (downLoadThread != null && downLoadThread.isAlive()) {
            return;
        }
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * 下载文件线程
     */
    private Runnable mdownApkRunnable = new Runnable() {

        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(updateFileUrl);

                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // This is the byte length the server reports, and it becomes the divisor for the
                // percentage.
                int length = conn.getContentLength();
                is = conn.getInputStream();
                File file = new File(SystemConfig.FILE_STORE_BASE_PATH);
                if (!file.exists()) {
                    // mkdir creates only the last directory level, so the parent of
                    // FILE_STORE_BASE_PATH must already exist.
                    file.mkdir();
                }
                String apkFile = saveFileName;
                File ApkFile = new File(apkFile);
                fos = new FileOutputStream(ApkFile);
                int count = 0;
                byte buf[] = new byte[1024];

                do {
                    int numread = is.read(buf);
                    // A read that returns no bytes means the end of the stream, so completion is
                    // signalled and the loop ends.
                    if (numread <= 0) {
                        //下载完成通知安装
                        referishProcessHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    count += numread;
                    // The percentage is counted from the bytes received so far. For example, 512
                    // of 2048 bytes gives (512/2048)*100 = 25.
                    progress = (int) (((float) count / length) * 100);
                    //更新进度
                    referishProcessHandler.sendEmptyMessage(DOWN_UPDATE);
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Both failure types post the same retry message through messageHandler instead of
                // the refresh handler, so no install is attempted.
                messageHandler.obtainMessage(0, "软件更新下载失败,请稍后重试!").sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                messageHandler.obtainMessage(0, "软件更新下载失败,请稍后重试!").sendToTarget();
            } finally {
                // Closing again here covers exit paths that skip the explicit closes above.
                // closeQuietly ignores nulls and close errors.
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }

        }
    };

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 安装APK文件
     */
    private void installApk() {

        // If the file is missing, for example after a failed download, the method returns without
        // starting an activity.
        File apkfile = new File(saveFileName);

        if (!apkfile.exists()) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);

        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");

        mContext.startActivity(i);

    }

}
