/*
 * Static holder for the game's fonts, shader, frame animations, sounds, music and translated
 * strings. load must run before most other calls: it builds the sound map, then the animation
 * registry, fonts, atlas animations, the hit shader and the string bundle, timing steps with one
 * shared PerformanceCounter, and only then sets loaded. Music is a single Music instance tied to
 * currentMusicName, replaced whenever another name is started. Theme and scale changes move an
 * index and rebuild the fonts, whose scale comes from GameConfig and the current step in
 * scaleSteps.
 */
package app.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.PerformanceCounter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import playerdata.PlayerData;

public final class Assets
{
    /**
     * Becomes true only after every step of load has finished.
     */
    public static boolean loaded;
    public static BitmapFont veryHugeFont;
    public static BitmapFont hugeFont;
    public static BitmapFont normalFont;
    public static BitmapFont mediumFont;
    public static BitmapFont smallFont;
    public static BitmapFont veryHugeFontAlt;
    public static HashMap<String, ShaderProgram> shaders;
    /**
     * Keyed by atlas region name; filled by loadAtlases and read by Animator and HudElement.
     */
    public static Registry<String, FrameAnimation> animations;
    public static Music music;
    public static String currentMusicName;
    /**
     * nextTheme acts only once this exceeds switchInterval and then sets it back to zero.
     */
    public static float slideTimer;
    private static I18NBundle strings;
    private static Map<String, Sound> sounds;
    static int themeIndex;
    /**
     * Divisors for font scale; scaleIndex starts at 4, selecting 4.0, which cancels the factor of
     * 4 in updateFontScale.
     */
    static float[] scaleSteps;
    static int scaleIndex;
    static ArrayList<String> themeNames;
    public static float switchInterval;
    static PerformanceCounter profiler;
    static String currentFontName;

    static
    {
        Assets.shaders = new HashMap<>();
        Assets.themeIndex = 0;
        Assets.scaleSteps = new float[] { 0.25f, 0.5f, 1.0f, 2.0f, 4.0f, 6.0f, 8.0f };
        Assets.scaleIndex = 4;
        Assets.themeNames = new ArrayList<>();
        Assets.switchInterval = 0.5f;
    }

    /**
     * Any exception, such as load not having run yet or the key being absent from the bundle,
     * returns the key itself as the text.
     */
    public static String translate(final String key) {
        try {
            return strings.get(key);
        }
        catch (Exception e) {
            return key;
        }
    }

    /**
     * Fills the bundle pattern for key with args; on any failure the raw key comes back,
     * unformatted.
     */
    public static String format(String key, final Object... args) {
        try {
            return strings.format(key, args);
        }
        catch (Exception e) {
            return key;
        }
    }

    // Each loading step is timed with the performance counter and logged.
    public static void load() {
        // The map is created here, so playSound and stopSounds depend on load having run first.
        sounds = new HashMap<>();
        loadSounds();
        animations = new Registry<>();
        (Assets.profiler = new PerformanceCounter("")).start();
        // Fonts are timed by the counter started just above; each later step is started, stopped,
        // logged and reset in turn.
        reloadFonts();
        Assets.profiler.stop();
        GameConfig.debugLog("fonts", "pc current=" + Assets.profiler.current);
        Assets.profiler.reset();
        loadAtlases();
        GameConfig.debugLog("atlas", "pc current=" + Assets.profiler.current);
        Assets.profiler.start();
        // The hit shader is built only once; a later load keeps the stored program.
        if (!Assets.shaders.containsKey("hit")) {
            final ShaderProgram shader = new ShaderProgram(Gdx.files.internal("shaders/v_hit.glsl").readString(), Gdx.files.internal("shaders/f_hit.glsl").readString());
            // pedantic is cleared before the setUniformi calls, so a sampler the shader does not
            // declare is skipped instead of raising an exception.
            ShaderProgram.pedantic = false;
            // A failed compile is only logged and nothing is stored, so shaders.get of hit then
            // returns null.
            if (!shader.isCompiled()) {
                GameConfig.debugLog("Problem loading shader:", shader.getLog());
            }
            else {
                shader.bind();
                // Binds the three samplers to texture units 0, 1 and 2.
                shader.setUniformi("u_texture", 0);
                shader.setUniformi("u_texture1", 1);
                shader.setUniformi("u_texture2", 2);
                shader.end();
                Assets.shaders.put("hit", shader);
            }
        }
        Assets.profiler.stop();
        GameConfig.debugLog("shaders", "pc current=" + Assets.profiler.current);
        Assets.profiler.reset();
        Assets.profiler.start();
        loadStrings();
        Assets.profiler.stop();
        GameConfig.debugLog("texts", "pc current=" + Assets.profiler.current);
        Assets.profiler.reset();
        Assets.loaded = true;
    }

