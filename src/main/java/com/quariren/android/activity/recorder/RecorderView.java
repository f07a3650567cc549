/*
 * Declares what the recorder screen must offer its before, during, countdown and after fragments
 * as their host: layout and view binding, stream ready and ended callbacks, keeping the screen
 * awake, progress display, and switching which recorder fragment is shown.
 */
package com.quariren.android.activity.recorder;

import android.support.annotation.LayoutRes;

import com.quariren.android.fragment.recorder.AfterFragment;
import com.quariren.android.fragment.recorder.BeforeFragment;
import com.quariren.android.fragment.recorder.CountdownFragment;
import com.quariren.android.fragment.recorder.DuringFragment;

public interface RecorderView extends BeforeFragment.BeforeHost, DuringFragment.DuringHost, CountdownFragment.CountdownHost, AfterFragment.AfterFragmentListener {

    @LayoutRes
    int getLayoutId();

    void bindViews();

    void onStreamEnded();

    void onStreamReady();

    void showShareFragment();

    void keepScreenOn();

    void allowScreenOff();

    void hideProgress();

    void showProgress();

    void refreshFragment();

    void showAfterFragment();

    void showBeforeFragment();

    void showDuringFragment();

}
