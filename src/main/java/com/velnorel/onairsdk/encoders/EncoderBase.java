package com.velnorel.onairsdk.encoders;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.util.SimpleLock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Encoder base class 
 * 
 */
public abstract class EncoderBase extends Thread {

    private static final String TAG = "EncoderBase";

    /**
     * Software encoder names, used only as a fallback
     */
    protected static final String GOOGLE_H264_ENCODER = "OMX.google.h264.encoder";
    /**
     * getEncoderInfoIntern uses encoders with these names only when no other encoder matches the
     * type.
     */
    protected static final String GOOGLE_HEVC_ENCODER = "OMX.google.hevc.encoder";

    /**
     * Encoder initialization lock
     */
    protected SimpleLock mStartLock = new SimpleLock();
    /**
     * Handler to send control events to the encoder
     */
    protected Handler mHandler;
    /**
     * Media codec 
     */
    protected MediaCodec mEncoder;
    /**
     * Buffer information
     */
    protected MediaCodec.BufferInfo  mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Constructor
     *
     * @param name          Encoder name
     * @param logger        Logging information callback
     */
    public EncoderBase(String name, ZixiLogEvents logger) {
        mLogger  = new WeakReference<ZixiLogEvents>( logger );
        mReady   = false;
        mRunning = false;
        mName    = new String(name);
        setName(name);
    }
    /**
     * Set this encoder as initialized
     */
    protected void setReady() {
        mReady = true;
    }
    /**
     * @see Thread
     */
    @Override
    public void start() {
        // Blocks the caller until run() has set the handler and both flags, or until encoder
        // initialization has failed. The loop re-checks
        // after every wake, so an early or spurious wake does not end the wait.
        super.start();
        logMessage(Log.INFO, "started");
        mStartLock.lock();
        while (mInitFailed == false && (mHandler == null || mRunning == false || mReady == false)) {
            logMessage(Log.DEBUG, "start - wait");
            mStartLock.await();
            logMessage(Log.DEBUG, "start - wait done");
        }
        mStartLock.unlock();
        logMessage(Log.DEBUG, "start - unlocked");
    }
    /**
     * @see Thread
     */
    @Override
    public void run() {
        logMessage(Log.INFO, "running");
        // we are now running
        mRunning = true;
        // prepare for loop operation
        Looper.prepare();
        // initialize encoder
        if (onInitializeEncoder() == false) {
            // failed to initialize, quit the looper, wake waiters and exit
            Looper.myLooper().quit();
            mStartLock.lock();
            mInitFailed = true;
            mStartLock.signal();
            mStartLock.unlock();
            return;
        }
        // create encoder handler
        mHandler = getHandler(Looper.myLooper());
        // we are ready for events
        mReady = true;
        // signal start completed
        mStartLock.lock();
        logMessage(Log.DEBUG, "run - signal");
        mStartLock.signal();
        logMessage(Log.DEBUG, "run - signaled");
        mStartLock.unlock();
        // enter loop operation
        Looper.loop();
        // we are out of loop and no longer ready
        mReady = false;
        mHandler = null;
        // signal that we are done this far
        mStartLock.lock();
        mStartLock.signal();
        mStartLock.unlock();
        logMessage(Log.INFO, "run - done");
    }
    /**
     * Stop encoder
     */
    public void stopEncoder() {
        logMessage(Log.INFO, "stop");
        onStopEncoder();
    }
    /**
     * Wait for exit
     */
    protected void waitForEnd() {
        // Polls every 16 ms until run() clears mHandler. Interrupts are ignored and the wait
        // continues.
        mStartLock.lock();
        while (mHandler != null) {
            try {
                join(16);
            } catch (InterruptedException e) {
            }
        }
        mStartLock.unlock();
    }
    /**
     * Wait for start
     */
    protected void waitForStart() {
        mStartLock.lock();
        while (mHandler == null && mInitFailed == false) {
            mStartLock.await();
        }
        mStartLock.unlock();
    }
    /**
     * Pass a message to the logger, if one is still available
     */
    protected void logMessage(int level, String msg) {
        // The logger is held weakly. Messages are dropped once it is collected.
        ZixiLogEvents logger = null;
        if (mLogger != null) {
            logger = mLogger.get();
        }
        if (logger != null) {
            logger.logMessage(level, mName, msg);
        }
    }
    // private members
    // flag set once the encoder thread is running
    private boolean mRunning;
    // flag set when encoder initialization failed
    private boolean mInitFailed;
    // flag to ensure encoder is ready to handle requests
    private boolean mReady;
    // encoder name 
    private String  mName;
    // logger
    private final WeakReference<ZixiLogEvents> mLogger;

    /**
     * Methods to implement 
     */
    protected abstract Handler getHandler(Looper looper);

    protected abstract boolean onInitializeEncoder();

    protected abstract void onStopEncoder();

    /**
     * Returns the first encoder listing mime exactly, skipping the Google software encoders. If
     * only those match, the last one seen is returned. Returns null when none match.
     */
    static protected MediaCodecInfo getEncoderInfoIntern(String mime) {
        int codec_count = MediaCodecList.getCodecCount();
        MediaCodecInfo found = null;
        MediaCodecInfo fallback = null;

        for (int i = 0; i < codec_count; ++i) {
            MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
            if (mci.isEncoder()) {
                String[] types = mci.getSupportedTypes();
                boolean have_encoder = false;

                for (int j = 0; (j < types.length) && (have_encoder == false); ++j) {
                    if (types[j].equals(mime)) {
                        have_encoder = true;
                        if (mci.getName().equalsIgnoreCase(EncoderBase.GOOGLE_H264_ENCODER) || 
                            mci.getName().equalsIgnoreCase(EncoderBase.GOOGLE_HEVC_ENCODER)) {
                            fallback = mci;
                            have_encoder = false;
                        }
                    }
                }

                if (have_encoder == true && found == null) {
                    found = mci;
                }
            }
        }
        if (found == null && fallback != null) {
            found = fallback;
        }

        return found;
    }

    /**
     * Filled once, on first use, then reused for the life of the process. It covers decoders too
     * (ALL_CODECS), so callers filter with isEncoder().
     */
    private static final Object CODECS_INFO_ACCESS = new Object();
    private static MediaCodecInfo[] CODECS_INFO = null;

    @TargetApi(21)
    private static List<MediaCodecInfo> getEncodersListV21() {
        if (CODECS_INFO == null) {
            synchronized(CODECS_INFO_ACCESS) {
                if (CODECS_INFO == null) {
                    MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
                    CODECS_INFO = mcl.getCodecInfos();
                }
            }
        }
        // Wrapped unmodifiable so callers cannot change the shared cached array through the list.
        return Collections.unmodifiableList(Arrays.asList(CODECS_INFO));
    }

    /**
     * Rebuilt on every call. Returns null when the platform reports no codecs, which callers check
     * for.
     */
    private static List<MediaCodecInfo> getEncodersList() {
        List<MediaCodecInfo> list = null;

        int count = MediaCodecList.getCodecCount();
        if (count > 0) {
            list = new ArrayList<>();
            for (int i = 0 ; i < count ; ++i) {
                list.add(MediaCodecList.getCodecInfoAt(i));
            }
            if (list.size() > 0) {
                list = Collections.unmodifiableList(list);
            } 
        }

        return list;
    }

    /**
     * Despite the name, the list holds decoders as well.
     */
    static protected List<MediaCodecInfo> getEncodersInfo() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? EncoderBase.getEncodersListV21()
                : EncoderBase.getEncodersList();
    }
}
