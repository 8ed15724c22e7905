/*
 * Checks that a save written through the menu reads back unchanged after the game is created
 * again, and how an older save, a small save and an unencoded save are read. Each test begins with
 * Headless.start, which deletes the save file and builds a fresh game over it.
 */
package screens;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Base64Coder;

import org.junit.Test;

import app.game.GameConfig;
import playerdata.PlayerData;
import playerdata.SaveData;
import popup.Popup;
import popup.PopupManager;
import support.Headless;

public class SaveTest {
    /**
     * Gdx.files.external is redirected by Headless into its temporary folder, so this is the text
     * the game last wrote there.
     */
    static String saveFile() {
        return Gdx.files.external(PlayerData.FILE_SAVEGAME).readString();
    }

    /**
     * Calls create again on the same game object instead of Headless.restart, so it neither clears
     * PlayerData's fileData field nor empties the popup stack.
     */
    static SaveData restart() {
        Headless.game.create();
        return PlayerData.getFileData();
    }

    @Test
    public void progressCreditsUpgradesAndSettingsSurviveARestart() {
        Headless.start();
        Headless.frames(1);
        SaveData data = PlayerData.getFileData();
        data.completeLevel();
        data.credits = 1234;
        data.upgrades.mainLevel = 3;
        data.defenses.shieldLevel = 2;
        data.resources.missileSlots = 1;
        data.stats.level = 2;
        data.hangar.level = 2;
        data.bombs.count = 2;
        data.dailyRewardDay = 3;
        data.lastPlayedMillis = 1234567890000L;
        // Once both taps have run, the file already holds the save that the assertions below
        // compare against.
        Headless.tap(((MenuScreen) Headless.screen()).buttons, "music");
        Headless.tap(((MenuScreen) Headless.screen()).buttons, "start");
        String saved = saveFile();
        // The stored text is Base64, and the decoded string starts with the format version 4.
        assertTrue(Base64Coder.decodeString(saved).startsWith("4|"));

        data = restart();
        assertEquals(1234, data.credits);
        assertEquals(3, data.upgrades.mainLevel);
        assertTrue(data.isStageAvailable(0, 1));
        assertEquals(2, data.bombs.count);
        assertFalse(data.musicEnabled);
        assertEquals(1234567890000L, data.lastPlayedMillis);
        // Saving the data read back must give exactly the same text, so every field has to
        // round-trip.
        PlayerData.saveFileData();
        assertEquals(saved, saveFile());
    }

    @Test
    public void oldPoorAndPlainSaves() {
        Headless.start();
        // a version 3 save starts over with the 500 credits gift and its popup
        Gdx.files.external(PlayerData.FILE_SAVEGAME).writeString(Base64Coder.encodeString("3|0:50:1"), false);
        SaveData data = restart();
        assertEquals(600, data.credits);
        // The gift appears as a plain Popup at the bottom of PopupManager's stack.
        assertEquals(Popup.class, PopupManager.stack.get(0).getClass());

        // a save worth 100 or less (credits spent on continues) is read back as it was
        data.credits = 40;
        data.musicEnabled = false;
        PlayerData.saveFileData();
        data = restart();
        assertEquals(40, data.credits);
        assertFalse(data.musicEnabled);

        // without GameConfig.encodeData the save is plain text
        data.credits = 700;
        // encodeData is static and shared by all tests, so the finally block restores it even when
        // an assert fails.
        GameConfig.encodeData = false;
        try {
            PlayerData.saveFileData();
            assertTrue(saveFile().startsWith("4|"));
            PlayerData.init();
        } finally {
            GameConfig.encodeData = true;
        }
        assertEquals(700, PlayerData.getFileData().credits);
    }
}
