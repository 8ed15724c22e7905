package components;

/**
 * Named aliases for the controller button code constants.
 */
public final class ButtonCodes {
    public static final int BUTTON_A = com.badlogic.gdx.controllers.f.b;
    public static final int BUTTON_B = com.badlogic.gdx.controllers.f.c;
    public static final int BUTTON_C = com.badlogic.gdx.controllers.f.d;
    public static final int BUTTON_D = com.badlogic.gdx.controllers.f.e;
}
