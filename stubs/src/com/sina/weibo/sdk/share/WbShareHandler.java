// Stand-in for the Weibo SDK's WbShareHandler: no Weibo app here, so every share goes through. The
// activity hears it at once when it is the WbShareCallback, otherwise the next doResultIntent does.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private final Activity activity;
    private boolean sharePending;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Nothing to register with here; the app is ready to share. */
    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        sharePending = true;
        if (activity instanceof WbShareCallback) {
            doResultIntent(null, (WbShareCallback) activity);
        }
    }

    /** Reports the share started by shareMessage, once; with none pending it reports nothing. */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (sharePending) {
            sharePending = false;
            callback.onWbShareSuccess();
        }
    }
}
