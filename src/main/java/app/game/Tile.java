package app.game;

import com.badlogic.gdx.graphics.Color;

public final class Tile {
    public boolean visible;
    public Color region;
    public float x;
    public float y;
    public float width;
    public float height;
    public float scale;
    public String label;

    public float padding;
    public float spacing;

    public Tile(String label, Color region, float x, float y) {
        this.label = label;
        // Builds its own b_2 from the given region instead of keeping the argument. Width, height
        // and scale start at 0.
        this.region = new Color(region);
        this.x = x;
        this.y = y;
        padding = 4;
        spacing = 12;
    }
}
