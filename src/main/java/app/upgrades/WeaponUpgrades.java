/*
 * Holds levels for four weapon mounts, maps each level to a weapon definition name, and totals the
 * upgrade cost from weaponCosts. The secondary, wing and cross names add a prefix to the same base
 * list.
 */
package app.upgrades;

public final class WeaponUpgrades
{
    public int mainLevel=1;
    public int secondaryLevel;
    public int wingLevel;
    public int crossLevel;
    
    /**
     * Levels 11 and 12 resolve to the same names as levels 9 and 10, because the last pair
     * repeats.
     */
    static final String[] weaponNames={
    "machinegun", "machinegun2",
    "autocanon","autocanon2",
    "gausscanon","gausscanon2",
    "fusioncanon", "fusioncanon2", 
    "plasmacanon", "plasmacanon2",
    "plasmacanon", "plasmacanon2",
    };
    
    public static final String[] menuWeaponNames={"menu_weapon0","menu_weapon1","menu_weapon2","menu_weapon3","menu_weapon4",
    "menu_weapon5","menu_weapon6","menu_weapon7","menu_weapon8","menu_weapon9",
    "menu_weapon9"};

    public final String getMainWeaponName()
    {
        // Level 0 clamps to index 0, so it still yields machinegun; level 3 gives autocanon.
        int idx=Math.max(mainLevel-1, 0);
        return weaponNames[idx];
    }

    public final String getSecondaryName()
    {
        int idx=Math.max(secondaryLevel-1, 0);
        // Level 2 gives secondary_machinegun2.
        return "secondary_"+weaponNames[idx];
    }

    public final String getWingName()
    {
        int idx=Math.max(wingLevel-1, 0);
        return "wing_"+weaponNames[idx];
    }

    public final String getCrossName()
    {
        int idx=Math.max(crossLevel-1, 0);
        return "cross_"+weaponNames[idx];
    }

    public final int getTotalCost()
    {
        int cost=0;
        // mainLevel starts at 1 and skips weaponCosts[0], while the other mounts start at 0.
        // mainLevel 3 costs 200+300=500 and wingLevel 2 costs 100+200=300. Each level must be at
        // most 10 here.
        for(int i=1;i<mainLevel;i++)
            cost+=ProgressTables.weaponCosts[i];
        for(int i=0;i<secondaryLevel;i++)
            cost+=ProgressTables.weaponCosts[i];
        for(int i=0;i<wingLevel;i++)
            cost+=ProgressTables.weaponCosts[i];
        for(int i=0;i<crossLevel;i++)
            cost+=ProgressTables.weaponCosts[i];
        return cost;
    }
}
