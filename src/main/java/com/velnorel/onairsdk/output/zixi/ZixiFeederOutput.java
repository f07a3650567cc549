/*
 * Sends encoded audio and video frames to a native streaming library through JNI, either to its
 * own server protocol (plain, bonded across several NICs, or with RTMP forwarding) or to an RTMP
 * endpoint, and holds the native session handle in zixiPtr. The static block loads the library
 * once and caches the version and statistic array sizes, and create returns null if that failed.
 * Open, close, NIC updates and reconnects run in FIFO order on a background HandlerThread through
 * ZixiFeederHandler. Frame sends run on the caller's thread under ptrLock. A send that returns -4
 * queues one reconnect, which retries every reconnectTimeout ms until it succeeds, and results
 * reach the listener through Dispatcher on the thread that built this object.
 */
package com.velnorel.onairsdk.output.zixi;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velnorel.onairsdk.ZixiError;
import com.velnorel.onairsdk.camera.ZixiCameraPreset;
import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.output.ZixiOutput;
import com.velnorel.onairsdk.settings.VideoSettings;
import com.velnorel.onairsdk.settings.ZixiSettings;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

/**
 * Instances come only from create, so every one has the native library loaded behind it.
 */
public class ZixiFeederOutput implements ZixiOutput{

	/**
	 * The listener is not kept alive by this output; once it is collected, callbacks posted by
	 * Dispatcher are dropped.
	 */
	private final WeakReference<ZixiFeederEvents> eventsHandler;
	/**
	 * Native session handle, 0 when no session exists; written on the background thread after a
	 * successful connect, cleared in handleClose under ptrLock, and read by frame sends under the
	 * same lock.
	 */
	private long zixiPtr;
	/**
	 * Created lazily by maybeInitHandler on the first open, so close, updateLocalNics and a
	 * reconnect triggered by a send need open to have run first.
	 */
	private ZixiFeederHandler handler;
	private HandlerThread backThread;
	/**
	 * One of the ZIXI_HANDLE_TYPE values; it decides whether handleClose disconnects natively and
	 * whether handleReconnect calls the native reconnect.
	 */
	private int connectionType;
	/**
	 * Passed to the native connect calls as their callback object; it only clears the reconnect
	 * flags on connect and forwards bitrate changes, and it ignores every other event.
	 */
	private ZixiFeederEvents coreEvents = new ZixiFeederEvents() {
		@Override
		public void onConnected() {
			logMessage(4, "onConnected");
			// Clearing both flags lets a later -4 from a send start a fresh reconnect cycle.
			reconnecting = false;
			notifiedDisconnection = false;
		}

		@Override
		public void onChangeEncoderBitrate(int bitrate) {
			logMessage(4, "onChangeEncoderBitrate - " + bitrate);
			if(dispatcher != null) {
				logMessage(3, "onChangeEncoderBitrate - dispatching");
				// Forwarded through the dispatcher so the listener sees the new bitrate on the
				// constructing thread.
				dispatcher.onChangeEncoderBitrate(bitrate);
				logMessage(3, "onChangeEncoderBitrate - dispatching - done");
			}
			logMessage(3, "onChangeEncoderBitrate - done");
		}

		@Override
		public void onDisconnected() {
			// make nothing
		}

		@Override
		public void onReconnecting() {
			// make nothing
		}

		@Override
		public void onReconnected() {
			// make nothing
		}

		@Override
		public void onFileFinalized() {
			// make nothing here
		}

		@Override
		public void onFileTransferComplete(long fileSize) {
			// make nothing here
		}

		@Override
		public void onFailedToConnect(ZixiSettings settings, int zixi_ret) {
			// make nothing here
		}

		
	};
	/**
	 * Filled from the native library once at class load, or 0 when loading failed.
	 */
	static private int RAW_STATS_ARRAY_SIZE;
	static private int FILE_TRANSFER_STATS_ARRAY_SIZE;
	static private int RTMP_STATS_ARRAY_SIZE;
	static private int IP_ADDR_RAW_SIZE;
	private final static String TAG = "ZixiFeederOutput-Java";
	private final static String ERROR_VERSION = "ERROR";
	/**
	 * True only when loadLibrary and every native init call in the static block returned without
	 * throwing.
	 */
	final static private boolean HAVE_NATIVE;
	final static private String ZIXI_CORE_VERSION;
	/**
	 * Set by the first failing send and cleared by onConnected or a successful reconnect; it gates
	 * maybeStartReconnection so one outage queues one reconnect.
	 */
	private boolean notifiedDisconnection;
	/**
	 * Guards the transitions of notifiedDisconnection and reconnecting between frame threads and
	 * the background thread.
	 */
	private Object disconnectedLock;
	/**
	 * Serializes native calls that use zixiPtr against handleClose taking and clearing it.
	 */
	private final Object ptrLock = new Object();
	/**
	 * Delay between failed reconnect attempts in handleReconnect.
	 */
	private int reconnectTimeout = RECONNECT_TIMEOUT_DEFAULT_MS; // ms
	private static final boolean LOG_PTS = false;
	public static final int RECONNECT_TIMEOUT_DEFAULT_MS = 1000;
	/**
	 * Posts listener events to the thread that constructed this object.
	 */
	private Dispatcher dispatcher;
	private boolean reconnecting;
	private ZixiLogEvents logEvents;
	private boolean active;
	/**
	 * NIC names for bonding, taken from settings in bonded modes or from handleUpdateLocalNics;
	 * nicsCount and checkBondStatus return 0 while it is null.
	 */
	private String[] localNics;
	private long ttlAudioFrames;
	private long ttlVideoFrames;

