package com.leo.wifi.network.protocol.data;

import com.leo.wifi.network.httpengine.HttpResult;

public class FeedbackResult extends HttpResult {
}
