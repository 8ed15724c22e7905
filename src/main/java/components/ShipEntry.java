package components;

/**
 * Pairs a ship with the time since an area projectile last damaged it.
 */
public final class ShipEntry {
    public Ship ship;
    public float timeSinceHit;
    public ShipEntry() {

    }
    public ShipEntry(Ship ship) {
        this.ship = ship;
        // Every entry built from a ship starts at 20.
        this.timeSinceHit = 20f;
    }
}
