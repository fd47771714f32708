/*
 * Gathers unrelated helpers that share no state: status bar and window dimming, phone and version
 * checks, turning images into Base64, wrapping HTML for display, looking up an installed package,
 * and saving a bitmap to the public Pictures folder. loadImageBase64 does its work on a new thread
 * of its own. The other helpers run on the caller's thread, including the file writes in
 * saveImageToGallery.
 */
package com.ym.hetao.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.WindowManager
import com.squareup.picasso.Picasso
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object Utils {

    /**
     * 透明化状态栏：内容延伸到状态栏下方，状态栏本身透明
     */
    fun transparentStatusBar(activity: Activity) {
        val window = activity.window
        // From Lollipop on, the translucent flag is cleared and the bar is painted fully
        // transparent through statusBarColor instead. KitKat has only the translucent flag, and
        // older versions are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // LAYOUT_FULLSCREEN lets content draw under the status bar and LAYOUT_STABLE keeps the
            // insets steady. This assignment replaces any systemUiVisibility flags that were set
            // before.
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 手机号：11 位数字，以 1 开头
     */
    fun isMobile(phone: String): Boolean {
        // matches needs the whole string to fit. "13800138000" passes, while "1380013" (seven
        // digits) and "+8613800138000" fail.
        return Regex("^1\\d{10}$").matches(phone)
    }

    /**
     * 比较两个以点分隔的版本号，逐段按数字比较，缺少的段按 0 计。
     * version1 较新返回 1，较旧返回 -1，相同返回 0；例如 "1.4.10" 比 "1.4.4" 新。
     */
    fun compareVersions(version1: String, version2: String): Int {
        val parts1 = version1.trim().split(".")
        val parts2 = version2.trim().split(".")
        // Walking to the longer length lets "1.2" against "1.2.0" compare the missing third part
        // as 0, so the result is 0.
        val size = Math.max(parts1.size, parts2.size)
        for (i in 0 until size) {
            // A non-numeric part also counts as 0, so "1.2.beta" equals "1.2". The comparison is
            // numeric, so "1.10" is newer than "1.9", where a string comparison would say the
            // opposite.
            val v1 = if (i < parts1.size) parts1[i].trim().toIntOrNull() ?: 0 else 0
            val v2 = if (i < parts2.size) parts2[i].trim().toIntOrNull() ?: 0 else 0
            if (v1 > v2) {
                return 1
            } else if (v1 < v2) {
                return -1
            }
        }
        return 0
    }

    /**
     * 图片转 Base64 的回调
     */
    interface LoadImageBase64Listener {
        fun onSuccess(base64: String)
    }

    /**
     * 在子线程中用 Picasso 加载图片，转为 Base64 后交给 listener（回调在该子线程中执行）。
     * 加载失败时只打印异常，不回调。
     */
    fun loadImageBase64(context: Context, uri: Uri, listener: LoadImageBase64Listener) {
        // Picasso's blocking get() may not run on the main thread, so a plain thread is used.
        // Nothing cancels that thread, so the listener can still fire after the calling screen has
        // closed.
        Thread(Runnable {
            try {
                val bitmap = Picasso.get().load(uri).get()
                loadImageBase64ByBitmap(context, bitmap, listener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * 把 Bitmap 压缩为 JPEG 并转为 Base64，在调用线程中回调 listener
     */
    fun loadImageBase64ByBitmap(context: Context, bitmap: Bitmap, listener: LoadImageBase64Listener) {
        val outputStream = ByteArrayOutputStream()
        // Quality 80 shrinks the JPEG. NO_WRAP leaves out the line breaks that DEFAULT would
        // insert every 76 characters, so the Base64 stays one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
        val base64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
        outputStream.close()
        listener.onSuccess(base64)
    }

    /**
     * 设置窗口背景透明度，弹出框显示时变暗，关闭时恢复 1.0f
     */
    fun setBackgroundAlpha(activity: Activity, alpha: Float) {
        // alpha 1.0f is fully opaque and 0.5f dims the window by half. Assigning the attributes
        // back is what makes the window apply the new value.
        val layoutParams = activity.window.attributes
        layoutParams.alpha = alpha
        activity.window.attributes = layoutParams
    }

    /**
     * 给 HTML 正文加上页头，让图片按屏幕宽度缩放
     */
    fun getHtmlData(bodyHTML: String): String {
        // The style makes images fill the page width with proportional height and drops all
        // default margins, and user-scalable=no turns off pinch zoom.
        val head = "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                "<style>img{max-width: 100%; width: 100%; height: auto;}*{margin: 0px;}</style>" +
                "</head>"
        return "<html>$head<body>$bodyHTML</body></html>"
    }

    /**
     * 是否安装了包名为 packageName 的应用
     */
    fun isAvilible(context: Context, packageName: String): Boolean {
        // Flag 0 asks for no extra package details. The loop returns true at the first exact name
        // match, and false when nothing matches.
        val packageInfos = context.packageManager.getInstalledPackages(0)
        for (packageInfo in packageInfos) {
            if (packageInfo.packageName == packageName) {
                return true
            }
        }
        return false
    }

    /**
     * 把 Bitmap 存为 JPEG 图片放进相册目录，并加入系统图库。文件写成功返回 true。
     */
    fun saveImageToGallery(context: Context, bitmap: Bitmap): Boolean {
        // The picture goes straight into the shared Pictures directory. If the directory cannot be
        // made, opening the stream throws and the catch below returns false.
        val appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!appDir.exists()) {
            appDir.mkdirs()
        }
        // The name comes from the current time in milliseconds, which keeps successive saves
        // apart.
        val fileName = "${System.currentTimeMillis()}.jpg"
        val file = File(appDir, fileName)
        try {
            val outputStream = FileOutputStream(file)
            // isSuccess reflects only the compress step, so the gallery steps below still run when
            // it is false.
            val isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()

            // 插入系统图库，再通知媒体库扫描该文件
            MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, fileName, null)
            // insertImage adds a copy through the content resolver, while this broadcast asks the
            // media scanner to index the written file at its own path.
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            return isSuccess
        } catch (e: Exception) {
            // Any exception, from opening the file to the gallery insert, ends here, and the
            // method returns false even if the JPEG was already written.
            e.printStackTrace()
        }
        return false
    }
}
