/*
 * Settings row with a logout button that asks for confirmation, revokes the refresh token on the
 * server and then clears local state. The button is looked up in the row view each time the view
 * is built. Tapping it shows a yes/no dialog, and Yes calls revokeRefreshToken with this
 * preference as the callback. The response and failure callbacks both run the same local logout,
 * so a failed revoke still signs the user out.
 */
package com.quariren.android.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quariren.android.R;
import com.quariren.android.fcm.PushRegistrar;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.PreferencesUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuarirenLoginPreference extends Preference
        implements Callback<Void> {

    /**
     * Passes this preference as the Callback<Void>, so the server result arrives in onResponse or
     * onFailure below.
     */
    private DialogInterface.OnClickListener logoutConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            UserSession.getGraph().revokeRefreshToken(QuarirenLoginPreference.this);
        }
    };

    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No listener is set on No, so that choice just closes the dialog and nothing is
            // revoked.
            new AlertDialog.Builder(QuarirenLoginPreference.this.getContext(),R.style.Theme_Quariren_Dialog_Alert)
                    .setMessage(R.string.app_word_logout)
                    .setNegativeButton(R.string.app_word_No, null)
                    .setPositiveButton(R.string.app_word_Yes,
                            QuarirenLoginPreference.this.logoutConfirmListener)
                    .show();
        }
    };

    public QuarirenLoginPreference(Context context) {
        super(context);
    }

    public QuarirenLoginPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuarirenLoginPreference(Context context,
                                    AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QuarirenLoginPreference(Context context,
                                    AttributeSet attrs,
                                    int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // The row layout must contain this button id; findViewById returns null when it does not.
        Button button = (Button) view.findViewById(R.id.quariren_logout_button);
        button.setOnClickListener(logoutClickListener);

        return view;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        logout();
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        logout();
    }

    // The local session is cleared whether or not the server call succeeded
    private void logout(){
        // Push registration is removed first, then the session, then the stored preferences, and
        // finally the main activity is started.
        PushRegistrar.unregister(getContext());
        UserSession.logout();
        // clear() drops every key in the preferences this editor belongs to, not only login data.
        PreferencesUtils.edit(getContext()).clear().apply();
        IntentLauncher.startMainActivity(getContext());
    }
}
