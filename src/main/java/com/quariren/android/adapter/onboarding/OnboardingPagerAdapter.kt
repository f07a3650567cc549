/*
 * Pager adapter with two more positions than pages: position 0 shows the last page and the final
 * position shows the first. Each instantiated page's view tree is searched for Lottie animation
 * views, which are cached per position so resetPageAnimations can rewind and replay them.
 */
package com.quariren.android.adapter.onboarding

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import java.util.ArrayList

class OnboardingPagerAdapter(private val pages: List<OnboardingPage>) : PagerAdapter() {

    /**
     * One list of animation views per cached position; destroyItem leaves entries in place.
     */
    private val pageViews = ArrayList<List<LottieAnimationView>>()

    override fun getPageTitle(position: Int): String? = titleForPage(position)

    /**
     * Example: with one page the count is 3, and positions 0, 1 and 2 all show that page.
     */
    override fun getCount(): Int = pages.size + 2

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so identity is the match.
        return view === obj
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val page = pageFor(position)
        val group = page.createView(collection)
        cacheAnimationViews(group, position)
        return group
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    fun resetPageAnimations(position: Int) {
        // Positions with no cached entry are ignored.
        if (position < pageViews.size) {
            val animViews = pageViews[position]
            for (animView in animViews) {
                animView.progress = 0f
                animView.playAnimation()
            }
        }
    }

    open fun titleForPage(position: Int): String = ""

    // The first position shows the last page and the last position shows the first page.
    private fun pageFor(position: Int): OnboardingPage =
            when (position) {
                // Example with 3 pages: position 0 gives pages[2], position 4 gives pages[0],
                // position 2 gives pages[1]; an empty page list makes this throw.
                0 -> pages[pages.size - 1]
                pages.size + 1 -> pages[0]
                else -> pages[position - 1]
            }

    private fun cacheAnimationViews(view: ViewGroup, position: Int) {
        val animViews = ArrayList<LottieAnimationView>()
        collectAnimationViews(view, animViews)
        // An entry lands at its position's index only if the list already holds exactly that many
        // entries; otherwise it is appended at the end.
        if (position >= pageViews.size) {
            pageViews.add(animViews)
        } else {
            pageViews[position] = animViews
        }
    }

    private fun collectAnimationViews(view: ViewGroup, animViews: ArrayList<LottieAnimationView>) {
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            // Search is depth-first, and a Lottie view's own children are not searched.
            when (child) {
                is LottieAnimationView -> animViews.add(child)
                is ViewGroup -> collectAnimationViews(child, animViews)
            }
        }
    }

}