	/**
	 * Queries the native library directly instead of reading the cached RTMP_STATS_ARRAY_SIZE.
	 */
	public static int rtmpStatsArraySize() {
		return zixiGetRtmpStatsArraySize();
	}
	
	static { 
		Log.d(TAG, "static initialize - started");
		boolean haveNative = false;
		String zixiVersion = ERROR_VERSION;
		// All native steps share one try, so any Throwable, including an UnsatisfiedLinkError from
		// loadLibrary, leaves HAVE_NATIVE false and the version as ERROR.
		try {
			// Must come first, because the static native calls that follow are bound from this
			// library.
			System.loadLibrary("jwrapper");
			Log.d(TAG, "loaded core lib");
			zixiStaticInit();
			zixiVersion = initVersion();
			initStatisticArraySizes();
			haveNative = true;		
			
			Log.d(TAG, "static initialize - done OK");
		} catch (Throwable t) {
			// Resets any sizes already set before the failure, so all four read 0 together.
			RAW_STATS_ARRAY_SIZE = 0;
			FILE_TRANSFER_STATS_ARRAY_SIZE = 0;
			IP_ADDR_RAW_SIZE = 0;
			RTMP_STATS_ARRAY_SIZE = 0;
			Log.e(TAG, "static initialize - failed to load core lib" + t.getMessage());	
		}
		
		// The finals are assigned once after the try so that both paths define them.
		HAVE_NATIVE = haveNative;
		ZIXI_CORE_VERSION = zixiVersion;
		Log.i(TAG, "Zixi core version " + ZIXI_CORE_VERSION);
	}
	
	public static int zixiStatsArraySize() {
		return zixiGetRawStatsArraySize();
	}

	public static int ipAddrRawSize() {
		return zixiGetRawIpArraySize();
	}
	
	public static String getZixiVersion() {
		// When the library loaded but zixiVersion returned nonzero, this still returns
		// ERROR_VERSION.
		return HAVE_NATIVE ? ZIXI_CORE_VERSION : "Failed to load zixi core!!!";
	}
	

    /**
     * Handle types; UNINIT before any connection and again after handleClose.
     */
    public final static int UNINIT = -1;
    public final static int ZIXI_OUT = 0;
    public final static int ZIXI_OUT_RTMP_FWD = 1;
    public final static int ZIXI_OUT_BONDEDED = 2;
    public final static int ZIXI_OUT_BONDEDED_RTMP_FWD = 3;
    public final static int ZIXI_FILE_TRANSFER = 4;
    public final static int ZIXI_FILE_STORE_AND_FORWARD = 5;
    public final static int ZIXI_OUT_RTMP_NATIVE = 6;
	
    /**
     * Lint restricts ints annotated with this to the constants listed.
     */
    @IntDef({UNINIT, ZIXI_OUT, ZIXI_OUT_RTMP_FWD, ZIXI_OUT_BONDEDED, ZIXI_OUT_BONDEDED_RTMP_FWD,
    	ZIXI_FILE_TRANSFER, ZIXI_FILE_STORE_AND_FORWARD, ZIXI_OUT_RTMP_NATIVE})
    public @interface ZIXI_HANDLE_TYPE{}
    
    
	private static void initStatisticArraySizes() {
		RAW_STATS_ARRAY_SIZE = zixiGetRawStatsArraySize();
		FILE_TRANSFER_STATS_ARRAY_SIZE = zixiGetFileTransferStatsArraySize();
		RTMP_STATS_ARRAY_SIZE = zixiGetRtmpStatsArraySize();
		IP_ADDR_RAW_SIZE = zixiGetRawIpArraySize();
	}

