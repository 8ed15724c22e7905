package popup;

import app.game.Animator;
import app.game.Assets;
import app.game.HudElement;
import screens.MenuLoader;
import com.badlogic.gdx.graphics.g2d.g;
import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.math.o;

public final class HangarUnlockedPopup extends Popup{

	
	/**
	 * The type is OVERLAY, so push appends it. The layout is loaded from popup_hangar_unlocked.tmx
	 * directly, bypassing the type switch in Popup.
	 */
	public HangarUnlockedPopup() {
		this.touchPoint = new o();
		this.type = PopupType.OVERLAY;
		
		MenuLoader.loadMenu("popup/popup_hangar_unlocked.tmx");
		this.widgets = MenuLoader.buttons;
		this.layers = MenuLoader.images;
	}
	

	/**
	 * Only an element named "ok" reacts; it clears active, and updateTop removes the popup right
	 * after this call.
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
