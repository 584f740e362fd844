/*
 * Sends analytics events through the StatService library, using the application instance as
 * context and one static method per user action. Each method pairs a fixed event ID with a label:
 * empty, a fixed word, a caller's value passed through, or a derived string. Most UI handlers also
 * call markClickInHomePage, which sets a private static flag that isClickInHomePage reads back;
 * the mark* methods set only that flag and send nothing. The safety, signal, speed and
 * connected-status events carry the four-digit code from buildStatusCode, built from the current
 * states of the security check, signal and speed test managers.
 */
package com.leo.wifi.toolbox.ubc;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.data.WifiFreshListData;
import com.leo.wifi.wificonsole.WifiSecurityCheckManager;
import com.leo.wifi.wificonsole.WifiSignalManager;
import com.leo.wifi.wificonsole.WifiSpeedTestManager;

public class UbcEventReporter {
    /**
     * Private, and markClickInHomePage only ever sets it to true, so once any marking method has
     * run it stays true while the class stays loaded; nothing in this class resets it.
     */
    private static boolean clickedInHomePage = false;

    // Marks that an action occurred in the home page
    public static void markClickInHomePage() {
        DebugLog.log("UBC", "clickInHomePage");
        clickedInHomePage = true;
    }

    /**
     * Logs the current value on every call and then returns it, so a caller learns whether any
     * marking method has run since the class was loaded.
     */
    public static boolean isClickInHomePage() {
        DebugLog.log("UBC", "mIsClickInHomePage = " + clickedInHomePage);
        return clickedInHomePage;
    }

    /**
     * Sends an empty label and does not set the home-page flag, unlike the list, detail and scan
     * clicks below.
     */
    public static void onEventAppLaunch() {
        StatService.onEvent(WMApplication.getInstance(), "010001", "");
    }

    public static void onEventWifiListClick() {
        // Each home-page click handler sets the flag first and then sends its event with an empty
        // label.
        markClickInHomePage();
        StatService.onEvent(WMApplication.getInstance(), "010101", "");
    }

    public static void onEventWifiDetailClick() {
        markClickInHomePage();
        StatService.onEvent(WMApplication.getInstance(), "010102", "");
    }

    public static void onEventWifiScan() {
        markClickInHomePage();
        StatService.onEvent(WMApplication.getInstance(), "010106", "");
    }

    public static void onEventWifiSafety() {
        // buildStatusCode is evaluated once for the log line and again for the event, reading the
        // three managers each time, so each string reflects the managers' states at the moment it
        // is built.
        DebugLog.log("UBC", "onEventWifiSafety " + buildStatusCode());
        markClickInHomePage();
        StatService.onEvent(WMApplication.getInstance(), "010107", buildStatusCode());

    }

    public static void onEventWifiSignal() {
        DebugLog.log("UBC", "onEventWifiSignal " + buildStatusCode());
        markClickInHomePage();
        StatService.onEvent(WMApplication.getInstance(), "010108", buildStatusCode());

    }

    public static void onEventWifiSpeed() {
        DebugLog.log("UBC", "onEventWifiSpeed " + buildStatusCode());
        markClickInHomePage();
        StatService.onEvent(WMApplication.getInstance(), "010109", buildStatusCode());

    }

    /**
     * Sends the same status code as the safety, signal and speed events but does not set the
     * home-page flag.
     */
    public static void onEventWifiConnectedStatus() {
        DebugLog.log("UBC", "onEventWifiConnectedStatus " + buildStatusCode());
        StatService.onEvent(WMApplication.getInstance(), "010120", buildStatusCode());

    }

    public static void onEventConnectedStatusDetail() {
        StatService.onEvent(WMApplication.getInstance(), "010121", "");
    }

