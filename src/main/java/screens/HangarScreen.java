/*
 * Upgrade shop screen. It loads its buttons from a tiled menu and shows the unlock popups the save
 * has flagged. Each tap goes to the top popup, or else to back, money or an upgrade purchase, and
 * the labels are rebuilt afterwards. price probes the save by raising a level and lowering it
 * again, so raise must undo itself for any step.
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

import app.core.Scene;
import app.game.Animator;
import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import com.katacombstudios.invaders.InvadersGame;
import playerdata.PlayerData;
import playerdata.SaveData;
import popup.BombPopup;
import popup.HangarUnlockedPopup;
import popup.MissilePopup;
import popup.MoneyPopup;
import popup.PlasmaPopup;
import popup.PopupManager;
import popup.ShieldPopup;

/**
 * Upgrade shop. Each upgrade button raises one level of the save's upgrades; the price is what
 * that level adds to the save's getScore, so every upgrade is priced by its own getTotalCost.
 */
public final class HangarScreen extends ScreenAdapter {
	// button names, and the highest level each one reaches (bombs: the bomb capacity)
	static final String[] UPGRADES = {"main", "secondary", "wing", "cross", "shield", "generator", "plate", "engine",
		"ship", "rockets", "missile", "plasma", "rocket_slots", "missile_slots", "bomb_level", "bombs"};
	/**
	 * Read by the same index as UPGRADES, so both arrays must keep one length and order. Index 10
	 * and 11 (missile, plasma) count as locked at level 0, and the last index (bombs) triggers the
	 * bomb popup.
	 */
	static final int[] MAX_LEVELS = {10, 10, 10, 10, 6, 6, 6, 5, 3, 5, 5, 5, 10, 10, 3, 3};

	ShapeRenderer shapeRenderer;
	InvadersGame game;
	SpriteBatch spriteBatch;
	Vector3 touchPoint;
	OrthographicCamera camera;
	ArrayList<HudElement> buttons = new ArrayList<HudElement>();
	ArrayList<Animator> sprites = new ArrayList<Animator>();
	HudElement moneyButton;
	HudElement backButton;
	/**
	 * The screen to return to; when it is null, goBack opens a new EpisodeMenuScreen instead.
	 */
	Screen parent;

	public HangarScreen(InvadersGame game, Screen parent) {
		this.parent = parent;
		GameConfig.updateScreenSize();
		shapeRenderer = new ShapeRenderer();
		this.game = game;
		spriteBatch = new SpriteBatch();
		touchPoint = new Vector3();
		camera = new OrthographicCamera(GameConfig.screenWidth, GameConfig.screenHeight);
		camera.position.set(GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 0);

		// loadMenu fills MenuLoader's static button and image lists, which this screen adopts, so
		// the money and back lookups must come after it.
		MenuLoader.loadMenu("menu/hangar.tmx");
		buttons = MenuLoader.buttons;
		sprites = MenuLoader.images;
		moneyButton = MenuLoader.findButton(buttons, "money");
		backButton = MenuLoader.findButton(buttons, "back");

		// completeLevel raises the odd quest flags for what a stage unlocks; each shows its popup once.
		// The last popup pushed shows first, so the hangar's own comes last.
		SaveData f = PlayerData.getFileData();
		if (f.questFlag7) {
			f.questFlag7 = false;
			PopupManager.push(new PlasmaPopup());
		}
		if (f.questFlag5) {
			f.questFlag5 = false;
			PopupManager.push(new MissilePopup());
		}
		if (f.questFlag3) {
			f.questFlag3 = false;
			PopupManager.push(new ShieldPopup());
		}
		if (f.questFlag1) {
			f.questFlag1 = false;
			PopupManager.push(new HangarUnlockedPopup());
		}
		// The flags are written out right away, so each popup stays shown once even if the app
		// closes before the next save.
		PlayerData.saveFileData();
		updateLabels();
		Assets.playMusic("menu.ogg");
	}

	/**
	 * Adds step to the level the named button upgrades and returns the new level. Missile and plasma
	 * stay at 0 until a stage unlocks them.
	 */
	static int raise(SaveData f, String name, int step) {
		switch (name) {
		case "main": return f.upgrades.mainLevel += step;
		case "secondary": return f.upgrades.secondaryLevel += step;
		case "wing": return f.upgrades.wingLevel += step;
		case "cross": return f.upgrades.crossLevel += step;
		case "shield": return f.defenses.shieldLevel += step;
		case "generator": return f.defenses.generatorLevel += step;
		case "plate": return f.defenses.plateLevel += step;
		case "engine": return f.stats.level += step;
		case "ship": return f.hangar.level += step;
		case "rockets": return f.resources.rocketLevel += step;
		// A locked weapon at level 0 is left unchanged and reads as 0, so neither price's probing
		// nor buy can unlock it here.
		case "missile": return f.resources.missileLevel > 0 ? f.resources.missileLevel += step : 0;
		case "plasma": return f.resources.plasmaLevel > 0 ? f.resources.plasmaLevel += step : 0;
		case "rocket_slots": return f.resources.rocketSlots += step;
		case "missile_slots": return f.resources.missileSlots += step;
		case "bomb_level": return f.bombs.level += step;
		default: return f.bombs.count += step;
		}
	}

