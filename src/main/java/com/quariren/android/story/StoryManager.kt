/*
 * Holds the app-wide list of follower stories, with the current user's story moved to the front,
 * and broadcasts each replacement to registered Callback observers. refreshStoryList starts an
 * asynchronous repository request. Its callback feeds the result into handleStoryList, or an empty
 * list on failure. handleStoryList reorders the list and assigns storyList, whose setter notifies
 * the observers.
 */
package com.quariren.android.story

import com.quariren.android.identity.IdentityManager
import com.quariren.android.observer.ObserverList
import com.quariren.domain.repository.StoryRepository
import com.quariren.sdk.model.CurrentUser
import com.quariren.sdk.model.Story
import com.quariren.sdk.model.StoryList
import retrofit2.Call
import retrofit2.Response
import java.util.LinkedList

object StoryManager {

    interface Callback {
        fun onStoryListUpdated(stories: List<Story>)
    }

    /**
     * The initializer writes the backing field directly, so no notification runs before notifier
     * exists; later assignments go through the private setter.
     */
    var storyList: List<Story> = listOf(createEmptyStory())
        private set(value) {
            field = value
            notifier.notifyObservers {
                onStoryListUpdated(value)
                // Returning false leaves the notification unhandled, so each registered observer
                // receives the list.
                false
            }
        }

    private val notifier = ObserverList<Callback>()
    private val repository = StoryRepository.Factory.create(IdentityManager.getProvider())
    private val requestCallback = object : retrofit2.Callback<StoryList> {
        override fun onResponse(call: Call<StoryList>, response: Response<StoryList>) {
            // An unsuccessful response, a null body or null data all become an empty list, handled
            // the same way as a failure.
            val list = (if (response.isSuccessful) response.body()?.data else null) ?: emptyList()

            handleStoryList(list)
        }

        override fun onFailure(call: Call<StoryList>, error: Throwable) {
            handleStoryList(emptyList())
        }
    }

    fun register(observer: Callback, add: Boolean) {
        notifier.register(observer, add)
    }

    fun refreshStoryList() {
        repository.getStories(StoryRepository.ViewType.FOLLOWERS, requestCallback)
    }

    /**
     * Moves the current user's story to the front, or adds an empty one for them if missing.
     */
    private fun handleStoryList(list: List<Story>) {
        val reorderedList = LinkedList<Story>()

        val user = IdentityManager.getProvider().currentUser
        // Example: for [A, U, B], where U is the user's story, the index is 1 and the move below
        // yields [U, A, B]. With no match, an empty story for the user is placed first.
        val userIndex = list.indexOfFirst { story -> story.user.id == (user?.id ?: false) }

        if (userIndex < 0) {
            reorderedList.add(createEmptyStory(user))
            reorderedList.addAll(list)
        } else {
            reorderedList.addAll(list)
            if (userIndex > 0) {
                reorderedList.add(0, reorderedList.removeAt(userIndex))
            }
        }

        storyList = reorderedList
    }

    /**
     * The default argument is evaluated at each call, so it uses whoever is signed in at that
     * moment.
     */
    private fun createEmptyStory(user: CurrentUser? = IdentityManager.getProvider().currentUser): Story {
        return Story().apply {
            this.user = user
            viewedByUser(true)
        }
    }

}
