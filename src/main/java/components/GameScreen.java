/*
 * Runs one play session of a scrolling shooter. It builds the physics world and its boundary
 * bodies, loads a map of ships, loads the HUD, pause and result menus, advances ships,
 * projectiles, items and effects by a fixed tick, reads touch and keyboard input, and draws the
 * HUD and result overlays. The ship, projectile, effect and hit-flash lists are static, so other
 * classes reach them through the static add, find and remove helpers, while the instance methods
 * run the per-frame work. The constructor must call loadHud before loadLevel, because startLevel
 * writes to widgets that loadHud finds by name. startLevel replaces the level lists and rebuilds
 * the physics world, and it serves every restart, debug stage jump and infinite-mode reload.
 */
package components;

import com.badlogic.gdx.math.Vector2;

import boss.ai.BossManager;
import boss.ai.Pools;
import app.core.Scene;
import app.game.Animator;
import app.game.Assets;
import app.game.FrameAnimation;
import app.game.GameConfig;
import app.game.HudElement;
import app.game.Tile;
import app.game.TouchInput;
import com.katacombstudios.invaders.InvadersGame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import loaders.Factory;
import loaders.Level;
import loaders.LevelLoader;
import playerdata.PlayerData;
import playerdata.SaveData;
import popup.ConfirmPopup;
import popup.QuestPopup;
import screens.EpisodeMenuScreen;
import screens.HangarScreen;
import screens.MenuLoader;
import screens.StageSelectScreen;
import screens.StoryScreen;

/**
 * One instance owns the session, but most level state lives in static fields, so a new GameScreen
 * replaces the previous session's lists and cameras.
 */
public final class GameScreen {
    
    // Components and systems
    public static ProjectileSpawner spawner;
    /**
     * Created with SpawnMode.ENEMIES. triggerFlash and resetFlash only set its timer and active
     * flag, and update advances it every tick alongside spawner.
     */
    public static ProjectileSpawner altSpawner;
    /**
     * Receives this screen in the constructor. removeEnemy asks it for drops, and update calls
     * pullItems on it when the magnet upgrade is high enough.
     */
    static ItemDropper itemDropper;
    /**
     * Created in the constructor. The counts read elsewhere in this class (credits, shotCount,
     * hitCount) are static fields of GameCounters, not of this instance.
     */
    static GameCounters counters;
    
    /**
     * Linear scan over enemies by index. Ships with a null spawnRoute are skipped, so a null
     * argument returns false rather than matching them.
     */
    public static boolean hasEnemy(String spawnRoute) {
        int i = 0;
        while (true) {
            if (i < enemies.size()) {
                Ship e = enemies.get(i);
                if (e.spawnRoute != null && e.spawnRoute.equals(spawnRoute)) {
                    return true;
                }
                ++i;
            } else {
                return false;
            }
        }
    }
    
    /**
     * enemies is null until the first startLevel, so this and the other enemy helpers need a
     * loaded level.
     */
    public static int getEnemyCount() { return enemies.size(); }
    
    /**
     * Returns null on an empty list. Otherwise it starts with the first ship and replaces it only
     * on a strictly shorter distance to target, so the earliest of several equally close ships
     * wins.
     */
    public static Ship findNearestEnemy(Vector2 target) {
        Ship nearestShip = null;
        if (enemies.size() > 0) {
            nearestShip = enemies.get(0);
            Vector2 nearestPos = nearestShip.body.getPosition();
            for (Ship s : enemies) {
                if (s.body.getPosition().dst(target) < nearestPos.dst(target)) {
                    nearestPos = s.body.getPosition();
                    nearestShip = s;
                }
            }
        }
        return nearestShip;
    }
    
    /**
     * Boss ships go into both enemies and bossEnemies. removeEnemy takes them out of both, so the
     * two lists stay consistent.
     */
    public static void addEnemies(ArrayList<Ship> newShips) {
        for (Ship s : newShips) {
            enemies.add(s);
            if (s.boss) {
                bossEnemies.add(s);
            }
        }
    }
    
    /**
     * Returns the first ship whose name equals the argument exactly, or null when no ship matches.
     */
    public static Ship findEnemy(String name) {
        for (Ship s : enemies) {
            if (s.name.equals(name)) {
                return s;
            }
        }
        return null;
    }
    
    /**
     * Only clears altSpawner.active. The spawner's timer is left as it is until the next
     * triggerFlash.
     */
    public static void resetFlash() {
        altSpawner.active = false;
    }
    
    /**
     * The timer is zeroed before activation, so each trigger starts altSpawner's cycle from the
     * beginning.
     */
    public static void triggerFlash() {
        altSpawner.timer = 0.0f;
        altSpawner.active = true;
    }
    /**
     * Replaced by loader.level on each startLevel. Its type selects the HUD bars in renderHud and
     * the ally loss check, and its duration drives the countdown text.
     */
    public static Level level;
    /**
     * Filled in loadHud with every widget whose name contains hud_enemy_life, in menu order.
     * renderHud indexes it by boss or ally position, so it needs at least as many entries as there
     * are bosses or allies.
     */
    public static List<HudElement> enemyLifeBars;
    /**
     * Filled only by the one-argument addProjectile. update drops an entry once its elapsed time
     * exceeds its duration.
     */
    static ArrayList<Projectile> timedProjectiles;
    /**
     * True only on ALLY levels, and only the first ally's life is checked, reading dead when it is
     * zero or less. An empty list returns false.
     */
    public static boolean isAllyDefeated() {
        return level.type == Level.LevelType.ALLY && allyEnemies != null &&
            allyEnemies.size() > 0 && allyEnemies.get(0).life <= 0;
    }
    
    // Camera and viewport
    public static com.badlogic.gdx.graphics.OrthographicCamera camera;
    /**
     * Sized 213.33 by 133.33 in the constructor, which is 1280 by 800 divided by 6. createWalls
     * uses the same extents for its bodies.
     */
    public static com.badlogic.gdx.graphics.OrthographicCamera sceneCamera;
    /**
     * Sized 1280 / 600 by 800 / 600, about 2.133 by 1.333, where 600 is unitScale times 6.
     */
    public static com.badlogic.gdx.graphics.OrthographicCamera debugCamera;
    
    // Ships
    public static Ship playerShip;
    /**
     * Rebuilt by every startLevel. Only BOSS levels fill it, with enemies whose name contains
     * "boss", and its size sets how many life bars renderHud draws.
     */
    public static List<Ship> bossList;
    /**
     * Holds loader.bossEnemies after each startLevel. removeEnemy uses this list for ships whose
     * player flag is set, and a reload with resetEnemies false restores these ships from
     * enemyStates.
     */
    public static ArrayList<Ship> allyEnemies;
    /**
     * Fed by addEnemies and by spawnOnDeath ships in removeEnemy, and emptied entry by entry as
     * removeEnemy runs.
     */
    public static ArrayList<Ship> bossEnemies = new ArrayList<Ship>();
    /**
     * Snapshot keyed by ship name that startLevel takes before rebuilding the world and clears
     * after the new allies are chosen. Two allies with the same name share one entry, and the last
     * one written wins.
     */
    public static Map<String, EnemyState> enemyStates;
    /**
     * Replaced by loader.enemies on each startLevel. update walks it by index and defers removals
     * to deadShips.
     */
    public static ArrayList<Ship> enemies;
    /**
     * Cleared rather than replaced on later loads, so any reference held elsewhere stays valid.
     */
    public static ArrayList<Ship> spawnedEnemies;
    
    /**
     * Floating score labels. update ages and fades them, renderHud draws them, and startLevel
     * clears them.
     */
    public static ArrayList<Tile> hitFlashes = new ArrayList<Tile>();
    
    // Projectile management
    public static ArrayList<Projectile> projectiles;
    /**
     * One-shot animations such as deaths and shield hits. update advances them and then drops the
     * finished ones.
     */
    public static ArrayList<Animator> effects;
    /**
     * Taken from Pools.vectorPool by spawnPlayer on every spawn.
     */
    public Vector2 spawnPosition;
    /**
     * Zeroed by startLevel. The countdown text shows level.duration minus this value, and the
     * killall debug widget sets it past the duration.
     */
    public float elapsedTime;
    /**
     * Stage index used for the completion percentage and the resurrect cost (currentStage * 100
     * credits). The debug stage widgets and result transitions set it.
     */
    public int currentStage;
    /**
     * Number of consecutive stage maps found by countStages, from 0 to 9.
     */
    public int stageCount;
    HudElement musicButton;
    HudElement vibrationButton;
    public HudElement textCenter;
    HudElement bombWidget;
    HudElement bombCount;
    public FrameAnimation savedEngineAnimation;
    public float savedMaxSpeed;
    /**
     * Its frames are resized and tinted in the constructor, and drawFade draws only the first key
     * frame.
     */
    FrameAnimation fadeAnimation;
    com.badlogic.gdx.graphics.Color fadeColor;
    public QuestPopup continuePopup;
    /**
     * Seconds for the overlay to reach full strength: drawFade divides fadeTime by this value and
     * caps the result at 0.9.
     */
    public float fadeDuration;
    public float fadeTime;
    public boolean fadeDone;
    /**
     * Buffer that update fills while walking enemies. The ships are removed only after all loops
     * have finished.
     */
    ArrayList<Ship> deadShips;
    /**
     * Exit confirmation shared by handleInput and handleEndScreen. While it is active, touches go
     * to it instead of the menu widgets.
     */
    public ConfirmPopup endPopup;
    /**
     * Cleared by checkTutorial once the engine trail countdown ends.
     */
    public boolean paused;
    /**
     * Set to 0 in the constructor and again on each startLevel that resets the player.
     */
    public int resultCode;
    public HudElement stageWidget;
    HudElement shieldWidget;
    HudElement hullWidget;
    public HudElement moneyWidget;
    HudElement generatorWidget;
    HudElement countdownWidget;
    HudElement specialWidget;
    HudElement rocketsButton;
    HudElement missileButton;
    HudElement plasmaButton;
    HudElement exitButton;
    public HudElement exitDeadButton;
    HudElement continueButton;
    HudElement continueWinButton;
    HudElement continueDeadButton;
    HudElement creditsWidget;
    HudElement completedWidget;
    HudElement accuracyWidget;
    public HudElement rewardWidget;
    public HudElement rewardTitleWidget;
    public HudElement resurrectLabel;
    public HudElement tipWidget;
    public HudElement scoreTitleWidget;
    HudElement autofireButton;
    HudElement soundButton;
    /**
     * Decides what the continue buttons do on the result screens. handleEndScreen switches on
     * phaseState, and updateResultLabels adds one finished stage for NEXT_STAGE and STORY_END.
     * values returns a copy, so callers cannot change the shared array.
     */
    public static final class Phase {
        public static final int RESTART = 1;
        public static final int NEXT_STAGE = 2;
        public static final int STORY_END = 3;
        private static final int[] VALUES = {RESTART, NEXT_STAGE, STORY_END};

