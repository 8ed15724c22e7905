/*
 * Base scene holding global audio, haptics and pause flags, all but paused on by default, plus a
 * static current scene. Every lifecycle and event hook is an empty default that subclasses
 * override. Each instance keeps a list of actions, of which findActiveIndex reports the first
 * looping one, and a progress value raised by advance toward a cap of 90.
 */
package app.core;

import java.util.ArrayList;

public class Scene
{
    public static boolean sfxEnabled;
    public static boolean musicEnabled;
    public static boolean hapticsEnabled;
    public static boolean paused;
    protected static Scene current;
    public int selectedIndex;
    public ArrayList<BaseAction> actions;
    protected float progress;
    /**
     * Set to 90 by the constructor; advance does not clamp progress to it.
     */
    protected float maxProgress;

    static
    {
        Scene.sfxEnabled = true;
        Scene.musicEnabled = true;
        Scene.hapticsEnabled = true;
    }

    protected Scene() {
        actions = new ArrayList<>();
        maxProgress = 90.0f;
    }

    public static synchronized Scene current() {
        return Scene.current;
    }

    public static void setCurrent(final Scene newScene) {
        Scene.current = newScene;
    }

    public void onStart() {
    }

    /**
     * Receives one of the Purchase constants below; the default ignores it.
     */
    public void purchase(final Purchase action) {
    }

    public void onMessage(final String message) {
    }

    // the cloud-save hook, handed the encoded save after the local file is written
    public void storeSavegame(final String savegame) {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void onBack() {
    }

    /**
     * Clears the global paused flag, which affects every scene, not just this one.
     */
    public void resume() {
        Scene.paused = false;
    }

    public void onDispose() {
    }

    public void pause() {
    }

    public void render() {
    }

    public void update() {
    }

    public boolean isBusy() {
        return false;
    }

    public final void advance(final float amount) {
        progress += amount;
    }

    public void onTouch() {
    }

    public String getName() {
        return "";
    }

    // Index of the first looping action, or -1 if there is none.
    public final int findActiveIndex() {
        for (int i = 0; i < actions.size(); ++i) {
            if (actions.get(i).looping) {
                return i;
            }
        }
        return -1;
    }

    public enum Purchase {
        compra1,
        compra2,
        compra3;
    }

    /**
     * Holds the constants 1 to 3; as the class is final, the protected constructor limits
     * construction to the package.
     */
    public static final class Option {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        private static final int[] VALUES = { ONE, TWO, THREE };

        protected Option() {
        }
    }
}
