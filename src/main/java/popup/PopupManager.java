package popup;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.ArrayList;

/** Class that knows about the current active popups and deals with on/off and rendering stuff.
 * */
public final class PopupManager {
	/**
	 * Starts null and must be assigned before any method here is called.
	 */
	public static ArrayList<Popup> stack;

	

	/** Pushes a new popup into the screen. The <code>Popup.LOADING</code> type is always placed on first index.
	 * @param popup popup to be added. */
	public static void push(Popup popup) {
		// LOADING goes to the bottom, so peek never returns it while other popups remain. A later
		// LOADING lands beneath earlier ones.
		if (popup.type == Popup.PopupType.LOADING) {
			PopupManager.stack.add(0, popup); // LoadingPopup shall always be on level0
		}else PopupManager.stack.add(popup);
	}
	
	/** Gets the topmost enqueued <code>Popup</code>.
	 * @return the topmost popup, or <code>null</code> if there is none. */
	private static Popup peek() {
		Popup popup = null;
		
		if (PopupManager.stack.size() > 0) {
			popup = PopupManager.stack.get(PopupManager.stack.size()-1);
		}
		
		return popup;
	}

	/** Draws the neccessary <code>Popup</code>'s for one frame. (only the topmost popup will be drawn).
	 * @param deltaTime time since last frame.
	 * @param batch batch to be used to render the topmost <code>Popup</code>. */
	public static void drawTop(float deltaTime, SpriteBatch batch) {
		// Only the last entry is drawn; popups beneath it are neither drawn nor updated.
		Popup popup = PopupManager.peek();
		
		if (popup != null) {
			popup.draw(deltaTime, batch);
		}
	}
	
	/** @return <code>true</code> if there is any active <code>Popup</code>. */
	public static boolean hasPopups() {
		return PopupManager.stack.size() > 0;
	}
	
	/** Updates the topmost popup and removes it once it is closed.
	 * @param deltaTime time since last frame.
	 * @param camera main rendering camera. */
	public static void updateTop(float deltaTime, OrthographicCamera camera) {
		Popup popup = PopupManager.peek();
		
		if (popup != null) {
			popup.update(deltaTime, camera);
			
			if (!popup.active) {
				// Removes the first entry equal to popup. Popup does not override equals, so that
				// is this instance.
				PopupManager.stack.remove(popup);
			}
		}
	}
	
	/** Removes all <code>Popup</code>'s of a given type from the enqueued list.
	 * @param popupType popup type of elements to be removed. */
	public static void removeOfType(int popupType) {
		for (int i = 0; i < PopupManager.stack.size(); i++) {
			if (PopupManager.stack.get(i).type == popupType) {
				PopupManager.stack.remove(i);
				// Steps back so the element shifted into slot i is checked too. With [A, B] both
				// matching, removing A moves B to index 0, and i returns to 0.
				i--;
			}
		}
	}
}
