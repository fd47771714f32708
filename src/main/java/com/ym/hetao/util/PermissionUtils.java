/*
 * Wraps Android runtime-permission checks and requests for an Activity and supplies the dialogs
 * shown when a permission is missing. Below Android M, every check returns true, since permissions
 * there are granted at install time. On M and later, a check either reports the permission as
 * granted or starts a system request and returns false. The result of that request comes back to
 * the Activity under the given request code. The tips dialog either asks again or, when the system
 * will not show a rationale, falls through to a second dialog that opens the app's settings page.
 */
package com.ym.hetao.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.ym.hetao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求权限工具类
 */

public class PermissionUtils {

    /**
     * 请求权限标识
     */
    public static final int PERMISSION_REQUEST_ALL = 0;                     // 所有权限统一码
    /**
     * Request codes are passed to requestPermissions and come back with the result, so each
     * permission needs a distinct value to tell results apart.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 1;                  // 相机
    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 2;        // 写SD卡
    public static final int PERMISSION_REQUEST_READ_PHONE_STATE = 3;        // 获取手机信息
    public static final int PERMISSION_REQUEST_CALL_PHONE = 4;              // 拨打电话
    public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 5;    // 定位服务
    public static final int PERMISSION_REQUEST_INSTALL_PACKAGES_REQUEST = 6;// 安装软件

    /**
     * 权限名称
     */
    public static final int PERMISSION_NAME_CAMERA = R.string.permission_name_camera;
    /**
     * These hold string resource ids rather than text, so callers resolve them through a Context.
     */
    public static final int PERMISSION_NAME_EXTERNAL_STORAGE = R.string.permission_name_external_storage;
    public static final int PERMISSION_NAME_READ_PHONE = R.string.permission_name_read_phone;
    public static final int PERMISSION_NAME_CALL_PHONE = R.string.permission_name_call_phone;
    public static final int PERMISSION_NAME_FIND_LOCATION = R.string.permission_name_find_location;
    public static final int PERMISSION_NAME_INSTALL_PACKAGES_REQUEST = R.string.permission_name_install_packages_request;

    /**
     * 权限说明
     */
    public static final int PERMISSION_TIPS_CAMERA = R.string.permission_tips_camera;
    /**
     * Resource ids for the explanation text; showTipsPermissionDialog accepts one of these as its
     * permissionTips message.
     */
    public static final int PERMISSION_TIPS_EXTERNAL_STORAGE = R.string.permission_tips_external_storage;
    public static final int PERMISSION_TIPS_READ_PHONE = R.string.permission_tips_read_phone;
    public static final int PERMISSION_TIPS_CALL_PHONE = R.string.permission_tips_call_phone;
    public static final int PERMISSION_TIPS_FIND_LOCATION = R.string.permission_tips_find_location;
    public static final int PERMISSION_TIPS_INSTALL_PACKAGES_REQUEST = R.string.permission_tips_install_packages_request;

    /**
     * 检测权限是否打开，未打开时发起请求
     */
    public static boolean checkSelfPermission(Activity activity,
                                              String manifestPermission,
                                              int requestCode) {
        // On M and later, permissions are checked at runtime; older versions skip the check and
        // report them as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity,manifestPermission) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so false here means not granted yet; the outcome
                // arrives in the Activity's permission-result callback with requestCode.
                ActivityCompat.requestPermissions(activity,new String[]{manifestPermission},requestCode);
                return false;
            } else
                return true;
        } else
            return true;
    }


    /**
     * Only checks and never requests, so it has no side effect when the permission is missing.
     */
    public static boolean checkSelfPermission(Activity activity, String manifestPermissions) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(activity, manifestPermissions) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkSelfPermissions(Activity activity, String[] manifestPermissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        // Narrows the list to permissions not yet granted. For example, with CAMERA already
        // granted and READ_PHONE_STATE not, only READ_PHONE_STATE is requested.
        manifestPermissions = getCheckSelfPermissions(activity, manifestPermissions);

        // An empty array means everything is already granted, so the method returns true without
        // starting a request.
        if (manifestPermissions != null && manifestPermissions.length > 0) {
            ActivityCompat.requestPermissions(activity, manifestPermissions, requestCode);
            return false;
        } else
            return true;
    }

    // 返回尚未授予的权限
    private static String[] getCheckSelfPermissions(Activity activity, String[] manifestPermissions) {
        // Always returns an array, empty when nothing is missing, so callers need no null handling
        // for a non-null input.
        List<String> denies = new ArrayList<>();
        for (String permission : manifestPermissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denies.add(permission);
            }
        }
        return denies.toArray(new String[denies.size()]);
    }

    /**
     * 显示提示权限的对话框
     */
    public static void showTipsPermissionDialog(final Activity activity,
                                                final String manifestPermission,
                                                final int requestCode,
                                                int permissionTips,
                                                final int permissionName) {
        // Not cancelable by back or an outside touch, so the user must pick one of the two
        // buttons.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.missing_permissions)
                .setMessage(permissionTips)
                .setCancelable(false)
                .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                    // An empty handler; tapping cancel only closes the dialog and makes no
                    // request.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setPositiveButton(R.string.permission_define, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system returns true after a previous denial where asking again is
                        // still allowed. It returns false both when the user was never asked and
                        // after a "don't ask again" denial. In both false cases this code shows
                        // the settings dialog instead of requesting.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, manifestPermission)) {
                            ActivityCompat.requestPermissions(activity, new String[]{manifestPermission}, requestCode);
                        } else {
                            showMissingPermissionDialog(activity, permissionName);
                        }
                    }
                }).create().show();
    }

    /**
     * 显示缺少权限、引导去设置页的对话框
     */
    private static void showMissingPermissionDialog(final Activity activity, int permissionName) {
        // Sends the user to system settings, because once requests stop showing a prompt, the
        // grant can only be made there.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.missing_permissions)
                .setCancelable(false)
                .setMessage(String.format(activity.getResources().getString(R.string.setting_add_to_permission), activity.getResources().getString(permissionName)))
                .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: URI with the app's own package name makes the
                        // details-settings intent open this app's page rather than a list of apps.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                }).create().show();
    }

}
