/*
 * Shows an app-update prompt, downloads the new APK through the system DownloadManager and opens
 * it for installation once the download is done. The forced dialog has only an update button. The
 * optional dialog also has a cancel button, and cancelling remembers the skipped version in
 * SPUtils so the prompt stays hidden for that version. Callers set the version name and download
 * URL before showing either dialog. startDownloadTask registers a receiver and stores the enqueued
 * download id, which the receiver compares against each broadcast before opening the file. The
 * owning Activity must call onDestroy to unregister that receiver and close the dialog.
 */
package com.ym.hetao.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.ym.hetao.R;
import com.ym.hetao.util.download.Utils;

/**
 * 下载、安装apk工具类
 */
public class UpdateAppUtils {

    public static final String TAG = "UpdateAppUtils";

    // 上下文对象
    private final Context context;
    /**
     * Holds the same object as context; Activity is needed for registering receivers and
     * requesting permissions.
     */
    private final Activity activity;

    // 提示更新的弹出框
    private AlertDialog tipsDialog;

    // 下载apk的链接
    private String downloadApkUrl;

    // 新版本名称
    private String newVersionName;

    // 提示更新的弹出框的标题
    private final int titleId;

    // 提示更新的弹出框的信息内容id
    private final int messageId;

    /**
     * 安装应用的请求码
     */
    public static final int INSTALL_PACKAGES_REQUEST_CODE = 1;

    /**
     * Title and message always come from fixed string resources; only the version name and URL are
     * set later.
     */
    public UpdateAppUtils(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.titleId = R.string.update_version;
        this.messageId = R.string.new_version;
    }

    // 设置新版本名称
    public void serNewVersionName(String versionName) {
        this.newVersionName = versionName;
    }

    // 设置下载的apk的链接
    public void setDownloadApkUrl(String url) {
        this.downloadApkUrl = url;
    }

    // 显示强制更新弹出框
    public void showForcedUpdateDialog() {
        tipsDialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setCancelable(false)
                .setMessage(messageId)
                .setPositiveButton(R.string.update, null)
                .create();

        // The dialog must be shown before getButton is called, because the buttons are created
        // during show and getButton returns null before then.
        tipsDialog.show();

        // 自行设置点击事件，避免点击后弹出框自动消失
        tipsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android O on, installing APKs needs the per-app unknown-sources grant.
                // Without it the button only requests that permission, and the dialog stays open
                // so the user can tap again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (context.getPackageManager().canRequestPackageInstalls()) {
                        // The button is disabled before the download starts, so repeated taps
                        // cannot enqueue the same APK more than once.
                        v.setEnabled(false);
                        startDownloadTask();
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, PermissionUtils.PERMISSION_REQUEST_INSTALL_PACKAGES_REQUEST);
                    }
                } else {
                    v.setEnabled(false);
                    startDownloadTask();
                }
            }
        });

    }

    // 显示选择更新弹出框
    public void showChooseUpdateDialog() {
        // Returns without a dialog when the user already cancelled this exact version. For
        // example, a stored "1.2" with a new "1.2" shows nothing, while a new "1.3" shows the
        // dialog.
        if (SPUtils.contains(activity, "canceledVersionName")) {
            String canceledVersionName = (String) SPUtils.get(activity, "canceledVersionName", newVersionName);
            if (canceledVersionName.equals(newVersionName)) {
                return;
            }
        }

        tipsDialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setCancelable(false)
                .setMessage(messageId)
                .setPositiveButton(R.string.update, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the cancel button writes the key; the update button removes it, so
                        // only an explicit cancel suppresses the prompt.
                        SPUtils.put(context, "canceledVersionName", newVersionName);
                    }
                })
                .create();

        tipsDialog.show();

        tipsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (context.getPackageManager().canRequestPackageInstalls()) {
                        // Clears any earlier skip so that a later failed or abandoned update can
                        // still prompt for this version.
                        SPUtils.remove(context, "canceledVersionName");
                        v.setEnabled(false);
                        startDownloadTask();
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, PermissionUtils.PERMISSION_REQUEST_INSTALL_PACKAGES_REQUEST);
                    }
                } else {
                    SPUtils.remove(context, "canceledVersionName");
                    v.setEnabled(false);
                    startDownloadTask();
                }
            }
        });
    }

    private DownloadManager downloadManager;
    /**
     * Shared with UpdateAppReceiver, which ignores broadcasts whose download id differs from this
     * value.
     */
    private long downloadId;
    private UpdateAppReceiver updateAppReceiver;

    public void startDownloadTask() {
        // If the storage permission is missing, this starts a request and returns with nothing
        // enqueued; the download only begins on a later call once it is granted.
        if (!PermissionUtils.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                PermissionUtils.PERMISSION_REQUEST_EXTERNAL_STORAGE)) {
            return;
        }

        // The receiver is registered before enqueueing, so a completion broadcast that arrives
        // quickly is not missed.
        registerBroadcast();

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(downloadApkUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // The file is named after the URL's last path segment. For example, a path ending in
        // /files/app.apk saves as app.apk in the public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        // The MIME type is looked up from the URL's file extension; an extension unknown to
        // MimeTypeMap yields null.
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadApkUrl)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // enqueue returns an id unique to this download; it is the only link between this request
        // and the later broadcasts.
        downloadId = downloadManager.enqueue(request);

        Toast.makeText(context, R.string.download_start,Toast.LENGTH_SHORT).show();
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        activity.registerReceiver(updateAppReceiver = new UpdateAppReceiver(), intentFilter);
    }

    private void unregisterBroadcast() {
        if (updateAppReceiver != null) {
            activity.unregisterReceiver(updateAppReceiver);
            updateAppReceiver = null;
        }
    }

    /**
     * Non-static inner class, so it reads downloadManager and downloadId from the enclosing
     * UpdateAppUtils.
     */
    public class UpdateAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // -1 is the fallback when the broadcast carries no single download id, as with
                // notification clicks, which send an id array instead.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                long[] clickedIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                // For a notification click, the first id in the array is taken as the target
                // download.
                if (clickedIds != null && clickedIds.length > 0) {
                    id = clickedIds[0];
                }

                Logger.d("action:" + action);

                // DownloadManager broadcasts cover every app download, so any id other than this
                // instance's own download is ignored.
                if (id != downloadId) {
                    return;
                }
                // null until the download has succeeded
                Uri apkUri = downloadManager.getUriForDownloadedFile(id);
                if (apkUri == null) {
                    return;
                }

                // Both actions end in the same openApk call; only the completion case also shows
                // the finished toast.
                switch (action) {
                    case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                        Toast.makeText(context, R.string.download_finish,Toast.LENGTH_SHORT).show();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            String mimeType = downloadManager.getMimeTypeForDownloadedFile(id);
                            Utils.openApk(context, apkUri, mimeType);
                        }

                        break;

                    case DownloadManager.ACTION_NOTIFICATION_CLICKED:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            String mimeType = downloadManager.getMimeTypeForDownloadedFile(id);
                            Utils.openApk(context, apkUri, mimeType);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Calling this again leaves the receiver alone, since the field is set to null after the first
     * unregister.
     */
    public void onDestroy() {
        unregisterBroadcast();
        if (tipsDialog != null && tipsDialog.isShowing())
            tipsDialog.dismiss();
    }
}
