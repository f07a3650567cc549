/*
 * Runs a live stream. initialize() stores the settings, turns adaptive bitrate off when the
 * encoder cannot report feedback, fills profile and level, and opens a feeder output.
 * initializeEncoders() reads those settings, so it must come after; it replaces any encoders and
 * starts video plus, when audio settings exist, an audio encoder and microphone. Encoded frames go
 * from encoder callbacks into the output, and audio timestamps are shifted by the first video
 * timestamp. Feeder callbacks change the encoder bitrate and are relayed to the session listener;
 * terminate() tears everything down.
 */
package com.velnorel.onairsdk.util;

import android.os.Build;
import android.util.Log;

import com.velnorel.onairsdk.ZixiError;
import com.velnorel.onairsdk.audio.ZixiMicSource;
import com.velnorel.onairsdk.encoders.AudioEncoderBase;
import com.velnorel.onairsdk.encoders.AudioEncoderV18;
import com.velnorel.onairsdk.encoders.VideoEncoderBase;
import com.velnorel.onairsdk.encoders.VideoEncoderV18;
import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.output.ZixiOutput;
import com.velnorel.onairsdk.output.zixi.ZixiFeederEvents;
import com.velnorel.onairsdk.output.zixi.ZixiFeederOutput;
import com.velnorel.onairsdk.settings.AudioSettings;
import com.velnorel.onairsdk.settings.VideoSettings;
import com.velnorel.onairsdk.settings.ZixiSettings;

import java.lang.ref.WeakReference;

@SuppressWarnings("unused")
public class ZixiSession {
    //region Internal Variables
    private static final String TAG = ZixiSession.class.getSimpleName().toString();

    // Internal events handlers	
    AudioEncoderBase.AudioEncoderEvents audioEncoderEvents = new AudioEncoderBase.AudioEncoderEvents() {
        @Override
        public void onAudioEncoderInitialized() {
            audioEncoderInit = true;
            eventsHandler.onAudioEncoderInitialized();
        }

        @Override
        public void onAudioEncoded(byte[] playloadBuffer, int playloadLength, long pts) {
            // adjust pts according to stream
            if (firstVideoPts != UNINIT_PTS) {
                pts = pts + firstVideoPts;
            }
            if (output != null) {
                output.audioFrame(playloadBuffer, playloadLength, pts);
            }
        }
    };

    VideoEncoderBase.VideoEncoderEvents videoEncoderEvents = new VideoEncoderBase.VideoEncoderEvents() {
        @Override
        public void onVideoEncoderInitialized() {
            videoEncoderInit = true;
            // Each newly initialized video encoder restarts the timeline, so its next encoded
            // frame becomes the new base for audio timestamps and the gate for microphone buffers.
            firstVideoPts = UNINIT_PTS;
            eventsHandler.onVideoEncoderInitialized();
        }

        @Override
        public void onVideoFrameEncoded(byte[] payloadBuffer, int payloadLength, long pts) {
            // set first video pts as the basis
            if (firstVideoPts == UNINIT_PTS) {
                logMessage(Log.INFO, "onVideoFrameEncoded::setting pts difference " + pts);
                firstVideoPts = pts;
            }
            if (output != null) {
                // Video timestamps pass through unchanged, and the same value is given for both
                // timestamp arguments.
                output.videoFrame(payloadBuffer, payloadLength, pts, pts);
            }
        }

        @Override
        public void onVideoBitrateSet(int success, int bitrate) {
        }

        @Override
        public void spsPpsChanged(byte[] sps, byte[] pps) {			
			logMessage(Log.INFO, "spsPpsChanged" );
            if (output != null) {
                // Only the new SPS and PPS are passed; the first header argument is null.
                output.videoHeadersChanged(null, sps, pps);
            }
            logMessage(Log.DEBUG, "spsPpsChanged - done" );
        }
    };
	