	@NonNull
	private static String initVersion() {

		int[] version = new int[zixiGetVersionArraySize()];
		int ret = zixiVersion(version);
		String zixiVersion = ERROR_VERSION;
		if(ret == 0) {
			zixiVersion = String.format("%d.%d.%d.%d", version[0], version[1], version[2], version[3]);
		}
		return zixiVersion;
	}

	/**
	 * Character count passed next to each string to the native calls, with 0 for null.
	 */
	private static int strlen(@Nullable String string) {
		return string != null ? string.length() : 0;
	}

	@Nullable
	public static ZixiFeederOutput create(@Nullable ZixiFeederEvents eventsHandler,
									@Nullable ZixiLogEvents logEvents) {
		// Returns null when the library is missing, so callers must check the result.
		return HAVE_NATIVE ? new ZixiFeederOutput(eventsHandler, logEvents) : null;
	}
	
	/**
	 * Messages are dropped when no log listener was given; this class uses levels 3, 4 and 5.
	 */
	private void logMessage(int level, String msg) {
		if(logEvents != null) {
			logEvents.logMessage(level, TAG, msg);
		}
	}
	
	
	
	private ZixiFeederOutput(@Nullable ZixiFeederEvents eventsHandler,
							 @Nullable ZixiLogEvents logEvents) {

		this.eventsHandler = new WeakReference<>(eventsHandler);
		this.logEvents = logEvents;
		// new Handler() binds to the calling thread's Looper, so the constructing thread needs
		// one, and every listener callback runs there.
		this.dispatcher = new Dispatcher(new Handler());
		connectionType = UNINIT;
		disconnectedLock = new Object();
		reconnecting = false;
		notifiedDisconnection = false;
		active = false;
		localNics = null;
	}
	
	@Override
	public boolean open(Object settings) {
		boolean res = false;
		if(settings instanceof ZixiSettings) {
			ttlVideoFrames = 0;
			ttlAudioFrames = 0;
			ZixiSettings zixiSettings = (ZixiSettings) settings;
			// The handler must exist before the open message can be posted.
			maybeInitHandler();
			handler.open(zixiSettings);
			res = true;
		}
		return res;
	}

	/**
	 * Idempotent; the thread and handler are kept after close, so a later open reuses them.
	 */
	private void maybeInitHandler() {
		if(backThread == null) {
			logMessage(3, "maybeInitHandler -> creating back thread");
			backThread = new HandlerThread("ZixiFeeder");
			backThread.start();
		}
		if(handler == null) {
			logMessage(3, "maybeInitHandler -> creating handler");
			handler = new ZixiFeederHandler(backThread.getLooper());
		}
	}

	@Override
	public void audioFrame(byte[] data, int len, long pts) {
		int status;
		synchronized (ptrLock) {
			// Holding ptrLock means handleClose cannot take and disconnect the handle while this
			// send is running.
			status = zixiSendAudioFrame(zixiPtr, data, len, pts);
		}
		// Per the native contract, -4 means the session must be rebuilt.
		if(status == -4) {
			maybeStartReconnection();
		}
	}

	@Override
	public void close() {
		logMessage(4, "close");
		// Queued behind any earlier open, so the disconnect runs after that connect attempt has
		// finished.
		handler.close();
	}

	@Override
	public void videoFrame(byte[] data, int len, long pts, long dts) {
		int status;
		synchronized (ptrLock) {
			status = zixiSendVideoFrame(zixiPtr, data, len, pts, dts);
		}
		if(status == -4) {
			maybeStartReconnection();
		}
	}

