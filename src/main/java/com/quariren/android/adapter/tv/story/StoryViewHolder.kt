/*
 * Binds one story to a row: label text and color, add button, upload-error marker, avatar
 * selection and image, and click handlers. The current user's story shows a fixed label instead of
 * the display name, and shows the add button only when it has no items.
 */
package com.quariren.android.adapter.tv.story

import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quariren.android.R
import com.quariren.android.identity.IdentityManager
import com.quariren.android.utils.ImageLoader
import com.quariren.sdk.model.Story

class StoryViewHolder(rootView: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(rootView.context).inflate(R.layout.list_item_story_home, rootView, false)) {

    /**
     * Each lookup uses !!, so construction throws if the layout lacks any of these ids.
     */
    private val userNameLabel: TextView = itemView.findViewById(R.id.list_item_story_home_label_user_name)!!
    private val avatarView: ImageView = itemView.findViewById(R.id.list_item_story_home_image_avatar)!!
    private val addButton: View = itemView.findViewById(R.id.list_item_story_home_button_add)!!
    private val uploadErrorView: View = itemView.findViewById(R.id.list_item_story_home_button_upload_error)!!

    fun bind(item: Story, showUploadError: Boolean, callback: (view: View, adapterPosition: Int, item: Story) -> Unit) {

        val currentUser = IdentityManager.getProvider().currentUser
        val userId = currentUser?.id
        val user = item.user
        val isMyStory = userId == user.id
        // A null item list counts as empty.
        val isEmpty = item.getItems()?.isEmpty() ?: true

        // Example: the user's own story with no items shows the fixed label and the add button;
        // with items, the fixed label and no button; anyone else's story shows their display name
        // and no button.
        val showAddButton = isMyStory && isEmpty
        if (showAddButton) {
            userNameLabel.setText(R.string.list_item_section_story_home_label_user_name)
            addButton.visibility = View.VISIBLE
        } else if (isMyStory) {
            userNameLabel.setText(R.string.list_item_section_story_home_label_user_name)
            addButton.visibility = View.GONE
        } else {
            userNameLabel.text = user.displayName
            addButton.visibility = View.GONE
        }
        uploadErrorView.visibility = if (showUploadError) View.VISIBLE else View.GONE

        @ColorRes val userNameColorRes: Int =
            if (item.isViewedByUser) R.color.grey else R.color.dark_grey
        userNameLabel.setTextColor(ContextCompat.getColor(userNameLabel.context, userNameColorRes))

        // The avatar is selected while the story is unviewed.
        this.avatarView.isSelected = !item.isViewedByUser

        ImageLoader.loadImage(avatarView, item.user.profile.avatar.mediumSquare, 3)

        // adapterPosition is read when the click happens, not at bind time.
        val clickListener = View.OnClickListener { view -> callback(view, adapterPosition, item) }
        addButton.setOnClickListener(clickListener)
        if (showAddButton) {
            // For the user's own empty story, tapping the avatar triggers the add button's click,
            // so the callback gets the add button's view id and the tap reaches onAddClicked.
            avatarView.setOnClickListener { addButton.performClick() }
        } else {
            avatarView.setOnClickListener(clickListener)
        }
    }

    companion object
}
