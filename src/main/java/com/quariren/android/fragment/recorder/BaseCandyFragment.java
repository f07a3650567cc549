/*
 * Sets up candy display on top of the viewer setup: once the parent has initialized, it builds a
 * candy manager from the activity, this fragment as listener and the subclass's anchor view.
 * Received candy is forwarded to that manager while it exists. Every candy touch is reported as
 * not consumed.
 */
package com.quariren.android.fragment.recorder;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.quariren.android.engagement.CandyManager;
import com.quariren.android.model.chat.CandyInfo;
import com.quariren.android.utils.Logger2;

/**
 * Base class for all fragments that display candy
 */
public abstract class BaseCandyFragment extends BaseViewersFragment implements CandyManager.CandyListener {

	private CandyManager candyController;

	@Override
	protected void onInitialize(Bundle savedInstanceState) {
		super.onInitialize(savedInstanceState);

		// candy engagement manager
		candyController = new CandyManager(getActivity(), this, getCandyAnchorView(), false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		candyController = null;
	}

	public abstract View getCandyAnchorView();

	@Override
	public void onCandyReceived(CandyInfo candyInfo) {
		Logger2.log("DuringCandiesFragment", "onReceiveCandy");
		// The manager is null after onDestroyView, so candy arriving then is ignored.
		if (candyController != null) {
			candyController.onReceiveCandy(candyInfo);
		}
	}

	@Override
	public boolean onCandyTouched(PointF touchPoint, int stoneIndex, int candyIndex) {
		final boolean consumed = false;
		return consumed;
	}
}
