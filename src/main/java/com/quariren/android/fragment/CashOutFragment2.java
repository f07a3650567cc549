package com.quariren.android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractFragmentContainerActivity;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.MicrotransactionEvent;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.StringUtils;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.repository.PaymentRepository;
import com.quariren.sdk.model.Product;
import com.quariren.sdk.model.TransactionCashOut;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cash-out confirmation step. The user enters an email twice, and the product from the arguments
 * is cashed out to that address. The activity is finished when the product argument is missing,
 * and again after the success dialog is dismissed.
 */
public class CashOutFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Store the product
     */
    private Product product;

    /**
     * Store the email edit text
     */
    private EditText emailField;

    /**
     * Store the email confirmation edit text
     */
    private EditText confirmEmailField;

    /**
     * Store the confirm button
     */
    private View confirmButton;

    /**
     * Payment repository
     */
    protected PaymentRepository repository;

    {
        // Create injected repository
        repository = PaymentRepository.Factory.create(UserSession.getGraph());

    }

    public static CashOutFragment2 newInstance() {
        // Create a new instance
        return new CashOutFragment2();
    }

    /**
     * A null product gives a fragment without arguments, and that fragment finishes its activity
     * in onCreate.
     */
    public static CashOutFragment2 newInstance(Product product) {
        // Create instance
        CashOutFragment2 fragment = newInstance();

        if (product != null) {
            // Create arguments
            Bundle arguments = new Bundle();
            // Store the product
            arguments.putString("argCashOut", JsonUtils.toJson(product));
            // Bind arguments
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    // --- Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A read or parse failure is only logged and leaves product null.
            if (getArguments() != null && getArguments().containsKey("argCashOut")) {
                // Read the product from arguments
                product = JsonUtils.fromJson(
                        getArguments().getString("argCashOut"),
                        Product.class
                );
            } else {
                // Close activity
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // We have to inflate the view from res
        return inflater.inflate(R.layout.fragment_cashout_confirmation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are wired only when there is a view and the activity is not already finishing,
        // since onCreate may have finished it. lockForm and unlockForm null-check these fields for
        // the case where wiring was skipped.
        super.onActivityCreated(savedInstanceState);
        // Check activity and fragment view
        if (getView() != null && !getActivity().isFinishing()) {
            // Find views and set listeners
            // Find both email fields
            emailField = (EditText) getView().findViewById(R.id.email_et);
            confirmEmailField = (EditText) getView().findViewById(R.id.email_confirm_et);
            // Find and set click listener for the confirm button
            confirmButton = getView().findViewById(R.id.confirm_email_button);
            confirmButton.setOnClickListener(this);
        }

    }

    // --- Submit
    @Override
    public void onClick(View v) {
        // Get clicked view id
        int viewId = v.getId();
        // Only the confirm button is registered with this listener.
        if (viewId == R.id.confirm_email_button) {
            // Submit email
            submitEmail();
        }

    }

    private void submitEmail() {
        try {
            // Get entered emails text
            String emailOne = emailField.getText().toString();
            String emailTwo = confirmEmailField.getText().toString();

            // Check emails
            if (TextUtils.isEmpty(emailOne)) {
                // Request focus
                emailField.requestFocus();

                // Display error
                Toaster.showToast(getActivity(), R.string.cash_out_paypal_address_hint);
            } else if (TextUtils.isEmpty(emailTwo)) {
                // Request focus
                confirmEmailField.requestFocus();

                Toaster.showToast(getActivity(), R.string.cash_out_paypal_address_confirm_hint);
            } else if (!StringUtils.isValidEmail((CharSequence) emailOne)) {
                // Request focus
                emailField.requestFocus();

                Toaster.showToast(getActivity(), R.string.email_not_valid);
            } else if (!StringUtils.isValidEmail((CharSequence) emailTwo)) {
                // Request focus
                confirmEmailField.requestFocus();

                Toaster.showToast(getActivity(), R.string.email_not_valid);
            } else if (!emailOne.equals(emailTwo)) {
                // Request focus
                confirmEmailField.requestFocus();

                Toaster.showToast(getActivity(), R.string.cash_out_paypal_address_hint);
            } else {
                // All checks are good, request withdraw
                sendCashOut(product, emailOne);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * The form stays locked until the request ends. response.message() is the HTTP status reason
     * phrase, not the response body.
     */
    private void sendCashOut(Product product, String email) {
        // Lock form and display progress
        lockForm();
        // Create callback
        Callback<TransactionCashOut> callback = new Callback<TransactionCashOut>() {

            @Override
            public void onResponse(Call<TransactionCashOut> call, Response<TransactionCashOut> response) {
                // Check response status
                if (response.isSuccessful()) {
                    // Display confirmation dialog
                    showConfirmationDialog();

                    // Record user cash out
                    AnalyticsRegistry.INSTANCE.getTracker().track(new MicrotransactionEvent.DefaultTransactionEvent());
                } else {
                    // Check error
                    if (!TextUtils.isEmpty(response.message())) {
                        // Display error from  api
                        Toaster.showToast(getActivity(), response.message());
                    } else {
                        // Display default error
                        Toaster.showToast(getActivity(), R.string.an_error_occurred);
                    }
                }

                // Unlock form and hide progress
                unlockForm();

            }

            @Override
            public void onFailure(Call<TransactionCashOut> call, Throwable t) {
                // Display error toast
                Toaster.showToast(getActivity(), R.string.app_network_error);

                // Unlock form and hide progress
                unlockForm();

            }

        };

        // Enqueue the main request
        repository.cashOut(product.getId(), email, callback);

    }

    // --- UI
    private void showConfirmationDialog() {
        // Any dismissal, whether OK, back or a touch outside, finishes the activity, because the
        // listener is set on dismiss rather than on the button.
        try {
            // Start building the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Set basic properties
            builder.setTitle(R.string.app_title_activity_cash_out);
            builder.setMessage(R.string.cashout_confirmation_message);
            builder.setPositiveButton(android.R.string.ok, null);
            // Close the parent activity on dismiss
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            // Show the dialog
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Progress is shown only when the host is an AbstractFragmentContainerActivity.
     */
    private void lockForm() {
        // Show progress
        if (getActivity() instanceof AbstractFragmentContainerActivity) {
            // Cast activity
            ((AbstractFragmentContainerActivity) getActivity()).showProgress();
        }

        // Disable views
        if (emailField != null) {
            emailField.setEnabled(false);
        }

        if (confirmEmailField != null) {
            confirmEmailField.setEnabled(false);
        }

        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }

    }

    /**
     * Mirrors lockForm and runs after both success and failure. On success the dialog is already
     * showing by then.
     */
    private void unlockForm() {
        // Hide progress
        if (getActivity() instanceof AbstractFragmentContainerActivity) {
            // Cast activity
            ((AbstractFragmentContainerActivity) getActivity()).hideProgress();
        }

        // Enable views
        if (emailField != null) {
            emailField.setEnabled(true);
        }

        if (confirmEmailField != null) {
            confirmEmailField.setEnabled(true);
        }

        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }

    }

}
