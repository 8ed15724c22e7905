/*
 * Builds the daily reward popup, marking the current reward day and putting that day's credit
 * amount into every widget text that holds %CREDITS%. Closing uses the base "ok" handling.
 */
package popup;

import app.game.HudElement;
import playerdata.PlayerData;
import com.badlogic.gdx.math.Vector3;

public final class CreditsPopup extends Popup{

	int creditIndex;
	
	public CreditsPopup() {
		super(Popup.PopupType.DAILY_REWARD);
		
		this.touchPoint = new Vector3();
		this.creditIndex = PlayerData.getFileData().dailyRewardDay;
		
		for (HudElement element : widgets) {
			if (element.name.equals("title")) {
				this.titleWidget = element;
			}else if (element.name.equals("text")) {
				this.textWidget = element;
			}else if (element.name.contains("marker"+this.creditIndex)) {
				element.setAnimation("tab_menu_selected");
			}
			
			String text = element.text;
			
			if (text != null) {
				element.setText(text.replace("%CREDITS%", ""+PlayerData.DAILY_REWARD_CREDITS[this.creditIndex]));
			}
		}
		

		this.active = true;
	}

}
