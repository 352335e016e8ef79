/*
 * Stand-in for the magellan navigation library's Screen: a screen of a single-activity app that
 * creates its view when the Navigator shows it and drops it when hidden.
 * Java, because its callers read the view both as `view` and as `getView()`.
 */
package com.wealthfront.magellan;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class Screen<V extends View> {
    private V view;
    private Activity activity;
    private Navigator navigator;

    public abstract V createView(Context context);

    public void onShow(Context context) {}

    public void onHide(Context context) {}

    public void onResume(Context context) {}

    public void onPause(Context context) {}

    /** True when the screen handled back itself; the navigator then goes back no further. */
    public boolean handleBack() { return false; }

    public boolean shouldShowActionBar() { return true; }

    public V getView() { return view; }

    public Activity getActivity() { return activity; }

    public Navigator getNavigator() { return navigator; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    V showIn(Activity activity, Navigator navigator) {
        this.activity = activity;
        this.navigator = navigator;
        view = createView(activity);
        if (view instanceof BaseScreenView) ((BaseScreenView) view).setScreen(this);
        onShow(activity);
        return view;
    }

    void hideFromNavigator() {
        onHide(activity);
        view = null;
    }
}
