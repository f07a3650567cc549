// Stand-in for Leonids' ParticleSystem (com.plattysoft.leonids): emits particles of a drawable over the activity's content view and animates them for their time to live.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.plattysoft.leonids.initializers.ParticleInitializer;
import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private final ViewGroup mParentView;
    private final int mMaxParticles;
    private final Drawable mDrawable;
    private final long mTimeToLive;
    private final float mDpToPx;
    private final Random mRandom = new Random();
    private final List<ParticleInitializer> mInitializers = new ArrayList<>();
    private final List<ParticleModifier> mModifiers = new ArrayList<>();

    public ParticleSystem(Activity a, int maxParticles, Drawable drawable, long timeToLive) {
        mParentView = a.findViewById(android.R.id.content);
        mMaxParticles = maxParticles;
        mDrawable = drawable;
        mTimeToLive = timeToLive;
        mDpToPx = a.getResources().getDisplayMetrics().xdpi / 160f;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        mInitializers.add((particle, random) -> particle.mScale = random.nextFloat() * (maxScale - minScale) + minScale);
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        mInitializers.add((particle, random) -> {
            int angle = minAngle == maxAngle ? minAngle : minAngle + random.nextInt(maxAngle - minAngle);
            double speed = (random.nextFloat() * (speedMax - speedMin) + speedMin) * mDpToPx;
            particle.j = (float) (Math.cos(Math.toRadians(angle)) * speed);
            particle.k = (float) (Math.sin(Math.toRadians(angle)) * speed);
        });
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        mInitializers.add((particle, random) -> {
            particle.mAccelerationX = (float) (Math.cos(Math.toRadians(angle)) * acceleration * mDpToPx);
            particle.mAccelerationY = (float) (Math.sin(Math.toRadians(angle)) * acceleration * mDpToPx);
        });
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        mInitializers.add((particle, random) -> particle.mRotationSpeed = rotationSpeed);
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        mModifiers.add(modifier);
        return this;
    }

    public void oneShot(View emitter, float relativeX, float relativeY, int numParticles) {
        int[] emitterLocation = new int[2];
        int[] parentLocation = new int[2];
        emitter.getLocationInWindow(emitterLocation);
        mParentView.getLocationInWindow(parentLocation);
        float x = emitterLocation[0] - parentLocation[0] + relativeX * emitter.getWidth();
        float y = emitterLocation[1] - parentLocation[1] + relativeY * emitter.getHeight();

        final ParticleField field = new ParticleField(mParentView.getContext());
        // Fresh particles are built for each shot, capped at maxParticles, while Leonids creates
        // that many in its constructor and reuses them.
        for (int i = 0; i < Math.min(numParticles, mMaxParticles); i++) {
            Particle particle = new Particle(mDrawable);
            for (ParticleInitializer initializer : mInitializers) {
                initializer.initParticle(particle, mRandom);
            }
            particle.activate(x, y, mTimeToLive, mModifiers);
            field.particles.add(particle);
        }
        mParentView.addView(field);

        ValueAnimator animator = ValueAnimator.ofInt(0, (int) mTimeToLive).setDuration(mTimeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            long miliseconds = (Integer) animation.getAnimatedValue();
            for (int i = field.particles.size() - 1; i >= 0; i--) {
                if (!field.particles.get(i).update(miliseconds)) {
                    field.particles.remove(i);
                }
            }
            field.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mParentView.removeView(field);
            }
        });
        animator.start();
    }

    private static class ParticleField extends View {
        final List<Particle> particles = new ArrayList<>();

        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle particle : particles) {
                particle.draw(canvas);
            }
        }
    }
}
