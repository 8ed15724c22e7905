/*
 * Picks which Sprite to show for an elapsed time. The constructor copies the given sprites into a
 * fixed array and sets the total length at 0.1 s per frame. getKeyFrame maps the time to an index
 * through the play mode. isAnimationFinished compares the time against the frame count.
 * computeFrameIndex stores its last index and time, which LOOP_RANDOM reads on the next call.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;

public final class FrameAnimation {

    /**
     * This is never changed, so 4 frames give an animationDuration of 0.4.
     */
    private float frameDuration = 0.1f;
    float animationDuration;

    public final Sprite[] keyFrames;
    public PlayMode playMode = PlayMode.NORMAL;

    /**
     * This holds the result of the previous computeFrameIndex call and is read only by
     * LOOP_RANDOM.
     */
    private int lastIndex;
    private float lastTime;

    public FrameAnimation(Array<? extends Sprite> keyFrames, PlayMode playMode) {
        animationDuration = keyFrames.size * frameDuration;
        this.keyFrames = new Sprite[keyFrames.size];
        for (int i = 0, n = keyFrames.size; i < n; i++) {
            this.keyFrames[i] = keyFrames.get(i);
        }
        this.playMode = playMode;
    }

    public final Sprite getKeyFrame(float stateTime) {
        int frameNumber = computeFrameIndex(stateTime);
        return keyFrames[frameNumber];
    }

    public final boolean isAnimationFinished(float stateTime) {
        // Play mode is ignored here: with 4 frames a time of 0.45 gives frame 4, which is above 3,
        // so this returns true even when looping.
        int frameNumber = (int) (stateTime / frameDuration);
        return keyFrames.length - 1 < frameNumber;
    }

    // Maps the elapsed time to a frame index according to the play mode.
    private int computeFrameIndex(float stateTime) {
        // A single frame returns 0 without updating lastIndex or lastTime.
        if (keyFrames.length == 1) {
            return 0;
        } else {
            int frameNumber = (int) (stateTime / frameDuration);

            switch (playMode) {
                case NORMAL:
                    frameNumber = Math.min(keyFrames.length - 1, frameNumber);
                    break;
                case LOOP:
                    frameNumber = frameNumber % keyFrames.length;
                    break;
                case LOOP_PINGPONG:
                    // One cycle is 2n-2 steps, so 4 frames play 0 1 2 3 2 1. Step 5 becomes
                    // 4-2-(5-4) = 1.
                    frameNumber = frameNumber % (keyFrames.length * 2 - 2);
                    if (frameNumber >= keyFrames.length) {
                        frameNumber = keyFrames.length - 2 - (frameNumber - keyFrames.length);
                    }
                    break;
                case LOOP_RANDOM:
                    // A new random frame from 0 to n-1 is drawn only when the time enters a new
                    // frame slot; within the same slot the previous pick is kept.
                    int lastFrameNumber = (int) (lastTime / frameDuration);
                    if (lastFrameNumber != frameNumber) {
                        frameNumber = com.badlogic.gdx.math.MathUtils.random(keyFrames.length - 1);
                    } else {
                        frameNumber = lastIndex;
                    }
                    break;
                case REVERSED:
                    // Reversed play stops at frame 0: with 4 frames, step 1 gives 2 and step 5
                    // gives max(-2, 0) = 0.
                    frameNumber = Math.max(keyFrames.length - frameNumber - 1, 0);
                    break;
                case LOOP_REVERSED:
                    frameNumber = frameNumber % keyFrames.length;
                    frameNumber = keyFrames.length - frameNumber - 1;
                    break;
            }
            lastIndex = frameNumber;
            lastTime = stateTime;
            return frameNumber;
        }
    }

}
