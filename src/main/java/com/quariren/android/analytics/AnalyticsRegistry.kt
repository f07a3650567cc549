/*
 * Builds one application-wide event router that passes analytics events to handlers backed by four
 * sinks: an AnalyticsTracker, an AppsFlyerTracker, a UserAnalytics and a FacebookLogger. The sinks
 * are created once, when the object is first accessed, and every handler factory registered in the
 * builder shares them. Handlers are grouped into generic actions and clicks, transactions,
 * navigation, social, story, stream and specific events, and callers send events through tracker.
 */
package com.quariren.android.analytics

import android.app.Application
import com.quariren.android.analytics.appsflyer.AppsFlyerTracker
import com.quariren.android.analytics.appsflyer.generic.IdEventHandler
import com.quariren.android.analytics.appsflyer.generic.UserIdHandler as IdentifyHandler
import com.quariren.android.analytics.appsflyer.generic.LoginHandler
import com.quariren.android.analytics.appsflyer.generic.RegisterHandler
import com.quariren.android.analytics.appsflyer.specific.ActivityHandler
import com.quariren.android.analytics.appsflyer.stream.StreamHandler
import com.quariren.android.analytics.appsflyer.transaction.CashInHandler as CashInTransactionHandler
import com.quariren.android.analytics.appsflyer.transaction.CashOutHandler as CashOutTransactionHandler
import com.quariren.android.analytics.appsflyer.transaction.GiftHandler
import com.quariren.android.analytics.appsflyer.transaction.PurchaseHandler
import com.quariren.android.analytics.bundle.buildEventRouter
import com.quariren.android.analytics.facebook.FacebookLogger
import com.quariren.android.analytics.facebook.handler.action.FacebookPushHandler
import com.quariren.android.analytics.google.AnalyticsTracker
import com.quariren.android.analytics.google.handler.action.CoinsProductHandler
import com.quariren.android.analytics.google.handler.action.LoginEventHandler
import com.quariren.android.analytics.google.handler.action.RegisterEventHandler
import com.quariren.android.analytics.google.handler.action.UserIdHandler
import com.quariren.android.analytics.google.handler.tap.BuyCoinsHandler
import com.quariren.android.analytics.google.handler.tap.CashInHandler
import com.quariren.android.analytics.google.handler.tap.CashOutHandler
import com.quariren.android.analytics.google.handler.tap.DonorsHandler
import com.quariren.android.analytics.google.handler.tap.FavoritesSectionHandler
import com.quariren.android.analytics.google.handler.tap.GiftBoxHandler
import com.quariren.android.analytics.google.handler.tap.HomeSectionHandler
import com.quariren.android.analytics.google.handler.tap.MyDonorsHandler
import com.quariren.android.analytics.google.handler.tap.PopularSectionHandler
import com.quariren.android.analytics.google.handler.tap.ProfileSectionHandler
import com.quariren.android.analytics.navigation.NavigationTracker
import com.quariren.android.analytics.social.FriendsInviteTracker
import com.quariren.android.analytics.social.ShareTracker
import com.quariren.android.analytics.eventmaps.CreateStoryTracker
import com.quariren.android.analytics.eventmaps.DeleteStoryTracker
import com.quariren.android.analytics.eventmaps.DiscardStoryTracker
import com.quariren.android.analytics.eventmaps.PublishStoryTracker
import com.quariren.android.analytics.eventmaps.ViewStoryTracker
import com.quariren.android.analytics.stream.StreamTracker
import com.quariren.android.analytics.microtransaction.BuyCoinsTracker
import com.quariren.android.analytics.microtransaction.CashInTracker
import com.quariren.android.analytics.microtransaction.CashOutTracker
import com.quariren.android.analytics.microtransaction.GiftTracker
import com.quariren.android.analytics.microtransaction.PurchaseTracker
import com.quariren.android.analytics.user.UserAnalytics
import com.quariren.android.analytics.user.identification.IdentificationHandler
import com.quariren.android.app.QuarirenSocialAppDelegate

/**
 * Singleton registry of the application's analytics handlers. It holds the
 * [Event] tracker built from them.
 */
object AnalyticsRegistry {