    // Builds a four-digit code from the security, signal and speed test states
    public static String buildStatusCode() {

        // Security status
        int safetyStatus = WifiSecurityCheckManager.getInstance().getSecurityCheckStatus();
        // Signal status
        int signalStatus = WifiSignalManager.getInstance().getSignalState();
        // Speed test status
        int speedTestStatus = WifiSpeedTestManager.getInstance().getLastSpeedTestStatus();

        // Starts empty and gets exactly one digit from each of four steps: the if/else chain, then
        // the safety, signal and speed switches. Every path, including unknown values that reach a
        // default or else branch, appends one digit, so the result always has four characters.
        // Adding an int to a String appends its decimal text; it is not an arithmetic sum.
        String status = "";
        // First digit: a safety state of 1003, 1002, or 1004/1005 decides it alone (1, 2, 3). Any
        // other safety state leaves the choice to the signal state: 1 gives 4, 2 gives 5, anything
        // else 6. For example, safety 1000 with signal 1 gives "4".
        if (safetyStatus == 1003) {
            status += 1;
        } else if (safetyStatus == 1002) {
            status += 2;
        } else if (safetyStatus == 1005 || safetyStatus==1004) {
            status += 3;
        } else {
            if (signalStatus == 1) {
                status += 4;
            } else if (signalStatus == 2) {
                status += 5;
            } else {
                status += 6;
            }
        }

        // Second digit maps the safety state again on a different scale: 1000 and any unlisted
        // value give 0, 1001 gives 5, and 1002 to 1005 give 1 to 4.
        switch (safetyStatus) {

            case 1000:
                status += 0;
                break;

            case 1001:
                status += 5;
                break;

            case 1002:
                status += 1;
                break;

            case 1003:
                status += 2;
                break;

            case 1004:
                status += 3;
                break;

            case 1005:
                status += 4;
                break;

            default:
                status += 0;
                break;
        }

        // Third digit: signal 1, 2 and 3 keep their own number, 0 gives 4 and any other value 0.
        // Worked example: safety 1000, signal 1, speed 2 yields "4", "0", "1", "2", so "4012".
        // Safety 1003, signal 3, speed 0 yields "1231".
        switch (signalStatus) {

            case 0:
                status += 4;
                break;

            case 1:
                status += 1;
                break;

            case 2:
                status += 2;
                break;

            case 3:
                status += 3;
                break;

            default:
                status += 0;
                break;
        }

        // Fourth digit: speed states 0 and 1 both give 1, 2 gives 2 and any other value 0, so
        // states 0 and 1 produce the same code.
        switch (speedTestStatus) {

            case 0:
                status += 1;
                break;

            case 1:
                status += 1;
                break;

            case 2:
                status += 2;
                break;

            default:
                status += 0;
                break;
        }

        return status;
    }

    public static void onEventWifiPowerClick() {
        markClickInHomePage();
        StatService.onEvent(WMApplication.getInstance(), "010110", "");
    }

    /**
     * markInteraction, markPageVisit, markSpeedResult, markSafetyCheck and markSignalCheck each
     * only set the home-page flag and send no event.
     */
    public static void markInteraction() {
        markClickInHomePage();
    }

    public static void markPageVisit() {
        markClickInHomePage();
    }

    public static void onEventWifiShareClick() {
        markClickInHomePage();
        StatService.onEvent(WMApplication.getInstance(), "010111", "");
    }

    public static void onEventWifiFreshList(WifiFreshListData freshWifiListData) {
        // A new Gson is built on each call and serializes the whole data object with its default
        // field mapping; the JSON text becomes the event label as is.
        Gson g = new Gson();
        StatService.onEvent(WMApplication.getInstance(), "010112", g.toJson(freshWifiListData));
    }

    public static void onEventWifiSpeedTestStart() {
        markClickInHomePage();
        StatService.onEvent(WMApplication.getInstance(), "010114", "");
    }

    public static void onEventWifiRouterClick() {
        markClickInHomePage();
        StatService.onEvent(WMApplication.getInstance(), "010115", "");
    }

    public static void markSpeedResult() {
        markClickInHomePage();
    }

    public static void markSafetyCheck() {
        markClickInHomePage();
    }

    public static void markSignalCheck() {
        markClickInHomePage();
    }

    public static void onEventWifiPasswordClick() {
        markClickInHomePage();
        StatService.onEvent(WMApplication.getInstance(), "010201", "");
    }

