/*
 * Turns each frame's touches, keys and first game controller into ship actions on the game screen:
 * movement through the ship's knockback, firing, the energy-gated special weapon, bombs and
 * pausing. handleInput serves normal play. updateTutorial is a step machine that allows one action
 * at a time and loads a help menu as each step completes. Both rebuild their held flags from
 * scratch on every call, so only the current frame's input counts, and both run the shared
 * dev-mode time-scale keys. The constructor binds buttons from the screen's HUD widgets by name,
 * so those widgets must already exist when it runs.
 */
package components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import boss.ai.Pools;

import com.katacombstudios.invaders.InvadersGame;

import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import app.game.TouchInput;

import playerdata.PlayerData;

import screens.MenuLoader;

public final class InputController {

	/**
	 * firing records whether fire was held on the previous call; it is passed to tryFireAll before
	 * being updated, so tryFireAll receives false on the first frame of a press and true while the
	 * press continues.
	 */
	boolean firing = false;
	boolean leftHeld, rightHeld, fireHeld, specialHeld,
			bombHeld, pauseHeld, pauseReleased;

	float pressTimer = 0f, releaseTimer = 0f;
	public int tutorialStep = TutorialStep.MOVE;

	/**
	 * Static, so every instance shares them; when set they stop movement in that direction during
	 * play and in the later tutorial steps, but the MOVE step ignores them.
	 */
	public static boolean leftBlocked, rightBlocked;

	// tutorial stages; the usual order is MOVE, SHOOT, ACKNOWLEDGE, SPECIAL, DONE
	public static final class TutorialStep {
		public static final int MOVE = 1;
		public static final int SHOOT = 2;
		public static final int SPECIAL = 3;
		public static final int ACKNOWLEDGE = 4;
		public static final int MESSAGE = 5;
		public static final int DONE = 6;
	}

	HudElement leftButton,
			rightButton,
			bombButton,
			shootButton,
			specialButton,
			pauseButton;

	com.badlogic.gdx.graphics.OrthographicCamera camera;
	Vector2 moveVector;
	GameScreen game;
	InvadersGame invadersGame;

	Vector3 touchPoint;
	Controller controller;

	public InputController(GameScreen gameScreen, com.badlogic.gdx.graphics.OrthographicCamera hudCam) {

		camera = hudCam;
		game = gameScreen;
		invadersGame = game.game;
		touchPoint = new Vector3();
		// The same pooled vector is assigned to the ship's knockback on every move, so a later
		// write to moveVector.x also changes the ship's knockback.
		moveVector = Pools.vectorPool.obtain();
		// With no controller connected, controller stays null and handleInput skips its controller
		// block.
		if (Controllers.getControllers().size > 0) {
			controller = Controllers.getControllers().first();
		}

		// Names are matched by substring in this order, so a widget whose name contains both
		// "left" and "shoot" becomes the left button, and a later widget matching the same word
		// replaces an earlier one. A button that is not found stays null, and every button except
		// bombButton is used without a null check.
		for (HudElement widget : game.hudWidgets) {
			if (widget.name.contains("left"))
				leftButton = widget;
			else if (widget.name.contains("right"))
				rightButton = widget;
			else if (widget.name.contains("bomb"))
				bombButton = widget;
			else if (widget.name.contains("shoot"))
				shootButton = widget;
			else if (widget.name.contains("special"))
				specialButton = widget;
			else if (widget.name.contains("pause"))
				pauseButton = widget;
		}
	}

