package app.game;

public final class KeyBindings {
    /**
     * Raw keycodes are compared directly with the values passed to keyDown and keyUp.
     */
    public int keyLeft = 21;
    public int keyRight = 22;
    public int keyX = 52;
    public int keyZ = 54;
    public int keyCtrl = 129;
}
