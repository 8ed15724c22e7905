/*
 * Turns key codes into held flags. keyDown sets and keyUp clears each inherited KeyListener flag
 * whose binding in its KeyBindings matches the code. Every binding is checked separately, so a
 * code bound to two actions changes both flags, and an unbound code changes none.
 */
package app.game;

public final class ActionListener extends KeyListener {
    /**
     * Holds the default keys unless its fields are reassigned.
     */
    KeyBindings bindings = new KeyBindings();

    @Override
    public final void keyDown(int keycode) {
        if (keycode == bindings.keyLeft) {
            leftHeld = true;
        }
        if (keycode == bindings.keyRight) {
            rightHeld = true;
        }
        if (keycode == bindings.keyX) {
            xHeld = true;
        }
        if (keycode == bindings.keyZ) {
            zHeld = true;
        }
        if (keycode == bindings.keyCtrl) {
            ctrlHeld = true;
        }
    }

    @Override
    public final void keyUp(int keycode) {
        if (keycode == bindings.keyLeft) {
            leftHeld = false;
        }
        if (keycode == bindings.keyRight) {
            rightHeld = false;
        }
        if (keycode == bindings.keyX) {
            xHeld = false;
        }
        if (keycode == bindings.keyZ) {
            zHeld = false;
        }
        if (keycode == bindings.keyCtrl) {
            ctrlHeld = false;
        }
    }

}
