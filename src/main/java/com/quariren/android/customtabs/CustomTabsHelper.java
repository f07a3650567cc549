/*
 * Opens URLs in a Custom Tab from an activity, and hands them to a caller-supplied listener when
 * no installed browser offers the Custom Tabs service. create builds a helper, which resolves and
 * caches a browser package; mayLaunchUrl then either prefetches the URL on an existing session or
 * binds to the service. Once the service is bound, serviceConnection stores the client, opens a
 * session wired to sessionCallback and warms the browser up, and the callback set by create opens
 * the URL. The chosen package name lives in a static field shared by all instances, and
 * sessionCallback relays session events to the weakly held callbacks.
 */
package com.quariren.android.customtabs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.ColorInt;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.customtabs.ICustomTabsCallback;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.quariren.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 自定义Tabs帮助类
 */
public class CustomTabsHelper {




    /**
     * 指定连接自定义tab服务的callback list::ICustomTabsCallback
     */
    private Set<WeakReference<ICustomTabsCallback>> callbacks;

    /**
     * 当前的session
     */
    private CustomTabsSession session;

    /**
     * 当前的client
     */
    private CustomTabsClient client;

    /**
     * 当前的package
     */
    private static String cachedPackageName;

    /**
     * Extra listener told about connect and disconnect after this helper has updated client and
     * session; create uses it to open the URL once the service is bound.
     */
    private CustomTabsServiceConnection serviceConnectionCallback;

    /**
     * Used for theme lookup, package resolution, binding and launching.
     */
    private final Activity activity;

    private final FallbackListener fallbackListener;

