/* Stand-in for the AppNext SDK (com.appnext.appnextsdk.API); see adstub.AdStub. */
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {
    private int count = 1;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }

    public int getCount() {
        return count;
    }
}