	/**
	 * This is the log sink handed to encoders, microphone and output. Unlike the private
	 * logMessage() helper, it falls back to Android's log when no handler is reachable.
	 */
	private ZixiLogEvents logEvents = new ZixiLogEvents() {
		@Override
		public void logMessage(int level, String tag, String what) {
			// Forward message to interested party
			if (logEventsHandler != null && logEventsHandler.get() != null) {
				logEventsHandler.get().logMessage(level, tag, what);
			} else {
				Log.println(level, tag, what);
			}
		}
	};	
    //endregion

    //region Session Events
    /**
     * Encoder orchestration events handler
     */
    public interface ZixiSessionEvents {
        /**
         * Video encoder (internals) are initialized.
         */
        void onVideoEncoderInitialized();

        /**
         * Audio encoder (internals) are initialized.
         */
        void onAudioEncoderInitialized();

        /**
         * Video encoder feedback.
         *
         * @param bitrate current managed bitrate
         */
        void onVideoEncoderFeedback(int bitrate);

        /**
         * Call when connection to target is established
         */
        void onConnectedToTarget();

        /**
         * Called on session re-connection attempts.
         */
        void onReconnecting();

        /**
         * Called on session re-connection established successfully.
         */
        void onReconnected();

        /**
         * Failed to connect to target
         */
        void onFailedToConnectToTarget(int errorCode);

        /**
         * Microphone is ready. app can send mute/unmute command to microphone
         */
        void onMicrophoneInitialized();

        /**
         * Raw microphone buffer, forwarded once the first video frame was encoded
         */
        void onRawAudioBuffer(byte[] buffer, int length, long pts);
    }

    //endregion    
	private  WeakReference<ZixiLogEvents> logEventsHandler;
    //region Fields
    private AudioEncoderBase audioEncoder;
    private ZixiMicSource microphone;
    /**
     * Set by initializeEncoders() from whether audio settings exist; it decides which flags
     * initialized() requires.
     */
    private boolean needAudio;
    private VideoEncoderBase videoEncoder;
	public ZixiSettings settings;

    private ZixiOutput output;
    private ZixiSessionEvents eventsHandler;
	

    private boolean microphoneInit;
    private boolean audioEncoderInit;
    private boolean videoEncoderInit;
    /**
     * Pts of the first encoded video frame, or UNINIT_PTS until one arrives; it gates raw
     * microphone audio and offsets audio timestamps.
     */
    private long firstVideoPts = UNINIT_PTS;
    /**
     * The requested mute state, kept even while no microphone exists and applied when one
     * initializes.
     */
    private boolean muteMicrophone;
    /**
     * The last bitrate the feeder asked for; initialize() seeds it with the configured bitrate.
     */
    private int lastEncoderFeedback;

    //endregion

    //region Ctor
    public ZixiSession(ZixiSessionEvents sessionEvents, ZixiLogEvents logEvents) {
		// The log handler is held weakly, so the session does not keep it alive; once it is
		// collected, logEvents falls back to Android's log and the private helper drops messages.
		if (logEvents != null) {
			logEventsHandler = new WeakReference<>(logEvents);
		} else {
			logEventsHandler = null;
		}
        muteMicrophone = false;
        eventsHandler = sessionEvents;
    }
    //endregion

    //region Helpers
    private void logMessage(int level, String msg) {
		// Messages are dropped when no handler was given or it has been collected.
		if (logEventsHandler != null && logEventsHandler.get() != null) {
			logEventsHandler.get().logMessage(level, TAG, msg);
		}
    }

    private static AudioEncoderBase createAudioEncoder(AudioEncoderBase.AudioEncoderEvents audioEncoderEvents, AudioSettings audioSettings, ZixiLogEvents logEvents) {
        // Below API 18 both factories return null.
        if (Build.VERSION.SDK_INT >= 18) {
            return new AudioEncoderV18(audioEncoderEvents, audioSettings, logEvents);
        }
        return null;
    }

