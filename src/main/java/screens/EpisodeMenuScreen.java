package screens;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.ScreenAdapter;

import app.core.Scene;
import app.game.Animator;
import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import com.katacombstudios.invaders.InvadersGame;
import popup.MoneyPopup;
import popup.Popup;
import popup.PopupManager;

import java.util.ArrayList;

import playerdata.PlayerData;

/** Episode menu screen. */
public final class EpisodeMenuScreen extends ScreenAdapter {
	ShapeRenderer debugRenderer;

	InvadersGame game;
	com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
	com.badlogic.gdx.graphics.OrthographicCamera camera;
	com.badlogic.gdx.math.Vector3 touchPoint;

	// Game related fields.
	ArrayList<HudElement> buttons = new ArrayList<>();
	ArrayList<Animator> sprites = new ArrayList<>();

	HudElement
		moneyLabel,
		episode0Button,
		episode1Button,
		episode2Button,
		episode1TitleButton,
		episode2TitleButton,
		hangarButton,
		missionsButton,
		missionsTextButton,
		backButton;

	boolean missionsUnlocked;

	/**
	 * Creates a new EpisodeMenuScreen.
	 *
	 * @param game
	 *            The game instance.
	 */
	public EpisodeMenuScreen(InvadersGame game) {
		// Save any file data that we may have in memory.
		PlayerData.saveFileData();

		// Update screen width and height.
		GameConfig.updateScreenSize();

		// Create the debug renderer.
		debugRenderer = new ShapeRenderer();

		// Save a reference to the game object.
		this.game = game;
		// Create the screen spriteBatch used to draw the game components.
		batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
		touchPoint = new com.badlogic.gdx.math.Vector3();

		// Create the game camera.
		camera = new com.badlogic.gdx.graphics.OrthographicCamera(GameConfig.screenWidth, GameConfig.screenHeight);
		camera.position.set(GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 0);

		// Load the episode menu.
		MenuLoader.loadMenu("menu/episodes.tmx");
		// These are MenuLoader's lists themselves, so the removals below also change
		// MenuLoader.buttons.
		buttons = MenuLoader.buttons;
		sprites = MenuLoader.images;

		// Get the buttons we want to work with.
		moneyLabel = MenuLoader.findButton(buttons, "money");
		episode0Button = MenuLoader.findButton(buttons, "episode0");
		episode1Button = MenuLoader.findButton(buttons, "episode1");
		episode2Button = MenuLoader.findButton(buttons, "episode2");

		// The note and vortex elements are looked up only to be taken out of the list, so they are
		// never drawn or hit-tested.
		HudElement episode1Note = MenuLoader.findButton(buttons, "episode1note");
		HudElement episode2Note = MenuLoader.findButton(buttons, "episode2note");
		HudElement episode2VortexSpace = MenuLoader.findButton(buttons, "episode2vortexspace");

		episode1TitleButton = MenuLoader.findButton(buttons, "episode1_title");
		episode2TitleButton = MenuLoader.findButton(buttons, "episode2_title");

		hangarButton = MenuLoader.findButton(buttons, "hangar");
		missionsButton = MenuLoader.findButton(buttons, "missions");
		missionsTextButton = MenuLoader.findButton(buttons, "missions_text");
		backButton = MenuLoader.findButton(buttons, "back");

		// Remove unnecessary buttons.
		buttons.remove(episode1Note);
		buttons.remove(episode2Note);
		buttons.remove(episode2VortexSpace);

		// Modify episode 1 button if not unlocked.
		if (!PlayerData.getFileData().isWorldUnlocked(1)) {
			// A locked episode keeps its button but swaps the animation, gets a fixed title color
			// and an empty title. The tap handler still checks the lock on its own.
			episode1Button.setAnimation("menu_episode1_unavailable");
			episode1TitleButton.fontColor = com.badlogic.gdx.graphics.Color.valueOf("555555");
			episode1TitleButton.setText("");
		}

		// Modify episode 2 button if not unlocked.
		if (!PlayerData.getFileData().isWorldUnlocked(2)) {
			episode2Button.setAnimation("menu_episode2_unavailable");
			episode2TitleButton.fontColor = com.badlogic.gdx.graphics.Color.valueOf("555555");
			episode2TitleButton.setText("");
		}

		Assets.playMusic("menu.ogg");

		// Check if we can show the missions / hangar buttons.
		missionsUnlocked = PlayerData.getFileData().getWorldProgress(0) > 1;

		// Update the mission button visibility.
		if (!missionsUnlocked) {
			// Hangar and missions appear only when world 0 progress is above 1, so a progress of
			// exactly 1 still hides them. Removed elements can't be tapped because input walks
			// this same list.
			buttons.remove(hangarButton);
			buttons.remove(missionsButton);
			buttons.remove(missionsTextButton);
		}
	}

