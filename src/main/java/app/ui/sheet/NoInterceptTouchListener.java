package app.ui.sheet;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import kotlin.jvm.internal.Intrinsics;

final class NoInterceptTouchListener implements View.OnTouchListener {
  /**
   * The listener holds no state, so one shared instance serves every view.
   */
  public static final NoInterceptTouchListener INSTANCE = new NoInterceptTouchListener();

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    Intrinsics.checkNotNullExpressionValue(v, "v");
    // Keep the parent from intercepting, so the view receives the whole gesture
    ViewParent parent = v.getParent();
    parent.requestDisallowInterceptTouchEvent(true);

    // The event is handed to the view's own handler. Returning true marks it as consumed.
    v.onTouchEvent(event);
    return true;
  }
}
