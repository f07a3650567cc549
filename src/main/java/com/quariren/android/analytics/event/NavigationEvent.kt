/*
 * Defines one navigation event per visited screen, tagged with Category.NAVIGATION, whose only
 * payload is a Screen constant carrying a readable title.
 */
package com.quariren.android.analytics.event

import com.quariren.android.analytics.Event

/**
 * As a data class, equality and hashCode depend only on screen, so two events for the same screen
 * are equal.
 */
data class NavigationEvent(val screen: Screen) : Event(Category.NAVIGATION) {
    /**
     * title is separate from the enum name, so MY_TOP_DONORS has the name "MY_TOP_DONORS" but the
     * title "My Top Donors". Renaming a constant leaves its title unchanged, and editing a title
     * leaves valueOf lookups unchanged.
     */
    enum class Screen(val title: String) {
        STORY_VIEW("Story View"),
        STORY_CREATION("Story Creation"),
        HOME("Home"),
        FEATURED("Featured"),
        NEW("New"),
        EXPLORE("Explore"),
        FAVORITES("Favorites"),
        MY_PROFILE("My Profile"),
        USER_PROFILE("User Profile"),
        TV_SETTINGS("TV Settings"),
        PLAYER("Player"),
        MY_FOLLOWING("My Following"),
        FOLLOWING("Following"),
        MY_FOLLOWERS("My Followers"),
        FOLLOWERS("Followers"),
        MY_TOP_DONORS("My Top Donors"),
        TOP_DONORS("Top Donors"),
        LIVE_LOBBY("Live Lobby"),
        LIVE("Live"),
        POST_LIVE("Post Live"),
        ACCOUNT_AND_SETTINGS("Account and Settings"),
        COINS("Coins"),
        GEMS("Gems"),
        EDIT_PROFILE("Edit Profile"),
        CATEGORY("Category"),
        POPULAR("Popular"),
        TRENDING("Trending"),
        LEADERBOARD("Leaderboard"),
        FACEBOOK_FRIENDS("Facebook Friends"),
        LANGUAGE_OF_YOUR_LIVE("Language of your LIVE"),
        BROADCAST_QUALITY("Broadcast Quality"),
        BLOCKED_USERS("Blocked Users"),
        WALLET("Wallet"),
        CASH_IN("Cash In"),
        CASH_OUT("Cash Out"),
        TAG_A_PLACE("Tag a Place"),
        LEGAL("Legal"),
    }
}
