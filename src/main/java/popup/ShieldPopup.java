package popup;

import app.game.Animator;
import app.game.Assets;
import app.game.HudElement;
import screens.MenuLoader;
import com.badlogic.gdx.graphics.g2d.g;
import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.math.o;

public final class ShieldPopup extends Popup {


	/**
	 * OVERLAY type means push appends this popup. Its layout comes from popup_shield.tmx rather
	 * than the type switch in Popup.
	 */
	public ShieldPopup() {
		this.touchPoint = new o();
		this.type = PopupType.OVERLAY;

		MenuLoader.loadMenu("popup/popup_shield.tmx");
		this.widgets = MenuLoader.buttons;
		this.layers = MenuLoader.images;
			
	}

	/**
	 * An element named "ok" under the touch point clears active; PopupManager.updateTop then drops
	 * the popup.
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
