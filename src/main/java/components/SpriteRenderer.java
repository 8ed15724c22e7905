package components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.f;
import com.badlogic.gdx.graphics.g2d.g;

import app.game.GameConfig;

public final class SpriteRenderer {

    public static void draw(g batch, f frame, float x, float y) {
        drawAligned(batch, frame, x, y, false, 1f, true);
    }
    public static void drawScaled(g batch, f frame, float x, float y, float scale) {
        drawAligned(batch, frame, x, y, true, scale, false);
    }

    /**
     * Draws at scale 1 with a temporary alpha. The original alpha is restored afterwards so the
     * frame keeps its own alpha for later draws.
     */
    public static void drawTinted(g batch, f frame, float x, float y, float opacity) {
        int screenWidth = GameConfig.screenWidth;
        int screenHeight = GameConfig.screenHeight;
        frame.b(x, y);
        frame.f(1, 1);
        Color originalColor = frame.g();
        float originalAlpha = originalColor.L;
        originalColor.L = opacity;
        frame.a(originalColor);
        frame.a(batch);
        originalColor.L = originalAlpha;
        frame.a(originalColor);
    }

    public static void drawAligned(g batch, f frame, float x, float y, boolean centered, float scale, boolean uniformScale) {
        int screenWidth = GameConfig.screenWidth;
        int screenHeight = GameConfig.screenHeight;
        float drawX = x;
        float drawY = y;
        // Scale relative to a 1280×800 layout, e.g. 1920×1200 gives 1.5 on both axes. It is used
        // only when uniformScale is false.
        float scaleX = (float) screenWidth / (float) 1280;
        float scaleY = (float) screenHeight / (float) 800;
        if (!centered) {
            frame.b(drawX, drawY);
        } else {
            // Centred drawing shifts the frame back by half its size.
            if (frame.getClass() == com.badlogic.gdx.graphics.g2d.i.b_2.class) {
                com.badlogic.gdx.graphics.g2d.i.b_2 sprite = (com.badlogic.gdx.graphics.g2d.i.b_2) frame;
                frame.b(drawX - sprite.d.g / 2, drawY - sprite.d.h / 2);
            } else {
                frame.c(x, y);
            }
        }
        if (uniformScale) {
            frame.f(scale, scale);
        } else {
            frame.f(scaleX * scale, scaleY * scale);
        }
        frame.a(batch);
    }


}
