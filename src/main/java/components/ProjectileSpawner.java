/*
 * Spawns projectiles with negative y speeds from a fixed set of templates and velocity tables
 * filled in by the constructor according to the mode. configure reads the level's on/off flag and
 * spawn rate, and update, called with each frame's elapsed time, spawns one projectile whenever
 * enough time has built up. Each spawn takes a pooled Projectile, copies a random template into
 * it, creates its physics body through PhysicsWorld, picks random x and y speeds from the tables,
 * queues that velocity for the next physics step and hands the projectile to GameScreen.
 */
package components;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Pool;

import boss.ai.Pools;
import app.game.GameConfig;
import loaders.Level;

import java.util.ArrayList;

public final class ProjectileSpawner
{
    /**
     * Plain int constants; any value other than ASTEROIDS gets the enemy templates in the
     * constructor, but only ENEMIES gets the shake behaviour in spawnProjectile.
     */
    public static final class SpawnMode
    {
        public static final int ASTEROIDS = 1;
        public static final int ENEMIES = 2;
        private static final int[] VALUES = {ASTEROIDS, ENEMIES};

        protected SpawnMode()
        {

        }
    }

    /**
     * Templates chosen at random per spawn; their properties are copied into a pooled projectile
     * rather than the template itself being spawned.
     */
    private ArrayList<Projectile> definitions = new ArrayList<>();

    /**
     * Horizontal and vertical speeds are picked independently, so any x can pair with any y.
     */
    private ArrayList<Float> yVelocities = new ArrayList<>();
    private ArrayList<Float> xVelocities = new ArrayList<>();

    /**
     * The pool builds a fresh Projectile only when no freed one is waiting.
     */
    public Pool<Projectile> pool = new Pool<Projectile>()
    {
        @Override
        public final Projectile newObject()
        {
            return new Projectile();
        }
    };

    public boolean active;
    int mode = SpawnMode.ASTEROIDS;
    private Ship ship;

    /**
     * Seconds built up since the last spawn, and the base spawn interval from the level; both are
     * set by configure.
     */
    float timer;
    float period;

    public ProjectileSpawner()
    {
        this(SpawnMode.ASTEROIDS);
    }

    public ProjectileSpawner(int mode)
    {
        this.mode = mode;

        if(mode == SpawnMode.ASTEROIDS)
        {
            loadAsteroids();
        }
        else
        {
            // Enemy y speeds run from -36 to -63, and the x speeds are all positive, 20 to 29,
            // listed symmetrically around the middle.
            yVelocities.add(-36f);
            yVelocities.add(-40f);
            yVelocities.add(-44f);
            yVelocities.add(-50f);
            yVelocities.add(-52f);
            yVelocities.add(-57f);
            yVelocities.add(-60f);
            yVelocities.add(-63f);

            xVelocities.add(29f);
            xVelocities.add(27f);
            xVelocities.add(25f);
            xVelocities.add(22f);
            xVelocities.add(21f);
            xVelocities.add(20f);
            xVelocities.add(20f);
            xVelocities.add(20f);
            xVelocities.add(21f);
            xVelocities.add(22f);
            xVelocities.add(25f);
            xVelocities.add(27f);
            xVelocities.add(29f);

            Projectile prototype = new Projectile();

            prototype.damage = 5;
            prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -40f);

            prototype.width = 1f;
            prototype.height = 3f;

            // nextFloat is in [0, 1), so the angle falls in [230, 310) degrees; it is drawn once
            // here, so every spawn from this template reuses the same angle.
            prototype.angle = 270f + GameConfig.random.nextFloat() * 80 - 40f;

            prototype.anmAlive = "e_disruptor_storm";
            prototype.anmDeath = "1transparentpixel";
            prototype.soundHit = "explosion";

            prototype.breakable = true;
            prototype.rotationEnabled = true;
            // Spin speed in [0, 1), also fixed per template.
            prototype.turnVelocity = GameConfig.random.nextFloat();
            prototype.type = Projectile.TYPE.ANGLE;

            // This adds prototype itself, as loadAsteroids does, so this entry ends with the last
            // values set below.
            definitions.add(prototype);

            // p2 to p6 each take prototype's state as it stands when built; the assignments after
            // each constructor write to prototype, not to the new entry.
            Projectile p2 = new Projectile(prototype);
            prototype.angle = 270f + GameConfig.random.nextFloat() * 80 - 40f;
            prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -30);
            prototype.width = 2f;
            prototype.height = 3f;