    public static void onEventWifiEncryptionType(int encryptionType) {
        // Only 1 gets its own event ID, with an empty label. 2 goes under the shared ID with the
        // label "WEP", and every other value, including 0 and negatives, is labeled "WPA".
        switch (encryptionType) {
            case 1:
                StatService.onEvent(WMApplication.getInstance(), "010116", "");
                break;
            case 2:
                StatService.onEvent(WMApplication.getInstance(), "010202", "WEP");
                break;
            default:
                StatService.onEvent(WMApplication.getInstance(), "010202", "WPA");
                break;
        }
    }

    /**
     * The connection failure, disconnect, speed and toolbox events below send fixed IDs and do not
     * set the home-page flag.
     */
    public static void onEventWifiConnectFail() {
        StatService.onEvent(WMApplication.getInstance(), "010203", "");
    }

    public static void onEventWifiDisconnect() {
        StatService.onEvent(WMApplication.getInstance(), "010205", "");
    }

    public static void onEventWifiSpeedLevel(int speedLevel) {
        // The level is sent as its decimal text, e.g. 3 becomes "3".
        StatService.onEvent(WMApplication.getInstance(), "010301", "" + speedLevel);
    }

    public static void onEventSpeedLimitOpen() {
        StatService.onEvent(WMApplication.getInstance(), "010302", "");
    }

    public static void onEventToolboxOpen() {
        StatService.onEvent(WMApplication.getInstance(), "010401", "");
    }

    public static void onEventToolboxClick() {
        StatService.onEvent(WMApplication.getInstance(), "010402", "");
    }

    public static void onEventToolboxShare() {
        StatService.onEvent(WMApplication.getInstance(), "010403", "");
    }

    public static void onEventToolboxCheck() {
        StatService.onEvent(WMApplication.getInstance(), "010404", "");
    }

    // Sends both values with their ':' separators removed, joined by '-'
    public static void onEventBssidConnect(String bssid, String packageName) {
        // Each value is split on ':' and its pieces are appended back to back. With bssid
        // "aa:bb:cc" and packageName "com.app" the label is "aabbcc-com.app". A value without
        // colons is appended whole, and a null value throws NullPointerException at split before
        // any event is sent.
        StringBuilder sb = new StringBuilder();
        String[] tmpArry = bssid.split(":");
        for (String s : tmpArry) {
            sb.append(s);
        }
        sb.append("-");
        tmpArry = packageName.split(":");
        for (String s : tmpArry) {
            sb.append(s);
        }
        StatService.onEvent(WMApplication.getInstance(), "010501", sb.toString());
    }

    public static void onEventBoostClick() {
        StatService.onEvent(WMApplication.getInstance(), "010502", "");
    }

    public static void onEventBoostResult() {
        StatService.onEvent(WMApplication.getInstance(), "010503", "");
    }

    public static void onEventBoostDone() {
        StatService.onEvent(WMApplication.getInstance(), "010504", "");
    }

    /**
     * The boost, clean, notify, detect, history, settings, feedback and rank events send fixed IDs
     * with empty labels, except where a boolean or caller string becomes the label.
     */
    public static void onEventCleanClick() {
        StatService.onEvent(WMApplication.getInstance(), "010601", "");
    }

    public static void onEventCleanResult() {
        StatService.onEvent(WMApplication.getInstance(), "010602", "");
    }

    public static void onEventCleanDone() {
        StatService.onEvent(WMApplication.getInstance(), "010603", "");
    }

    public static void onEventCleanShare() {
        StatService.onEvent(WMApplication.getInstance(), "010604", "");
    }

    public static void onEventNotifyClick() {
        StatService.onEvent(WMApplication.getInstance(), "010701", "");
    }

    public static void onEventNotifyToggle(boolean opened) {
        // Sends the boolean as the label "true" or "false", the same text onEventWifiToggle gets
        // from string concatenation.
        StatService.onEvent(WMApplication.getInstance(), "010702", opened ? "true" : "false");
    }

    public static void onEventWifiDetectStart() {
        StatService.onEvent(WMApplication.getInstance(), "010801", "");
    }

    public static void onEventWifiDetectResult() {
        StatService.onEvent(WMApplication.getInstance(), "010802", "");
    }

    public static void onEventWifiDetectShare() {
        StatService.onEvent(WMApplication.getInstance(), "010803", "");
    }

