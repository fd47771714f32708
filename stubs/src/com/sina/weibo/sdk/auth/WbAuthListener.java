// Stand-in for the Weibo SDK's WbAuthListener: how a Weibo sign-in reports its outcome.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
