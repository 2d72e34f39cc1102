// Stand-in for Leonids' ParticleSystem (com.plattysoft.leonids; not served by the registry), with
// the members the app calls. It does the real work in a plain way: an overlay view on the
// activity's content draws up to maxParticles copies of a drawable, emitted from the centre of the
// emitter view in random directions with the configured speed, scale, rotation, acceleration and
// fade-out, each living timeToLive milliseconds.
package com.plattysoft.leonids;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private float speedMin, speedMax;
    private float scaleMin = 1f, scaleMax = 1f;
    private float rotationSpeedMin, rotationSpeedMax;
    private float acceleration;
    private int accelerationAngle;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();
    private ValueAnimator ticker;
    private Overlay overlay;
    private boolean emitting;
    private float emitX, emitY;
    private int particlesPerSecond;
    private long lastTick;
    private float pending;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawable = ContextCompat.getDrawable(activity, drawableRedId);
        this.timeToLive = timeToLive;
    }

    /** Speeds in pixels per millisecond. */
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.scaleMin = minScale;
        this.scaleMax = maxScale;
        return this;
    }

    /** Acceleration in pixels per square millisecond, at an angle in degrees (90 is down). */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    /** Degrees per second. */
    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.rotationSpeedMin = minRotationSpeed;
        this.rotationSpeedMax = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setFadeOut(long millisecondsBeforeEnd, Interpolator interpolator) {
        this.fadeOutMillis = millisecondsBeforeEnd;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    public ParticleSystem setFadeOut(long duration) {
        return setFadeOut(duration, new LinearInterpolator());
    }

    /** Emits from the centre of the emitter view, particlesPerSecond, until stopEmitting. */
    public void emit(View emitter, int particlesPerSecond) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null || drawable == null) {
            return;
        }
        int[] location = new int[2];
        int[] rootLocation = new int[2];
        emitter.getLocationInWindow(location);
        root.getLocationInWindow(rootLocation);
        emitX = location[0] - rootLocation[0] + emitter.getWidth() / 2f;
        emitY = location[1] - rootLocation[1] + emitter.getHeight() / 2f;
        this.particlesPerSecond = particlesPerSecond;
        emitting = true;
        if (overlay == null) {
            overlay = new Overlay(activity);
            root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (ticker == null) {
            lastTick = System.currentTimeMillis();
            ticker = ValueAnimator.ofFloat(0f, 1f);
            ticker.setDuration(1000);
            ticker.setRepeatCount(ValueAnimator.INFINITE);
            ticker.addUpdateListener(a -> tick());
            ticker.start();
        }
    }

    /** New particles stop; those alive finish their life, then the overlay goes. */
    public void stopEmitting() {
        emitting = false;
    }

    /** Removes every particle and the overlay at once. */
    public void cancel() {
        emitting = false;
        particles.clear();
        finish();
    }

    private void finish() {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    private float between(float a, float b) {
        return a + random.nextFloat() * (b - a);
    }

    private void tick() {
        long now = System.currentTimeMillis();
        long elapsed = Math.max(0, now - lastTick);
        lastTick = now;
        if (emitting) {
            pending += particlesPerSecond * elapsed / 1000f;
            while (pending >= 1f && particles.size() < maxParticles) {
                pending -= 1f;
                Particle p = new Particle();
                double angle = random.nextDouble() * 2 * Math.PI;
                float speed = between(speedMin, speedMax);
                p.x = emitX;
                p.y = emitY;
                p.vx = (float) (speed * Math.cos(angle));
                p.vy = (float) (speed * Math.sin(angle));
                p.scale = between(scaleMin, scaleMax);
                p.rotationSpeed = between(rotationSpeedMin, rotationSpeedMax);
                p.born = now;
                particles.add(p);
            }
            if (particles.size() >= maxParticles) {
                pending = 0f;
            }
        }
        double accAngle = Math.toRadians(accelerationAngle);
        float ax = (float) (acceleration * Math.cos(accAngle));
        float ay = (float) (acceleration * Math.sin(accAngle));
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            long age = now - p.born;
            if (age >= timeToLive) {
                particles.remove(i);
                continue;
            }
            p.vx += ax * elapsed;
            p.vy += ay * elapsed;
            p.x += p.vx * elapsed;
            p.y += p.vy * elapsed;
            p.rotation += p.rotationSpeed * elapsed / 1000f;
            long left = timeToLive - age;
            p.alpha = fadeOutMillis > 0 && left < fadeOutMillis
                    ? 1f - fadeOutInterpolator.getInterpolation(1f - left / (float) fadeOutMillis) : 1f;
        }
        if (!emitting && particles.isEmpty()) {
            finish();
        } else if (overlay != null) {
            overlay.invalidate();
        }
    }

    private static class Particle {
        float x, y, vx, vy, scale, rotation, rotationSpeed, alpha = 1f;
        long born;
    }

    private class Overlay extends View {
        Overlay(Context context) {
            super(context);
            setClickable(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 24;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 24;
            for (Particle p : particles) {
                canvas.save();
                canvas.translate(p.x, p.y);
                canvas.rotate(p.rotation);
                canvas.scale(p.scale, p.scale);
                drawable.setBounds(-w / 2, -h / 2, w / 2, h / 2);
                drawable.setAlpha(Math.round(255 * p.alpha));
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