    private static VideoEncoderBase createVideoEncoder(VideoEncoderBase.VideoEncoderEvents videoEncoderEvents, VideoSettings videoSettings, boolean verticalBitmaps, ZixiLogEvents logEvents) {
        if (Build.VERSION.SDK_INT >= 18) {
            return new VideoEncoderV18(videoEncoderEvents, videoSettings, verticalBitmaps, logEvents);
        }
        return null;
    }

    private String getVideoEncoderName(VideoSettings videoSettings) {
        return VideoEncoderBase.getEncoderName(videoSettings);
    }
    //endregion

    //region Feeder Events
    private ZixiFeederEvents zixiFeederEvents = new ZixiFeederEvents() {
        // Feeder callbacks are logged and, when a session listener is set, relayed to it;
        // onDisconnected is only logged.
        @Override
        public void onConnected() {
            logMessage(Log.INFO, "onConnected to target");
            if (eventsHandler != null) {
                logMessage(Log.DEBUG, "onConnected - dispatching");
                eventsHandler.onConnectedToTarget();
                logMessage(Log.DEBUG, "onConnected - dispatching done");
            }
            logMessage(Log.DEBUG, "onConnected - done");
        }

        @Override
        public void onDisconnected() {
            logMessage(Log.INFO, "onDisconnected ?????");
        }

        @Override
        public void onFileTransferComplete(long filePos) {
        }

        @Override
        public void onFileFinalized() {
        }

        @Override
        public void onChangeEncoderBitrate(int bitrate) {
            logMessage(Log.INFO, "onChangeEncoderBitrate - " + bitrate);
            // The requested bitrate is stored before the check below, so getConnectionQuality()
            // reflects feedback that arrives before the video encoder is live, even though the
            // encoder itself is not changed.
            lastEncoderFeedback = bitrate;
            if (!videoEncoderInit || videoEncoder == null) {
                logMessage(Log.WARN, "onChangeEncoderBitrate - video encoder is not live yet");
                return;
            }
            logMessage(Log.DEBUG, "onChangeEncoderBitrate setting encoder");
            videoEncoder.setBitrate(bitrate);
            if (eventsHandler != null) {
                logMessage(Log.DEBUG, "onChangeEncoderBitrate - dispatching");
                eventsHandler.onVideoEncoderFeedback(bitrate);
                logMessage(Log.DEBUG, "onChangeEncoderBitrate - dispatching - done");
            }
        }

        @Override
        public void onReconnecting() {
            logMessage(Log.INFO, "onReconnecting");
            if (eventsHandler != null) {
                logMessage(Log.DEBUG, "onReconnecting - dispatching");
                eventsHandler.onReconnecting();
                logMessage(Log.DEBUG, "onReconnecting - done");
            }
            logMessage(Log.DEBUG, "onReconnecting - done");
        }

        @Override
        public void onReconnected() {
            logMessage(Log.INFO, "onReconnected");
            if (eventsHandler != null) {
                logMessage(Log.DEBUG, "onReconnected - dispatching");
                eventsHandler.onReconnected();
                logMessage(Log.DEBUG, "onReconnected - dispatching - done");
            }
            logMessage(Log.DEBUG, "onReconnected - done");
        }

        @Override
        public void onFailedToConnect(ZixiSettings zixiSettings, int errorCode) {
            logMessage(Log.INFO, "onFailedToConnect - " + ZixiError.toString(errorCode));
            if (eventsHandler != null) {
                logMessage(Log.DEBUG, "onFailedToConnect - dispatching");
                eventsHandler.onFailedToConnectToTarget(errorCode);
                logMessage(Log.DEBUG, "onFailedToConnect - dispatching - done");
            }
            logMessage(Log.DEBUG, "onFailedToConnect - done");
        }
    };
    //endregion
	
