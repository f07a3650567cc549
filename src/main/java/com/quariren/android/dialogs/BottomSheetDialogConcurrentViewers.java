/*
 * Shows a bottom sheet that lists concurrent viewers from a SocketRoomManager. The constructor
 * inflates the layout, optionally makes the window fullscreen, binds the list and empty views
 * through ButterKnife and then wires up the list, so the sheet is ready before show(). show() and
 * dismiss() wrap the underlying BottomSheetDialog, and isShowing() reports its state for the
 * DismissableDialog contract.
 */
package com.quariren.android.dialogs;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.concurrentviewers.ConcurrentViewerAdapter;
import com.quariren.android.adapter.holder.NoContentViewHolderBottomSheet;
import com.quariren.android.engagement.SocketRoomManager;
import com.quariren.android.model.empty.CustomEmptyState;

public class BottomSheetDialogConcurrentViewers implements DismissableDialog {

    final private SocketRoomManager viewersModel;
    private final Context context;
    @BindView(android.R.id.list) ListView listView;
    @BindView(android.R.id.empty) View emptyView;
    private BottomSheetDialog sheet;

    public BottomSheetDialogConcurrentViewers(Context context, final boolean fullscreen, SocketRoomManager model) {
        this.context = context;
        this.viewersModel = model;
        View sheetView = LayoutInflater.from(context).inflate(R.layout.bottom_dialog_sheet_concurrent_viewers_panel, null);

        sheet = new BottomSheetDialog(context);
        sheet.setContentView(sheetView);

        // getWindow() can return null, so the fullscreen flag is set only when a window exists.
        if (fullscreen && sheet.getWindow() != null) {
            sheet.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Binding must run before setupList(), which reads listView and emptyView.
        ButterKnife.bind(this, sheetView);
        setupList();
    }

    private void setupList() {
        // Fills the empty view from a state built around the empty-viewers string; setEmptyView
        // then makes the list show that view whenever the adapter has no rows.
        NoContentViewHolderBottomSheet.bindSheet(
                new NoContentViewHolderBottomSheet(emptyView),
                new CustomEmptyState(0, R.string.empty_concurrent_viewers_sup_tv, 0));
        listView.setEmptyView(emptyView);
        listView.setAdapter(createAdapter());
        listView.setOnTouchListener((v, event) -> onListTouch(v, event));
    }

    /**
     * While the list can still scroll up, the parent is asked not to intercept the gesture, so a
     * drag scrolls the list instead of moving the sheet. At the top of the list the parent may
     * take the gesture. The event always goes to the list's own onTouchEvent, and its result is
     * returned.
     */
    private static boolean onListTouch(final View v, final MotionEvent event) {
        if (v instanceof ListView) {
            if (ViewCompat.canScrollVertically(v, -1)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return v.onTouchEvent(event);
    }

    private ConcurrentViewerAdapter createAdapter() {
        return new ConcurrentViewerAdapter(context, viewersModel);
    }

    @Override
    public void dismiss() {
        // Acts only on a visible sheet, so repeated calls do nothing.
        if (sheet != null && sheet.isShowing()) {
            sheet.dismiss();
        }
    }

    public DismissableDialog show() {
        // Any exception from showing is printed and reported to Crashlytics instead of
        // propagating. The dialog is returned either way, so callers can keep it to call dismiss()
        // later.
        try {
            sheet.show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return this;
    }

    @Override
    public boolean isShowing() {
        return sheet != null && sheet.isShowing();
    }
}
