/*
 * Play-through tests on the headless game. Each test seeds the random generator, starts a stage as
 * the stage select would, and drives it frame by frame with held keys and touches. It then checks
 * the world's static lists, the counters and the save. State lives in statics on GameScreen,
 * GameCounters, ItemDropper and GameConfig, so end clears the config flags that tests switch on.
 */
package components;

import static components.GameScreen.GameMode.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.game.GameConfig;
import app.game.HudElement;
import loaders.Factory;
import playerdata.PlayerData;
import playerdata.SaveData;
import screens.StageSelectScreen;
import support.Headless;

/** Playing a stage: the stage select's start, the HUD, the pause menu, losing, level types and the tutorial. */
public class PlayTest {
    /**
     * Keys held through run to fire the main weapon and the special weapon.
     */
    static final int FIRE = Keys.X, SPECIAL = Keys.Z;
    GameScreen world;

    @Before
    public void start() {
        Headless.start();
        // A fixed seed keeps random outcomes, such as drops and the losing tip, the same on every
        // run.
        GameConfig.random.setSeed(7);
    }

    @After
    public void end() {
        // The chained assignment clears all three flags, so a test that sets them cannot affect
        // the next one.
        GameConfig.devMode = GameConfig.immune = GameConfig.debug = false;
    }

    static SaveData save() {
        return PlayerData.getFileData();
    }

    /** Starts the stage as the stage select does, and runs the intro warp. */
    void play(int episode, int stage) {
        save().currentWorld = episode;
        save().currentLevel = stage;
        Headless.game.setScreen(new screens.GameScreen(Headless.game));
        // The world under test is read from the item dropper's game field once the screen is set.
        // The 150 frames let the intro warp finish before the test acts.
        world = GameScreen.itemDropper.game;
        run(150);
    }

    static void run(int frames, int... keys) {
        // Keys are added for the given frames and removed afterwards, so a held key never outlasts
        // the call.
        for (int key : keys) Headless.keys.add(key);
        Headless.frames(frames);
        for (int key : keys) Headless.keys.remove(key);
    }

    /** Runs frames, holding the keys, until the mode is reached. */
    void until(int mode, int max, int... keys) {
        // Stops as soon as the mode is reached or after max frames; the assert then fails if the
        // mode was never reached.
        for (int i = 0; i < max && world.gameMode != mode; i++) run(1, keys);
        assertEquals(mode, world.gameMode);
    }

    static HudElement widget(List<HudElement> widgets, String name) {
        for (HudElement e : widgets) if (e.name.equals(name)) return e;
        // Returns null when no widget has the name, which tests use to show that a widget was not
        // made.
        return null;
    }

    /** One touch on the widget, seen both by the pointers and by the popups' justTouched. */
    static void touch(HudElement w) {
        touch(w.bounds.x + w.bounds.width / 2, w.bounds.y + w.bounds.height / 2);
    }

    static void touch(float x, float y) {
        Headless.hold(x, y);
        Headless.tap(x, y);
        Headless.release();
    }

    /** The yes button of the yes/no popup (menus/popup/popup_yesno.tmx). */
    static void yes() {
        // Fixed coordinates of the yes button; 800, 250 in the losing test falls on the no side.
        touch(480, 250);
    }

    static Vector2 player() {
        return GameScreen.playerShip.body.getPosition();
    }

    /** Fires until the map is loaded, noting enemy shots and enemies reaching their route's first line (y 1.10). */
    boolean[] fireUntilMap(String map) {
        boolean[] seen = new boolean[2];
        // Capped at 3000 frames, so a stage that never reaches the map fails at the assert instead
        // of running on.
        for (int i = 0; i < 3000 && !GameScreen.level.mapName.contains(map); i++) {
            run(1, FIRE);
            for (Projectile p : GameScreen.projectiles) seen[0] |= !p.isPlayer;
            for (Ship e : GameScreen.enemies) seen[1] |= Math.abs(e.body.getPosition().y - 1.10f) < 0.01f;
        }
        assertTrue(GameScreen.level.mapName.contains(map));
        return seen;
    }

