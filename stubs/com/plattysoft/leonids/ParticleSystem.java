// Small replacement for com.plattysoft.leonids.ParticleSystem, which no registry here serves, with the
// members this app calls: particles of one drawable leave the emitter view over the activity, moving,
// turning and scaling, fade out at the end and are removed when their time to live is over.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private static final long FRAME_MILLIS = 16;
    private final Activity activity;
    private final int maxParticles;
    private final Bitmap bitmap;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private float minScale = 1, maxScale = 1;
    /** Pixels per millisecond. */
    private float minSpeed, maxSpeed;
    /** Degrees per second. */
    private float minRotationSpeed, maxRotationSpeed;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.timeToLive = timeToLive;
        // Only a bitmap resource decodes here, because BitmapFactory gives null for XML or
        // animation drawables. The library loads the resource as a Drawable and also accepts
        // animation drawables. With a null bitmap, onDraw has nothing it can draw.
        bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableResId);
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        minSpeed = speedMin;
        maxSpeed = speedMax;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setFadeOut(long millisecondsBeforeEnd, Interpolator interpolator) {
        fadeOutMillis = millisecondsBeforeEnd;
        fadeOutInterpolator = interpolator;
        return this;
    }

    /** Emits from the emitter's centre for as long as the activity's window shows the particles. */
    public void emit(View emitter, int particlesPerSecond) {
        int[] location = new int[2];
        emitter.getLocationInWindow(location);
        ParticleView view = new ParticleView(location[0] + emitter.getWidth() / 2f,
                location[1] + emitter.getHeight() / 2f, particlesPerSecond);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private float between(float from, float to) {
        return from + random.nextFloat() * (to - from);
    }

    private class Particle {
        private float x, y, speedX, speedY, scale, angle, rotationSpeed;
        private long age;

        Particle(float x, float y) {
            this.x = x;
            this.y = y;
            double direction = random.nextDouble() * 2 * Math.PI;
            float speed = between(minSpeed, maxSpeed);
            speedX = (float) (speed * Math.cos(direction));
            speedY = (float) (speed * Math.sin(direction));
            scale = between(minScale, maxScale);
            rotationSpeed = between(minRotationSpeed, maxRotationSpeed);
            angle = random.nextInt(360);
        }

        void move(long elapsed) {
            x += speedX * elapsed;
            y += speedY * elapsed;
            angle += rotationSpeed * elapsed / 1000f;
        }

        int alpha() {
            long left = timeToLive - age;
            if (fadeOutInterpolator == null || left >= fadeOutMillis) {
                return 255;
            }
            return (int) (255 * (1 - fadeOutInterpolator.getInterpolation(1 - left / (float) fadeOutMillis)));
        }
    }

    private class ParticleView extends View implements Runnable {
        private final float originX, originY;
        private final int particlesPerSecond;
        private final Matrix matrix = new Matrix();
        private final Paint paint = new Paint();
        private long lastFrame = SystemClock.uptimeMillis();
        private float toEmit;

        ParticleView(float originX, float originY, int particlesPerSecond) {
            super(activity);
            this.originX = originX;
            this.originY = originY;
            this.particlesPerSecond = particlesPerSecond;
            postDelayed(this, FRAME_MILLIS);
        }

        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long elapsed = now - lastFrame;
            lastFrame = now;
            Iterator<Particle> iterator = particles.iterator();
            while (iterator.hasNext()) {
                Particle particle = iterator.next();
                particle.age += elapsed;
                if (particle.age >= timeToLive) {
                    iterator.remove();
                } else {
                    particle.move(elapsed);
                }
            }
            toEmit += particlesPerSecond * elapsed / 1000f;
            for (; toEmit >= 1 && particles.size() < maxParticles; toEmit--) {
                particles.add(new Particle(originX, originY));
            }
            toEmit = Math.min(toEmit, 1);
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle particle : particles) {
                matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
                matrix.postScale(particle.scale, particle.scale);
                matrix.postRotate(particle.angle);
                matrix.postTranslate(particle.x, particle.y);
                paint.setAlpha(particle.alpha());
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(this);
            super.onDetachedFromWindow();
        }
    }
}