    public static void onEventWifiDetectDone() {
        StatService.onEvent(WMApplication.getInstance(), "010804", "");
    }

    public static void onEventHistoryOpen() {
        StatService.onEvent(WMApplication.getInstance(), "010901", "");
    }

    public static void onEventNotifyShow() {
        StatService.onEvent(WMApplication.getInstance(), "010703", "");
    }

    /**
     * onEventSignalEnhanceClick calls this method, so settings-open events and signal-boost clicks
     * arrive under one ID.
     */
    public static void onEventSettingsOpen() {
        StatService.onEvent(WMApplication.getInstance(), "011001", "");
    }

    public static void onEventSettingsSave() {
        StatService.onEvent(WMApplication.getInstance(), "011002", "");
    }

    public static void onEventSettingsReset() {
        StatService.onEvent(WMApplication.getInstance(), "011003", "");
    }

    public static void onEventSettingsAbout() {
        StatService.onEvent(WMApplication.getInstance(), "011004", "");
    }

    public static void onEventFeedbackOpen() {
        StatService.onEvent(WMApplication.getInstance(), "011101", "");
    }

    public static void onEventFeedbackSubmit() {
        StatService.onEvent(WMApplication.getInstance(), "011102", "");
    }

    public static void onEventFeedbackCancel() {
        StatService.onEvent(WMApplication.getInstance(), "011103", "");
    }

    public static void onEventFeedbackShare() {
        StatService.onEvent(WMApplication.getInstance(), "011104", "");
    }

    public static void onEventRankOpen() {
        StatService.onEvent(WMApplication.getInstance(), "011201", "");
    }

    public static void onEventRankClick() {
        StatService.onEvent(WMApplication.getInstance(), "011202", "");
    }

    public static void onEventRankShare() {
        StatService.onEvent(WMApplication.getInstance(), "011203", "");
    }

    public static void onEventRankDone() {
        StatService.onEvent(WMApplication.getInstance(), "011204", "");
    }

    public static void onEventToolboxExit() {
        StatService.onEvent(WMApplication.getInstance(), "010405", "");
    }

    public static void onEventToolboxHelp() {
        StatService.onEvent(WMApplication.getInstance(), "010406", "");
    }

    public static void onEventCrashReport(String from) {
        // The caller's string is sent as the label without trimming or length checks;
        // onEventCrashDetail does the same with crashData.
        StatService.onEvent(WMApplication.getInstance(), "011301", from);
    }

    public static void onEventCrashDetail(String crashData) {
        StatService.onEvent(WMApplication.getInstance(), "011302", crashData);
    }

    public static void onEventCrashSent() {
        StatService.onEvent(WMApplication.getInstance(), "011303", "");
    }

    public static void onEventWifiDetectCancel() {
        StatService.onEvent(WMApplication.getInstance(), "010805", "");
    }

    public static void onEventWifiToggle(boolean checked) {
        StatService.onEvent(WMApplication.getInstance(), "010117", "" + checked);
    }

    /** The Wi-Fi switch of the Wi-Fi tab turned on: the toggle event with "true". */
    public static void reportWifiSwitchOn() {
        onEventWifiToggle(true);
    }

    public static void reportWifiSwitchOff() {
        // Sends the same toggle event as reportWifiSwitchOn, with the label "false".
        onEventWifiToggle(false);
    }

    /** The app wall opened from the Wi-Fi tab: the app wall event AppWallProxyActivity also sends. */
    public static void reportAppwallClick() {
        StatService.onEvent(WMApplication.getInstance(), "012301", "");
    }

    /** The Wi-Fi tab's menu opened: no event of its own, it counts as a home-page interaction. */
    public static void reportMenuOpen() {
        markInteraction();
    }

    /**
     * The signal-boost entry of the security check result: the first of that view's events
     * (011001; the speed test, store and Facebook entries send 011002 to 011004).
     */
    public static void onEventSignalEnhanceClick() {
        onEventSettingsOpen();
    }

    public static void onEventWifiAutoConnect() {
        StatService.onEvent(WMApplication.getInstance(), "010118", "");
    }

