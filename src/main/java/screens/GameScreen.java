/*
 * Runs one level of play on top of the shared world object in components.GameScreen, most of whose
 * lists and cameras are static fields that this screen reads and changes. render advances the game
 * in fixed 16 ms steps and then draws the frame once with drawScene. Each step moves gameMode
 * between states: INTRO, PLAYING, STAGE_CLEARED, then either INTRO for the next stage or
 * WIN_SCREEN, and DEAD_SCREEN on death, which can return to PLAYING through the continue popup.
 * drawScene draws by the current mode, with the engine trail's phase deciding the background fade.
 */
package screens;

import boss.ai.BossController;
import boss.ai.BossManager;
import boss.ai.Pools;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.katacombstudios.invaders.InvadersGame;
import components.Effect;
import components.EngineTrail;
import components.GameCounters;
import components.GameScreen.GameMode;
import static components.GameScreen.GameMode.*;
import components.GameScreen.Phase;
import components.InputController.TutorialStep;
import components.Item;
import components.ItemDropper;
import components.MissileGuidance;
import components.PhysicsWorld;
import components.Ship;
import components.SpriteRenderer;
import components.StatusBars;
import app.core.BaseAction;
import app.core.Scene;
import app.game.Animator;
import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import loaders.Level;
import playerdata.PlayerData;
import popup.QuestPopup;
import app.upgrades.ProgressTables;

public class GameScreen extends ScreenAdapter {
    /**
     * Time left over from the last frame that was too short for a full 16 ms step; render adds it
     * to the next frame's dt.
     */
    float accumulator;
    InvadersGame game;
    SpriteBatch batch;
    com.badlogic.gdx.math.Vector3 touchPoint;
    OrthographicCamera camera;
    /**
     * Holds the level's state; its static members (enemies, playerShip, level, cameras) are used
     * through the class name all over this file.
     */
    components.GameScreen world;
    private ShapeRenderer shapeRenderer;

    public GameScreen(final InvadersGame game) {
        // Runs before the camera is built, so the camera size and centre use the current
        // GameConfig screen size.
        GameConfig.updateScreenSize();
        this.shapeRenderer = new ShapeRenderer();
        this.game = game;
        this.batch = new SpriteBatch();
        this.touchPoint = new com.badlogic.gdx.math.Vector3();
        this.camera = new OrthographicCamera(GameConfig.screenWidth, GameConfig.screenHeight);
        // Centring the camera on half the screen puts the world origin at the bottom-left corner.
        this.camera.position.set(GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 0.0f);
        String mapFileName = GameConfig.mapFileName(PlayerData.getFileData().currentWorld, PlayerData.getFileData().currentLevel);
        // The infinite stage (level 12) counts its waves from killCount, so it starts at wave 1.
        if (PlayerData.getFileData().currentLevel == 12) {
            GameCounters.killCount = 0;
        }
        this.world = new components.GameScreen(game, mapFileName);
    }

