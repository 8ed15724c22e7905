/*
 * Plays boss stages through GameScreen in the headless game, with the test kept to the boss's
 * behaviour rather than the player's survival. open loads a map, takes the first boss in bossList
 * and finds its BossController by reading each controller's private unit field. It must run before
 * play, state, fly or finish, which all use the static screen, boss and controller it sets. play
 * advances frames and refills the player's life each frame. It also ORs every FireBehavior's
 * firing flag into `fired`, so the flag stays set once any behaviour fires. fly checks the order
 * of the strategy's states, and finish drives the kill to the win screen.
 */
package screens;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;


import boss.ai.BossController;
import boss.ai.BossManager;
import boss.ai.FireBehavior;
import components.GameScreen.GameMode;
import components.Ship;
import playerdata.PlayerData;
import support.Headless;

/**
 * Boss stages played through the game's screen, the player firing on autofire: each boss flies the
 * states of its pattern in order, fires, is hit, and its death ends the stage.
 */
public class BossTest {
    static GameScreen screen;
    static Ship boss;
    static BossController controller;
    static boolean fired;

    /**
     * Opens a boss map ("e1/e1s041"): its stage starts as the stage select starts it, and a later map
     * of the stage replaces the first, as the stage's warp does. The boss is the map's first wave.
     */
    static void open(String map) throws ReflectiveOperationException {
        Headless.start();
        PlayerData.getFileData().autoFireEnabled = true;
        // The digit after 'e' is the world: "e1/e1s041" gives world 1.
        PlayerData.getFileData().currentWorld = map.charAt(1) - '0';
        // The characters from the seventh up to the last form the level, and the final digit picks
        // the map within the stage. For example, "e1/e1s041" gives "04", which is level 4, and
        // "e0/e0s0100" gives "010", which is level 10.
        PlayerData.getFileData().currentLevel = Integer.parseInt(map.substring(6, map.length() - 1));
        screen = new GameScreen(Headless.game);
        // Only maps whose final digit is not 0 replace the stage's world, by loading the named
        // .tmx file into a components.GameScreen.
        if (!map.endsWith("0")) {
            screen.world = new components.GameScreen(Headless.game, map + ".tmx");
        }
        Headless.game.setScreen(screen);
        boss = components.GameScreen.bossList.get(0);
        controller = null;
        // If several controllers drive the boss, the last match wins. If none does, controller
        // stays null and play fails on its behaviors.
        for (BossController c : BossManager.enemies) {
            if (get(c, BossController.class, "unit") == boss) {
                controller = c;
            }
        }
        fired = false;
    }

    /** Plays frames (one 0.016 s step each), the player kept alive as a good player would keep it. */
    static void play(int frames) {
        for (int i = 0; i < frames; i++) {
            // Life is restored before each frame, so damage taken during the test never ends the
            // stage early.
            components.GameScreen.playerShip.life = 100;
            Headless.frames(1);
            for (FireBehavior fb : controller.behaviors) {
                fired |= fb.firing;
            }
        }
    }

