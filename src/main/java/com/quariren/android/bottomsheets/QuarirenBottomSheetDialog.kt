/*
 * Provides a bottom sheet dialog base that binds ButterKnife views to its content and, after a
 * layout pass, sets the sheet's peek height to the content's measured height so the collapsed
 * sheet shows the whole content. Both setContentView overloads run the same steps: set the view,
 * bind it, then register a one-shot global layout listener. The listener removes itself in both of
 * its branches, so it adjusts the peek height once per setContentView call.
 */
package com.quariren.android.bottomsheets

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.CoordinatorLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import butterknife.ButterKnife
import com.quariren.android.R

/**
 * Base class to deal with peek height of bottom sheet
 */
open class QuarirenBottomSheetDialog(context: Context) : BottomSheetDialog(
    context,
    R.style.Theme_Quariren_BottomSheetDialog
) {

    override fun setContentView(view: View) {
        super.setContentView(view)
        ButterKnife.bind(this, view)

        addPeekHeightListener(view)
    }

    override fun setContentView(layoutResID: Int) {
        // Inflates here instead of calling the Int overload of super so the View reference is
        // available for binding and for the listener.
        val view = LayoutInflater.from(context).inflate(layoutResID, null)
        super.setContentView(view)
        ButterKnife.bind(this, view)

        addPeekHeightListener(view)
    }

    private fun addPeekHeightListener(view: View) {
        view.viewTreeObserver.run {
            // The same view is passed as both the measured view and the child whose parent holds
            // the bottom sheet behavior.
            addOnGlobalLayoutListener(PeekHeightLayoutListener(this, view, view))
        }
    }

    private class PeekHeightLayoutListener(private val observer: ViewTreeObserver,
                                   private val view: View,
                                   private val child: View) : ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Expects child to have a parent View; if its layout params or behavior are not the bottom
         * sheet kinds, the safe casts yield null and nothing is set.
         */
        override fun onGlobalLayout() {
            (child.parent as View).layoutParams
                .let { it as? CoordinatorLayout.LayoutParams }
                ?.behavior
                ?.let { it as? BottomSheetBehavior<*> }
                ?.peekHeight = view.measuredHeight

            // The observer captured at registration may no longer be alive, and removing a
            // listener from a dead observer throws, so the view's current observer is used
            // instead.
            if (observer.isAlive) {
                observer.removeOnGlobalLayoutListener(this)
            } else {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }
}