	/*
	This serve as a locking mechanism. if we don't lock, we will get a lot of video and audio frames
	in this case disconnected, and will try to hit reconnection logic lots of times.
	So the first one that will be processed will do the work of
	 reconnecting, some time will pass, and we will hit this race multiple times making logic bad
	 this fixes this using state flag and a lock
	 */
	private void maybeStartReconnection() {
		// The unlocked check is a fast path, so frames arriving during an outage skip the lock;
		// the second check inside the lock lets only one thread win.
		if(!notifiedDisconnection) {
			boolean dispatchReconnecting = false;
			synchronized (disconnectedLock) {
				if(!notifiedDisconnection) {
					logMessage(5, "maybeStartReconnection -> reconnecting!");
					notifiedDisconnection = true;
					reconnecting = true;
					// Queued inside the lock so exactly one reconnect message starts per outage.
					handler.reconnect();
					dispatchReconnecting = true;
				}
			}
			// The listener is notified outside the lock to keep the locked section short.
			if(dispatchReconnecting) {
				logMessage(3, "maybeStartReconnection -> reconnecting dispatch");
				dispatcher.onReconnecting();
				logMessage(3, "maybeStartReconnection -> reconnecting dispatch done");
			}
		}
	}

	@Override
	public void videoHeadersChanged(byte[] vps, byte[] sps, byte[] pps) {
		logMessage(4, "videoHeadersChanged");
		// A null pps means HEVC, where sps carries all parameter sets; for H264 with a 25-byte sps
		// and a 4-byte pps both go through, and for HEVC pps is sent as null with length 0.
		if(pps != null) {
			logMessage(3, "videoHeadersChanged - H264 |sps| = " + sps.length + " |pps| = " + pps.length);
			synchronized (ptrLock) {
				zixiSetSpsPps(zixiPtr, sps, sps.length, pps, pps.length);
			}
		} else {
			logMessage(3, "videoHeadersChanged - HEVC |v/s/pps| = " + sps.length);
			synchronized (ptrLock) {
				zixiSetSpsPps(zixiPtr, sps, sps.length, null, 0);
			}
		}
	}

	@Override
	public int updateLocalNics(String[] nics) {
		// Asynchronous; always returns 0 whether or not the update is applied.
		handler.updateLocalNics(nics);
		return 0;
	}

	@Override
	public int checkStatus(long[] rawStats, byte[] addr) {
		// The caller sizes rawStats and addr, for example from zixiStatsArraySize and
		// ipAddrRawSize; their lengths tell the native side how much it may write.
		return zixiCheckStatus(zixiPtr, rawStats, rawStats.length, addr, addr.length);
	}

	@Override
	public int nicsCount() {
		return localNics != null ? localNics.length : 0;
	}

	@Override
	public int checkBondStatus(int idx, long[] rawStats, byte[] addr) {
		// Returns 0 without a native call when there is no NIC list or no session.
		return localNics != null && zixiPtr != 0 ?
				zixiCheckBondStatus(zixiPtr, idx, rawStats, rawStats.length, addr) : 0;
	}

	/**
	 * Runs on backThread's Looper and turns calls into messages, so connect, disconnect, NIC
	 * updates and reconnects run off the caller's thread one at a time in order.
	 */
	private final class ZixiFeederHandler extends Handler implements ZixiOutput{

		private static final int MSG_ID_OPEN = 0;
		private static final int MSG_ID_CLOSE = 1;
		private static final int MSG_ID_UPDATE_NICS = 2;
		private static final int MSG_ID_RECONNECT = 3;

		ZixiFeederHandler(Looper looper) {
			super(looper);
		}

		@Override
		public boolean open(Object o) {
			Message msg = obtainMessage(MSG_ID_OPEN, o);
			sendMessage(msg);
			// True means only that the message is queued.
			return true;
		}

		@Override
		public void close() {
			sendEmptyMessage(MSG_ID_CLOSE);
		}

		public void reconnect() {
			sendEmptyMessage(MSG_ID_RECONNECT);
		}

		@Override
		public int updateLocalNics(String[] nics) {
			Message msg = obtainMessage(MSG_ID_UPDATE_NICS, nics);
			sendMessage(msg);
			return 0;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ID_OPEN:
					handleOpen((ZixiSettings) msg.obj);
					break;
				case MSG_ID_CLOSE:
					handleClose();
					// flush the queue
					removeMessages(MSG_ID_UPDATE_NICS);
					// Dropping pending NIC updates and delayed reconnect retries keeps them from
					// running against the cleared handle; open messages stay, so an open queued
					// after a close still runs.
					removeMessages(MSG_ID_RECONNECT);
					break;
				case MSG_ID_UPDATE_NICS:
					handleUpdateLocalNics((String[]) msg.obj);
					break;
				case MSG_ID_RECONNECT:
					handleReconnect();
					break;
			}
		}


		@Override
		public void videoFrame(byte[] data, int len, long pts, long dts) {
		}

