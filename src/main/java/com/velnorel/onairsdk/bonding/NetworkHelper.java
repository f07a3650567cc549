/*
 * Tracks which of three internal network kinds (Ethernet, WiFi, mobile) the device supports and
 * has up, and which IPv4 address each one holds, and reports address lists to a weakly held
 * listener. create builds the helper, and initialize reads the current networks through
 * ConnectivityManager, then requests WiFi and, when a SIM is present, cellular networks whose
 * callbacks lead to onNetworkAvailable. Each such event, or a call to onConnectivityChanged,
 * reruns setNetworks and then getIps. getIps scans the interfaces, records each address against a
 * type guessed from the interface name, and has commitIpChanges publish a snapshot under a lock.
 * getNetworkDescriptions turns that snapshot into NetworkDescription objects, and terminate
 * unregisters the callbacks and drops the listener.
 */
package com.velnorel.onairsdk.bonding;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.RequiresPermission;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velnorel.onairsdk.events.ZixiLogEvents;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

public class NetworkHelper {
	//Interface for communication with the client
	public interface INetworkHelperEvents {
		//Reports the current non-loopback IPv4 addresses
		//Null means none are available
		void onNetworkChanged(String[] ip);
	}


	/**
	 * These codes are also indices into RuntimeHolder's per-type array, so they must stay in
	 * 0..NETWORK_TYPES-1.
	 */
	private static final int NETWORK_TYPE_ETHERNET = 0;
	private static final int NETWORK_TYPE_WIFI = 1;
	private static final int NETWORK_TYPE_MOBILE = 2;
	private static final int NETWORK_TYPES = 3;

	/**
	 * Per-type support, availability and address state, written by setNetworks and getIps and read
	 * by the have and connected queries.
	 */
	private RuntimeHolder mRuntimeHolder;
	/**
	 * Held weakly; once the Context is collected, initialize returns false, onNetworkAvailable and
	 * onConnectivityChanged do nothing, and terminate cannot unregister.
	 */
	private WeakReference<Context> mContext;
	/**
	 * The WiFi and cellular requests use separate callback objects so that terminate can
	 * unregister each one on its own.
	 */
	private NetworkHandler mHandler;
	private NetworkHandler mCellHandler;
	private final WeakReference<INetworkHelperEvents> mEventsHandler;

	/**
	 * Set by initialize when no usable SIM is found; setNetworks then reports mobile as neither
	 * supported nor available.
	 */
	private boolean mForceNoCell;
	private NetworkRequest mWifiRequest;
	private NetworkRequest mCellRequest;
	private WeakReference<ZixiLogEvents> mLogEvents;
	private static final String TAG = NetworkHelper.class.getSimpleName();
	private int mNowActive = 0;
	/**
	 * Starts true so that the first getNetworkDescriptions call builds descriptions rather than
	 * returning its argument.
	 */
	private boolean mChangedSinceLastPoll = true;
	
	private NetworkHelper(final Context context, INetworkHelperEvents eventsHandler) {
		mContext = new WeakReference<>(context);
		mHandler = new NetworkHandler(this);
		mCellHandler = new NetworkHandler(this);
		mEventsHandler = new WeakReference<INetworkHelperEvents>(eventsHandler);
		mRuntimeHolder = new RuntimeHolder();
	}
	
	/**
	 * Messages are dropped when no log sink is attached or the sink has been collected.
	 */
	private void logMessage(int level, String message) {
		if (mLogEvents != null && mLogEvents.get() != null) {
			mLogEvents.get().logMessage(level, TAG, message);
		}
	}

	/**
	 * Returns the internal type whose recorded address equals ip exactly, or -1 when there is no
	 * match.
	 */
	public int getTypeByIp(String ip) {
		int ret = -1;
		if (mRuntimeHolder != null) {
			ret = mRuntimeHolder.getTypeByIp(ip);
		}
		return ret;
	}
	
