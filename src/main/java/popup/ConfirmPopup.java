/*
 * Asks a yes or no question in the shared yes/no layout and records the answer in confirmed. A
 * "yes" tap sets confirmed but leaves active as it is. A "no" tap clears both. Both reset
 * GameConfig.elapsed.
 */
package popup;

import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import com.badlogic.gdx.graphics.OrthographicCamera;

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
	

	@Override
	public final void update(float deltaTime, OrthographicCamera camera) {
		this.elapsed += deltaTime;
		
		if (com.badlogic.gdx.Gdx.input.justTouched()) {
			camera.unproject(touchPoint.set(com.badlogic.gdx.Gdx.input.getX(), com.badlogic.gdx.Gdx.input.getY(), 0));

			for (HudElement element : this.widgets) {
				if (element.containsPoint(touchPoint.x, touchPoint.y)) {
					// Key states are read only when a touch lands on a widget, and yes is tested
					// first, so a tap on "no" while ENTER is held takes this branch.
					if (element.name.equals("yes") || com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ENTER)) {
						Assets.playSound("button");
						this.confirmed = true;
						GameConfig.elapsed = 0;
					}else if( element.name.equals("no") || com.badlogic.gdx.Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.ESCAPE) ) {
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