    @Test
    public void stageOneIsPlayedToItsRewardAndUnlocksTheNextStage() {
        play(0, 1);
        assertEquals(PLAYING, world.gameMode);
        float x = player().x;
        // Holding LEFT for 20 frames moves the ship left; holding the right widget by pointer for
        // 20 frames then moves it right.
        run(20, Keys.LEFT);
        assertTrue(player().x < x);
        x = player().x;
        HudElement right = widget(world.hudWidgets, "right");
        Headless.hold(right.bounds.x + 10, right.bounds.y + 10);
        run(20);
        Headless.release();
        assertTrue(player().x > x);
        boolean[] seen = fireUntilMap("e0s011");
        assertTrue("enemy fire", seen[0]);
        assertTrue("waves on their route", seen[1]);
        assertTrue(GameCounters.shotCount > 0 && GameCounters.hitCount > 0);
        until(WIN_SCREEN, 4000, FIRE);
        assertEquals("100\u00a2", world.rewardWidget.text);
        int gathered = GameCounters.credits;
        assertTrue(gathered > 0);
        run(100);
        touch(world.continueWinButton);
        assertTrue("a STANDARD save goes back to the stage select", Headless.screen() instanceof StageSelectScreen);
        PlayerData.init();
        assertTrue(save().isStageAvailable(0, 2));
        // The save is reloaded, so the values read come from what was written. The credits are two
        // 100s plus what was gathered in play: 37 gathered gives 237.
        assertEquals(100 + 100 + gathered, save().credits);
    }

    @Test
    public void pauseMenuTogglesChoosesTheSpecialAndExitsAfterTheConfirm() {
        save().resources.missileLevel = 1;
        save().credits = 500; // a save is read back only once it is worth more than 100
        play(0, 1);
        Headless.press(Keys.ESCAPE);
        assertEquals(CONTROLS, world.gameMode);
        // The plasma level stays 0 in this save, so the pause menu has no plasma button.
        assertNull("plasma is not owned", widget(world.pauseWidgets, "plasma"));
        run(20);
        touch(widget(world.pauseWidgets, "sound"));
        assertFalse(save().soundEnabled);
        run(20);
        touch(widget(world.pauseWidgets, "missile"));
        assertEquals("specialmissile0", GameScreen.playerShip.specialWeapon.name);
        run(20);
        touch(widget(world.pauseWidgets, "continue"));
        assertEquals(PLAYING, world.gameMode);
        Headless.press(Keys.ESCAPE);
        run(20);
        touch(widget(world.pauseWidgets, "exit"));
        // Exit does not leave at once: it opens the end popup, and only yes leaves the stage.
        assertTrue(world.endPopup.active);
        run(20);
        yes();
        assertTrue(Headless.screen() instanceof StageSelectScreen);
        PlayerData.init();
        assertFalse(save().soundEnabled);
        // After the reload, the missile choice is stored as kind 1 and the sound as off.
        assertEquals(1, save().resources.selectedKind);
    }

    @Test
    public void debugWidgetsActWithTheDebugMenu() {
        // Dev mode gives the pause menu the immune, debug, killall and stage01 widgets.
        GameConfig.devMode = true;
        play(0, 1);
        Headless.press(Keys.ESCAPE);
        run(20);
        touch(widget(world.pauseWidgets, "immune"));
        assertTrue(GameConfig.immune);
        // With immune on, 50 damage leaves the hull at its full 100.
        GameScreen.playerShip.takeDamage(50);
        assertEquals(100, GameScreen.playerShip.life);
        run(20);
        touch(widget(world.pauseWidgets, "debug"));
        assertTrue(GameConfig.debug);
        run(20);
        touch(widget(world.pauseWidgets, "killall"));
        assertTrue(GameScreen.enemies.isEmpty());
        run(20);
        touch(widget(world.pauseWidgets, "stage01"));
        assertTrue(GameScreen.level.mapName.contains("e0s011"));
        assertEquals(1, world.currentStage);
    }

