package popup;

import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import playerdata.PlayerData;
import com.badlogic.gdx.graphics.j;

public final class PolicyPopup extends Popup {

	boolean accepted;


	public PolicyPopup(String title, String text) {
		super(PopupType.POLICY);

		this.setTitle(title);
		this.setText(text);
	}

	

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
						this.accepted = true;
						PlayerData.getFileData().hintLevel = 1;
						this.active = false;
					}else if( element.name.equals("no") || com.badlogic.gdx.g.d.b(131) ) {
						Assets.playSound("button");
						this.active = false;
						this.accepted = false;
						GameConfig.elapsed = 0;
						PlayerData.getFileData().hintLevel = 2;
						this.active = false;
					}
				}
			}
		}
	}


}