    /**
     * Attached to the session opened on connect; each event is forwarded to each still-reachable
     * entry of callbacks, skipping entries already garbage collected.
     */
    private CustomTabsCallback sessionCallback = new CustomTabsCallback() {
        @Override
        public void onRelationshipValidationResult(
                int relation, Uri originAndPort, boolean result, Bundle extras) {

            super.onRelationshipValidationResult(relation, originAndPort, result, extras);

            for (WeakReference<ICustomTabsCallback> iCustomTabsCallbackWeakReference : callbacks) {

                ICustomTabsCallback iCustomTabsCallback = iCustomTabsCallbackWeakReference.get();

                if (iCustomTabsCallback != null) {
                    try {
                        // Each receiver gets its own copy of the extras Bundle, so one receiver
                        // adding or removing keys does not affect the next.
                        iCustomTabsCallback.onRelationshipValidationResult(relation, originAndPort, result,
                                extras != null ? new Bundle(extras) : null);
                    } catch (RemoteException e) {
                        // A failing remote receiver is only logged, so the remaining receivers are
                        // still notified.
                        e.printStackTrace();
                    }
                }
            }

        }


        @Override
        public void onPostMessage(String message, Bundle extras) {
            super.onPostMessage(message, extras);

            for (WeakReference<ICustomTabsCallback> iCustomTabsCallbackWeakReference : callbacks) {

                ICustomTabsCallback iCustomTabsCallback = iCustomTabsCallbackWeakReference.get();

                if (iCustomTabsCallback != null) {
                    try {
                        iCustomTabsCallback.onPostMessage(message, extras != null ? new Bundle(extras) : null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }


        }

        @Override
        public void onMessageChannelReady(Bundle extras) {
            super.onMessageChannelReady(extras);

            for (WeakReference<ICustomTabsCallback> iCustomTabsCallbackWeakReference : callbacks) {

                ICustomTabsCallback iCustomTabsCallback = iCustomTabsCallbackWeakReference.get();

                if (iCustomTabsCallback != null) {
                    try {
                        iCustomTabsCallback.onMessageChannelReady(extras != null ? new Bundle(extras) : null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            super.onNavigationEvent(navigationEvent, extras);

            for (WeakReference<ICustomTabsCallback> iCustomTabsCallbackWeakReference : callbacks) {

                ICustomTabsCallback iCustomTabsCallback = iCustomTabsCallbackWeakReference.get();

                if (iCustomTabsCallback != null) {
                    try {
                        iCustomTabsCallback.onNavigationEvent(navigationEvent, extras != null ? new Bundle(extras) : null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void extraCallback(String callbackName, Bundle args) {
            super.extraCallback(callbackName, args);
            for (WeakReference<ICustomTabsCallback> iCustomTabsCallbackWeakReference : callbacks) {

                ICustomTabsCallback iCustomTabsCallback = iCustomTabsCallbackWeakReference.get();

                if (iCustomTabsCallback != null) {
                    try {
                        iCustomTabsCallback.extraCallback(callbackName, args != null ? new Bundle(args) : null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    /**
     * Receives the result of the binding started in mayLaunchUrl; the client and session it stores
     * are what launch and later mayLaunchUrl calls use.
     */
    private CustomTabsServiceConnection serviceConnection = new CustomTabsServiceConnection() {
        @Override
        public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
            CustomTabsHelper.this.client = client;
            // The new session is tied to sessionCallback so navigation and message events reach
            // the registered callbacks.
            CustomTabsHelper.this.session = CustomTabsHelper.this.client.newSession(sessionCallback);
            // warmup(0L) asks the browser to start its process ahead of the first launch.
            CustomTabsHelper.this.client.warmup(0L);

            // The helper's own state is set first, so the external callback (openUrl in create)
            // already sees the new session.
            if (CustomTabsHelper.this.serviceConnectionCallback != null) {
                CustomTabsHelper.this.serviceConnectionCallback.onCustomTabsServiceConnected(componentName, client);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only client is cleared and session keeps its last value, but mayLaunchUrl still
            // rebinds because it needs both to be non-null.
            CustomTabsHelper.this.client = null;
            if (CustomTabsHelper.this.serviceConnectionCallback != null) {
                CustomTabsHelper.this.serviceConnectionCallback.onServiceDisconnected(componentName);
            }

        }
    };


    /**
     * Private: instances come from create, which also sets the connection callback and starts
     * binding.
     */
    private CustomTabsHelper(Activity activity, FallbackListener fallbackListener) {
        callbacks = new HashSet<>();
        this.activity = activity;
        this.fallbackListener = fallbackListener;
        // Writes the static cache through the instance; a null result leaves launch and
        // mayLaunchUrl to retry resolution on each call.
        this.cachedPackageName = resolveCustomTabsPackage(this.activity);
    }


    /**
     * Opens url with the theme's colorPrimary as toolbar color and the page title shown.
     */
    public void openUrl(String url) {
        launch(url, new CustomTabsOptions()
                .setToolbarColor(getToolbarColor(activity))
                .setShowTitle(true));
    }

    /**
     * 打开指定url，通过Tab
     *
     * @param url
     * @param customTabOptions
     */
    public void launch(String url, CustomTabsOptions customTabOptions) {

        // When nothing is cached the package query is run again; if it still finds no Custom Tabs
        // browser, the URL goes to the fallback listener instead.
        if (cachedPackageName == null && resolveCustomTabsPackage(activity) == null) {
            fallbackOpen(url);
            return;
        }

        // session stays null until the service connection callback has run, so a launch before
        // binding finishes builds the intent with no session.
        CustomTabsIntent intent = customTabOptions.build(activity, session);
        intent.launchUrl(activity, Uri.parse(url));

    }


    /**
     * 如果没有支持自定义tab的package就返回false，否则预加载url或绑定服务
     *
     * @param url
     * @return
     */
    public boolean mayLaunchUrl(String url) {


        // Same resolution check as launch; once it passes, cachedPackageName is non-null because
        // resolveCustomTabsPackage returns the cached field only after storing a found package
        // there.
        if (cachedPackageName == null && resolveCustomTabsPackage(activity) == null) {
            return false;
        }

        // With a live client and session the URL is only hinted for prefetch; otherwise binding
        // starts and serviceConnection completes the setup asynchronously.
        if (client != null && session != null) {
            session.mayLaunchUrl(Uri.parse(url), null, null);
        } else {
            CustomTabsClient.bindCustomTabsService(activity, cachedPackageName, serviceConnection);
        }

        return true;
    }

    /**
     * 用fallbackLisenter手动打开
     * @param url
     */
    private void fallbackOpen(String url) {
        // With a null listener the URL is silently dropped.
        if (fallbackListener != null) {
            fallbackListener.onFallback(url);
        }
    }

    /**
     * 获取主题的colorPrimary作为toolbar颜色
     *
     * @param context
     * @return
     */
    public static int getToolbarColor(Context context) {
        // resolveAttribute with resolveRefs true follows references, so data ends up holding the
        // final value of colorPrimary.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    /**
     * 自定义tab帮助类， 创建一个tab
     *
     * @param activity
     * @param url
     * @param fallbackListener
     * @return
     */
    public static CustomTabsHelper create(final Activity activity, final String url, final FallbackListener fallbackListener) {
        // The connection callback calls openUrl, so for a new helper the URL opens only after the
        // service binds; if no Custom Tabs browser is found, the fallback listener gets the URL
        // right away.
        final CustomTabsHelper helper = new CustomTabsHelper(activity, fallbackListener);
        helper.setServiceConnectionCallback(new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                helper.openUrl(url);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        });

        // mayLaunchUrl returns false only when no package resolves, which is exactly the fallback
        // case.
        if (!helper.mayLaunchUrl(url) && fallbackListener != null) {
            fallbackListener.onFallback(url);
        }

        return helper;
    }

    /**
     * Replaces any earlier callback and returns this for chaining.
     */
    public CustomTabsHelper setServiceConnectionCallback(CustomTabsServiceConnection callback) {
        this.serviceConnectionCallback = callback;
        return this;
    }


    /**
     * 寻找装了自定义tab的package
     *
     * @param context
     * @return
     */
    public static String resolveCustomTabsPackage(Context context) {
        // Only a found package is stored, so a device without a Custom Tabs browser repeats the
        // full query on every call.
        if (CustomTabsHelper.cachedPackageName != null) {
            return CustomTabsHelper.cachedPackageName;
        }

        PackageManager pm = context.getPackageManager();
        // A generic http VIEW intent is used only to find which apps act as browsers; this method
        // never starts it.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        //检查默认的浏览器是不是自定义Tab实现得了的
        ResolveInfo defaultResolveInfo = pm.resolveActivity(activityIntent, 0);
        String defaultViewHandlerPackageName = null;

        if (defaultResolveInfo != null) {
            defaultViewHandlerPackageName = defaultResolveInfo.activityInfo.packageName;
        }

        // Every app that can handle the VIEW intent is a candidate, and it qualifies only if the
        // same package also has a service for the Custom Tabs connection action.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(activityIntent, 0);
        List<String> packagesSupportingCustomTabs = new ArrayList<>();

        //遍历所有能处理view意图的应用，检查是否支持自定义tab服务
        for (ResolveInfo resolveInfo : resolveInfos) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(resolveInfo.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(resolveInfo.activityInfo.packageName);
            }
        }

        // Preference order: a single supporting package; then the default browser, if it supports
        // Custom Tabs and no app has a URL-specific filter for the intent; then stable, beta, dev
        // and the older Chrome package. Example: with two supporting browsers where neither is the
        // default nor a Chrome package, nothing is stored and null is returned.
        if (packagesSupportingCustomTabs.isEmpty()) {
            //如果一个包都没有，返回null
            CustomTabsHelper.cachedPackageName = null;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            //如果只有一个，就用它
            CustomTabsHelper.cachedPackageName = packagesSupportingCustomTabs.get(0);
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && !hasSpecializedHandlers(context, activityIntent)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            //如果是默认浏览器话，且没有其他应用专门处理这个url
            CustomTabsHelper.cachedPackageName = defaultViewHandlerPackageName;
        } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
            // stable版本的chrome
            CustomTabsHelper.cachedPackageName = "com.android.chrome";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
            // beta版本的chrome
            CustomTabsHelper.cachedPackageName = "com.chrome.beta";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
            // dev版本的chrome
            CustomTabsHelper.cachedPackageName = "com.chrome.dev";
        } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
            CustomTabsHelper.cachedPackageName = "com.google.android.apps.chrome";
        }

        return CustomTabsHelper.cachedPackageName;
    }

    /**
     * 检查有没有其他应用程序处理指定的url
     *
     * @param context
     * @param intent
     * @return
     */
    private static boolean hasSpecializedHandlers(Context context, Intent intent) {
        // GET_RESOLVED_FILTER makes each ResolveInfo carry the intent filter that matched, which
        // the loop inspects.
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> handlers = pm.queryIntentActivities(intent,
                    PackageManager.GET_RESOLVED_FILTER);

            if (handlers == null || handlers.size() == 0) {
                return false;
            }

            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                if (filter == null) continue;
                // A handler counts as specialized only if its filter names both a data authority
                // and a data path; handlers lacking either are skipped.
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue;
                if (resolveInfo.activityInfo == null) continue;
                return true;
            }
        } catch (RuntimeException e) {
            // Package manager runtime errors are logged and treated as meaning there is no
            // specialized handler.
            Log.e("YASimpleCustomChromeTabsHelper", "Runtime exception while getting specialized handlers");
        }

        return false;
    }


    /**
     * 自定义tab的option，可以用户自定义不同的UI，文本等
     */
    public final class CustomTabsOptions {


        /**
         * 是否展示tab的title
         */
        private boolean showTitle;

        /**
         * toolbar的颜色
         *
         * @see android.support.annotation.ColorInt
         */
        private int toolbarColor;
        /**
         * Separate flag so that an unset color is told apart from a color value of 0, which build
         * would otherwise apply.
         */
        private boolean hasToolbarColor;


        /**
         * 启动时的动画
         */
        private int startEnterAnimation;
        private int startExitAnimation;
        /**
         * build applies each animation pair only when its matching has flag is true.
         */
        private boolean hasStartAnimations;

        /**
         * 退出时的动画
         */
        private int exitEnterAnimation;
        private int exitExitAnimation;
        private boolean hasExitAnimations;


        /**
         * The action button is added only when actionButtonIcon is non-null; the intent and
         * description are passed along as they are.
         */
        private PendingIntent actionButtonIntent;
        private String actionButtonDescription;
        private Bitmap actionButtonIcon;
        private Bitmap closeButtonIcon;
        /**
         * Menu labels mapped to the PendingIntent each one fires; while this stays null, no menu
         * items are added.
         */
        private HashMap<String, PendingIntent> menuItems;

        /**
         * The title starts hidden and animations off, and toolbarColor has no effect until
         * setToolbarColor marks it as set.
         */
        public CustomTabsOptions() {
            showTitle = false;

            hasStartAnimations = false;
            hasExitAnimations = false;
        }


        /**
         * 设置toolbar的颜色
         *
         * @param color
         * @return
         */
        public CustomTabsOptions setToolbarColor(@ColorInt int color) {
            // Returns this so calls chain, as openUrl does.
            toolbarColor = color;
            hasToolbarColor = true;
            return this;
        }


        /**
         * 是否显示title
         *
         * @param showTitle
         * @return
         */
        public CustomTabsOptions setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }


        /**
         * 构建实际的自定义tab
         *
         * @param context
         * @param session
         * @return
         */
        private CustomTabsIntent build(Context context, CustomTabsSession session) {

            // Private, so outside code passes options to launch rather than building intents
            // itself; each optional setting reaches the builder only when it is set.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(session);
            builder.setShowTitle(showTitle);
            if (hasToolbarColor) builder.setToolbarColor(toolbarColor);
            if (hasExitAnimations)
                builder.setExitAnimations(context, exitEnterAnimation, exitExitAnimation);
            if (hasStartAnimations)
                builder.setStartAnimations(context, startEnterAnimation, startExitAnimation);
            if (actionButtonIcon != null)
                builder.setActionButton(actionButtonIcon, actionButtonDescription, actionButtonIntent);
            if (closeButtonIcon != null)
                builder.setCloseButtonIcon(closeButtonIcon);
            if (menuItems != null && !menuItems.isEmpty()) {
                Set<String> keySet = menuItems.keySet();

                // HashMap gives no fixed key order, so menu items may appear in any order.
                for (String key : keySet) {
                    builder.addMenuItem(key, menuItems.get(key));
                }
            }


            return builder.build();
        }

    }


    /**
     * 如果自定义tab不可用了，fallback listener 就能handle这个url
     */
    public interface FallbackListener {
        /**
         * Receives the URL when no Custom Tabs browser can be resolved, whether from launch or
         * from create.
         */
        void onFallback(String url);
    }
}