    public static void loadStrings() {
        // I18NBundle picks the properties file under strings/strings that matches the default
        // locale.
        Assets.strings = I18NBundle.createBundle(Gdx.files.internal("strings/strings"));
    }

    private static void loadAtlases() {
        // Clearing first lets a repeated call rebuild the registry from the atlases.
        Assets.animations.entries.clear();
        Assets.profiler.start();
        final TextureAtlas menusAtlas = new TextureAtlas(Gdx.files.internal("packed/menus/menus.atlas"));
        final Array<TextureAtlas.AtlasRegion> menuRegions = menusAtlas.getRegions();
        Assets.profiler.stop();
        GameConfig.debugLog("menu atlas", "pc current=" + Assets.profiler.current);
        Assets.profiler.reset();
        Assets.profiler.start();
        for (final TextureAtlas.AtlasRegion region : menuRegions) {
            // Only the first atlas to supply a name keeps it, in the order menus, backgrounds,
            // then all; a region named in both menus and all keeps the menus frames.
            if (Assets.animations.get(region.name) == null) {
                Assets.animations.put(region.name, createAnimation(menusAtlas, region.name));
            }
        }
        Assets.profiler.stop();
        GameConfig.debugLog("menu sprites", "pc current=" + Assets.profiler.current);
        Assets.profiler.reset();
        Assets.profiler.start();
        final TextureAtlas backgroundsAtlas = new TextureAtlas(Gdx.files.internal("packed/backgrounds/backgrounds.atlas"));
        final Array<TextureAtlas.AtlasRegion> backgroundRegions = backgroundsAtlas.getRegions();
        Assets.profiler.stop();
        GameConfig.debugLog("bg atlas", "pc current=" + Assets.profiler.current);
        Assets.profiler.reset();
        Assets.profiler.start();
        for (final TextureAtlas.AtlasRegion region : backgroundRegions) {
            if (Assets.animations.get(region.name) == null) {
                Assets.animations.put(region.name, createAnimation(backgroundsAtlas, region.name));
            }
        }
        Assets.profiler.stop();
        GameConfig.debugLog("bg sprites", "pc current=" + Assets.profiler.current);
        Assets.profiler.reset();
        Assets.profiler.start();
        final TextureAtlas allAtlas = new TextureAtlas(Gdx.files.internal("packed/all/all.atlas"));
        final Array<TextureAtlas.AtlasRegion> allRegions = allAtlas.getRegions();
        Assets.profiler.stop();
        GameConfig.debugLog("all atlas", "pc current=" + Assets.profiler.current);
        Assets.profiler.reset();
        Assets.profiler.start();
        for (final TextureAtlas.AtlasRegion region : allRegions) {
            if (Assets.animations.get(region.name) == null) {
                Assets.animations.put(region.name, createAnimation(allAtlas, region.name));
            }
        }
        Assets.profiler.stop();
        GameConfig.debugLog("all sprites", "pc current=" + Assets.profiler.current);
        Assets.profiler.reset();
    }

