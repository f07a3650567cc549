/*
 * Tracks the device's connection kind and IPv4 address and announces changes as app-local
 * broadcasts. The constructor registers ConnectivityReceiver for system connectivity changes. Each
 * change runs updateNetworkState, which reads Wi-Fi and mobile state from ConnectivityManager into
 * bit flags and looks up a local address. It then sends available, unavailable or
 * socket-invalidate events depending on how the address moved. As a ReachabilityListener, the
 * helper also turns connected and disconnected callbacks into the same events, using the reachable
 * field so each transition is sent once. release unregisters the receiver and drops the shared
 * instance.
 */
package com.quariren.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.quariren.android.intent.StateEventIntent;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Low level class used for network checking.
 */
public class NetworkHelper implements ReachabilityReceiver.ReachabilityListener {

    public static class ConnectivityIntentFilter extends IntentFilter {

        public ConnectivityIntentFilter() {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
    }

    /**
     * Not static, so onReceive can call onConnectivityChanged on the enclosing helper that
     * registered it.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                onConnectivityChanged();
            }
        }
    }

    /**
     * Each connection kind has one bit in connectionFlags. Slow and fast mobile are both derived
     * from the same subtype, so they are never set together.
     */
    private static final int NETWORK_MOBILE_SLOW = 1 << 0;
    private static final int NETWORK_MOBILE_FAST = 1 << 1;
    private static final int NETWORK_WIFI = 1 << 2;

    /**
     * Sentinels stored in ipv4Address. The default value means no address has been seen yet. The
     * invalid value means the last check found no connection or no address.
     */
    private static final String IPV4_ADDRESS_INVALID_VALUE = "IPv4_ADDRESS_INVALID_VALUE";
    private static final String IPV4_ADDRESS_DEFAULT_VALUE = "IPv4_ADDRESS_DEFAULT_VALUE";

    /**
     * Created lazily by getInstance. The context from the first call is the one kept and
     * registered for broadcasts.
     */
    private static NetworkHelper instance;

    public static void release() {
        if (instance != null) {
            instance.unregister();
            instance = null;
        }
    }

