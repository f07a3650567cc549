/*
 * Runs the recorder screen as a small state machine over State. recorderState is the live state,
 * and savedState is the state read back from a saved-instance bundle or from intent extras.
 * Handler messages, delivered through handleMessage, move between states and pick the fragment to
 * show. Back presses and confirmation dialogs route to the abstract stream callbacks: end, delete
 * or save. The screen counters and state are written to bundles in onSaveInstanceState and
 * onRecoverySent, and read back by restoreState. onStop posts a resume notification whose intent
 * extras come back through onNewIntent and parseOptions; onResume cancels it.
 */
package com.quariren.android.activity.recorder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.quariren.android.R;
import com.quariren.android.activity.AbstractFacebookBaseActivity;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.StreamEvent;
import com.quariren.android.engagement.ViewerBatchUploader;
import com.quariren.android.utils.DeepLinks;
import com.quariren.android.utils.Logger2;

import static com.quariren.android.activity.recorder.State.AFTER;
import static com.quariren.android.activity.recorder.State.BEFORE;
import static com.quariren.android.activity.recorder.State.DURING;
import static com.quariren.android.activity.recorder.State.IDLE;
import static com.quariren.android.activity.recorder.State.INVALID;

public abstract class AbstractRecorderStreamActivity extends AbstractFacebookBaseActivity
		implements Handler.Callback, StreamStarter, RecorderView
{

	/**
	 * Keys shared by onSaveInstanceState, onRecoverySent and restoreState; a rename on one side
	 * makes restoreState fall back to its defaults.
	 */
	private static final String EXTRA_RECORDER_STATE = "com.quariren.android.activity.recorder.AbstractRecorderStreamActivity.EXTRA_RECORDER_STATE";

	private static final String EXTRA_CANDIES_LIKE_COUNT = "com.quariren.android.activity.recorder.AbstractRecorderStreamActivity.EXTRA_CANDIES_LIKE_COUNT";

	private static final String EXTRA_COMMENTS_COUNT = "com.quariren.android.activity.recorder.AbstractRecorderStreamActivity.EXTRA_COMMENTS_COUNT";

	private static final String EXTRA_TOTAL_VIEWERS_COUNT = "com.quariren.android.activity.recorder.AbstractRecorderStreamActivity.EXTRA_TOTAL_VIEWERS_COUNT";

	private static final String EXTRA_DIAMONDS_COUNT = "com.quariren.android.activity.recorder.AbstractRecorderStreamActivity.EXTRA_DIAMONDS_COUNT";

	/**
	 * recorderState is what handleMessage and onBackPressed switch on; savedState is only filled
	 * by restoreState and steers handleMessage's choice of fragment.
	 */
	private State recorderState;
	private State savedState;

	/**
	 * Set and cleared only through setBusy and clearBusy.
	 */
	boolean busy = false;

	/**
	 * While true, a back press in DURING goes straight to the default back handling instead of the
	 * end-stream dialog.
	 */
	private boolean backPressAllowed = false;

	private Handler handler;

	/**
	 * While true, back presses in IDLE or BEFORE are ignored.
	 */
	private boolean live = false;

	private long candiesLikeCount = 0;
	private long commentsCount = 0;
	private long totalViewersCount = 0;
	private long diamondsCount = 0;

	private Bundle resumeOptions = null;

	public boolean isLive2()
	{
		return live;
	}

	protected void setLive(boolean live)
	{
		this.live = live;
	}

	public State getRecorderState()
	{
		return recorderState;
	}

	@Override
	public long getCandiesLikes()
	{
		return candiesLikeCount;
	}

	@Override
	public long getTotalViewers()
	{
		return totalViewersCount;
	}

	@Override
	public long getDiamonds()
	{
		return diamondsCount;
	}

	@Override
	public void setCandiesCount(long candiesLikeCount)
	{
		this.candiesLikeCount = candiesLikeCount;
	}

	@Override
	public void setCommentsCount(long commentsCount)
	{
		this.commentsCount = commentsCount;
	}

	@Override
	public void setAuthorDiamonds(long diamondsCount)
	{
		this.diamondsCount = diamondsCount;
	}

	@Override
	public void setVodViews(long totalViewersCount)
	{
		this.totalViewersCount = totalViewersCount;
	}

	/**
	 * Despite the name, the only work done is a non-forced flush of ViewerBatchUploader.
	 */
	private static void clearKeepScreenOn()
	{
		ViewerBatchUploader.flush(false);
	}

	public void postClearKeepScreenOn()
	{
		// Posts to the handler, so the flush runs later on the handler's looper rather than inside
		// the caller.
		handler.post(AbstractRecorderStreamActivity::clearKeepScreenOn);
	}

	public Handler getHandler()
	{
		return handler;
	}

	/**
	 * Skipped while finishing, because showing a dialog on a finishing activity can fail; the
	 * fullscreen flag is re-added after the dialog is shown.
	 */
	public void showMaxDurationDialog()
	{
		if (!isFinishing())
		{
			new AlertDialog.Builder(this).setMessage(R.string.max_duration_time_reached)
					.setPositiveButton(R.string.word_OK, null).show();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// A new intent only reloads savedState and the counters; it does not trigger a fragment
		// change by itself.
		restoreState(parseOptions(intent));
	}

	/**
	 * Recorder options take priority: when both extras are present, the resume-notification bundle
	 * is ignored and resumeOptions stays unchanged. Returns null when neither extra is present,
	 * which leaves restoreState with nothing to do.
	 */
	private Bundle parseOptions(Intent intent)
	{
		Bundle bundle = null;

		if (intent != null && intent.hasExtra("com.quariren.android.EXTRA_RECORDER_OPTIONS"))
		{
			bundle = intent.getBundleExtra("com.quariren.android.EXTRA_RECORDER_OPTIONS");

			if (bundle.containsKey("com.quariren.android.BUNDLE_RECORDER_PRIVACY_LEVEL"))
			{
				// Anything other than the string "private", including a missing or null value,
				// counts as public and leaves the share mode untouched.
				if ("private".equals(bundle.getString("com.quariren.android.BUNDLE_RECORDER_PRIVACY_LEVEL",
						"public")))
				{
					setShareMode(43696);
				}
			}
		}
		else if (intent != null && intent.hasExtra("com.quariren.android.EXTRA_RECORDER_RESUME_NOTIFICATION"))
		{
			bundle = intent.getBundleExtra("com.quariren.android.EXTRA_RECORDER_RESUME_NOTIFICATION");

			// Kept so that takeResumeOptions can hand it out once later.
			resumeOptions = bundle;
		}

		return bundle;
	}

	/**
	 * One-shot read: returns a new Bundle built from the stored options and clears the field, so a
	 * second call returns null until another resume intent arrives.
	 */
	Bundle takeResumeOptions()
	{
		if (resumeOptions == null) return null;

		Bundle bundle = new Bundle(resumeOptions);
		resumeOptions = null;
		return bundle;
	}

	public void setRecorderState(State recorderState)
	{
		this.recorderState = recorderState;
	}

	public void applyOptions(Bundle bundle)
	{
		// A non-null saved-instance bundle wins over the launch intent, so a recreated activity
		// does not re-read the original intent extras.
		restoreState(bundle != null ? bundle : parseOptions(getIntent()));
	}

	public void cancelDurationCheck()
	{
		// Removes pending what=1 messages, which are the ones handleMessage turns into the
		// max-duration dialog.
		handler.removeMessages(1);
	}

	private void requestDiscard()
	{
		UiThreadRunner.runOnUiThreadLater(this::showDiscardDialog);
	}

	private void showDiscardDialog()
	{
		new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.app_dialog_discard_broadcast_message).setCancelable(true)
				.setNegativeButton(R.string.app_word_No, null).setPositiveButton(R.string.app_word_Yes, this::onDiscardConfirmed).show();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Only BEFORE and DURING act. BEFORE records a DISCARD stream event, through the misnamed
	 * getSocialAccounts, and then requests deletion. DURING ends the stream. Any other state, for
	 * example after the state changed while the dialog was open, does nothing.
	 */
	private void onDiscardConfirmed(DialogInterface di, int i)
	{
		if (recorderState == BEFORE)
		{
			getSocialAccounts();
			onDeleteRequested(true);
		}
		else if (recorderState == DURING) onStreamEnded();
	}

	@Override
	public void resetCounters()
	{
		onStreamEnded();
	}

	@Override
	public boolean stopStream()
	{
		// Always returns true; the stream only ends if the user confirms the dialog, which is
		// shown later on the UI thread.
		UiThreadRunner.runOnUiThreadLater(this::showEndStreamDialog);

		return true;
	}

	private void showEndStreamDialog()
	{
		new AlertDialog.Builder(this).setTitle(R.string.activity_recorder_dialog_end_stream_title)
				.setMessage(R.string.activity_recorder_dialog_end_stream_message).setCancelable(true).setNegativeButton(R.string.app_word_No, null)
				.setPositiveButton(R.string.app_word_Yes, this::onEndStreamConfirmed).show();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void onEndStreamConfirmed(DialogInterface di, int i)
	{
		onStreamEnded();
	}

	private void getSocialAccounts()
	{
		AnalyticsRegistry.INSTANCE.getTracker().track(new StreamEvent(StreamEvent.Action.DISCARD, null));
	}

	/**
	 * Returns true for every handled code and false otherwise, so unknown codes fall through to
	 * the Handler's own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message message)
	{
		switch (message.what)
		{
			case 1:
				showMaxDurationDialog();
				return true;

			case 4:
				setRecorderState(DURING);
				keepScreenOn();
				hideProgress();
				showDuringFragment();
				return true;

			case 5:
				allowScreenOff();
				hideProgress();

				// Switching on a null enum throws NullPointerException, so null is mapped to
				// INVALID, which no case below handles.
				if (recorderState == null) recorderState = INVALID;
				switch (recorderState)
				{
					case IDLE:
						// Only IDLE, AFTER and INVALID in savedState lead anywhere; BEFORE or
						// DURING leave the current screen as it is. For example, a fresh start has
						// savedState IDLE and goes to BEFORE with the before fragment.
						switch (savedState)
						{
							case IDLE:
								setRecorderState(BEFORE);
								showBeforeFragment();
								break;
							case AFTER:
								showAfterFragment();
								break;
							case INVALID:
								onStreamReady();
								break;
						}
						break;
					case AFTER:
						showAfterFragment();
						break;
				}
				return true;

			case 6:
				return true;

			case 7:
				setRecorderState(AFTER);
				allowScreenOff();
				hideProgress();

				// Same null guard as above. Only a previous state of IDLE, BEFORE or DURING shows
				// the after fragment; a saved AFTER or INVALID leaves the screen alone.
				if (savedState == null) savedState = INVALID;
				switch (savedState)
				{
					case IDLE:
					case BEFORE:
					case DURING:
						showAfterFragment();
						break;
				}
				return true;

			case 8:
				showProgress();
				return true;

			case 9:
				setRecorderState(INVALID);
				allowScreenOff();
				hideProgress();

				// Every non-null saved state leads to onStreamReady, so only a missing or INVALID
				// savedState skips it.
				if (savedState == null) savedState = INVALID;
				switch (savedState)
				{
					case IDLE:
					case BEFORE:
					case AFTER:
					case DURING:
						onStreamReady();
						break;
				}
				return true;

			case 11:
			case 12:
				refreshFragment();
				return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both states start at IDLE before applyOptions, so restoreState can then overwrite
		// savedState from a bundle.
		recorderState = IDLE;
		savedState = IDLE;

		// getLayoutId must name a layout with the views that bindViews looks up, because bindViews
		// runs right after.
		setContentView(getLayoutId());

		bindViews();

		applyOptions(savedInstanceState);

		// The handler is created only after the options are applied, so nothing reached from
		// applyOptions may use getHandler yet.
		handler = new Handler(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		recorderState = null;
		savedState = null;
		handler = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Keeps a pending max-duration dialog from appearing while the activity is paused.
		cancelDurationCheck();
	}

	/**
	 * Builds the bundle carried by the resume notification. It stores savedState, whereas
	 * onSaveInstanceState stores recorderState. Counters are written only when positive.
	 * restoreState reads missing keys as 0, so the values still round-trip: commentsCount 0 writes
	 * nothing and reads back 0.
	 */
	protected Bundle onRecoverySent()
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_RECORDER_STATE, savedState);
		if (candiesLikeCount > 0L) bundle.putLong(EXTRA_CANDIES_LIKE_COUNT, candiesLikeCount);
		if (commentsCount > 0L) bundle.putLong(EXTRA_COMMENTS_COUNT, commentsCount);
		if (totalViewersCount > 0L) bundle.putLong(EXTRA_TOTAL_VIEWERS_COUNT, totalViewersCount);
		if (diamondsCount > 0L) bundle.putLong(EXTRA_DIAMONDS_COUNT, diamondsCount);
		return bundle;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putSerializable(EXTRA_RECORDER_STATE, recorderState);
		if (candiesLikeCount > 0L) outState.putLong(EXTRA_CANDIES_LIKE_COUNT, candiesLikeCount);
		if (commentsCount > 0L) outState.putLong(EXTRA_COMMENTS_COUNT, commentsCount);
		if (totalViewersCount > 0L) outState.putLong(EXTRA_TOTAL_VIEWERS_COUNT, totalViewersCount);
		if (diamondsCount > 0L) outState.putLong(EXTRA_DIAMONDS_COUNT, diamondsCount);
	}

	public void restoreState(Bundle savedInstanceState)
	{
		// A null bundle leaves savedState and every counter untouched. A non-null bundle resets
		// any missing counter to 0.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(EXTRA_RECORDER_STATE)) savedState =
					(State) savedInstanceState.getSerializable(EXTRA_RECORDER_STATE);

			candiesLikeCount = savedInstanceState.getLong(EXTRA_CANDIES_LIKE_COUNT, 0);
			commentsCount = savedInstanceState.getLong(EXTRA_COMMENTS_COUNT, 0);
			totalViewersCount = savedInstanceState.getLong(EXTRA_TOTAL_VIEWERS_COUNT, 0);
			diamondsCount = savedInstanceState.getLong(EXTRA_DIAMONDS_COUNT, 0);
		}
	}

	public void setBusy()
	{
		busy = true;
	}

	public void clearBusy()
	{
		busy = false;
	}

	/**
	 * The fragment is tagged with its canonical class name. A commit that fails, such as the
	 * IllegalStateException thrown for a commit after state is saved, is only printed, and the old
	 * fragment stays.
	 */
	public final void replaceFragment(Fragment fragment, boolean canBePopped)
	{
		try
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.app_fragment_fade_in, R.anim.app_fragment_fade_out);
			transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getCanonicalName());

			// This back-stack name is what hasCanBePoppedFragment searches for.
			if (canBePopped) transaction.addToBackStack("CAN_BE_POPPED");

			transaction.commit();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Detaching and attaching in one transaction makes the fragment rebuild its view without
	 * replacing the instance.
	 */
	private void reattachFragment(Fragment fragment)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction
				.setTransition(FragmentTransaction.TRANSIT_NONE)
				.detach(fragment)
				.attach(fragment)
				.commit();
	}

	@MainThread
	public final void reattachFragmentDeferred(Fragment fragment)
	{
		UiThreadRunner.runOnUiThread(() -> reattachFragment(fragment));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Shows the after fragment again on resume, so returning to the screen in AFTER shows the
		// save-or-delete screen.
		if (getRecorderState() == AFTER)
		{
			showAfterFragment();
		}

		cancelResumeNotification();
	}

	private void cancelResumeNotification()
	{
		try
		{
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null)
			{
				// The id matches the notify call in showResumeNotification, so resuming removes
				// the ongoing resume notification.
				manager.cancel(334);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Only a stream that was created but not yet started, in BEFORE, gets a resume
		// notification, and never while the activity is finishing.
		if (getCreateStreamEntity() != null && getRecorderState() == BEFORE && !isFinishing())
		{
			showResumeNotification();
		}
	}

	private void showResumeNotification()
	{
		final String title = getString(R.string.app_name);
		final String message = getString(R.string.app_recorder_notification_resume);
		final String uri = DeepLinks.getGoLiveResumeLink(this);
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.putExtras(buildResumeExtras());
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the notification carries the
		// current counters and state.
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default_channel");
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_action_logo_new)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(pendingIntent)
				.setDefaults(0)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
				.setContentText(message)
				.setColor(ContextCompat.getColor(this, R.color.pink))
				.setOngoing(true);

		final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
		notificationManagerCompat.notify(334, builder.build());
	}

	private Bundle buildResumeExtras()
	{
		final Bundle bundle = new Bundle();
		// Wrapped under the key that parseOptions checks second, so tapping the notification feeds
		// this bundle back into restoreState and resumeOptions.
		bundle.putBundle("com.quariren.android.EXTRA_RECORDER_RESUME_NOTIFICATION", onRecoverySent());
		return bundle;
	}

	@Override
	public void onBackPressed()
	{
		Logger2.log("RecorderStreamActivity", "onBackPressed recorderState: " + recorderState);
		if (isFinishing()) return;

		try
		{
			// A null recorderState, after onDestroy, throws here and lands in the catch block
			// below.
			switch (recorderState)
			{
				case IDLE:
				case BEFORE:
					// While live, back presses in IDLE or BEFORE do nothing at all.
					if (!isLive2())
					{
						// A fragment added with canBePopped is popped first; only with none, and
						// with a created stream, is the discard dialog shown.
						if (hasCanBePoppedFragment())
						{
							super.onBackPressed();
						}
						else if (getCreateStreamEntity() != null)
						{
							requestDiscard();
						}
						else
						{
							super.onBackPressed();
						}
					}
					break;
				case DURING:
					if (backPressAllowed)
					{
						super.onBackPressed();
					}
					else if(getCreateStreamEntity() != null)
					{
						stopStream();
					}
					else
					{
						super.onBackPressed();
					}
					break;
				case AFTER:
					new AlertDialog.Builder(this).setMessage(R.string.nl_fragment_after_confirmation_tv).setCancelable(true)
							.setPositiveButton(R.string.nl_fragment_after_save_bt, this::onSaveConfirmed)
							.setNegativeButton(R.string.nl_fragment_after_delete_bt, this::onDeleteConfirmed).show();
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					break;
				case INVALID:
					super.onBackPressed();
					break;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			com.crashlytics.android.Crashlytics.logException(e);
		}
	}

	private void onSaveConfirmed(DialogInterface dialog, int which)
	{
		onSaveRequested(true);
	}

	private void onDeleteConfirmed(DialogInterface dialog, int which)
	{
		onDeleteRequested(true);
	}

	/**
	 * Scans the whole back stack rather than only the top entry, so a poppable entry anywhere
	 * makes this true.
	 */
	private boolean hasCanBePoppedFragment()
	{
		if (getSupportFragmentManager() != null)
		{
			int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

			for (int i = 0; i < backStackCount; i++)
			{
				if (getSupportFragmentManager().getBackStackEntryAt(i) != null
						&& "CAN_BE_POPPED".equals(getSupportFragmentManager().getBackStackEntryAt(i).getName())) return true;
			}
		}
		return false;
	}

	public void allowBackPress()
	{
		backPressAllowed = true;
	}

	public void disallowBackPress()
	{
		backPressAllowed = false;
	}

}
