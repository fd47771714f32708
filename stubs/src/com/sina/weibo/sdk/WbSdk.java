// Stand-in for the Weibo SDK's WbSdk: the set-up call the app makes before signing in or sharing.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private WbSdk() {
    }

    /** No Weibo app or service is reached here, so there is nothing to register the app with. */
    public static void install(Context context, AuthInfo authInfo) {
    }
}
