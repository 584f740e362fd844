/*
 * Plain data holder with two public integer counters and no behaviour.
 */
package com.leo.wifi.toolbox.ubc.data;

import com.leo.wifi.NoProGuard;

public class WifiFreshListData implements NoProGuard {
    public int wifiFreeCount;       //免费wifi的个数
    public int wifiHasHeaderCount;  //有header的个数
}
