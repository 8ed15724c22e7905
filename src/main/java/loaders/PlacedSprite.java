/*
 * Data record for a named sprite with position, scale and velocity; the constructor copies its
 * five arguments, and every field stays public and writable.
 */
package loaders;

public final class PlacedSprite
{
    public String name;
    public float x;
    public float y;
    public float scale;
    public float velocity;

    public PlacedSprite(String name, float x, float y, float scale, float velocity)
    {
        this.name = name;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.velocity = velocity;
    }
}
