package loaders;

import components.Item;

import java.util.ArrayList;

public final class Level
{
    public String name;
    public String pathName;
    public String music;
    public String nextLevel;
    public float duration;
    public String background;
    /**
     * type and the bossLevel, looping and endless flags are separate fields. Nothing here keeps
     * them consistent.
     */
    public LevelType type;
    public float delay;

    public int count;
    public boolean bossLevel;
    public boolean looping;
    public boolean endless;
    public String route;

    public ArrayList<PlacedSprite> spawns;
    public ArrayList<PlacedSprite> bossSpawns;
    public ArrayList<Item.TYPE> drops;


     public enum LevelType
     {
         NORMAL, BOSS, COUNTDOWN, INFINITE, ALLY;
     }
}
