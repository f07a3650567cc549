/*
 * An image view whose height is measured with the same spec as its width, so it is laid out square
 * for an exact width.
 */
package com.quariren.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareWidthImageView extends AppCompatImageView {
  public SquareWidthImageView(Context context) {
    super(context);
  }

  public SquareWidthImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The incoming height spec is ignored, so a height set in the layout has no effect on
   * measurement.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