        public static int[] values() {
            return VALUES.clone();
        }
    }
    /**
     * Defaults to 0, which matches no Phase constant. Continue then only collects credits and the
     * screen stays as it is.
     */
    public int phaseState;
    /**
     * Starts in INTRO. startLevel keeps INTRO and turns any other mode into PLAYING.
     */
    public int gameMode = GameMode.INTRO;
    /**
     * Passed to StatusBars in the constructor, together with the shield, generator and hull
     * widgets.
     */
    public com.badlogic.gdx.graphics.glutils.ShapeRenderer shapes = new com.badlogic.gdx.graphics.glutils.ShapeRenderer();
    
    // Game components
    public com.badlogic.gdx.physics.box2d.Box2DDebugRenderer debugRenderer;
    public Effect stageTimer;
    Effect rightEffect;
    /**
     * handleEndScreen advances it by 0.016 each call and accepts input only after isFinished, so
     * it must be assigned before that method runs.
     */
    public Effect activeTimer;
    
    /**
     * Holds drops rolled in removeEnemy. update ages them and drops those that fall below y -0.45.
     */
    public ArrayList<Item> items;
    /**
     * Built with this screen before anything else uses it. Its body animator is created at the end
     * of the constructor, because it reads playerShip's position.
     */
    public final MissileGuidance bomb;
    /**
     * The empty lists built by the constructor are replaced in loadHud by whatever
     * MenuLoader.buttons and MenuLoader.images hold right after each matching loadMenu call.
     */
    public ArrayList<HudElement> hudWidgets;
    public ArrayList<HudElement> menuButtons;
    public ArrayList<Animator> menuImages = new ArrayList<>();
    ArrayList<Animator> hudEffects;
    public ArrayList<HudElement> pauseWidgets;
    public ArrayList<Animator> pauseEffects;
    public ArrayList<HudElement> scoreWidgets;
    ArrayList<Animator> scoreEffects;
    ArrayList<HudElement> winWidgets;
    ArrayList<Animator> winEffects;
    ArrayList<HudElement> deadWidgets;
    ArrayList<Animator> deadEffects;
    public InvadersGame game;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    /**
     * Pixels per physics unit. Body positions are multiplied by 100 wherever an Animator is
     * placed, so a body at x 2.5 draws at 250.
     */
    float unitScale;
    /**
     * With worldHeight, it gives the 1280 by 800 layout. spawnPlayer places the player at
     * worldWidth / 12, about 106.67.
     */
    float worldWidth;
    float worldHeight;
    /**
     * One vector reused for every unproject in handleInput and handleEndScreen, so each pointer
     * overwrites the last one's result.
     */
    com.badlogic.gdx.math.Vector3 touchPoint;
    
    // Visual effects
    public EngineTrail engineTrail;
    
    /**
     * Life, position and name of one ally, saved by startLevel so the ally can be rebuilt on the
     * reloaded map.
     */
    static final class EnemyState {
        public int life;
        public Vector2 position;
        public String name;
        public EnemyState(int life, Vector2 position, String name) {
            this.life = life;
            this.position = position;
            this.name = name;
        }
    }
    
    /**
     * Order matters here: the lists, cameras and spawners come first, then the HUD, then the
     * level, and only then anything that reads playerShip or the stage count.
     */
    public GameScreen(InvadersGame game, String filename) {
        this.debugRenderer = new com.badlogic.gdx.physics.box2d.Box2DDebugRenderer();
        this.stageTimer = new Effect(Effect.Mode.DEFAULT);
        this.rightEffect = new Effect(Effect.Mode.DEFAULT);
        this.bomb = new MissileGuidance(this);
        this.hudWidgets = new ArrayList();
        this.menuButtons = new ArrayList();
        this.hudEffects = new ArrayList();
        this.pauseWidgets = new ArrayList();
        this.pauseEffects = new ArrayList();
        this.scoreWidgets = new ArrayList();
        this.scoreEffects = new ArrayList();
        this.winWidgets = new ArrayList();
        this.winEffects = new ArrayList();
        this.deadWidgets = new ArrayList();
        this.deadEffects = new ArrayList();
        this.paused = false;
        this.fadeDuration = 2.0f;
        this.fadeDone = false;
        this.deadShips = new ArrayList();
        this.game = game;
        this.batch = game.batch;
        // Both must exist before startLevel, which reads allyEnemies.size() and writes into
        // enemyStates.
        allyEnemies = new ArrayList();
        enemyStates = new HashMap();
        this.unitScale = 100.0f;
        this.worldWidth = 1280.0f;
        this.worldHeight = 800.0f;
        camera = new com.badlogic.gdx.graphics.OrthographicCamera();
        sceneCamera = new com.badlogic.gdx.graphics.OrthographicCamera();
        debugCamera = new com.badlogic.gdx.graphics.OrthographicCamera();
        this.touchPoint = new com.badlogic.gdx.math.Vector3();
        this.engineTrail = new EngineTrail();
        // The spawners must exist before loadLevel, because startLevel calls configure on both.
        counters = new GameCounters();
        spawner = new ProjectileSpawner();
        altSpawner = new ProjectileSpawner(ProjectileSpawner.SpawnMode.ENEMIES);
        itemDropper = new ItemDropper(this);
        // 213.33 by 133.33 is 1280 by 800 divided by 6, the same extents createWalls builds its
        // bodies on.
        sceneCamera.setToOrtho(false, 213.33333f, 133.33333f);
        camera.setToOrtho(false, GameConfig.screenWidth, GameConfig.screenHeight);
        // 1280 / (100 * 6) is about 2.133 and 800 / (100 * 6) is about 1.333.
        debugCamera.setToOrtho(false, 1280.0f / (this.unitScale * 6.0f), 800.0f / (this.unitScale * 6.0f));
        // loadHud has to run first: startLevel writes to shieldWidget and textCenter, and
        // updateMenuLabels writes to the pause buttons.
        this.loadHud();
        this.stageFile = filename;
        this.loadLevel(this.stageFile);
        this.updateMenuLabels();
        // Only the missile and plasma buttons leave pauseWidgets. The fields keep their widgets,
        // so updateMenuLabels can still set their animations safely.
        if (PlayerData.getFileData().resources.missileLevel <= 0) {
            this.pauseWidgets.remove(this.missileButton);
        }
        if (PlayerData.getFileData().resources.plasmaLevel <= 0) {
            this.pauseWidgets.remove(this.plasmaButton);
        }
        // Built after the level is loaded, with the HUD camera that touch points are unprojected
        // through.
        this.inputController = new InputController(this, camera);
        // The animation name carries the bomb level, so level 2 gives "p_bomb2". It starts at the
        // player's position scaled by 100.
        this.bomb.body = new Animator("p_bomb" + PlayerData.getFileData().bombs.level, true);
        this.bomb.body.clip.playMode = com.badlogic.gdx.graphics.g2d.Animation.PlayMode.NORMAL;
        this.bomb.body.posX = playerShip.body.getPosition().x * 100.0f;
        this.bomb.body.posY = playerShip.body.getPosition().y * 100.0f;
        // Starts the engine trail countdown that checkTutorial waits on before leaving INTRO.
        this.engineTrail.startCooldown();
        // countStages must come first, because setupStages makes one button per counted stage.
        this.countStages();
        this.setupStages();
        // 16 times the screen size, so the stretched frame covers the whole view even with its -5
        // offset.
        float width = GameConfig.screenWidth * 16;
        float height = GameConfig.screenHeight * 16;
        this.fadeAnimation = Assets.animations.get("1blackpixel");
        // White at 0.9 alpha. drawFade overwrites this tint with its own alpha on every draw.
        this.fadeColor = new com.badlogic.gdx.graphics.Color(1.0f, 1.0f, 1.0f, 0.9f);
        for (com.badlogic.gdx.graphics.g2d.Sprite frame : this.fadeAnimation.keyFrames) {
            frame.setSize(width, height);
            frame.setColor(this.fadeColor);
            frame.setPosition(-5.0f, -5.0f);
        }
        // StatusBars draws the three bars from the widgets loadHud found, so those widgets must
        // exist by now.
        this.hudRenderer = new StatusBars(this.shapes, camera, this.shieldWidget, this.generatorWidget, this.hullWidget);
        String exitTitle = Assets.translate("EXIT_GAME_");
        String exitMessage = Assets.translate("CONFIRM_EXIT");
        this.endPopup = new ConfirmPopup(exitTitle, exitMessage);
        // Created hidden. The Escape key, the exit widget or the resurrect widget opens it later.
        this.endPopup.active = false;
        this.resultCode = 0;
    }
    
