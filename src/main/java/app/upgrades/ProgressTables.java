/*
 * Static price tables shared by the upgrade classes, plus per-stage rewards looked up by world and
 * level. A reward is paid for the last stage of a world, or when the following stage is not yet
 * available. Replays of stages whose next stage is already open pay 0.
 */
package app.upgrades;

import playerdata.PlayerData;

public final class ProgressTables
{
    public ProgressTables(){}

    public static int extraEngineCost=50;
    public static int premiumEngineCost=5000;

    public static int specialBaseCost=50;

    public static int[] generatorCosts={500,1000,2000};
    /**
     * Also prices shield, generator and plate levels and the slot counts in StageProgress.
     */
    public static int[] weaponCosts={100,200, 300,450, 700, 900, 1200,1500, 2500, 3000};
    public static int[] rocketCosts={0,100,300,600,1000};
    public static int[] engineCosts={100,200,400,700,1200};

    public static int[] playerCosts={300,1000,5000};

    /**
     * level must be 0..12. A world outside 0..2 leaves the reward at -1.
     */
    public static int getReward(int world, int level)
    {
        // Replaying world 1 level 4 while level 5 is open returns 0, and before level 5 opens it
        // returns 200. At level 12 the && stops before asking about stage 13.
        int reward=-1;
        switch (world)
        {
            case 0:
                reward = rewardsWorld0[level];
                break;
            case 1:
                reward = rewardsWorld1[level];
                break;
            case 2:
                reward = rewardsWorld2[level];
                break;
        }
        //the last level (12) always pays its reward
        return level!=12 &&
        PlayerData.getFileData().isStageAvailable(world, level+1)?0:reward;
    }

    public static int getNextReward()
    {
        return getReward(PlayerData.getFileData().currentWorld, PlayerData.getFileData().currentLevel);
    }
    /**
     * Thirteen entries, indexed by level 0..12.
     */
    public static int[] rewardsWorld0=        {100,100,100,100,100,100,100,100,100,100,100,100,25};
    public static int[] rewardsWorld1=        {200,200,200,200,200,200,200,200,200,200,200,200,25};
    public static int[] rewardsWorld2=        {300,300,300,300,300,300,300,300,300,300,300,300,25};
}
