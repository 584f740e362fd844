// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (jfeinstein10 SlidingMenu, not
// on Maven Central). The app only implements its two listener interfaces; nothing creates a menu.
package com.jeremyfeinstein.slidingmenu.lib;

public class SlidingMenu {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }
}
