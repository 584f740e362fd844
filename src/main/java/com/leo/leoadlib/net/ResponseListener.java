package com.leo.leoadlib.net;

/**
 * Answer of a NetworkAgent request, called on the agent's worker thread. Failure codes: 0 I/O
 * error, 2 HTTP status other than 200 (or no response), 3 the request could not be started.
 */
public interface ResponseListener {
    void onSuccess(String body);

    void onFailure(int code);
}
