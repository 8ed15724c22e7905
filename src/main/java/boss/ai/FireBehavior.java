/*
 * Settings and counters for one fire pattern; the boss strategies pick one by index from the
 * owner's behaviors and pass it to the owner's updateFire.
 */
package boss.ai;

public class FireBehavior {
    public static enum AttackType {NONE, TIME, MINIBOSS};

    public int totalShots;
    public int fireChance;
    public float fireElapsed;
    public float fireTime;
    public boolean firing;
    public int currentShots;
    public boolean random = true;
    public int weapon = 0;
    public AttackType attackType = AttackType.TIME;

    /**
     * Copies the configured fields but not firing or currentShots, so the copy starts with false
     * and 0 for those two.
     */
    public FireBehavior(FireBehavior copyFrom) {
        this.totalShots = copyFrom.totalShots;
        this.fireChance = copyFrom.fireChance;
        this.fireElapsed = copyFrom.fireElapsed;
        this.fireTime = copyFrom.fireTime;
        this.random = copyFrom.random;
        this.weapon = copyFrom.weapon;
        this.attackType = copyFrom.attackType;
    }
}
