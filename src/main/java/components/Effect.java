/*
 * Tracks a timed effect by adding up elapsed seconds, exposing them as a percentage of duration
 * and reporting completion once duration is reached; reset restarts both counters.
 */
package components;

import app.game.Assets;
import app.game.FrameAnimation;

public final class Effect {
    public float progress=0;
    public enum Mode {
        FIRST,
        SECOND,
        DEFAULT
    }
    public FrameAnimation animation;
    public Mode type;
    float duration;
    public float elapsed;
    public Effect(String name, float duration, Mode type) {
        animation = Assets.animations.get(name);
        this.duration = duration;
        this.type = type;
    }

    public Effect(Mode type) {
        this("1blackpixel", 2f, type);
    }

    public Effect(Mode type, byte marker) {
        this("1blackpixel", 2f, type);
    }

    public final void update(float delta) {
        elapsed += delta;
        // Progress is a percentage of duration with no clamp: 0.5 s into a 2 s effect gives 25,
        // and it keeps rising past 100 until reset.
        progress = elapsed * 100 / duration;
    }

    public final void reset() {
        elapsed = 0;
        progress = 0;
    }

    public final boolean isFinished() {
        return elapsed >= duration;
    }
}