		@Override
		public void audioFrame(byte[] data, int len, long pts) {
		}

		@Override
		public void videoHeadersChanged(byte[] vps, byte[] sps, byte[] pps) {

		}

		@Override
		public int checkStatus(long[] rawStats, byte[] addr) {
			return 0;
		}

		@Override
		public int nicsCount() {
			return 0;
		}

		@Override
		public int checkBondStatus(int idx, long[] rawStats, byte[] addr) {
			return 0;
		}
	}

	private void handleUpdateLocalNics(String[] nics) {
		// Runs on the background thread and is ignored without a session, so the list is stored
		// only while connected.
		if(zixiPtr != 0) {
			localNics = nics;
			zixiUpdateLocalNics(zixiPtr, nics, nics.length);
		}
	}

	private void handleOpen(ZixiSettings settings) {
		logMessage(4, "handleOpen");
		// A protocolId of 0 selects the library's own protocol, where fileSettings then picks live
		// out, store-and-forward or file transfer; any other id selects RTMP. For example, id 0
		// with non-null fileSettings whose storeAndForward is false goes to file transfer.
		if(settings.protocol.protocolId == 0) {
			if(settings.server.fileSettings == null) {
				logMessage(4, "handleOpen - zixi");
				handleOpenZixiOut(settings);
				// zixi out
			} else if(settings.server.fileSettings.storeAndForward){ // file out
				logMessage(4, "handleOpen - store and forward");
				handleOpenStoreAndForward(settings);
			} else {
				logMessage(4, "handleOpen - file transfer");
				handleOpenFileTransfer(settings);
			}
		} else { // rtmp out 
			logMessage(4, "handleOpen - rtmp");
			handleOpenRtmpOut(settings);
		}
		logMessage(4, "handleOpen - done");
	}

	private void handleClose() {
		logMessage(4, "handleClose");
		// The file modes skip the native disconnect; every other type, UNINIT included, goes
		// through it.
		if(connectionType != ZIXI_FILE_STORE_AND_FORWARD && connectionType != ZIXI_FILE_TRANSFER) {
			logMessage(3, "handleClose - native");
			long ptr;
			// The handle is swapped to 0 under the lock, and zixiDisconnect runs outside it, so
			// frame senders neither use the old handle nor wait for teardown.
			synchronized (ptrLock) {
				ptr = zixiPtr;
				zixiPtr = 0;
			}
			zixiDisconnect(ptr);
			// Reset so that a later handleReconnect falls into its default branch.
			connectionType = UNINIT;
			logMessage(3, "handleClose - native - done");
		}
		logMessage(3, "handleClose - done");
	}

	/*
	on reconnect event try to reconnect, and if so - notify, if failed try to "schedule"
	this will be called on non UI thread
	 */
	private void handleReconnect() {
		logMessage(4, "handleReconnect");
		int ret ;
		// Only the live streaming types call the native reconnect; UNINIT and the file types get
		// -1, which takes the retry branch.
		switch (connectionType) {
			case ZIXI_OUT:
			case ZIXI_OUT_BONDEDED:
			case ZIXI_OUT_BONDEDED_RTMP_FWD:
			case ZIXI_OUT_RTMP_FWD:
			case ZIXI_OUT_RTMP_NATIVE:
				ret = zixiReconnect(zixiPtr);
				break;
			default:
				ret = -1;
		}


		if(ret == 0) {
			// The flags are cleared under the lock so the next -4 from a send starts a new cycle.
			synchronized (disconnectedLock) {
				reconnecting = false;
				notifiedDisconnection = false;
			}
			logMessage(4, "handleReconnect - dispatching reconnected");
			dispatcher.onReconnected();
			logMessage(3, "handleReconnect - dispatching reconnected - done");
		} else {
			logMessage(3, "handleReconnect - failed " + ZixiError.toString(ret) + " retry in " + reconnectTimeout
				 + " ms");
			// The retry is posted on the same handler, so a later close removes it; with the
			// default 1000 ms there is one attempt per second.
			handler.sendEmptyMessageDelayed(ZixiFeederHandler.MSG_ID_RECONNECT, reconnectTimeout);
		}
	}
	
	private void handleOpenRtmpOut(@NonNull ZixiSettings settings) {
		logMessage(4, "handleOpenRtmpOut");

		// The preset supplies the width, height and fps passed to the native connect.
		ZixiCameraPreset preset = VideoSettings.PRESETS(settings.video.frameSizePreset);
		// One-element out-parameter that receives the native handle.
		long[] handleWrapper = new long[1];
		// sendCoreStats is always true, and hevc is true only when encoderType is 1.
		int ret = zixiConnectRtmp(handleWrapper, settings.rtmp.streamName, 
				strlen(settings.rtmp.streamName), settings.rtmp.URL, strlen(settings.rtmp.URL), 
				settings.rtmp.password, strlen(settings.rtmp.password), settings.rtmp.username, 
				strlen(settings.rtmp.username), settings.video.bitrate, preset.width, preset.height, preset.fps, 
				settings.video.timecodeInsertion, settings.audio.sampleRate, settings.audio.bitrate, 
				settings.video.gop, settings.advanced.h264level, settings.advanced.h264profile, 
				true, coreEvents, settings.video.encoderType == 1
		);
		if(ret == 0) {
			// The handle is stored only on success; on failure zixiPtr keeps its previous value.
			zixiPtr = handleWrapper[0];
			active = true;
			connectionType = ZIXI_OUT_RTMP_NATIVE;
			logMessage(4, "handleOpenRtmpOut - OK");
			if(dispatcher != null) {
				logMessage(3, "handleOpenRtmpOut - dispatching");
				dispatcher.onConnected();
				logMessage(3, "handleOpenRtmpOut - dispatching - done");
			}
		} else {
			logMessage(5, "handleOpenRtmpOut - failed to connect " + ZixiError.toString(ret) + " [" + ret + "]");
			active = false;
			if(dispatcher != null) {
				logMessage(5, "handleOpenRtmpOut - dispatching");
				dispatcher.onFailedToConnect(settings, ret);
				logMessage(5, "handleOpenRtmpOut - dispatching - done");
			}
		}
		logMessage(4, "handleOpenRtmpOut - done");
	}

	/**
	 * Display text for logging only; ZIXI_OUT_RTMP_NATIVE falls through to UNINIT, so both return
	 * "Unknown".
	 */
	private static String connectionTypeToStr(@ZIXI_HANDLE_TYPE int type) {
		String value = "Unknown";
		switch (type) {
			case ZIXI_FILE_STORE_AND_FORWARD:
				value = "store and forward";
				break;

			case ZIXI_OUT:
				value = "Zixi";
				break;
			case ZIXI_FILE_TRANSFER:
				value = "filed transfer";
				break;



			case ZIXI_OUT_BONDEDED:
				value = "Zixi bonded";
				break;

			case ZIXI_OUT_RTMP_FWD:
				value = "Zixi + RTMP fwd";
				break;

			case ZIXI_OUT_BONDEDED_RTMP_FWD:
				value = "Zixi bonded + RTMP fwd";
				break;

			case ZIXI_OUT_RTMP_NATIVE:

			case UNINIT:
				break;
		}
		return value;
	}

	private void handleOpenZixiOut(ZixiSettings settings) {
		logMessage(4, "handleOpenZixiOut");
		// 1 when an RTMP forward is configured, otherwise 0; it is used only as a flag.
		int rtmpFwdIdx = settings.server.rtmpFwd != null ? 1 : 0;
		@ZIXI_HANDLE_TYPE int connectionType;
		localNics = null;
		// bonding with a forward gives ZIXI_OUT_BONDEDED_RTMP_FWD, bonding alone gives
		// ZIXI_OUT_BONDEDED, a forward alone gives ZIXI_OUT_RTMP_FWD, and neither gives ZIXI_OUT.
		connectionType = ZIXI_OUT;
		if(settings.server.bonding) {
			if(rtmpFwdIdx != 0) {
				connectionType = ZIXI_OUT_BONDEDED_RTMP_FWD;
			} else {
				connectionType = ZIXI_OUT_BONDEDED;
			}
			localNics = settings.server.nics;
		} else if(rtmpFwdIdx != 0){
			connectionType = ZIXI_OUT_RTMP_FWD;
		}
		logMessage(4, "handleOpenZixiOut - " + connectionTypeToStr(connectionType) + " v/a bitrates [" +
				settings.video.bitrate + "/" + settings.audio.bitrate + "]");
		// The local shadows the field and is copied to it before connecting, so the field holds
		// the type even when the connect fails.
		this.connectionType = connectionType;

		long[] handleWrapper = new long[1];
		ZixiCameraPreset preset = VideoSettings.PRESETS(settings.video.frameSizePreset);
		// The NIC list and its count go to the native side only when bonding, otherwise null and
		// 0; forward strings are likewise null and 0 without a forward.
		int ret = zixiConnect(handleWrapper, settings.server.userName, 
				strlen(settings.server.userName), settings.server.password, 
				strlen(settings.server.password), settings.server.latency, 
				settings.server.port, settings.server.channelName, 
				strlen(settings.server.channelName), settings.server.hostName, 
				strlen(settings.server.hostName), settings.server.bonding ? localNics : null,
				settings.server.bonding ? localNics.length : 0,
				rtmpFwdIdx != 0 ? settings.server.rtmpFwd.streamName : null,
				rtmpFwdIdx != 0 ? strlen(settings.server.rtmpFwd.streamName) : 0,
				rtmpFwdIdx != 0 ? settings.server.rtmpFwd.URL : null,
				rtmpFwdIdx != 0 ? strlen(settings.server.rtmpFwd.URL) : 0, settings.video.bitrate,
				preset.width, preset.height, preset.fps, settings.advanced.timeCodeInsertion,
				settings.audio.sampleRate, settings.audio.bitrate,
				settings.advanced.h264level, settings.advanced.h264profile,
				coreEvents, true, settings.video.encoderType == 1);
		if(ret == 0) {

			logMessage(4, "handleOpenZixiOut - connected");
			zixiPtr = handleWrapper[0];
			active = true;
			if(dispatcher != null) {
				logMessage(3, "handleOpenZixiOut - dispatching");
				dispatcher.onConnected();
				logMessage(3, "handleOpenZixiOut - dispatching - done");
			}
		} else {
			active = false;
			logMessage(5, "handleOpenZixiOut - failed to conenct " + ZixiError.formatToError(ret));
			if(dispatcher != null) {
				logMessage(3, "handleOpenZixiOut - dispatching - done");
				dispatcher.onFailedToConnect(settings, ret);
				logMessage(3, "handleOpenZixiOut - dispatching - done");
			}
		}
		logMessage(4, "handleOpenZixiOut - done");
	}

	private void handleOpenStoreAndForward(ZixiSettings settings) {

	}

	private void handleOpenFileTransfer(ZixiSettings settings) {

	}

	/**
	 * Each event is posted to the constructing thread, and the weak listener is checked when the
	 * runnable runs, so an event is dropped if the listener was collected in between.
	 */
	private final class Dispatcher implements ZixiFeederEvents {
		private Handler handler;
		
		Dispatcher(Handler handler) {
			this.handler = handler;
		}
		
		@Override
		public void onConnected() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(eventsHandler != null && eventsHandler.get() != null) {
						eventsHandler.get().onConnected();
					}
				}
			});
		}

		@Override
		public void onDisconnected() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(eventsHandler != null && eventsHandler.get() != null) {
						eventsHandler.get().onDisconnected();
					}
				}
			});
		}

		@Override
		public void onChangeEncoderBitrate(int bitrate) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(eventsHandler != null && eventsHandler.get() != null) {
						eventsHandler.get().onChangeEncoderBitrate(bitrate);
					}
				}
			});
		}

		@Override
		public void onReconnecting() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(eventsHandler != null && eventsHandler.get() != null) {
						eventsHandler.get().onReconnecting();
					}
				}
			});
		}

		@Override
		public void onReconnected() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(eventsHandler != null && eventsHandler.get() != null) {
						eventsHandler.get().onReconnected();
					}
				}
			});
		}

		@Override
		public void onFileFinalized() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(eventsHandler != null && eventsHandler.get() != null) {
						eventsHandler.get().onFileFinalized();
					}
				}
			});
		}

		@Override
		public void onFileTransferComplete(final long fileSize) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(eventsHandler != null && eventsHandler.get() != null) {
						eventsHandler.get().onFileTransferComplete(fileSize);
					}
				}
			});
		}


		@Override
		public void onFailedToConnect(final ZixiSettings settings, final int zixi_ret) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(eventsHandler != null && eventsHandler.get() != null) {
						eventsHandler.get().onFailedToConnect(settings, zixi_ret);
					}
				}
			});
		}
	}

	/**
	 * Implemented in the jwrapper library loaded by the static block; the session-level calls take
	 * the handle p produced by zixiConnect or zixiConnectRtmp.
	 */
	private static native void zixiStaticInit();

	private static native int zixiVersion(int[] version);

	private static native int zixiGetVersionArraySize();

	/**
	 * Public helpers callable without an instance; touching the class runs the static block that
	 * loads the library.
	 */
	public static native int zixiGetH264ProfileLevel(byte[] csd, int flags, int[] out);
	public static native int zixiGetHEVCProfileLevel(byte[] vps, int spsLength, int[] out);

    /**
     * Returns 0 on success and writes the new session handle into p[0]; nonzero codes are reported
     * through ZixiError.
     */
    private native static int zixiConnect(long[] p, String userName, int userNameLength, String password, int passwordLength, int latencyMs,
                                          int port, String channelName, int channelNameLength, String hostName, int hostNameLength, @Nullable String[] nics, 
                                          int nicCount, @Nullable String rtmpFwdStreamName, int rtmpFwdStreamNameLength, @Nullable String rtmpFwdUrl, 
                                          int rtmpFwdUrlLength, int initialBitrate, int width, int height, int fps, boolean timeCodeInsertion, 
                                          int audioSampleRate, int aBitrate, int h264level, int h264profile, ZixiFeederEvents feederEvents, 
                                          boolean sendCoreStats,
                                          boolean hevc);

	/**
	 * Same contract as zixiConnect: 0 on success with the handle in p[0].
	 */
	private native static int zixiConnectRtmp(final long[] p, String streamName, int streamNameLength, String url, 
											  int urlLength, String password, int passwordLength, String username, 
											  int usernameLength, int initialBitrate, int width, int height, int fps, 
											  boolean timeCodeInsertion, int audioSampleRate, int audioBitrate, int gop,
											  int h264level, int h264profile, boolean sendCoreStats, 
											  ZixiFeederEvents feederEvents, boolean hevc);
    
    private native static void zixiDisconnect(long p);

	private native static int zixiStoreAndForward(final long[] p, String username, int usernameLength, String password,
												  int passwordLength, String channelName, int channelNameLength, 
												  int latencyMs, int port, String hostName, int hostNameLength,
												  String outputDir, int outputDirLength, int maxDurationSeconds, 
												  int intervalSeconds, int maxTimePeriodHours, int maxSizeMB,
												  boolean sendAudio, boolean hevc
	);

	private native static int zixiFileTransfer(final long[] p, String username, int usernameLength, String password, 
											   int passwordLength, String channelName, int channelNameLength, 
											   int latencyMs, int port, String hostName, int hostNameLength, 
											   String fileName, int fileNameLength, FileDescriptor fd, 
											   boolean sendAudio, boolean sendStats, boolean hevc);
    
    /***
     * return 0 on success
     * return code of -4 means the connection must be rebuilt
     */
    private native static int zixiSendVideoFrame(long p, byte[] data, int length, long pts, long dts);

    /***
     * return 0 on success
     * return code of -4 means the connection must be rebuilt
     */    
    private native static int zixiSendAudioFrame(long p, byte[] data, int length, long pts);

	/**
	 * For HEVC the pps argument is null with length 0.
	 */
	private native static int zixiSetSpsPps(long p, byte[] sps, int spsLength, byte[] pps, int ppsLength);

	private static native int zixiCheckBondStatus(long p, int idx, long[] raw, int rawLength, byte[] addr);
	/**
	 * Returns a native status code, which is passed straight back to checkStatus callers.
	 */
	private static native int zixiCheckStatus(long p, long[] raw, int rawLength, byte[] addr, int addrLength);
	/**
	 * These four sizes are read once into the cached statics at class load, and the public size
	 * helpers call some of them again directly.
	 */
	private static native int zixiGetRawStatsArraySize();
	private static native int zixiGetFileTransferStatsArraySize();
	private static native int zixiGetRtmpStatsArraySize();
	private static native int zixiGetRawIpArraySize();
	private static native int zixiRtmpShouldDropRawFrame(long session);

	/**
	 * nicsCount must match the length of nics, as handleUpdateLocalNics passes it.
	 */
	private static native int zixiUpdateLocalNics(long p, String[] nics, int nicsCount);

	/**
	 * Returns 0 on success; any other value makes handleReconnect schedule another attempt.
	 */
	private native static int zixiReconnect(long p);

	private static native int zixiSetPtsZeroRealTime(long p, int basePtsSeconds, 
													 int basePtsFractions,
													 int realTimeStampSeconds, int realTimeStampFractions);

	private static native long nativeGetFileSize(FileDescriptor fd);

	private static native int zixiFinalizeFile(long p);


}
