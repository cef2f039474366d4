/*
 * A ScrollView whose touch scrolling can be switched off and whose fling speed is capped.
 */
package com.brineno.app.charge.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ChrScrollView extends ScrollView {

    private boolean scrollingEnabled = true;
    public ChrScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @Override
    public void fling(int velocityY) {
        // Clamps the magnitude to 500 and restores the sign: -1200 becomes -500, 300 stays 300,
        // and 0 stays 0.
        int speed = Math.min(Math.abs(velocityY),500);
        velocityY = (int) (speed * Math.signum(velocityY));
        super.fling(velocityY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScrollingEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        // When disabled, both handlers return false, so the view neither intercepts touches from
        // its children nor consumes them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isScrollingEnabled()) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    public void setEnableScrolling(boolean flag) {
        scrollingEnabled = flag;
    }

}
