/*
 * Contract for the home screens that HomeViewController switches between: show, hide and update,
 * each with an animation flag and a data object, plus pause, resume and release.
 */
package com.leo.wifi.ui.home;

public abstract interface HomeView {
    public abstract void setViewController(HomeViewController controller);

    public abstract void show(boolean animated, Object showData);

    public abstract void hide(boolean animated, Object hideData);

    public abstract void update(boolean animated, Object showData);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void release();

    /**
     * Bundles the animation flags and payloads for one transition, for the view being shown and
     * the view being hidden.
     */
    public static class ViewParams {
        public boolean showAnimated;
        public boolean hideAnimated;
        public Object showData;
        public Object hideData;
    }
}
