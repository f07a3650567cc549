/*
 * ImageView that picks its scale type from the drawable's shape on every measure pass: drawables
 * taller than wide crop to fill, and all others fit inside the view.
 */
package com.quariren.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class StoryImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        drawable?.let {
            // For example, a 1080x1920 drawable gets CENTER_CROP and a square one gets FIT_CENTER.
            scaleType = if (it.intrinsicHeight > it.intrinsicWidth) {
                ImageView.ScaleType.CENTER_CROP
            } else {
                ImageView.ScaleType.FIT_CENTER
            }
        }
    }

}