	//region Initialize Encoders
	public VideoEncoderBase getVideoEncoder() {
		return videoEncoder;
	}
	
	
	public void initializeEncoders() {
		logMessage( Log.INFO,"initializeEncoders");
		
		// Old audio parts are torn down first, microphone before audio encoder, so a second call
		// replaces rather than duplicates them; their ready flags are cleared so initialized()
		// waits for the new ones.
		if (microphone != null) {
			microphoneInit = false;
			microphone.terminate();
			microphone = null;
		}
		if (audioEncoder != null) {
			audioEncoderInit = false;
			audioEncoder.stopEncoder();
			audioEncoder = null;
		}
		
		if (videoEncoder != null) {
			logMessage( Log.DEBUG,"initializeEncoders - found old encoder, stopping");
			videoEncoder.stopEncoder();
			videoEncoder = null;
			logMessage( Log.DEBUG,"initializeEncoders - old encoder stopped");
		}
		
		logMessage( Log.DEBUG,"initializeEncoders - creating video encoder");
		// Reads settings.video and settings.advanced, so initialize() must have stored settings
		// first; the vertical-orientation flag is passed as the verticalBitmaps argument.
		videoEncoder = createVideoEncoder(videoEncoderEvents, settings.video, settings.advanced.verticalOrientation, logEvents);
		logMessage( Log.DEBUG,"initializeEncoders - starting video encoder");
		videoEncoder.startEncoder();
		logMessage( Log.DEBUG,"initializeEncoders - video encoder - started");
		if (settings.audio != null) {
			logMessage( Log.DEBUG,"initializeEncoders - creating audio encoder");
			audioEncoder = createAudioEncoder(audioEncoderEvents, settings.audio, logEvents);
			logMessage( Log.DEBUG,"initializeEncoders - creating microphone source");
			// The microphone starts with the stored mute request, and its buffers arrive through
			// microphoneEvents.
			microphone = new ZixiMicSource(microphoneEvents, settings.audio.sampleRate, muteMicrophone, logEvents);
			logMessage( Log.DEBUG,"initializeEncoders - starting audio encoder");
			audioEncoder.startEncoder();
			logMessage( Log.DEBUG,"initializeEncoders - starting microphone");
			microphone.start();
			needAudio = true;
		} else {
			logMessage( Log.DEBUG,"initializeEncoders - audioless recording");
			// Without audio settings, initialized() needs only the video encoder.
			needAudio = false;
		}
	
		logMessage( Log.INFO,"initializeEncoders - done");
		
	}
	
	
	//endregion
	
    //region Microphone Events
    private ZixiMicSource.ZixiMicrophoneEvents microphoneEvents = new ZixiMicSource.ZixiMicrophoneEvents() {
        @Override
        public void onMicrophoneInitialized() {
            microphoneInit = true;
            logMessage(Log.INFO, "onMicrophoneInitialized");
            // A mute request made before initialization is applied now.
            if (microphone != null) {
                microphone.setMute(muteMicrophone);
            }
            if (eventsHandler != null) {
                logMessage(Log.DEBUG, "onMicrophoneInitialized - dispatching");
                eventsHandler.onMicrophoneInitialized();
                logMessage(Log.DEBUG, "onMicrophoneInitialized - dispatching - done");
            }
            logMessage(Log.DEBUG, "onMicrophoneInitialized - done");
        }

        @Override
        public void onMicrophoneInitError(int error) {
            logMessage(Log.ERROR, "onMicrophoneInitError - " + error);
        }

        @Override
        public void onRawAudioBuffer(byte[] buffer, int length, long pts) {
            // Raw buffers are dropped until the first video frame has been encoded; after that,
            // each goes to the audio encoder and then, unchanged, to the session listener.
            if (firstVideoPts != UNINIT_PTS) {
                audioEncoder.frame(buffer, length, pts);
                if (eventsHandler != null) {
                    eventsHandler.onRawAudioBuffer(buffer, length, pts);
                }
            }
        }
    };
    //endregion

    //region Internal Public Methods
    public void updateLocalNics(String[] ifnames) {
        if (output != null) {
            // ifnames must be non-null here, since its length is logged.
            logMessage(Log.DEBUG, "updateLocalNics " + ifnames.length);
            output.updateLocalNics(ifnames);
        }
    }

