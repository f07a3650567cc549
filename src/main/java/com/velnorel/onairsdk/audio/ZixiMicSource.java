/*
 * Records mono 16-bit PCM from the microphone on its own thread. Each filled buffer goes to a
 * weakly held listener with a timestamp. start() blocks until run() has opened the microphone or
 * failed. run() then reads until terminate() clears mRunning. It then releases the recorder and
 * signals, and terminate() waits for that. One SimpleLock carries both handshakes.
 */
package com.velnorel.onairsdk.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.velnorel.onairsdk.events.ZixiLogEvents;
import com.velnorel.onairsdk.util.SimpleLock;

import java.lang.ref.WeakReference;

public class ZixiMicSource extends Thread {
	private static final String TAG = "ZixiMicSource";
	private AudioRecord mAudioRecorder;
	private boolean mRecordingInitialized;
	private final int mSampleRate;

	private static byte[] SILENCE_BUFFER = new byte[2048];
	static
	{
		for(int i = 0 ; i < 2048; i++)
		{
			SILENCE_BUFFER[i] = (byte) 255;
		}
	}
	
	/**
	 * Counts bytes passed to the listener, not samples; the timestamp in handleRead comes from it.
	 */
	private long mTotalRead;
	
	private boolean mRunning = false;
	private boolean mInitDone = false;
	/**
	 * setMute runs on another thread while the recording thread reads this once per buffer, so a
	 * change applies from the next buffer.
	 */
	private volatile boolean mMuteMicrophone;
	
	public void setMute(boolean status)
	{
		mMuteMicrophone = status;
	}
	public  boolean isMuted()
	{
		return mMuteMicrophone;
	}
	
	/**
	 * Weak references let the listener and logger be collected; each use checks get() and drops
	 * the buffer or message if it is null.
	 */
	private final WeakReference<ZixiMicrophoneEvents> mEventsHandler;
	private final WeakReference<ZixiLogEvents> mLogEvents;

	private SimpleLock mStartLock;

	public interface ZixiMicrophoneEvents
	{
		public void onMicrophoneInitError(int err);
		public void onRawAudioBuffer(byte[] buffer, int length,long timestamp);
		public void onMicrophoneInitialized();
	}
	
	protected void logMessage(int log_level, String message)
	{
		ZixiLogEvents events = (mLogEvents != null) ? mLogEvents.get() : null;
		if(events != null)
			events.logMessage(log_level, TAG, message);
	}
	
	public ZixiMicSource(ZixiMicrophoneEvents owner, int sample_rate, boolean mute, ZixiLogEvents logger)
	{
		this.setName(TAG);
		this.mSampleRate = sample_rate;
		
		this.mMuteMicrophone = mute;
		mEventsHandler = new WeakReference<ZixiMicrophoneEvents>(owner);
		mLogEvents =  new WeakReference<ZixiLogEvents>(logger);
		
		mStartLock = new SimpleLock();
		
		this.mMuteMicrophone = mute;
		
	}
	
	/**
	 * Returns only after run has set mInitDone, so the init callback has already fired; success or
	 * failure is not returned.
	 */
	public void start()
	{
		super.start();
		waitForStart();
	}
	
	 public void terminate() 
	 {
		 logMessage(Log.INFO,"terminate");
		 mRunning = false;
		 
		 waitForEnd();
		 logMessage(Log.INFO,"terminate - done");

	 }
	
	@Override
	public void run() 
	{
		
		mRunning = true;

		mTotalRead = 0;
		
		int ret = handleInitMicrophone();
		
		// Signals even after a failed init, so start() does not hang when the microphone cannot
		// open.
		mStartLock.lock();
		mInitDone = true;
		mStartLock.signal();
		mStartLock.unlock();
	
		boolean recording = (ret == 0);
		long lastStatusTimeStamp = System.currentTimeMillis();
		mTotalRead = 0;
	    
		while(mRunning && recording)
		{
			handleRead();
			
			if(System.currentTimeMillis() - lastStatusTimeStamp > 1000 )
			{
				lastStatusTimeStamp = System.currentTimeMillis();
			}
		}

			
		// Runs after both a normal stop and a failed init; nulling mAudioRecorder is what
		// waitForEnd waits for.
		handleTerminiateMicrophone();
		
		mStartLock.lock();
		mStartLock.signal();
		mStartLock.unlock();
	}

