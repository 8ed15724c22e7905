/*
 * Walks the menus between the main menu and the game through taps and keys in the headless game.
 * start begins fresh and replaces every sound in Assets' private map with a proxy that records the
 * sound's name when played. It also makes the current platform a PlatformStandIn subclass that
 * records purchases, then clears the requested number of world 0 stages in order. The helpers wait
 * 20 frames before each input so that the screen's input delay has passed. buttons picks the
 * widget list of whichever screen is current, and popup() joins the top popup's title and text
 * with "/". Tests compare screens by class and read widgets by name through find.
 */
package screens;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Sound;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import app.core.BaseAction;
import app.core.Scene;
import app.game.Assets;
import app.game.HudElement;
import loaders.Factory;
import loaders.ShipDef;
import platform.PlatformStandIn;
import playerdata.PlayerData;
import playerdata.SaveData;
import popup.MoneyPopup;
import popup.PolicyPopup;
import popup.Popup;
import popup.PopupManager;
import support.Headless;

/** The menus between the main menu and the game: episodes, stages, story, missions, spacepedia. */
public class MenusTest {
    final List<String> sounds = new ArrayList<>();
    final List<Scene.Purchase> purchases = new ArrayList<>();

    static void fresh() {
        Headless.start();
        Headless.frames(1);
    }