    public int getRawStatistics(long stats[], byte[] flags) {
        // Without an output these queries return defaults: -1 here, 0 from nicsCount() and
        // getBondStats().
        if (output != null) {
            return output.checkStatus(stats, flags);
        }
        return -1;
    }

    public int nicsCount() {
        if (output != null) {
            return output.nicsCount();
        }
        return 0;
    }

    public int getBondStats(int bond, long stats[], byte[] flags) {
        if (output != null) {
            return output.checkBondStatus(bond, stats, flags);
        }
        return 0;
    }
    //endregion

    //region Microphone control
    public void muteAudio(boolean muteMicrophone) {
        if (muteMicrophone) {
            logMessage(Log.INFO, "Muting microphone");
        } else {
            logMessage(Log.INFO, "Unmuting microphone");
        }

        // The requested state is always stored. It reaches the microphone now only if the
        // microphone is initialized, otherwise when the microphone reports initialized.
        this.muteMicrophone = muteMicrophone;
        if (microphone != null &&
                microphoneInit) {
            logMessage(Log.DEBUG, "Notify Microphone");

            microphone.setMute(muteMicrophone);
        } else {
            logMessage(Log.DEBUG, "Microphone offline");
        }
    }

    public boolean isMuted() {
        // Until the microphone is initialized, the stored request is reported; after that, the
        // microphone's own state.
        if (microphone == null ||
                !microphoneInit) {
            return muteMicrophone;
        }
        return microphone.isMuted();
    }

    public float getConnectionQuality() {
        // Ratio of the last bitrate the feeder requested to the configured one: 1.5 Mbit/s against
        // 3 Mbit/s gives 0.5. It is 1.0 right after initialize() and can exceed 1. A configured
        // bitrate of 0 gives Infinity or NaN, because this is float division.
        return (float) lastEncoderFeedback / (float) settings.video.bitrate;
    }
    //endregion

    //region Video Helpers
    private int[] getProfileLevel(final VideoSettings videoSettings) {
        // Three slots, of which callers here read index 0 (profile) and index 1 (level).
        int[] profileLevel = new int[3];
		byte[] spsBuffer; 
        logMessage(Log.DEBUG, "getProfileLevel generating sps buffer");

        // The SPS comes from VideoEncoderBase.getSpsBuffer, given only the settings and the log
        // sink. It is parsed by the feeder library for encoderType 0 or 1; any other type leaves
        // the array at zeros.
        spsBuffer = VideoEncoderBase.getSpsBuffer(videoSettings, logEvents);
        if (spsBuffer != null) {
            if (videoSettings.encoderType == 0) { // H264
                ZixiFeederOutput.zixiGetH264ProfileLevel(spsBuffer, spsBuffer.length, profileLevel);
            } else if (videoSettings.encoderType == 1) { // HEVC
                ZixiFeederOutput.zixiGetHEVCProfileLevel(spsBuffer, spsBuffer.length, profileLevel);
            }
            logMessage(Log.DEBUG, "getProfileLevel profile " + profileLevel[0] + " level " + profileLevel[1]);

        } else {
            // fetching sps/pps failed, lets set some default for profile/level
            int selectedFrameHeight = VideoSettings.PRESETS(videoSettings.frameSizePreset).height;
            // Fallback by preset height: a preset 1080 high gets level 44, one 720 high gets 31,
            // and both use profile 66.
            if (selectedFrameHeight <= 720) {
                profileLevel[0] = 66; // baseline profile
                profileLevel[1] = 31; // level 3.1
            } else {
                profileLevel[0] = 66; // baseline profile
                profileLevel[1] = 44; // level 4.4
            }
            logMessage(Log.DEBUG, "getProfileLevel failed, defaulting profile " + profileLevel[0] + " level " + profileLevel[1]);
        }

        return profileLevel;
    }
    //endregion

