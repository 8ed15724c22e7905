/*
 * Base key handler: it holds public held flags, and its keyDown and keyUp do nothing.
 */
package app.game;

public class KeyListener {
    public boolean leftHeld;
    public boolean rightHeld;

    public boolean xHeld;
    public boolean zHeld;
    public boolean ctrlHeld;

    public void keyDown(int keycode) {
        return;
    }

    public void keyUp(int keycode) {
        return;
    }
}
