// Stand-in for the QQ SDK's UiError: the error a sign-in or share hands to IUiListener.onError.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