    @Test
    public void losingShowsThePriceAndATipAndTheOfferRevives() {
        play(0, 1);
        // Dying after map e0s011 is reached puts a 100¢ price on resurrecting; on the first map,
        // e0s010, the price label is hidden.
        fireUntilMap("e0s011");
        GameScreen.playerShip.takeDamage(1000);
        until(DEAD_SCREEN, 10);
        assertEquals("Resurrect 100\u00a2", world.resurrectLabel.text);
        boolean tip = false;
        // The tip shown must be one of tip0 to tip4.
        for (int i = 0; i < 5; i++) tip |= Headless.text("tip" + i).equals(world.tipWidget.text);
        assertTrue(tip);
        assertTrue(world.continuePopup.active);
        yes();
        assertEquals(PLAYING, world.gameMode);
        // The revive sets hull and shield to 20 and drops fire, freeze and immune items by the
        // ship.
        assertEquals(20, GameScreen.playerShip.life);
        assertEquals(20f, GameScreen.playerShip.shield.life, 0f);
        String drops = "";
        for (Item item : world.items) drops += item.type + " ";
        assertTrue(drops, drops.startsWith("FIRE") && drops.contains("FREEZE") && drops.contains("IMMUNE"));
        run(10);
        // Freeze acts on the enemies, while fire and immune are the ship's two effects.
        assertTrue("the fire, freeze and immune drops are picked up", ItemDropper.enemiesFrozen && GameScreen.playerShip.effects.size() == 2);
        // the offer is made once; a second loss goes to the lost screen, whose retry restarts the stage
        run(520);
        // 520 frames of 16 ms are about 8.3 s, past both timers.
        assertTrue("immune 7 s, freeze 8 s", !ItemDropper.enemiesFrozen && GameScreen.playerShip.effects.isEmpty());
        GameScreen.playerShip.takeDamage(1000);
        until(DEAD_SCREEN, 10);
        assertFalse(world.continuePopup.active);
        run(200);
        touch(world.continueDeadButton);
        assertEquals(PLAYING, world.gameMode);
        // The retry restarts the stage at its first map.
        assertTrue(GameScreen.level.mapName.contains("e0s010"));
        GameScreen.playerShip.takeDamage(1000);
        until(DEAD_SCREEN, 10);
        assertFalse("no price on the first map", world.resurrectLabel.visible);
        touch(800, 250); // the retry made a new offer: no
        run(200);
        touch(world.exitDeadButton);
        assertTrue(Headless.screen() instanceof StageSelectScreen);
    }

    @Test
    public void levelTypesEndTheirOwnWay() {
        GameConfig.immune = true;
        play(0, 3);
        // Immune keeps the player alive, so the COUNTDOWN stage can end only on its 30 s clock,
        // give or take about one step.
        until(STAGE_CLEARED, 2000);
        assertEquals("COUNTDOWN ends on time", 30f, world.elapsedTime, 0.02f);
        GameConfig.immune = false;
        // the infinite stage starts at its first wave after other stages were cleared
        assertTrue(GameCounters.killCount > 0);
        play(0, 12);
        for (int wave = 1; wave <= 5; wave++) {
            assertEquals(wave + "/5", world.stageWidget.text);
            // Killing each wave's enemies passes through STAGE_CLEARED to the next wave, and after
            // the fifth wave to the win screen.
            for (Ship e : GameScreen.enemies) e.takeDamage(100000);
            until(STAGE_CLEARED, 1000);
            until(wave < 5 ? PLAYING : WIN_SCREEN, 1000);
        }
        // five more runs later the next one loads as the game over's next stage loads it
        GameCounters.killCount = 25;
        world.startLevel(GameConfig.mapFileName(0, 12), true, false);
        assertEquals("planet11a", GameScreen.level.sprites.get(0).name);
        play(0, 5);
        GameScreen.allyEnemies.get(0).takeDamage(100000);
        // Stage 5 has an ally ship, and losing it ends the stage on the dead screen.
        until(DEAD_SCREEN, 10);
    }

