/*
 * Shows the credits shop overlay. The constructor loads its map, keeps the title, text and money
 * widgets, and shows the current credits. Each update sends a tapped "ok" to closing and a tapped
 * "compra1" to "compra3" to Scene.current().purchase. It then rewrites the credits label from
 * PlayerData, so a changed balance appears on the next frame.
 */
package popup;

import app.core.Scene;
import app.game.Animator;
import app.game.Assets;
import app.game.HudElement;
import playerdata.PlayerData;
import screens.MenuLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public final class MoneyPopup extends Popup{

	HudElement money0Label;
	
	HudElement money1Label;
	
	HudElement money2Label;
	
	HudElement money3Label;
	
	HudElement money4Label;
	
	HudElement money5Label;
	
	HudElement moneyLabel;
	
	public MoneyPopup() {
		this.touchPoint = new Vector3();
		this.type = PopupType.OVERLAY;
		
		MenuLoader.loadMenu("popup/popup_money.tmx");
		this.widgets = MenuLoader.buttons;
		this.layers = MenuLoader.images;

		// Tests run in order, with equality checked first. "money" contains no digit and falls to
		// the last branch, while a name such as "money10" would match the "money1" test.
		for(HudElement element : this.widgets) {
			if(element.name.equals("title")) {
				this.titleWidget = element;
			}else if (element.name.equals("text")) {
				this.textWidget = element;				
			}else if (element.name.contains("money0")) {
				this.money0Label = element;
				
	

			}else if (element.name.contains("money1")) {
				this.money1Label = element;
				

			}else if (element.name.contains("money2")) {
				this.money2Label = element;
				
			}else if (element.name.contains("money3")) {
				this.money3Label = element;
				
			}
			else if (element.name.contains("money4")) {
				this.money4Label = element;
				
			}
			else if (element.name.contains("money5")) {
				this.money5Label = element;
				
			}
			else if (element.name.equals("money")) {
				this.moneyLabel  = element;
				
			}
		}
		// shown from the start: the screens update a popup only when it is touched
		this.moneyLabel.setText("" + PlayerData.getFileData().credits);
		
		// The no-argument base constructor leaves active false, so it is set here.
		this.active = true;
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
					}else if(element.name.equals("compra1")) {
						
						Assets.playSound("button");
						// The sound plays before the purchase call, and the credits label catches
						// up at the end of this update.
						Scene.current().purchase(Scene.Purchase.compra1);
					}else if(element.name.equals("compra2")) {
						
						Assets.playSound("button");
						Scene.current().purchase(Scene.Purchase.compra2);
					}else if(element.name.equals("compra3")) {
						
						Assets.playSound("button");
						Scene.current().purchase(Scene.Purchase.compra3);
					}
				}
			}
		}
		
		// Runs on every update, touched or not. The map must contain a widget named exactly
		// "money", or moneyLabel stays null here and in the constructor.
		this.moneyLabel.setText("" + PlayerData.getFileData().credits);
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
