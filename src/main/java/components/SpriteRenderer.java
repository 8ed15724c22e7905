/*
 * Static helpers that draw libGDX sprites into a batch. draw places a frame by its corner at
 * natural size, drawScaled centres it and scales it by the screen's ratio to 1280 by 800, and
 * drawTinted draws it at a given opacity. Each helper sets the sprite's position and scale before
 * drawing, so values left by earlier calls do not carry over.
 */
package components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.game.GameConfig;

public final class SpriteRenderer {

    public static void draw(SpriteBatch batch, Sprite frame, float x, float y) {
        drawAligned(batch, frame, x, y, false, 1f, true);
    }
    public static void drawScaled(SpriteBatch batch, Sprite frame, float x, float y, float scale) {
        drawAligned(batch, frame, x, y, true, scale, false);
    }

    public static void drawTinted(SpriteBatch batch, Sprite frame, float x, float y, float opacity) {
        frame.setPosition(x, y);
        frame.setScale(1, 1);
        // The alpha is swapped in only for this draw and restored afterwards, so the frame keeps
        // its previous alpha for later draws.
        Color originalColor = frame.getColor();
        float originalAlpha = originalColor.a;
        originalColor.a = opacity;
        frame.setColor(originalColor);
        frame.draw(batch);
        originalColor.a = originalAlpha;
        frame.setColor(originalColor);
    }

    public static void drawAligned(SpriteBatch batch, Sprite frame, float x, float y, boolean centered, float scale, boolean uniformScale) {
        float drawX = x;
        float drawY = y;
        // On a 1920 by 1200 screen both factors are 1.5. They apply only when uniformScale is
        // false.
        float scaleX = (float) GameConfig.screenWidth / 1280;
        float scaleY = (float) GameConfig.screenHeight / 800;
        if (!centered) {
            frame.setPosition(drawX, drawY);
        } else {
            if (frame.getClass() == com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite.class) {
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite sprite = (com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite) frame;
                frame.setPosition(drawX - sprite.getAtlasRegion().originalWidth / 2, drawY - sprite.getAtlasRegion().originalHeight / 2);
            } else {
                frame.setCenter(x, y);
            }
        }
        if (uniformScale) {
            frame.setScale(scale, scale);
        } else {
            frame.setScale(scaleX * scale, scaleY * scale);
        }
        frame.draw(batch);
    }


}
