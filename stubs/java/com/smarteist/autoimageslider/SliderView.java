/*
 * Stand-in for com.smarteist.autoimageslider.SliderView of the autoimageslider library (not
 * served by any registry): a FrameLayout holding one page per adapter position, showing one at a
 * time. While auto-cycling it moves to the next page every setScrollTimeInSec seconds
 * (Handler.postDelayed on the main looper), wrapping round after the last page.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {

    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int direction = AUTO_CYCLE_DIRECTION_RIGHT;
    private int scrollTimeInSec = 2;
    private boolean autoCycle;
    private boolean cycling;
    private int current;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (!cycling || !autoCycle) {
                return;
            }
            showPage(current + (direction == AUTO_CYCLE_DIRECTION_RIGHT ? 1 : -1));
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the pages with the adapter's and shows the first. */
    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        removeAllViews();
        for (int position = 0; position < adapter.getCount(); position++) {
            addView(adapter.createPage(this, position));
        }
        showPage(0);
    }

    public void setAutoCycleDirection(int direction) {
        this.direction = direction;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
        if (cycling) {
            schedule();
        }
    }

    /** Turns auto-cycling on or off; off stops a running cycle. */
    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        if (!autoCycle) {
            cycling = false;
            handler.removeCallbacks(cycle);
        }
    }

    public void startAutoCycle() {
        cycling = true;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(cycle);
        if (autoCycle) {
            handler.postDelayed(cycle, scrollTimeInSec * 1000L);
        }
    }

    private void showPage(int page) {
        int count = getChildCount();
        if (count == 0) {
            current = 0;
            return;
        }
        current = ((page % count) + count) % count;
        for (int i = 0; i < count; i++) {
            getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            schedule();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