    public static NetworkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkHelper(context);
        }
        return instance;
    }

    private boolean reachable = false;
    private int connectionFlags = 0;
    private IntentFilter connectivityFilter = new ConnectivityIntentFilter();
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver();
    private Context context;

    /**
     * Holds the last address found, or one of the two sentinels. updateNetworkState compares each
     * new lookup against it.
     */
    public String ipv4Address = IPV4_ADDRESS_DEFAULT_VALUE;

    /**
     * Helper for getting the network status of the device.
     *
     * @param context Used for accessing the connectivity service.
     */
    public NetworkHelper(Context context) {
        this.context = context;
        // The receiver stays registered until unregister or release is called.
        this.context.registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     * Sends the same event as sendConnectedBroadcast.
     */
    public void sendAddressAcquiredBroadcast() {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(StateEventIntent.networkAvailableEvent());
    }

    public void sendDisconnectedBroadcast() {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(StateEventIntent.networkUnavailableEvent());
    }

    public void sendConnectedBroadcast() {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(StateEventIntent.networkAvailableEvent());
    }

    /**
     * A changed or lost address is reported as a socket-invalidate event.
     */
    public void sendAddressChangedBroadcast() {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(StateEventIntent.socketInvalidateEvent());
    }

    /**
     * Each bit is set or cleared from a fresh check, so connectionFlags reflects the latest lookup
     * rather than accumulating old bits.
     */
    public void updateNetworkState() {
        connectionFlags = isWifiNetworkConnected()
                ? connectionFlags | NETWORK_WIFI
                : connectionFlags & ~NETWORK_WIFI;

        connectionFlags = isFastMobileNetwork()
                ? connectionFlags | NETWORK_MOBILE_FAST
                : connectionFlags & ~NETWORK_MOBILE_FAST;

        connectionFlags = isSlowMobileNetwork()
                ? connectionFlags | NETWORK_MOBILE_SLOW
                : connectionFlags & ~NETWORK_MOBILE_SLOW;

        // No flag is set, so the address is marked invalid. Both the disconnected and
        // address-changed events go out on every such update, not only on the transition.
        if (!isConnected()) {
            ipv4Address = IPV4_ADDRESS_INVALID_VALUE;
            sendDisconnectedBroadcast();
            sendAddressChangedBroadcast();
        } else {
            // True when exactly one of Wi-Fi or mobile is up. Wi-Fi alone gives flags 4, which is
            // true XOR false, so the address is checked. Wi-Fi plus fast mobile gives 6, which is
            // true XOR true, so the address is left alone and no event is sent.
            boolean flag = (((connectionFlags & NETWORK_WIFI) == NETWORK_WIFI)
                    ^ (((connectionFlags & NETWORK_MOBILE_FAST) == NETWORK_MOBILE_FAST)
                    | ((connectionFlags & NETWORK_MOBILE_SLOW) == NETWORK_MOBILE_SLOW)));
            if (flag) {
                String localAddress = getLocalAddress(false);
                if (localAddress != null) {
                    // On the first address since construction, the available event is sent and the
                    // address stored. The comparison below then sees the stored value, so no
                    // changed event follows. After an invalid state the stored value is the
                    // invalid sentinel, so a new address is reported as changed instead.
                    if (ipv4Address.equals(IPV4_ADDRESS_DEFAULT_VALUE)) {
                        sendAddressAcquiredBroadcast();
                        ipv4Address = localAddress;
                    }
                    if (!localAddress.equals(ipv4Address)) {
                        sendAddressChangedBroadcast();
                        ipv4Address = localAddress;
                    }
                } else {
                    // Connected, but neither lookup produced an address.
                    ipv4Address = IPV4_ADDRESS_INVALID_VALUE;
                    sendAddressChangedBroadcast();
                }
            }
        }
    }

    /**
     * Returns a non-loopback address of the requested family, or null. The map keeps only the last
     * matching address per interface name. One entry is returned in HashMap order, so with several
     * interfaces the pick is not fixed. Any exception while enumerating is printed and falls
     * through to the socket lookup.
     */
    public String getLocalAddress(boolean useIPv6) {
        Map<String, String> map = new HashMap<>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address && !useIPv6
                                || inetAddress instanceof Inet6Address && useIPv6) {
                            map.put(intf.getName(), inetAddress.getHostAddress());
                        }
                    }
                }
            }
            if (map.size() > 0) {
                return map.values().iterator().next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to the local address of a socket opened to a public host.
        try {
            String dns = useIPv6 ? "ipv6.google.com" : "google.com";
            // Connecting over TCP to port 80 makes the system choose a local address for that
            // route; it is read and the socket closed. If resolving or connecting fails, the
            // method ends by returning null.
            Socket s = new Socket(dns, 80);
            String adress = s.getLocalAddress().getHostAddress();
            s.close();
            return adress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These read connectionFlags as of the last updateNetworkState, not the live network state.
     */
    public boolean isConnected() {
        return isMobile() || isWifi();
    }

    public boolean isFastMobile() {
        return (connectionFlags & NETWORK_MOBILE_FAST) == NETWORK_MOBILE_FAST;
    }

    public boolean isMobile() {
        return isFastMobile() || isSlowMobile();
    }

    public boolean isSlowMobile() {
        return (connectionFlags & NETWORK_MOBILE_SLOW) == NETWORK_MOBILE_SLOW;
    }

    public boolean isWifi() {
        return (connectionFlags & NETWORK_WIFI) == NETWORK_WIFI;
    }

    @Override
    public void onNetworkConnected() {
        // Only a false-to-true change sends the connected event, and only a true-to-false change
        // below sends the disconnected one. Repeated callbacks send nothing.
        if (!reachable) {
            reachable = true;
            sendConnectedBroadcast();
        }
    }

    @Override
    public void onNetworkDisconnected() {
        if (reachable) {
            reachable = false;
            sendDisconnectedBroadcast();
        }
    }

    public void onConnectivityChanged() {
        updateNetworkState();
    }

    public void unregister() {
        context.unregisterReceiver(connectivityReceiver);
    }

    /**
     * Check if the device is connected to a fast enough (not fast as wifi, WiFi is assume to be
     * fast enough) network.
     */
    public boolean isFastMobileNetwork() {
        // -1 means no connected mobile network. Any other subtype that is not GPRS or EDGE counts
        // as fast.
        if (getNetworkSubtype() == -1) {
            return false;
        }
        return !isSlowMobileNetwork();
    }

    /**
     * Returns the mobile network's TelephonyManager subtype only while its state is CONNECTED.
     * Returns -1 when the service, the mobile network info or the connection is missing.
     */
    public int getNetworkSubtype() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected;
        if (connectivityManager != null) {
            NetworkInfo mobileNetworkInfo =
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetworkInfo != null) {
                connected = mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
                if (connected) {
                    return mobileNetworkInfo.getSubtype();
                }
            }
        }
        return -1;
    }

    /**
     * Check if the device is connected to a slow enough network.
     */
    public boolean isSlowMobileNetwork() {
        int subtype = getNetworkSubtype();
        return subtype == TelephonyManager.NETWORK_TYPE_GPRS
                || subtype == TelephonyManager.NETWORK_TYPE_EDGE;
    }

    /**
     * Check if the device is connected to the wifi network.
     */
    public boolean isWifiNetworkConnected() {
        boolean connected = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo wifiNetworkInfo =
                    connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null) {
                connected = wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return connected;
    }

}
