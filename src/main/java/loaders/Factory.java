/*
 * Loads ship, projectile and weapon definitions from three JSON assets into static tables, then
 * builds ships and pickup items from them. loadDefinitions must run first, since copyWeapon,
 * findShipDef, createShip and spawnWave read those tables. applyPlayerUpgrades layers the save
 * file's upgrade levels onto a player ship. spawnWave places a group of enemies and hands each to
 * BossManager for its wait event, pattern and route, and create drops an item with a physics body
 * and a downward impulse.
 */
package loaders;

import app.game.Animator;
import app.game.Assets;
import app.game.GameConfig;
import app.upgrades.EngineUpgrades;

import boss.ai.BossManager;
import boss.ai.Pools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.google.gson.Gson;

import components.Item;
import components.Pilot;
import components.PhysicsWorld;
import components.Projectile;
import components.Ship;
import components.Weapon;

import java.util.ArrayList;
import java.util.HashMap;

import playerdata.SaveData;
import playerdata.PlayerData;

public final class Factory
{

    public static float gravity=15f;
    /**
     * Built from gravity once, when the class loads, so later changes to gravity do not reach it.
     */
    static Vector2 gravityVector=new Vector2(0,-gravity);

    public static Pilot pilot;

    public static class ShipDefinitionArray
    {
        public ArrayList<ShipDef> ships=new ArrayList<ShipDef>();
    }

    public static class WeaponDefinitionArray
    {
        public ArrayList<Weapon> weapons=new ArrayList<Weapon>();
    }

    public static class ProjectileDefinitions
    {
        public HashMap<String,Projectile> projectiles=new HashMap<String,Projectile>();
    }

    public static class ProjectileDefinitionArray
    {
        public ArrayList<Projectile> projectiles=new ArrayList<Projectile>();
    }

    public static ShipDefinitionArray shipDefinitions;
    public static WeaponDefinitionArray weaponDefinitions;
    public static ProjectileDefinitions projectileDefinitions;

    public static void loadDefinitions()
    {
        pilot=new Pilot("Looke Spacesurfer", "enforcer");

        projectileDefinitions=new ProjectileDefinitions();
        // Ships, then projectiles, then weapons are read; weapons must come last because they are
        // linked to the projectile table.
        com.badlogic.gdx.files.FileHandle file = Gdx.files.internal("fs_apidx_dll");
        Gson js = new Gson();
        String str = file.readString();
        // With GameConfig.encodeData set, the file text is passed through Base64Coder.decodeString before parsing.
        if(GameConfig.encodeData)
            str = com.badlogic.gdx.utils.Base64Coder.decodeString(str);
        shipDefinitions = js.fromJson(str, ShipDefinitionArray.class);

        file = Gdx.files.internal("fp_apidx_dll");
        js = new Gson();
        str = file.readString();
        if(GameConfig.encodeData)
            str = com.badlogic.gdx.utils.Base64Coder.decodeString(str);
        ProjectileDefinitionArray projectileArray = js.fromJson(str, ProjectileDefinitionArray.class);

        // Cleared before refilling; a projectile with the same name as an earlier one replaces it.
        projectileDefinitions.projectiles.clear();
        for(Projectile p:projectileArray.projectiles)
            projectileDefinitions.projectiles.put(p.name, p);

        file = Gdx.files.internal("fw_apidx_dll");
        js = new Gson();
        str = file.readString();
        if(GameConfig.encodeData)
            str = com.badlogic.gdx.utils.Base64Coder.decodeString(str);
        weaponDefinitions = js.fromJson(str, WeaponDefinitionArray.class);

        //load projectile definitions in the weapons
        for(Weapon w:weaponDefinitions.weapons)
        {
            // Each named projectile in a weapon copies properties from the definition with that
            // name, and a name missing from the table passes null. Entries with a null or empty
            // name are left as they are.
            for(Projectile p:w.projectilesToFire)
            {
                if(p.name==null || p.name.equals(""))
                    continue;

                p.copyDefinitionProperties(projectileDefinitions.projectiles.get(p.name));
            }
        }
    }