            prototype.anmAlive = "e_disruptor_storm";
            prototype.anmDeath = "1transparentpixel";
            prototype.turnVelocity = GameConfig.random.nextFloat();
            definitions.add(p2);

            Projectile p3 = new Projectile(prototype);
            prototype.angle = 270f + GameConfig.random.nextFloat() * 80 - 40f;
            prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -30);
            prototype.width = 2f;
            prototype.height = 3f;

            prototype.anmAlive = "e_disruptor_storm";
            prototype.anmDeath = "1transparentpixel";
            prototype.turnVelocity = GameConfig.random.nextFloat();
            definitions.add(p3);

            Projectile p4 = new Projectile(prototype);
            prototype.angle = 270f + GameConfig.random.nextFloat() * 80 - 40f;
            prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -44f);
            prototype.width = 2f;
            prototype.height = 3f;

            prototype.anmAlive = "e_disruptor_storm";
            prototype.anmDeath = "1transparentpixel";
            prototype.turnVelocity = GameConfig.random.nextFloat();
            definitions.add(p4);

            Projectile p5 = new Projectile(prototype);
            prototype.angle = 270f + GameConfig.random.nextFloat() * 80 - 40f;
            prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -34f);
            prototype.width = 2f;
            prototype.height = 3f;

            prototype.anmAlive = "e_disruptor_storm";
            prototype.anmDeath = "1transparentpixel";
            prototype.turnVelocity = GameConfig.random.nextFloat();
            definitions.add(p5);

            Projectile p6 = new Projectile(prototype);
            prototype.angle = 270f + GameConfig.random.nextFloat() * 80 - 40f;
            prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -30);
            prototype.width = 2f;
            prototype.height = 3f;

            prototype.anmAlive = "e_disruptor_storm";
            prototype.anmDeath = "1transparentpixel";
            prototype.turnVelocity = GameConfig.random.nextFloat();
            definitions.add(p6);
        }
    }

    public final void configure(Level level)
    {
        // As in the constructor, any mode other than ASTEROIDS reads rays.
        if(mode == SpawnMode.ASTEROIDS)
        {
            // active defaults to false, so update spawns nothing until configure has run.
            active = level.meteorites;
        }
        else
        {
            active = level.rays;
        }

        period = level.spawnRate;

        timer = 0f;
    }

    public final void update(float dt)
    {
        if(active)
        {
            timer += dt;

            // With spawnRate 2 a spawn happens once 3 seconds have built up; the timer is reset to
            // zero rather than reduced, so overshoot is dropped and each call spawns at most one
            // projectile.
            if (timer >= period * 1.5f)
            {
                timer = 0f;

                GameScreen.addProjectile(spawnProjectile(), false);
            }
        }
    }

    private void loadAsteroids()
    {
        yVelocities.add(-26f);
        yVelocities.add(-30f);
        yVelocities.add(-34f);
        yVelocities.add(-40f);
        yVelocities.add(-42f);
        yVelocities.add(-47f);
        yVelocities.add(-50f);
        yVelocities.add(-53f);

        // Each speed is scaled by 0.8 in place, so -26 becomes -20.8 and -53 becomes -42.4.
        for (int i = 0; i < yVelocities.size(); i++)
        {
            Float value = yVelocities.get(i);
            value = value * 0.8f;
            yVelocities.set(i, value);
        }

        // Three of the 13 entries are zero, so about 23% of asteroids get no sideways speed.
        xVelocities.add(-9f);
        xVelocities.add(-7f);
        xVelocities.add(-5f);
        xVelocities.add(-2f);
        xVelocities.add(-1f);
        xVelocities.add(0f);
        xVelocities.add(0f);
        xVelocities.add(0f);
        xVelocities.add(1f);
        xVelocities.add(2f);
        xVelocities.add(5f);
        xVelocities.add(7f);
        xVelocities.add(9f);

        Projectile prototype = new Projectile();

        prototype.damage = 5;
        // spawnProjectile overwrites the velocity's x and y from the tables, so only table values
        // reach the body.
        prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -40f);
        prototype.width = 1f;
        prototype.height = 1f;
        prototype.angle = 90f;
        prototype.breakable = true;
        prototype.anmAlive = "asteroid1";
        prototype.anmDeath = "asteroid1death";
        prototype.soundHit = "explosion";

        definitions.add(prototype);

        Projectile p2 = new Projectile(prototype);
        prototype.damage = 5;
        prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -30f);
        prototype.width = 1f;
        prototype.height = 1f;
        prototype.anmAlive = "asteroid2";
        prototype.anmDeath = "asteroid2death";
        definitions.add(p2);

        Projectile p3 = new Projectile(prototype);
        prototype.damage = 10;
        prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -30f);
        prototype.width = 2f;
        prototype.height = 2f;
        prototype.anmAlive = "asteroid3";
        prototype.anmDeath = "asteroid3death";
        definitions.add(p3);

        Projectile p4 = new Projectile(prototype);
        prototype.damage = 15;
        prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -44f);
        prototype.width = 3f;
        prototype.height = 3f;
        prototype.anmAlive = "asteroid4";
        prototype.anmDeath = "asteroid4death";
        definitions.add(p4);

        Projectile p5 = new Projectile(prototype);
        prototype.damage = 20;
        prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -34f);
        prototype.width = 3f;
        prototype.height = 3f;
        prototype.anmAlive = "asteroid5";
        prototype.anmDeath = "asteroid5death";
        definitions.add(p5);

        Projectile p6 = new Projectile(prototype);
        prototype.damage = 20;
        prototype.initialVelocity = Pools.vectorPool.obtain().set(0f, -30f);
        prototype.width = 3f;
        prototype.height = 3f;
        prototype.anmAlive = "asteroid5b";
        prototype.anmDeath = "asteroid5bdeath";
        definitions.add(p6);
    }

    private Projectile spawnProjectile()
    {
        // nextInt(n) returns 0 to n-1; both constructor paths add six templates, so the list is
        // never empty here.
        int projectileIndex = GameConfig.random.nextInt(definitions.size());

        Projectile projectile = pool.obtain();

        projectile.copyDefinitionProperties(definitions.get(projectileIndex));

        // Before the division by 100 in PhysicsWorld this gives x in [0, 210) and y in [130, 150),
        // world x [0, 2.1) and y [1.3, 1.5).
        float x = GameConfig.random.nextFloat() * 210f;
        float y = 130f + GameConfig.random.nextFloat() * 20f;

        // Template angles are in degrees and Box2D takes radians: 270 becomes about 4.71.
        float angle = projectile.angle * MathUtils.degRad;
        // The angled helper fixes rotation and uses mass 0.1; category 8 and mask 21 become the
        // fixture's filter bits.
        projectile.body = PhysicsWorld.createBodyWithAngle(x, y, projectile.width,
                projectile.height, BodyDef.BodyType.DynamicBody, (short) 8,
                (short) 21, projectile, angle);

        int i_xVel = GameConfig.random.nextInt(xVelocities.size());
        int i_yVel = GameConfig.random.nextInt(yVelocities.size());

        // These write into the projectile's own velocity vector, which is then queued by
        // reference; the next step sets the body velocity to it times dt, so (5, -24) at dt 0.02
        // gives (0.1, -0.48).
        projectile.initialVelocity.x = xVelocities.get(i_xVel);
        projectile.initialVelocity.y = yVelocities.get(i_yVel);

        PhysicsWorld.queueImpulse(projectile.initialVelocity, projectile.body);

        // The ship reference is handed to the projectile only in this mode.
        if(mode == SpawnMode.ENEMIES)
        {
            projectile.behavior = Projectile.BEHAVIOR.SHAKE;
            projectile.projectileBehaviorDuration = 0.3f;
            projectile.ship = ship;
        }

        // Called once the template properties have been copied and the body created.
        projectile.getAnimations();

        return projectile;
    }

}
