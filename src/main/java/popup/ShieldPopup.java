/*
 * Shows the shield overlay popup from its own map file and closes it when "ok" is tapped. Touches
 * are unprojected through the camera for the hit test, and the layers are drawn beneath the
 * widgets.
 */
package popup;

import app.game.Animator;
import app.game.Assets;
import app.game.HudElement;
import screens.MenuLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public final class ShieldPopup extends Popup {


	public ShieldPopup() {
		this.touchPoint = new Vector3();
		this.type = PopupType.OVERLAY;

		MenuLoader.loadMenu("popup/popup_shield.tmx");
		this.widgets = MenuLoader.buttons;
		this.layers = MenuLoader.images;
			
	}

	@Override
	public final void update(float deltaTime, OrthographicCamera camera) {
		this.elapsed += deltaTime;

		
		if (com.badlogic.gdx.Gdx.input.justTouched()) {
			camera.unproject(touchPoint.set(com.badlogic.gdx.Gdx.input.getX(), com.badlogic.gdx.Gdx.input.getY(), 0));

			for (HudElement element : this.widgets) {
				if (element.containsPoint(touchPoint.x, touchPoint.y)) {
					if (element.name.equals("ok")) {
						Assets.playSound("button");
						this.active = false;
					}
				}
			}
		}

	}

	/**
	 * Draws even when active is false, unlike Popup.draw, and resets the batch color to opaque
	 * white once the batch has ended.
	 */
	@Override
	public final void draw(float deltaTime, SpriteBatch batch) {
		
		
		
		batch.begin();
		
		for (Animator layer : this.layers) {
			layer.draw(batch, null);
		}

		for (HudElement element : this.widgets) {
			element.draw(deltaTime, batch);
			
		}
		
		batch.end();
		batch.setColor(1f, 1f, 1f, 1.0F);
	}

}
