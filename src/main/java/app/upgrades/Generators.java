/*
 * Tracks the bomb generator's level and current bomb count, and gives the next upgrade price, a
 * bomb's damage and the total spent.
 */
package app.upgrades;

public final class Generators
{
    public int capacity=3;
    public int level;
    public int[] costs={300,600,1200,2400};
    public int count=0;

    public final int getCost()
    {
        // level indexes costs directly, so it must stay within 0..3.
        return costs[level];
    }
    // a bomb's damage to each enemy on screen grows with its level
    public final int getDamage()
    {
        // Level 0 deals 100 and level 2 deals 300.
        return (level+1)*100;
    }
    public final void removeBomb()
    {
        count--;
    }
    public final void addBomb()
    {
        count++;
    }

    public final int getTotalCost()
    {
        int cost=0;
        // Upgrades are summed from ProgressTables.generatorCosts, not from costs, and each bomb
        // held adds specialBaseCost: level 2 with 3 bombs gives 500+1000+150=1650.
        for(int i=0;i<level;i++)
            cost+=ProgressTables.generatorCosts[i];
        for(int i=0;i<count;i++)
            cost+=ProgressTables.specialBaseCost;

        return cost;
    }
}
