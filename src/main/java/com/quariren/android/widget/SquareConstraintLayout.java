/*
 * A ConstraintLayout that measures both dimensions against its width spec, so its height follows
 * its width.
 */
package com.quariren.android.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class SquareConstraintLayout extends ConstraintLayout {
  public SquareConstraintLayout(Context context) {
    super(context);
  }

  public SquareConstraintLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * With an exact width spec of 300 px, the height spec is also exactly 300 px, giving a 300 by
   * 300 square.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The magic that makes this one square.
    super.onMeasure(widthMeasureSpec,widthMeasureSpec);
  }

}
