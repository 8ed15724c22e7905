/*
 * Plays a FrameAnimation clip at a position, size and scale, tracking elapsed time in stateTime.
 * advance moves the clock and restarts it for looping clips, isFinished asks the clip only when
 * not looping, and draw fetches the key frame for the current time and hands it to
 * SpriteRenderer.drawAligned. The name-based constructors look the clip up in Assets.animations
 * and take a pooled vector for position.
 */
package app.game;

import boss.ai.Pools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import components.SpriteRenderer;

public final class Animator
{
    public FrameAnimation clip;
    public boolean uniformScale;
    public float stateTime;
    public float posX;
    public float posY;
    public float width;
    public float height;
    public boolean looping;
    public boolean centered;
    public float scale;
    public float clipLength;
    public String name;
    public Vector2 position;

    /**
     * The byte only separates this signature from the public FrameAnimation constructor; position
     * is left null on this path.
     */
    private Animator(final FrameAnimation animation, final byte marker){
        uniformScale = true;
        setClip(animation);
        centered = true;
        scale = 1.0f;
        clipLength = clip.animationDuration;
    }

    public Animator(final String name, final boolean centered, final float scale) {
        uniformScale = true;
        this.name = name;
        setClip(Assets.animations.get(name));
        this.centered = centered;
        this.scale = scale;
        position = Pools.vectorPool.obtain();
        clipLength = clip.animationDuration;
    }

    public Animator(final String name, final boolean centered) {
        this(name, centered, 1.0f);
    }

    public Animator(final FrameAnimation animation) {
        this(animation, (byte)0);
    }

    public final void advance(final float delta) {
        // The reset is checked before delta is added, so stateTime may pass clipLength by one
        // step: with clipLength 1.0, 0.98 plus 0.05 gives 1.03, and the next call resets to 0 then
        // adds, giving 0.05.
        if (looping && stateTime >= clipLength) {
            stateTime = 0.0f;
        }
        stateTime += delta;
    }

    public final boolean isFinished() {
        return !looping && clip.isAnimationFinished(stateTime);
    }

    public final void draw(final SpriteBatch spriteBatch, final Color tintColor) {
        final Sprite keyFrame = clip.getKeyFrame(stateTime);
        // The colour is set on the clip's own sprite and nothing restores it here, so it carries
        // into later draws of that frame.
        if (tintColor != null) {
            keyFrame.setColor(tintColor);
        }
        // The size is applied only when both width and height are positive.
        if (width > 0.0f & height > 0.0f) {
            keyFrame.setSize(width, height);
        }
        SpriteRenderer.drawAligned(spriteBatch, keyFrame, posX, posY, centered, scale, uniformScale);
    }

    // A missing animation is only logged.
    public final void setClip(final FrameAnimation clip) {
        try {
            this.clip = clip;
            clipLength = clip.animationDuration;
        }
        catch (Exception e) {
            GameConfig.debugLog("", "anm:" + name);
        }
    }
}
