package popup;

import app.game.Animator;
import app.game.Assets;
import app.game.HudElement;
import screens.MenuLoader;
import com.badlogic.gdx.graphics.g2d.g;
import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.math.o;

public final class PlasmaPopup extends Popup{

	
	/**
	 * Type OVERLAY, so push appends this popup. The layout is popup_plasma.tmx, loaded directly
	 * instead of via the type switch in Popup.
	 */
	public PlasmaPopup() {
		this.touchPoint = new o();
		this.type = PopupType.OVERLAY;
		
		MenuLoader.loadMenu("popup/popup_plasma.tmx");
		this.widgets = MenuLoader.buttons;
		this.layers = MenuLoader.images;
	}
	

	/**
	 * Only an element named "ok" reacts; clearing active lets updateTop remove the popup.
	 */
	@Override
	public final void update(float deltaTime, j camera) {
		this.elapsed += deltaTime;
		
		if (com.badlogic.gdx.g.d.d()) {
			camera.a(touchPoint.a(com.badlogic.gdx.g.d.a(), com.badlogic.gdx.g.d.b(), 0));

			for (HudElement element : this.widgets) {
				if (element.containsPoint(touchPoint.a, touchPoint.b)) {
					if (element.name.equals("ok")) {
						Assets.playSound("button");
						this.active = false;
					}
				}
			}
		}
	}
	
	@Override
	public final void draw(float deltaTime, g batch) {

		
		batch.a();
		
		for (Animator layer : this.layers) {
			layer.draw(batch, null);
		}

		for (HudElement element : this.widgets) {
			element.draw(deltaTime, batch);
		}
		
		batch.b();
		batch.a(1.0F);
	}

}