    static Object get(Object o, Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The state of the boss's strategy: its field state, or phase where it has none. */
    static String state() throws ReflectiveOperationException {
        Object strategy = get(controller, BossController.class, "strategy");
        try {
            // getDeclaredField looks only at the strategy's own class, not its superclasses.
            // String.valueOf turns numbers, enums and null alike into the text that fly compares.
            return String.valueOf(get(strategy, strategy.getClass(), "state"));
        } catch (NoSuchFieldException e) {
            return String.valueOf(get(strategy, strategy.getClass(), "phase"));
        }
    }

    /**
     * Plays the map until its boss has flown through states (space separated; at "!" its life drops
     * to a quarter). On entering the state chase the player moves to x 0.5; the chase must last its
     * time (5 s at least) and end with the boss there. The boss keeps in view.
     */
    static void fly(String map, String states, String chase) throws ReflectiveOperationException {
        open(map);
        // `seen` is the space-joined history of states so far, and `since` counts the frames spent
        // in the current one.
        String seen = state(), last = seen;
        int since = 0;
        // If the boss starts in the chase state, no change of state will move the player, so the
        // player is moved here.
        if (last.equals(chase)) {
            components.GameScreen.playerShip.body.setTransform(0.5f, 0.3f, 0);
        }
        for (int f = 0; !seen.equals(states); f++) {
            // Fails after 20000 frames, which is 320 s, or as soon as the history stops being a
            // prefix of the expected string.
            assertTrue(map + " flew " + seen, f < 20000 && states.startsWith(seen));
            // When the next expected token is "!", the life drop happens before the frame. For
            // example, with "0 1 ! 2" the history becomes "0 1 !", and the following change to 2
            // appends " 2". The division is integer, so a maxLife of 10 gives 2.
            if (states.startsWith(seen + " !")) {
                boss.life = boss.maxLife / 4;
                seen += " !";
            }
            play(1);
            since++;
            String now = state();
            if (!now.equals(last)) {
                if (last.equals(chase)) {
                    // 5 / 0.016 is 312.5, so the chase must have lasted at least 313 frames.
                    assertTrue(map + " chased for " + since, since > 5 / 0.016f);
                    // The boss must end the chase within 0.2 of the player's x of 0.5.
                    assertEquals(map + " chased", 0.5f, boss.body.getPosition().x, 0.2f);
                }
                since = 0;
                if (now.equals(chase)) {
                    components.GameScreen.playerShip.body.setTransform(0.5f, 0.3f, 0);
                }
                seen += " " + now;
                last = now;
            }
            // Checked every frame: the boss's x must stay strictly between 0 and 2.14.
            assertTrue(map + " in view", boss.body.getPosition().x > 0 && boss.body.getPosition().x < 2.14f);
        }
    }

    /**
     * The boss has fired and been hit; the player, moved under it, finishes it, and its death ends
     * the stage: the stage's last map shows the win screen.
     */
    static void finish() {
        assertTrue("fired", fired);
        assertTrue("hit", boss.life < boss.maxLife);
        // Capping life at 20 lets autofire end the fight quickly. A boss already below 20 keeps
        // its own life.
        boss.life = Math.min(boss.life, 20);
        // Bounded to 5000 frames. The player is only moved while the boss lives, so the frames
        // after its death let the stage reach the win screen.
        for (int f = 0; f < 5000 && screen.world.gameMode != GameMode.WIN_SCREEN; f++) {
            if (!boss.isDead()) {
                components.GameScreen.playerShip.body.setTransform(boss.body.getPosition().x, 0.3f, 0);
            }
            play(1);
        }
        assertTrue(boss.isDead());
        assertEquals(GameMode.WIN_SCREEN, screen.world.gameMode);
    }

    @Test
    public void missileBossesFlyInRouteAndAFrozenLastRun() throws Exception {
        // MISSILEBOSS, like MISSILEBOSS1: fly-in, r3; below two thirds of its life invulnerable along r5,
        // whose end zeroes its life
        fly("e0/e0s091", "0 1 ! 2", null);
        int life = boss.life;
        // 300 frames, about 4.8 s, under autofire, in which the boss's life must not change.
        play(300);
        assertTrue(boss.invulnerable);
        assertEquals(life, boss.life);
        finish();
        // MISSILEBOSS2: fly-in, r1 and r2 in turn, invulnerable along r3 below a third
        fly("e0/e0s0100", "MOVE WAIT FIRE WAIT ! FINISH", null);
        finish();
    }

    @Test
    public void flyInThenArenaRouteAndHover() throws Exception {
        fly("e1/e1s041", "0 1 2 3 1", null); // OBOSS3 and ABOSS3: fly-in, arena, r1, hover
        finish();
        fly("e1/e1s0111", "0 1 2 3 1", null); // MISSILEBOSS3: fly-in, r1, r2, hover, escort
        finish();
        fly("e0/e0s0111", "0 1 2 3 1", null); // BIG2: long fly-in, route, hover, arena
        finish();
        fly("e0/e0s070", "0 1 2 0", null); // DISRUPTORBOSS: hover, route, arena
        finish();
    }

    @Test
    public void routeAndArenaThenChaseBelowTheThreshold() throws Exception {
        fly("e1/e1s010", "0 1 0 ! 2 3 2", "2"); // OBOSS1: r1, arena; chase, arena
        finish();
        fly("e2/e2s010", "0 1 0 ! 2 3 2", "2"); // ABOSS1
        finish();
        fly("e1/e1s070", "0 1 0 ! 2 3 2", "3"); // OBOSS41: wander, r2; wander, chase
        finish();
    }

    @Test
    public void routesAndChases() throws Exception {
        fly("e1/e1s030", "0 1 2 0", "2"); // OBOSS2: fly-in, r1, chase
        finish();
        fly("e2/e2s030", "0 1 2 0", "2"); // ABOSS2
        finish();
        fly("e1/e1s081", "0 1 0", "1"); // OBOSS42: r1 twice, chase, escort
        finish();
        fly("e1/e1s050", "0 1 0", "1"); // OBIG1: arena, chase
        finish();
        fly("e2/e2s070", "0 1 2 0", "1"); // ABOSS4: arena, chase at a waypoint's height, r1
        finish();
        fly("e2/e2s080", "0 1 2 1", "2"); // ABOSS51: waits out its escort, r2, chase
        finish();
        fly("e2/e2s091", "0 1 2 0", "2"); // ABOSS52: r3, r2, chase
        finish();
        fly("e2/e2s0111", "0 1 2 0 1", "0"); // ABOSS53: chase, r1, arena
        finish();
    }

    @Test
    public void routesOnly() throws Exception {
        fly("e1/e1s090", "0 1 0 1", null); // OBOSS43: r2, r1
        finish();
    }

    @Test
    public void belowItsThresholdABossSpeedsUp() throws Exception {
        // MINIBOSS doubles its speed once, on its first damaged frame
        open("e0/e0s041");
        float speed = boss.maxSpeed;
        // Setting life to damagedLife starts the damaged behaviour. The 200 frames then check that
        // the doubling happens once and is not repeated on later frames.
        boss.life = boss.damagedLife;
        play(200);
        assertEquals(2 * speed, boss.maxSpeed, 0.01f);
        // OBOSS2's timers run 1.2 times faster: its fly-in of 10 s ends after about 8.3 s
        int[] flyIn = new int[2];
        for (int i = 0; i < 2; i++) {
            open("e1/e1s030");
            // Run 0 keeps full life and run 1 starts just under the threshold, so the ratio of
            // their fly-in lengths measures the speed-up.
            boss.life = i == 0 ? boss.life : boss.damagedLife - 1;
            while (state().equals("0")) {
                play(1);
                // Only frames in PLAYING mode are counted, so frames spent in other game modes do
                // not count towards either run.
                flyIn[i] += screen.world.gameMode == GameMode.PLAYING ? 1 : 0;
            }
        }
        assertEquals(1.2f, flyIn[0] / (float) flyIn[1], 0.02f);
    }

    @Test
    public void aBossFiresItsBehavioursInBursts() throws Exception {
        // one behaviour: bursts of 3 shots, 1.5 s apart, fireChance 100; the fly-in fires none
        open("e0/e0s091");
        PlayerData.getFileData().autoFireEnabled = false;
        FireBehavior fb = controller.behaviors.get(0);
        while (state().equals("0")) {
            assertFalse(fired);
            play(1);
        }
        // `shots` is the previous frame's currentShots. `rest` counts the frames since the last
        // burst ended, and `bursts` counts the bursts completed.
        int shots = 0, rest = 0, bursts = 0;
        for (int f = 0; f < 1000; f++) {
            play(1);
            rest++;
            // A drop in currentShots means a burst ended, and it must have reached totalShots.
            if (fb.currentShots < shots) {
                assertEquals(fb.totalShots, shots);
                bursts++;
                rest = 0;
            } else if (shots == 0 && fb.currentShots > 0) {
                // A new burst starting from zero must come at least 1.5 / 0.016 - 1, about 92.75
                // frames, after the previous one ended. The first burst is exempt.
                assertTrue("a burst waits its fireTime", bursts == 0 || rest >= 1.5f / 0.016f - 1);
            }
            shots = fb.currentShots;
        }
        // 1000 frames is 16 s, so at least four complete bursts must fit.
        assertTrue(bursts >= 4);
        // fireChance 0: every due shot misses its roll
        fb.fireChance = 0;
        // The 200 frames let any burst already under way run out before currentShots must stay at
        // zero.
        play(200);
        for (int f = 0; f < 1000; f++) {
            play(1);
            assertEquals(0, fb.currentShots);
        }
    }

    @Test
    public void aBossDeathTakesItsEscortAndEndsTheStage() throws Exception {
        // DISRUPTORBOSS, stage 7 of episode 0, calls its escort after its first route
        open("e0/e0s070");
        // A second enemy in the list marks the escort's arrival.
        while (components.GameScreen.enemies.size() < 2) {
            play(1);
        }
        boss.life = 1;
        // The player is steered under the boss until the boss leaves the enemy list. A failed
        // assertion ends the loop after 5000 frames.
        for (int f = 0; components.GameScreen.enemies.contains(boss); f++) {
            assertTrue(f < 5000);
            components.GameScreen.playerShip.body.setTransform(boss.body.getPosition().x, 0.3f, 0);
            play(1);
        }
        // The boss's death has removed its escort too. finish then only checks the earlier fire
        // and hit and waits for the win screen, because the boss is already dead.
        assertEquals(0, components.GameScreen.enemies.size());
        finish();
        assertTrue(PlayerData.getFileData().isStageAvailable(0, 8));
    }
}
