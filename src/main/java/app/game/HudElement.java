/*
 * A HUD element that draws an optional background animation, text and a trailing icon inside
 * screen-space bounds and answers hit tests against them. The main constructor turns base
 * coordinates into bounds with GameConfig.scaleX and scaleY at construction time; the copy
 * constructor reuses another element's bounds as they are. Each draw advances stateTime, applies
 * the pulse fade to the additive color offset, then draws the background tinted by that offset,
 * the text placed by alignment, and finally the icon. Animations come from Assets.animations by
 * name and are shared with other users of the registry.
 */
package app.game;

import boss.ai.Pools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

import components.SpriteRenderer;

public final class HudElement
{
    public String text;
    public BitmapFont font;
    public String animationName;
    public float textOffsetX;
    public float textOffsetY;
    public FrameAnimation animation;
    /**
     * Screen-space rectangle: base position times GameConfig scale, size additionally times scale.
     */
    public Rectangle bounds;
    /**
     * Origin is scaled by animationScale / 4 and size by animationScale: base 100, 50, 40, 20 with
     * scale factors 1 and animationScale 4 gives 100, 50, 160, 80.
     */
    public Rectangle clipBounds;
    public boolean enabled;
    public boolean visible;
    public boolean hasText;
    /**
     * Additive offset for the background and, when fontColor is set, the text; it starts as all
     * zeros, so it changes nothing until the pulse or a caller sets it.
     */
    public Color color;
    public String name;
    public String label;
    public String fontName;
    public Color fontColor;
    public boolean fillSize;
    public boolean pulsing;
    public boolean wrapText;
    public ClipMode clipMode;
    public Alignment alignment;
    /**
     * Skips only the background animation in draw; text and icon still draw.
     */
    boolean paused;
    float baseX;
    float baseY;
    float baseWidth;
    float baseHeight;
    float scale;
    float animationScale;
    float stateTime;
    FrameAnimation trailingAnimation;
    GlyphLayout layout;
    /**
     * Scratch colour reused by draw, first for the tinted frame and then to save the font colour.
     */
    Color tint;
    Vector2 textPosition;

    /**
     * Takes base values from the source's scaled bounds rather than its base fields, and gives
     * clipBounds the source's bounds rather than its clipBounds. Label, name, fillSize, wrapText
     * and paused are not copied; the copy starts visible, enabled and not pulsing.
     */
    public HudElement(final HudElement hudElement) {
        visible = true;
        clipMode = ClipMode.NONE;
        alignment = Alignment.LEFT;
        color = new Color(0.0f, 0.0f, 0.0f, 0.0f);
        pulsing = false;
        font = hudElement.font;
        baseX = hudElement.bounds.x;
        baseY = hudElement.bounds.y;
        baseWidth = hudElement.bounds.width;
        baseHeight = hudElement.bounds.height;
        animationName = hudElement.animationName;
        textOffsetX = hudElement.textOffsetX;
        textOffsetY = hudElement.textOffsetY;
        if (animationName != null) {
            // Looked up again by name, so the copy gets whatever the registry holds now.
            animation = Assets.animations.get(animationName);
        }
        scale = hudElement.scale;
        animationScale = hudElement.animationScale;
        bounds = new Rectangle(hudElement.bounds.x, hudElement.bounds.y, hudElement.bounds.width, hudElement.bounds.height);
        clipBounds = new Rectangle(hudElement.bounds.x, hudElement.bounds.y, hudElement.bounds.width, hudElement.bounds.height);
        if (hudElement.text != null) {
            setText(hudElement.text);
            updateTextPosition();
            hasText = true;
        }
        alignment = hudElement.alignment;
        if (hudElement.trailingAnimation != null) {
            trailingAnimation = hudElement.trailingAnimation;
        }
        // the copy's text keeps the source's colour, and with it the pulse
        fontColor = hudElement.fontColor;
        tint = new Color();
        enabled = true;
        layout = new GlyphLayout();
    }

