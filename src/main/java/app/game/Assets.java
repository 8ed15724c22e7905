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
import com.badlogic.gdx.utils.TextFormatter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import playerdata.PlayerData;

public final class Assets
{
    public static boolean loaded;
    public static BitmapFont veryHugeFont;
    public static BitmapFont hugeFont;
    public static BitmapFont normalFont;
    public static BitmapFont mediumFont;
    public static BitmapFont smallFont;
    public static BitmapFont veryHugeFontAlt;
    public static HashMap<String, ShaderProgram> shaders;
    public static Registry<String, FrameAnimation> animations;
    public static Music music;
    public static String currentMusicName;
    public static float slideTimer;
    private static I18NBundle strings;
    private static Map<String, Sound> sounds;
    static int themeIndex;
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
        // The default step is scaleSteps[4] = 4.0.
        Assets.scaleIndex = 4;
        Assets.themeNames = new ArrayList<>();
        Assets.switchInterval = 0.5f;
    }

    /**
     * Any failure, including strings not yet loaded, returns the key unchanged.
     */
    public static String translate(final String s) {
        try {
            return strings.a(s);
        }
        catch (Exception e) {
            return s;
        }
    }

    /**
     * Looks the key up in the bundle and fills the {n} placeholders. On any exception the
     * untranslated key is returned.
     */
    public static String format(String format, final Object... args) {
        try {
            final I18NBundle strings = Assets.strings;
            final TextFormatter i18NFormat = strings.a;
            final String pattern = strings.a(format);
            // MessageFormat path: the pattern is rewritten so that quotes and doubled braces
            // survive MessageFormat parsing.
            if (i18NFormat.a != null) {
                final MessageFormat bundle = i18NFormat.a;
                i18NFormat.b.a();
                final int patternLength = pattern.length();
                int quoteCount = 0;
                for (int i = 0; i < patternLength; ++i) {
                    final char c = pattern.charAt(i);
                    switch (c) {
                        // A single quote is doubled so MessageFormat prints it literally.
                        case 39: {
                            i18NFormat.b.a("''");
                            quoteCount = 1;
                            break;
                        }
                        case 123: {
                            // Counts the run of '{' that starts here.
                            int nextPos = i + 1;
                            while (nextPos < patternLength && pattern.charAt(nextPos) == '{') {
                                ++nextPos;
                            }
                            // Each pair "{{" becomes one quoted literal brace, and an odd leftover
                            // '{' still opens a placeholder. So "{{{0}" becomes "'{'{0}".
                            int length = (nextPos - i) / 2;
                            if (length > 0) {
                                for (i18NFormat.b.a('\''); length-- > 0; i18NFormat.b.a('{')) {}
                                i18NFormat.b.a('\'');
                                quoteCount = 1;
                            }
                            if ((nextPos - i) % 2 != 0) {
                                i18NFormat.b.a('{');
                            }
                            i = nextPos - 1;
                            break;
                        }
                        default: {
                            i18NFormat.b.a(c);
                            break;
                        }
                    }
                }
                // quoteCount only works as a flag: the rewritten pattern is used only if some
                // escaping was added.
                bundle.applyPattern((quoteCount != 0) ? i18NFormat.b.toString() : pattern);
                format = i18NFormat.a.format(args);
            }
            else {
                // Plain path: "{{" yields one '{', "{n}" is replaced by args[n] or "null", and a
                // "}" outside a placeholder is copied.
                i18NFormat.b.a();
                final int patternLength = pattern.length();
                int placeholder = -1;
                boolean changed = false;
                for (int i = 0; i < patternLength; ++i) {
                    final char ch = pattern.charAt(i);
                    if (placeholder < 0) {
                        if (ch == '{') {
                            final int next = i + 1;
                            if (next < patternLength && pattern.charAt(next) == '{') {
                                i18NFormat.b.a(ch);
                                i = next;
                            }
                            else {
                                placeholder = 0;
                            }
                            changed = true;
                        }
                        else {
                            i18NFormat.b.a(ch);
                        }
                    }
                    else {
                        if (ch == '}') {
                            // An index past args, an empty "{}", a non-digit or an unclosed brace
                            // throws, and the catch turns that into the raw key.
                            if (placeholder >= args.length) {
                                throw new IllegalArgumentException("Argument index out of bounds: " + String.valueOf(placeholder));
                            }
                            if (pattern.charAt(i - 1) == '{') {
                                throw new IllegalArgumentException("Missing argument index after a left curly brace");
                            }
                            if (args[placeholder] == null) {
                                i18NFormat.b.a("null");
                            }
                            else {
                                i18NFormat.b.a(args[placeholder].toString());
                            }
                            placeholder = -1;
                        }
                        else {
                            if (ch < '0' || ch > '9') {
                                throw new IllegalArgumentException("Unexpected '" + ch + "' while parsing argument index");
                            }
                            // Digits accumulate in base ten, so "{12}" reads 1 and then 12.
                            placeholder = ch - '0' + placeholder * 10;
                        }
                    }
                }
                if (placeholder >= 0) {
                    throw new IllegalArgumentException("Unmatched braces in the pattern.");
                }
                // With no brace at all, the looked-up pattern is returned as is.
                format = changed ? i18NFormat.b.toString() : pattern;
            }
            return format;
        }
        catch (Exception e) {
            return format;
        }
    }

    // Each loading step is timed with the performance counter and logged.
    public static void load() {
        // The sounds map must exist before loadSounds fills it.
        sounds = new HashMap<>();
        loadSounds();
        // animations must be created before loadAtlases, which clears it and then fills it.
        animations = new Registry<>();
        (Assets.profiler = new PerformanceCounter("")).a();
        reloadFonts();
        Assets.profiler.b();
        GameConfig.debugLog("fonts", "pc current=" + Assets.profiler.d);
        Assets.profiler.c();
        loadAtlases();
        GameConfig.debugLog("atlas", "pc current=" + Assets.profiler.d);
        Assets.profiler.a();
        // The hit shader is compiled once and kept across reloads. On the failing branch it is
        // only logged and not stored, so a later load() tries again.
        if (!Assets.shaders.containsKey("hit")) {
            final ShaderProgram shader = new ShaderProgram(Gdx.e.b("shaders/v_hit.glsl").n(), Gdx.e.b("shaders/f_hit.glsl").n());
            ShaderProgram.a = false;
            if (!shader.d) {
                GameConfig.debugLog("Problem loading shader:", shader.a());
            }
            else {
                shader.b();
                shader.a("u_texture", 0);
                shader.a("u_texture1", 1);
                shader.a("u_texture2", 2);
                ShaderProgram.c();
                Assets.shaders.put("hit", shader);
            }
        }
        Assets.profiler.b();
        GameConfig.debugLog("shaders", "pc current=" + Assets.profiler.d);
        Assets.profiler.c();
        Assets.profiler.a();
        loadStrings();
        Assets.profiler.b();
        GameConfig.debugLog("texts", "pc current=" + Assets.profiler.d);
        Assets.profiler.c();
        // loaded is set only after every step has finished without throwing.
        Assets.loaded = true;
    }

    public static void loadStrings() {
        Assets.strings = I18NBundle.a(Gdx.e.b("strings/strings"));
    }

    private static void loadAtlases() {
        // Clearing first means a reload drops regions that are no longer in any atlas.
        Assets.animations.entries.clear();
        Assets.profiler.a();
        final TextureAtlas menusAtlas = new TextureAtlas(Gdx.e.b("packed/menus/menus.atlas"));
        final Array<TextureAtlas.AtlasRegion> menuRegions = menusAtlas.c;
        Assets.profiler.b();
        GameConfig.debugLog("menu atlas", "pc current=" + Assets.profiler.d);
        Assets.profiler.c();
        Assets.profiler.a();
        // Atlases are read in the order menus, backgrounds, all. An existing name is never
        // replaced, so the first atlas holding a region name wins.
        for (final TextureAtlas.AtlasRegion region : menuRegions) {
            if (Assets.animations.get(region.b) == null) {
                Assets.animations.put(region.b, createAnimation(menusAtlas, region.b));
            }
        }
        Assets.profiler.b();
        GameConfig.debugLog("menu sprites", "pc current=" + Assets.profiler.d);
        Assets.profiler.c();
        Assets.profiler.a();
        final TextureAtlas backgroundsAtlas = new TextureAtlas(Gdx.e.b("packed/backgrounds/backgrounds.atlas"));
        final Array<TextureAtlas.AtlasRegion> backgroundRegions = backgroundsAtlas.c;
        Assets.profiler.b();
        GameConfig.debugLog("bg atlas", "pc current=" + Assets.profiler.d);
        Assets.profiler.c();
        Assets.profiler.a();
        for (final TextureAtlas.AtlasRegion region : backgroundRegions) {
            if (Assets.animations.get(region.b) == null) {
                Assets.animations.put(region.b, createAnimation(backgroundsAtlas, region.b));
            }
        }
        Assets.profiler.b();
        GameConfig.debugLog("bg sprites", "pc current=" + Assets.profiler.d);
        Assets.profiler.c();
        Assets.profiler.a();
        final TextureAtlas allAtlas = new TextureAtlas(Gdx.e.b("packed/all/all.atlas"));
        final Array<TextureAtlas.AtlasRegion> allRegions = allAtlas.c;
        Assets.profiler.b();
        GameConfig.debugLog("all atlas", "pc current=" + Assets.profiler.d);
        Assets.profiler.c();
        Assets.profiler.a();
        for (final TextureAtlas.AtlasRegion region : allRegions) {
            if (Assets.animations.get(region.b) == null) {
                Assets.animations.put(region.b, createAnimation(allAtlas, region.b));
            }
        }
        Assets.profiler.b();
        GameConfig.debugLog("all sprites", "pc current=" + Assets.profiler.d);
        Assets.profiler.c();
    }

    private static FrameAnimation createAnimation(final TextureAtlas atlas, final String regionName) {
        // Every region is built with the LOOP play mode.
        return createAnimationWithMode(atlas, regionName, Animation.PlayMode.LOOP);
    }

    private static FrameAnimation createAnimationWithMode(final TextureAtlas atlas, final String regionName, final Animation.PlayMode playMode) {
        return new FrameAnimation(atlas.c(regionName), playMode);
    }

    private static void loadSounds() {
        // Android reads "sounds/", and other platforms read "./sounds".
        for (final FileHandle file : ((Gdx.a.c() == Application.ApplicationType.Android) ? Gdx.e.b("sounds/") : Gdx.e.b("./sounds")).c()) {
            // Only wav and mp3 files are kept, ignoring case. A later file with the same key
            // replaces an earlier one.
            if (file.k().equalsIgnoreCase("wav") || file.k().equalsIgnoreCase("mp3")) {
                Assets.sounds.put(file.l(), Gdx.c.a(file));
            }
        }
    }

    public static void playSound(final String name) {
        // Null or unknown names, and disabled sound, are skipped silently.
        if (PlayerData.getFileData().soundEnabled && name != null && Assets.sounds.get(name) != null) {
            Assets.sounds.get(name).a();
        }
    }

    public static void playCurrentMusic() {
        startMusic(Assets.currentMusicName, true);
    }

    public static void playMusic(final String name) {
        startMusic(name, true);
    }

    public static void startMusic(final String currentMusicName, final boolean loop) {
        // With music off only the name is remembered, so playCurrentMusic can start it once music
        // is back on.
        if (!PlayerData.getFileData().musicEnabled) {
            Assets.currentMusicName = currentMusicName;
            return;
        }
        // currentMusicName must not be null here. The same name reuses the loaded music and loads
        // it only when none exists.
        if (currentMusicName.equals(Assets.currentMusicName)) {
            if (Assets.music == null) {
                loadMusic(Assets.currentMusicName);
            }
            Assets.music.a(loop);
            Assets.music.a();
            return;
        }
        // The previous track is stopped if needed and disposed before the next one is loaded.
        if (Assets.music != null) {
            if (Assets.music.d()) {
                Assets.music.c();
            }
            Assets.music.dispose();
        }
        Assets.currentMusicName = currentMusicName;
        loadMusic(currentMusicName);
        Assets.music.a(loop);
        Assets.music.a();
    }

    private static void loadMusic(final String name) {
        Assets.music = Gdx.c.b(Gdx.e.b("music/" + name));
    }

    public static void stopSounds() {
        for (final Map.Entry<String, Sound> entry : Assets.sounds.entrySet()) {
            entry.getValue().b();
        }
    }

    public static void pauseMusic() {
        if (Assets.music != null && Assets.music.d()) {
            Assets.music.b();
        }
    }

    public static void previousTheme() {
        // Wraps to the last theme. Unlike nextTheme, this has no slideTimer gate.
        if (--Assets.themeIndex < 0) {
            Assets.themeIndex = Assets.themeNames.size() - 1;
        }
        reloadFonts();
    }

    public static void nextTheme() {
        // Rate limit: a switch needs slideTimer above switchInterval (0.5 by default), and the
        // timer resets after each switch.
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
        // The scale index wraps around both ends of scaleSteps.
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
        currentFontName = "bprospero32";
        smallFont = new BitmapFont(Gdx.e.b("fonts/bprospero32.fnt"), Gdx.e.b("fonts/bprospero32.png"));
        currentFontName = "bprospero40";
        mediumFont = new BitmapFont(Gdx.e.b("fonts/bprospero40.fnt"), Gdx.e.b("fonts/bprospero40.png"));
        currentFontName = "bprospero56";
        normalFont = new BitmapFont(Gdx.e.b("fonts/bprospero56.fnt"), Gdx.e.b("fonts/bprospero56.png"));
        currentFontName = "bprospero68";
        hugeFont = new BitmapFont(Gdx.e.b("fonts/bprospero68.fnt"), Gdx.e.b("fonts/bprospero68.png"));
        currentFontName = "bprospero84";
        veryHugeFont = new BitmapFont(Gdx.e.b("fonts/bprospero84.fnt"), Gdx.e.b("fonts/bprospero84.png"));
        // A separate instance of the 84 font, so its settings are independent of veryHugeFont.
        Assets.veryHugeFontAlt = new BitmapFont(Gdx.e.b("fonts/bprospero84.fnt"), Gdx.e.b("fonts/bprospero84.png"));
        // Runs only after all six fonts exist, since it touches every one of them.
        updateFontScale();
        Assets.smallFont.a.p = true;
        Assets.normalFont.a.p = true;
        Assets.hugeFont.a.p = true;
        Assets.veryHugeFont.a.p = true;
        Assets.mediumFont.a.p = true;
    }

    public static void updateFontScale() {
        // Skipped until the fonts exist. Font scale is 4 * GameConfig scale / step: at the default
        // step 4.0 and scale 1 that gives 1.0, while step 0.25 gives 16.
        if (Assets.normalFont != null) {
            final float baseScaleX = 4.0f * GameConfig.scaleX;
            final float baseScaleY = 4.0f * GameConfig.scaleY;
            final float step = Assets.scaleSteps[Assets.scaleIndex];
            final float fontScaleX = baseScaleX / step;
            final float fontScaleY = baseScaleY / step;
            Assets.normalFont.a.a(fontScaleX, fontScaleY);
            Assets.smallFont.a.a(fontScaleX, fontScaleY);
            Assets.mediumFont.a.a(fontScaleX, fontScaleY);
            Assets.hugeFont.a.a(fontScaleX, fontScaleY);
            Assets.veryHugeFont.a.a(fontScaleX, fontScaleY);
            Assets.veryHugeFontAlt.a.a(fontScaleX, fontScaleY);
        }
    }

    public static BitmapFont getFont(final String size) {
        // Any other size, including "normal", returns normalFont. A null size throws.
        return size.equals("small") ? Assets.smallFont : (size.equals("medium") ? Assets.mediumFont : (size.equals("huge") ? Assets.hugeFont : (size.equals("veryHuge") ? Assets.veryHugeFont : Assets.normalFont)));
    }
}
