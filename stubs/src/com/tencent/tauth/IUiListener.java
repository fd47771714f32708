// Stand-in for the QQ SDK's IUiListener: how a sign-in or share reports its outcome to the app.
package com.tencent.tauth;

public interface IUiListener {

    /** response is the provider's answer, a JSON object. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
