/*
 * Plain data describing one level: map and background names, music, timing and spawn settings,
 * placed background and foreground sprites, the item types it can drop, and feature flags, plus
 * the enum of level kinds.
 */
package loaders;

import components.Item;

import java.util.ArrayList;

public final class Level
{
    public String mapName;
    public String background2;
    public String music;
    public String nextMap;
    public float duration;
    public String background;
    public LevelType type;
    public float spawnRate;

    public int objectCount;
    public boolean bossLevel;
    public boolean loop;
    public boolean endless;
    public String route;
    public String introText;
    public boolean meteorites;
    public boolean rays;

    public ArrayList<PlacedSprite> sprites;
    public ArrayList<PlacedSprite> foregroundSprites;
    public ArrayList<Item.TYPE> drops;


     public enum LevelType
     {
         NORMAL, BOSS, COUNTDOWN, INFINITE, ALLY;
     }
}