    /**
     * 106.666664 and 66.666664 are half of 213.33333 and 133.33333, the extents used for
     * sceneCamera. The short pairs passed with each body differ between the walls and the "in" and
     * "out" bodies.
     */
    private static void createWalls() {
        // Top body at y 133.33, the scene height, with no name.
        PhysicsWorld.createBodyWithDensity(0.0f, 133.33333f, 1280.0f, 2.0f, 1.0f, 
            com.badlogic.gdx.physics.box2d.BodyDef.BodyType.StaticBody, (short)8, (short)21, null);
        // Left body "l" at x 0, with the same pair of short values as the top body.
        PhysicsWorld.createBodyWithDensity(0.0f, 4.0f, 4.0f, 800.0f, 1.0f, 
            com.badlogic.gdx.physics.box2d.BodyDef.BodyType.StaticBody, (short)8, (short)21, "l");
        // Right body "r" at x 213.33, the scene width, with density 0.01 instead of 1.0.
        PhysicsWorld.createBodyWithDensity(213.33333f, 4.0f, 4.0f, 800.0f, 0.01f, 
            com.badlogic.gdx.physics.box2d.BodyDef.BodyType.StaticBody, (short)8, (short)21, "r");
        // "in" is centred on the scene, and its size arguments are 6 and 4 below the centre
        // coordinates.
        PhysicsWorld.createBodyWithDensity(106.666664f, 66.666664f, 100.666664f, 62.666664f, 0.01f, 
            com.badlogic.gdx.physics.box2d.BodyDef.BodyType.StaticBody, (short)4, (short)58, "in");
        // "out" shares the centre but takes the full scene extents as its size arguments.
        PhysicsWorld.createBodyWithDensity(106.666664f, 66.666664f, 213.33333f, 133.33333f, 0.01f, 
            com.badlogic.gdx.physics.box2d.BodyDef.BodyType.StaticBody, (short)16, (short)12, "out");
    }
    
    /**
     * Counts consecutive stage maps under maps/, starting at digit 0 and stopping at the first
     * missing file or after 9.
     */
    private void countStages() {
        // Drops the stage digit and ".tmx", so "level0.tmx" gives "level" and the loop probes
        // maps/level0.tmx, maps/level1.tmx and so on.
        String mapName = this.stageFile.substring(0, this.stageFile.length() - 5);
        this.stageCount = 0;
        int i = 0;
        // If maps/level0.tmx exists but maps/level1.tmx does not, stageCount is 1 even when later
        // digits exist.
        while (i < 9) {
            String path = "maps/" + mapName + i + ".tmx";
            if (com.badlogic.gdx.Gdx.files.internal(path).exists()) {
                ++this.stageCount;
                ++i;
                continue;
            }
            break;
        }
    }
    
    /**
     * The "stage0" pause widget is the template for one stage button per counted stage. Clone i is
     * named "stage0" + i, shows i and is moved by i * 110 in bounds.c, so clone 3 is moved by 330.
     * Clones exist only when GameConfig.devMode is set. That is the same condition under which
     * hud_debug widgets join pauseWidgets.
     */
    private void setupStages() {
        // Finds the first pause widget named "stage0", or leaves templateWidget null when there is
        // none.
        Iterator iter = this.pauseWidgets.iterator();
        HudElement templateWidget;
        while (true) {
            if (iter.hasNext()) {
                HudElement hudEl = (HudElement)iter.next();
                if (hudEl.name.equals("stage0")) {
                    templateWidget = hudEl;
                    hudEl.setText("0");
                    break;
                }
            } else {
                templateWidget = null;
                break;
            }
        }
        // With devMode on and two or more stages, a "stage0" widget is required, because the
        // clones are copied from it.
        if (GameConfig.devMode) {
            int i = 1;
            while (i < this.stageCount) {
                // The clone's name ends in its single stage digit (i stays below 9), and
                // handleInput reads that last character back to pick the map.
                HudElement stageButton = new HudElement(templateWidget);
                stageButton.name = templateWidget.name + i;
                stageButton.bounds.x += i * 110.0f;
                stageButton.setText(String.valueOf(i));
                this.pauseWidgets.add(stageButton);
                ++i;
            }
        }
    }
    
    /**
     * Looks up the named widgets in each loaded menu, removes the ones drawn conditionally, and
     * keeps references that the input and render methods compare against.
     */
    private void loadHud() {
        // The autofire setting at construction time chooses the HUD layout. Toggling it later does
        // not reload the HUD here.
        if (!PlayerData.getFileData().autoFireEnabled) {
            MenuLoader.loadMenu("hud/hud.tmx");
        } else {
            MenuLoader.loadMenu("hud/hud_autofire.tmx");
        }
        this.hudWidgets = MenuLoader.buttons;
        this.hudEffects = MenuLoader.images;
        enemyLifeBars = new ArrayList();
        Iterator hudIter = this.hudWidgets.iterator();
        // Tests run in order, so "bomb_count" is caught before the contains("bomb") test. Any
        // other widget whose name contains "bomb" becomes bombWidget, and the last one found wins.
        while (hudIter.hasNext()) {
            HudElement hudEl = (HudElement)hudIter.next();
            if (hudEl.name.equals("hud_shield")) {
                this.shieldWidget = hudEl;
            } else if (hudEl.name.equals("hud_hull")) {
                this.hullWidget = hudEl;
            } else if (hudEl.name.equals("hud_generator")) {
                this.generatorWidget = hudEl;
            } else if (hudEl.name.equals("money")) {
                this.moneyWidget = hudEl;
            } else if (hudEl.name.equals("stage")) {
                this.stageWidget = hudEl;
            } else if (hudEl.name.equals("special")) {
                this.specialWidget = hudEl;
            } else if (hudEl.name.contains("hud_enemy_life")) {
                enemyLifeBars.add(hudEl);
            } else if (hudEl.name.equals("hud_countdown")) {
                this.countdownWidget = hudEl;
            } else if (hudEl.name.equals("text_center")) {
                this.textCenter = hudEl;
            } else if (hudEl.name.equals("bomb_count")) {
                this.bombCount = hudEl;
            } else if (hudEl.name.contains("bomb")) {
                this.bombWidget = hudEl;
            }
        }
        
        // These widgets leave hudWidgets so renderHud's loop does not draw them unconditionally.
        // The life bars and countdown are drawn there only for matching level types.
        this.hudWidgets.remove(this.textCenter);
        Iterator lifeBarIter = enemyLifeBars.iterator();
        while (lifeBarIter.hasNext()) {
            this.hudWidgets.remove(lifeBarIter.next());
        }
        
        this.hudWidgets.remove(this.countdownWidget);
        // Decided from the bomb count at load time. update still sets bombCount's text every tick,
        // even while the widget is hidden.
        if (PlayerData.getFileData().bombs.count <= 0) {
            this.hudWidgets.remove(this.bombCount);
            this.hudWidgets.remove(this.bombWidget);
        }
        
        // Picks the special weapon icon for the saved selection. Any value outside 0 to 2 keeps
        // the menu's own animation.
        switch (PlayerData.getFileData().resources.selectedKind) {
        case 0: {
            this.specialWidget.setAnimation("hud_rocket");
            break;
        }
        case 1: {
            this.specialWidget.setAnimation("hud_missile");
            break;
        }
        case 2: {
            this.specialWidget.setAnimation("hud_plasma");
            break;
        }
        default:
            break;
        }
        
        // Each loadMenu call replaces MenuLoader.buttons and images. The results are stored before
        // the next load.
        MenuLoader.loadMenu("hud/hud_pause.tmx");
        this.pauseWidgets = MenuLoader.buttons;
        this.pauseEffects = MenuLoader.images;
        Iterator pauseIter = this.pauseWidgets.iterator();
        while (pauseIter.hasNext()) {
            HudElement hudEl = (HudElement)pauseIter.next();
            if (hudEl.name.equals("autofire")) {
                this.autofireButton = hudEl;
            } else if (hudEl.name.equals("sound")) {
                this.soundButton = hudEl;
            } else if (hudEl.name.equals("music")) {
                this.musicButton = hudEl;
            } else if (hudEl.name.equals("vibration")) {
                this.vibrationButton = hudEl;
            } else if (hudEl.name.equals("continue")) {
                this.continueButton = hudEl;
            } else if (hudEl.name.equals("rockets")) {
                this.rocketsButton = hudEl;
            } else if (hudEl.name.equals("missile")) {
                this.missileButton = hudEl;
            } else if (hudEl.name.equals("plasma")) {
                this.plasmaButton = hudEl;
            } else if (hudEl.name.equals("exit")) {
                this.exitButton = hudEl;
            }
        }
        
        // The score menu is drawn on both result screens. The win and dead menus are drawn on top
        // of it only in their own modes.
        MenuLoader.loadMenu("hud/hud_score.tmx");
        this.scoreWidgets = MenuLoader.buttons;
        this.scoreEffects = MenuLoader.images;
        MenuLoader.loadMenu("hud/hud_score_win.tmx");
        this.winWidgets = MenuLoader.buttons;
        this.winEffects = MenuLoader.images;
        Iterator winIter = this.winWidgets.iterator();
        while (winIter.hasNext()) {
            HudElement hudEl = (HudElement)winIter.next();
            if (hudEl.name.equals("continue_win")) {
                this.continueWinButton = hudEl;
            }
        }
        
        MenuLoader.loadMenu("hud/hud_score_dead.tmx");
        this.deadWidgets = MenuLoader.buttons;
        this.deadEffects = MenuLoader.images;
        Iterator deadIter = this.deadWidgets.iterator();
        while (deadIter.hasNext()) {
            HudElement hudEl = (HudElement)deadIter.next();
            if (hudEl.name.equals("continue_dead")) {
                this.continueDeadButton = hudEl;
            } else if (hudEl.name.equals("exit")) {
                this.exitDeadButton = hudEl;
            }
        }
        
        Iterator scoreIter = this.scoreWidgets.iterator();
        while (scoreIter.hasNext()) {
            HudElement hudEl = (HudElement)scoreIter.next();
            if (hudEl.name.equals("resurrect")) {
                this.resurrectLabel = hudEl;
            } else if (hudEl.name.equals("reward")) {
                this.rewardWidget = hudEl;
            } else if (hudEl.name.equals("reward_title")) {
                this.rewardTitleWidget = hudEl;
            } else if (hudEl.name.equals("credits")) {
                this.creditsWidget = hudEl;
            } else if (hudEl.name.equals("completed")) {
                this.completedWidget = hudEl;
            } else if (hudEl.name.equals("accuracy")) {
                this.accuracyWidget = hudEl;
            } else if (hudEl.name.equals("score_title")) {
                this.scoreTitleWidget = hudEl;
            } else if (hudEl.name.equals("tip")) {
                this.tipWidget = hudEl;
            }
        }
        
        // Debug widgets are appended to the pause lists. setupStages clones "stage0" from here,
        // and handleInput's debug branch acts on these widgets.
        if (GameConfig.devMode) {
            MenuLoader.loadMenu("hud/hud_debug.tmx");
            this.pauseWidgets.addAll(MenuLoader.buttons);
            this.pauseEffects.addAll(MenuLoader.images);
        }
    }
    /**
     * Current map file name. countStages and the stage widgets take its last five characters to be
     * one stage digit plus ".tmx".
     */
    String stageFile;
    public InputController inputController;
    
