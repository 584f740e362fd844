/* Stand-in for the MobPower SDK (com.mobpower); see adstub.AdStub. */
package com.mobpower.api;

import adstub.AdStub;

public class Ad {
    private final String unit;

    public Ad(String unit) {
        this.unit = unit;
    }

    public String getPackageName() {
        return AdStub.packageName("mobpower", unit);
    }

    public String getTitle() {
        return AdStub.title("mobpower", unit);
    }

    public String getBody() {
        return AdStub.body("mobpower", unit);
    }

    public String getCta() {
        return AdStub.cta();
    }

    public String getIconUrl() {
        return AdStub.image("mobpower", unit, "icon");
    }

    public String getImageUrl() {
        return AdStub.image("mobpower", unit, "cover");
    }
}
