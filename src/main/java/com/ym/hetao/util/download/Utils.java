/*
 * Static helpers for downloads. They resolve the target folder, derive file names from URLs,
 * prepare File objects under that folder and pick a thread count from a size. They also hand
 * finished files to the media scanner or to a viewer activity. getFiles expects a DownloadInfo
 * whose file names line up index-for-index with its URLs, which is the shape
 * getDownloadFileNameByUrl returns. openApk with a Uri first turns it into a filesystem path
 * through getRealPathFromURI, then goes through the same openFile path.
 */
package com.ym.hetao.util.download;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ym.hetao.util.download.info.DownloadInfo;

import java.io.File;

public class Utils {

    /**
     * Computed once, when the class loads, from the primary external storage directory. It is the
     * fallback folder when no path is given.
     */
    public static final String APP_EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hetao";

    /**
     * 获取下载文件的存储路径
     *
     * @param path 下载路径
     * @return 存储路径
     */
    public static String getDownloadFilePath(String path) {
        // Both null and empty fall back to the app folder.
        return !TextUtils.isEmpty(path) ? path : APP_EXTERNAL_STORAGE_PATH;
    }

    /**
     * 获取下载文件名称列表，若{@param fileName}为null，则从downloadUrl中获取
     *
     * @param fileName    下载文件名称列表，可以为null或长度与{@param downloadUrl}一致
     * @param downloadUrl 下载地址
     * @return 文件名称
     */
    public static String[] getDownloadFileNameByUrl(String[] fileName, String[] downloadUrl) {
        // The result always has one slot per URL, whichever branch fills it.
        String[] name = new String[downloadUrl.length];
        if (fileName != null) {
            // A name list of a different length throws, with no message.
            if (fileName.length != downloadUrl.length) {
                throw new IllegalArgumentException();
            }
            for (int i = 0; i < fileName.length; i++) {
                name[i] = fileName[i];
            }
        } else {
            for (int i = 0; i < downloadUrl.length; i++) {
                String url = downloadUrl[i];
                String[] split = url.split("/");
                name[i] = split[split.length - 1];
            }
        }
        return name;
    }

    /**
     * 获取文件
     *
     * @param downloadInfo 下载信息
     * @return 文件列表
     */
    public static File[] getFiles(DownloadInfo downloadInfo) {
        // The length comes from the URLs, so getFileName must have at least as many entries, or
        // indexing throws.
        File[] files = new File[downloadInfo.getDownloadUrl().length];
        for (int i = 0; i < files.length; i++) {
            File file = new File(downloadInfo.getFilePath(), downloadInfo.getFileName()[i]);
            if (file.getParentFile().exists() && !file.isDirectory()) {
                file.getParentFile().delete();
            }
            // mkdir creates only the last level, so the folder above filePath must already exist.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            // An existing directory at the target path is removed (File.delete only succeeds if it
            // is empty), so that a file can take its place.
            if (file.exists() && file.isDirectory()) {
                file.delete();
            }
            // Only File objects are built here. Nothing is created on disk for the files
            // themselves.
            files[i] = file;
        }
        return files;
    }

    /**
     * 根据文件大小获取线程数
     *
     * @param fileSize 文件大小
     * @return 线程数
     */
    public static int getThreadCountBySize(int fileSize) {
        // A size of zero means zero threads.
        if (fileSize == 0) {
            return 0;
        }
        // Integer division truncates. For example, 5,000,000 bytes gives 4 MB.
        int MB = fileSize / 1024 / 1024;
        // Up to 1024 MB uses one thread. Above that it is one thread per 10 MB, so 2047 MB, the
        // largest an int size allows, gives 204. A negative size gives 1.
        return MB <= 1024 ? 1 : MB / 10;
    }

    public static void updateGallery(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
    }

    public static void openApk(Context context, File file, String type) {
        openFile(context, file, type);
    }

    public static void openApk(Context context, Uri uri, String type) {
        // If the lookup returns null, new File(null) throws a NullPointerException.
        openFile(context, new File(getRealPathFromURI(context, uri)), type);
    }

    public static void openFile(Context context, File file, String type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri data = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                data = FileProvider.getUriForFile(context, "com.ym.hetao.fileProvider", file);
            } catch (Exception e) {
                // If the URI cannot be built, data stays null and the intent is still started,
                // with a type only.
                e.printStackTrace();
            }
            // Lets the receiving app read the content URI. NEW_TASK allows starting from a
            // non-Activity context.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            data = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(data, type);
        // Throws ActivityNotFoundException if no app handles this type.
        context.startActivity(intent);
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String result;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        // With no cursor, the URI's own path is used as is.
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            try {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    result = cursor.getString(column_index);
                } else {
                    // An empty result gives a null path.
                    result = null;
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
