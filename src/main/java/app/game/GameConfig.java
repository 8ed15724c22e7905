/*
 * Static settings and state shared across the game: screen size and scale against a 1280×800
 * reference, one shared random generator, pause and debug flags, level counts, life limits and map
 * file names. init, and any resize, must run while Gdx.graphics is available, because
 * updateScreenSize reads the screen size from it and then has Assets rescale fonts.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.RandomXS128;

public final class GameConfig {

    public static float timeScale = 1.0f;

    public static int screenWidth;
    public static int screenHeight;

    public static final RandomXS128 random = new RandomXS128();

    public static int tipCount = 5;

    public static boolean paused;
    public static boolean debug;
    public static boolean devMode;

    public static boolean immune;
    public static boolean logEnabled;

    public static int worldOneLevelCount = 13;

    public static int worldTwoLevelCount = 13;
    public static int worldThreeLevelCount = 13;

    public static float frameDelay = 0.24f;

    public static int maxLives = 3;
    public static int maxLevel = 3;

    /**
     * Level is written after a fixed "0", so episode 1, level 2 gives "e1/e1s020.tmx". A level of
     * 10 or more gives an extra digit: "e1/e1s0100.tmx".
     */
    public static String mapFileName(int episode, int level) {
        return "e" + episode + "/e" + episode + "s0" + level + "0.tmx";
    }

    /**
     * Messages are dropped unless logEnabled is true.
     */
    public static void debugLog(String tag, String message) {
        if (logEnabled) {
            Gdx.app.log(tag, message);
        }
    }

    public static void init() {
        updateScreenSize();
    }

    public static boolean encodeData = true;

    public static float scaleX;
    public static float scaleY;

    public static float elapsed;

    public static void updateScreenSize() {
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        // A 1920×1200 screen gives 1.5 for both scaleX and scaleY; a 1280×800 screen gives 1.0.
        scaleX = screenWidth / 1280.f;
        scaleY = screenHeight / 800.f;
        Assets.updateFontScale();

        // Every resize resets elapsed to 0.
        elapsed = 0f;
    }

    public static int lossCount;
}
