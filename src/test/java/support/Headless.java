/*
 * Installs libGDX's globals once per JVM as reflection proxies that answer chosen calls and pass
 * the rest to the real headless backend, then lets tests recreate the game and feed it input one
 * frame at a time. Input state lives in static fields: tap sets touch, frames renders once and
 * then clears touch and justPressed, and press keeps a key in keys for its frames. start must run
 * first, because frames, tap, hold and screen use the app and game it fills in.
 */
package support;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

import app.core.Scene;
import app.game.Assets;
import com.katacombstudios.invaders.InvadersGame;
import platform.PlatformStandIn;
import playerdata.PlayerData;

/**
 * Runs the game under libGDX's headless backend for tests: a GL that compiles every shader, a
 * 1280x800 screen, scripted touches and keys, and the save file in a temporary folder. Frames are
 * driven from the test thread.
 */
public final class Headless {
    /**
     * Created once by start and kept for the whole JVM; frames runs its posted runnables.
     */
    public static HeadlessApplication app;
    public static InvadersGame game;
    /**
     * Temporary folder under which every Gdx.files.external path resolves.
     */
    public static File home;
    /**
     * Set when the game calls Gdx.app.exit; restart clears it.
     */
    public static boolean exited;
    /** The touch of the next frame (screen pixels, y down), or null. */
    public static int[] touch;
    /**
     * Keys held down, as Gdx.input.isKeyPressed reports them.
     */
    public static final Set<Integer> keys = new HashSet<>();
    /** Starts answer the main menu's policy question, as a returning player has; false shows it. */
    public static boolean answerPolicy = true;
    /**
     * Keys reported by isKeyJustPressed; frames empties it after each frame, so a press counts
     * once.
     */
    static final Set<Integer> justPressed = new HashSet<>();