    /** Starts as a new player past the policy question and records the sounds and purchases. */
    SaveData start(int clearedStages) throws Exception {
        // The recorders are installed after the fresh start, so sounds and purchases only hold
        // what the test itself causes.
        fresh();
        Field f = Assets.class.getDeclaredField("sounds");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Sound> map = (Map<String, Sound>) f.get(null);
        for (String name : map.keySet()) {
            map.put(name, (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class},
                (p, m, a) -> {
                    if (m.getName().equals("play")) sounds.add(name);
                    return m.getReturnType() == long.class ? 0L : null;
                }));
        }
        Scene.setCurrent(new PlatformStandIn() {
            @Override
            public void purchase(Scene.Purchase p) {
                purchases.add(p);
            }
        });
        SaveData f0 = PlayerData.getFileData();
        for (int i = 0; i < clearedStages; i++) {
            f0.currentWorld = 0;
            // Progress counts the open stages, so one less is the newest open stage. A fresh save
            // has progress 1, which gives level 0, and each completion opens the next stage.
            f0.currentLevel = f0.getWorldProgress(0) - 1;
            f0.completeLevel();
        }
        return f0;
    }

    static List<HudElement> buttons() {
        Object s = Headless.screen();
        // Any screen not listed is cast to SpacepediaScreen and throws ClassCastException.
        return s instanceof MenuScreen ? ((MenuScreen) s).buttons
            : s instanceof EpisodeMenuScreen ? ((EpisodeMenuScreen) s).buttons
            : s instanceof StageSelectScreen ? ((StageSelectScreen) s).stageButtons
            : s instanceof MissionScreen ? ((MissionScreen) s).buttons
            : s instanceof StoryScreen ? ((StoryScreen) s).buttons
            : ((SpacepediaScreen) s).buttons;
    }

    /** Lets the screen's input delay pass, then taps the widget with that key on the current screen. */
    static void tap(String key) {
        Headless.frames(20);
        HudElement e = find(key);
        assertNotNull(key, e);
        // Taps the centre of the widget's bounds, so the hit test uses the widget's real place on
        // screen.
        Headless.tap(e.bounds.x + e.bounds.width / 2, e.bounds.y + e.bounds.height / 2);
    }

    /** Closes the top popup with its ok button, once the screen's input delay has passed. */
    static void ok() throws Exception {
        Headless.frames(20);
        Headless.tap(widgets(), "ok");
    }

    static void key(int key) {
        Headless.frames(20);
        Headless.press(key);
    }

    static Popup top() {
        return PopupManager.stack.get(PopupManager.stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    static List<HudElement> widgets() throws Exception {
        Field f = Popup.class.getDeclaredField("widgets");
        f.setAccessible(true);
        return (List<HudElement>) f.get(top());
    }

    /** The top popup's title and text. */
    static String popup() throws Exception {
        Field t = Popup.class.getDeclaredField("titleWidget");
        Field x = Popup.class.getDeclaredField("textWidget");
        t.setAccessible(true);
        x.setAccessible(true);
        return ((HudElement) t.get(top())).text + "/" + ((HudElement) x.get(top())).text;
    }

    static HudElement find(String key) {
        for (HudElement e : buttons()) {
            if (key.equals(e.name)) return e;
        }
        return null;
    }

    @Test
    public void episodeMenuOpensTheFirstEpisodeAndGoesBack() throws Exception {
        start(0);
        tap("start");
        assertTrue(Headless.screen() instanceof EpisodeMenuScreen);
        tap("episode0");
        assertTrue(Headless.screen() instanceof StageSelectScreen);
        assertEquals(0, PlayerData.getFileData().currentWorld);
        tap("back");
        tap("back");
        assertTrue(Headless.screen() instanceof MenuScreen);
        // Enter is pressed with no wait. It and the 1 key reach the first episode's stages by
        // keyboard.
        Headless.press(Keys.ENTER);
        key(Keys.NUM_1);
        assertTrue(Headless.screen() instanceof StageSelectScreen);
        key(Keys.ESCAPE);
        key(Keys.ESCAPE);
        assertTrue(Headless.screen() instanceof MenuScreen);
    }

    @Test
    public void lockedEpisodesShowTheirPopupAndCannot() throws Exception {
        start(0);
        tap("start");
        tap("episode2");
        assertEquals(Headless.text("episode_locked_title") + "/" + Headless.text("episode_locked_description"), popup());
        assertEquals("cannot", sounds.get(sounds.size() - 1));
        ok();
        assertTrue(PopupManager.stack.isEmpty());
        // The 2 key leads to the same locked popup, and the episode menu stays.
        key(Keys.NUM_2);
        assertTrue(Headless.screen() instanceof EpisodeMenuScreen);
        assertEquals(Headless.text("episode_locked_title") + "/" + Headless.text("episode_locked_description"), popup());
    }

    @Test
    public void moneyPopupBuysReachTheBillingAndGrantNothing() throws Exception {
        start(0);
        tap("start");
        tap("money");
        assertTrue(top() instanceof MoneyPopup);
        for (String buy : new String[]{"compra1", "compra2", "compra3"}) {
            Headless.frames(20);
            Headless.tap(widgets(), buy);
        }
        // The three buys reach the platform in tap order. None of them adds credits, which stay at
        // the fresh 100.
        assertEquals(List.of(Scene.Purchase.compra1, Scene.Purchase.compra2, Scene.Purchase.compra3), purchases);
        assertEquals(100, PlayerData.getFileData().credits);
        ok();
        assertTrue(PopupManager.stack.isEmpty());
    }

    @Test
    public void hangarAndMissionsShowOnlyOnceTheFirstStageIsCleared() throws Exception {
        start(0);
        tap("start");
        assertNull(find("missions"));
        assertNull(find("hangar"));
        tap("episode0");
        assertNull(find("missions"));
        // start(1) restarts the game with the first stage cleared, and then the hangar button
        // shows.
        start(1);
        tap("start");
        assertNotNull(find("hangar"));
        // the hangar's way back returns to the episode menu that opened it, which draws and takes taps again
        EpisodeMenuScreen episodes = (EpisodeMenuScreen) Headless.screen();
        tap("hangar");
        assertTrue(Headless.screen() instanceof HangarScreen);
        while (!PopupManager.stack.isEmpty()) ok(); // the hangar's unlock notes
        key(Keys.ESCAPE);
        // The same EpisodeMenuScreen instance is back, not a new one.
        assertSame(episodes, Headless.screen());
        tap("missions");
        assertTrue(Headless.screen() instanceof MissionScreen);
        tap("stages");
        assertNotNull(find("hangar"));
        tap("missions");
        assertTrue(Headless.screen() instanceof MissionScreen);
    }

    @Test
    public void stageSelectShowsTheStageAndStartsStageZeroWithItsStory() throws Exception {
        start(0);
        tap("start");
        tap("episode0");
        assertEquals(Headless.text("e0s00_title"), find("detail_title").text);
        assertEquals(Headless.text("e0s00"), find("detail_text").text);
        // The stage's reward text is 100 followed by a cent sign.
        assertEquals("100\u00A2", find("reward").text);
        assertEquals("starmap_e0_0", find("detail_image").animationName);
        assertNotNull(find("detail_image").animation);
        Headless.frames(40);
        // F1 after 40 frames keeps the stage select open and sets slideTimer to 0.
        Headless.press(Keys.F1);
        assertTrue(Headless.screen() instanceof StageSelectScreen);
        assertEquals(0f, Assets.slideTimer, 0f);
        tap("start");
        assertTrue(Headless.screen() instanceof StoryIntroScreen);
        assertEquals(0, PlayerData.getFileData().currentLevel);
    }

    @Test
    public void lockedStagesAndTheLockedInfiniteSlotShowTheirPopups() throws Exception {
        start(1);
        tap("start");
        tap("episode0");
        Headless.frames(2);
        com.badlogic.gdx.graphics.Color titleColor = find("detail_title").fontColor;
        assertEquals("menu_stage_unlocked", find("stage_0").animationName);
        assertEquals("menu_padlock", find("infinite_lock").animationName);
        // Stage 3 is past the newest open stage, so it has an empty image name.
        assertEquals("", find("stage_3").animationName);
        tap("stage_2");
        assertEquals(Headless.text("INFORMATION_UNAVAILABLE"), find("detail_title").text);
        tap("start");
        assertEquals(Headless.text("Mission_unavailable_title") + "/" + Headless.text("Mission_unavailable_description"), popup());
        assertEquals("cannot", sounds.get(sounds.size() - 1));
        ok();
        tap("stage_12");
        tap("start");
        // The infinite slot shows the same title with its own description.
        assertEquals(Headless.text("Mission_unavailable_title") + "/" + Headless.text("Infinite_mission_unavailable_description"), popup());
        ok();
        tap("stage_1");
        assertEquals("the title takes its own colour back", titleColor, find("detail_title").fontColor);
        tap("start");
        // The class is compared exactly, so a subclass of GameScreen would fail. Stage 1 goes
        // straight to the game without a story.
        assertEquals(GameScreen.class, Headless.screen().getClass());
        assertEquals(1, PlayerData.getFileData().currentLevel);
    }

    @Test
    public void storyIntroRunsThreeTimedFramesThenTheGame() throws Exception {
        start(0);
        tap("start");
        tap("episode0");
        tap("start");
        // 1300 frames is 20.8 s, still inside the intro. A further 30 frames, up to 21.28 s, must
        // end it.
        Headless.frames(1300);
        assertTrue(Headless.screen() instanceof StoryIntroScreen);
        Headless.frames(30);
        assertEquals(GameScreen.class, Headless.screen().getClass());
        for (int skip : new int[]{Keys.ESCAPE, Keys.F1, Keys.BACK}) {
            Headless.game.setScreen(new StoryIntroScreen(Headless.game, "story/story_1_intro.tmx", new GameScreen(Headless.game)));
            Headless.press(skip);
            assertEquals(GameScreen.class, Headless.screen().getClass());
        }
        Headless.game.setScreen(new StoryIntroScreen(Headless.game, "story/story_2_intro.tmx", new GameScreen(Headless.game)));
        // 200 taps must page through the whole intro to the game.
        for (int i = 0; i < 200; i++) {
            Headless.tap(640, 400);
        }
        assertEquals(GameScreen.class, Headless.screen().getClass());
    }

    @Test
    public void storyEndButtonsAndTimeout() throws Exception {
        start(0);
        String[] buttons = {"episode0", "episode1", "episode2"};
        for (int world = 0; world < 3; world++) {
            Headless.game.setScreen(new StoryScreen(Headless.game));
            tap(buttons[world]);
            assertTrue(Headless.screen() instanceof StageSelectScreen);
            assertEquals(world, PlayerData.getFileData().currentWorld);
        }
        Headless.game.setScreen(new StoryScreen(Headless.game));
        tap("missions");
        assertTrue(Headless.screen() instanceof MissionScreen);
        Headless.game.setScreen(new StoryScreen(Headless.game));
        tap("back");
        assertTrue(Headless.screen() instanceof MenuScreen);
        Headless.game.setScreen(new StoryScreen(Headless.game));
        // With no input, the story is still shown at 1240 frames, about 19.8 s, and has returned
        // to the menu 30 frames later.
        Headless.frames(1240);
        assertTrue(Headless.screen() instanceof StoryScreen);
        Headless.frames(30);
        assertTrue(Headless.screen() instanceof MenuScreen);
        Headless.game.setScreen(new StoryScreen(Headless.game));
        // Escape still leads to the menu within 510 frames.
        Headless.press(Keys.ESCAPE);
        Headless.frames(510);
        assertTrue(Headless.screen() instanceof MenuScreen);
    }

    @Test
    public void missionsListTheOffersAndNavigate() throws Exception {
        int credits = start(1).credits;
        int[] ran = {0, 0};
        Scene.current().actions.remove(2); // four buttons fit above the navigation row
        for (String label : new String[]{"test", "counted"}) {
            // The two extra offers sit after the remaining built-in ones. The first counts into
            // ran[0] and the second into ran[1].
            Scene.current().actions.add(new BaseAction("Counted", label, false) {
                @Override
                public void run() {
                    ran[label.equals("test") ? 0 : 1]++;
                }
            });
        }
        tap("start");
        tap("missions");
        List<BaseAction> offers = Scene.current().actions;
        assertEquals(4, offers.size());
        for (int i = 0; i < offers.size(); i++) {
            // Each button shows the price of 50 followed by a cent sign, then the offer's title.
            assertEquals("50\u00a2 " + offers.get(i).title, find("button_mission_" + i).text);
            tap("button_mission_" + i);
        }
        assertArrayEquals(new int[]{1, 1}, ran);
        // a test mission runs once and its button goes; the next button still runs its own mission
        tap("button_mission_3");
        assertArrayEquals(new int[]{1, 2}, ran);
        assertNull(find("button_mission_2"));
        assertEquals("the copies keep the template's text colour",
            ((MissionScreen) Headless.screen()).missionBaseButton.fontColor, find("button_mission_3").fontColor);
        assertNull(find("mission_base"));
        // Running the missions leaves the credits where start(1) left them.
        assertEquals(credits, PlayerData.getFileData().credits);
        tap("money");
        assertTrue(top() instanceof MoneyPopup);
        ok();
        tap("stages");
        assertTrue(Headless.screen() instanceof StageSelectScreen);
        // A MissionScreen with a null parent returns to the episode menu, whether through back or
        // Escape.
        Headless.game.setScreen(new MissionScreen(Headless.game, null));
        tap("back");
        assertTrue(Headless.screen() instanceof EpisodeMenuScreen);
        Headless.game.setScreen(new MissionScreen(Headless.game, null));
        key(Keys.ESCAPE);
        assertTrue(Headless.screen() instanceof EpisodeMenuScreen);
    }

    @Test
    public void adBonusLightsFollowTheCountAndTheNextOneBlinks() throws Exception {
        SaveData f = start(0);
        // Row n lights the first n lamps, and counts past 3 use the last row.
        String[][] lit = {{"off", "off", "off"}, {"on", "off", "off"}, {"on", "on", "off"}, {"on", "on", "on"}};
        for (int count = 0; count < 5; count++) {
            f.adBonusCount = count;
            Headless.game.setScreen(new MissionScreen(Headless.game, null));
            List<Set<String>> seen = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                assertEquals("menu_adbonus" + i + "_" + lit[Math.min(count, 3)][i], find("bonus_img" + i).animationName);
                seen.add(new HashSet<>());
            }
            // Over 40 frames, only the lamp whose index equals the count switches between two
            // images, and the others keep one. With a count of 3 or 4 no lamp blinks.
            for (int n = 0; n < 40; n++) {
                Headless.frames(1);
                for (int i = 0; i < 3; i++) {
                    assertNotNull(find("bonus_img" + i).animationName, find("bonus_img" + i).animation);
                    seen.get(i).add(find("bonus_img" + i).animationName);
                }
            }
            for (int i = 0; i < 3; i++) {
                assertEquals(count == i ? 2 : 1, seen.get(i).size());
            }
        }
    }

    @Test
    public void spacepediaShowsTheFirstShipAndReturnsToTheMenu() throws Exception {
        start(0);
        ShipDef ship = Factory.shipDefinitions.ships.get(0);
        // 0 stands for tapping the exit button, and the two keys are tried after it. Each way must
        // return to the menu.
        for (int exit : new int[]{0, Keys.ESCAPE, Keys.F1}) {
            tap("spacepedia");
            assertTrue(Headless.screen() instanceof SpacepediaScreen);
            assertEquals(ship.name, find("title").text);
            assertEquals(ship.anmAlive, find("image").animationName);
            assertEquals(ship.velocity + "", find("velocity_value").text);
            assertEquals(ship.life + "", find("life_value").text);
            if (exit == 0) {
                tap("exit");
            } else {
                key(exit);
            }
            assertTrue(Headless.screen() instanceof MenuScreen);
        }
    }

    @Test
    public void policyIsAskedFromTheMainMenuUntilAnsweredAndTheAnswerIsSaved() throws Exception {
        // Only this fresh start leaves the policy unanswered, and the finally block restores the
        // setting even if the start throws.
        Headless.answerPolicy = false;
        try {
            fresh();
        } finally {
            Headless.answerPolicy = true;
        }
        assertTrue(top() instanceof PolicyPopup);
        // With the policy popup on top, tapping start changes nothing and the menu stays.
        Headless.tap(buttons(), "start");
        assertTrue(Headless.screen() instanceof MenuScreen);
        Headless.tap(widgets(), "no");
        assertTrue(PopupManager.stack.isEmpty());
        String saved = Gdx.files.external(PlayerData.FILE_SAVEGAME).readString();
        // "No" saves hintLevel 2, and a new menu then asks nothing.
        assertEquals(2, PlayerData.loadOnFiledata(saved).hintLevel);
        Headless.game.setScreen(new MenuScreen(Headless.game));
        assertTrue(PopupManager.stack.isEmpty());
        // hintLevel 0 makes the next menu ask again, and "yes" stores 1.
        PlayerData.getFileData().hintLevel = 0;
        Headless.game.setScreen(new MenuScreen(Headless.game));
        Headless.frames(1);
        Headless.tap(widgets(), "yes");
        assertEquals(1, PlayerData.getFileData().hintLevel);
        assertTrue(PopupManager.stack.isEmpty());
    }
}
