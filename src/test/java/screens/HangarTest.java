/*
 * Tests HangarScreen on a fresh save. start installs a proxy in place of the "cannot" sound inside
 * Assets' private static sounds map, and the proxy counts its play calls in `cannot`. Each test
 * therefore reads refusals as a count of those calls. open shows a hangar and plays one frame so
 * it is ready to be tapped. saved parses the save file again, so the assertions check what was
 * written to disk rather than the data in memory. popups lists the popup stack's classes from
 * bottom to top.
 */
package screens;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.audio.Sound;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import app.game.Assets;
import loaders.Factory;
import playerdata.PlayerData;
import playerdata.SaveData;
import popup.*;
import support.Headless;

public class HangarTest {
    int cannot;
    SaveData f;

    /** Starts the game on a fresh save with these credits and counts the "cannot" sounds. */
    @SuppressWarnings("unchecked")
    void start(int credits) throws Exception {
        Headless.start();
        Headless.frames(2);
        Field sounds = Assets.class.getDeclaredField("sounds");
        sounds.setAccessible(true);
        ((Map<String, Sound>) sounds.get(null)).put("cannot", (Sound) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{Sound.class}, (p, m, a) -> m.getName().equals("play") ? (long) ++cannot : m.getReturnType() == long.class ? 0L : null));
        f = PlayerData.getFileData();
        f.credits = credits;
    }

    static HangarScreen open(Screen parent) {
        HangarScreen hangar = new HangarScreen(Headless.game, parent);
        Headless.game.setScreen(hangar);
        Headless.frames(1);
        return hangar;
    }

    static SaveData saved() {
        return PlayerData.loadOnFiledata(Gdx.files.external(PlayerData.FILE_SAVEGAME).readString());
    }

    static List<Class<?>> popups() {
        List<Class<?>> classes = new ArrayList<>();
        for (Popup p : PopupManager.stack) {
            classes.add(p.getClass());
        }
        return classes;
    }

    @Test
    public void buyingRaisesTheLevelTakesThePriceSavesAndTheNextShipCarriesIt() throws Exception {
        // 150 credits buy one plate level for 100, which leaves 50. That is too little for the
        // second tap, which leaves the level and credits unchanged and plays "cannot" once.
        start(150);
        HangarScreen hangar = open(null);
        Headless.tap(hangar.buttons, "plate");
        assertEquals(1, f.defenses.plateLevel);
        assertEquals(50, f.credits);
        assertEquals(1, saved().defenses.plateLevel);
        assertEquals(50, saved().credits);
        assertEquals(0, cannot);

        Headless.tap(hangar.buttons, "plate");
        assertEquals(1, f.defenses.plateLevel);
        assertEquals(50, f.credits);
        assertEquals(1, cannot);

        GameScreen stage = new GameScreen(Headless.game);
        Headless.game.setScreen(stage);
        // The stage's ship is built from the saved levels, and one plate level adds 20 to the
        // enforcer's life.
        assertEquals(Factory.findShipDef("enforcer").life + 20, components.GameScreen.playerShip.maxLife);
    }

    @Test
    public void maxedAndLockedUpgradesAreRefused() throws Exception {
        start(10000);
        // Level 5 leaves the engine with nothing left to sell. The missile still has level 0, so
        // it is locked. Both taps are refused without spending any of the 10000 credits, which
        // gives two "cannot" sounds.
        f.stats.level = 5;
        HangarScreen hangar = open(null);
        Headless.tap(hangar.buttons, "engine");
        Headless.tap(hangar.buttons, "missile");
        assertEquals(5, f.stats.level);
        assertEquals(0, f.resources.missileLevel);
        assertEquals(10000, f.credits);
        assertEquals(2, cannot);
    }

    @Test
    public void everyUpgradeSellsUpToItsHighestLevelPricedByItsTotalCost() throws Exception {
        start(200000);
        // the first engine and ship are free (engine 7, ship 8)
        assertEquals(0, HangarScreen.price(f, 7));
        assertEquals(0, HangarScreen.price(f, 8));
        // Setting missile and plasma to level 1 opens them for sale, so the loop below can buy
        // every upgrade.
        f.resources.missileLevel = f.resources.plasmaLevel = 1;
        int score = f.getScore();
        for (int i = 0; i < HangarScreen.UPGRADES.length; i++) {
            // buy returns false once an upgrade is maxed or unaffordable, and 200000 credits keep
            // it from being unaffordable. getScore must stay the same after every purchase.
            while (HangarScreen.buy(f, i)) {
                assertEquals(score, f.getScore());
            }
            // After the loop, raise with 0 must return MAX_LEVELS[i] for this upgrade.
            assertEquals(HangarScreen.MAX_LEVELS[i], HangarScreen.raise(f, HangarScreen.UPGRADES[i], 0));
        }
    }

    @Test
    public void backReturnsToTheParentOrTheEpisodeMenu() throws Exception {
        start(0);
        Screen parent = new ScreenAdapter();
        Headless.tap(open(parent).buttons, "back");
        assertSame(parent, Headless.screen());
        open(null);
        Headless.press(Input.Keys.ESCAPE);
        assertTrue(Headless.screen() instanceof EpisodeMenuScreen);
    }

    @Test
    public void eachUnlockPopupShowsOnceTheHangarsFirst() throws Exception {
        start(1000);
        // Completing levels 0, 4 and 8 opens the unlocks that the four popups announce.
        for (int level : new int[]{0, 4, 8}) {
            f.currentLevel = level;
            f.completeLevel();
        }
        open(null);
        assertEquals(Arrays.asList(PlasmaPopup.class, MissilePopup.class, ShieldPopup.class, HangarUnlockedPopup.class), popups());
        // None of the four flags is saved yet at this point.
        assertFalse(saved().questFlag1 || saved().questFlag3 || saved().questFlag5 || saved().questFlag7);

        PopupManager.stack.clear();
        HangarScreen hangar = open(null);
        assertTrue(popups().isEmpty());
        // The first bombs tap may show a popup, so the stack is cleared before the second tap. The
        // second tap must then add no popup while raising the count to 2.
        Headless.tap(hangar.buttons, "bombs");
        PopupManager.stack.clear();
        Headless.tap(hangar.buttons, "bombs");
        assertEquals(2, f.bombs.count);
        assertTrue(popups().isEmpty());
    }
}