    public HudElement(final BitmapFont font, final String animationName, final float baseX, final float baseY, final float baseWidth, final float baseHeight, final String text, final float scale, final String trailingAnimationName, final float animationScale, final Color fontColor) {
        visible = true;
        clipMode = ClipMode.NONE;
        alignment = Alignment.LEFT;
        color = new Color(0.0f, 0.0f, 0.0f, 0.0f);
        pulsing = false;
        this.font = font;
        this.baseX = baseX;
        this.baseY = baseY;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.animationName = animationName;
        // Read once here; later changes to GameConfig scale do not move existing bounds.
        final float scaleX = GameConfig.scaleX;
        final float scaleY = GameConfig.scaleY;
        if (animationName != null) {
            animation = Assets.animations.get(animationName);
        }
        this.scale = scale;
        this.animationScale = animationScale;
        // For base 10, 20, 30, 40 with scaleX 2, scaleY 1.5 and scale 1, bounds become 20, 30, 60,
        // 60.
        bounds = new Rectangle(baseX * scaleX, baseY * scaleY, baseWidth * scaleX * this.scale, baseHeight * scaleY * this.scale);
        clipBounds = new Rectangle(baseX * scaleX * (this.animationScale / 4.0f), baseY * scaleY * (this.animationScale / 4.0f), baseWidth * scaleX * this.animationScale, baseHeight * scaleY * this.animationScale);
        if (text != null) {
            setText(text);
            updateTextPosition();
            hasText = true;
        }
        if (trailingAnimationName != null) {
            trailingAnimation = Assets.animations.get(trailingAnimationName);
        }
        this.fontColor = fontColor;
        tint = new Color();
        enabled = true;
        layout = new GlyphLayout();
    }

    public HudElement(final BitmapFont font, final String animationName, final float baseX, final float baseY, final float baseWidth, final float baseHeight, final String text, final float scale, final String trailingAnimationName, final float animationScale) {
        // White is passed as fontColor, so these elements draw text through the tinted path and
        // the pulse reaches it.
        this(font, animationName, baseX, baseY, baseWidth, baseHeight, text, scale, trailingAnimationName, animationScale, Color.WHITE);
    }

    public final void setText(final String text) {
        // A null text is ignored and the previous text stays.
        if (text != null) {
            this.text = text;
            updateTextPosition();
            hasText = true;
        }
    }

    private void updateTextPosition() {
        textPosition = Pools.vectorPool.obtain().set(bounds.x, bounds.y);
    }

    public final void setTrailingAnimation(final String name) {
        trailingAnimation = Assets.animations.get(name);
    }

    public final void setAnimation(final String animationName) {
        this.animationName = animationName;
        animation = Assets.animations.get(animationName);
    }

    /**
     * Restarts the clock so the fade begins at full alpha; draw hides the element two seconds
     * later.
     */
    public final void startPulse() {
        visible = true;
        pulsing = true;
        stateTime = 0.0f;
    }