	/**
	 * The weak back-reference lets the system hold this callback without keeping the helper alive;
	 * only onAvailable is passed on to the helper.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static class NetworkHandler extends ConnectivityManager.NetworkCallback {
		private WeakReference<NetworkHelper> mNetHelper;
		public NetworkHandler(NetworkHelper helper) {
			mNetHelper = new WeakReference<NetworkHelper>(helper);
		}
		
		@RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
		@Override
		public void onAvailable(Network network) {
			super.onAvailable(network);
			if (null != mNetHelper && null != mNetHelper.get()) {
				mNetHelper.get().onNetworkAvailable(network);
			}
		}
		
		@Override
		public void onLosing(Network network, int maxMsToLive) {
			super.onLosing(network, maxMsToLive);
		}
		
		@Override
		public void onLost(Network network) {
			super.onLost(network);
		}

		
	}
	
	/**
	 * A new network triggers a full rescan rather than an update for that one network, and the
	 * listener then receives the whole current address list, which is null when there is none.
	 */
	@RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
	private void onNetworkAvailable(Network network) {
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			Context context = mContext.get();
			ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getNetworkInfo(network);
				if (ni != null) {
					logMessage(Log.INFO, "onNetworkAvailable " + cm.getNetworkInfo(network).toString());
				}
				setNetworks(cm);
				if (mEventsHandler != null && mEventsHandler.get() != null) {
					mEventsHandler.get().onNetworkChanged(getIps());
				}
			} 
		}
		
	}
	
	/**
	 * Returns null when initialize fails because the Context is gone or there is no
	 * ConnectivityManager, and clears the listener reference first so the discarded instance
	 * reports nothing.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
	public static NetworkHelper create(Context context, INetworkHelperEvents eventsHandler) {
		NetworkHelper netHelper = new NetworkHelper(context, eventsHandler);
		if (!netHelper.initialize()) {
			netHelper.mEventsHandler.clear();
			netHelper = null;
		}
		return netHelper;
		
	}
	
	/**
	 * The have queries report that a type was seen among the networks or got an address; the
	 * connected queries report that it was connected or connecting at the last setNetworks.
	 */
	public boolean haveWifi() {
		return mRuntimeHolder.isSupported(NETWORK_TYPE_WIFI);
	}
	
	public boolean connectedToWifi() {
		return mRuntimeHolder.isAvailable(NETWORK_TYPE_WIFI);
	}
	
	public boolean haveEthernet() {
		return mRuntimeHolder.isSupported(NETWORK_TYPE_ETHERNET);
	}
	
	public boolean connectedToEthernet() {
		return mRuntimeHolder.isAvailable(NETWORK_TYPE_ETHERNET);
	}
	
	public boolean haveCell() {
		return mRuntimeHolder.isSupported(NETWORK_TYPE_MOBILE);
	}
	
	public boolean connectedToCell() {
		return mRuntimeHolder.isAvailable(NETWORK_TYPE_MOBILE);
	}
	
	/**
	 * Both callbacks are unregistered only while the Context is still reachable; otherwise only
	 * the listener is cleared.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void terminate() {
		Context context = mContext.get();
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			cm.unregisterNetworkCallback(mHandler);
			if (mCellRequest != null) {
				cm.unregisterNetworkCallback(mCellHandler);
			}
			mWifiRequest = null;
			mCellRequest = null;
		}
		if (null != mEventsHandler) {
			mEventsHandler.clear();
		}
	}
	
	/**
	 * A SIM in any state other than absent or unknown counts as cellular support.
	 */
	private boolean haveCellSupport() {
		TelephonyManager tm = (TelephonyManager) mContext.get().getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT &&
				tm.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN;
	}
	
	/*
	 * Reads the current networks and requests cellular (only when a SIM is present) and WiFi networks
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
	private boolean initialize() {
		boolean init = false;
		Context context;
		if (null != (context = mContext.get()))
		{
			// This must run before setNetworks, which reads mForceNoCell to hide mobile networks.
			mForceNoCell = !haveCellSupport();
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				// State is filled in synchronously before any callback fires, so queries made
				// right after create reflect the current networks.
				setNetworks(connectivityManager);
				NetworkRequest.Builder reqBuilder;
				if (!mForceNoCell) {
					reqBuilder = new NetworkRequest.Builder();
					reqBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
					reqBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
					mCellRequest = reqBuilder.build();
					// requestNetwork asks the system to bring up a matching network and calls
					// onAvailable when one is ready, rather than only watching for one.
					connectivityManager.requestNetwork(mCellRequest, mCellHandler);
				} else {
					mCellRequest = null;
				}
				reqBuilder = new NetworkRequest.Builder();
				reqBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				reqBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
				mWifiRequest = reqBuilder.build();
				connectivityManager.requestNetwork(mWifiRequest, mHandler);
				init = true;
			}
		}
		return init;
	}
	
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
	private void setNetworks(ConnectivityManager connectivityManager) {
		NetworkInfo ni = null;
		Network[] networks = connectivityManager.getAllNetworks();
		int typeAndroid;
		int nowActive = 0;
		
		for (int t = 0; t < NETWORK_TYPES; t++) {
			mRuntimeHolder.setAvailable(t, false);
		}
		for (int i = 0; i < networks.length; i++) {
			ni = connectivityManager.getNetworkInfo(networks[i]);
			if (ni != null) {
				typeAndroid = androidToInternalType(ni.getType());
				if (typeAndroid == NETWORK_TYPE_MOBILE && mForceNoCell) {
					mRuntimeHolder.setAvailable(NETWORK_TYPE_MOBILE, false);
					mRuntimeHolder.setSupported(NETWORK_TYPE_MOBILE, false);
				}
				else if (typeAndroid != NETWORK_TYPE_MOBILE) {
					mRuntimeHolder.setSupported(typeAndroid, true);
					// When two networks share a type, the later one overwrites availability; e.g.
					// a connected WiFi followed by a disconnected WiFi leaves WiFi unavailable.
					mRuntimeHolder.setAvailable(typeAndroid, ni.isConnectedOrConnecting());
				} else if (typeAndroid == NETWORK_TYPE_MOBILE && !mForceNoCell) {
					mRuntimeHolder.setAvailable(typeAndroid, ni.isConnectedOrConnecting());
					mRuntimeHolder.setSupported(NETWORK_TYPE_MOBILE, true);
				}
				// Counts each network whose type is available once that network has been handled,
				// so two connected WiFi networks add 2.
				if (mRuntimeHolder.isAvailable(typeAndroid)) {
					nowActive++;
				}
			}
		}
		// Marks the state as changed so that the next getNetworkDescriptions rebuilds from the
		// snapshot.
		mChangedSinceLastPoll = true;
		mNowActive = nowActive;

	}
	
	/**
	 * Only WiFi and Ethernet map to their own codes; every other Android network type is treated
	 * as mobile.
	 */
	private static int androidToInternalType(int typeAndroid) {
		int typeInternal = NETWORK_TYPE_MOBILE;
		switch (typeAndroid) 
		{
			case ConnectivityManager.TYPE_WIFI:
				typeInternal = NETWORK_TYPE_WIFI;
				break;
			case ConnectivityManager.TYPE_ETHERNET:
				typeInternal = NETWORK_TYPE_ETHERNET;
				break;
			default:
				break;
		}
		
		return typeInternal;
	}
	
	/**
	 * Any code outside the three known types yields "Unknown".
	 */
	static String getInternalNameByType(int type) {
		String name = "Unknown";
		switch (type)
		{
		case NETWORK_TYPE_ETHERNET:
			name = "Ethernet";
			break;
		case NETWORK_TYPE_MOBILE:
			name = "Mobile";
			break;
		case NETWORK_TYPE_WIFI:
			name = "WiFi";
			break;
		}
		
		return name;
		
	}

	/**
	 * When the state has changed, returns descriptions built from the last commitIpChanges
	 * snapshot; otherwise returns oldNetworks unchanged. The result is null when the snapshot is
	 * empty or has not been taken yet.
	 */
	public NetworkDescription [] getNetworkDescriptions(NetworkDescription[] oldNetworks) {
		NetworkDescription[] currNetworks = null;
		if (mChangedSinceLastPoll) {
			currNetworks = mRuntimeHolder.getActiveDescription();
		} else {
			currNetworks = oldNetworks;
		}
		return currNetworks;
	}
	
	/**
	 * Collects every non-loopback IPv4 address on all interfaces and returns null when there is
	 * none; a SocketException ends the scan early, but the snapshot is still taken from whatever
	 * was recorded.
	 */
	public String[] getIps() {
		ArrayList<String> ips = new ArrayList<String>();
		try {
			for (NetworkInterface netIf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(netIf.getInetAddresses())) {
					if (!address.isLoopbackAddress()) { 
						if (address instanceof Inet4Address) {
							ips.add(address.getHostAddress());
							// An interface named "eth0" maps to Ethernet, "wlan0" to WiFi and
							// "rmnet0" to mobile; addresses of one type overwrite each other, so
							// the last one scanned is kept.
							mRuntimeHolder.setIp(netIf, address.getHostAddress());
						}
					}
				}
			}
		} catch (SocketException e) {
        }
		// This must follow the scan, because it copies the recorded addresses into the snapshot
		// that getNetworkDescriptions reads.
		mRuntimeHolder.commitIpChanges();
		if (ips.size() > 0) {
			String[] Ips = new String[ips.size()];
			ips.toArray(Ips);
			return Ips;
		} else {
			return null;
		}
	}

	
	/**
	 * Takes the same rescan-and-report path as onNetworkAvailable; the Intent is never read.
	 */
	@RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
	public void onConnectivityChanged(Intent intent) {
		if (android.os.Build.VERSION.SDK_INT >= 21 && mContext != null && mContext.get() != null) {
			setNetworks((ConnectivityManager) mContext.get().getSystemService(Context.CONNECTIVITY_SERVICE));
			if (mEventsHandler != null && mEventsHandler.get() != null) {
				mEventsHandler.get().onNetworkChanged(getIps());
			}
		}
	}
	
	/**
	 * Writes one line per type, e.g. "WiFi Supported [Active]" or "Mobile Unsupported", with no
	 * separator after mobile because it comes last.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("NetworkHelper: (").append(0).append("/").append(0).append(")\n\t");
		for (int i = 0; i < NETWORK_TYPES; i++) {
			sb.append(getInternalNameByType(i));
			if (mRuntimeHolder.isSupported(i)) {
				sb.append(" Supported [").append(mRuntimeHolder.isAvailable(i) ? "Active]" : "Inactive]");
			} else {
				sb.append(" Unsupported");
			}
			if (i != NETWORK_TYPE_MOBILE) {
				sb.append("\n\t");
			}
		}
		
		return sb.toString();
	}
	
	
	/**
	 * A mutable record for one type; type is its index in RuntimeHolder's live array, or the index
	 * it was copied from when it sits in a snapshot.
	 */
	private static class InternalNetworkInfo {
		String currIp;
		boolean supported;
		boolean available;  
		int type;

		public InternalNetworkInfo(int type) {
			this(type, false, false);
		}
		
		public InternalNetworkInfo(int type, boolean supported, boolean available) {
			this.supported = supported;
			this.available = available;
			this.type = type;
		}
		
		@Override
		public String toString() {
			return getInternalNameByType(type) + " - " + (currIp != null ? currIp : " - no ip");
		}
	}
	
	/**
	 * Holds the live per-type array, which is written without locking, and mLast, a snapshot array
	 * that is replaced as a whole under mLock, so getActive sees either the old array or the new
	 * one and never a partly filled one.
	 */
	private static class RuntimeHolder {
		private InternalNetworkInfo[] mInternalNetworkInfo;
		private Object mLock = new Object();
		ArrayList<InternalNetworkInfo> mNowActive = null; 
		InternalNetworkInfo[] mLast;
		
		public RuntimeHolder (){
			mInternalNetworkInfo = new InternalNetworkInfo[NETWORK_TYPES];
			for (int i = 0; i < NETWORK_TYPES; i++) {
				mInternalNetworkInfo[i] = new InternalNetworkInfo(i);
			}
		}
		
		/**
		 * Replaces the per-type array wholesale; the replacement needs NETWORK_TYPES non-null
		 * entries ordered by type, because the accessors index it directly.
		 */
		public void initialized(InternalNetworkInfo[] initializeWith) {
			mInternalNetworkInfo = initializeWith;
		}
		
		public InternalNetworkInfo[] getActive() {
			InternalNetworkInfo[] ret = null;
			synchronized (mLock) {
				ret = mLast;
			}
			return ret;
		}
		
		public boolean isSupported(int type) {
			return mInternalNetworkInfo[type].supported;
		}
		
		public boolean isAvailable(int type) {
			return mInternalNetworkInfo[type].available;
		}
		
		public void setAvailable(final int type, boolean available) {
			mInternalNetworkInfo[type].available = available;
		}
		
		public void setSupported(final int type, boolean supported) {
			mInternalNetworkInfo[type].supported = supported;
		}
		
		/**
		 * Classifies by interface name prefix: "eth" means Ethernet, "wlan" means WiFi, and every
		 * other name means mobile.
		 */
		private static int androidNetTypeToInfern(String name) {
			if (name.startsWith("eth")) {
				return NETWORK_TYPE_ETHERNET;
			} else if (name.startsWith("wlan")) {
				return NETWORK_TYPE_WIFI;
			} else {
				return NETWORK_TYPE_MOBILE;
			}
		}

		public void setIp(final NetworkInterface net, final String ip) {
			int internal = androidNetTypeToInfern(net.getName());
			if (internal != -1) {
				setIp(internal, ip);
			}
		}
		
		public void removeNet(final NetworkInterface net) {
			int internal = androidNetTypeToInfern(net.getName());
			if (internal != -1) {
				if (mInternalNetworkInfo[internal] != null && mInternalNetworkInfo[internal].supported) {
					mInternalNetworkInfo[internal].available = false;
					mInternalNetworkInfo[internal].currIp = null;
					Log.e(TAG, "network " + getInternalNameByType(internal) + " marked unused");
				}
			}
			
		}
		/**
		 * Recording an address also marks the type as supported, even if setNetworks never saw a
		 * network of that type.
		 */
		public void setIp(final int type, final String ip) {
			mInternalNetworkInfo[type].currIp = new String(ip);
			if (mInternalNetworkInfo[type] != null && !mInternalNetworkInfo[type].supported) {
				mInternalNetworkInfo[type].supported = true;
				Log.e(TAG, "network " + getInternalNameByType(type) + " marked as unsupported, got ip");
			}
		}
		
		/**
		 * Returns null for a type that is not marked supported, even if an address was recorded
		 * for it.
		 */
		public String getIp(int type) {
			return mInternalNetworkInfo[type].supported ? mInternalNetworkInfo[type].currIp : null;
		}
		
		public int getTypeByIp(String ip) {
			int ret = -1;
			if (mInternalNetworkInfo != null) {
				for (int i = 0; i < mInternalNetworkInfo.length; i++) {
					if (mInternalNetworkInfo[i].currIp != null && mInternalNetworkInfo[i].currIp.equals(ip)) {
						ret = mInternalNetworkInfo[i].type;
						break;
					}
				}
			}
			return ret;
		}
		
		/**
		 * The bitrate is always -1 here, and the type is taken from info, replacing the
		 * constructor argument.
		 */
		public static NetworkDescription descriptionFromInfo(final int type, final InternalNetworkInfo info) {
			NetworkDescription ret = new NetworkDescription(type);
			ret.type = info.type;
			ret.bitrate = -1;
			ret.ip = info.currIp;
			
			return ret;
		}
		
		/**
		 * Filters the snapshot against current availability, so a type that went down after the
		 * last commit is dropped; e.g. a snapshot of [WiFi, Mobile] with mobile now unavailable
		 * yields a single WiFi description.
		 */
		public NetworkDescription[] getActiveDescription() {
			NetworkDescription[] ret = null;
			InternalNetworkInfo[] now = getActive();
			if (now != null && now.length > 0) {
				ArrayList<NetworkDescription> netDescs = new ArrayList<NetworkDescription>();
				for (int i = 0; i < now.length; i++) {
					int type;
					if (isAvailable(type = now[i].type) && now[i] != null) {
						netDescs.add(descriptionFromInfo(type, now[i]));
					}
				}
				ret = new NetworkDescription[netDescs.size()];
				netDescs.toArray(ret);
			}
			return ret;
			
		}
		
		/**
		 * Takes fresh copies of each type that is supported, available and has an address, then
		 * publishes them as a new mLast array. Because these are copies, later setIp or
		 * setAvailable calls do not change the fields of the published snapshot.
		 */
		public void commitIpChanges() {
			int internal, activeIndex;
			if (mNowActive != null) {
				mNowActive.clear();				
			} else {
				mNowActive = new ArrayList<InternalNetworkInfo>();
			}
			activeIndex = 0;
			for (internal = 0; internal < NETWORK_TYPES; internal++) {
				if (mInternalNetworkInfo[internal].supported && mInternalNetworkInfo[internal].available &&
						mInternalNetworkInfo[internal].currIp != null) {
					mNowActive.add(new InternalNetworkInfo(internal, true, true));
					// activeIndex tracks the entry just added, so the copied address goes onto the
					// new record and not onto the live one.
					mNowActive.get(activeIndex).currIp = mInternalNetworkInfo[internal].currIp;
					activeIndex++;
				}
			}
			
			synchronized (mLock) {
				mLast = new InternalNetworkInfo[mNowActive.size()]; 
				for (int i = 0; i < mNowActive.size(); i++) {
					mLast[i] = mNowActive.get(i);
				}
			}
			printIntern();
		}
		
		//DEBUG
		@SuppressWarnings("unused")
		private void printIntern() {
			StringBuilder sb = new StringBuilder();
			if (mLast == null) {
				sb.append("Have nothing");
			} else {
				sb.append("Have " + mLast.length + " ips");
				for (int i = 0; i < mLast.length; i++) {
					sb.append("\t" + mLast[i].toString());
				}
			}
		}
		
	}
}
