/*
 * Tracks three defense levels, shield, generator and plate, and totals their cost, each priced
 * from the same weaponCosts table starting at index 0.
 */
package app.upgrades;

public final class ShieldUpgrades
{
    public int shieldLevel;
    public int generatorLevel;
    public int plateLevel;

    static final String[] generatorNames={"magnesium_generators","deuterium_generators","dualvalve_deuterium_generators",
    "gold_ignition_generators", "proton_generators","fusion_generators"};
    static final String[] shieldNames={"magnetic_field","vibrant_barrier","electric_barrier","laser_shield","plasma_barrier",
    "electroplasma_shield"};
    static final String[] plateNames={"steel_plate","reinforced_steel_plate","carbonsteel_plate",
    "laserproof_plate","blackenedcarbon_plate","adamantium_plate"};


    public final int getTotalCost()
    {
        int cost=0;
        // shieldLevel 2 adds 100+200=300, and the other two loops work the same way; each level
        // must stay at most 10, the length of weaponCosts.
        for(int i=0;i<shieldLevel;i++)
            cost+=ProgressTables.weaponCosts[i];
        for(int i=0;i<generatorLevel;i++)
            cost+=ProgressTables.weaponCosts[i];
        for(int i=0;i<plateLevel;i++)
            cost+=ProgressTables.weaponCosts[i];
        return cost;
    }

}
