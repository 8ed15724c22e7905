/*
 * Holds the chosen special-weapon kind with a level for each kind, plus two slot counts; it
 * resolves the chosen weapon's definition name and totals everything spent.
 */
package app.upgrades;

public final class StageProgress
{
    public int rocketSlots;
    public int missileSlots;
    public int missileLevel;
    public int plasmaLevel;
    public int rocketLevel=1;
    
    public int selectedKind=0;//0 rocket, 1 missile, 2 plasma

    
    static final String[] rocketNames={"specialrockets0",
    "specialrockets1", "specialrockets2", "specialrockets3","specialrockets4",};
    static final String[] missileNames={"specialmissile0",
    "specialmissile1", "specialmissile2", "specialmissile3","specialmissile4",};
    static final String[] plasmaNames={"specialplasma0",
    "specialplasma1", "specialplasma2", "specialplasma3","specialplasma4",};

    public final String getSelectedName()
    {
        // Levels map to index level-1, so the selected kind's level must be 1..5.
        switch(selectedKind)
        {
            case 0: return rocketNames[rocketLevel-1];
            case 1: return missileNames[missileLevel-1];
            case 2: return plasmaNames[plasmaLevel-1];
        }
        // Reached only when selectedKind is not 0, 1 or 2.
        return null;
    }

    public final int getTotalCost()
    {
        int cost=0;
        // Rocket levels skip rocketCosts[0] because rocketLevel starts at 1. Missile and plasma
        // start at index 0, which costs 0, so missileLevel 3 gives 0+100+300=400.
        for(int i=1;i<rocketLevel;i++)
            cost+=ProgressTables.rocketCosts[i];

        for(int i=0;i<missileLevel;i++)
            cost+=ProgressTables.rocketCosts[i];

        for(int i=0;i<plasmaLevel;i++)
            cost+=ProgressTables.rocketCosts[i];

        // Slots use weaponCosts, so two rocket slots cost 100+200=300.
        for(int i=0;i<rocketSlots;i++)
            cost+=ProgressTables.weaponCosts[i];

        for(int i=0;i<missileSlots;i++)
            cost+=ProgressTables.weaponCosts[i];

        return cost;
    }
}
