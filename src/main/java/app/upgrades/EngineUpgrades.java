/*
 * Holds engine upgrade state and totals what it cost, reading prices from the shared
 * ProgressTables arrays.
 */
package app.upgrades;

public final class EngineUpgrades
{
    public int level;
    public boolean boosted;
    public boolean premium;

    public static final String[] engineNames={"engine_01","engine_02","engine_03","engine_04","engine_05","engine_06"};
    public static final int engineThrust[]={5,10,18,25,30,35};

    public final int getTotalCost()
    {
        int cost=0;
        // Index 0 is never counted, so level 3 adds 200+400=600. Level must not exceed 5 to stay
        // inside engineCosts.
        for(int i=1;i<level;i++)
            cost+=ProgressTables.engineCosts[i];
        cost+=boosted?ProgressTables.extraEngineCost:0;
        cost+=premium?ProgressTables.premiumEngineCost:0;
        return cost;
    }
}
