package popup;

import app.game.Animator;
import app.game.Assets;
import app.game.HudElement;
import screens.MenuLoader;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

/**
 * Base class for popup classes.
 */
public class Popup {
	/** Elapsed time. */
	float elapsed;
	/** List of <code>HudElement</code>'s. */
	ArrayList<HudElement> widgets = new ArrayList<HudElement>();
	/** List of <code>Animator<code>'s. */
	ArrayList<Animator> layers = new ArrayList<Animator>();
	/** Type of this popup. (Consult <code>PopupType</code>) */
	int type = PopupType.BASIC;
	
	/** Touch point. */
	Vector3 touchPoint;
	/** Scroll X. */
	float scrollX = 0;
	/** Scroll Y. */
	float scrollY = 0;
	/**The title <code>HudElement</code>. */
	HudElement titleWidget;
	/**The text <code>HudElement</code>. */
	HudElement textWidget;
	
	/** States whether this popup is still open; a closed popup is removed. */
	public boolean active;
	
	/** Constants for the different popup types that are accessible. */
	public static final class PopupType{
		protected PopupType () {}
		public final static int BASIC = 1;
		public final static int DIALOG = 2;
		public final static int CONFLICT = 3;
		public final static int LOADING = 4;
		public final static int OVERLAY = 5;
		public final static int MONEY = 6;
		public final static int YES_NO = 7;
		public final static int DAILY_REWARD = 8;
		public final static int POLICY = 9;
	}
	/** Basic <code>Popup</code> constructor. */
	public Popup() {
		
	}
	
	/** Creates a new <code>Popup</code>. 
	 * @param type type of the <code>Popup</code>.
	 * @see PopupType */
	public Popup(int type) {
		// Types without a case below (DIALOG, OVERLAY) load no layout, so widgets and layers take
		// whatever lists MenuLoader last held.
		touchPoint = new Vector3();
		this.type = type;
		switch(this.type) {
			case PopupType.BASIC: MenuLoader.loadMenu("popup/popup.tmx"); break;
			case PopupType.CONFLICT: MenuLoader.loadMenu("popup/popup_conflict.tmx"); break;
			case PopupType.LOADING: MenuLoader.loadMenu("popup/loading.tmx"); break;
			case PopupType.YES_NO: MenuLoader.loadMenu("popup/popup_yesno.tmx"); break;
			case PopupType.POLICY: MenuLoader.loadMenu("popup/popup_yesno_policy.tmx"); break;
			case PopupType.MONEY: MenuLoader.loadMenu("popup/popup_money.tmx"); break;
			case PopupType.DAILY_REWARD: MenuLoader.loadMenu("popup/popup_daily_reward.tmx"); break;
		}
		// widgets and layers refer to MenuLoader's current lists; assignment shares them, it does
		// not copy them.
		widgets = MenuLoader.buttons;
		layers = MenuLoader.images;

		// If several elements share the name "title" or "text", the last one wins. If none exists,
		// the field stays null and setTitle or setText will throw.
		for (HudElement element : this.widgets) {
			if (element.name.equals("title")) {
				this.titleWidget = element;
			}else if (element.name.equals("text")) {
				this.textWidget = element;
			}
		}
		
		this.active = true;
	}
	
	/** Creates a new <code>Popup</code> with BASIC type.
	 * @param title title text for this popup.
	 * @param text text for this popup.*/
	public Popup(String title, String text) {
		// Requires the BASIC layout to contain elements named "title" and "text".
		this(PopupType.BASIC);
		this.setTitle(title);
		this.setText(text);
		this.active = true;
	}
	
	/** Sets the text for the text <code>HudElement</code>.
	 * @param text popup text. */
	public final void setText(String text) {
		textWidget.setText(text);
	}
	
	/** Sets title text.
	 * @param title the title for this popup. */
	public final void setTitle(String title) {
		titleWidget.setText(title);
	}
	
	/** Updates this popup.
	 * @param deltaTime time since last frame.
	 * @param camera camera used to render the Popups' elements. */
	public void update(float deltaTime, OrthographicCamera camera) {
		// elapsed only grows; nothing in this class resets it.
		this.elapsed += deltaTime;
		
		if (com.badlogic.gdx.Gdx.input.justTouched()) {
			// touchPoint is refilled and handed to camera before the hit test reads its x and y.
			camera.unproject(touchPoint.set(com.badlogic.gdx.Gdx.input.getX(), com.badlogic.gdx.Gdx.input.getY(), 0));

			// There is no break, so every element under the point is checked. Any one named "ok"
			// closes the popup, and PopupManager.updateTop removes it.
			for (HudElement element : this.widgets) {
				if (element.containsPoint(touchPoint.x, touchPoint.y)) {
					if (element.name.equals("ok")) {
						Assets.playSound("button");
						this.active = false;
					}
				}
			}
		}
	}
	
	/** Draws this popup.
	 * @param deltaTime time since las frame.
	 * @param batch batch used to render this popups' elements. */
	public void draw(float deltaTime, SpriteBatch batch) {
		// Layers are drawn before widgets so widgets appear on top. A closed popup draws nothing.
		if (this.active) {
			batch.begin();
			
			for (Animator layer : this.layers) {
				layer.draw(batch, null);
			}

			for (HudElement element : this.widgets) {
				element.draw(deltaTime, batch);
			}
			
			batch.end();
		}
	}
}
