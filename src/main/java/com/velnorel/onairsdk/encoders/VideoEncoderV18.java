/*
 * Surface-fed encoder that produces H.264 or HEVC with MediaCodec and delivers encoded frames and
 * codec config data to the events handler. onInitializeEncoder chooses the mime from encoderType,
 * picks the codec from the capabilities table, configures it and creates the input Surface that
 * callers draw into. On the handler thread, handleStartEncoder starts the codec, each frame
 * message runs one drainEncoder pass, handleSetBitrate adjusts the rate while running, and
 * handleStopEncoder signals end of stream if any frame was drained, then stops and releases the
 * codec under the access lock.
 */
package com.velnorel.onairsdk.encoders;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Surface;

import com.velnorel.onairsdk.camera.ZixiCameraPreset;
import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.settings.VideoSettings;
import com.velnorel.onairsdk.util.C;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncoderV18 extends VideoEncoderBase {

	private static final String TAG = "H264VideoEncoderV18";
	
	private String 				mMime;
	private Surface 			mEncoderSurface;
	
	/**
	 * Tells handleStopEncoder whether an end-of-stream drain is needed; it is reset for each new
	 * codec and set by the first frame message.
	 */
	private boolean 			mHadAFrame = false;

	private boolean hevcSession;

	/**
	 * Set from C.supportsEncoderFeedback for the chosen codec name; when false, bitrate requests
	 * are logged and ignored.
	 */
	private boolean mSupportsFeedback = true;
	
    public VideoEncoderV18(VideoEncoderEvents eventsHandler, 
    		VideoSettings settings,
    		boolean verticalOrientation,
    		ZixiLogEvents logger) {
    	super(eventsHandler, settings, verticalOrientation, TAG, logger);
    	
    	// start() is called as the last step, after all fields are set.
    	start();
    }
    
	@Override
	public boolean encoderAlive()
	{
		return mEncoder != null;
	}
	
	@Override
	public Surface getEncoderSurface() {
		return mEncoderSurface;
	}	

	@Override
	@RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected boolean onInitializeEncoder() {
		int width;
		int height;
		
		hevcSession = false;
		
		String mime = MIME_TYPE;
		// Only encoderType 1 selects HEVC; any other value leaves video/avc with hevcSession
		// false.
		if(mSettings.encoderType == 0) {
			hevcSession = false;
		} else if(mSettings.encoderType == 1) {
			hevcSession = true;
			mime = "video/hevc";
		}
		mMime = mime;
		
		ZixiVideoEncoderCaps найдено = null;
		// Needs VIDEO_ENCODER_CAPS to be filled by getDeviceCaps first; takes the first entry for
		// the mime, which is hardware when one exists.
		for(ZixiVideoEncoderCaps caps : VIDEO_ENCODER_CAPS) {
			if(caps.mime.compareToIgnoreCase(mMime) == 0) {
				найдено = caps;
				break;
			}
		}

		if(найдено == null) {
			logMessage(Log.WARN, "Cant find encoder caps!!!");
		}
		
		ZixiCameraPreset preset = VideoSettings.PRESETS(mSettings.frameSizePreset);
		width = preset.width;
		height = preset.height;
		
		// XOR swap of the two sizes without a temporary: 1280x720 becomes 720x1280.
		if(mVerticalOrientation) {
			width = width ^ height;
			height = width ^ height;
			width = width ^ height;			
		}
		
		logMessage(Log.INFO, String.format("onInitializeEncoder - [%dx%d]@%d fps, %d bps", width, height, preset.fps, mSettings.bitrate));		
		
	    // create the actual encoder
		MediaCodec encoder = null;
		try {
			// With no matching table entry, the platform chooses an encoder for the mime;
			// otherwise the listed codec is created by name.
			if(найдено == null) {
		        encoder = MediaCodec.createEncoderByType(mime);
			} else {
				if(найдено.software) {
					logMessage(Log.WARN, "onInitializeEncoder - initializing software encoder");
				}
		        encoder = MediaCodec.createByCodecName(найдено.name);			
			}         

    		mEncoder = encoder;
    		
    		if(mEncoder != null) {
    			mSupportsFeedback = C.supportsEncoderFeedback(mEncoder.getName());
    		}
    		
			logMessage(Log.DEBUG, "onInitializeEncoder - got encoder");
		} catch(IOException ex) {
			logMessage(Log.ERROR, "onInitializeEncoder - failed to create encoder");
			return false;
		} catch(Exception ex) {
			logMessage(Log.ERROR, "onInitializeEncoder - failed to create encoder");
			return false;
		}
		
		mHadAFrame = false;
		
		MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
		format.setInteger(MediaFormat.KEY_BIT_RATE, mSettings.bitrate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mSettings.gop);
		// Surface input means frames arrive through the Surface made below, not through input
		// buffers.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, preset.fps);
		
    	try {
    		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    	} catch (Exception ex) {
			logMessage(Log.ERROR, "Failed to configure video encoder");
			encoder.release();
			mEncoder = null;
            return false;
    	}
    	
    	// Must come after configure and before start, which handleStartEncoder calls later.
    	mEncoderSurface = mEncoder.createInputSurface();
    	
    	return true;
	}	

	@Override
	@RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void handleStopEncoder() {
		logMessage(Log.INFO,"handleStopEncoder");
		
		startAccess();
		// The end-of-stream drain is skipped when no frame was ever drained; the codec is stopped
		// and released either way, and mEncoder is cleared while the lock is held.
		if(mHadAFrame) {
			drainEncoder(true);
		}
		mEncoder.stop();
		mEncoder.release();
		mEncoder = null;
		endAccess();
		logMessage(Log.INFO,"handleStopEncoder - done");
	}

	@Override
	protected void handleStartEncoder() {
		logMessage(Log.INFO,"handleStartEncoder");
		
		// Assumes onInitializeEncoder succeeded, since mEncoder is not checked here.
		mEncoder.start();
		
		logMessage(Log.DEBUG,"handleStartEncoder - broadcasting");

		if(mEventsHandler != null && mEventsHandler.get() != null) {
			mEventsHandler.get().onVideoEncoderInitialized();
		}
		
		logMessage(Log.INFO,"handleStartEncoder - done");
	}

	@Override
	@RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void handleFrame() {
		// drain encoder
		mHadAFrame = true;
		drainEncoder(false);
	}	
	
	@Override
	protected void handleSetBitrate(int bitrate) {
		logMessage(Log.INFO, mMime + " -> set bitrate " + bitrate);
		
		// setParameters needs API 19 (KitKat), so older devices skip the change.
		if(mSupportsFeedback && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			int bitrateSet = bitrate;	
			
			// Never goes below half the configured rate: with 4,000,000 configured, a request of
			// 1,000,000 sends 2,000,000, while onVideoBitrateSet still reports the requested
			// 1,000,000.
			if(bitrateSet < (mSettings.bitrate / 2) ) {
				bitrateSet = mSettings.bitrate / 2;
			}
			
			boolean ok = false;
			logMessage(Log.INFO, mMime + " -> set bitrate CORE " + bitrateSet);
			Bundle useBitrate = new Bundle();
			useBitrate.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrateSet);
			try {
				mEncoder.setParameters(useBitrate);
				ok = true;
			} catch(Exception ex) {
				logMessage(Log.WARN, "Failed to set encoder bitrate " + ex.getMessage());
			}
			
			if(ok) {
				if(mEventsHandler != null && mEventsHandler.get() != null) {
					mEventsHandler.get().onVideoBitrateSet(bitrate, mSettings.bitrate);
				}
			}
		}
	}

    @RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void drainEncoder(boolean endOfStream) {
		if (endOfStream) {
			mEncoder.signalEndOfInputStream();			
		}

		long presentationTime90k;

		// Takes the output buffer array on each call, so a later index looks up the array returned
		// by this call.
		ByteBuffer[] outputBuffers = mEncoder.getOutputBuffers();
		
		// handles a single output event per call
		int outputIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
		// Waits up to 10,000 microseconds for an event; a timeout falls through every branch and
		// returns without output.
		if(outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			outputBuffers = mEncoder.getOutputBuffers();
		} else if(outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			
			final MediaFormat newFormat = mEncoder.getOutputFormat();
			
			logMessage(Log.INFO, "Output format changed -> ["+
				newFormat.getInteger(MediaFormat.KEY_WIDTH) +
				" x " +
				newFormat.getInteger(MediaFormat.KEY_HEIGHT) + 
				"]");
			
			// pass sps/pps
			
			if(mSettings.encoderType == 1) {
				
				// HEVC keeps all of its parameter sets in csd-0, which is passed as the sps
				// argument with a null pps.
				ByteBuffer buf = newFormat.getByteBuffer("csd-0");
				
				byte[] hevcDesc = new byte[buf.capacity()];
				buf.get(hevcDesc);
				
				// broadcast a packet
				
				if(mEventsHandler != null && mEventsHandler.get() != null) {
					mEventsHandler.get().spsPpsChanged(hevcDesc, null);
				}
				
			} else {
			
			
				// H.264 keeps SPS in csd-0 and PPS in csd-1; each is copied over its whole
				// capacity before the listener is called.
				ByteBuffer sps = newFormat.getByteBuffer("csd-0");
				final byte[] spsArray;
				spsArray = new byte[sps.capacity()];
				sps.get(spsArray);
				
				ByteBuffer pps = newFormat.getByteBuffer("csd-1");
				final byte[] ppsArray;
				ppsArray = new byte[pps.capacity()];
				pps.get(ppsArray);
				
				// extract sps / pps
				
				final byte[] nSps = spsArray;
				final byte[] nPps = ppsArray;
				
				// broadcast a packet
				
				if(mEventsHandler != null && mEventsHandler.get() != null) {
					mEventsHandler.get().spsPpsChanged(nSps, nPps);
				}
			}				
		} else if(outputIndex >= 0) {			
			ByteBuffer outputBuffer = outputBuffers[outputIndex];
			
			// Config buffers are not sent as frames, because their content already reaches the
			// listener through the format-change branch.
			if((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				mBufferInfo.size = 0;
			}
			
			if (mBufferInfo.size != 0) {
	          
	          outputBuffer.position(mBufferInfo.offset);
	          outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);

	          final byte[] out = new byte[mBufferInfo.size];
	          outputBuffer.get(out, 0, mBufferInfo.size);
	          
	          // Converts microseconds to a 90 kHz clock: 1,000,000 us gives 90,000 ticks.
	          presentationTime90k = (mBufferInfo.presentationTimeUs * 9) / 100;
	          
	          if(mEventsHandler != null && mEventsHandler.get() != null) {
	        	  mEventsHandler.get().onVideoFrameEncoded(out, mBufferInfo.size, presentationTime90k);
	          }
	          
	        } 
			
			// Returns the buffer to the codec on every dequeued index, including skipped config
			// buffers, so it can be reused.
			mEncoder.releaseOutputBuffer(outputIndex, false);       
		}
	}	
}