	private void handleTerminiateMicrophone() {
		logMessage(Log.INFO,"handleTerminiateMicrophone");
		// stop() runs only after startRecording succeeded; release() runs in both branches.
		if(mRecordingInitialized && mAudioRecorder != null)
		{
			mAudioRecorder.stop();
			mAudioRecorder.release();
			mAudioRecorder = null;
		}
		else if(mAudioRecorder != null)
		{
			mAudioRecorder.release();
			mAudioRecorder = null;
		}
		
		ZixiMicrophoneEvents owner  =  null;
		if(mEventsHandler != null)
		{
			owner = mEventsHandler.get();
		}
		
		logMessage(Log.INFO,"handleTerminiateMicrophone - done");

	}
	

	private void handleRead() {
		if(mAudioRecorder != null)
		{

			int buffer_size = 2048;
			// Each read gets a fresh array, so the listener may keep it.
			byte[] buffer = new byte[buffer_size];
			int bufsize = mAudioRecorder.read(buffer, 0, buffer_size);
			if(bufsize > 0)
			{
				if(mEventsHandler != null && mEventsHandler.get() != null)
				{
					
					mTotalRead += bufsize;
					// Example: at 44100 Hz, 44100 bytes read in total gives 45000.
					long currentPTS =  (mTotalRead * 45000) / mSampleRate;
					if(mMuteMicrophone)
					{
						// Copies all 2048 bytes whatever bufsize is; the listener reads only the
						// first bufsize of them.
						System.arraycopy(SILENCE_BUFFER, 0, buffer, 0, buffer_size);
					}
					
					mEventsHandler.get().onRawAudioBuffer(buffer, bufsize,  currentPTS);
				}
			}
		}
	}

	private int handleInitMicrophone() {
		logMessage(Log.INFO,"handleInitMicrophone");
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;

		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig*8, AudioFormat.ENCODING_PCM_16BIT);

		mAudioRecorder   = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelConfig*8,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
		
		try
		{
			mAudioRecorder.startRecording();
			mRecordingInitialized = true;
		}
		catch(IllegalStateException e)
		{
			// recording stays uninitialized; reported below
		}
		long now = System.currentTimeMillis();
		if(mEventsHandler != null && mEventsHandler.get() != null)
		{
			if(mRecordingInitialized)
				mEventsHandler.get().onMicrophoneInitialized();
			else
				mEventsHandler.get().onMicrophoneInitError(-1);
		}
		return mRecordingInitialized ? 0 : -1;
	}
	
	private void waitForEnd()
	{
		logMessage(Log.DEBUG,"waitForEnd - start");
		mStartLock.lock();
		
		logMessage(Log.DEBUG,"waitForEnd - wait");
		// A loop, because only a null recorder may end the wait and the lock can also wake for
		// other reasons.
		while(mAudioRecorder != null)
			mStartLock.await();
		logMessage(Log.DEBUG,"waitForEnd - unlock");
		
		mStartLock.unlock();
		
		logMessage(Log.DEBUG,"waitForEnd - done");

	}
	
	private void waitForStart()
	{
		logMessage(Log.DEBUG,"waitForStart");
		
		mStartLock.lock();
		while(!mInitDone && (!mRunning || mAudioRecorder == null))
		{
			logMessage(Log.DEBUG,"waitForStart  wait");
			mStartLock.await();
			logMessage(Log.DEBUG,"waitForStart  wait - done");

			
		}
		mStartLock.unlock();
		logMessage(Log.INFO,"waitForStart - done");

	}
}
