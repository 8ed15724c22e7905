/*
 * Holds global credit, shot, hit and kill tallies as static fields.
 */
package components;

public final class GameCounters
{
    public static int credits = 0, shotCount = 0, hitCount = 0, killCount = 0;

    public static void resetCounters()
    {
        shotCount = 0;
        credits = 0;
        hitCount = 0;
    }
}
