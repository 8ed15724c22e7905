/*
 * Shows the hangar-unlocked overlay from its own map file and closes it when "ok" is tapped. Each
 * new touch is unprojected through the camera before the hit test, and draw paints the layers
 * first and then the widgets.
 */
package popup;

import app.game.Animator;
import app.game.Assets;
import app.game.HudElement;
import screens.MenuLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public final class HangarUnlockedPopup extends Popup{

	
	public HangarUnlockedPopup() {
		this.touchPoint = new Vector3();
		this.type = PopupType.OVERLAY;
		
		// loadMenu must run before buttons and images are read, because those lists hold the
		// result of this load.
		MenuLoader.loadMenu("popup/popup_hangar_unlocked.tmx");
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