    /** Telemetry modules. */
    private val storageModule = AnalyticsTracker(QuarirenSocialAppDelegate.getInstance() as Application)
    /**
     * Each Application-taking sink casts the result of the delegate's getInstance(). They are
     * built when AnalyticsRegistry is first accessed, so the delegate must already be available as
     * an Application by then or the cast throws. Kotlin initializes object properties in
     * declaration order, so these sinks must stay above tracker, whose builder refers to them.
     */
    private val cacheModule = AppsFlyerTracker(QuarirenSocialAppDelegate.getInstance() as Application)
    private val networkModule = UserAnalytics(QuarirenSocialAppDelegate.getInstance() as Application)
    /**
     * FacebookLogger takes no context, and only FacebookPushHandler below uses it.
     */
    private val settingsModule = FacebookLogger()

    /** Centralized event tracker object. */
    val tracker: EventHandler<Event> = buildEventRouter {
        // Generic events split into actions (identification, login, register and push
        // registration) and clicks on tabs and buttons.
        configureGeneric {
            configureAction {
                // Each lambda is a factory for one handler. Several factories under the same add
                // method register handlers for different sinks on one event kind. For example,
                // identification is registered three times, for AnalyticsTracker, AppsFlyerTracker
                // and UserAnalytics.
                addCoinsListener { CoinsProductHandler(storageModule) }
                addIdentificationListener { UserIdHandler(storageModule) }
                addIdentificationListener { IdentifyHandler(cacheModule) }
                addIdentificationListener { IdentificationHandler(networkModule) }
                addLoginListener { LoginEventHandler(storageModule) }
                addLoginListener { LoginHandler(cacheModule) }
                addRegisterListener { RegisterEventHandler(storageModule) }
                addRegisterListener { RegisterHandler(cacheModule) }
                // Push registration is attached to the AppsFlyer and Facebook sinks only, not to
                // AnalyticsTracker.
                addPushNotificationRegisterListener { IdEventHandler(cacheModule) }
                addPushNotificationRegisterListener { FacebookPushHandler(settingsModule) }
            }

            // Every click handler here writes to the AnalyticsTracker sink alone.
            configureClick {
                addTabHomeListener { HomeSectionHandler(storageModule) }
                addTabFavoritesListener { FavoritesSectionHandler(storageModule) }
                addTabPopularListener { PopularSectionHandler(storageModule) }
                addTabProfileListener { ProfileSectionHandler(storageModule) }
                addBuyCoinButtonListener { BuyCoinsHandler(storageModule) }
                addCashInButtonListener { CashInHandler(storageModule) }
                addCashOutButtonListener { CashOutHandler(storageModule) }
                addDonorsButtonListener { DonorsHandler(storageModule) }
                addMyDonorsButtonListener { MyDonorsHandler(storageModule) }
                addGiftBoxButtonListeners { GiftBoxHandler(storageModule) }
            }
        }

        // Each transaction slot pairs an AnalyticsTracker-based tracker with an AppsFlyer-based
        // handler of the same kind. Cash-out sits under addStoryProvider, cash-in under
        // addNavigationProvider, purchase under addSocialProvider and gift under
        // addStreamProvider.
        configureTransaction {
            addStoryProvider { CashOutTracker(storageModule) }
            addStoryProvider { CashOutTransactionHandler(cacheModule) }
            addNavigationProvider { CashInTracker(storageModule) }
            addNavigationProvider { CashInTransactionHandler(cacheModule) }
            addSocialProvider { PurchaseTracker(storageModule) }
            addSocialProvider { PurchaseHandler(cacheModule) }
            // Coin buying has only the AnalyticsTracker tracker in this group, with no AppsFlyer
            // counterpart.
            addGenericProvider { BuyCoinsTracker(storageModule) }
            addStreamProvider { GiftTracker(storageModule) }
            addStreamProvider { GiftHandler(cacheModule) }
        }

        // Navigation, social and story events are registered with AnalyticsTracker-based trackers
        // only.
        addNavigation { NavigationTracker(storageModule) }

        configureSocial {
            addInvite { FriendsInviteTracker(storageModule) }
            addShare { ShareTracker(storageModule) }
        }

        configureStory {
            addCreate { CreateStoryTracker(storageModule) }
            addDelete { DeleteStoryTracker(storageModule) }
            addDiscard { DiscardStoryTracker(storageModule) }
            addPublish { PublishStoryTracker(storageModule) }
            addView { ViewStoryTracker(storageModule) }
        }

        // Stream events get two handlers, registered in this order: AnalyticsTracker first, then
        // AppsFlyer.
        addStream { StreamTracker(storageModule) }
        addStream { StreamHandler(cacheModule) }

        // Specific activity events are registered only against the AppsFlyer sink.
        addSpecific { ActivityHandler(cacheModule) }
    }
}
