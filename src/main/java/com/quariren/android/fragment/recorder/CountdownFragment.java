/*
 * Plays the shooting countdown animation from its start each time the fragment resumes. After a
 * fixed delay it tells a CountdownHost activity that the countdown ended and shooting begins.
 * Pausing removes the pending callback, so a paused fragment never fires it, and the next resume
 * restarts with the full delay.
 */
package com.quariren.android.fragment.recorder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.quariren.android.R;
import com.quariren.android.fragment.BaseFragment;

public class CountdownFragment extends BaseFragment implements Handler.Callback {

	/**
	 * Milliseconds between starting the animation and notifying the host, as postDelayed expects.
	 */
	private static final long STREAM_START_DELAY = 2800;

	private LottieAnimationView animationView;
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Activities that are not a CountdownHost get no callback; onCountdownEnd always comes
			// before onShootingStart.
			if (getActivity() instanceof CountdownHost) {
				final CountdownHost host = (CountdownHost) getActivity();
				host.onCountdownEnd();
				host.onShootingStart();
			}
		}
	};
	/**
	 * Its callback handles no messages, so it is used only to run the posted countdown runnable.
	 */
	private Handler handler = new Handler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_app_recorder_shooting, container, false);
		animationView = (LottieAnimationView) rootView.findViewById(R.id.shootingCountdownAnim);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		startCountdown();
	}

	@Override
	public void onPause() {
		handler.removeCallbacks(countdownRunnable);
		super.onPause();
	}

	private void startCountdown() {
		handler.postDelayed(countdownRunnable, STREAM_START_DELAY);
		// Rewinding to zero makes every resume replay the whole animation.
		animationView.setProgress(0);
		animationView.playAnimation();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	public interface CountdownHost extends CountdownListener {
		void onShootingStart();
	}
}
