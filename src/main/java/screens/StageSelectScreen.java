/*
 * Shows the stage selection for the current world. It loads the shared stages layout plus a
 * per-world layout, collects the stage slot buttons and the named controls, and keeps one selected
 * stage whose title, description, reward and image selectStage writes into detail elements. Each
 * render refreshes the credits and the infinite lock, handles taps and keys once frameDelay has
 * elapsed, then renderStages draws the layout, connector lines between completed slots, and slot
 * animations by progress with a blinking marker on the selection. Stage 12 is the infinite mission
 * and slots 0 to 11 are regular stages. The batch and shape renderer are released in hide and
 * rebuilt in show.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.katacombstudios.invaders.InvadersGame;
import app.core.Scene;
import app.game.Animator;
import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import loaders.Factory;
import playerdata.PlayerData;
import popup.MoneyPopup;
import popup.Popup;
import popup.PopupManager;
import app.upgrades.ProgressTables;

import java.util.ArrayList;

public final class StageSelectScreen extends ScreenAdapter {
	InvadersGame game;
	SpriteBatch spriteBatch;
	Vector3 touchPoint;
	ArrayList<HudElement> stageButtons = new ArrayList<HudElement>();
	ArrayList<HudElement> stageSlots = new ArrayList<HudElement>();
	ArrayList<Animator> stageImages = new ArrayList<Animator>();
	/**
	 * Looked up by name in loadStages. Each is null if the loaded layouts lack that name.
	 */
	HudElement detailTitle, detailText, detailImage;
	HudElement rewardTitle, rewardText, moneyButton;
	HudElement startButton, hangarButton;
	HudElement backButton;
	HudElement adBonusButton;
	HudElement infiniteLockButton;
	HudElement missionsButton, missionsText;

	/**
	 * Set when world 0 has progress above 1. Otherwise the hangar and missions elements are taken
	 * out of stageButtons, so they are neither drawn nor tappable.
	 */
	boolean hasProgress;
	int selectedStage = 0;
	/**
	 * The marker shows for the first 0.3 s of each cycle, and the timer restarts at 1.5 times this
	 * (0.45 s). In between, the slot keeps the progress animation set earlier in the same frame.
	 */
	float blinkInterval = .3f;
	ShapeRenderer shapeRenderer;
	OrthographicCamera camera;

	public StageSelectScreen(InvadersGame game) {
		// Player data is saved each time this screen is built.
		PlayerData.saveFileData();
		GameConfig.updateScreenSize();
		shapeRenderer = new ShapeRenderer();
		this.game = game;
		this.spriteBatch = new SpriteBatch();
		touchPoint = new Vector3();
		camera = new OrthographicCamera(GameConfig.screenWidth, GameConfig.screenHeight);
		camera.position.set(GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 0);
		this.loadStages();
		Assets.playMusic("menu.ogg");

		// World 0's progress is checked whatever the current world is.
		if (PlayerData.getFileData().getWorldProgress(0) > 1) {
			hasProgress = true;
		} else {
			this.stageButtons.remove(this.hangarButton);
			this.stageButtons.remove(this.missionsButton);
			this.stageButtons.remove(this.missionsText);
		}
	}

	/**
	 * stages.tmx becomes stageButtons and stageImages, and the per-world layout is appended to
	 * those same lists. Slots are collected in layout order, while renderStages indexes them by
	 * stage number, so stage objects must be listed so that "stage_N" sits at index N, with
	 * "stage_12" at index 12.
	 */
	private void loadStages() {
		//load buttons and images
		MenuLoader.loadMenu("menu/stages.tmx");
		stageButtons = MenuLoader.buttons;
		stageImages = MenuLoader.images;
		//episode images
		MenuLoader.loadMenu("menu/stages_" + PlayerData.getFileData().currentWorld + ".tmx", stageButtons, stageImages);
		//stage buttons only
		stageSlots = new ArrayList<>();
		// contains rather than startsWith, so any name holding "stage_" counts as a slot.
		for(int s = 0; s < stageButtons.size(); s++) {
			HudElement e = stageButtons.get(s);
			if(e.name.contains("stage_")) {
				stageSlots.add(e);
			}
		}
		
		// The last stage is capped at 11 so the initial selection is a regular stage. For example,
		// a last stage of 15 selects "stage_11".
		int initialStage = PlayerData.getFileData().getLastStage();
		if(initialStage >= 12) {
			initialStage = 12-1;
		}
		
		//gather special stages
		detailTitle = MenuLoader.findButton(stageButtons, "detail_title");
		detailText = MenuLoader.findButton(stageButtons, "detail_text");
		detailImage = MenuLoader.findButton(stageButtons, "detail_image");
		
		moneyButton = MenuLoader.findButton(stageButtons, "money");
		rewardTitle = MenuLoader.findButton(stageButtons, "reward_title");
		rewardText = MenuLoader.findButton(stageButtons, "reward");
		HudElement initialButton = MenuLoader.findButton(stageButtons, "stage_" + initialStage);
		adBonusButton = MenuLoader.findButton(stageButtons, "adbonus");
		startButton = MenuLoader.findButton(stageButtons, "start");
		infiniteLockButton = MenuLoader.findButton(stageButtons, "infinite_lock");
		hangarButton = MenuLoader.findButton(stageButtons, "hangar");
		missionsButton = MenuLoader.findButton(stageButtons, "missions");
		missionsText = MenuLoader.findButton(stageButtons, "missions_text");
		backButton = MenuLoader.findButton(stageButtons, "back");
		// Captured from the freshly loaded detailTitle before selectStage can turn it red. A
		// reload through loadStages captures it again.
		previousColor = detailTitle.fontColor;
		selectStage(initialButton, false);
	}

	float stageTimer;
	/**
	 * Holds detailTitle's own color, captured before the first selection can turn it red; the
	 * unlocked branches restore it.
	 */
	private Color previousColor;

	private void renderStages(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		game.batch.setProjectionMatrix(camera.combined);
		spriteBatch.setProjectionMatrix(camera.combined); // the batch this screen draws with
		spriteBatch.begin();
		
		for(Animator anm : stageImages) {
			anm.draw(spriteBatch, null);
		}
		for (HudElement btn : stageButtons) {
			btn.draw(delta, spriteBatch);
		}
		spriteBatch.end();
		
		float scaleX = GameConfig.scaleX;
		float scaleY = GameConfig.scaleY;
		
		int completed = PlayerData.getFileData().getSectorProgress();
		int capped = Math.min(completed, 12);
		
		shapeRenderer.setProjectionMatrix(this.camera.combined);;
		this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		this.shapeRenderer.setColor(Color.valueOf("002AFF"));
		for(int s = 0; s < capped-1;) {
			HudElement first = stageSlots.get(s);
			s++;
			// Stops if the layout has fewer slots than the progress would reach.
			if(s >= stageSlots.size()) break;
			HudElement second = stageSlots.get(s);
			float f_x = first.bounds.x + first.bounds.width/2f;
			float s_x = second.bounds.x + second.bounds.width/2f;
			float f_y = first.bounds.y + first.bounds.height/2f;
			float s_y = second.bounds.y + second.bounds.height/2f;
			
			// Each end is pulled toward the other by 60 units, scaled by GameConfig, so the line
			// stops short of both slot centers. With centers 200 apart horizontally and scaleX 1,
			// the line runs from f_x + 60 to s_x - 60, 80 long.
			Vector2 forward = new Vector2(s_x - f_x, s_y - f_y);
			forward.nor();
			forward.scl(60f);
			forward.scl(scaleX, scaleY);
			float offsetX1 = forward.x;
			float offsetY1 = forward.y;
			
			Vector2 reverse = new Vector2(f_x - s_x, f_y - s_y);
			reverse.nor();
			reverse.scl(60f);
			reverse.scl(scaleX, scaleY);
			float offsetX2 = reverse.x;
			float offsetY2 = reverse.y;
			
			shapeRenderer.rectLine(f_x + offsetX1, f_y + offsetY1, s_x + offsetX2, s_y + offsetY2, 4f);
		}
		this.shapeRenderer.end();
		this.shapeRenderer.setColor(Color.WHITE);
		
		spriteBatch.begin();
		
		stageTimer += delta;
		// Slots below the progress, up to 12, are redrawn as unlocked. While progress is under 12,
		// the last of them, at unlocked minus 1, is then redrawn as incomplete, which needs a
		// progress of at least 1. Slots from the progress up to, but not including, the last slot
		// are cleared.
		int unlocked = PlayerData.getFileData().getSectorProgress();
		for(int s = 0; s < unlocked; s++) {
			if(s >= 12) break;
			HudElement stage = stageSlots.get(s);
			stage.setAnimation("menu_stage_unlocked");
			stage.draw(delta, spriteBatch);
		}
		if(unlocked < 12) {
			HudElement stage = stageSlots.get(unlocked-1);
			stage.setAnimation("menu_stage_incomplete");
			stage.draw(delta, spriteBatch);
		}
		for(int s = unlocked; s < stageSlots.size()-1; s++) {
			HudElement stage = stageSlots.get(s);
			stage.setAnimation("");
			stage.draw(delta, spriteBatch);
		}
		// The infinite slot is never drawn in this pass. When it is selected, its animation is set
		// only if its current name differs; otherwise the infinite slot is cleared, and the
		// selected regular slot gets the blink.
		HudElement infiniteSlot = stageSlots.get(12);
		HudElement selected = stageSlots.get(selectedStage);
		if(selectedStage == 12) {
			if(!selected.animationName.equals("menu_stage0_mini_on")) {
				selected.setAnimation("menu_stage0_mini_on");
			}
		} else {
			infiniteSlot.setAnimation("");
			if(PlayerData.getFileData().isStageAvailable(PlayerData.getFileData().currentWorld, selectedStage)) {
				if(stageTimer < blinkInterval) {
					selected.setAnimation("menu_stage_selected");
				} else if(stageTimer >= blinkInterval*1.5f) {
					stageTimer = 0;
				}
			} else {
				if(stageTimer < blinkInterval) {
					selected.setAnimation("menu_stage_unavailable");
				} else if(stageTimer >= blinkInterval*1.5f) {
					stageTimer = 0;
				}
			}
			selected.draw(delta, spriteBatch);
		}

		
		spriteBatch.end();
		
		if(GameConfig.debug) {
			for(HudElement e : stageButtons) {
				e.drawOutline(shapeRenderer);
			}
		}
		PopupManager.drawTop(delta, spriteBatch);
	}
	
	/**
	 * Elements whose name lacks "stage_" are ignored. The name's suffix must parse as an integer.
	 */
	private void selectStage(HudElement stage, boolean playsound) {
		if (stage.name.contains("stage_")) {
			stageTimer = 0;
			if (playsound) {
				Assets.playSound("equip");
			}

			String id = stage.name.substring("stage_".length());
			selectedStage = Integer.parseInt(id);
			
			int episodeIndex = PlayerData.getFileData().currentWorld;
			if(selectedStage == 12) {
				//show infinite mode texts
				if(PlayerData.getFileData().isStageAvailable(PlayerData.getFileData().currentWorld, 12)) {
					//unlocked
					startButton.fontColor = Color.GREEN;
					detailTitle.fontColor = previousColor;
				} else {
					//locked
					startButton.fontColor = Color.RED;
					detailTitle.fontColor = Color.RED;
				}
				// The infinite mission always shows its description and title; only the colors
				// show whether it is locked.
				detailText.fontColor = Color.WHITE;
				detailText.setText(Assets.translate("infinite_mission_description"));
				detailTitle.setText(Assets.translate("infinite_title"));
				rewardTitle.setText(Assets.translate("REWARD"));
				int episode = PlayerData.getFileData().currentWorld;
				detailImage.setAnimation("starmap_e" + episode + "_" + selectedStage);
				rewardText.fontColor = Color.GREEN;
				// The infinite reward is shown as unknown, with the cent sign.
				rewardText.setText("?? \u00A2");
			} else {
				//show regular stage texts
				if(PlayerData.getFileData().isStageAvailable(episodeIndex,  selectedStage)) {
					startButton.fontColor = Color.GREEN;
					detailTitle.fontColor = previousColor;
					detailText.fontColor = Color.WHITE;
					detailText.setText(Assets.translate("e" + PlayerData.getFileData().currentWorld + "s" + String.format("%02d", selectedStage)));
					detailTitle.setText(Assets.translate("e" + PlayerData.getFileData().currentWorld + "s" + String.format("%02d", selectedStage) + "_title"));
					int reward = ProgressTables.getReward(episodeIndex, selectedStage);
					// A reward of 0 or below hides both reward texts.
					if(reward > 0) {
						rewardTitle.setText(Assets.translate("REWARD"));
						rewardText.fontColor = Color.YELLOW;
						rewardText.setText(reward + "\u00A2");
					} else {
						rewardTitle.setText("");
						rewardText.setText("");
					}
					int episode = PlayerData.getFileData().currentWorld;
					detailImage.setAnimation("starmap_e" + episode + "_" + selectedStage);
				} else {
					// A locked regular stage shows only the unavailable title in red, with no
					// image, description or reward.
					detailImage.setAnimation("");
					startButton.fontColor = Color.RED;
					detailText.setText("");
					rewardTitle.setText("");
					detailTitle.fontColor = Color.RED;
					detailTitle.setText(Assets.translate("INFORMATION_UNAVAILABLE"));
					rewardText.setText("");
				}
			}
		}
	}

	@Override
	public final void render(float delta) {
		Scene.current().advance(delta);
		Assets.slideTimer += delta;
		
		// Credits and the infinite lock are refreshed every frame, so changes made on other
		// screens show up on return.
		moneyButton.setText(" " + PlayerData.getFileData().credits);
		if(PlayerData.getFileData().isStageAvailable(PlayerData.getFileData().currentWorld, 12)) {
			infiniteLockButton.setAnimation("");
		} else {
			infiniteLockButton.setAnimation("menu_padlock");
		}
			
		// Sampled before updateTop, so a tap that closes a popup in this frame does not also reach
		// the buttons underneath.
		boolean popupWasOpen = PopupManager.hasPopups();
		PopupManager.updateTop(delta, camera);
		
		GameConfig.elapsed += delta;
		if (GameConfig.elapsed >= GameConfig.frameDelay) {

			if (Gdx.input.justTouched()) {
				camera.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
				
				if(!popupWasOpen) {
					for (HudElement btn : stageButtons) {
						if (btn.containsPoint(touchPoint.x, touchPoint.y)) {
							if (btn == startButton) {
								GameConfig.elapsed = 0;
								Assets.playSound("button");
								int episode = PlayerData.getFileData().currentWorld;
								// A locked stage only plays a sound and pushes a popup, with
								// separate texts for the infinite mission and for regular stages.
								if(!PlayerData.getFileData().isStageAvailable(episode, selectedStage) && 
										!(selectedStage == 12 && PlayerData.getFileData().isStageAvailable(PlayerData.getFileData().currentWorld, 12))) {
									Assets.playSound("cannot");
									if(selectedStage == 12) {
										PopupManager.push(new Popup(Assets.translate("Mission_unavailable_title"), Assets.translate("Infinite_mission_unavailable_description")));
									} else {
										PopupManager.push(new Popup(Assets.translate("Mission_unavailable_title"), Assets.translate("Mission_unavailable_description")));
									}
								} else {
									// currentLevel is set before the next screen is built. Stage 0
									// of worlds 0, 1 and 2 first plays that world's story intro,
									// which is handed the GameScreen to follow.
									PlayerData.getFileData().currentLevel = selectedStage;
									if (selectedStage == 0 && episode == 0) {
										game.setScreen(new StoryIntroScreen(game, "story/story_0_intro.tmx", new GameScreen(game)));
									} else if (selectedStage == 0 && episode == 1) {
										game.setScreen(new StoryIntroScreen(game, "story/story_1_intro.tmx", new GameScreen(game)));
									} else if (selectedStage == 0 && episode == 2) {
										game.setScreen(new StoryIntroScreen(game, "story/story_2_intro.tmx", new GameScreen(game)));
									} else {
										game.setScreen(new GameScreen(game));
									}
								}
							} else if (btn == hangarButton) {
								GameConfig.elapsed = 0;
								Assets.playSound("button");
								Scene.current().render();
								game.setScreen(new HangarScreen(game, this));
							} else if (btn == missionsButton) {
								GameConfig.elapsed = 0;
								Assets.playSound("button");
								Scene.current().render();
								game.setScreen(new MissionScreen(game, this));
							} else if (btn == backButton) {
								GameConfig.elapsed = 0;
								Assets.playSound("button");
								game.setScreen(new EpisodeMenuScreen(game));
							} else if (btn == moneyButton) {
								GameConfig.elapsed = 0;
								Assets.playSound("button");
								PopupManager.push(new MoneyPopup());
							} else {
								// Any other tapped element goes to selectStage, which ignores
								// names without "stage_".
								selectStage(btn, true);
							}
						}
					}
				}

			}

			// Escape is checked while held, but F1 to F4 only on the frame they go down, so a held
			// key steps the theme or scale just once.
			if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ESCAPE)) {
				Assets.playSound("button");
				game.setScreen(new EpisodeMenuScreen(game));
			} else if (Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.F1)) {
				Assets.nextTheme();
				// Each element gets its font again by its stored fontName, so the new theme or
				// scale takes effect.
				for(HudElement btn : stageButtons)
					btn.font = Assets.getFont(btn.fontName);
			} else if (Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.F2)) {
				Assets.previousTheme();
				for(HudElement btn : stageButtons)
					btn.font = Assets.getFont(btn.fontName);
			} else if (Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.F3)) {
				Assets.nextScale();
				for(HudElement btn : stageButtons)
					btn.font = Assets.getFont(btn.fontName);
			} else if (Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.F4)) {
				Assets.previousScale();
				for(HudElement btn : stageButtons)
					btn.font = Assets.getFont(btn.fontName);
			} else if (GameConfig.devMode && Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F5)) {
				// reload definitions, strings and menu layout
				Factory.loadDefinitions();
				Assets.loadStrings();
				loadStages();
			}
		}
		renderStages(delta);
	}

	/** Shown again on a return from the hangar: the batch and renderer released at hide are made anew. */
	@Override
	public void show() {
		// hide sets both to null, so they are rebuilt only when returning to this screen; on first
		// show they already exist from the constructor.
		if (spriteBatch == null) {
			spriteBatch = new SpriteBatch();
			shapeRenderer = new ShapeRenderer();
		}
	}

	/** Left for another screen: its batch and renderer are released after this frame, which may still draw. */
	@Override
	public void hide() {
		// The posted runnable runs after the current frame, which may still draw with these
		// objects. Nulling them lets show detect that they must be rebuilt.
		Gdx.app.postRunnable(() -> {
			spriteBatch.dispose();
			shapeRenderer.dispose();
			spriteBatch = null;
			shapeRenderer = null;
		});
	}
}
