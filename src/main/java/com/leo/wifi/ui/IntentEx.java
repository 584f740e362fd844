package com.leo.wifi.ui;

import android.content.Intent;

/**
 * Intent扩展类
 */
public class IntentEx extends Intent {
}
