/*
 * Shows the bomb overlay popup from its own map file and closes it when its "ok" widget is tapped.
 * update maps each new touch through the camera into world coordinates for the widget hit test,
 * and draw paints every layer and then every widget in one batch pass.
 */
package popup;

import app.game.Animator;
import app.game.Assets;
import app.game.HudElement;
import screens.MenuLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public final class BombPopup extends Popup{

	
	public BombPopup() {
		this.touchPoint = new Vector3();
		// The no-argument base constructor loads nothing, so the type and the menu are set here.
		this.type = PopupType.OVERLAY;
		
		MenuLoader.loadMenu("popup/popup_bomb.tmx");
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