    //region Session Control flow

    public void initialize(ZixiSettings zixiSettings) {
        // The settings object is kept by reference and changed below (adaptive flag, profile and
        // level), so the caller's instance sees these changes.
        settings = zixiSettings;

        audioEncoderInit = false;
        videoEncoderInit = false;
        microphoneInit = false;

        // step - Initialize
        logMessage ( Log.INFO,"initialize" );

        String videoEncoderName = getVideoEncoderName(settings.video);

        // adaptive off
        if (settings.video.adaptive && videoEncoderName != null && !CodecUtils.supportsEncoderFeedback(videoEncoderName)) {
            // encoder doesn't support feedback events
            settings.video.adaptive = false; // disable adaptive

            logMessage(Log.WARN, "initialize - Encoder " + videoEncoderName + " doesn't support encoder feedback, adaptive bitrate wont be used");
        }

        // step - get sps/pps
        int[] ppl = getProfileLevel(settings.video);
        logMessage(Log.DEBUG, "initialize - got sps/pps");

        // step - fill profile/level
        settings.advanced.h264level = ppl[1];
        settings.advanced.h264profile = ppl[0];

        int codec = settings.video.encoderType;

        firstVideoPts = UNINIT_PTS; // reset until the first video frame is encoded
        // Feedback starts equal to the configured bitrate, so connection quality reads 1.0 until
        // the feeder requests a change.
        lastEncoderFeedback = settings.video.bitrate;

        // step - create output
        logMessage(Log.DEBUG, "initialize - creating output");
        output = ZixiFeederOutput.create(zixiFeederEvents, logEvents);

        // If no output is created, this only logs; later frames and status queries then find a
        // null output and are dropped or return defaults.
        if (output != null) {
            logMessage(Log.DEBUG, "initialize - open output");
            output.open(settings);
            logMessage(Log.DEBUG, "initialize - open output done");
        } else {
            logMessage(Log.ERROR, "initialize - creating output - FAILED!");
        }

        logMessage(Log.DEBUG, "initialize - done");
    }

    public void terminate() {
        logMessage(Log.INFO, "terminate");

        // Flags are cleared first, so initialized() reports false during teardown.
        audioEncoderInit = false;
        videoEncoderInit = false;
        microphoneInit = false;

        // Teardown follows the data path from source to sink: microphone, audio encoder, video
        // encoder, then the output they write into.
        if (microphone != null) {
            logMessage(Log.DEBUG, "terminate microphone");
            microphone.terminate();
            microphone = null;
            logMessage(Log.DEBUG, "terminate microphone - done");
        } else {
            logMessage(Log.DEBUG, "terminate microphone - skip");
        }

        if (audioEncoder != null) {
            logMessage(Log.DEBUG, "terminate audio encoder");
            audioEncoder.stopEncoder();
            audioEncoder = null;
            logMessage(Log.DEBUG, "terminate audio encoder - done");
        } else {
            logMessage(Log.DEBUG, "terminate audio encoder - skip");
        }

        if (videoEncoder != null) {
            logMessage(Log.DEBUG, "terminate video encoder");
            videoEncoder.stopEncoder();
            videoEncoder = null;
            logMessage(Log.DEBUG, "terminate video encoder - done");
        } else {
            logMessage(Log.DEBUG, "terminate video encoder - skip");
        }

        if (output != null) {
            logMessage(Log.DEBUG, "terminate output");
            output.close();
            output = null;
            logMessage(Log.DEBUG, "terminate output - done");
        } else {
            logMessage(Log.DEBUG, "terminate output - skip");
        }

    }


    public boolean initialized() {
        // With audio, all three flags must be set, and each is set only by its encoder or
        // microphone initialization callback.
        if (needAudio) {
            return videoEncoderInit && audioEncoderInit && microphoneInit;
        } else {
            return videoEncoderInit;
        }
    }
    //endregion

    //region Constants
    private static final long UNINIT_PTS = -1;
    //endregion
}
