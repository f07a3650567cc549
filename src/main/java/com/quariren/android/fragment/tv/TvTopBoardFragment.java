/*
 * Leaderboard variant that adds a filter menu item opening the TV preferences screen with the same
 * request code AbsTvNowFragment uses. When that screen returns result code 22, it refreshes the
 * adapter and sets the same result code on the host activity; other results for that request code
 * are ignored.
 */
package com.quariren.android.fragment.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.quariren.android.R;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.utils.AppLogger;

public abstract class TvTopBoardFragment extends AbsTvTopFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.fragment_tv_top_board_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button activities
        if (item.getItemId() == R.id.app_action_filter) {
            // Returning true marks the filter item as handled; other items go to the superclass.
            openPreferences();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openPreferences() {
        IntentLauncher.startTvPreferencesForResult(this, 43694);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the superclass unchanged.
        if (43694 != requestCode) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 22) {
            AppLogger.info("TvTopPopularFragment", "onActivityResult REQUEST_CODE_TV_PREFERENCE refreshAdapterView");
            refreshAdapter();
            // The activity result is set only while the fragment is still attached.
            if (getActivity() != null) {
                getActivity().setResult(resultCode);
            }
        }
    }

}
