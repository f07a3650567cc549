/*
 * Minimal handle for closing a dialog and checking whether it is visible.
 */
package com.quariren.android.dialogs;

public interface DismissableDialog {
    void dismiss();

    boolean isShowing();
}