    private static FrameAnimation createAnimation(final TextureAtlas atlas, final String regionName) {
        // Every atlas animation is created with the LOOP play mode.
        return createAnimationWithMode(atlas, regionName, Animation.PlayMode.LOOP);
    }

    private static FrameAnimation createAnimationWithMode(final TextureAtlas atlas, final String regionName, final Animation.PlayMode playMode) {
        // createSprites returns one sprite per atlas region carrying that name, and these become
        // the frames.
        return new FrameAnimation(atlas.createSprites(regionName), playMode);
    }

    private static void loadSounds() {
        // Android lists sounds/ and other platforms ./sounds. Only wav and mp3 files, in any
        // letter case, are loaded, keyed by the name without extension, so hit.wav and hit.mp3
        // share one key and the one listed later replaces the other.
        for (final FileHandle file : ((Gdx.app.getType() == Application.ApplicationType.Android) ? Gdx.files.internal("sounds/") : Gdx.files.internal("./sounds")).list()) {
            if (file.extension().equalsIgnoreCase("wav") || file.extension().equalsIgnoreCase("mp3")) {
                Assets.sounds.put(file.nameWithoutExtension(), Gdx.audio.newSound(file));
            }
        }
    }

    public static void playSound(final String name) {
        // Gated by the player's saved sound setting, not Scene.sfxEnabled; a null or unknown name
        // plays nothing.
        if (PlayerData.getFileData().soundEnabled && name != null && Assets.sounds.get(name) != null) {
            Assets.sounds.get(name).play();
        }
    }

    public static void playCurrentMusic() {
        // Starts whatever name was last remembered, including one stored while music was off.
        startMusic(Assets.currentMusicName, true);
    }

    public static void playMusic(final String name) {
        startMusic(name, true);
    }

    public static void startMusic(final String name, final boolean loop) {
        if (!PlayerData.getFileData().musicEnabled) {
            // While music is off only the name is kept, so a later playCurrentMusic can start it.
            Assets.currentMusicName = name;
            return;
        }
        // name must not be null here. The same name reuses the loaded music and loads
        // it only when none exists.
        if (name.equals(Assets.currentMusicName)) {
            if (Assets.music == null) {
                loadMusic(Assets.currentMusicName);
            }
            Assets.music.setLooping(loop);
            Assets.music.play();
            return;
        }
        // The previous track is stopped and disposed before the new one loads, so only one Music
        // is held at a time.
        if (Assets.music != null) {
            if (Assets.music.isPlaying()) {
                Assets.music.stop();
            }
            Assets.music.dispose();
        }
        Assets.currentMusicName = name;
        loadMusic(name);
        Assets.music.setLooping(loop);
        Assets.music.play();
    }

    private static void loadMusic(final String name) {
        // name must carry its file extension, as it is appended to music/ unchanged.
        Assets.music = Gdx.audio.newMusic(Gdx.files.internal("music/" + name));
    }

    public static void stopSounds() {
        for (final Map.Entry<String, Sound> entry : Assets.sounds.entrySet()) {
            entry.getValue().stop();
        }
    }

    public static void pauseMusic() {
        if (Assets.music != null && Assets.music.isPlaying()) {
            Assets.music.pause();
        }
    }

    public static void previousTheme() {
        // Steps back, wrapping from the first theme to the last, then rebuilds the fonts.
        if (--Assets.themeIndex < 0) {
            Assets.themeIndex = Assets.themeNames.size() - 1;
        }
        reloadFonts();
    }

    public static void nextTheme() {
        // Moves forward only when slideTimer exceeds switchInterval, 0.5 by default, which spaces
        // out repeated calls; the index wraps to 0 past the last theme.
        if (Assets.slideTimer > Assets.switchInterval) {
            ++Assets.themeIndex;
            if (Assets.themeIndex >= Assets.themeNames.size()) {
                Assets.themeIndex = 0;
            }
            reloadFonts();
            Assets.slideTimer = 0.0f;
        }
    }

