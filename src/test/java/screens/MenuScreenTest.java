/*
 * Drives MenuScreen through the headless game: its music and timed story slides, its four toggles
 * kept across a restart, the reset dialog, sign-in, and the development buttons. The helpers read
 * private members through reflection: a popup's widgets, the menu's resetDialog and an element's
 * trailingAnimation. devMode is static and turned back off after every test, so that the debug
 * buttons never carry over to later tests.
 */
package screens;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Input;

import app.core.Scene;
import app.game.Assets;
import app.game.GameConfig;
import playerdata.PlayerData;
import playerdata.SaveData;
import support.Headless;

public class MenuScreenTest {

    @After
    public void debugOff() {
        GameConfig.devMode = false;
    }

    private static MenuScreen menu() {
        // The cast assumes the current screen is the menu; any other screen throws
        // ClassCastException.
        return (MenuScreen) Headless.screen();
    }

    @Test
    public void startShowsTheMenuWithItsMusicAndStorySlides() {
        Headless.start();
        Headless.frames(1);
        assertNotNull(MenuLoader.findButton(menu().buttons, "start"));
        assertEquals("menu.ogg", Assets.currentMusicName);
        // a new player has only world 1: the slides cycle story_0_intro0..2 every 8 s
        Headless.frames(510);
        assertSame(Assets.animations.get("story_0_intro1"), menu().storySprite.clip);
        // 1511 frames in all is about 24.2 s, so after three 8 s slides the cycle is back at the
        // first one.
        Headless.frames(1000);
        assertSame(Assets.animations.get("story_0_intro0"), menu().storySprite.clip);
    }

    @Test
    public void togglesChangeTheirImagesAndSurviveARestart() {
        Headless.start();
        Headless.frames(1);
        for (String name : new String[]{"autofire", "sound", "music", "vibration"}) {
            // Each tap flips one setting: autofire starts off and the other three start on, which
            // the assertions below confirm.
            Headless.tap(menu().buttons, name);
        }
        SaveData data = PlayerData.getFileData();
        assertTrue(data.autoFireEnabled);
        assertFalse(data.soundEnabled);
        assertFalse(data.musicEnabled);
        assertFalse(data.vibrationEnabled);
        assertEquals("menu_autofire_on", menu().autofireButton.animationName);
        assertEquals("menu_sound_off", menu().soundButton.animationName);
        assertEquals("menu_music_off", menu().musicButton.animationName);
        assertEquals("menu_vibration_off", menu().vibrationButton.animationName);
        // exit closes the window, and the backend pauses the game
        Headless.tap(menu().buttons, "exit");
        Headless.game.pause();
        // The restart loads the save again, so the values read afterwards come from the file
        // rather than from memory.
        Headless.restart();
        data = PlayerData.getFileData();
        assertTrue(data.autoFireEnabled);
        assertFalse(data.soundEnabled || data.musicEnabled || data.vibrationEnabled);
    }

    @SuppressWarnings("unchecked")
    static java.util.List<app.game.HudElement> widgets(popup.Popup popup) throws Exception {
        java.lang.reflect.Field field = popup.Popup.class.getDeclaredField("widgets");
        field.setAccessible(true);
        return (java.util.List<app.game.HudElement>) field.get(popup);
    }

    static popup.ConfirmPopup dialog() throws Exception {
        java.lang.reflect.Field field = MenuScreen.class.getDeclaredField("resetDialog");
        field.setAccessible(true);
        return (popup.ConfirmPopup) field.get(menu());
    }

    @Test
    public void resetAsksEachTimeAndYesWipesAndSaves() throws Exception {
        Headless.start();
        Headless.frames(1);
        PlayerData.getFileData().credits = 5000;
        Headless.tap(menu().buttons, "reset");
        assertTrue(dialog().active);
        Headless.tap(widgets(dialog()), "yes");
        Headless.frames(1);
        assertFalse(dialog().active);
        // "Yes" sets the credits back to the fresh save's 100.
        assertEquals(100, PlayerData.getFileData().credits);
        String saved = com.badlogic.gdx.Gdx.files.external(PlayerData.FILE_SAVEGAME).readString();
        // The reset has already written the save, so writing it again must give the same text.
        PlayerData.saveFileData();
        assertEquals(saved, com.badlogic.gdx.Gdx.files.external(PlayerData.FILE_SAVEGAME).readString());
        // a second reset asks again, and "no" keeps the progress
        PlayerData.getFileData().credits = 777;
        Headless.tap(menu().buttons, "reset");
        // While the dialog is open, two frames pass and the credits must stay at 777.
        Headless.frames(2);
        assertEquals(777, PlayerData.getFileData().credits);
        Headless.tap(widgets(dialog()), "no");
        Headless.frames(1);
        assertFalse(dialog().active);
        assertEquals(777, PlayerData.getFileData().credits);
    }

