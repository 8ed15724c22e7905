/*
 * Shows the policy yes/no popup and stores the choice. "yes" sets hintLevel to 1 and "no" sets it
 * to 2, each saving the player file at once and closing the popup. Only the "no" path resets
 * GameConfig.elapsed.
 */
package popup;

import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import playerdata.PlayerData;
import com.badlogic.gdx.graphics.OrthographicCamera;

public final class PolicyPopup extends Popup {

	boolean accepted;


	public PolicyPopup(String title, String text) {
		super(PopupType.POLICY);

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
					// ENTER and ESCAPE count only when a touch hits a widget, and yes is checked
					// before no.
					if (element.name.equals("yes") || com.badlogic.gdx.Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.ENTER)) {
						Assets.playSound("button");
						this.accepted = true;
						PlayerData.getFileData().hintLevel = 1;
						PlayerData.saveFileData();
						this.active = false;
					}else if( element.name.equals("no") || com.badlogic.gdx.Gdx.input.isKeyJustPressed(com.badlogic.gdx.Input.Keys.ESCAPE) ) {
						Assets.playSound("button");
						this.active = false;
						this.accepted = false;
						GameConfig.elapsed = 0;
						PlayerData.getFileData().hintLevel = 2;
						PlayerData.saveFileData();
						this.active = false;
					}
				}
			}
		}
	}


}