    @Test
    public void tutorialWalksHelpStepsZeroToThreeAndEnds() {
        play(0, 0);
        // Each help step is passed by its own input in turn: RIGHT, SPACE, a hold on ok, then
        // CONTROL_LEFT.
        until(TUTORIAL, 100);
        assertNotNull(widget(world.menuButtons, "tutorial_move"));
        run(2, Keys.RIGHT);
        assertNotNull(widget(world.menuButtons, "tutorial_shoot"));
        run(2, Keys.SPACE);
        HudElement ok = widget(world.menuButtons, "tutorial_ok");
        Headless.hold(ok.bounds.x + 5, ok.bounds.y + 5);
        run(1);
        Headless.release();
        assertNotNull(widget(world.menuButtons, "tutorial_special"));
        run(2, Keys.CONTROL_LEFT);
        assertEquals(PLAYING, world.gameMode);
        assertNull(GameScreen.findEnemy("mini3"));
        until(WIN_SCREEN, 3000, FIRE);
    }

    /** An enemy placed above the player, in play. */
    static Ship enemy(String name, float above) {
        // The player's physics position is scaled by 100 to the units createShip takes, and above
        // adds to y in those units.
        Ship ship = Factory.createShip(name, new Vector2(player().x * 100, player().y * 100 + above), null);
        GameScreen.enemies.add(ship);
        return ship;
    }

    @Test
    public void shotsAndCollisionsDamageTheShieldBeforeTheHull() {
        save().defenses.shieldLevel = 1;
        play(0, 1);
        Ship ship = GameScreen.playerShip;
        enemy("mini2", 20).fireWeapon(0);
        // Waits up to 100 frames for the shot to land. A level 1 shield starts at 20 and one mini2
        // shot takes 10 of it, so the hull stays at 100.
        for (int i = 0; i < 100 && ship.shield.life == 20; i++) run(1);
        assertEquals(10f, ship.shield.life, 0.1f);
        assertEquals(100, ship.life);
        ship.shield.life = 0;
        Ship rammer = enemy("mini2", 0);
        run(2);
        // With the shield emptied, ramming costs 20 hull (100 to 80) and destroys the rammer, and
        // its explosion effect clears within 60 frames.
        assertEquals("the player takes the enemy's collision damage once", 80, ship.life);
        assertFalse("the enemy is destroyed", GameScreen.enemies.contains(rammer));
        assertFalse(GameScreen.effects.isEmpty());
        run(60);
        assertTrue("its explosion ends", GameScreen.effects.isEmpty());
    }

    void pick(Item.TYPE type) {
        // cpy keeps the item from sharing the body's position vector, and placing it on the player
        // lets it be picked up within 3 frames.
        world.items.add(Factory.create(type, player().cpy()));
        run(3);
    }

    @Test
    public void everyPickupGivesItsEffectForItsTime() {
        save().defenses.shieldLevel = 1;
        play(0, 1);
        Ship ship = GameScreen.playerShip;
        // A shield at 1 and energy at 0 make the SHIELD and GENERATOR pickups measurable: +25 is
        // capped at 20, and energy rises to 100.
        ship.shield.life = 1;
        ship.generator.life = 0;
        int credits = GameCounters.credits, bombs = save().bombs.count;
        for (Item.TYPE type : new Item.TYPE[] {Item.TYPE.CREDIT5, Item.TYPE.FIRE, Item.TYPE.FREEZE,
            Item.TYPE.IMMUNE, Item.TYPE.SHIELD, Item.TYPE.GENERATOR, Item.TYPE.BOMB}) pick(type);
        assertTrue(world.items.isEmpty());
        assertEquals(credits + 5, GameCounters.credits);
        assertEquals(bombs + 1, save().bombs.count);
        assertEquals("shield +25, up to its 20", 20f, ship.shield.life, 0.1f);
        assertEquals("energy +100", 100f, ship.generator.life, 1f);
        // The later pickups came after the fire pickup, so at this point every timed effect still
        // holds.
        run(420); // 7 s after the fire pickup
        assertTrue(ItemDropper.enemiesFrozen && ship.fireBoosted && ship.invulnerable);
        ship.takeDamage(50);
        assertEquals("immune", 100, ship.life);
        run(80);
        assertFalse("fire and freeze last 8 s, immune 7", ItemDropper.enemiesFrozen || ship.fireBoosted || ship.invulnerable);
    }

