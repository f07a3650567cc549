// Stand-in for Leonids' Particle (com.plattysoft.leonids): one drawable moved by speed and acceleration, turned, scaled and faded as it ages.
package com.plattysoft.leonids;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.List;

public class Particle extends b_2 {
    public float mScale = 1f;
    public float mRotationSpeed;
    public float mAccelerationX;
    public float mAccelerationY;
    public float mCurrentX;
    public float mCurrentY;
    private float mRotation;
    private float mInitialX;
    private float mInitialY;
    private long mTimeToLive;
    private List<ParticleModifier> mModifiers;
    private final Drawable mDrawable;

    Particle(Drawable drawable) {
        mDrawable = drawable;
    }

    void activate(float x, float y, long timeToLive, List<ParticleModifier> modifiers) {
        mInitialX = mCurrentX = x - mDrawable.getIntrinsicWidth() / 2f;
        mInitialY = mCurrentY = y - mDrawable.getIntrinsicHeight() / 2f;
        mTimeToLive = timeToLive;
        mModifiers = modifiers;
    }

    /**
     * Time is counted from the start of the animation, so all particles of a shot start together,
     * with no per-particle start offset as in Leonids.
     */
    boolean update(long miliseconds) {
        if (miliseconds > mTimeToLive) {
            return false;
        }
        mCurrentX = mInitialX + j * miliseconds + mAccelerationX * miliseconds * miliseconds;
        mCurrentY = mInitialY + k * miliseconds + mAccelerationY * miliseconds * miliseconds;
        // Rotation starts from zero; there is no initial angle added as in Leonids.
        mRotation = mRotationSpeed * miliseconds / 1000;
        for (ParticleModifier modifier : mModifiers) {
            modifier.apply(this, miliseconds);
        }
        return true;
    }

    void draw(Canvas canvas) {
        int width = mDrawable.getIntrinsicWidth();
        int height = mDrawable.getIntrinsicHeight();
        canvas.save();
        canvas.translate(mCurrentX, mCurrentY);
        canvas.rotate(mRotation, width / 2f, height / 2f);
        canvas.scale(mScale, mScale, width / 2f, height / 2f);
        mDrawable.setBounds(0, 0, width, height);
        mDrawable.setAlpha(Math.max(0, Math.min(255, e)));
        mDrawable.draw(canvas);
        canvas.restore();
    }
}
