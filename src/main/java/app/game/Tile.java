package app.game;

import com.badlogic.gdx.graphics.Color;

public final class Tile {
    public boolean visible;
    public Color color;
    public float x;
    public float y;
    public float age;
    public float height;
    public float offsetY;
    public String label;

    public float padding;
    public float spacing;

    public Tile(String label, Color color, float x, float y) {
        this.label = label;
        // Builds its own Color from the given color instead of keeping the argument. Age, height
        // and offsetY start at 0.
        this.color = new Color(color);
        this.x = x;
        this.y = y;
        padding = 4;
        spacing = 12;
    }
}
