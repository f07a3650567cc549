/*
 * Layers candy handling onto the socket-aware player. initViews creates a CandyManager aimed at
 * the view whose id the subclass supplies. Incoming candies are forwarded to that manager, and a
 * touch on a candy is sent out through the viewers controller inherited from the parent activity.
 */
package com.quariren.android.activity.player;

import android.graphics.PointF;
import android.view.View;

import com.quariren.android.engagement.CandyManager;
import com.quariren.android.model.chat.CandyInfo;
import com.quariren.android.utils.Logger2;

public abstract class AbsPlayerCandiesActivity extends AbsPlayerSocketActivity implements CandyManager.CandyListener {
    private CandyManager candyController;

    public CandyManager getCandyController() {
        return candyController;
    }

    @Override
    protected void initViews() {
        // The parent chain must build its views first, because this layer only adds the candy
        // target on top of them.
        super.initViews();
        final View target = findViewById(getCandyViewId());

        candyController = new CandyManager(this, this, true);
        candyController.setTargetView(target);
    }

    @Override
    public void onCandyReceived(CandyInfo candy) {
        Logger2.logInfo("AbsPlayerCandiesActivity", "onReceiveCandy");
        // The manager exists only after initViews has run, so a candy that arrives earlier is
        // dropped.
        if (candyController != null) {
            candyController.onReceiveCandy(candy);
        }
    }

    @Override
    public boolean onCandyTouched(PointF end, int duration, int interval) {
        // Any exception from the send becomes a false return instead of a crash, including the
        // null controller that exists before onStreamLoaded has run.
        try {
            getViewersController().sendCandy(end, duration, interval);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    protected abstract int getCandyViewId();

}