	/**
	 * The price of the next level, or -1 when the upgrade is at its highest level or still locked.
	 */
	static int price(SaveData f, int index) {
		// A step of 0 reads the current level without changing it.
		int level = raise(f, UPGRADES[index], 0);
		// For example, a shield at 6 with a highest level of 6 gives -1, and a missile at level 0
		// gives -1 as well.
		if (level >= MAX_LEVELS[index] || (level == 0 && (index == 10 || index == 11))) {
			return -1;
		}
		// The price is the score difference: a score of 1000 now and 1150 one level up gives 150.
		// The level is then lowered back, so price leaves the save as it found it.
		int score = f.getScore();
		raise(f, UPGRADES[index], 1);
		int price = f.getScore() - score;
		raise(f, UPGRADES[index], -1);
		return price;
	}

	/**
	 * Buys the next level when the credits cover it, and saves; otherwise nothing changes and the
	 * "cannot" sound plays.
	 */
	static boolean buy(SaveData f, int index) {
		int price = price(f, index);
		// Credits equal to the price are enough: 150 credits buy a level that costs 150.
		if (price < 0 || price > f.credits) {
			Assets.playSound("cannot");
			return false;
		}
		raise(f, UPGRADES[index], 1);
		f.spendCredits(price);
		Assets.playSound("equip");
		// the first bomb bought shows what bombs do
		if (index == UPGRADES.length - 1 && !f.questFlag9) {
			f.questFlag9 = true;
			PopupManager.push(new BombPopup());
		}
		PlayerData.saveFileData();
		return true;
	}

	private void updateLabels() {
		SaveData f = PlayerData.getFileData();
		moneyButton.setText(" " + f.credits);
		for (int i = 0; i < UPGRADES.length; i++) {
			HudElement button = MenuLoader.findButton(buttons, UPGRADES[i]);
			int price = price(f, i);
			// A shield at level 3 costing 150 reads as its translated name, " 3  " and "150¢".
			// With -1 the label shows locked when the level is 0 and max otherwise.
			int level = raise(f, UPGRADES[i], 0);
			button.setText(Assets.translate("hangar_" + UPGRADES[i]) + " " + level + "  "
				+ (price >= 0 ? price + "\u00a2" : Assets.translate(level == 0 ? "hangar_locked" : "hangar_max")));
		}
	}

	private void goBack() {
		Assets.playSound("button");
		GameConfig.elapsed = 0;
		game.setScreen(parent != null ? parent : new EpisodeMenuScreen(game));
	}

	@Override
	public void render(float delta) {
		Scene.current().advance(delta);
		if (Gdx.input.justTouched()) {
			// The screen touch is unprojected through the camera so it compares with the buttons'
			// bounds in world coordinates.
			camera.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			// While a popup is open it takes the touch and the buttons below are ignored.
			if (PopupManager.hasPopups()) {
				PopupManager.updateTop(delta, camera);
			} else {
				for (final HudElement element : buttons) {
					if (element.containsPoint(touchPoint.x, touchPoint.y)) {
						if (element == backButton) {
							goBack();
							return;
						} else if (element == moneyButton) {
							Assets.playSound("button");
							PopupManager.push(new MoneyPopup());
						}
						// This runs for every button under the touch, and a name that is not in
						// UPGRADES buys nothing.
						for (int i = 0; i < UPGRADES.length; i++) {
							if (element.name.equals(UPGRADES[i])) {
								buy(PlayerData.getFileData(), i);
							}
						}
					}
				}
			}
			// Rebuilt after every tap, with or without a popup, so credits and prices match any
			// purchase.
			updateLabels();
		}
		// Escape or F1 leave even while a popup is open, because this check comes after the popup
		// handling.
		if (Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.ESCAPE) || Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.F1)) {
			goBack();
			return;
		}

		GL20 gl = Gdx.gl;
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		spriteBatch.setProjectionMatrix(camera.combined);
		spriteBatch.begin();
		for (final Animator a : sprites) {
			a.draw(spriteBatch, null);
		}
		for (final HudElement element : buttons) {
			element.draw(delta, spriteBatch);
		}
		spriteBatch.end();
		// The outlines are drawn only after spriteBatch.end, because the batch and the shape
		// renderer must not be active at once.
		if (GameConfig.debug) {
			for (final HudElement element : buttons) {
				element.drawOutline(shapeRenderer);
			}
		}
		// The top popup is drawn last, so it covers the buttons.
		PopupManager.drawTop(delta, spriteBatch);
	}
}
