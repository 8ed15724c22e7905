/*
 * Shows the mission list. The constructor saves the player data, then loadMissions builds the
 * layout from menu/missions.tmx and clones the mission_base template once for each action of the
 * current Scene, stacking the clones downward. render advances the scene, rebuilds the list while
 * Scene.paused is set, keeps the credits label current and blinks the image for the next ad bonus.
 * A touch goes to the top popup when one is open; otherwise a mission clone runs its action, and
 * the named buttons switch screens or open the money popup.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.ScreenAdapter;

import java.util.ArrayList;

import app.core.BaseAction;
import app.core.Scene;
import app.game.Animator;
import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import com.katacombstudios.invaders.InvadersGame;
import playerdata.PlayerData;
import popup.MoneyPopup;
import popup.PopupManager;

public final class MissionScreen extends ScreenAdapter {
	ShapeRenderer shapeRenderer;
	InvadersGame game;
	SpriteBatch spriteBatch;
	Vector3 touchPoint;
	OrthographicCamera camera;
	ArrayList<HudElement> buttons = new ArrayList<HudElement>();
	ArrayList<Animator> sprites = new ArrayList<Animator>();
	/**
	 * Copied from the scene's actions in order; a clone's name suffix is its index here.
	 */
	ArrayList<BaseAction> missions;
	HudElement missionBaseButton;
	HudElement moneyButton;
	HudElement hangarButton;

	HudElement backButton;
	/**
	 * Passed on to HangarScreen when the hangar button is touched.
	 */
	Screen parent;
	HudElement bonusImg0;
	HudElement bonusImg1;
	HudElement bonusImg2;
	HudElement stagesButton;
	float elapsed;
	/**
	 * Seconds between flips of the blinking bonus image.
	 */
	float blinkInterval = 0.2f;

	public MissionScreen(InvadersGame game, Screen parent) {
		this.parent = parent;
		// The save is written before the layout is built.
		PlayerData.saveFileData();
		GameConfig.updateScreenSize();
		shapeRenderer = new ShapeRenderer();
		this.game = game;
		spriteBatch = new SpriteBatch();
		touchPoint = new Vector3();
		camera = new OrthographicCamera(GameConfig.screenWidth, GameConfig.screenHeight);
		camera.position.set(GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 0);
		this.missions = new ArrayList<BaseAction>();
		loadMissions();
		updateBonusLabels();
		Assets.playMusic("menu.ogg");

	}

	private void updateBonusLabels() {
		// The count is capped at 3, so 5 bonuses light all three images and 2 light the first two.
		int count = Math.min(3, PlayerData.getFileData().adBonusCount);
		if (count == 0) {
			bonusImg0.setAnimation("menu_adbonus0_off");
			bonusImg1.setAnimation("menu_adbonus1_off");
			bonusImg2.setAnimation("menu_adbonus2_off");
		} else if (count == 1) {
			bonusImg0.setAnimation("menu_adbonus0_on");
			bonusImg1.setAnimation("menu_adbonus1_off");
			bonusImg2.setAnimation("menu_adbonus2_off");
		} else if (count == 2) {
			bonusImg0.setAnimation("menu_adbonus0_on");
			bonusImg1.setAnimation("menu_adbonus1_on");
			bonusImg2.setAnimation("menu_adbonus2_off");
		} else {
			bonusImg0.setAnimation("menu_adbonus0_on");
			bonusImg1.setAnimation("menu_adbonus1_on");
			bonusImg2.setAnimation("menu_adbonus2_on");
		}
	}

	/**
	 * Rebuilds the layout and the mission buttons from scratch. It runs again whenever
	 * Scene.paused is set.
	 */
	private void loadMissions() {
		// Clearing first keeps repeated rebuilds from duplicating missions.
		missions.clear();

		MenuLoader.loadMenu("menu/missions.tmx");
		// The clones are appended to the loader's own button list.
		buttons = MenuLoader.buttons;
		sprites = MenuLoader.images;

		for (final HudElement element : buttons) {
			// The template is matched with contains, so any name holding mission_base qualifies.
			if (element.name.contains("mission_base")) {
				missionBaseButton = element;
			} else if (element.name.equals("money")) {
				moneyButton = element;
			} else if (element.name.equals("stages")) {
				stagesButton = element;
			}
		}
		bonusImg0 = MenuLoader.findButton(buttons, "bonus_img0");
		bonusImg1 = MenuLoader.findButton(buttons, "bonus_img1");
		bonusImg2 = MenuLoader.findButton(buttons, "bonus_img2");
		backButton = MenuLoader.findButton(buttons, "back");
		hangarButton = MenuLoader.findButton(buttons, "hangar");
		stagesButton = MenuLoader.findButton(buttons, "stages");
		moneyButton = MenuLoader.findButton(buttons, "money");
		// With no current scene the list stays empty and no clones are made.
		if (Scene.current() != null) {
			Scene.current().resume();
			for (int i = 0; i < Scene.current().actions.size(); i++) {
				missions.add(Scene.current().actions.get(i));
			}
		}

		// Each clone reduces bounds.y by 140 * i * scaleY. With scaleY 1.5, index 2 subtracts 420.
		for (int i = 0; i < missions.size(); i++) {
			BaseAction action = missions.get(i);
			HudElement button = new HudElement(missionBaseButton);
			button.bounds.y -= 140 * i * GameConfig.scaleY;
			button.setText("50\u00a2 " + action.title);
			// The name's suffix is the index into missions and is parsed back when the button is
			// touched.
			button.name = "button_mission_" + i;
			buttons.add(button);
		}
		// The template is removed so that only its clones are drawn and touchable.
		buttons.remove(missionBaseButton);
	}

	private void renderScene(float delta) {
		GL20 gl = Gdx.gl;
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.update();
		game.batch.setProjectionMatrix(camera.combined);
		spriteBatch.setProjectionMatrix(camera.combined); // the batch this screen draws with
		spriteBatch.begin();
		for (final Animator a : sprites) {
			a.draw(spriteBatch, null);
		}

		for (final HudElement element : buttons) {
			element.draw(delta, spriteBatch);
		}
		spriteBatch.end();

		if (GameConfig.debug) {
			for (final HudElement element : buttons) {
				element.drawOutline(shapeRenderer);
			}
		}

		PopupManager.drawTop(delta, spriteBatch);
	}

	/**
	 * Flips one image between its on and off animations.
	 */
	private static void toggleBonusImage(HudElement img) {
		if (img.animationName.endsWith("_on")) {
			img.setAnimation(img.animationName.replace("_on", "_off"));
		} else {
			img.setAnimation(img.animationName.replace("off", "on"));
		}
	}

	@Override
	public void render(float delta) {
		// As in loadMissions, the screen also runs with no current scene.
		if (Scene.current() != null) {
			Scene.current().advance(delta);
		}
		Scene.current();
		// While Scene.paused is set, the whole layout and mission list are rebuilt on every frame.
		if (Scene.paused) {
			loadMissions();
			updateBonusLabels();
		}
		moneyButton.setText(" " + PlayerData.getFileData().credits);
		elapsed += delta;
		// Every 0.2 s the image at index adBonusCount flips; at 3 or more no image blinks.
		if (elapsed >= blinkInterval) {
			elapsed = 0;
			switch (PlayerData.getFileData().adBonusCount) {
			case 0:
				toggleBonusImage(bonusImg0);
				break;
			case 1:
				toggleBonusImage(bonusImg1);
				break;
			case 2:
				toggleBonusImage(bonusImg2);
				break;
			}
		}

		if (Gdx.input.justTouched()) {
			camera.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));

			// Popups here are updated only on frames with a fresh touch.
			if (PopupManager.hasPopups() == true) {
				PopupManager.updateTop(delta, camera);
			} else {

				for (final HudElement element : buttons) {
					if (element.containsPoint(touchPoint.x, touchPoint.y)) {
						if (element.name.contains("button_mission_")) {
							// "button_mission_" is 15 characters, so "button_mission_2" yields
							// index 2.
							int id = Integer.parseInt(element.name.substring(15));
							missions.get(id).run();
							if (missions.get(id).label.contains("test")) {
								// A test mission runs once: its button goes, and the others keep their indexes.
								element.visible = false;
								// Clearing the name stops the button from matching the mission
								// prefix on later touches.
								element.name = "";
							}
						}
						if (element == backButton) {
							Assets.playSound("button");
							game.setScreen(new EpisodeMenuScreen(game));
							// Back pauses the scene before leaving for the episode menu.
							Scene.current().pause();
							Scene.current().render();
						} else if (element == hangarButton) {
							Assets.playSound("button");
							game.setScreen(new HangarScreen(game, parent));
							Scene.current().render();
						} else if (element == stagesButton) {
							// Stages and money reset GameConfig.elapsed before they act.
							GameConfig.elapsed = 0;
							game.setScreen(new StageSelectScreen(game));
							Assets.playSound("button");
							Scene.current().render();
						} else if (element == moneyButton) {
							GameConfig.elapsed = 0;
							Assets.playSound("button");
							PopupManager.push(new MoneyPopup());
						}
					}
				}
			}
		}
		// Escape or F1 returns to the episode menu, even while a popup is open.
		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ESCAPE) || Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F1)) {
			Assets.playSound("button");
			game.setScreen(new EpisodeMenuScreen(game));
		}

		renderScene(delta);
	}

	/** Left for another screen: its batch and renderer are released after this frame, which may still draw. */
	@Override
	public void hide() {
		Gdx.app.postRunnable(() -> {
			spriteBatch.dispose();
			shapeRenderer.dispose();
		});
	}
}
