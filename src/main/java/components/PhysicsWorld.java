/*
 * Holds one shared Box2D world and queues of pending body changes, all in static fields, so init
 * must run before any other method touches them. Callers create box sensor bodies through the
 * create helpers and queue velocity changes or removals between frames. step then deactivates
 * queued bodies, destroys them in batches, drains the force, velocity-offset and impulse queues
 * and finally advances the world. Each queue is applied and cleared within one step, so a queued
 * entry affects exactly one step.
 */
package components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import boss.ai.Pools;

import java.util.ArrayList;

public final class PhysicsWorld
{
    /**
     * Replaced on every init after the previous world is disposed, so bodies from an earlier world
     * must not be used afterwards.
     */
    public static World world;
    public static WorldContactListener listener;

    /**
     * Bodies waiting to be destroyed; step deactivates them every call but destroys them only in
     * batches.
     */
    static ArrayList<Body> bodiesToRemove;
    /**
     * Each body list is paired by index with a vector list (forceBodies with pendingForces,
     * moveBodies with moveOffsets, impulseBodies with impulses), so entries must be added and
     * removed in pairs.
     */
    static ArrayList<Body> forceBodies;
    static ArrayList<Body> moveBodies;
    static ArrayList<Body> impulseBodies;
    static ArrayList<Vector2> pendingForces;
    static ArrayList<Vector2> moveOffsets;
    static ArrayList<Vector2> impulses;

    static Vector2 gravity = Pools.vectorPool.obtain();
    static int velocityIterations = 6;
    static int positionIterations = 2;
    static int subSteps = 5;

    static int frameCount = 0;
    static ArrayList<Body> spawnedBodies = new ArrayList<>();

    public static void init(GameScreen gameScreen)
    {
        // A second init disposes the old world before building a new one, and its queued entries
        // are dropped with the fresh lists below.
        if(world != null)
        {
            world.dispose();
        }

        world = new World(gravity, true);
        listener = new WorldContactListener(gameScreen);

        world.setContactListener(listener);

        // The queues stay null until this point, so queueImpulse, queueRemoval and step all need
        // init to have run first.
        bodiesToRemove = new ArrayList<>();

        pendingForces = new ArrayList<>();
        forceBodies = new ArrayList<>();
        moveOffsets = new ArrayList<>();
        moveBodies = new ArrayList<>();
        impulses = new ArrayList<>();
        impulseBodies = new ArrayList<>();
    }

    public static void step(float dt)
    {
        world.clearForces();

        int i;

        // Deactivation runs on every step, so a queued body stops taking part in contacts at once
        // even while it waits for the batch destroy.
        for (i = 0; i < bodiesToRemove.size(); i ++)
        {
            Body body = bodiesToRemove.get(i);

            if(body != null)
            {
                body.setActive(false);
            }
        }

        // Queued bodies are only destroyed once more than 128 have accumulated
        if(bodiesToRemove.size() > 128)
        {
            Array<Body> worldBodies = new Array<>();

            world.getBodies(worldBodies);

            for (Body body : bodiesToRemove)
            {
                // The identity check against the world's current bodies skips any body no longer
                // in this world, so none is destroyed twice.
                if (worldBodies.contains(body, true))
                {
                    world.destroyBody(body);
                }
            }

            // An impulse queued for a body destroyed above is dropped: applied below, it would
            // write to the freed body.
            for (i = impulseBodies.size() - 1; i >= 0; i--)
            {
                // Walking from the end keeps the remaining indices valid after each removal, and
                // both lists drop the same index so they stay paired.
                if (bodiesToRemove.contains(impulseBodies.get(i)))
                {
                    impulseBodies.remove(i);
                    impulses.remove(i);
                }
            }

            bodiesToRemove.clear();
        }

        for (i = 0; i < pendingForces.size(); i++)
        {
            Body body = forceBodies.get(i);
            Vector2 force = pendingForces.get(i);

            Vector2 position = body.getPosition();

            // Force is scaled by dt and applied at the body's origin, the centre of its box, so it
            // adds no torque; force (0, 600) with dt 1/60 becomes (0, 10).
            body.applyForce(force.x * dt, force.y * dt, position.x, position.y, true);
        }

        pendingForces.clear();
        forceBodies.clear();

        // Cleared after use like the force and impulse queues, so each move is applied once.
        for (i = 0; i < moveOffsets.size(); i++)
        {
            Body body = moveBodies.get(i);
            Vector2 offset = moveOffsets.get(i);

            // The offset adds to the current velocity instead of replacing it.
            body.setLinearVelocity(body.getLinearVelocity().add(offset));
        }

        moveOffsets.clear();
        moveBodies.clear();

        for (i = 0; i < impulses.size(); i++)
        {
            Body body = impulseBodies.get(i);
            Vector2 impulse = impulses.get(i);

            // The queued vector replaces the velocity outright after scaling by dt; (0, -40) with
            // dt 0.02 gives a velocity of (0, -0.8).
            body.setLinearVelocity(impulse.x * dt, impulse.y * dt);
        }

        impulses.clear();

        impulseBodies.clear();

        // Runs after every queue is drained, so queued changes take effect in this same step.
        world.step(dt, velocityIterations, positionIterations);
    }

