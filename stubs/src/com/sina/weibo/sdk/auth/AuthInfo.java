// Stand-in for the Weibo SDK's AuthInfo: the app key, redirect URL and scope given to WbSdk.install.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /** The values name the app to Weibo, which this stand-in does not reach, so none is kept. */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
