/*
 * Shows a ship information screen. It loads two menu layouts, fills the ship data layout from the
 * first ship definition, and merges both into one list of buttons and images. Each frame it draws
 * them and returns to MenuScreen on a tap on "exit", on Escape or on F1. The batch and shape
 * renderer it creates are released when the screen is hidden.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.katacombstudios.invaders.InvadersGame;
import app.core.Scene;
import app.game.Animator;
import app.game.Assets;
import app.game.FrameAnimation;
import app.game.GameConfig;
import app.game.HudElement;
import loaders.Factory;
import loaders.ShipDef;
import popup.PopupManager;

import java.util.ArrayList;

public final class SpacepediaScreen extends ScreenAdapter {
	InvadersGame game;
	SpriteBatch spriteBatch;
	Vector3 touchPoint;
	ArrayList<HudElement> buttons = new ArrayList<HudElement>();
	ArrayList<Animator> images = new ArrayList<Animator>();
	ArrayList<HudElement> shipButtons = new ArrayList<HudElement>();
	ArrayList<Animator> shipImages = new ArrayList<Animator>();
	private ShapeRenderer shapeRenderer;
	FrameAnimation background;
	OrthographicCamera camera;
	public SpacepediaScreen(InvadersGame game) {
		GameConfig.updateScreenSize();
		shapeRenderer = new ShapeRenderer();
		background = Assets.animations.get("space");
		this.game = game;
		this.spriteBatch = new SpriteBatch();
		touchPoint = new Vector3();
		camera = new OrthographicCamera(GameConfig.screenWidth, GameConfig.screenHeight);
		camera.position.set(GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 0);

		// Each loadMenu points MenuLoader's static lists at new lists. buttons and images
		// therefore keep the spacepedia lists after the second load, while shipButtons and
		// shipImages get the ship data lists; the addAll calls below then append the ship data to
		// the spacepedia lists.
		MenuLoader.loadMenu("menu/spacepedia.tmx");
		buttons = MenuLoader.buttons;
		images = MenuLoader.images;
		MenuLoader.loadMenu("menu/ship_data.tmx");
		shipButtons = MenuLoader.buttons;
		shipImages = MenuLoader.images;
		// The first ship definition is shown. findButton returns null for an unknown name, so the
		// ship_data layout must contain title, image, velocity_value, life_value and description.
		ShipDef shipdef = Factory.shipDefinitions.ships.get(0);
		MenuLoader.findButton(shipButtons, "title").setText(shipdef.name);
		MenuLoader.findButton(shipButtons, "image").setAnimation(shipdef.anmAlive);
		MenuLoader.findButton(shipButtons, "velocity_value").setText(shipdef.velocity + "");
		MenuLoader.findButton(shipButtons, "life_value").setText(shipdef.life + "");
		MenuLoader.findButton(shipButtons, "description").setText("desc");
		
		buttons.addAll(shipButtons);
		images.addAll(shipImages);
		Assets.playMusic("menu.ogg");
	}
	
	@Override
	public final void render(float delta) {
		Scene.current().advance(delta);
		GameConfig.elapsed += delta;
		// Taps and keys are handled only once the shared elapsed time reaches frameDelay. Here
		// elapsed is reset only on the exit tap.
		if (GameConfig.elapsed >= GameConfig.frameDelay) {

			if (Gdx.input.justTouched()) {
				camera.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
				for (HudElement btn : buttons) {
					if (btn.containsPoint(touchPoint.x, touchPoint.y)) {
						if(btn.name.equals("exit")) {
							Assets.playSound("button");
							game.setScreen(new MenuScreen(game));
							Scene.current().render();
							GameConfig.elapsed = 0;
						}
					}
				}
			}

			if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ESCAPE) || Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F1)) {
				game.setScreen(new MenuScreen(game));
			}
		}

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		game.batch.setProjectionMatrix(camera.combined);
		spriteBatch.setProjectionMatrix(camera.combined); // the batch this screen draws with
		spriteBatch.begin();
		for(Animator e : images) {
			e.draw(spriteBatch, null);
		}
		for (HudElement btn : buttons) {
			btn.draw(delta, spriteBatch);
		}
		spriteBatch.end();
		
		// In debug mode, element outlines are drawn after the sprite batch has ended.
		if (GameConfig.debug) {
			for (HudElement btn : buttons) {
				btn.drawOutline(shapeRenderer);
			}
		}
		PopupManager.drawTop(delta, spriteBatch);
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
