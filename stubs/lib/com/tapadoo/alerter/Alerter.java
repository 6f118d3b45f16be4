// Stands in for com.tapadoo.alerter.Alerter (Alerter, not served here): a coloured text alert at the
// top of the activity that hides itself after its duration or when swiped away (the swipe is the
// tree's copy of Alerter's own listener, unnamed.SwipeTouchListener).
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import unnamed.SwipeTouchListener;

public final class Alerter {

    private static final String TAG = "com.tapadoo.alerter.Alerter";

    private final WeakReference<Activity> activityRef;
    private final TextView alertView;
    private long duration = 3000L;

    private Alerter(Activity activity) {
        activityRef = new WeakReference<>(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        alertView = new TextView(activity);
        alertView.setTag(TAG);
        alertView.setTextColor(Color.WHITE);
        alertView.setBackgroundColor(Color.DKGRAY);
        int padding = (int) (16 * density);
        alertView.setPadding(padding, padding, padding, padding);
        // Clickable, so the alert receives the whole gesture of a swipe.
        alertView.setClickable(true);
    }

    /** A new alert replaces one that is still showing. */
    public static Alerter create(Activity activity) {
        View old = activity.getWindow().getDecorView().findViewWithTag(TAG);
        if (old != null && old.getParent() instanceof ViewGroup) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        return new Alerter(activity);
    }

    public Alerter setText(CharSequence text) {
        alertView.setText(text);
        return this;
    }

    /** Milliseconds the alert stays before it hides itself. */
    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    public Alerter setAlertBackgroundColor(int color) {
        alertView.setBackgroundColor(color);
        return this;
    }

    public Alerter enableSwipeToDismiss() {
        alertView.setOnTouchListener(new SwipeTouchListener(alertView, new SwipeTouchListener.DismissCallback() {
            @Override
            public boolean canDismiss() {
                return true;
            }

            @Override
            public void onDismiss(View view) {
                hide();
            }

            @Override
            public void onTouch(View v, boolean down) {
                // the alert keeps its timer while touched
            }
        }));
        return this;
    }

    /** Adds the alert on the UI thread; nothing happens when the activity is gone. */
    public View show() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                    decor.addView(alertView, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                    alertView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    }, duration);
                }
            });
        }
        return alertView;
    }

    private void hide() {
        if (alertView.getParent() instanceof ViewGroup) {
            ((ViewGroup) alertView.getParent()).removeView(alertView);
        }
    }
}
