package screens;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.ScreenAdapter;

import app.game.Animator;
import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import com.katacombstudios.invaders.InvadersGame;

import java.util.ArrayList;

import playerdata.PlayerData;

/** Story screen. */
public final class StoryScreen extends ScreenAdapter {
	// Screen rendering fields.
	ShapeRenderer debugRenderer;

	InvadersGame game;
	com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
	com.badlogic.gdx.graphics.OrthographicCamera camera;
	com.badlogic.gdx.math.Vector3 touchPoint;

	// Game related fields.
	ArrayList<HudElement> buttons = new ArrayList<>();
	ArrayList<Animator> sprites = new ArrayList<>();

	boolean finished;
	float elapsed;
	float skipDelay = 12f;
	float fadeTime = 6f;
	float endDelay = 8f;

	/**
	 * Creates a new StoryScreen.
	 *
	 * @param game
	 *            The game instance.
	 */
	public StoryScreen(InvadersGame game) {
		// Must run before the camera is built, because the camera's size and centre come from
		// GameConfig.screenWidth and screenHeight.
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

		// Load the story layout.
		MenuLoader.loadMenu("story/story_end.tmx");
		// These are MenuLoader's own lists, not copies, so the empty lists made by the field
		// initializers are dropped.
		buttons = MenuLoader.buttons;
		sprites = MenuLoader.images;

		Assets.playMusic("boss1.ogg");

		for (Animator s: sprites) {
			// Every sprite starts at 1 in all four components, and the fade in the render loop
			// lowers them from there.
			s.clip.getKeyFrame(0f).setColor(1f, 1f, 1f, 1f);
		}

		for (HudElement e: buttons) {
			e.fontColor = new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, 1f);
		}
	}

	@Override
	public void render(float delta) {
		// Handle input.
		elapsed += delta;

		// Once finished, elapsed counts from the skip, so the menu opens 8 seconds later, 2
		// seconds after the 6 second fade.
		if (finished) {
			if (elapsed >= endDelay) {
				game.setScreen(new MenuScreen(game));
			}
		} else {
			if (com.badlogic.gdx.Gdx.input.justTouched()) {
				camera.unproject(touchPoint.set(com.badlogic.gdx.Gdx.input.getX(), com.badlogic.gdx.Gdx.input.getY(), 0));

				// The loop does not stop at the first hit, and the rest of this method still runs
				// after a screen change.
				for (HudElement e: buttons) {
					if (e.containsPoint(touchPoint.x, touchPoint.y)) {
						Assets.playSound("button");

						if (e.name.equals("episode0")) {
							// Jump to episode 0.
							PlayerData.getFileData().currentWorld = 0;
							game.setScreen(new StageSelectScreen(game));
						} else if (e.name.equals("episode1")) {
							// Jump to episode 1.
							PlayerData.getFileData().currentWorld = 1;
							game.setScreen(new StageSelectScreen(game));
						} else if (e.name.equals("episode2")) {
							// Jump to episode 2.
							PlayerData.getFileData().currentWorld = 2;
							game.setScreen(new StageSelectScreen(game));
						} else if (e.name.equals("hangar")) {
							game.setScreen(new HangarScreen(game, null));
						} else if (e.name.equals("missions")) {
							game.setScreen(new MissionScreen(game, null));
						} else if (e.name.equals("back")) {
							game.setScreen(new MenuScreen(game));
						}
					}
				}
			}

			// Skip the story on key press or once the delay has passed.
			if (com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ESCAPE) || com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.F1) || elapsed > skipDelay) {
				finished = true;
				elapsed = 0;
			}
		}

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
			if (finished) {
				// Clamped to 1. For example, elapsed 3 with fadeTime 6 gives 0.5 in each
				// component, and from 6 seconds on every component stays at 0.
				float alpha = Math.min(1f, elapsed / fadeTime);
				s.clip.getKeyFrame(0f).setColor(1f - alpha, 1f - alpha, 1f - alpha, 1f - alpha);
			}
			s.draw(batch, null);
		}

		for (HudElement e: buttons) {
			if (finished) {
				float alpha = elapsed / fadeTime;
				e.fontColor = new com.badlogic.gdx.graphics.Color(1f - alpha, 1f - alpha, 1f - alpha, 1f - alpha);
			}

			e.draw(delta, batch);
		}

		batch.end();

		// Draw debug outlines when running in debug mode.
		if (GameConfig.debug) {
			// Draw the outline of all the boxes in this scene.
			for (HudElement b: buttons) {
				b.drawOutline(debugRenderer);
			}
		}
	}

	/** Left for another screen: its batch and renderer are released after this frame, which may still draw. */
	@Override
	public void hide() {
		com.badlogic.gdx.Gdx.app.postRunnable(() -> {
			batch.dispose();
			debugRenderer.dispose();
		});
	}
}
