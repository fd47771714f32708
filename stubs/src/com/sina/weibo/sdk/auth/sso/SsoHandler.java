// Stand-in for the Weibo SDK's SsoHandler: no Weibo app here, so authorize answers at once with a
// fresh random access token and user id.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.security.SecureRandom;
import java.util.UUID;

public class SsoHandler {

    private static final SecureRandom RANDOM = new SecureRandom();

    public SsoHandler(Activity activity) {
    }

    /** Signs in: the listener gets the token the user's agreement yields. */
    public void authorize(WbAuthListener listener) {
        String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
        // A ten-digit numeric user id, as Weibo's are.
        String uid = String.valueOf(1000000000L + (long) (RANDOM.nextDouble() * 9000000000L));
        listener.onSuccess(new Oauth2AccessToken(token, uid));
    }

    /** authorize answers its listener directly, so no activity result carries a sign-in. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
