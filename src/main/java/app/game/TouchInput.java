/*
 * Receives input events and keeps them as state to be polled. Key events go to every registered
 * KeyListener, which is one ActionListener by default. Touch and mouse events update one of five
 * TouchPointer slots and the left and right button flags. Every handler returns true, so each
 * event counts as handled.
 */
package app.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;

import java.util.ArrayList;

public final class TouchInput extends InputAdapter {
    public ArrayList<TouchPointer> pointers = new ArrayList<TouchPointer>();
    public ArrayList<KeyListener> listeners = new ArrayList<KeyListener>();
    public boolean leftDown;
    public boolean rightDown;

    public TouchInput() {
        listeners.add(new ActionListener());

        // The five slots are created up front so that pointer indexes 0 to 4 can index the list
        // directly; higher indexes are ignored below.
        for (int i = 0; i < 5; i++) {
            pointers.add(new TouchPointer());
        }
    }

    @Override
    public final boolean keyDown(int keycode) {
        for (KeyListener keyListener : listeners) {
            keyListener.keyDown(keycode);
        }
        return true;
    }

    @Override
    public final boolean keyUp(int keycode) {
        for (KeyListener keyListener : listeners) {
            keyListener.keyUp(keycode);
        }
        return true;
    }

    @Override
    public final boolean touchDown(int x, int y, int pointer, int button) {
        if (pointer < 5) {
            pointers.get(pointer).x = x;
            // y is flipped so that the origin lies at the bottom of the 800 px high screen
            pointers.get(pointer).y = 800 - y;
            pointers.get(pointer).down = true;
            // Both flags follow only the latest press, so pressing right clears leftDown even
            // while left is still held.
            leftDown = button == Input.Buttons.LEFT;
            rightDown = button == Input.Buttons.RIGHT;
        }
        return true;
    }

    @Override
    public final boolean touchDragged(int x, int y, int pointer) {
        if (pointer < 5) {
            pointers.get(pointer).x = x;
            // Dragging keeps the same y flip as touchDown and leaves the button flags unchanged.
            pointers.get(pointer).y = 800 - y;
            pointers.get(pointer).down = true;
        }

        return true;
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pointer < 5) {
            // A released pointer goes back to (0, 0) rather than keeping its last position.
            pointers.get(pointer).x = 0;
            pointers.get(pointer).y = 0;
            pointers.get(pointer).down = false;
            // Releasing a button clears only its own flag.
            leftDown &= button != Input.Buttons.LEFT;
            rightDown &= button != Input.Buttons.RIGHT;
        }
        return true;
    }

    public final class TouchPointer {
        public int x;
        public int y;

        public boolean down;
    }
}
