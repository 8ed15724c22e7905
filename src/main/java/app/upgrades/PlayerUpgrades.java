/*
 * Tracks the player ship level and sums its upgrade cost from ProgressTables.playerCosts.
 */
package app.upgrades;

public final class PlayerUpgrades
{
    public int maxPlayers=4;
    public int level;
    public String playerNames[]={"player_00","player_01","player_02","player_03"};

    public final int getTotalCost()
    {
        int cost=0;
        // Index 0 is skipped, so level 3 costs 1000+5000=6000.
        for(int i=1;i<level;i++)
            cost+=ProgressTables.playerCosts[i];
        return cost;
    }
}
