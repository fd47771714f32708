// Stand-in for the QQ SDK's Tencent entry point: no QQ app here, so sign-in answers at once with a
// fresh random openid and access token, which the instance keeps as its session, and a share
// reports completion at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    private static final Map<String, Tencent> instances = new HashMap<>();

    private String openId;
    private String accessToken;

    private Tencent() {
    }

    /** One instance, and so one session, per app id for the whole process. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        return instances.computeIfAbsent(appId, id -> new Tencent());
    }

    /** True once login has answered. */
    public boolean isSessionValid() {
        return accessToken != null;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Signs in: the listener gets the answer the provider gives after the user agrees. */
    public int login(Activity activity, String scope, IUiListener listener) {
        openId = randomHex();
        accessToken = randomHex();
        JSONObject response = new JSONObject();
        try {
            response.put("openid", openId);
            response.put("access_token", accessToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(response);
        return 0;
    }

    /** Shares the page described by params; the listener hears that the share went through. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onComplete(new JSONObject());
        }
    }

    /**
     * Sign-in and share answer their listeners directly, so no activity result carries an answer;
     * returns whether one was handled.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** As onActivityResultData: there is never an answer in the Intent to hand on. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
    }
}