    /**
     * Draws one frame in layers: trail background and fade, then ships, effects, items,
     * projectiles and bosses, then the bomb, then the mode's HUD, then debug outlines. Several
     * branches switch the batch's projection, so it is reset at the start of every frame.
     */
    private void drawScene(float dt) {
        com.badlogic.gdx.graphics.GL20 gl = Gdx.gl;
        gl.glClearColor(0,0.05f,0.1f,1);
        gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT);
        components.GameScreen world = this.world;
        // CONTROLS and STAGE_CLEARED leave the batch on the HUD camera, so the scene camera must
        // be set again here every frame.
        world.batch.setProjectionMatrix(components.GameScreen.sceneCamera.combined);
        EngineTrail engineTrail = world.engineTrail;
        ShapeRenderer shapeRenderer = world.shapes;
        SpriteBatch batch = world.batch;
        // During COOLDOWN and WARP the screen darkens and the particles are drawn; in any other
        // phase the dark overlay fades back out.
        switch (engineTrail.phase) {
            case COOLDOWN:
            case WARP: {
                // progress grows by the frame time and is the overlay's alpha, so the screen goes
                // darker each frame; after 0.5 s of frames it is 0.5.
                engineTrail.progress += dt;
                batch.begin();
                engineTrail.currentPath.draw(batch, null);
                engineTrail.nextPath.draw(batch, null);
                batch.end();
                Gdx.gl.glEnable(com.badlogic.gdx.graphics.GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(com.badlogic.gdx.graphics.GL20.GL_SRC_ALPHA,com.badlogic.gdx.graphics.GL20.GL_ONE_MINUS_SRC_ALPHA);
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                shapeRenderer.setColor(0, 0, 0, engineTrail.progress);
                shapeRenderer.rect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                shapeRenderer.end();
                Gdx.gl.glDisable(com.badlogic.gdx.graphics.GL20.GL_BLEND);
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                for (int i = 0; i < engineTrail.particleCount; ++i) {
                    EngineTrail.Particle particle = engineTrail.particles.get(i);
                    // The 0.7 is taken from the particle's own Color in place and clamp keeps it
                    // at least 0, so the drop carries over between frames: an alpha of 1 becomes
                    // 0.3, then 0.
                    if (engineTrail.phase == EngineTrail.Phase.WARP) {
                        Color color = particle.color;
                        color.r -= 0.0f;
                        color.g -= 0.0f;
                        color.b -= 0.0f;
                        color.a -= 0.7f;
                        shapeRenderer.setColor(color.clamp());
                    } else {
                        shapeRenderer.setColor(particle.color);
                    }
                    // Each particle is a vertical line from its position up by wobble, with scale
                    // as the line width.
                    shapeRenderer.rectLine(particle.position.x, particle.position.y, particle.position.x, particle.position.y + particle.wobble, particle.scale);
                }
                shapeRenderer.end();
                break;
            } default: {
                // Fades six times faster than it darkened: a progress of 0.6 drops to 0.504 after
                // a 16 ms frame, and reaches 0 in 0.1 s.
                engineTrail.progress -= dt * 6.0f;
                batch.begin();
                engineTrail.currentPath.draw(batch, null);
                engineTrail.nextPath.draw(batch, null);
                batch.end();
                Gdx.gl.glEnable(com.badlogic.gdx.graphics.GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(com.badlogic.gdx.graphics.GL20.GL_SRC_ALPHA,com.badlogic.gdx.graphics.GL20.GL_ONE_MINUS_SRC_ALPHA);
                // Keeps the alpha from going below zero once the fade-out is done.
                engineTrail.progress = Math.max(engineTrail.progress, 0.0f);
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                shapeRenderer.setColor(0, 0, 0, engineTrail.progress);
                shapeRenderer.rect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                shapeRenderer.end();
                Gdx.gl.glDisable(com.badlogic.gdx.graphics.GL20.GL_BLEND);
                batch.begin();
                // Drawn after the overlay, so the left paths are not darkened by it.
                for (Animator path : engineTrail.leftPaths) {
                    path.draw(batch, null);
                }
                batch.end();
            }
        }
        world.batch.begin();
        // Enemies, their health bars and freeze overlays are drawn only once the trail's countdown
        // has finished.
        if (world.engineTrail.countdown.isFinished()) {
            for (int i = 0; i < components.GameScreen.enemies.size(); ++i) {
                Ship ship = components.GameScreen.enemies.get(i);
                ship.draw(world.batch);
                // The batch is ended before the health bar and begun again after it, so it is
                // drawing again for the next ship and for the draws after this loop.
                world.batch.end();
                StatusBars statusBars = world.hudRenderer;
                float barHalfWidth = statusBars.barWidth / 2.0f;
                float barHalfHeight = statusBars.barHeight / 2.0f;
                // Bars are shown only for damaged ships with more than 50 max life that are
                // neither bosses nor cloaked.
                if (ship.maxLife > 50 && ship.life < ship.maxLife && !ship.boss && !ship.cloaked) {
                    Vector2 bodyPosition = ship.body.getPosition();
                    float life = ship.life;
                    float maxLife = ship.maxLife;
                    Vector2 vertex = Pools.vectorPool.obtain();
                    ((PolygonShape) ship.body.getFixtureList().get(0).getShape()).getVertex(0, vertex);
                    // Raises the bar above the ship by one and a half times the first vertex's
                    // height: a vertex at y -0.2 with scaleY 1 gives 0.2 * 600 * 1.5 = 180.
                    float barLift = Math.abs(vertex.y) * (GameConfig.scaleY * 600.0f) * 1.5f;
                    // Centres the bar on the body in x and lifts it by barLift; the body position
                    // is scaled by 600 and the screen scale.
                    statusBars.drawSegments(bodyPosition.x * 100.0f * 6.0f * GameConfig.scaleX - barHalfWidth, bodyPosition.y * 100.0f * 6.0f * GameConfig.scaleY + barLift - barHalfHeight / 2.0f, barHalfWidth, barHalfHeight, 1, life, maxLife, null, Color.RED, Color.GREEN);
                }
                world.batch.begin();
                // While enemies are frozen, each one gets the freeze animation drawn over it,
                // chosen by freezeElapsed.
                if (ItemDropper.enemiesFrozen) {
                    // the freeze overlay blinks: hidden in [0.2, 0.4), [0.6, 0.8) and [1.0, 1.2)
                    float blinkTime = ItemDropper.freezeTimeLeft();
                    boolean hidden = blinkTime >= 0.2f && (blinkTime < 0.4f || blinkTime >= 0.6f && (blinkTime < 0.8f || blinkTime >= 1.0f && blinkTime < 1.2f));
                    if (!hidden) {
                        float freezeTime = ItemDropper.freezeElapsed;
                        float halfWidth;
                        float halfHeight;
                        // getClass() == matches that exact class only. A subclass of AtlasSprite takes the
                        // else branch.
                        if (ship.aliveAnimation.getKeyFrame(ship.stateTime).getClass() == com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite.class) {
                            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite region = (com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite) ship.aliveAnimation.getKeyFrame(ship.stateTime);
                            // originalWidth is an int, so the halving truncates: 33 gives 16,
                            // where the else branch would give 16.5.
                            halfWidth = region.getAtlasRegion().originalWidth / 2;
                            halfHeight = region.getAtlasRegion().originalHeight / 2;
                        } else {
                            halfWidth = ship.aliveAnimation.getKeyFrame(ship.stateTime).getWidth() / 2.0f;
                            halfHeight = ship.aliveAnimation.getKeyFrame(ship.stateTime).getHeight() / 2.0f;
                        }
                        // The frame is centred on the body position scaled by 100, then moved by
                        // the ship's own offsets.
                        float drawX = ship.body.getPosition().x * 100.0f - halfWidth + ship.offsetX;
                        float drawY = ship.body.getPosition().y * 100.0f - halfHeight + ship.offsetY;
                        SpriteRenderer.draw(world.batch, ship.freezeAnimation.getKeyFrame(freezeTime), drawX, drawY);
                    }
                }
            }
        }
        // allyEnemies may be null, so it is checked before use; enemies and projectiles are not
        // checked.
        if (components.GameScreen.allyEnemies != null) {
            for (int i = 0; i < components.GameScreen.allyEnemies.size(); ++i) {
                components.GameScreen.allyEnemies.get(i).draw(world.batch);
            }
        }
        // The player ship is drawn after enemies and allies, so it sits on top of them.
        components.GameScreen.playerShip.draw(world.batch);
        // Clears any shader left on the batch by the ship draws, so effects, items and later draws
        // use the default one.
        world.batch.setShader(null);
        for (Animator animator : components.GameScreen.effects) {
            animator.draw(world.batch, null);
        }
        for (int i = 0; i < world.items.size(); ++i) {
            Item item = world.items.get(i);
            float halfWidth;
            float halfHeight;
            // The item's frame is chosen by item.age, and its size is taken the same way as for
            // the freeze overlay above.
            if (item.animation.getKeyFrame(item.age).getClass() == com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite.class) {
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite region = (com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite) item.animation.getKeyFrame(item.age);
                halfWidth = region.getAtlasRegion().originalWidth / 2;
                halfHeight = region.getAtlasRegion().originalHeight / 2;
            } else {
                halfWidth = item.animation.getKeyFrame(item.age).getWidth() / 2.0f;
                halfHeight = item.animation.getKeyFrame(item.age).getHeight() / 2.0f;
            }
            // Items are centred on their body, scaled by 100, with no offset, and drawn at 0.8
            // through drawAligned.
            float drawX = item.body.getPosition().x * 100.0f - halfWidth;
            float drawY = item.body.getPosition().y * 100.0f - halfHeight;
            SpriteRenderer.drawAligned(world.batch, item.animation.getKeyFrame(item.age), drawX, drawY, false, 0.8f, true);
        }
        // Projectiles and then boss enemies are drawn last in this batch, on top of ships, effects
        // and items.
        for (int i = 0; i < components.GameScreen.projectiles.size(); ++i) {
            components.GameScreen.projectiles.get(i).render(world.batch);
        }
        for (int i = 0; i < components.GameScreen.bossEnemies.size(); ++i) {
            components.GameScreen.bossEnemies.get(i).draw(world.batch);
        }
        world.batch.end();
        EngineTrail trail = world.engineTrail;
        SpriteBatch trailBatch = world.batch;
        // Right paths are shown in every phase but COOLDOWN, and they sit above the ships.
        if (trail.phase != EngineTrail.Phase.COOLDOWN) {
            trailBatch.begin();
            for (Animator path : trail.rightPaths) {
                path.draw(trailBatch, null);
            }
            trailBatch.end();
        }
        MissileGuidance bomb = world.bomb;
        SpriteBatch bombBatch = world.batch;
        // The bomb body is drawn in its own batch pass only while the bomb is active.
        if (bomb.active) {
            bombBatch.begin();
            bomb.body.draw(bombBatch, null);
            bombBatch.end();
        }
        // After the bomb is disabled its indicator plays to the end, and then disabled is cleared
        // so this block stops running.
        if (bomb.disabled) {
            if (!bomb.indicator.isFinished()) {
                Effect indicator = bomb.indicator;
                // Ends the batch if it is still drawing, since begin on a batch that is already
                // drawing throws in libGDX.
                if (bombBatch.isDrawing()) {
                    bombBatch.end();
                }
                bombBatch.begin();
                com.badlogic.gdx.graphics.g2d.Sprite sprite = indicator.animation.getKeyFrame(indicator.elapsed);
                // Stretches the indicator frame to a 1280 by 800 area drawn from the origin.
                sprite.setSize(1280.0f, 800.0f);
                switch (indicator.type) {
                    case FIRST: {
                        // progress is a percentage. At 25 FIRST uses 0.75 and SECOND uses
                        // 0.25.
                        bombBatch.setColor(1f, 1f, 1f, 1.0f - indicator.progress / 100.0f);
                        sprite.setColor(1.0f, 1.0f, 1.0f, 1.0f - indicator.progress / 100.0f);
                        break;
                    }
                    case SECOND: {
                        bombBatch.setColor(1f, 1f, 1f, indicator.progress / 100.0f);
                        sprite.setColor(1.0f, 1.0f, 1.0f, indicator.progress / 100.0f);
                        break;
                    }
                    default:
                        break;
                }
                sprite.draw(bombBatch);
                bombBatch.end();
                // Sets the batch colour back to opaque white, or the fade would carry into every
                // later draw on this batch.
                bombBatch.setColor(1f, 1f, 1f, 1.0f);
            } else {
                bomb.disabled = false;
            }
        }
        // HUD layer by mode; INTRO is not listed and draws no HUD.
        switch (world.gameMode) {
            case PLAYING: {
                world.renderHud(dt);
                world.hudRenderer.draw();
                world.batch.begin();
                world.textCenter.draw(dt, world.batch);
                world.batch.end();
                break;
            }
            // The pause view draws the HUD, then the pause widgets and effects with the HUD
            // camera, then the end popup over them.
            case CONTROLS: {
                world.renderHud(dt);
                world.hudRenderer.draw();
                components.GameScreen.camera.update();
                world.batch.setProjectionMatrix(components.GameScreen.camera.combined);
                world.batch.begin();
                for (HudElement widget : world.pauseWidgets) {
                    widget.draw(dt, world.batch);
                }
                for (Animator animator : world.pauseEffects) {
                    animator.draw(world.batch, null);
                }
                world.batch.end();
                world.endPopup.draw(dt, world.batch);
                break;
            }
            case WIN_SCREEN: {
                world.render(dt);
                break;
            }
            // The fade is drawn at once, the result screen only once fadeDone is set in render,
            // and the continue popup on top while it is active.
            case DEAD_SCREEN: {
                world.drawFade();
                if (world.fadeDone) {
                    world.render(dt);
                }
                QuestPopup continuePopup = world.continuePopup;
                if (continuePopup != null && continuePopup.active) {
                    continuePopup.draw(dt, world.batch);
                }
                break;
            }
            case STAGE_CLEARED: {
                // On the first frame after a clear, while the countdown runs, the player's max
                // speed and engine animation are saved, and the ship gets the turbo engine, no
                // effects and max speed 40. The null check stops a second save over the turbo
                // animation; render sets it back to null when the next stage starts.
                if (!world.engineTrail.countdown.isFinished() && world.savedEngineAnimation == null) {
                    world.savedMaxSpeed = components.GameScreen.playerShip.maxSpeed;
                    world.savedEngineAnimation = components.GameScreen.playerShip.engineAnimation;
                    components.GameScreen.playerShip.engineAnimation = Assets.animations.get("engine_turbo");
                    components.GameScreen.playerShip.effects.clear();
                    components.GameScreen.playerShip.maxSpeed = 40.0f;
                }
                world.batch.setProjectionMatrix(components.GameScreen.camera.combined);
                world.batch.begin();
                world.textCenter.draw(dt, world.batch);
                world.batch.end();
                break;
            }
            case TUTORIAL: {
                world.renderHud(dt);
                world.hudRenderer.draw();
                world.batch.begin();
                for (HudElement widget : world.menuButtons) {
                    widget.draw(dt, world.batch);
                }
                world.batch.end();
                break;
            }
            default:
                break;
        }
        // In debug mode the physics bodies are drawn with the debug camera, and the mode's widgets
        // get their outlines.
        if (GameConfig.debug) {
            components.GameScreen.debugCamera.update();
            world.debugRenderer.render(PhysicsWorld.world, components.GameScreen.debugCamera.combined);
            switch (world.gameMode) {
                case CONTROLS: {
                    for (HudElement widget : world.hudWidgets) {
                        widget.drawOutline(world.shapes);
                    }
                    for (HudElement widget : world.pauseWidgets) {
                        widget.drawOutline(world.shapes);
                    }
                    break;
                }
                case WIN_SCREEN:
                case DEAD_SCREEN: {
                    for (HudElement widget : world.scoreWidgets) {
                        widget.drawOutline(world.shapes);
                    }
                    break;
                }
                // With no break here, TUTORIAL goes on into the PLAYING case, so it outlines the
                // menu buttons and then the HUD widgets too.
                case TUTORIAL: {
                    for (HudElement widget : world.menuButtons) {
                        widget.drawOutline(world.shapes);
                    }
                }
                case PLAYING: {
                    for (HudElement widget : world.hudWidgets) {
                        widget.drawOutline(world.shapes);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        world.batch.begin();
        world.batch.end();
    }

    @Override
    public final void render(float dt) {
        // Caps the frame time at 0.5 s, so a long pause does not become a burst of steps. With
        // 0.005 left over and dt 0.03, frameTime is 0.035: two steps run, leaving 0.003 for the
        // next frame.
        float frameTime = this.accumulator + dt;
        if (frameTime > 0.5f) {
            frameTime = 0.5f;
        }
        // fixed 16 ms steps, at most 10 per frame
        for (int iterations = 0; frameTime > 0.016f && iterations < 10; ++iterations) {
            components.GameScreen world = this.world;
            // The current scene is advanced by the same fixed step before the game state.
            Scene.current().advance(0.016f);
            // Credits and stage counters are set again on each step, so the widgets follow changes
            // made during it.
            world.moneyWidget.setText(GameCounters.credits + "\u00a2");
            if (components.GameScreen.level.type == Level.LevelType.INFINITE) {
                // Infinite levels show the wave within a block of five from killCount: a killCount
                // of 7 shows 3/5.
                world.stageWidget.setText((GameCounters.killCount % 5 + 1) + "/" + 5);
            } else {
                world.stageWidget.setText((world.currentStage + 1) + "/" + world.stageCount);
            }
            // The active timer is the stage timer after a death or a win; before either it may be
            // null.
            if (world.activeTimer != null) {
                world.activeTimer.update(0.016f);
            }
            switch (world.gameMode) {
                case INTRO: {
                    // paused is used here as a once-only flag, so the turbo sound plays on the
                    // first intro step and not again.
                    if (!world.paused) {
                        Assets.playSound("turbo");
                        world.paused = true;
                    }
                    world.engineTrail.update(0.016f);
                    components.GameScreen.playerShip.update(0.016f);
                    world.checkTutorial();
                    break;
                }
                case PLAYING: {
                    world.elapsedTime += 0.016f;
                    world.inputController.handleInput();
                    world.update();
                    // A normal level is cleared when no enemies and no items are left; a COUNTDOWN
                    // level is cleared once elapsedTime reaches the level duration, whatever is
                    // still alive.
                    boolean cleared = components.GameScreen.enemies.size() <= 0 && world.items.size() <= 0 && components.GameScreen.level.type != Level.LevelType.COUNTDOWN || (components.GameScreen.level.type == Level.LevelType.COUNTDOWN && world.elapsedTime >= components.GameScreen.level.duration);
                    if (cleared) {
                        world.gameMode = GameMode.STAGE_CLEARED;
                        // spawnPosition is in pixels and physics positions are in units of 100 pixels
                        // elsewhere in this file, so a target at (640, 400) becomes (6.4, 4.0).
                        Vector2 vector = Pools.vectorPool.obtain().set(world.spawnPosition);
                        vector.x /= 100.0f;
                        vector.y /= 100.0f;
                        // Registers a "seek" controller for the player ship toward the spawn
                        // point; it is removed with BossManager.remove when the next stage starts.
                        BossManager.enemies.add(new BossController(components.GameScreen.playerShip, "seek", vector, null));
                        world.engineTrail.startWarp();
                        Assets.playSound("turbo");
                        world.textCenter.setText(Assets.translate("STAGE") + " " + (world.currentStage + 1) + " " + Assets.translate("COMPLETED"));
                        world.textCenter.font.getData().setScale(1.5f, 1.5f);
                        world.textCenter.startPulse();
                        // Projectiles, spawners, enemies, bosses and items are all cleared at
                        // once, so nothing left over can hit the player during the warp.
                        components.GameScreen.clearProjectiles();
                        components.GameScreen.spawner.active = false;
                        components.GameScreen.altSpawner.active = false;
                        // killCount goes up once for each cleared stage; STAGE_CLEARED and the
                        // infinite stage widget read their wave from it.
                        GameCounters.killCount++;
                        components.GameScreen.enemies.clear();
                        components.GameScreen.bossEnemies.clear();
                        components.GameScreen.spawnedEnemies.clear();
                        world.items.clear();
                        break;
                    }
                    // The rest of this case runs only on the step when the player ship is dead or
                    // the ally is defeated.
                    if (!components.GameScreen.playerShip.isDead() && !components.GameScreen.isAllyDefeated()) break;
                    if (world.currentStage == 0) {
                        world.resurrectLabel.visible = false;
                    } else {
                        world.resurrectLabel.visible = true;
                        // The resurrect price is the stage index times 100: on stage 3 the label
                        // reads RESURRECT 300¢. There is no price at stage 0, so the label is
                        // hidden.
                        world.resurrectLabel.setText(Assets.translate("RESURRECT") + " " + world.currentStage * 100 + "\u00a2");
                    }
                    // Runs only while resultCode is 0 and raises it, so at most one continue popup
                    // is built while resultCode stays above 0, and only if the scene has an active
                    // action.
                    if (world.resultCode == 0) {
                        world.resultCode++;
                        int actionIndex = Scene.current().findActiveIndex();
                        if (actionIndex >= 0) {
                            BaseAction action = Scene.current().actions.get(actionIndex);
                            world.continuePopup = new QuestPopup(Assets.translate("AD_CONTINUE_TITLE"), Assets.translate("AD_CONTINUE_DESCRIPTION"), action);
                        }
                    }
                    // GameConfig.lossCount counts losses up to maxLives. Reaching that value calls
                    // onShow on the scene and starts the count again from 0.
                    if (GameConfig.lossCount >= GameConfig.maxLives) {
                        Scene.current().onShow();
                        GameConfig.lossCount = 0;
                    } else {
                        GameConfig.lossCount = GameConfig.lossCount + 1;
                    }
                    // Switches to the lost screen, with the fade starting from 0 and a random tip
                    // from tip0 to tip(tipCount - 1).
                    world.gameMode = GameMode.DEAD_SCREEN;
                    world.fadeTime = 0.0f;
                    world.fadeDone = false;
                    world.tipWidget.setText(Assets.translate("tip" + GameConfig.random.nextInt(GameConfig.tipCount)));
                    world.phaseState = Phase.RESTART;
                    world.activeTimer = world.stageTimer;
                    world.activeTimer.reset();
                    world.updateResultLabels();
                    // Only a dead player ship is removed and gets a death animation at its body
                    // position; an ally defeat alone keeps the ship.
                    if (components.GameScreen.playerShip.isDead()) {
                        world.removeEnemy(components.GameScreen.playerShip);
                        if (components.GameScreen.playerShip.deathAnimation != null) {
                            Animator animator = new Animator(components.GameScreen.playerShip.deathAnimation);
                            animator.posX = components.GameScreen.playerShip.body.getPosition().x * 100.0f;
                            animator.posY = components.GameScreen.playerShip.body.getPosition().y * 100.0f;
                            components.GameScreen.effects.add(animator);
                        }
                    }
                    Assets.playSound(components.GameScreen.playerShip.deathSound);
                    Assets.startMusic("lose.ogg", false);
                    break;
                }
                case CONTROLS: {
                    world.handleInput();
                    break;
                }
                case WIN_SCREEN: {
                    world.update();
                    world.handleEndScreen();
                    break;
                }
                case DEAD_SCREEN: {
                    // The fade moves on only while the player's life is at most 0 or the ally is
                    // defeated.
                    if (components.GameScreen.playerShip != null && components.GameScreen.playerShip.life <= 0 || components.GameScreen.isAllyDefeated()) {
                        world.fadeTime += 0.016f;
                        // fadeDone turns true once fadeTime reaches fadeDuration: a fadeDuration
                        // of 1.0 takes 63 steps of 16 ms.
                        if (world.fadeTime >= world.fadeDuration) {
                            world.fadeDone = true;
                        } else {
                            world.fadeDone = false;
                        }
                    }
                    // With no continue popup showing, the lost screen updates and takes end-screen
                    // input like WIN_SCREEN.
                    if (world.continuePopup == null || !world.continuePopup.active) {
                        world.update();
                        world.handleEndScreen();
                        break;
                    }
                    world.continuePopup.update(0.016f, components.GameScreen.camera);
                    // The popup keeps the mode in DEAD_SCREEN until it closes. A closed popup that was
                    // not accepted also stays in DEAD_SCREEN.
                    if (world.continuePopup.active || !world.continuePopup.accepted) break;
                    world.continuePopup.closeQuest();
                    // The mode is set to INTRO and then to PLAYING within the same step, so the
                    // loop never runs this continue as an intro.
                    world.gameMode = GameMode.INTRO;
                    world.spawnPlayer();
                    // The revived player comes back with 20 life and 20 shield, and gets fire,
                    // freeze and immune items spawned at its position.
                    components.GameScreen.playerShip.life = 20;
                    components.GameScreen.playerShip.shield.life = 20.0f;
                    world.items.addAll(ItemDropper.spawnBurst(components.GameScreen.playerShip.body.getPosition(), Item.TYPE.FIRE, 0, false));
                    world.items.addAll(ItemDropper.spawnBurst(components.GameScreen.playerShip.body.getPosition(), Item.TYPE.FREEZE, 0, false));
                    world.items.addAll(ItemDropper.spawnBurst(components.GameScreen.playerShip.body.getPosition(), Item.TYPE.IMMUNE, 0, false));
                    world.gameMode = GameMode.PLAYING;
                    break;
                }
                case STAGE_CLEARED: {
                    world.update();
                    // Maps killCount to a wave from 1 to 5: a killCount of 5 or 10 gives 5, and a
                    // killCount of 6 gives 1.
                    int wave = (GameCounters.killCount - 1) % 5 + 1;
                    if (world.engineTrail.countdown.isFinished()) {
                        // Waits for the warp countdown, then ends the run when the next map is
                        // "end" or an infinite level reaches its fifth wave.
                        if (components.GameScreen.level.nextMap.equals("end") || components.GameScreen.level.type == Level.LevelType.INFINITE && wave >= 5) {
                            if (components.GameScreen.level.type == Level.LevelType.INFINITE) {
                                Scene.current().onHide();
                            }
                            world.gameMode = GameMode.WIN_SCREEN;
                            world.tipWidget.setText(Assets.translate("tip" + GameConfig.random.nextInt(GameConfig.tipCount)));
                            // World 2, level 11 ends with the story end phase; every other win
                            // leads to the next stage.
                            if (PlayerData.getFileData().currentWorld == 2 && PlayerData.getFileData().currentLevel == 11) {
                                world.phaseState = Phase.STORY_END;
                            } else {
                                world.phaseState = Phase.NEXT_STAGE;
                            }
                            world.activeTimer = world.stageTimer;
                            world.activeTimer.reset();
                            world.scoreTitleWidget.visible = false;
                            world.resurrectLabel.visible = false;
                            world.updateResultLabels();
                            world.rewardWidget.setText(ProgressTables.getNextReward() + "\u00a2");
                            world.rewardTitleWidget.setText(Assets.translate("REWARD"));
                            // the stage is won: the next one unlocks and its reward is paid
                            if (components.GameScreen.level.type != Level.LevelType.INFINITE) {
                                PlayerData.getFileData().completeLevel();
                            }
                            Assets.startMusic("win1.ogg", false);
                            break;
                        }
                        // Loads the next map from the current world's folder: world 1 with nextMap
                        // "level2" loads "e1/level2.tmx", and play goes back to INTRO.
                        world.currentStage++;
                        world.startLevel("e" + PlayerData.getFileData().currentWorld + "/" + components.GameScreen.level.nextMap + ".tmx", false, false);
                        world.gameMode = GameMode.INTRO;
                        // Drops the seek controller added at the clear, and clears the saved
                        // engine state so the next clear saves it again.
                        BossManager.remove(components.GameScreen.playerShip);
                        world.savedEngineAnimation = null;
                        world.savedMaxSpeed = 0.0f;
                    }
                    break;
                }
                case TUTORIAL: {
                    world.elapsedTime += 0.016f;
                    world.inputController.updateTutorial();
                    world.update();
                    // The tutorial runs like play, with the tutorial step updates, until the input
                    // controller reaches DONE.
                    boolean finished = world.inputController.tutorialStep == TutorialStep.DONE;
                    if (!finished) break;
                    world.gameMode = GameMode.PLAYING;
                    // Switching to PLAYING also removes the enemy found by the name "mini3".
                    world.removeEnemy(components.GameScreen.findEnemy("mini3"));
                    break;
                }
                default:
                    break;
            }
            frameTime -= 0.016f;
        }
        // Keeps any time under one step, or above the ten-step limit, for the next frame.
        this.accumulator = frameTime;
        // Drawing happens once per frame and uses the real frame time, not the fixed step.
        this.drawScene(dt);
    }

    /** Left for another screen: its batch and renderer are released after this frame, which may still draw. */
    @Override
    public void hide() {
        Gdx.app.postRunnable(() -> {
            this.batch.dispose();
            this.shapeRenderer.dispose();
        });
    }
}
