package popup;

import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import com.badlogic.gdx.graphics.j;

public final class ConfirmPopup extends Popup{

	public boolean confirmed;
	
	/** Constructor for a <code>ConfirmPopup</code>.
	 * @param title Popup's title label.
	 * @param text Popup's text label.*/
	public ConfirmPopup(String title, String text) {
		super(PopupType.YES_NO);
		
		this.setTitle(title);
		this.setText(text);
	}
	

	/**
	 * "yes" sets confirmed but leaves active true, so the popup stays on the stack. Only "no"
	 * closes it.
	 */
	@Override
	public final void update(float deltaTime, j camera) {
		this.elapsed += deltaTime;
		
		if (com.badlogic.gdx.g.d.d()) {
			camera.a(touchPoint.a(com.badlogic.gdx.g.d.a(), com.badlogic.gdx.g.d.b(), 0));

			for (HudElement element : this.widgets) {
				if (element.containsPoint(touchPoint.a, touchPoint.b)) {
					// key code 66 is Enter, 131 is Escape
					if (element.name.equals("yes") || com.badlogic.gdx.g.d.a(66)) {
						Assets.playSound("button");
						this.confirmed = true;
						GameConfig.elapsed = 0;
					}else if( element.name.equals("no") || com.badlogic.gdx.g.d.b(131) ) {
						Assets.playSound("button");
						this.active = false;
						this.confirmed = false;
						GameConfig.elapsed = 0;
					}
				}
			}
		}
	}
}
