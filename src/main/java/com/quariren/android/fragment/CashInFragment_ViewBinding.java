/*
 * Assigns CashInFragment's list and gem-balance label by id when constructed and clears them on
 * unbind. A required view that is missing or of the wrong type fails in the constructor.
 */
package com.quariren.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class CashInFragment_ViewBinding implements Unbinder {
	private CashInFragment target;

	@UiThread
	public CashInFragment_ViewBinding(CashInFragment target, View source) {
		this.target = target;

		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.cashInOutList, "field 'recyclerView'", RecyclerView.class);
		target.diamonds = Utils.findRequiredViewAsType(source, R.id.cashInOutAvailableGems, "field 'diamonds'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		CashInFragment target = this.target;
		// A second unbind throws, because the first one cleared the target reference.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.recyclerView = null;
		target.diamonds = null;
	}
}
