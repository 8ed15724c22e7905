/*
 * Holds the key code for each action, defaulting to the arrows, X, Z and left Ctrl, in public
 * writable fields.
 */
package app.game;

import com.badlogic.gdx.Input;

public final class KeyBindings {
    public int keyLeft = Input.Keys.LEFT;
    public int keyRight = Input.Keys.RIGHT;
    public int keyX = Input.Keys.X;
    public int keyZ = Input.Keys.Z;
    public int keyCtrl = Input.Keys.CONTROL_LEFT;
}