    public static void onEventWifiAutoSwitch() {
        StatService.onEvent(WMApplication.getInstance(), "010119", "");
    }

    public static void onEventPopupShown(int page) {

        // The page number is sent as its decimal text via String.valueOf.
        StatService.onEvent(WMApplication.getInstance(), "011401", String.valueOf(page));

    }

    public static void onEventSingleTips() {
        DebugLog.log("UBC", "onEventSingleTipsActivity ");
        StatService.onEvent(WMApplication.getInstance(), "011105", "");
    }

    public static void onEventFloatingMessageExpand(String msgContent) {
        DebugLog.log("UBC", "onEventFloatingWindowMessageExpandException " + msgContent);
        StatService.onEvent(WMApplication.getInstance(), "011304", msgContent);
    }

    public static void onEventFloatingActivity(String contentPage) {
        DebugLog.log("UBC", "onEventFloatingWindowActivityException " + contentPage);
        StatService.onEvent(WMApplication.getInstance(), "011305", contentPage);
    }

    public static void onEventAdClick(String ad) {
        // The banner and native ad methods log the same texts under the "LeoAD" tag, so only the
        // event IDs separate them in the reports; the caller's ad string is both logged and sent
        // as the label.
        DebugLog.log("LeoAD", "event click " + ad);
        StatService.onEvent(WMApplication.getInstance(), "011605", ad);
    }

    public static void onEventAdShow(String ad) {
        DebugLog.log("LeoAD", "event show " + ad);
        StatService.onEvent(WMApplication.getInstance(), "011604", ad);
    }

    public static void onEventAdRequestSuccess(String ad) {
        DebugLog.log("LeoAD", "event RequestSuccess " + ad);
        StatService.onEvent(WMApplication.getInstance(), "011603", ad);
    }

    public static void onEventAdRequestFail(String ad) {
        DebugLog.log("LeoAD", "event RequestFail " + ad);
        StatService.onEvent(WMApplication.getInstance(), "011602", ad);
    }

    public static void onEventAdRequest(String ad) {
        DebugLog.log("LeoAD", "event Request " + ad);
        StatService.onEvent(WMApplication.getInstance(), "011601", ad);
    }

    public static void onEventNativeAdClick(String ad) {
        DebugLog.log("LeoAD", "event click " + ad);
        StatService.onEvent(WMApplication.getInstance(), "011705", ad);
    }

    public static void onEventNativeAdShow(String ad) {
        DebugLog.log("LeoAD", "event show " + ad);
        StatService.onEvent(WMApplication.getInstance(), "011704", ad);
    }

    public static void onEventWifiRouterOpen() {
        StatService.onEvent(WMApplication.getInstance(), "010122", "");
    }

    public static void onEventWifiRouterSave() {
        StatService.onEvent(WMApplication.getInstance(), "010123", "");
    }

    public static void onEventWifiRouterDone() {
        StatService.onEvent(WMApplication.getInstance(), "010124", "");
    }

    public static void onEventWifiRouterShare() {
        StatService.onEvent(WMApplication.getInstance(), "010125", "");
    }

    /**
     * The game, video and news events send fixed IDs and do not set the home-page flag;
     * onEventGameResult passes its result string through as the label.
     */
    public static void onEventGameOpen() {
        StatService.onEvent(WMApplication.getInstance(), "012001", "");
    }

    public static void onEventGameClick() {
        StatService.onEvent(WMApplication.getInstance(), "012002", "");
    }

    public static void onEventGameDone() {
        StatService.onEvent(WMApplication.getInstance(), "012003", "");
    }

    public static void onEventGameResult(String result) {
        StatService.onEvent(WMApplication.getInstance(), "012004", result);
    }

    public static void onEventVideoOpen() {
        StatService.onEvent(WMApplication.getInstance(), "012101", "");
    }

    public static void onEventVideoClick() {
        StatService.onEvent(WMApplication.getInstance(), "012102", "");
    }

    public static void onEventVideoDone() {
        StatService.onEvent(WMApplication.getInstance(), "012103", "");
    }

    public static void onEventNewsOpen() {
        StatService.onEvent(WMApplication.getInstance(), "012201", "");
    }
}