    /**
     * Stores the vector by reference, so changing it before the next step changes the velocity
     * that step sets; a null argument is ignored, keeping both lists paired.
     */
    public static void queueImpulse(Vector2 impulse, Body body)
    {
        if(impulse != null && body != null)
        {
            impulses.add(impulse);
            impulseBodies.add(body);
        }
    }

    /**
     * Mass 1, no initial angle, rotation fixed only if asked.
     */
    public static Body createBody(float x, float y, float width, float height,
                  BodyDef.BodyType type,
                  short category, short mask,
                  Object userData, boolean fixedRotation)
    {
        return createBodyInternal(x, y, width, height, 1f, type, category, mask, userData, 0f, fixedRotation);
    }

    /**
     * Always fixes rotation and starts at angle zero.
     */
    public static Body createBodyWithDensity(float x, float y, float width, float height, float density,
                  BodyDef.BodyType type,
                  short category, short mask,
                  Object userData)
    {
        return createBodyInternal(x, y, width, height, density, type, category, mask, userData, 0f, true);
    }

    /**
     * Uses mass 0.1 and fixed rotation; angle is in radians.
     */
    public static Body createBodyWithAngle(float x, float y, float width, float height,
                  BodyDef.BodyType type,
                  short category, short mask,
                  Object userData,
                  float angle)
    {
        return createBodyInternal(x, y, width, height, 0.1f, type, category, mask, userData, angle, true);
    }

    private static Body createBodyInternal(float x, float y, float width, float height, float density,
                          BodyDef.BodyType type, short category, short mask, Object userData, float angle,
                          boolean fixedRotation)
    {
        BodyDef bodyDef = new BodyDef();
        // Inputs are divided by 100 into world units, so x 150 becomes 1.5.
        bodyDef.position.set(x / 100f, y / 100f);
        bodyDef.type = type;
        bodyDef.fixedRotation = fixedRotation;
        bodyDef.angle = angle;

        Body body = world.createBody(bodyDef);
        // Bullet mode turns on continuous collision so fast bodies do not pass through others
        // between steps.
        body.setBullet(true);

        MassData massData = body.getMassData();
        // The density argument is written straight in as the body's mass.
        massData.mass = density;
        body.setMassData(massData);

        Fixture bodyFixture = createFixture(body, width, height, category, mask, userData);

        bodyFixture.refilter();

        return body;
    }

    private static Fixture createFixture(Body body, float width, float height, short category, short mask, Object userData)
    {
        Fixture fixture = null;

        if(body != null)
        {
            PolygonShape polygonShape = new PolygonShape();
            // setAsBox takes half extents, so width 2 gives 0.02 either side of the centre, a box
            // 0.04 units wide.
            polygonShape.setAsBox(width / 100f, height / 100f);

            fixture = body.createFixture(polygonShape, 1f);
            // the fixture keeps its own copy of the shape
            polygonShape.dispose();

            Filter fixtureFilter = new Filter();
            fixtureFilter.categoryBits = category;
            fixtureFilter.maskBits = mask;

            fixture.setFilterData(fixtureFilter);
            // Sensor fixtures report contacts to the listener but get no collision response.
            fixture.setSensor(true);

            if (userData != null)
            {
                fixture.setUserData(userData);
            }
        }

        return fixture;
    }

    public static void queueRemoval(Body body)
    {
        // Duplicates are ignored; a queued body stays in the list, deactivated on each step, until
        // more than 128 are queued.
        if(body != null && !bodiesToRemove.contains(body))
        {
            bodiesToRemove.add(body);
        }
    }

}
