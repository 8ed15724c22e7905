/*
 * Offers a quest as a yes/no popup holding the quest action. On "yes", a digit in the title picks
 * which scene setting to switch off and grants the quest's ticks as a reward, then the scene is
 * paused. "no" just closes. closeQuest runs the stored action and is not called from update.
 */
package popup;

import app.core.BaseAction;
import app.core.Scene;
import app.game.Assets;
import app.game.GameConfig;
import app.game.HudElement;
import playerdata.PlayerData;
import playerdata.SaveData;
import com.badlogic.gdx.graphics.OrthographicCamera;

public final class QuestPopup extends Popup{

	public boolean accepted;
	
	BaseAction quest;


	public QuestPopup(String title, String text, BaseAction quest) {
		super(PopupType.YES_NO);

		this.setTitle(title);
		this.setText(text);

		this.quest = quest;
		
	}
	

	@Override
	public final void update(float deltaTime, OrthographicCamera camera) {
		this.elapsed += deltaTime;

		
		if (com.badlogic.gdx.Gdx.input.justTouched()) {
			camera.unproject(touchPoint.set(com.badlogic.gdx.Gdx.input.getX(), com.badlogic.gdx.Gdx.input.getY(), 0));

			for (HudElement element : this.widgets) {
				if (element.containsPoint(touchPoint.x, touchPoint.y)) {
					if (element.name.equals("yes")) {
						// Digits are tested in the order 1, 2, 3, so a title with both "1" and "3"
						// only turns off sound effects. A title with none of them still pauses and
						// closes but grants nothing. quest must be non-null whenever a digit
						// matches.
						if (this.titleWidget.text.contains("1")) {
							Scene.current().sfxEnabled = false;
							PlayerData.getFileData().addReward(this.quest.ticks, SaveData.Reward.WORKAROUND_QUEST);
						}else if (this.titleWidget.text.contains("2")) {
							Scene.current().musicEnabled = false;
							PlayerData.getFileData().addReward(this.quest.ticks, SaveData.Reward.WORKAROUND_QUEST);
							
						}else if (this.titleWidget.text.contains("3")) {
							Scene.current().hapticsEnabled = false;
							PlayerData.getFileData().addReward(this.quest.ticks, SaveData.Reward.WORKAROUND_QUEST);
						}
						Scene.current().paused = true;
						Assets.playSound("button");
						this.active = false;
						this.accepted = true;
						
						GameConfig.elapsed = 0;
						
					}else if( element.name.equals("no")) {
						Assets.playSound("button");
						this.active = false;
						this.accepted = false;
						
						GameConfig.elapsed = 0;
					}
				}
			}
		}
	}
	
	public final void closeQuest() {
		if (this.quest != null) {
			this.quest.run();
		}
	}

}
