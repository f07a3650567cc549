/*
 * Adds a chat controller on top of the candy and viewer setup, built from the subclass's
 * RecyclerView with this fragment as chat listener. addMessage forwards items to it only while it
 * exists.
 */
package com.quariren.android.fragment.recorder;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.quariren.android.adapter.chat.ChatItem;
import com.quariren.android.engagement.ChatController;

/**
 * Abstract class for fragments that display chat.
 */
public abstract class BaseChatFragment extends BaseCandyFragment implements ChatController.ChatListener {

    private ChatController chatController;


    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        chatController = new ChatController(getActivity(), getChatRecyclerView(), this);
    }

    public abstract RecyclerView getChatRecyclerView();


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No null check here, so onInitialize must have run before the view is destroyed; the
        // controller is paused before the reference is dropped.
        chatController.pause();
        chatController = null;
    }


    protected void addMessage(ChatItem chatItem) {
        if (chatController != null) {
            chatController.addItem(chatItem);
        }
    }
}