	public final void handleInput() {
		// Every flag is cleared first, so a button counts only while some input holds it during
		// this call.
		pauseReleased = pauseHeld = bombHeld = specialHeld = fireHeld = rightHeld = leftHeld = false;
		// Only the first five touch pointers are read.
		for (int i = 0; i < 5; i++) {
			TouchInput.TouchPointer p = invadersGame.touchInput.pointers.get(i);
			if (p.down) {
				// The y coordinate is flipped against 800 before unprojecting through the HUD
				// camera, which gives HUD coordinates that containsTouch can test.
				camera.unproject(touchPoint.set(p.x, 800 - p.y, 0));
				if (pauseButton.containsTouch(touchPoint)) {
					pauseHeld = true;
					// A touch on pause counts only as pause and cannot also press a button beneath
					// it.
					continue;
				}
				// Within one touch, left wins over right, while shoot, special and bomb are tested
				// separately, so one touch can hold several of them.
				if (leftButton.containsTouch(touchPoint))
					leftHeld = true;
				else if (rightButton.containsTouch(touchPoint))
					rightHeld = true;

				if (shootButton.containsTouch(touchPoint))
					fireHeld = true;
				if (specialButton.containsTouch(touchPoint))
					specialHeld = true;
				// the bomb button is only on the HUD while bombs are left
				if (bombButton != null && bombButton.containsTouch(touchPoint))
					bombHeld = true;
			}
		}
		// for desktop
		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.LEFT))
			leftHeld = true;
		else if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.RIGHT))
			rightHeld = true;
		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.X))
			fireHeld = true;
		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.Z))
			specialHeld = true;
		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ESCAPE))
			pauseHeld = true;

		if (controller != null) {
			if (controller.getButton(2))
				fireHeld = true;
			if (controller.getButton(0))
				specialHeld = true;
			if (controller.getButton(1))
				bombHeld = true;
			if (controller.getButton(controller.getMapping().buttonDpadLeft))
				leftHeld = true;
			if (controller.getButton(controller.getMapping().buttonDpadRight))
				rightHeld = true;
			if (controller.getButton(7))
				pauseHeld = true;
		}

		applyTimeScale();

		// Left is tried first, so holding both directions moves left unless left is blocked, in
		// which case right applies; with no direction held, knockback is not touched.
		if (leftHeld && !leftBlocked) {
			moveVector.x = -GameScreen.playerShip.maxSpeed;
			GameScreen.playerShip.knockback = moveVector;
		} else if (rightHeld && !rightBlocked) {
			moveVector.x = GameScreen.playerShip.maxSpeed;
			GameScreen.playerShip.knockback = moveVector;
		}
		// Auto fire forces firing on every frame whatever the input.
		if (PlayerData.getFileData().autoFireEnabled) {
			fireHeld = true;
		}
		if (fireHeld) {
			GameScreen.playerShip.tryFireAll(firing);
			firing = true;
		} else {
			firing = false;
		}

		// The special weapon needs at least one enemy and a ready weapon; the energy is drawn by
		// generator.use, and tryfire runs only when that call returns true.
		if (specialHeld && GameScreen.enemies.size() > 0) {
			Ship ship = GameScreen.playerShip;
			if (ship.specialWeapon.canFire())
				if (ship.generator.use(ship.specialWeapon.energy))
					ship.specialWeapon.tryfire();
		}
		if (bombHeld) {
			MissileGuidance missile = game.bomb;
			// A bomb needs the missile to be inactive, its age to have reached the cooldown
			// threshold, and a positive bombs count, which is then spent.
			if (!missile.active && missile.age >= missile.cooldown) {
				if (PlayerData.getFileData().bombs.count > 0) {
					missile.age = 0;
					missile.elapsed = 0;
					missile.active = true;
					PlayerData.getFileData().bombs.removeBomb();
					Assets.playSound(missile.launchSound);
					Vector2 playerPos = GameScreen.playerShip.body.getPosition();
					// Physics positions are scaled by 100 to set the missile body's posX and posY.
					missile.body.posX = playerPos.x * 100f;
					missile.body.posY = playerPos.y * 100f;
					Vector2 tempVec = Pools.vectorPool.obtain().set(playerPos);
					// steerFactor is the player's distance from (1.0666666, 0.6666666) divided by
					// 1.5; a player at (2.5666666, 0.6666666) is 1.5 away and gets 1.
					tempVec.sub(1.0666666f, 0.6666666f);
					missile.steerFactor = tempVec.len() / (1.5f);
				}
			}
		}
		if (pauseHeld) {
			// Pausing switches the screen to CONTROLS mode; the flag itself is cleared at the next
			// call.
			game.gameMode = GameScreen.GameMode.CONTROLS;
		}
	}

	/**
	 * Replaces handleInput's handling while the tutorial runs: it reads the same touch pointers
	 * but uses SPACE and CONTROL_LEFT for fire and special, has no bomb or controller input, and
	 * advances tutorialStep when the awaited action happens.
	 */
	public final void updateTutorial() {

		// 1. press left or right to move ship

		boolean left = false, right = false, fire = false, special = false;
		boolean tutorialPressed = false;
		// for mobile
		for (int i = 0; i < 5; i++) {
			TouchInput.TouchPointer p = invadersGame.touchInput.pointers.get(i);
			if (p.down) {
				camera.unproject(touchPoint.set(p.x, 800 - p.y, 0));
				// Unlike handleInput, each touch selects at most one of these four buttons, in
				// this order; every touch is still tested against all menu buttons to find
				// tutorial_ok.
				if (leftButton.containsTouch(touchPoint))
					left = true;
				else if (rightButton.containsTouch(touchPoint))
					right = true;
				else if (shootButton.containsTouch(touchPoint))
					fire = true;
				else if (specialButton.containsTouch(touchPoint))
					special = true;
				for (HudElement button : game.menuButtons) {
					if (button.containsTouch(touchPoint)) {
						if (button.name.contains("tutorial_ok"))
							tutorialPressed = true;
					}
				}
			}
		}
		// for desktop
		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.LEFT))
			left = true;
		else if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.RIGHT))
			right = true;
		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.SPACE))
			fire = true;
		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.CONTROL_LEFT))
			special = true;
		// F1 also sets timeScale to 0.1 in applyTimeScale, so skipping the tutorial with it
		// changes timeScale too.
		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ESCAPE) || Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F1)) {
			pauseHeld = true;
			// ESC or F1 jumps straight to DONE; pauseHeld is set, but nothing in this method reads
			// it.
			tutorialStep = TutorialStep.DONE;
		}

		applyTimeScale();

		switch (tutorialStep) {
		// In MOVE, either direction moves the ship and advances, ignoring the blocked flags, and
		// then the hint menu is swapped for help1.
		case TutorialStep.MOVE:
			if (left) {
				moveVector.x = -GameScreen.playerShip.maxSpeed;
				GameScreen.playerShip.knockback = moveVector;
				tutorialStep = TutorialStep.SHOOT;
				removeTutorialHints();
				loadHelp("help/help1.tmx");
			} else if (right) {
				moveVector.x = GameScreen.playerShip.maxSpeed;
				GameScreen.playerShip.knockback = moveVector;
				tutorialStep = TutorialStep.SHOOT;
				removeTutorialHints();
				loadHelp("help/help1.tmx");
			}
			break;
		case TutorialStep.SHOOT:
			if (left && !leftBlocked) {
				moveVector.x = -GameScreen.playerShip.maxSpeed;
				GameScreen.playerShip.knockback = moveVector;
			} else if (right && !rightBlocked) {
				moveVector.x = GameScreen.playerShip.maxSpeed;
				GameScreen.playerShip.knockback = moveVector;
			}
			// The first fire press both shoots and advances to ACKNOWLEDGE; firing resets to false
			// only while this step is waiting.
			if (fire) {
				GameScreen.playerShip.tryFireAll(firing);
				firing = true;
				tutorialStep = TutorialStep.ACKNOWLEDGE;
				removeTutorialHints();
				loadHelp("help/help2.tmx");
			} else
				firing = false;
			break;
		case TutorialStep.ACKNOWLEDGE:
			if (left && !leftBlocked) {
				moveVector.x = -GameScreen.playerShip.maxSpeed;
				GameScreen.playerShip.knockback = moveVector;
			} else if (right && !rightBlocked) {
				moveVector.x = GameScreen.playerShip.maxSpeed;
				GameScreen.playerShip.knockback = moveVector;
			} else if (fire) {
				GameScreen.playerShip.tryFireAll(firing);
				firing = true;
			}
			// Only the tutorial_ok menu button advances this step; no key does.
			if (tutorialPressed) {
				tutorialStep = TutorialStep.SPECIAL;
				removeTutorialHints();
				loadHelp("help/help3.tmx");
			}
			break;
		case TutorialStep.SPECIAL:
			if (left && !leftBlocked) {
				moveVector.x = -GameScreen.playerShip.maxSpeed;
				GameScreen.playerShip.knockback = moveVector;
			} else if (right && !rightBlocked) {
				moveVector.x = GameScreen.playerShip.maxSpeed;
				GameScreen.playerShip.knockback = moveVector;
			} else if (fire) {
				GameScreen.playerShip.tryFireAll(firing);
				firing = true;
			}
			// A special press ends the tutorial without firing the special weapon and without
			// loading another help menu.
			if (special) {
				removeTutorialHints();
				tutorialStep = TutorialStep.DONE;
			}
			break;
		// This method never sets MESSAGE; the step ends only when tutorial_ok is pressed.
		case TutorialStep.MESSAGE:
			if (tutorialPressed) {
				tutorialStep = TutorialStep.DONE;
				removeTutorialHints();
			}
			break;
		case TutorialStep.DONE:
		default:
			break;
		}
	}

	/**
	 * Works only in dev mode: the first of F1 to F7 found held sets the global time scale, from
	 * 0.1 for F1 up to 2 for F7, and with none held the scale stays as it was.
	 */
	private static void applyTimeScale() {
		if (GameConfig.devMode) {
			if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F1))
				GameConfig.timeScale = .1f;
			else if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F2))
				GameConfig.timeScale = .25f;
			else if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F3))
				GameConfig.timeScale = .5f;
			else if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F4))
				GameConfig.timeScale = .75f;
			else if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F5))
				GameConfig.timeScale = 1f;
			else if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F6))
				GameConfig.timeScale = 1.5f;
			else if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F7))
				GameConfig.timeScale = 2f;
		}
	}

	/**
	 * Removes every menu button whose name contains "tutorial"; index steps back after each
	 * removal so the element that shifts into the freed slot is still checked. Menu images are
	 * left in place.
	 */
	private void removeTutorialHints() {
		for (int index = 0; index < game.menuButtons.size(); index++) {
			HudElement button = game.menuButtons.get(index);
			if (button.name.contains("tutorial")) {
				game.menuButtons.remove(button);
				index--;
			}
		}
	}

	/**
	 * MenuLoader keeps its results in static lists, so loadMenu must run before they are read;
	 * their contents are appended to what the screen already holds rather than replacing it.
	 */
	public final void loadHelp(String helpFile) {
		MenuLoader.loadMenu(helpFile);
		game.menuButtons.addAll(MenuLoader.buttons);
		game.menuImages.addAll(MenuLoader.images);
	}

}