    /**
     * Always a full reset of both the player and the enemies.
     */
    private void loadLevel(String levelFile) {
        this.startLevel(levelFile, true, true);
    }
    
    /**
     * Rebuilds the level from a map file: new object lists, a fresh physics world with walls, then
     * the map itself. resetPlayer false keeps the player's life, shield and generator values.
     * resetEnemies false restores surviving allies from the snapshot taken at the top.
     */
    public final void startLevel(String filename, boolean resetPlayer, boolean resetEnemies) {
        this.stageFile = filename;
        // Fresh lists each call, so nothing from the previous map is updated or drawn after the
        // reload.
        projectiles = new ArrayList();
        timedProjectiles = new ArrayList();
        effects = new ArrayList();
        this.items = new ArrayList();
        hitFlashes.clear();
        // Reset before the loader creates ships, so routes from the old map do not survive.
        BossManager.init();
        LevelLoader loader = new LevelLoader();
        // Remember the allies' state so it can be restored on the reloaded map
        if (allyEnemies.size() > 0) {
            Iterator allyIter = allyEnemies.iterator();
            while (allyIter.hasNext()) {
                Ship enemy = (Ship)allyIter.next();
                // Position and life are read before PhysicsWorld.init rebuilds the world.
                enemyStates.put(enemy.name, new GameScreen.EnemyState(enemy.life, enemy.body.getPosition(), enemy.name));
            }
        }
        // Must come before createWalls and loadMap, since both create bodies in this world.
        PhysicsWorld.init(this);
        createWalls();
        loader.loadMap(filename);
        // A full reset spawns a new player and zeroes the counters. Otherwise the old values are
        // read first and copied onto the new ship.
        if (resetPlayer) {
            this.spawnPlayer();
            GameCounters.resetCounters();
            this.resultCode = 0;
        } else {
            // A ship without a shield stores 0 here, and that value is written back only if the
            // new ship has a shield.
            int playerLife = playerShip.life;
            float shieldLife = playerShip.shield != null ? playerShip.shield.life : 0.0f;
            float generatorLife = playerShip.generator.life;
            this.spawnPlayer();
            playerShip.life = playerLife;
            if (playerShip.shield != null) {
                playerShip.shield.life = shieldLife;
            }
            playerShip.generator.life = generatorLife;
        }
        // For example, with a snapshot {a: 30, b: 0} and loaded allies a, b and c: a is moved to
        // its saved position with life 30, b is dropped for having no life, and c is dropped for
        // having no entry.
        if (!resetEnemies && enemyStates.size() > 0) {
            int idx = 0;
            // After a removal, idx is lowered so the entry that shifted into its place is examined
            // next.
            while (idx < loader.bossEnemies.size()) {
                Ship enemy = loader.bossEnemies.get(idx);
                GameScreen.EnemyState state = enemyStates.get(enemy.name);
                if (state == null) {
                    loader.bossEnemies.remove(idx);
                    --idx;
                } else if (state.life > 0) {
                    enemy.body.setTransform(state.position, 0.0f);
                    enemy.life = state.life;
                } else {
                    loader.bossEnemies.remove(idx);
                    --idx;
                }
                ++idx;
            }
        }
        // The loader's list becomes the ally list. Clearing the snapshot keeps it from applying to
        // any later load.
        allyEnemies = loader.bossEnemies;
        enemyStates.clear();
        // Only hides the widget. renderHud also skips the shield bar for a missing or empty
        // shield.
        if (playerShip.shield == null) {
            this.shieldWidget.visible = false;
        }
        enemies = loader.enemies;
        level = loader.level;
        // Cleared in place after the first load, so outside references to the list stay valid.
        if (spawnedEnemies != null) {
            spawnedEnemies.clear();
        } else {
            spawnedEnemies = new ArrayList();
        }
        // Both spawners take their settings from the new level.
        spawner.configure(loader.level);
        altSpawner.configure(loader.level);
        ItemDropper.resetFreeze();
        // The intro text pulses in textCenter only when the level defines it. Otherwise the
        // previous text is left in the widget.
        if (level.introText != null) {
            this.textCenter.setText(level.introText);
            this.textCenter.startPulse();
        }
        this.engineTrail.reset();
        String midground = level.background2;
        this.engineTrail.setPaths(level.background, midground, level.loop);
        this.engineTrail.addLeftPaths(level.sprites);
        this.engineTrail.addRightPaths(level.foregroundSprites);
        // Only the background named "hiperspace" starts the warp.
        if (level.background.equals("hiperspace")) {
            this.engineTrail.startWarp();
        }
        // Any mode other than INTRO becomes PLAYING, the same mode the continue button and Enter
        // set. A reload started during INTRO stays in INTRO.
        if (this.gameMode != GameMode.INTRO) {
            this.gameMode = GameMode.PLAYING;
        }
        // Rebuilt on every call. Non-BOSS levels leave it empty.
        bossList = new ArrayList();
        if (level.type == Level.LevelType.BOSS) {
            Iterator enemyIter = enemies.iterator();
            while (enemyIter.hasNext()) {
                Ship ship = (Ship)enemyIter.next();
                if (ship.name.contains("boss")) {
                    bossList.add(ship);
                }
            }
        }
        // A null or empty music name leaves the current track playing.
        if (level.music != null && !level.music.equals("")) {
            Assets.playMusic(level.music);
        }
        this.elapsedTime = 0.0f;
    }
    public StatusBars hudRenderer;
    
    /**
     * Creates the "enforcer" player ship, then applies the saved upgrades. startLevel calls it on
     * every load.
     */
    public final void spawnPlayer() {
        // Position is worldWidth / 12, about 106.67, by 26.5. A new pooled vector is obtained on
        // each call.
        this.spawnPosition = Pools.vectorPool.obtain().set(this.worldWidth / 12.0f, 26.5f);
        playerShip = Factory.createShip("enforcer", this.spawnPosition, null);
        Factory.applyPlayerUpgrades(playerShip);
    }
    /**
     * Integer constants for gameMode. startLevel, checkTutorial, handleInput and handleEndScreen
     * set it, and render and handleEndScreen branch on it.
     */
    public static final class GameMode {
        public static final int INTRO = 1;
        public static final int PLAYING = 2;
        public static final int CUTSCENE = 3;
        public static final int RESULT = 4;
        public static final int WIN_SCREEN = 5;
        public static final int DEAD_SCREEN = 6;
        public static final int TUTORIAL = 7;
        // the pause menu and the warp between two maps of a stage
        public static final int CONTROLS = 8;
        public static final int STAGE_CLEARED = 9;
        private static final int[] VALUES = {INTRO, PLAYING, CUTSCENE, RESULT, WIN_SCREEN, DEAD_SCREEN, TUTORIAL};

        public static int[] values() {
            return VALUES.clone();
        }
    }
    
    /**
     * Acts only once the engine trail's transition has finished. A stage file containing "e0s000"
     * starts the tutorial at its intro step. Any other file goes to PLAYING.
     */
    public final void checkTutorial() {
        if (this.engineTrail.countdown.isFinished()) {
            if (stageFile.contains("e0s000")) {
                gameMode = GameMode.TUTORIAL;
                inputController.loadHelp("help/help0.tmx");
                // The help map is loaded before the step is set, and the tutorial starts at MOVE.
                inputController.tutorialStep = InputController.TutorialStep.MOVE;
            } else {
                gameMode = GameMode.PLAYING;
            }
            paused = false;
        }
    }
    
