// Stand-in for the Weibo SDK's WbConnectErrorMessage: the error a failed Weibo sign-in reports.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {

    private String errorCode;
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
