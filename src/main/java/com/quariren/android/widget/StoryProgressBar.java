/*
 * Shows a horizontal row of progress bars, one per item, each on a 0 to 1000 scale. setItemCount
 * builds the row, and setCurrent marks one bar as active and fills the bars before it. setProgress
 * then moves only that active bar.
 */
package com.quariren.android.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quariren.android.R;

public class StoryProgressBar extends LinearLayout {

  private SmoothProgressBar currentBar;


  public StoryProgressBar(Context context) {
    this(context, null);
  }

  public StoryProgressBar(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StoryProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(HORIZONTAL);
  }

  public void setItemCount(int count){
    removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(getContext());
    for (int i=0;i<count;++i){
      inflater.inflate(R.layout.view_story_progressbar_item, this);
      // Inflating with this as root attaches the new bar as child i, so the item layout's root
      // must be a SmoothProgressBar.
      SmoothProgressBar progressBar = (SmoothProgressBar) getChildAt(i);
      progressBar.setMax(1000);
    }
  }

  public void setCurrent(int position){
    // An out-of-range position leaves no active bar, so setProgress does nothing until a valid
    // position is set.
    if (position >= 0 && position < getChildCount()){
      currentBar = (SmoothProgressBar) getChildAt(position);
    } else {
      currentBar = null;
    }
    for (int i=0;i<getChildCount();++i){
      SmoothProgressBar child = (SmoothProgressBar) getChildAt(i);
      child.setProgressAnimated(i<position ? 1000 : 0, false);
    }
  }

  public void setProgress(int value){
    if (currentBar != null) {
      // The flag is true only when the value rises, e.g. from 300 to 600; a drop to 100 passes
      // false.
      currentBar.setProgressAnimated(value, currentBar.getProgress() < value);
    }
  }
}