    /**
     * Advances one fixed step of GameConfig.timeScale * 0.016. At 1 every call moves the game 0.016
     * s, whatever the real frame time. Dead ships are only collected while enemies and allyEnemies
     * are walked by index. They are removed after both loops, so no entry is skipped during
     * iteration.
     */
    public final void update() {
        // Example: with timeScale 0.5, dt is 0.008, so every timed value below moves half as far
        // per call.
        float dt = GameConfig.timeScale * 0.016f;
        int bombsLeft = PlayerData.getFileData().bombs.count;
        int maxBombs = PlayerData.getFileData().bombs.capacity;
        // Shows bombs left over capacity, for example "2/5", refreshed every tick.
        this.bombCount.setText(bombsLeft + "/" + maxBombs);
        ItemDropper dropper = itemDropper;
        // While ItemDropper.enemiesFrozen is set, freezeElapsed counts up to freezeDuration and
        // then resets to 0. During that period BossManager, enemies and enemy projectiles run at
        // half speed, while the player and allies keep full speed.
        if (ItemDropper.enemiesFrozen) {
            dropper.buffTimer += dt;
            ItemDropper.freezeElapsed += dt;
            if (ItemDropper.freezeElapsed >= ItemDropper.freezeDuration) {
                ItemDropper.enemiesFrozen = false;
                ItemDropper.freezeElapsed = 0.0f;
            }
        }
        // Magnet level 3 and above pulls items toward the player every tick.
        if (PlayerData.getFileData().magnetLevel >= 3) {
            dropper.pullItems();
        }
        
        // Spawners advance before the physics step, so projectiles they create are simulated in
        // the same tick.
        spawner.update(dt);
        altSpawner.update(dt);
        
        // Physics simulation
        PhysicsWorld.step(dt);
        
        // Enemy routes run at half dt while frozen, so a 0.016 tick gives them 0.008.
        if (ItemDropper.enemiesFrozen) {
            BossManager.update(dt / 2.0f);
        } else {
            BossManager.update(dt);
        }
        
        // The backgrounds and their countdown advance at full speed even while enemies are frozen.
        this.engineTrail.update(dt);
        // Dead enemies are only queued here. Removing them inside this loop would shift the
        // indexes.
        int i =  0;
        while (i < enemies.size()) {
            Ship ship = enemies.get(i);
            if (ship.isDead()) {
                deadShips.add(ship);
            } else if (ItemDropper.enemiesFrozen) {
                // While frozen, each live enemy gets half the knockback and half the time step.
                ship.knockbackScale = 0.5f;
                ship.update(dt / 2.0f);
            } else {
                ship.knockbackScale = 1.0f;
                ship.update(dt);
            }
            ++i;
        }
        // allyEnemies can be null only if startLevel has not run. This loop runs at full dt
        // whatever the freeze state.
        if (allyEnemies != null) {
            int s = 0;
            while (s < allyEnemies.size()) {
                Ship ally = allyEnemies.get(s);
                if (ally.isDead()) {
                    // a dead ally stays in the list, where isAllyDefeated finds it and loses the level
                } else {
                    ally.update(dt);
                }
                ++s;
            }
        }
        // The player updates after enemies and allies, at full dt.
        playerShip.update(dt);
        
        // removeEnemy can add spawnOnDeath ships to the lists. Because that happens after the
        // loops, those ships first update on the next tick.
        Iterator deadIter = deadShips.iterator();
        while (deadIter.hasNext()) {
            this.removeEnemy((Ship)deadIter.next());
        }
        deadShips.clear();
        // The bomb's indicator updates only while the bomb is disabled.
        this.bomb.update(dt);
        if (this.bomb.disabled) {
            this.bomb.indicator.update(dt);
        }
        
        i  =  0;
        // All effects advance before any are pruned, so each one gets exactly one step per tick.
        while (i < effects.size()) {
            effects.get(i).advance(dt);
            ++i;
        }
        // finished effects leave the list, as the ship's own do in Ship.update
        i = 0;
        while (i < effects.size()) {
            if (effects.get(i).isFinished()) {
                effects.remove(i);
                --i;
            }
            ++i;
        }
        
        // item.age counts up here. Once it reaches spawnTimer the item is flagged
        // collected. Items below y -0.45 are dropped, and --i keeps the index on the entry that
        // shifted down.
        i = 0;
        while (i < this.items.size()) {
            Item item = this.items.get(i);
            item.age += dt;
            if (item.age >= item.spawnTimer) {
                item.collected = true;
            }
            if (item.body.getPosition().y < -0.45f) {
                this.items.remove(i);
                --i;
            }
            ++i;
        }
        
        i = 0;
        // Expiry is strictly greater-than. removeProjectile with immediate true plays no effect
        // and counts no hit, and it also takes the projectile out of projectiles.
        while (i < timedProjectiles.size()) {
            Projectile projectile = timedProjectiles.get(i);
            if (projectile.elapsed > projectile.duration) {
                removeProjectile(projectile, true);
                timedProjectiles.remove(i);
                --i;
            }
            ++i;
        }
        
        i = 0;
        // While frozen, only non-player projectiles get the 0.5 factor. The player's shots keep
        // full speed.
        while (i < projectiles.size()) {
            Projectile projectile = projectiles.get(i);
            if (ItemDropper.enemiesFrozen && !projectile.isPlayer) {
                projectile.update(dt, 0.5f);
            } else {
                projectile.update(dt);
            }
            ++i;
        }
        
        // tile.age is the flash's age in seconds, and the flash lasts 1.2 s. The label's offset
        // is floor(age / 1.2 * spacing) / 100. With spacing 50 at age 0.6 that is floor(25) /
        // 100 = 0.25.
        i = 0;
        while (i < hitFlashes.size()) {
            Tile tile = hitFlashes.get(i);
            tile.age += dt;
            tile.offsetY = (tile.age / 1.2f);
            tile.offsetY *= tile.spacing;
            tile.offsetY = (int)tile.offsetY;
            tile.offsetY /= 100.0f;
            
            // Fade out during the second half of the flash
            if (tile.age >= 0.6f) {
                // Example: at age 0.9, elapsed is 0.3 / 0.6 = 0.5, so alpha is 0.5. At age 1.2
                // alpha reaches 0, and the flash is removed.
                float elapsed = (tile.age - 0.6f) / 0.6f;
                tile.color.a = 1.0f - elapsed;
            }
            
            if (tile.age >= 1.2f) {
                hitFlashes.remove(i);
                --i;
            }
            ++i;
        }
    }
    