	/**
	 * Popups are drawn last, after the batch and the debug outlines, so they sit above everything
	 * else.
	 */
	private void drawScene(float delta) {
		// Clear the screen. Set a background color to override anything
		// previously drawn.
		com.badlogic.gdx.graphics.GL20 gl = com.badlogic.gdx.Gdx.gl;
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT);

		// Set the spriteBatch's transformation matrices.
		camera.update();
		game.batch.setProjectionMatrix(camera.combined);
		batch.setProjectionMatrix(camera.combined); // the batch this screen draws with

		// Render items on the default layer.
		batch.begin();

		for (Animator s: sprites) {
			s.draw(batch, null);
		}

		for (HudElement button: buttons) {
			button.draw(delta, batch);
		}

		batch.end();

		// Draw debug outlines when running in debug mode.
		if (GameConfig.debug) {
			// Draw the outline of all the boxes in this scene.
			for (HudElement b: buttons) {
				b.drawOutline(debugRenderer);
			}
		}

		// Draw popups here.
		PopupManager.drawTop(delta, batch);
	}

	@Override
	public void render(float delta) {
		// Advance any running actions.
		Scene.current().advance(delta);

		// Refreshed every frame so that credit changes show at once. The leading space is part of
		// the label text.
		moneyLabel.setText(" " + PlayerData.getFileData().credits);

		// Variable used to skip key presses after a button has been pressed.
		GameConfig.elapsed += delta;

		// Handle input.
		if (GameConfig.elapsed >= GameConfig.frameDelay) {
			// GameConfig.elapsed is static, so every reset below carries over into the next
			// screen. No input is read until frameDelay has passed again.
			if (com.badlogic.gdx.Gdx.input.justTouched()) {
				camera.unproject(touchPoint.set(com.badlogic.gdx.Gdx.input.getX(), com.badlogic.gdx.Gdx.input.getY(), 0));

				// Check popups.
				if (PopupManager.hasPopups()) {
					// While any popup is open, touches go only to the top popup and no button is
					// tested.
					PopupManager.updateTop(delta, camera);
				} else {
					// Loop through all the HUD elements that is in the game and check
					// if the touchPoint is contained inside any of them.

					for (HudElement element: buttons) {
						if (element.containsPoint(touchPoint.x, touchPoint.y)) {
							// Compared by reference against the elements found in the constructor.
							if (element == episode0Button) {
								// Play a nice sound effect for this button.
								Assets.playSound("button");

								// Reset the elapsed counter.
								GameConfig.elapsed = 0;
								Scene.current().render();

								// Jump to episode 0.
								PlayerData.getFileData().currentWorld = 0;
								game.setScreen(new StageSelectScreen(game));
							} else if (element == episode1Button) {
								// Reset the elapsed counter.
								GameConfig.elapsed = 0;
								Scene.current().render();

								// Jump to episode 1.
								if (!PlayerData.getFileData().isWorldUnlocked(1)) {
									PopupManager.push(
										new Popup(Assets.translate("episode_locked_title"),
										Assets.translate("episode_locked_description")));
									Assets.playSound("cannot");
								} else {
									PlayerData.getFileData().currentWorld = 1;
									game.setScreen(new StageSelectScreen(game));
								}
							} else if (element == episode2Button) {
								// Reset the elapsed counter.
								GameConfig.elapsed = 0;
								Scene.current().render();

								// Jump to episode 2.
								if (!PlayerData.getFileData().isWorldUnlocked(2)) {
									PopupManager.push(
										new Popup(Assets.translate("episode_locked_title"),
										Assets.translate("episode_locked_description")));
									Assets.playSound("cannot");
								} else {
									PlayerData.getFileData().currentWorld = 2;
									game.setScreen(new StageSelectScreen(game));
								}
							} else if (element == hangarButton) {
								// Reset the elapsed counter.
								GameConfig.elapsed = 0;
								// Play a nice sound effect for this button.
								Assets.playSound("button");

								// Switch screen to the hangar screen.
								game.setScreen(new HangarScreen(game, this));
							} else if (element == missionsButton) {
								// Reset the elapsed counter.
								GameConfig.elapsed = 0;
								// Play a nice sound effect for this button.
								Assets.playSound("button");

								// Switch to the mission select screen.
								game.setScreen(new MissionScreen(game, this));
							} else if (element == backButton) {
								// Reset the elapsed counter.
								GameConfig.elapsed = 0;
								// Play a nice sound effect for this button.
								Assets.playSound("button");

								// Switch to the menu screen.
								game.setScreen(new MenuScreen(game));
							} else if (element == moneyLabel) {
								// Reset the elapsed counter.
								GameConfig.elapsed = 0;
								// Play a nice sound effect for this button.
								Assets.playSound("button");
								PopupManager.push(new MoneyPopup());
							}
						}
					}
				}
			}

			// The key checks run even on a frame where a touch has already switched screens.
			if (com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ESCAPE)) {
				// Reset the elapsed counter.
				GameConfig.elapsed = 0;

				// Play a nice sound effect for this button.
				Assets.playSound("button");
				// Switch to the menu screen.
				game.setScreen(new MenuScreen(game));
			}
			// Keyboard shortcuts for the episodes.
			else if (com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.NUM_1) || com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.NUMPAD_1) ||
				com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.LEFT) || com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.LEFT)) {
				// Play a nice sound effect for this button.
				Assets.playSound("button");

				// Reset the elapsed counter.
				GameConfig.elapsed = 0;
				Scene.current().render();

				PlayerData.getFileData().currentWorld = 0;
				game.setScreen(new StageSelectScreen(game));
			} else if (com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.NUM_2) || com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.NUMPAD_2) ||
				com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.UP) || com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.UP)) {
				Assets.playSound("cannot");

				// Reset the elapsed counter.
				GameConfig.elapsed = 0;
				Scene.current().render();

				// The episode 1 shortcut never opens stage select. It always plays "cannot", and
				// only the popup text depends on the unlock.
				if (!PlayerData.getFileData().isWorldUnlocked(1)) {
					PopupManager.push(
						new Popup(Assets.translate("episode_locked_title"),
						Assets.translate("episode_locked_description")));
				} else {
					PopupManager.push(
						new Popup(Assets.translate("episode_locked_title"),
						Assets.translate("episode_unlocked_soon")));
				}
				Scene.current().render();
			} else if (com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.NUM_3) || com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.NUMPAD_3) ||
				com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.RIGHT) || com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.RIGHT)) {
				Assets.playSound("cannot");

				// Reset the elapsed counter.
				GameConfig.elapsed = 0;
				Scene.current().render();

				// Same rule as episode 1: a popup is always shown, with the text chosen by whether
				// world 2 is unlocked.
				if (!PlayerData.getFileData().isWorldUnlocked(2)) {
					PopupManager.push(
						new Popup(Assets.translate("episode_locked_title"),
						Assets.translate("episode_locked_description")));
				} else {
					PopupManager.push(
						new Popup(Assets.translate("episode_locked_title"),
						Assets.translate("episode_unlocked_soon")));
				}
				Scene.current().render();
			}
		}

		// Drawing runs every frame, even while input is held back by frameDelay.
		drawScene(delta);
	}

	/** Shown again on a return from the hangar: the batch and renderer released at hide are made anew. */
	@Override
	public void show() {
		if (batch == null) {
			batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
			debugRenderer = new ShapeRenderer();
		}
	}

	/** Left for another screen: its batch and renderer are released after this frame, which may still draw. */
	@Override
	public void hide() {
		com.badlogic.gdx.Gdx.app.postRunnable(() -> {
			batch.dispose();
			debugRenderer.dispose();
			batch = null;
			debugRenderer = null;
		});
	}
}
