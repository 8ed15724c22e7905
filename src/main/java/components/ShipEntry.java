package components;

/**
 * Pairs a ship with the delay before it respawns.
 */
public final class ShipEntry {
    public Ship ship;
    public float respawnDelay;
    public ShipEntry() {

    }
    public ShipEntry(Ship ship) {
        this.ship = ship;
        // Every entry built from a ship starts with a delay of 20.
        this.respawnDelay = 20f;
    }
}