    /**
     * Handles the pause menu: touches on pause widgets, the exit confirmation and the S, M, Escape
     * and Enter keys. The resulting flags are applied after all input is read.
     */
    public final void handleInput() {
        boolean openExitPopup = false;
        boolean leaveToStageSelect = false;
        boolean continueGame = false;
        // Set after a debug stage load, which replaces the level lists, so the pointer loop stops
        // there.
        int stageChanged = 0;
        // Debounce: any action resets GameConfig.elapsed to 0, and it grows by 0.016 per call.
        // With a frameDelay of 0.3, input resumes after about 19 calls.
        if (GameConfig.elapsed >= GameConfig.frameDelay) {
            int i = 0;
            // Checks the first five touch pointers.
            while (i < 5) {
                TouchInput.TouchPointer pointer = this.game.touchInput.pointers.get(i);
                if (pointer.down) {
                    // Pointer y is flipped against the 800-pixel height before unprojecting, so a
                    // touch at y 100 maps to 700 in camera space.
                    camera.unproject(this.touchPoint.set(pointer.x, 800 - pointer.y, 0.0f));
                    // While the exit popup is open, touches go to the popup and no pause widget is
                    // tested.
                    if (!this.endPopup.active) {
                        Iterator widgetIter = this.pauseWidgets.iterator();
                        while (true) {
                            if (!widgetIter.hasNext()) {
                                break;
                            }
                            HudElement widget = (HudElement)widgetIter.next();
                            // The scan goes on after a match, so a touch over overlapping widgets
                            // can trigger each of them.
                            if (!widget.containsTouch(this.touchPoint)) continue;
                            GameConfig.elapsed = 0.0f;
                            if (widget == this.continueButton) {
                                continueGame = true;
                                continue;
                            }
                            if (widget == this.exitButton) {
                                openExitPopup = true;
                                continue;
                            }
                            if (widget == this.soundButton) {
                                SaveData data = PlayerData.getFileData();
                                // Inverts the saved sound flag, and the setter stores it.
                                // updateMenuLabels at the end of the call shows the new state.
                                boolean soundOn = PlayerData.getFileData().soundEnabled?false:true;
                                data.setSoundEnabled(soundOn);
                                continue;
                            }
                            if (widget == this.musicButton) {
                                SaveData data = PlayerData.getFileData();
                                boolean musicOn = PlayerData.getFileData().musicEnabled?false:true;
                                data.setMusicEnabled(musicOn);
                                continue;
                            }
                            if (widget == this.vibrationButton) {
                                // Vibration is flipped on the field directly, with no setter.
                                PlayerData.getFileData().vibrationEnabled = PlayerData.getFileData().vibrationEnabled?false:true;
                                continue;
                            }
                            // Each weapon button stores its kind, then gives the player a copy of
                            // that weapon by the saved selection's name and changes the HUD icon.
                            if (widget == this.rocketsButton) {
                                PlayerData.getFileData().resources.selectedKind = 0;
                                playerShip.setSpecialWeapon(Factory.copyWeapon(PlayerData.getFileData().resources.getSelectedName()), 0.0f);
                                this.specialWidget.setAnimation("hud_rocket");
                                continue;
                            }
                            if (widget == this.missileButton) {
                                PlayerData.getFileData().resources.selectedKind = 1;
                                playerShip.setSpecialWeapon(Factory.copyWeapon(PlayerData.getFileData().resources.getSelectedName()), 0.0f);
                                this.specialWidget.setAnimation("hud_missile");
                                continue;
                            }
                            if (widget == this.plasmaButton) {
                                PlayerData.getFileData().resources.selectedKind = 2;
                                playerShip.setSpecialWeapon(Factory.copyWeapon(PlayerData.getFileData().resources.getSelectedName()), 0.0f);
                                this.specialWidget.setAnimation("hud_plasma");
                                continue;
                            }
                            // Widgets past this point are debug controls. They act only when
                            // GameConfig.devMode is set or the current scene's selectedIndex is
                            // Scene.Option.ONE.
                            if (!GameConfig.devMode && Scene.current().selectedIndex != Scene.Option.ONE) {
                                continue;
                            }

                            if (widget.name.contains("debug")) {
                                GameConfig.debug ^= true;
                            } else if (widget.name.contains("immune")) {
                                // The "immune" widget flips GameConfig.immune and relabels itself
                                // to match.
                                GameConfig.immune ^= true;
                                if (GameConfig.immune) {
                                    widget.setText(Assets.translate("IMMUNE"));
                                } else {
                                    widget.setText(Assets.translate("NOT_IMMUNE"));
                                }
                            } else {
                                // Removing enemy 0 until the list is empty also takes out ships
                                // that removeEnemy itself adds.
                                if (widget.name.contains("killall")) {
                                    while (enemies.size() > 0) {
                                        this.removeEnemy(enemies.get(0));
                                    }
                                    this.items.clear();
                                    // Every enemy is removed through removeEnemy and all items are
                                    // cleared. elapsedTime is then set one second past
                                    // level.duration.
                                    this.elapsedTime = level.duration + 1.0f;
                                    continue;
                                }
                                // Example: with stageFile "level0.tmx" and widget "stage03", the
                                // prefix is "level", the digit is "3", currentStage becomes 3 and
                                // "level3.tmx" is loaded with a full reset.
                                if (widget.name.contains("stage")) {
                                    String mapPrefix = this.stageFile.substring(0, this.stageFile.length() - 5);
                                    String stageDigit = widget.name.substring(widget.name.length() - 1);
                                    String stageName = mapPrefix + stageDigit;
                                    this.currentStage = Integer.parseInt(stageDigit);
                                    this.loadLevel(stageName + ".tmx");
                                    stageChanged = 1;
                                    // Leaves the widget loop. The check after the pointer loop
                                    // then stops the remaining pointers too.
                                    break;
                                }
                            }
                        }
                    } else {
                        // The popup advances by one fixed 0.016 step per pressed pointer. A
                        // confirmation leads to the stage select screen.
                        this.endPopup.update(0.016f, camera);
                        if (this.endPopup.confirmed) {
                            leaveToStageSelect = true;
                        }
                        GameConfig.elapsed = 0.0f;
                    }
                }
                // Stops testing further pointers once a stage load has replaced the level.
                if (stageChanged != 0) break;
                ++i;
            }
            // Escape closes the confirmation if it is open and opens it otherwise. S toggles
            // sound, M toggles music, and Enter confirms the popup or resumes play. Only one
            // of these is handled per frame, tested in that order.
            if (com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ESCAPE)) {
                if (this.endPopup.active) {
                    this.endPopup.active = false;
                } else {
                    openExitPopup = true;
                }
                GameConfig.elapsed = 0.0f;
            } else if (!com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.S) && !com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.S)) {
                if (!com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.M) && !com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.M)) {
                    if (com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ENTER)) {
                        GameConfig.elapsed = 0.0f;
                        if (this.endPopup.active) {
                            leaveToStageSelect = true;
                        } else {
                            continueGame = true;
                        }
                    }
                } else {
                    SaveData data = PlayerData.getFileData();
                    boolean musicOn = PlayerData.getFileData().musicEnabled?false:true;
                    data.setMusicEnabled(musicOn);
                    GameConfig.elapsed = 0.0f;
                }
            } else {
                SaveData data = PlayerData.getFileData();
                boolean soundOn = PlayerData.getFileData().soundEnabled?false:true;
                data.setSoundEnabled(soundOn);
                GameConfig.elapsed = 0.0f;
            }
        }
        // Runs on every call, including calls made during the debounce, so the delay counts down.
        GameConfig.elapsed += 0.016f;
        // After the continue popup closes with its quest accepted, closeQuest is called.
        if (this.continuePopup != null && this.continuePopup.active) {
            this.continuePopup.update(0.016f, camera);
            if (!this.continuePopup.active && this.continuePopup.accepted) {
                this.continuePopup.closeQuest();
            }
        }
        // openExitPopup opens the exit confirmation; it does not change gameMode.
        if (openExitPopup) {
            this.endPopup.active = true;
        }
        // Continue wins over leaving. Leaving first moves the gathered credits into the save data,
        // then switches to stage select.
        if (continueGame) {
            this.gameMode = GameMode.PLAYING;
        } else if (leaveToStageSelect) {
            collectCredits();
            this.game.setScreen(new StageSelectScreen(this.game));
        }
        // Runs every call, so any setting toggled above shows at once on the pause buttons.
        this.updateMenuLabels();
    }
    
    /**
     * Input for the win and dead result screens. It waits until activeTimer has finished, and
     * it uses the same elapsed/frameDelay guard as handleInput.
     */
    public final void handleEndScreen() {
        // Outside the two result modes, the engine trail's cooldown restarts each time its
        // countdown finishes.
        if (this.engineTrail.countdown.isFinished() && this.gameMode != GameMode.DEAD_SCREEN && this.gameMode != GameMode.WIN_SCREEN) {
            this.engineTrail.startCooldown();
        }
        
        // Fixed 0.016 step, so the waiting time is counted in calls, not in real time.
        this.activeTimer.update(0.016f);
        if (this.activeTimer.isFinished()) {
            // The debounce counter grows only once activeTimer has finished. Before that, elapsed
            // stays unchanged.
            GameConfig.elapsed += 0.016f;
            boolean backPressed = false;
            int i = 0;
            while (i < 5) {
                // The guard is checked per pointer. A touch that resets elapsed makes the
                // remaining pointers fail it in the same call.
                if (GameConfig.elapsed >= GameConfig.frameDelay) {
                    TouchInput.TouchPointer pointer = this.game.touchInput.pointers.get(i);
                    // While the popup is open it consumes input, and a confirmation here sets
                    // backPressed.
                    if (this.endPopup.active) {
                        this.endPopup.update(0.016f, camera);
                        if (this.endPopup.confirmed) {
                            backPressed = true;
                            GameConfig.elapsed = 0.0f;
                        }
                    } else {
                        // A pointer that is not down moves straight to the next index.
                        if (!pointer.down) {
                            ++i;
                            continue;
                        }
                        // The same y flip against 800 as in handleInput.
                        camera.unproject(this.touchPoint.set(pointer.x, 800 - pointer.y, 0.0f));
                        
                        Iterator widgetIter = this.scoreWidgets.iterator();
                        while (widgetIter.hasNext()) {
                            HudElement widget = (HudElement)widgetIter.next();
                            if (widget.containsTouch(this.touchPoint)) {
                                GameConfig.elapsed = 0.0f;
                                if (widget.name.contains("exit")) {
                                    backPressed = true;
                                } else {
                                    // The resurrect widget opens endPopup only on the dead screen
                                    // and only with enough credits. At stage 3 that means 300 or
                                    // more.
                                    if (widget.name.contains("resurrect") && this.gameMode == GameMode.DEAD_SCREEN && PlayerData.getFileData().credits >= this.currentStage * 100) {
                                        this.endPopup.active = true;
                                    }
                                }
                            }
                        }
                        
                        // continueDeadButton counts in either mode, while continueWinButton counts
                        // only on the win screen. Without a continue touch, the dead menu's exit
                        // button leaves.
                        if (!this.continueDeadButton.containsTouch(this.touchPoint) && !(this.gameMode == GameMode.WIN_SCREEN && this.continueWinButton.containsTouch(this.touchPoint))) {
                            if (this.exitDeadButton.containsTouch(this.touchPoint)) {
                                backPressed = true;
                            }
                        } else {
                            // Credits are saved before any transition, so a restart or reload
                            // starts with GameCounters.credits at 0.
                            collectCredits();
                            switch (this.phaseState) {
                            case Phase.RESTART: {
                                // Reloads the map of the saved world and level with a full reset,
                                // checks whether it is the tutorial, and returns to stage 0.
                                this.startLevel(GameConfig.mapFileName(PlayerData.getFileData().currentWorld, PlayerData.getFileData().currentLevel), true, true);
                                this.checkTutorial();
                                this.currentStage = 0;
                                break;
                            }
                            case Phase.NEXT_STAGE: {
                                // A finished non-infinite level saves and leaves. ADVANCED goes to
                                // the hangar, BEGINNER to the episode menu, and any other
                                // difficulty to stage select.
                                if (level.type != Level.LevelType.INFINITE) {
                                    PlayerData.saveFileData();
                                    if (PlayerData.getFileData().difficulty == SaveData.Difficulty.ADVANCED) {
                                        this.game.setScreen(new HangarScreen(this.game, null));
                                    } else if (PlayerData.getFileData().difficulty == SaveData.Difficulty.BEGINNER) {
                                        this.game.setScreen(new EpisodeMenuScreen(this.game));
                                    } else {
                                        this.game.setScreen(new StageSelectScreen(this.game));
                                    }
                                    this.currentStage = 0;
                                } else {
                                    // Infinite levels reload the same map with resetEnemies false,
                                    // so surviving allies return from the snapshot. The mode goes
                                    // back to INTRO behind the warp sound.
                                    this.startLevel(GameConfig.mapFileName(PlayerData.getFileData().currentWorld, PlayerData.getFileData().currentLevel), true, false);
                                    this.engineTrail.startCooldown();
                                    Assets.playSound("turbo");
                                    this.gameMode = GameMode.INTRO;
                                }
                                break;
                            }
                            case Phase.STORY_END: {
                                // Saves before the story screen takes over.
                                PlayerData.saveFileData();
                                this.game.setScreen(new StoryScreen(this.game));
                                this.currentStage = 0;
                                break;
                            }
                            default:
                                break;
                            }
                        }
                    }
                }
                ++i;
            }
            // Leaving always saves credits first. Since collectCredits zeroes the counter, a
            // second call in the same frame would add nothing.
            if (backPressed) {
                collectCredits();
                this.game.setScreen(new StageSelectScreen(this.game));
            }
        }
    }
    
    /**
     * Adds the session's credits to the save as a gathered-credits reward, then zeroes the counter
     * so they cannot be added twice.
     */
    private static void collectCredits() {
        PlayerData.getFileData().addReward(GameCounters.credits, SaveData.Reward.GATHERED_CREDITS);
        GameCounters.credits = 0;
    }
    
    /**
     * Fills the accuracy, credits and completion texts on the score menu from the counters and the
     * stage progress.
     */
    public final void updateResultLabels() {
        if (GameCounters.shotCount != 0) {
            // Example: 45 counted hits over 60 counted shots gives "75.00". With no counted shots
            // the label reads "0%" and no division happens.
            String accuracy = String.format("%.2f", new Object[]{Float.valueOf((float)GameCounters.hitCount / GameCounters.shotCount * 100.0f)});
            this.accuracyWidget.setText(accuracy + "%");
        } else {
            this.accuracyWidget.setText("0%");
        }
        // Credits are shown with a cent sign after the number.
        this.creditsWidget.setText(GameCounters.credits + "\u00a2");
        // A finished level counts its last stage as completed
        int finishedBonus = 0;
        // A finished level counts its last stage as completed.
        if (this.phaseState == Phase.STORY_END || this.phaseState == Phase.NEXT_STAGE) {
            finishedBonus = 1;
        }
        // Truncates toward zero. Example: stage 1 of 3 without the bonus is 1 / 3 * 100, which
        // shows "33%". Stage 2 with NEXT_STAGE gives 3 / 3, which shows "100%".
        String percentage = String.valueOf((int)((float)(this.currentStage + finishedBonus) / this.stageCount * 100.0f));
        int pct = Integer.parseInt(percentage);
        // Below 60 is red, 60 to 89 yellow, 90 to 97 orange, and 98 or more green.
        if (pct < 60) {
            this.completedWidget.fontColor = com.badlogic.gdx.graphics.Color.RED;
        } else if (pct < 90) {
            this.completedWidget.fontColor = com.badlogic.gdx.graphics.Color.YELLOW;
        } else if (pct < 98) {
            this.completedWidget.fontColor = com.badlogic.gdx.graphics.Color.ORANGE;
        } else {
            this.completedWidget.fontColor = com.badlogic.gdx.graphics.Color.GREEN;
        }
        this.completedWidget.setText(percentage + "%");
    }
    
    /**
     * Draws the result overlay: the fade, then the score menu, then the win or dead extras for the
     * current mode, then the popup.
     */
    public final void render(float delta) {
        camera.update();
        this.batch.setProjectionMatrix(camera.combined);
        // drawFade opens and closes the batch itself, so it must be called before begin here.
        this.drawFade();
        this.batch.begin();
        Iterator iter = this.scoreWidgets.iterator();
        while (iter.hasNext()) {
            ((HudElement)iter.next()).draw(delta, this.batch);
        }
        iter = this.scoreEffects.iterator();
        while (iter.hasNext()) {
            ((Animator)iter.next()).draw(this.batch, null);
        }
        // The dead and win lists are drawn only in their own mode, on top of the score menu that
        // both share.
        if (this.gameMode == GameMode.DEAD_SCREEN) {
            iter = this.deadWidgets.iterator();
            while (iter.hasNext()) {
                ((HudElement)iter.next()).draw(delta, this.batch);
            }
            iter = this.deadEffects.iterator();
            while (iter.hasNext()) {
                ((Animator)iter.next()).draw(this.batch, null);
            }
        }
        if (this.gameMode == GameMode.WIN_SCREEN) {
            iter = this.winWidgets.iterator();
            while (iter.hasNext()) {
                ((HudElement)iter.next()).draw(delta, this.batch);
            }
            iter = this.winEffects.iterator();
            while (iter.hasNext()) {
                ((Animator)iter.next()).draw(this.batch, null);
            }
        }
        this.batch.end();
        // Called after end(), so the popup draws outside this method's begin/end pair.
        this.endPopup.draw(delta, this.batch);
    }
    
    public final void drawFade() {
        // Example: with fadeTime 1.0 and fadeDuration 2.0, alpha is 0.5. From fadeTime 1.8 on,
        // alpha stays at 0.9.
        float alpha = Math.min(this.fadeTime / this.fadeDuration, 0.9f);
        com.badlogic.gdx.graphics.g2d.Sprite fadeFrame = this.fadeAnimation.getKeyFrame(0.0f);
        // The frame's tint is reset on every draw, replacing the fixed 0.9 set in the constructor.
        fadeFrame.setColor(1.0f, 1.0f, 1.0f, alpha);
        this.batch.begin();
        fadeFrame.draw(this.batch);
        this.batch.end();
    }
    
    /**
     * Draws the HUD images, then each HUD widget with the level-type extras, then the hit flash
     * labels, all inside one batch.
     */
    public final void renderHud(float delta) {
        camera.update();
        this.batch.setProjectionMatrix(camera.combined);
        this.batch.begin();
        
        Iterator effectIter = this.hudEffects.iterator();
        while (effectIter.hasNext()) {
            ((Animator)effectIter.next()).draw(this.batch, null);
        }
        
        // The flash labels are drawn when the widget iterator runs out, just before the batch
        // ends.
        Iterator widgetIter = this.hudWidgets.iterator();
        while (true) {
            if (!widgetIter.hasNext()) {
                int flashIdx = 0;
                while (flashIdx < hitFlashes.size()) {
                    Tile tile = hitFlashes.get(flashIdx);
                    // Fully transparent flashes are skipped.
                    if (tile.color.a > 0.0f) {
                        // The shared font's colour is saved and restored, so other text drawn with
                        // this font keeps its colour.
                        com.badlogic.gdx.graphics.Color previousColor = Assets.veryHugeFontAlt.getCache().getColor();
                        Assets.veryHugeFontAlt.setColor(tile.color);
                        float textX = tile.x + tile.padding;
                        float textY = tile.y + tile.offsetY;
                        // The label's x is shifted by padding, and its y rises by offsetY as
                        // update ages it.
                        String text = tile.label + (tile.visible?"\u00a2":"");
                        // 600 is unitScale * 6, the same divisor used to size debugCamera. The "¢"
                        // suffix is added only when tile.visible is set.
                        Assets.veryHugeFontAlt.draw(this.batch, text, textX * 600.0f, textY * 600.0f);
                        Assets.veryHugeFontAlt.setColor(previousColor);
                    }
                    ++flashIdx;
                }
                
                this.batch.end();
                return;
            }
            HudElement widget = (HudElement)widgetIter.next();
            // The shield bar is hidden when the player has no working shield
            if ((playerShip.shield == null || playerShip.shield.initialLife <= 0.0f) && widget.name.equals("hud_shield")) {
                continue;
            }
            
            // BOSS levels draw one life bar per boss by index. ALLY levels draw one per ally.
            // COUNTDOWN levels show level.duration minus elapsedTime, so 30 minus 12.5 reads
            // "17.50".
            widget.draw(delta, this.batch);
            if (level.type == Level.LevelType.BOSS) {
                int bar = 0;
                while (bar < bossList.size()) {
                    enemyLifeBars.get(bar).draw(delta, this.batch);
                    ++bar;
                }
            } else if (level.type != Level.LevelType.ALLY) {
                if (level.type == Level.LevelType.COUNTDOWN) {
                    float remaining = level.duration - this.elapsedTime;
                    this.countdownWidget.setText(String.format("%.02f", Float.valueOf(remaining)));
                    this.countdownWidget.draw(delta, this.batch);
                }
            } else {
                int bar = 0;
                while (bar < allyEnemies.size()) {
                    enemyLifeBars.get(bar).draw(delta, this.batch);
                    ++bar;
                }
            }
        }
    }
    
    /**
     * Adds only to timedProjectiles. The projectile is neither updated by the projectiles loop nor
     * counted as a shot.
     */
    public static void addProjectile(Projectile projectile) {
        timedProjectiles.add(projectile);
    }
    
    /**
     * countShot adds to GameCounters.shotCount, the denominator of the accuracy on the result
     * screen.
     */
    public static void addProjectile(Projectile projectile, boolean countShot) {
        projectiles.add(projectile);
        if (countShot) {
            ++GameCounters.shotCount;
        }
    }
    
    /**
     * Takes index 0 until the list is empty. Each removal is immediate, so no death effect plays
     * and no hit is counted. The timed list is then emptied as well.
     */
    public static void clearProjectiles() {
        while (projectiles.size() > 0) {
            removeProjectile(projectiles.get(0), true);
        }
        timedProjectiles.clear();
    }
    
    /**
     * With immediate false, the death animation and sound play if one is set, and a player
     * projectile counts as a hit. With immediate true the projectile just leaves the list and its
     * body goes to PhysicsWorld.queueRemoval.
     */
    public static void removeProjectile(Projectile projectile, boolean immediate) {
        if (!immediate) {
            if (projectile.death != null) {
                Animator death = new Animator(projectile.death);
                death.posX = (projectile.body.getPosition().x * 100.0f);
                death.posY = (projectile.body.getPosition().y * 100.0f);
                effects.add(death);
                Assets.playSound(projectile.soundHit);
            }
            PhysicsWorld.queueRemoval(projectile.body);
            projectiles.remove(projectile);
            if (projectile.isPlayer) {
                ++GameCounters.hitCount;
            }
        } else {
            PhysicsWorld.queueRemoval(projectile.body);
            projectiles.remove(projectile);
        }
    }
    
    /**
     * A hit on a ship with shield life left plays the shield's hit animation and sound. Otherwise
     * the projectile's own death animation plays, if it has one. In both cases the projectile is
     * removed, and a player projectile counts as a hit.
     */
    public static void onProjectileHit(Projectile projectile, Ship ship) {
        if (ship.shield != null && ship.shield.life > 0.0f) {
            Animator hit = new Animator(ship.shield.anmProjectileHit, true);
            hit.clip.playMode = com.badlogic.gdx.graphics.g2d.Animation.PlayMode.NORMAL;
            hit.posX = (projectile.body.getPosition().x * 100.0f);
            hit.posY = (projectile.body.getPosition().y * 100.0f);
            effects.add(hit);
            Assets.playSound(ship.shield.sndHit);
        } else if (projectile.death != null) {
            Animator death = new Animator(projectile.death);
            death.posX = (projectile.body.getPosition().x * 100.0f);
            death.posY = (projectile.body.getPosition().y * 100.0f);
            effects.add(death);
            Assets.playSound(projectile.soundHit);
        }
        PhysicsWorld.queueRemoval(projectile.body);
        projectiles.remove(projectile);
        if (projectile.isPlayer) {
            ++GameCounters.hitCount;
        }
    }
    
    /**
     * Plays the death effect and counts a player hit like a hit does. Unlike onProjectileHit, it
     * neither queues the body nor takes the projectile out of the list.
     */
    public static void onProjectileMiss(Projectile projectile) {
        if (projectile.death != null) {
            Animator death = new Animator(projectile.death);
            death.posX = (projectile.body.getPosition().x * 100.0f);
            death.posY = (projectile.body.getPosition().y * 100.0f);
            effects.add(death);
            Assets.playSound(projectile.soundHit);
        }
        if (projectile.isPlayer) {
            ++GameCounters.hitCount;
        }
    }
    
    /**
     * With useShip set, the shield animation is centred on the ship instead of the projectile.
     * This overload plays effects and counts hits but leaves the projectile in the list.
     */
    public static void onProjectileHit(Projectile projectile, Ship ship, boolean useShip) {
        if (ship.shield != null && ship.shield.life > 0.0f) {
            Animator hit = new Animator(ship.shield.anmProjectileHit, true);
            hit.clip.playMode = com.badlogic.gdx.graphics.g2d.Animation.PlayMode.NORMAL;
            if (!useShip) {
                hit.posX = (projectile.body.getPosition().x * 100.0f);
                hit.posY = (projectile.body.getPosition().y * 100.0f);
            } else {
                hit.posX = (ship.body.getPosition().x * 100.0f);
                hit.posY = (ship.body.getPosition().y * 100.0f);
            }
            effects.add(hit);
            Assets.playSound(ship.shield.sndHit);
        } else if (projectile.death != null) {
            Animator death = new Animator(projectile.death);
            death.posX = (projectile.body.getPosition().x * 100.0f);
            death.posY = (projectile.body.getPosition().y * 100.0f);
            effects.add(death);
            Assets.playSound(projectile.soundHit);
        }
        if (projectile.isPlayer) {
            ++GameCounters.hitCount;
        }
    }
    
    /**
     * Takes a ship out of play. The list is chosen by ship.player: true means allyEnemies, false
     * means enemies. The ship is also dropped from bossEnemies and BossManager, and its body goes
     * to PhysicsWorld.queueRemoval. Only ships flagged killed get death spawns, effects, drops and the
     * death sound. The other removals are silent.
     */
    public final void removeEnemy(Ship ship) {
        ArrayList<Ship> targetList;
        // The list is chosen by the ship's player flag, and any spawnOnDeath ship joins the same
        // list.
        if (!ship.player) {
            targetList = enemies;
        } else {
            targetList = allyEnemies;
        }
        if (ship.isDead()) {
            if (ship.spawnOnDeath != null) {
                // The body position is scaled by 100 before being passed to createShip as the
                // spawn point.
                Vector2 position = ship.body.getPosition().scl(100.0f);
                Ship spawnedShip = Factory.createShip(ship.spawnOnDeath, position, "spawnOnDeath");
                // The new ship starts the dead ship's spawnOnDeathRoute at index 0.
                BossManager.setRoute(spawnedShip, ship.spawnOnDeathRoute, 0);
                targetList.add(spawnedShip);
                if (spawnedShip.boss) {
                    bossEnemies.add(spawnedShip);
                }
            }
            if (ship.deathAnimation != null) {
                Animator death = new Animator(ship.deathAnimation);
                death.posX = (ship.body.getPosition().x * 100.0f);
                death.posY = (ship.body.getPosition().y * 100.0f);
                effects.add(death);
            }
            // The death weapon fires once and then advances by 1.0 in the same call.
            if (ship.deathWeapon != null) {
                ship.deathWeapon.tryfire();
                ship.deathWeapon.update(1.0f);
            }
            // Drops may be null or empty. Only a non-empty result is added to items.
            ArrayList<Item> drops = itemDropper.rollDrops(ship);
            if (drops != null && drops.size() > 0) {
                items.addAll(drops);
            }
            // Removed from its own list and from bossEnemies, its body queued for physics removal,
            // and its route dropped from BossManager.
            targetList.remove(ship);
            bossEnemies.remove(ship);
            PhysicsWorld.queueRemoval(ship.body);
            BossManager.remove(ship);
            Assets.playSound(ship.deathSound);
            // A destroyed boss takes all its non-boss companions with it
            if (ship.boss) {
                int i = 0;
                while (i < targetList.size()) {
                    Ship otherShip = targetList.get(i);
                    if (ship != otherShip && !otherShip.boss) {
                        removeEnemy(otherShip);
                        // Each companion removal shrinks the list, so i is lowered to revisit the
                        // entry that shifted down. Companions that are not dead take the silent
                        // branch.
                        --i;
                    }
                    ++i;
                }
            }
        } else {
            // Same removal as the killed path, with no spawn, effect, drop or sound.
            targetList.remove(ship);
            bossEnemies.remove(ship);
            PhysicsWorld.queueRemoval(ship.body);
            BossManager.remove(ship);
        }
    }
    
    /**
     * Syncs the pause-menu button animations with saved settings. A resources.selectedKind value
     * outside 0 to 2 leaves the weapon buttons unchanged.
     */
    private void updateMenuLabels() {
        // Each toggle shows the saved value, so it reflects changes made from handleInput's
        // buttons and keys.
        if (PlayerData.getFileData().autoFireEnabled) {
            this.autofireButton.setAnimation("menu_autofire_on");
        } else {
            this.autofireButton.setAnimation("menu_autofire_off");
        }
        if (PlayerData.getFileData().soundEnabled) {
            this.soundButton.setAnimation("menu_sound_on");
        } else {
            this.soundButton.setAnimation("menu_sound_off");
        }
        if (PlayerData.getFileData().musicEnabled) {
            this.musicButton.setAnimation("menu_music_on");
        } else {
            this.musicButton.setAnimation("menu_music_off");
        }
        if (PlayerData.getFileData().vibrationEnabled) {
            this.vibrationButton.setAnimation("menu_vibration_on");
        } else {
            this.vibrationButton.setAnimation("menu_vibration_off");
        }
        switch (PlayerData.getFileData().resources.selectedKind) {
        case 0: {
            this.rocketsButton.setAnimation("buttonhelp_on_rockets");
            this.missileButton.setAnimation("buttonhelp_off_missile");
            this.plasmaButton.setAnimation("buttonhelp_off_plasma");
            break;
        }
        case 1: {
            this.rocketsButton.setAnimation("buttonhelp_off_rockets");
            this.missileButton.setAnimation("buttonhelp_on_missile");
            this.plasmaButton.setAnimation("buttonhelp_off_plasma");
            break;
        }
        case 2: {
            this.rocketsButton.setAnimation("buttonhelp_off_rockets");
            this.missileButton.setAnimation("buttonhelp_off_missile");
            this.plasmaButton.setAnimation("buttonhelp_on_plasma");
            break;
        }
        default:
            break;
        }
    }
}
