/* Stand-in for the MoPub native ads SDK (com.mopub.nativeads); see adstub.AdStub. */
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL("No ads found."),
    NETWORK_INVALID_STATE("Invalid state."),
    UNSPECIFIED("Unspecified error.");

    private final String message;

    NativeErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
