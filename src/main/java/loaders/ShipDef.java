/*
 * Definition of one ship type, filled by Gson from the ship file that Factory.loadDefinitions
 * reads. Factory.findShipDef looks entries up by name, and createShip uses the weapon,
 * engine-animation and AI fields.
 */
package loaders;

import boss.ai.FireBehavior;

import components.Generator;
import components.Item;
import components.Shield;

import java.util.ArrayList;

public class ShipDef
{
    public String name;
    public String anmAlive;
    public String anmDamaged;
    public String anmDamagedEffect;
    public String anmDeath;
    public String anmEngine;
    
    public boolean isImmune;
    public String spawnOnDeath;
    public String spawnOnDeathBehavior;
    public String spawnOnDeathRoute;
    
    public int currentLife;
    public int life;
    public int score;
    public int damagedPercentage;
    public float velocity;
    public float width;public float height;
    public float cloakDuration;
    /**
     * Weapon fields hold weapon definition names for copyWeapon. A null leaves that mount unset,
     * except weapon, which is always looked up.
     */
    public String weapon;
    public String weaponDeath;
    public String weapon5;
    public String secondary;
    public String wing;
    public String cross;
    public String special;
    public boolean rotationEnabled;
    public float offsetx;
    public float offsety;
    public float visibleDuration;
    public SpawnGroup shipSpawn;
    /**
     * Player definitions skip AI and weapon setup in createShip unless the name contains "ally".
     */
    public boolean isPlayer;
    
    
    public Item.TYPE dropType;
    public int dropChance;
    
    public boolean canCloak;
    /**
     * Stays true when the JSON omits it, since Gson runs the default constructor.
     */
    public boolean isSolid=true;
    public String anmType;
    public Generator generator;
    public int collisionDamage;
    public Shield shield;
    public String aibehavior;
    public String sndDeath;
    /**
     * This field is package-private but is still filled by Gson, and createShip passes it to
     * BossManager.spawn.
     */
    ArrayList<FireBehavior> fireBehaviors;
}