    public static void previousScale() {
        // Wraps from index 0 to 6, the last of the seven steps.
        if (--Assets.scaleIndex < 0) {
            Assets.scaleIndex = Assets.scaleSteps.length - 1;
        }
        reloadFonts();
    }

    public static void nextScale() {
        ++Assets.scaleIndex;
        if (Assets.scaleIndex >= Assets.scaleSteps.length) {
            Assets.scaleIndex = 0;
        }
        reloadFonts();
    }

    private static void reloadFonts() {
        // Every call builds new BitmapFont objects; currentFontName is set just before each load
        // so it names the font being read.
        currentFontName = "bprospero32";
        smallFont = new BitmapFont(Gdx.files.internal("fonts/bprospero32.fnt"), Gdx.files.internal("fonts/bprospero32.png"), false);
        currentFontName = "bprospero40";
        mediumFont = new BitmapFont(Gdx.files.internal("fonts/bprospero40.fnt"), Gdx.files.internal("fonts/bprospero40.png"), false);
        currentFontName = "bprospero56";
        normalFont = new BitmapFont(Gdx.files.internal("fonts/bprospero56.fnt"), Gdx.files.internal("fonts/bprospero56.png"), false);
        currentFontName = "bprospero68";
        hugeFont = new BitmapFont(Gdx.files.internal("fonts/bprospero68.fnt"), Gdx.files.internal("fonts/bprospero68.png"), false);
        currentFontName = "bprospero84";
        veryHugeFont = new BitmapFont(Gdx.files.internal("fonts/bprospero84.fnt"), Gdx.files.internal("fonts/bprospero84.png"), false);
        // A second, separate instance of the largest font, so its data can be changed without
        // touching veryHugeFont; it is scaled but not given markup.
        Assets.veryHugeFontAlt = new BitmapFont(Gdx.files.internal("fonts/bprospero84.fnt"), Gdx.files.internal("fonts/bprospero84.png"), false);
        // Scale must be applied after the fonts exist, since updateFontScale skips its work while
        // normalFont is null.
        updateFontScale();
        Assets.smallFont.getData().markupEnabled = true;
        Assets.normalFont.getData().markupEnabled = true;
        Assets.hugeFont.getData().markupEnabled = true;
        Assets.veryHugeFont.getData().markupEnabled = true;
        Assets.mediumFont.getData().markupEnabled = true;
    }

    public static void updateFontScale() {
        if (Assets.normalFont != null) {
            final float baseScaleX = 4.0f * GameConfig.scaleX;
            final float baseScaleY = 4.0f * GameConfig.scaleY;
            final float step = Assets.scaleSteps[Assets.scaleIndex];
            // Divides by the selected step: with GameConfig.scaleX 0.5, step 4 gives 4 × 0.5 / 4 =
            // 0.5 and step 8 gives 0.25, so a larger step draws smaller text.
            final float fontScaleX = baseScaleX / step;
            final float fontScaleY = baseScaleY / step;
            Assets.normalFont.getData().setScale(fontScaleX, fontScaleY);
            Assets.smallFont.getData().setScale(fontScaleX, fontScaleY);
            Assets.mediumFont.getData().setScale(fontScaleX, fontScaleY);
            Assets.hugeFont.getData().setScale(fontScaleX, fontScaleY);
            Assets.veryHugeFont.getData().setScale(fontScaleX, fontScaleY);
            Assets.veryHugeFontAlt.getData().setScale(fontScaleX, fontScaleY);
        }
    }

    public static BitmapFont getFont(final String size) {
        // Any other name, including normal or a misspelling, returns normalFont; a null size
        // throws.
        return size.equals("small") ? Assets.smallFont : (size.equals("medium") ? Assets.mediumFont : (size.equals("huge") ? Assets.hugeFont : (size.equals("veryHuge") ? Assets.veryHugeFont : Assets.normalFont)));
    }
}
