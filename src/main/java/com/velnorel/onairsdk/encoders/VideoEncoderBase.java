/*
 * Abstract base for video encoders that keeps a static table of the device's H.264 and HEVC
 * encoder capabilities and drives encoder work through a message handler on a looper thread.
 * getDeviceCaps fills the table that getEncoderName and VideoEncoderV18 later search, and
 * initialize separately records AVC profile and level limits into VideoSettings. The public
 * startEncoder, frame, setBitrate and onStopEncoder calls only post messages, and
 * VideoEncoderHandler turns them into calls to the subclass's abstract handle methods on that
 * thread. mAccepting gates frame posting between start and stop, and startAccess/endAccess let
 * other threads serialize with the subclass through one reentrant lock.
 */
package com.velnorel.onairsdk.encoders;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.velnorel.onairsdk.camera.ZixiCameraPreset;
import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.settings.VideoSettings;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class VideoEncoderBase extends EncoderBase {

	/**
	 * Callbacks to the owner of the encoder; VideoEncoderV18 reports frame timestamps in 90 kHz
	 * units and passes null as pps for HEVC sessions.
	 */
	public static interface VideoEncoderEvents {		
		public void onVideoFrameEncoded(byte[] frame, int frameSize, long pts);
		
		public void spsPpsChanged(byte[] sps, byte[] pps);
		
		public void onVideoBitrateSet(int bitrate, int defaultBitrate);
		
		public void onVideoEncoderInitialized();
	}
	
	protected static final String MIME_TYPE = "video/avc";
    private static final String TAG = VideoEncoderBase.class.getSimpleName().toString();	
	
	/**
	 * Reentrant, so a thread that already holds it through startAccess can enter it again, as long
	 * as every lock is matched by an endAccess.
	 */
	private ReentrantLock mAccessLock = new ReentrantLock();

	/**
	 * Stays null until getDeviceCaps finds at least one encoder; code that loops over it assumes
	 * that call has already run.
	 */
	static ZixiVideoEncoderCaps[] VIDEO_ENCODER_CAPS = null;
		
    /**
     * Held weakly so the encoder does not keep its listener alive; it stays null when no handler
     * is passed, and every use checks both the reference and get().
     */
    protected WeakReference<VideoEncoderBase.VideoEncoderEvents> mEventsHandler;
    /**
     * Written only on the handler thread by the START and STOP messages and read by frame() on the
     * caller's thread.
     */
    protected boolean mAccepting = false;
    protected final VideoSettings mSettings;
    protected boolean mVerticalOrientation;

	public VideoEncoderBase(VideoEncoderBase.VideoEncoderEvents eventsHandler, 
			VideoSettings settings,
			boolean verticalOrientation,
			String name,
			ZixiLogEvents loggerEvents) {
		super(name, loggerEvents);
		mVerticalOrientation = verticalOrientation;
		if(eventsHandler != null) {
			mEventsHandler = new WeakReference<VideoEncoderBase.VideoEncoderEvents>(eventsHandler);
		}	
		mSettings = settings;
	}
	
	private static void logMessage(ZixiLogEvents mLoggerEventsCallback, int priority, String tag, String msg) {
		if(mLoggerEventsCallback != null) {
			mLoggerEventsCallback.logMessage(priority, tag, msg);
		}		
	}
	
	/**
	 * Returns the name of the first caps entry whose mime matches the session type (encoderType 0
	 * gives video/avc, any other value video/hevc), or null when no entry matches; hardware
	 * entries come first in the table, so a hardware name wins when both kinds exist.
	 */
	public static String getEncoderName(VideoSettings settings) {
		String mime = (settings.encoderType == 0 ? MIME_TYPE : "video/hevc");
		
		ZixiVideoEncoderCaps найдено = null;
		for(ZixiVideoEncoderCaps caps : VIDEO_ENCODER_CAPS) {
			if(caps.mime.compareToIgnoreCase(mime) == 0) {
				найдено = caps;
				break;
			}
		}
		
		String name = null;
		if(найдено != null) {
			if(найдено.software == false) {
				name = найдено.name;
			}
		}
		
		if(name == null && найдено != null) {
			name = найдено.name;
		}
		
		return name;
	}	
	
	public static byte[] getSpsBuffer(VideoSettings settings,
			ZixiLogEvents loggerCallback) {
		String mime = (settings.encoderType == 0 ? MIME_TYPE : "video/hevc");
		int colorFormat;
		MediaCodec encoder;
		ZixiCameraPreset preset;
		int width;
		int height;
		
		logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer " + mime);
		
		// Uses the preset's size as given, without the vertical swap that VideoEncoderV18 applies.
		preset = VideoSettings.PRESETS(settings.frameSizePreset);
		
		width = preset.width;
		height = preset.height;
		
		MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
		format.setInteger(MediaFormat.KEY_BIT_RATE, settings.bitrate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, settings.gop);
		
		
		// Fallback color format for the probe, replaced below by the first format the codec itself
		// lists, if it lists any.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
        }
        else
        {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }		
		
		format.setInteger(MediaFormat.KEY_FRAME_RATE, preset.fps);
		
		logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer format set");
		
		// One YUV 4:2:0 frame takes width*height*3/2 bytes, so a 1280x720 preset gives 1,382,400
		// zero bytes.
		int dummySize = width * height * 3/2;
				
		byte[] dummyFrame = new byte[dummySize];
		
		logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer allocated dummy frame");
		
		try {
			encoder = MediaCodec.createEncoderByType(mime);
			
			MediaCodecInfo.CodecCapabilities codecCaps = encoder.getCodecInfo().getCapabilitiesForType(mime);
			if(codecCaps != null && 
					codecCaps.colorFormats != null &&
					codecCaps.colorFormats.length > 0) {
				colorFormat = codecCaps.colorFormats[0];
			}
		} catch(Exception e) {
			// Any failure to create the probe encoder yields null before anything needs releasing.
			return null;
		}
		
		MediaCodec codec = null;
		boolean error = false;

		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);


		byte[] out = null;
		
		if(encoder != null) {
			codec = encoder;
			logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer encoder created");
			
			try {
				codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer encoder configured");
			} catch (Exception e) {
				error = true;
				codec.release();
				logMessage(loggerCallback, Log.WARN, TAG, "getSpsBuffer failed to configure encoder!");				
			}
			
			if(!error) {
				logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer starting encoder");
				codec.start();
				logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer encoder started");
				
				// input
	
		        ByteBuffer[] inputBuffers = codec.getInputBuffers();
		        	        		        		
		        // Polls without a timeout until the codec hands out an input buffer or returns a
		        // code other than try-again-later.
		        int inIndex = codec.dequeueInputBuffer(0);
		        while(inIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {		    
		        	inIndex = codec.dequeueInputBuffer(0);
		        }		        	                
		        	                
        	    if (inIndex >= 0) {
					logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer got a buffer");
					
					ByteBuffer input = inputBuffers[inIndex];
	    			input.put(dummyFrame, 0, dummySize);
	    			
					logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer pushing dummy frame");
        	    	// A single frame at timestamp 0 with no flags is enough for the codec to
        	    	// publish its config data in the output format.
        	    	codec.queueInputBuffer(inIndex, 0, dummySize, 0, 0);  
				 		
		        	// output
			    		        	        	
	        	    logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer query output format");
		        	MediaFormat format2 = null;
		        	try {
		        	    // If the codec is in the wrong state here, it is released and null is
		        	    // returned without calling stop.
		        	    format2 = codec.getOutputFormat();
		        	} catch(IllegalStateException cex) {
		        		codec.release();
		        		return null;
		        	}
	        	    ByteBuffer outBuffer = format2.getByteBuffer("csd-0");

	        	    // When csd-0 is not ready on the first read, it is polled up to five more
	        	    // times with a sleep before each try; if it never appears, out stays null.
	        	    if(outBuffer == null) {
	        	    	int outputAttempts = 0;
	        	    	do {
	        	    		try {
								Thread.sleep(166);
							} catch (InterruptedException e) {
							}
		        	    	
		        	    	logMessage(loggerCallback, Log.DEBUG, TAG, "AGAIN!");
		        	    	outBuffer = codec.getOutputFormat().getByteBuffer("csd-0");
		        	    	if(outBuffer != null) {
		        				logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer query found buffer");
		        	    		out = new byte[outBuffer.limit()];
		        	    		outBuffer.get(out, 0, outBuffer.limit());
		        			}
		        	    	outputAttempts++;
		        	    } while(outBuffer == null && outputAttempts < 5);
	        	    } else {
	        			logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer query found buffer");
	        			out = new byte[outBuffer.limit()];
	        			outBuffer.get(out, 0, outBuffer.limit());
	        		}	        				        	    						        	

		            // stop is only reached when an input buffer was queued, while release below
		            // runs on every path that got past configure.
		            codec.stop();
		            logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer stopping encoder");
				} else {
					logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer failed to get a buffer!");
				}
		        
		        codec.release();
		        logMessage(loggerCallback, Log.DEBUG, TAG, "getSpsBuffer encoder released");
			}
		} else {
			logMessage(loggerCallback, Log.WARN, TAG, "getSpsBuffer failed to create encoder");
		}

        return out;
	}	
	
	/**
	 * Records the highest level found for the AVC Main and Baseline profiles of the chosen AVC
	 * encoder, or marks that no encoder info exists.
	 */
	public static void initialize() {
		MediaCodecInfo encoderInfo = getEncoderInfoIntern(MIME_TYPE);
		if(encoderInfo == null) {
			VideoSettings.setNoEncoderInfo();
			return;
		}
		
		int maxMainLevel = -1;
		int maxModernLevel = -1;
		int maxMainProfile = -1;
		int maxModernProfile = -1;
		MediaCodecInfo.CodecCapabilities caps = encoderInfo.getCapabilitiesForType(MIME_TYPE);
		if(caps != null) {
			MediaCodecInfo.CodecProfileLevel[] levels = caps.profileLevels;
			// Main-profile entries update the maxModern pair and Baseline entries the maxMain
			// pair; other profiles are skipped, and -1 means none was seen.
			for(int i=0; i < levels.length; i++) {
				if(levels[i].profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
					if(levels[i].level > maxModernLevel) {
						maxModernLevel = levels[i].level;
						maxModernProfile = levels[i].profile;
					}					
				} else if(levels[i].profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
					if(levels[i].level > maxMainLevel) {
						maxMainLevel = levels[i].level;
						maxMainProfile = levels[i].profile;
					}
				} 
			}
		}
		
		// One profile is enough: for example, a codec with only Baseline levels passes -1 for both
		// modern values.
		if(maxMainLevel != -1 || maxModernLevel != -1) {
			VideoSettings.setEncoderInfo(maxModernLevel, maxModernProfile, maxMainLevel, maxMainProfile);
		} else {
			VideoSettings.setNoEncoderInfo();
		}
	}
	
	public void setBitrate(int bitrate) {
		if(mHandler != null) {
			((VideoEncoderHandler)mHandler).setBitrate(bitrate);
		}
	}
	
	/**
	 * Builds the capabilities table with one entry per hardware encoder and type it supports, then
	 * adds a software entry for a type only when no hardware encoder offers it.
	 */
	public static void getDeviceCaps(ZixiLogEvents loggerCallback) {
		List<MediaCodecInfo> ves = null;
		ves = EncoderBase.getEncodersInfo();
		
		ArrayList<ZixiVideoEncoderCaps> out = new ArrayList<ZixiVideoEncoderCaps>();
		MediaCodecInfo softwareEncoderInfo264 = null;
		MediaCodecInfo softwareEncoderInfoHEVC = null;
		boolean has264 = false;
		boolean hasHEVC = false;
		if(ves != null && ves.size() > 0)
		{
			for(MediaCodecInfo ve : ves)
			{
				// The two named software encoders are held aside rather than listed, so they serve
				// only as fallbacks.
				if(ve.isEncoder() == false)
				{
					continue;
				} else if(ve.getName().compareToIgnoreCase("OMX.google.h264.encoder") == 0) {
					softwareEncoderInfo264 = ve;
					continue;
				} else if(ve.getName().compareToIgnoreCase("OMX.google.hevc.encoder") == 0) {
					softwareEncoderInfoHEVC = ve;
					continue;
				}
				
				// One codec that supports both types yields two entries, one per mime.
				String[] ST = ve.getSupportedTypes();

				if(supportsH264(ST)) {
					ZixiVideoEncoderCaps veC = ZixiVideoEncoderCaps.create(
							ve.getName(), 
							ve.getCapabilitiesForType(MIME_TYPE),
							MIME_TYPE,
							false,
							loggerCallback);
					out.add(veC);	
					has264 = true;
				}
				
				if(supportsHevc(ST)) {
					ZixiVideoEncoderCaps veC = ZixiVideoEncoderCaps.create(
							ve.getName(), 
							ve.getCapabilitiesForType("video/hevc"),
							"video/hevc",
							false,
							loggerCallback);
					out.add(veC);	
					hasHEVC = true;
				}				
			}
		}

		if(!has264 && softwareEncoderInfo264 != null) {
			logMessage(loggerCallback, Log.WARN, TAG, "No hardware h264 encoder found software only!!!");
			ZixiVideoEncoderCaps veC = ZixiVideoEncoderCaps.create(
					softwareEncoderInfo264.getName(), 
					softwareEncoderInfo264.getCapabilitiesForType(MIME_TYPE),
					MIME_TYPE,
					true,
					loggerCallback);
			out.add(veC);	
		}
		
		if(!hasHEVC && softwareEncoderInfoHEVC != null) {
			logMessage(loggerCallback, Log.WARN, TAG, "No hardware hevc encoder found software only!!!");
			ZixiVideoEncoderCaps veC = ZixiVideoEncoderCaps.create(
					softwareEncoderInfoHEVC.getName(), 
					softwareEncoderInfoHEVC.getCapabilitiesForType("video/hevc"),
					"video/hevc",
					true,
					loggerCallback);
			out.add(veC);	
		}		
		
		// An empty scan leaves any earlier table in place.
		if(out.size() > 0) {
			ZixiVideoEncoderCaps[] results = new ZixiVideoEncoderCaps[out.size()];
			out.toArray(results);
			VIDEO_ENCODER_CAPS = results;
		}
	}

	/**
	 * Case-insensitive scan of the supported types; the loop ends on the first match, and null or
	 * empty input gives false.
	 */
	private static boolean supportsHevc(String[] ST) {
		boolean out = false;
		if(ST != null && ST.length > 0) {
			for(int i=0; i < ST.length && !out; i++) {
				if(ST[i].equalsIgnoreCase("video/hevc")) {
					out = true;
					break;
				}
			}
		}
		
		return out;
	}

	private static boolean supportsH264(String[] ST) {
		boolean out = false;
		if(ST != null && ST.length > 0) {
			for(int i=0; i < ST.length && !out; i++) {
				if(ST[i].equalsIgnoreCase("video/avc")) {
					out = true;
					break;
				}
			}
		}
		
		return out;
	}	
	
	/**
	 * Returns the shared array itself, or null before getDeviceCaps has found an encoder.
	 */
	public static ZixiVideoEncoderCaps[] deviceCaps() {
		return VIDEO_ENCODER_CAPS;
	}
	
	@Override
	protected Handler getHandler(Looper looper) {
		return new VideoEncoderHandler(this, looper);
	}
	
	public void startEncoder() {
		if(mHandler != null) {
			((VideoEncoderHandler)mHandler).startEncoder();
		}
	}
	
	/**
	 * Runs every encoder operation in arrival order on the looper thread, so the subclass handle
	 * methods never overlap one another.
	 */
	protected static class VideoEncoderHandler extends Handler {
		private static final int MSG_ID_START_ENCODER 		= 0;
		private static final int MSG_ID_STOP_ENCODER  		= 1;
		private static final int MSG_ID_FRAME				= 2;
		private static final int MSG_ID_SET_BITRATE			= 3;
		
	    /**
	     * Held weakly so queued messages do not keep the encoder alive; once it is collected,
	     * incoming messages are ignored.
	     */
	    private final WeakReference<VideoEncoderBase> mVideoEncoder;
		
		public VideoEncoderHandler(VideoEncoderBase videoEncoder, Looper looper) {
			super(looper);
			
			mVideoEncoder = new WeakReference<VideoEncoderBase>(videoEncoder);
		}
		
		@Override
		public void handleMessage(Message msg) {
			VideoEncoderBase videoEncoder = null;
			if(mVideoEncoder != null) {
				videoEncoder = mVideoEncoder.get();
			}
			
			if(videoEncoder == null) {
				return;
			}
			
			switch(msg.what) {
			case MSG_ID_START_ENCODER:
				videoEncoder.handleStartEncoder();
				// Set only after the start work finishes, so frame() calls made while starting are
				// dropped instead of reaching a codec that has not started.
				videoEncoder.mAccepting = true;
				break;
				
			case MSG_ID_STOP_ENCODER:
				// Cleared first so no new frame messages are posted while the codec is torn down.
				videoEncoder.mAccepting = false;
				videoEncoder.handleStopEncoder();
				// Drops frame messages still queued behind the stop, then ends the looper, so no
				// handleFrame runs after handleStopEncoder.
				removeMessages(MSG_ID_FRAME);
				Looper.myLooper().quit();
				break;
				
			case MSG_ID_FRAME:
				videoEncoder.handleFrame();
				break;
				
			case MSG_ID_SET_BITRATE:
				videoEncoder.handleSetBitrate((Integer)msg.obj);
				break;
			}
		}
		
		public void startEncoder() {
			Message msg = obtainMessage(MSG_ID_START_ENCODER);
			sendMessage(msg);
		}
		
		public void stopEncoder() {
			Message msg = obtainMessage(MSG_ID_STOP_ENCODER);
			sendMessage(msg);			
		}
		
		public void frame() {
			Message msg = obtainMessage(MSG_ID_FRAME);
			sendMessage(msg);
		}
	
		public void setBitrate(int bitrate) {
			Message msg = obtainMessage(MSG_ID_SET_BITRATE, Integer.valueOf(bitrate));
			sendMessage(msg);
		}
		
	}
	

	/**
	 * Callers must pair this with endAccess on the same thread; a ReentrantLock rejects unlock
	 * from a thread that does not own it.
	 */
	public void startAccess() { 
		try { 
			mAccessLock.lock(); 
		} catch(Exception ex) {
			logMessage(6,"startAccess - ERROR");
		}
	}

	public void endAccess() { 
		try { 
			mAccessLock.unlock(); 
		} catch(Exception ex) { 
			logMessage(6,"endAccess - ERROR");     
		}
	}
	
	/**
	 * Blocks the caller until mHandler becomes null, resending the stop message after each wake-up
	 * from mStartLock.await.
	 */
	@Override
	protected void onStopEncoder() {
		logMessage(Log.INFO,"onStopEncoder");
		
		if(mHandler != null) {			
			mStartLock.lock();
			
			while(mHandler != null) {
				((VideoEncoderHandler)mHandler).stopEncoder();
				mStartLock.await();
			}
			
			mStartLock.unlock();
		}		
		
		logMessage(Log.INFO,"onStopEncoder - done");
	}	
	
	/**
	 * Posts a drain request only while the encoder is accepting, that is after the start message
	 * has been handled and before stop.
	 */
	public void frame() {
		if(mHandler != null && mAccepting == true) {
			((VideoEncoderHandler)mHandler).frame();
		}
	}
	
	public abstract boolean encoderAlive();
	public abstract Surface getEncoderSurface();
	
	protected abstract void handleStartEncoder();
	protected abstract void handleStopEncoder();
	
	protected abstract void handleFrame();
	
	protected abstract void handleSetBitrate(int bitrate);
}
