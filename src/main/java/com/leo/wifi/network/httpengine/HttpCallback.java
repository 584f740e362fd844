/*
 * Receives either the parsed result of a request or an ErrorType that says why it failed.
 */
package com.leo.wifi.network.httpengine;

public interface HttpCallback<T extends HttpResult> {

    enum ErrorType {
        ERROR_REQUEST,
        ERROR_NETWORK,
        ERROR_SERVER,
        ERROR_DATA,
        ERROR_TIMEOUT,
        EEROR_UNKNOWN,
    }

    void onSuccess(T httpResult);

    void onError(ErrorType errorType);
}
