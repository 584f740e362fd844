/* Stand-in for the MobPower SDK (com.mobpower); see adstub.AdStub. */
package com.mobpower.api;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
