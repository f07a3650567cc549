package com.quariren.android.fragment.recorder;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.fragment.BaseInitFragment;
import com.quariren.android.utils.TimeFormatter;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;

/**
 * Fragment that presents after stream data and do some controls on the stream entity.
 * <p/>
 * <ul>
 * <li>activities must implement {@link AfterFragmentListener}. Used to get helper data about the stream as well as trigger stream actions</li>
 * </ul>
 */
public class AfterFragment extends BaseInitFragment {

    /**
     * This one key serves both the fragment arguments and the saved instance state.
     */
    private static final String BUNDLE_STREAM_ENTITY = "com.quariren.android.fragment.recorder.STREAM_ENTITY";

    @BindView(R.id.fragment_after_candies_likes_count_tv)
    TextView candiesLikesCountTextView;

    @BindView(R.id.fragment_after_diamonds_count_tv)
    TextView diamondsCountTextView;

    @BindView(R.id.fragment_after_viewers_count_tv)
    TextView totalViewersCountTextView;

    @BindView(R.id.fragment_after_final_duration_tv)
    TextView streamDurationTextView;

    @BindView(R.id.fragment_after_stream_message_tv)
    TextView streamMessageTextView;

    @BindView(R.id.fragment_after_confirmation_tv)
    TextView confirmationTextView;

    @BindView(R.id.fragment_after_delete_bt)
    Button deleteButton;

    @BindView(R.id.fragment_after_save_bt)
    Button keepButton;

    @BindView(R.id.fragment_after_private_done)
    Button doneButton;

    private StreamEntity streamEntity;

    private Unbinder unbinder;

    /**
     * A null stream gives null arguments. The fragment then has no entity and shows the stats
     * only.
     */
    public static Bundle createArguments(StreamEntity stream) {
        if (stream == null)
            return null;

        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_STREAM_ENTITY, stream);
        return bundle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //get arguments
        Bundle bundle = savedInstanceState == null ? this.getArguments() : savedInstanceState;
        streamEntity = bundle != null && bundle.containsKey(BUNDLE_STREAM_ENTITY) ? (StreamEntity) bundle.getSerializable(BUNDLE_STREAM_ENTITY) : null;

        // Runs here rather than in onCreateView because the views are bound by now and the
        // activity is attached, so the listener lookup can succeed.
        onInitialize(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_app_recorder_after, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is set only in onCreateView, and calling unbind twice throws.
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when present, so restoring without an entity keeps it null.
        if (streamEntity != null)
            outState.putSerializable(BUNDLE_STREAM_ENTITY, streamEntity);
    }

    @OnClick(R.id.fragment_after_delete_bt)
    public void onDeleteClick() {
        // reports stream delete to listener
        AfterFragmentListener listener = getListener();
        // The listener is null when the host activity does not implement AfterFragmentListener,
        // and the click is then ignored.
        if (listener != null)
            listener.onDeleteRequested(true);
    }

    @OnClick(R.id.fragment_after_save_bt)
    public void onSaveClick() {
        // reports stream save to listener
        AfterFragmentListener listener = getListener();
        if (listener != null)
            listener.onSaveRequested(true);
    }

    @OnClick(R.id.fragment_after_private_done)
    public void onDoneClick() {
        // asks listener to finish
        AfterFragmentListener listener = getListener();
        if (listener != null)
            listener.finish();
    }

    @Override
    protected void onInitialize(Bundle bundle) {
        // Without a listener the whole block is skipped, and every view keeps its layout defaults.
        final AfterFragmentListener listener = getListener();
        if (listener != null)
            //try to set information about the recorder stream
            try {
                //set stats ui data
                candiesLikesCountTextView.setText(String.valueOf(listener.getCandiesLikes()));
                diamondsCountTextView.setText(String.valueOf(listener.getDiamonds()));
                totalViewersCountTextView.setText(String.valueOf(listener.getTotalViewers()));
                // The long duration is narrowed to int, so values above Integer.MAX_VALUE wrap:
                // 2147483648 becomes -2147483648.
                streamDurationTextView.setText(TimeFormatter.formatDuration((int) listener.getStreamDuration()));

                if (streamEntity != null) {
                    //set buttons and confirmation label
                    if (StreamUtils.isPrivate(streamEntity)) {
                        keepButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        confirmationTextView.setVisibility(View.GONE);
                        doneButton.setVisibility(View.VISIBLE);
                    }

                    // A null or empty title leaves the layout's message text in place.
                    if (!TextUtils.isEmpty(streamEntity.getTitle()))
                        //set the stream title
                        streamMessageTextView.setText(streamEntity.getTitle());
                }
            } catch (Exception e) {
                // Any exception ends the setup at the failing step, and views already filled keep
                // their values.
                Crashlytics.logException(e); //report and continue
            }
    }

    private AfterFragmentListener getListener() {
        FragmentActivity activity = getActivity();
        // instanceof is also false for a null activity, so a detached fragment gets null.
        return activity instanceof AfterFragmentListener ? (AfterFragmentListener) activity : null;
    }

    /**
     * The host activity implements this to supply the stream stats and handle the three button
     * actions.
     */
    public interface AfterFragmentListener {

        /**
         * Requests to finish this screen
         */
        void finish();

        /**
         * Indicates creator request to save the stream recording
         *
         * @param requestFlag the request flag
         */
        void onSaveRequested(boolean requestFlag);

        /**
         * Indicates creator request to delete the stream recording
         *
         * @param requestFlag the request flag
         */
        void onDeleteRequested(boolean requestFlag);

        /**
         * Gets the current stream duration
         *
         * @return the stream duration
         */
        long getStreamDuration();

        /**
         * Gets the current stream total viewers count
         *
         * @return the stream total viewers count
         */
        long getTotalViewers();

        /**
         * Gets the current stream likes/candies count
         *
         * @return the stream likes/candies count
         */
        long getCandiesLikes();

        /**
         * Gets the current stream diamonds count
         *
         * @return the stream diamonds count
         */
        long getDiamonds();
    }
}