    static Object trailing(app.game.HudElement element) throws Exception {
        java.lang.reflect.Field field = app.game.HudElement.class.getDeclaredField("trailingAnimation");
        field.setAccessible(true);
        return field.get(element);
    }

    @Test
    public void loginFollowsTheSignInAndMoreGamesAndExitWork() throws Exception {
        Headless.start();
        // a first start signs in once
        Headless.frames(1);
        // The first frame after a fresh start signs in once, which leaves the platform busy and
        // the save marked as signed in.
        assertTrue(Scene.current().isBusy());
        assertTrue(PlayerData.getFileData().signedIn);
        assertEquals(Assets.translate("LOGGED_IN"), menu().loginButton.text);
        assertSame(Assets.animations.get("menu_login"), trailing(menu().loginButton));
        // Tapping login while signed in signs out, which changes both the button's text and its
        // trailing image.
        Headless.tap(menu().buttons, "login");
        Headless.frames(1);
        assertFalse(Scene.current().isBusy());
        assertEquals(Assets.translate("LOGGED_OUT"), menu().loginButton.text);
        assertSame(Assets.animations.get("menu_logout"), trailing(menu().loginButton));
        // a key held for 16 frames flips the sign-in once
        Headless.press(Input.Keys.DPAD_DOWN, 16);
        assertTrue(Scene.current().isBusy());
        // More games leaves the menu in place, while exit sets Headless.exited.
        Headless.tap(menu().buttons, "moregames");
        assertTrue(Headless.screen() instanceof MenuScreen);
        Headless.tap(menu().buttons, "exit");
        assertTrue(Headless.exited);
    }

    @Test
    public void debugMenuChangesTheSave() {
        GameConfig.devMode = true;
        Headless.start();
        Headless.frames(1);
        SaveData data = PlayerData.getFileData();
        Headless.tap(menu().buttons, "money1000");
        Headless.tap(menu().buttons, "money20");
        // The fresh 100 credits plus 1000 and 20 gives 1120.
        assertEquals(1120, data.credits);
        Headless.tap(menu().buttons, "unlock_stage");
        // unlock_stage raises world 0's progress from 1 to 2, and reset_stages brings it back to
        // 1.
        assertEquals(2, data.getWorldProgress(0));
        Headless.tap(menu().buttons, "reset_stages");
        assertEquals(1, data.getWorldProgress(0));
        data.upgrades.wingLevel = 3;
        Headless.tap(menu().buttons, "resetUpgrades");
        assertEquals(0, data.upgrades.wingLevel);
        Headless.tap(menu().buttons, "episode3");
        assertTrue(data.isWorldUnlocked(2));
        assertEquals(6, data.upgrades.mainLevel);
        assertEquals(1, data.resources.plasmaLevel);
        // episode3 unlocks world 2, sets the main upgrade to 6 and plasma to 1, and spends some of
        // the credits.
        assertTrue(data.credits < 1120);
        com.badlogic.gdx.graphics.g2d.BitmapFont font = menu().buttons.get(0).font;
        Assets.slideTimer = 1;
        Headless.tap(menu().buttons, "current_font");
        assertNotSame(font, menu().buttons.get(0).font);
        // the loaded time counts as the first day played: the daily reward pops up
        com.badlogic.gdx.Gdx.files.external("asd.txt").writeString("86400", false);
        Headless.tap(menu().buttons, "loadTime");
        assertEquals(86400000L, PlayerData.currentMillis);
        assertTrue(popup.PopupManager.hasPopups());
        popup.PopupManager.stack.clear();
        Headless.tap(menu().buttons, "debug");
        assertFalse(GameConfig.devMode);
    }
}