    public final void draw(final float delta, final SpriteBatch batch) {
        // The clock advances before the visibility check, so hidden elements keep aging.
        stateTime += delta;
        if (pulsing) {
            // color.a follows |cos(4t)|: it is 1 at t=0 and 0 near t=0.39 s, repeating about every
            // 0.79 s. After 2 s the element hides.
            color.a = Math.abs((float)Math.cos(stateTime * 4.0f));
            if (stateTime >= 2.0f) {
                visible = false;
                color.a = 0.0f;
            }
        }
        if (!visible) {
            return;
        }
        final float scaleX = GameConfig.scaleX;
        final float scaleY = GameConfig.scaleY;
        if (!paused && animation != null) {
            final Sprite keyFrame = animation.getKeyFrame(stateTime);
            final float centerX = bounds.x + bounds.width / 2.0f;
            final float centerY = bounds.y + bounds.height / 2.0f;
            if (fillSize) {
                // fillSize stretches the key frame sprite itself, so the new size stays on it for
                // later draws of that frame.
                keyFrame.setSize(bounds.width, bounds.height);
            }
            final Color originalColor = keyFrame.getColor();
            // Each channel of the frame colour is summed with the offset before drawing.
            tint.r = originalColor.r + color.r;
            tint.g = originalColor.g + color.g;
            tint.b = originalColor.b + color.b;
            tint.a = originalColor.a + color.a;
            keyFrame.setColor(tint);
            // The frame is centred on the bounds and scaled by animationScale.
            SpriteRenderer.drawScaled(batch, keyFrame, centerX, centerY, animationScale);
            keyFrame.setColor(originalColor);
        }
        if (hasText && text != null) {
            float textX = bounds.x;
            float textY = bounds.y;
            // Text alignment: 8 is left, 1 is center, 16 is right.
            int align;
            // LEFT, CENTER and RIGHT place text at mid-height, the TOP variants at the top edge of
            // the bounds.
            switch (alignment) {
                case LEFT: {
                    // Text starts past the trailing icon. With animationScale 2, getWidth() 16 and scaleX
                    // 1, the text starts 36 past bounds.x, while the icon is drawn at 20.
                    if (trailingAnimation != null) {
                        final Sprite trailingFrame = trailingAnimation.getKeyFrame(stateTime);
                        textX = bounds.x + animationScale * (trailingFrame.getWidth() / 1.0f) * scaleX + 4.0f * scaleX;
                    }
                    textY += bounds.height / 2.0f;
                    align = Align.left;
                    break;
                }
                case CENTER: {
                    textY += bounds.height / 2.0f;
                    align = Align.center;
                    break;
                }
                case TOP_CENTER: {
                    textY += bounds.height;
                    align = Align.center;
                    break;
                }
                case RIGHT: {
                    textY += bounds.height / 2.0f;
                    align = Align.right;
                    break;
                }
                case TOP_LEFT: {
                    textY += bounds.height;
                    align = Align.left;
                    break;
                }
                case TOP_RIGHT: {
                    textY += bounds.height;
                    align = Align.right;
                    break;
                }
                default: {
                    align = Align.left;
                    break;
                }
            }
            // Offsets are in base units and are scaled like the bounds.
            textX += textOffsetX * scaleX;
            textY += textOffsetY * scaleY;
            // tint is reused to hold the font's colour, so that colour can be passed back after
            // the fontColor draw.
            tint.r = font.getCache().getColor().r;
            tint.g = font.getCache().getColor().g;
            tint.b = font.getCache().getColor().b;
            tint.a = font.getCache().getColor().a;
            // Only this branch adds the color offset to text. Without fontColor, the pulse
            // does not reach the text.
            if (fontColor != null) {
                // A new Color each draw keeps fontColor itself unchanged by the offset.
                final Color textColor = new Color(fontColor);
                textColor.r += color.r;
                textColor.g += color.g;
                textColor.b += color.b;
                textColor.a += color.a;
                font.setColor(textColor);
                // Right-aligned values are 16, 18 and 20.
                if (align != Align.right && align != Align.topRight && align != Align.bottomRight) {
                    // When layout.width reaches the available width (bounds.width minus the scaled
                    // offset), textY moves by a quarter of bounds.height.
                    if (wrapText) {
                        layout.setText(font, text);
                        if (layout.width >= bounds.width - textOffsetX * scaleX) {
                            textY += bounds.height / 4.0f;
                        }
                    }
                    // The width limit is bounds.width less the scaled offset, with wrapping on.
                    font.draw(batch, text, textX, textY, 0, text.length(), bounds.width - textOffsetX * scaleX, align, true);
                }
                else {
                    // Here the raw textOffsetX is subtracted after its scaled value was added,
                    // leaving a net shift of textOffsetX × (scaleX − 1): with offset 10 and scaleX
                    // 1.5 the text moves 5 to the right.
                    font.draw(batch, text, textX - textOffsetX, textY, 0, text.length(), bounds.width - textOffsetX * scaleX, align, true);
                }
                // Puts back the font colour saved in tint, so later users of the shared font are
                // unaffected.
                font.setColor(tint);
            }
            else {
                // Drawn in whatever colour the font already has, with no offset.
                font.draw(batch, text, textX, textY, 0, text.length(), bounds.width - textOffsetX * scaleX, align, true);
            }
        }
        if (trailingAnimation != null) {
            // The icon is drawn after the text, so it lies over any overlap.
            final Sprite trailingFrame = trailingAnimation.getKeyFrame(stateTime);
            final float iconX = bounds.x + animationScale * (trailingFrame.getWidth() / 2.0f) * scaleX + 4.0f * scaleX;
            SpriteRenderer.drawScaled(batch, trailingFrame, iconX, bounds.y + bounds.height / 2.0f, animationScale);
        }
    }

    public final void drawOutline(final ShapeRenderer shapeRenderer) {
        if (visible) {
            // begin and end are called here, so this must not run inside another active begin on
            // the same ShapeRenderer.
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.rect(bounds.x, bounds.y, bounds.width, bounds.height);
            shapeRenderer.end();
        }
    }

    public final boolean containsTouch(final Vector3 point) {
        // Disabled elements ignore touches; the z of point is not used.
        return enabled && bounds.contains(point.x, point.y);
    }

    public final boolean containsPoint(final float x, final float y) {
        // Unlike containsTouch, this ignores enabled.
        return bounds.contains(x, y);
    }

    public enum Alignment
    {
        LEFT,
        CENTER,
        TOP_CENTER,
        RIGHT,
        TOP_LEFT,
        TOP_RIGHT;
    }

    /**
     * Stored in clipMode, which starts as NONE.
     */
    public enum ClipMode
    {
        IN,
        NONE,
        OUT;
    }
}
