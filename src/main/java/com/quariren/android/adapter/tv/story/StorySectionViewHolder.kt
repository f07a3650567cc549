/*
 * Row holder that embeds a nested story RecyclerView, using the given shared view pool, and acts
 * as a StoryManager.Callback that feeds story lists into its StoryListAdapter. Tapping add or a
 * story first records an analytics event, then launches the story creator or the story viewer.
 * Construction shows StoryManager's current list at once and asks for a refresh; later lists
 * arrive through onStoryListUpdated.
 */
package com.quariren.android.adapter.tv.story

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.quariren.android.R
import com.quariren.android.analytics.AnalyticsRegistry
import com.quariren.android.analytics.event.StoryEvent
import com.quariren.android.intent.IntentLauncher
import com.quariren.android.story.StoryManager
import com.quariren.sdk.model.Story

class StorySectionViewHolder(rootView: ViewGroup,
                             viewPool: RecyclerView.RecycledViewPool)
    : RecyclerView.ViewHolder(
        LayoutInflater.from(rootView.context).inflate(R.layout.list_item_section_story_home, rootView, false)),
        StoryManager.Callback {

    private val storyAdapter =
            StoryListAdapter(object : StoryListAdapter.Callback {
                override fun onAddClicked() {
                    AnalyticsRegistry.tracker.track(StoryEvent.CreateEvent(StoryEvent.CreateEvent.Screen.HOME))
                    IntentLauncher.startStoryCreator(itemView.context)
                }

                override fun onStoryClicked(itemList: List<Story>, item: Story) {
                    AnalyticsRegistry.tracker.track(StoryEvent.ViewEvent(StoryEvent.ViewEvent.Screen.HOME))
                    IntentLauncher.startStory(itemView.context, itemList, item)
                }
            })

    init {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)!!
        // Sharing the pool lets story rows be reused across all section holders given the same
        // pool.
        recyclerView.setRecycledViewPool(viewPool)
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = storyAdapter
        // Runs after the adapter is set, so the cached list has somewhere to display.
        refreshStories()
    }

    fun registerForUpdates(keepUpdated: Boolean) {
        // The holder registers itself, passing keepUpdated through unchanged.
        StoryManager.register(this, keepUpdated)
    }

    fun refreshStories() {
        // The cached list is shown first, before the refresh is requested.
        onStoryListUpdated(StoryManager.storyList)
        StoryManager.refreshStoryList()
    }

    override fun onStoryListUpdated(itemList: List<Story>) {
        storyAdapter.updateStories(itemList)
    }

}