    @Test
    public void dropsFollowTheShipsChanceAndThePlayersShield() {
        play(0, 1);
        ItemDropper dropper = GameScreen.itemDropper;
        // For the player ship the roll returns null rather than an empty list.
        assertNull(dropper.rollDrops(GameScreen.playerShip));
        assertTrue("dropChance 100: its credit and a burst of coins", dropper.rollDrops(enemy("rare", 60)).size() > 1);
        Ship ship = enemy("mini2", 60);
        ship.dropChance = 0;
        assertTrue(dropper.rollDrops(ship).isEmpty());
        ship.dropChance = 99;
        ship.dropType = Item.TYPE.SHIELD;
        // A shield drop needs the player to own a shield; once shieldLevel is 1, the same roll
        // returns it as the first item.
        assertTrue("no shield drops without a shield", dropper.rollDrops(ship).isEmpty());
        save().defenses.shieldLevel = 1;
        assertEquals(Item.TYPE.SHIELD, dropper.rollDrops(ship).get(0).type);
    }

    @Test
    public void bombAndSpecialWeaponStrikeTheEnemies() {
        save().bombs.count = 1;
        play(0, 1);
        run(100);
        Ship ship = GameScreen.playerShip;
        float energy = ship.generator.life;
        run(1, SPECIAL);
        // Firing the special takes its energy from the generator, and it cannot fire again right
        // away.
        assertFalse(ship.specialWeapon.canFire());
        assertEquals(energy - ship.specialWeapon.energy, ship.generator.life, 0.5f);
        touch(widget(world.hudWidgets, "bomb"));
        assertTrue(world.bomb.active);
        // Touching the bomb widget uses up the save's single bomb.
        assertEquals(0, save().bombs.count);
        run(100);
        for (Ship e : GameScreen.enemies) e.fireWeapon(0);
        for (int i = 0; i < 40 && !world.bomb.disabled; i++) run(1);
        for (Projectile p : GameScreen.projectiles) assertTrue("the bomb clears every enemy shot", p.isPlayer);
        run(1); // the dead leave on the next step
        assertTrue("and hits every enemy on screen", GameScreen.enemies.isEmpty());
    }

    @Test
    public void seekingShotsAtTheirTargetKeepTheirVelocity() {
        play(0, 1);
        for (String name : new String[] {"eaim", "emissile"}) {
            Projectile shot = new Projectile(Factory.projectileDefinitions.projectiles.get(name));
            shot.body = PhysicsWorld.createBodyWithAngle(player().x * 100, player().y * 100, 1, 1,
                com.badlogic.gdx.physics.box2d.BodyDef.BodyType.DynamicBody, (short) 8, (short) 0, shot, 0);
            Vector2 velocity = shot.currentVelocity;
            // assertSame checks identity: after two steps on its target, the shot must keep the
            // same velocity object, not replace it.
            shot.update(0.016f, 0.5f); // enemy shots run at half speed while enemies are frozen
            shot.update(0.016f, 0.5f);
            assertSame(name, velocity, shot.currentVelocity);
        }
    }

    @Test
    public void completingAStageUnlocksTheNextAndPaysOnce() {
        save().currentWorld = 0;
        save().currentLevel = 4;
        int credits = save().credits;
        // completeLevel runs twice to show that the unlock and the reward happen only once: the
        // credits rise by 100 in total.
        save().completeLevel();
        save().completeLevel();
        assertTrue(save().isStageAvailable(0, 5));
        assertEquals(credits + 100, save().credits);
        assertEquals("stage 5 gives the missile", 1, save().resources.missileLevel);
    }
}