    private Headless() {
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Object target, java.util.function.BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(Headless.class.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            // identity, so the proxies work as map keys (gdx-controllers keys its managers by Gdx.app)
            if (m.getName().equals("equals")) return p == args[0];
            // Identity hash, matching the identity equals above.
            if (m.getName().equals("hashCode")) return System.identityHashCode(p);
            Object result = answer.apply(m.getName(), args);
            // A null from answer means it did not handle the call. With no target, a primitive
            // return needs its zero, because returning null for an int method would throw a
            // NullPointerException.
            if (result != null || target == null) {
                return result != null ? result : defaultValue(m.getReturnType());
            }
            try {
                return m.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Rethrows the backend's own exception rather than the reflection wrapper.
                throw e.getCause();
            }
        });
    }

    /**
     * Covers boolean, int, long and float; every other type gets null.
     */
    static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return null;
    }

    /** Starts the application once, then wipes the save and opens the game's first screen. */
    public static InvadersGame start() {
        if (app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // The backend gets an empty listener, so the game is rendered only by frames on the
            // test thread.
            config.updatesPerSecond = -1;
            app = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
            // Keeps the real backend objects before Gdx.app, graphics and files are replaced, so
            // the proxies can forward to them.
            Application headless = app;
            Graphics graphics = app.getGraphics();
            Files files = app.getFiles();
            try {
                home = java.nio.file.Files.createTempDirectory("invaders").toFile();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // exit only records the request, so a test can check exited while the JVM keeps
            // running.
            Gdx.app = proxy(Application.class, headless, (name, args) -> {
                if (name.equals("exit")) {
                    exited = true;
                    return true;
                }
                return null;
            });
            // A fixed 1280x800 size and a 0.016 s frame time make layout and per-frame movement
            // the same on every run.
            Gdx.graphics = proxy(Graphics.class, graphics, (name, args) ->
                name.equals("getWidth") || name.equals("getBackBufferWidth") ? (Object) 1280
                : name.equals("getHeight") || name.equals("getBackBufferHeight") ? (Object) 800
                : name.equals("getDeltaTime") ? (Object) 0.016f : null);
            // Every external path becomes an absolute file under home, so the save is written
            // inside the temporary folder.
            Gdx.files = proxy(Files.class, files, (name, args) ->
                name.equals("external") ? files.absolute(new File(home, (String) args[0]).getPath()) : null);
            // There is no target, so any GL call not answered here returns zero or null, and
            // drawing does nothing.
            Gdx.gl = Gdx.gl20 = proxy(GL20.class, null, (name, args) -> {
                // shaders compile and programs link; every other query answers 0
                if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                    && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                    ((IntBuffer) args[2]).put(0, 1);
                }
                // && binds before ||, so every glCreate* call returns handle 1, while glGen*
                // returns 1 only in its no-argument form; the buffer-filling glGen* calls leave
                // their buffers untouched.
                if (name.startsWith("glCreate") || name.startsWith("glGen") && args == null) {
                    return 1;
                }
                // Empty info logs give code that reads the log no error text.
                return name.equals("glGetShaderInfoLog") || name.equals("glGetProgramInfoLog") ? "" : null;
            });
            // Input reads the static touch, keys and justPressed; a touch reports both justTouched
            // and isTouched during its one frame.
            Gdx.input = proxy(Input.class, null, (name, args) -> {
                switch (name) {
                    case "justTouched": case "isTouched": return touch != null;
                    case "getX": return touch == null ? 0 : touch[0];
                    case "getY": return touch == null ? 0 : touch[1];
                    case "isKeyPressed": return keys.contains((int) args[0]);
                    case "isKeyJustPressed": return justPressed.contains((int) args[0]);
                    default: return null;
                }
            });
        }
        // Each start deletes the save, so a test begins as a first run, while the application and
        // proxies are built only once.
        new File(home, PlayerData.FILE_SAVEGAME).delete();
        return restart();
    }

    /** Starts the game again over the save on disk, as a player's next start. */
    public static InvadersGame restart() {
        try {
            // a new process starts with no save in memory
            java.lang.reflect.Field saved = PlayerData.class.getDeclaredField("fileData");
            saved.setAccessible(true);
            saved.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // no test asks the internet time server: by default the daily check finds no server
        if (System.getProperty("timeserver.url") == null) {
            System.setProperty("timeserver.url", "http://localhost:1/");
        }
        exited = false;
        touch = null;
        keys.clear();
        justPressed.clear();
        // Scene gets a new PlatformStandIn on every restart, so its signedIn flag begins false.
        Scene.setCurrent(new PlatformStandIn());
        game = new InvadersGame();
        game.create();
        // Only when answerPolicy is set and the bottom popup is a PolicyPopup does this set
        // hintLevel to 1 and clear the whole stack; any other first popup, such as a gift, is left
        // in place.
        if (answerPolicy && !popup.PopupManager.stack.isEmpty() && popup.PopupManager.stack.get(0) instanceof popup.PolicyPopup) {
            PlayerData.getFileData().hintLevel = 1;
            popup.PopupManager.stack.clear();
        }
        return game;
    }

    /** Runs frames of the current screen and the runnables posted to the game thread. */
    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Runnables the game posted through Gdx.app run first, so their effects show in this
            // frame's render.
            app.executeRunnables();
            game.render();
            // touch and justPressed last for one frame; keys stays set until press removes its
            // key.
            touch = null;
            justPressed.clear();
        }
    }

    /** Touches the screen at (x, y) in layout pixels (y up, as in the Tiled layouts) for one frame. */
    public static void tap(float x, float y) {
        // Flips y from layout pixels (up) to screen pixels (down) over the 800-pixel height, so a
        // tap at y 100 is sent as screen y 700.
        touch = new int[]{(int) x, (int) (800 - y)};
        frames(1);
    }

    /** Taps the middle of the named widget of the current layout list. */
    public static void tap(java.util.List<app.game.HudElement> buttons, String name) {
        for (app.game.HudElement e : buttons) {
            if (name.equals(e.name)) {
                // Taps the centre of the bounds; for example, x 100 with width 200 taps at x 200.
                tap(e.bounds.x + e.bounds.width / 2, e.bounds.y + e.bounds.height / 2);
                return;
            }
        }
        throw new AssertionError("no widget " + name);
    }

    /** Holds pointer 0 of the game's input processor at (x, y) in layout pixels (y up), as play reads it. */
    public static void hold(float x, float y) {
        // Goes straight to touchInput, skipping Gdx.input, with the same y flip; the pointer stays
        // down until release.
        game.touchInput.touchDown((int) x, (int) (800 - y), 0, 0);
    }

    public static void release() {
        game.touchInput.touchUp(0, 0, 0, 0);
    }

    /** Presses a key for one frame. */
    public static void press(int key) {
        press(key, 1);
    }

    /** Holds a key down for the given frames; it is just pressed in the first. */
    public static void press(int key, int frames) {
        // justPressed is emptied by the first frame and keys only after the last, so press(key, 3)
        // is just pressed in frame one and held for all three.
        keys.add(key);
        justPressed.add(key);
        frames(frames);
        keys.remove(key);
    }

    public static Screen screen() {
        return game.getScreen();
    }

    public static String text(String key) {
        return Assets.translate(key);
    }
}
