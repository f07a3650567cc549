/*
 * Recycler adapter listing stories and flagging the current user's story when an upload has
 * failed. updateStories replaces the whole list and redraws it. While attached to a RecyclerView,
 * the adapter subscribes to StoryItemProcessor status and redraws the current user's row on each
 * status. Each bound holder reports clicks, which are routed by view id to the Callback.
 */
package com.quariren.android.adapter.tv.story

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.crashlytics.android.Crashlytics
import com.quariren.android.R
import com.quariren.android.identity.IdentityManager
import com.quariren.android.story.processor.StoryItemProcessingStatus
import com.quariren.android.story.processor.StoryItemProcessor
import com.quariren.sdk.model.Story
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.LinkedList

class StoryListAdapter(private val callback: Callback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned in onAttachedToRecyclerView; a detach before any attach throws on this
     * uninitialized property.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    private val stories = LinkedList<Story>()

    /**
     * Written by the status subscription and read while binding; it reflects only the latest
     * status.
     */
    private var hasFailedUpload: Boolean = false

    fun updateStories(itemList: List<Story>) {
        stories.clear()
        stories.addAll(itemList)
        // Exceptions from the refresh are logged to Crashlytics and not rethrown.
        try {
            notifyDataSetChanged()
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    override final fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return newViewHolder(parent, viewType)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A fresh container per attach; clearing it on detach disposes that subscription.
        compositeDisposable = CompositeDisposable()
        compositeDisposable.add(StoryItemProcessor.observe().subscribe(object : Consumer<StoryItemProcessingStatus> {
            override fun accept(processingStatus: StoryItemProcessingStatus) {
                hasFailedUpload = processingStatus.state == StoryItemProcessingStatus.State.FAILED

                val currentUser = IdentityManager.getProvider().currentUser

                // indexOfFirst gives -1 when no story belongs to the current user, and that value
                // is passed on unchanged.
                val position = stories.indexOfFirst { currentUser?.id == it.user.id }
                notifyItemChanged(position)
            }
        }))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        compositeDisposable.clear()
    }

    /**
     * viewType is ignored, so every row is a StoryViewHolder.
     */
    fun newViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        return StoryViewHolder(parent)
    }

    override final fun getItemCount(): Int {
        return stories.size
    }

    override final fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as StoryViewHolder, position)
    }

    fun bindViewHolder(holder: StoryViewHolder, position: Int) {

        val currentUser = IdentityManager.getProvider().currentUser
        val userId = currentUser?.id
        val story = stories[position]
        // Example: after a FAILED status, only the story whose user id equals the signed-in user's
        // id shows the error; with no signed-in user the id is null and this holds only for a
        // story whose user id is null.
        val showUploadError = hasFailedUpload && userId == story.user.id

        holder.bind(story, showUploadError) { view, adapterPosition, item ->
            when (view.id) {
                // The callback receives the full current list along with the tapped story.
                R.id.list_item_story_home_image_avatar -> callback.onStoryClicked(stories, item)
                R.id.list_item_story_home_button_add -> callback.onAddClicked()
                else -> throw IllegalArgumentException("This action is not supported")
            }
        }
    }

    interface Callback {
        fun onStoryClicked(itemList: List<Story>, item: Story)
        fun onAddClicked()
    }

}