    /**
     * Sets the ship's weapons and raises its stats from the save file. Bonuses are added with +=,
     * so each call builds on the ship's current values.
     */
    public static void applyPlayerUpgrades(Ship s)
    {

    SaveData fd=PlayerData.getFileData();

    s.setPrimaryWeapon(copyWeapon(fd.upgrades.getMainWeaponName()));
    // The main weapon is always set; the other three mounts are set only when their level is above
    // 0.
    if(fd.upgrades.secondaryLevel>0)
        s.setWeapon2(copyWeapon(fd.upgrades.getSecondaryName()));

    if(fd.upgrades.wingLevel>0)
        s.setWeapon3(copyWeapon(fd.upgrades.getWingName()));

    if(fd.upgrades.crossLevel>0)
        s.setWeapon4(copyWeapon(fd.upgrades.getCrossName()));

    // The special weapon gets a boost of 0.1 per level of the selected kind, so missileLevel 3
    // gives about 0.3; an unknown kind leaves the boost at 0.
    Weapon w2=copyWeapon(fd.resources.getSelectedName());
    float boost=0;
    switch(fd.resources.selectedKind)
    {
        case 0: boost=fd.resources.rocketLevel*0.1f;break;
        case 1: boost=fd.resources.missileLevel*0.1f;break;
        case 2: boost=fd.resources.plasmaLevel*0.1f;break;
    }
    s.setSpecialWeapon(w2, boost);
    // Each rocketSlots adds 100 generator life and each missileSlots adds 5 regeneration speed;
    // life is then refilled to the new maximum.
    s.generator.initialLife+=fd.resources.rocketSlots*100;
    s.generator.life=s.generator.initialLife;
    s.generator.regenerationSpeed+=fd.resources.missileSlots*5;

    EngineUpgrades eg=fd.stats;
    // The animation index wraps with %6 but engineThrust is indexed directly, so eg.level must be
    // 0..5.
    s.engineAnimation=Assets.animations.get(EngineUpgrades.engineNames[eg.level%6]);
    s.maxSpeed+=EngineUpgrades.engineThrust[eg.level];
    // Shield gains 20 per shieldLevel on both life and initial life, and 1 regeneration per
    // generatorLevel.
    s.shield.life+=fd.defenses.shieldLevel*20;
    s.shield.initialLife+=fd.defenses.shieldLevel*20;
    s.shield.regenerationSpeed+=fd.defenses.generatorLevel*1;
    // hangar.level picks the ship sprite and the digit in the shield animation names, so level 2
    // gives shield_02 and shield_on_02.
    s.aliveAnimation=Assets.animations.get(fd.hangar.playerNames[fd.hangar.level]);
    s.shield.anmHit="shield_0"+fd.hangar.level;

     // Max hull grows 20 per hangar level and 20 per plate level, then life is refilled, so hangar
     // 1 with plate 2 adds 60.
     s.maxLife+=fd.hangar.level*20;
     s.maxLife+=(fd.defenses.plateLevel)*20;
     s.life=s.maxLife;

    // Current shield life is set to the final initial life, so shieldLevel 1 with hangar level 2
    // ends 20+40=60 above the definition's value.
    s.shield.initialLife+=fd.hangar.level*20;
    s.shield.life=s.shield.initialLife;
    s.shieldEffect=new Animator("shield_on_0"+fd.hangar.level,false);
    s.shieldEffect.clip.playMode=com.badlogic.gdx.graphics.g2d.Animation.PlayMode.LOOP;


    }
    static final String[][] fixedTypes=
    {
        {
            "miniboss"
        },
        {
            "missileboss"
        }
    };

    /**
     * Ship definition names grouped in rows; here and in routeTypes the rows overlap, so a type
     * can appear in several rows.
     */
    static final String[][] zonedTypes=
    {
        {
            "rare"
        },
        {
            "rare","missile1","disruptor"
        },
        {
            "missile1","disruptor","big1","trimissile1","disruptor2",
        },
        {
            "trimissile1","disruptor2","big1","trimissile2","big2",
        }
    };

    static final String[][] routeTypes=
    {
        {
            "mini2","mini3","fast1","fast2","small1","small2","med1",
        },
        {
            "fast2","small2","med1","fast3","med2","tough1","tough2"
        },
        {
            "med2","tough1","tough2","med3","tough3","spider1","fighter1"
        },
        {
            "med3","tough2","tough3","spider1","spider2","spider3","fighter1"
        },
    };
    
    /**
     * Returns new Weapon(w) for the first definition with exactly this name, or null when none
     * matches; callers pass that result straight to the ship's setters.
     */
    public static Weapon copyWeapon(String name)
    {
        for(Weapon w: weaponDefinitions.weapons)
            if(w.name.equals(name))
                return new Weapon(w);
        
        return null;
        
        
    }

    /**
     * Returns the first definition with this name, or null. createShip reads fields of the result,
     * so it needs a known name.
     */
    public static ShipDef findShipDef(String name)
    {
        for(ShipDef d:shipDefinitions.ships)
        {
            if(d.name.equals(name))
                return d;
        }

        return null;
    }

