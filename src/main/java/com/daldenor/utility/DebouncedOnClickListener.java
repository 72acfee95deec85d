/*
 * Wraps a click listener so that a click on a view coming no more than minimumInterval
 * milliseconds after the previous click on that same view is dropped. Every other click is passed
 * to onDebouncedClick.
 */
package com.daldenor.utility;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private final long minimumInterval;
    private Map<View, Long> lastClickMap;

    public abstract void onDebouncedClick(View v);

    public DebouncedOnClickListener(long minimumInterval) {
        this.minimumInterval = minimumInterval;
        this.lastClickMap = new WeakHashMap<>();
    }

    @Override
    public void onClick(View clickedView) {
        Long previousClickTimestamp = this.lastClickMap.get(clickedView);
        long currentTimestamp = SystemClock.uptimeMillis();

        // Dropped clicks also reset the timestamp. With an interval of 500, clicks at 0, 300 and
        // 700 fire only at 0.
        this.lastClickMap.put(clickedView, currentTimestamp);
        if (previousClickTimestamp == null || (currentTimestamp - previousClickTimestamp) > minimumInterval) {
            this.onDebouncedClick(clickedView);
        }
    }
}
