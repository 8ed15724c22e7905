package loaders;

public final class PlacedSprite
{
    public String name;
    public float x;
    public float y;
    public float dx;
    public float dy;

    /**
     * Stores each argument unchanged, without any checks.
     */
    public PlacedSprite(String name, float x, float y, float dx, float dy)
    {
        this.name = name;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
    }
}