    /**
     * Builds sg.count ships of one type in creation order, so ship i's index also drives its
     * position and route suffix.
     */
    public static ArrayList<Ship> spawnWave(SpawnGroup sg)
    {
        String shipName=sg.type;
        int enemyCount=sg.count;
        float spacing=sg.separation;
        float step=sg.angle;
        float x=sg.startX;
        float y=sg.startY;
        String pattern=sg.behavior;
        float rndX=sg.spreadX;
        float rndY=sg.spreadY;

        String routeName=sg.route;
        int routeRepetitions=sg.repetitions;

        String label=sg.wave;
        String eventGroup=sg.respawn;
        
        boolean routeSpecial=sg.repeatable;

        ArrayList<Ship> ships=new ArrayList<Ship>();

        for(int i=0;i<enemyCount;i++)
        {
            Vector2 v;
            // If either separation or angle is nonzero, ship i sits at (startX+separation*i,
            // startY+angle*i), so separation 1.5 puts ship 2 at startX+3. Otherwise each ship gets
            // a random offset from Pools.randomOffset using the spread values.
            if(spacing!=0 || step!=0)
                v=Pools.vectorPool.obtain().set(x+spacing*i, y+step*i);
            else
                v=Pools.randomOffset(x, y, rndX, rndY);

            Ship s= createShip(shipName, v, label);

            BossManager.setWaitEvent(s, eventGroup);
            
            // A route is set only when a behavior pattern is also given.
            if(pattern!=null)
            {
                BossManager.setPatternFor(s, pattern);
                if(routeName!=null)
                {
                    // With repeatable set, each ship follows its own route named by a letter
                    // suffix: ship 0 uses route+"a" and ship 2 uses route+"c".
                    BossManager.setRoute(s, routeSpecial?routeName+(Character.valueOf((char) ('a'+i)).toString()):routeName, routeRepetitions);
                }
            }
            ships.add(s);
        }
        return ships;
    }

    public static Ship createShip(String shipName, Vector2 v, String label)
    {
        ShipDef sd=findShipDef(shipName);
        Ship ship=new Ship(sd, v, label);
        // Non-player definitions, and player ones whose name contains "ally", get AI and weapons
        // from the definition; other player ships come back with neither.
        if(!sd.isPlayer || sd.name.contains("ally"))
        {
            BossManager.spawn(ship, sd.aibehavior, sd.fireBehaviors);
            // If sd.weapon names no definition, the setter receives null from copyWeapon.
            ship.setPrimaryWeapon(Factory.copyWeapon(sd.weapon));

            if(sd.special!=null)
            ship.setSpecialWeapon(Factory.copyWeapon(sd.special), 0f);

            if(sd.secondary!=null)
                ship.setWeapon2(Factory.copyWeapon(sd.secondary));

            if(sd.wing!=null)
                ship.setWeapon3(Factory.copyWeapon(sd.wing));

            if(sd.cross!=null)
                ship.setWeapon4(Factory.copyWeapon(sd.cross));

            if(sd.weapon5!=null)
                ship.setWeapon5(Factory.copyWeapon(sd.weapon5));
            if(sd.weaponDeath!=null)
                ship.setDeathWeapon(Factory.copyWeapon(sd.weaponDeath));

            if(sd.anmEngine!=null)
            ship.engineAnimation=Assets.animations.get(sd.anmEngine);

        }
        return ship;
    }

    public static Item create(Item.TYPE type, Vector2 p)
    {
        return create(type, p, false);
    }

    /**
     * Creates a pickup of the given type whose body is kinematic and receives the downward gravity
     * impulse.
     */
    public static Item create(Item.TYPE type, Vector2 p, boolean randomize)
    {
        Item item=new Item(type);
        // Jitter is (nextInt(51)-25)/500, within ±0.05 on each axis, and it changes the caller's
        // vector in place.
        if(randomize)
        {
            p.x+=((GameConfig.random.nextInt(51)-25)/500f);
            p.y+=((GameConfig.random.nextInt(51)-25)/500f);
        }
        // The position is multiplied by 100 before it is passed to the physics world.
        item.body=PhysicsWorld.createBodyWithDensity(p.x*100, p.y*100, 4.5f, 3.5f, 1, com.badlogic.gdx.physics.box2d.BodyDef.BodyType.KinematicBody, (short) 8, (short) 21, item);
        PhysicsWorld.queueImpulse(gravityVector, item.body);
        return item;
    }
}
