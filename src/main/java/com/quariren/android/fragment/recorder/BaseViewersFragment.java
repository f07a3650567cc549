/*
 * Shows concurrent viewers in a horizontal list and ties a socket room manager to that list, with
 * this fragment receiving room events and avatar clicks. The manager follows the fragment
 * lifecycle: it is started in onStart, stopped in onStop and released with the view.
 * refreshViewers asks it to reload only when a stream is present.
 */
package com.quariren.android.fragment.recorder;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quariren.android.adapter.concurrentviewers.ConcurrentViewerViewHolder;
import com.quariren.android.engagement.SocketRoomManager;
import com.quariren.android.fragment.BaseInitFragment;
import com.quariren.android.widget.BugfixLinearLayoutManager;

/**
 * Base class for all fragments that display viewers
 */
public abstract class BaseViewersFragment extends BaseInitFragment implements ConcurrentViewerViewHolder.OnAvatarClickListener, SocketRoomManager.RoomListener {

	private SocketRoomManager viewersController;

	public SocketRoomManager getViewersController() {
		return viewersController;
	}

	@Override
	protected void onInitialize(Bundle savedInstanceState) {
		// The true flag requests reversed layout, so items are placed from the end of the row.
		getRecyclerView().setLayoutManager(new BugfixLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));

		viewersController = new SocketRoomManager(getActivity(), this);
		// Binding needs the layout manager set above and passes this fragment as the avatar click
		// listener.
		viewersController.bindViewers(getRecyclerView(), this);
	}

	protected abstract RecyclerView getRecyclerView();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewersController = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Null before onInitialize and after onDestroyView; start and stop skip the manager then.
		if (viewersController != null) {
			viewersController.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (viewersController != null) {
			viewersController.stop();
		}
	}

	public void refreshViewers() {
		// Without a current stream the call does nothing, even if the manager exists.
		if (getStream() == null) {
			return;
		}
		if (viewersController != null) {
			viewersController.refresh();
		}
	}

}
