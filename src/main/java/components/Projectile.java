/*
 * Moves, steers, damages and draws one pooled shot. clone or copyDefinitionProperties copies a
 * template's definition, and getAnimations then looks up the animations by name. Each update
 * queues the velocity as an impulse on the Box2D body and applies the steering for the TYPE, while
 * render draws the alive animation at the body, with an optional hit shader. reset returns the
 * object to the Pool between uses; the locked target, the once flag and hit timing belong to one
 * flight. Hits from other projectiles lower life through hit, and applyEffect passes the BEHAVIOR
 * on to a ship.
 */
package components;

import app.game.Assets;
import app.game.FrameAnimation;
import app.game.GameConfig;
import boss.ai.Pools;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;

public class Projectile implements Pool.Poolable{

    public static enum TYPE{
        NONE,
        NORMAL,
        FOLLOW_PROGRESSIVE,
        FOLLOW,
        AIM_ON_SHOOT,
        ROTATE,
        DURATION,
        FOLLOW_PROGRESSIVE_FROM_INIT,
        ANGLE,
        AREA,
        SINUS
    }

    public static enum BEHAVIOR{
        NONE,
        FREEZE,
        SHAKE
    }
    /**
     * Time between damage ticks for each ship inside an AREA shot; hitDuration is how long isHit
     * stays set for the hit shader.
     */
    float areaHitTime = 1;
    float hitDuration = 0.1f;
    public float duration;
    public int life = 1;
    public boolean isImmune;
    public float projectileBehaviorDuration = 1;

    public float offsetx;
    public float offsety;
    public float angle;


    /**
     * Rotation offset of the animation, in degrees
     */
    public float animationAngle = 90;

    /**
     * Whether the graphic follows the rotation of the body
     */
    public boolean rotationEnabled = true;

    TYPE type = TYPE.NONE;
    BEHAVIOR behavior = BEHAVIOR.NONE;

    public boolean hitShader;

    String anmAlive;
    String soundHit;
    String anmDeath;
    String anmType;
    public int damage;
    public String name;
    public boolean breakable;
    public boolean isPlayer;
    public boolean isHit;
    public float width;
    public float height;


    /**
     * Radians per unit of delta that FOLLOW_PROGRESSIVE turns the body toward its target.
     */
    float turnVelocity = 0.02f;
    boolean isRocket;

    public float gfxoffsetx;
    public float gfxoffsety;
    /**
     * Scratch vector for the graphic offset, obtained in clone or copyDefinitionProperties and
     * rotated with the body in render.
     */
    Vector2 gfxOffsetVector;


    /**
     * initialVelocity is shared with the template by reference, while currentVelocity is this
     * shot's own pooled vector that the steering mutates or replaces.
     */
    public Vector2 initialVelocity;
    public Vector2 currentVelocity;
    Body body;
    FrameAnimation death;
    FrameAnimation alive;
    boolean free;
    /**
     * Ships currently overlapping an AREA shot, each with its own time since the last hit; dead
     * ships are pruned during update.
     */
    public ArrayList<ShipEntry> shipsInArea;
    float hitTime;

    /**
     * Phase of the SINUS side motion, advanced by 0.06 per update.
     */
    float sin = 0;
    /**
     * Scratch vector for speed-modified impulses, so currentVelocity itself is never scaled by the
     * modifier.
     */
    Vector2 reducedVelocity = Pools.vectorPool.obtain();
    float rocketAccumulation;
    float rocketIncrement = 2;
    /**
     * once marks that AIM_ON_SHOOT has already aimed; ship is the locked or last found target.
     */
    boolean once;
    Ship ship = null;

    /**
     * gfxOffsetVector and the velocities stay null until clone or copyDefinitionProperties fills
     * them.
     */
    public Projectile() {
        // Used by Pool
        this.free = false;
        reseted = false;
        elapsed = 0;
    }

    /**
     * Lowers life by the other shot's damage and starts the hit flash timed in update; life may go
     * below zero, and nothing here removes the shot.
     */
    public void hit(Projectile ray) {
        this.life -= ray.damage;
        this.isHit = true;
    }

   public Projectile(Projectile projectile) {
        this.clone(projectile);
        free = false;
        reseted = false;
    }

   /**
    * SHAKE sets the ship's shake state with a random offset and this shot's behavior duration.
    * FREEZE only marks the behavior and restarts its time, leaving the ship's duration as it was.
    */
   public void applyEffect(Ship ship) {

       switch ( behavior ) {

       case NONE:
           break;

       case SHAKE:
           ship.projectileBehavior = BEHAVIOR.SHAKE;
           ship.behaviorTime = 0;
           ship.shakeOffset = GameConfig.random.nextFloat();
           ship.behaviorDuration = this.projectileBehaviorDuration;
           break;

       case FREEZE:
           ship.projectileBehavior = BEHAVIOR.FREEZE;
           ship.behaviorTime = 0;
           break;
       }
   }

    @Override
    public void reset() {
        // gfxOffsetVector must already exist, so reset is valid only after clone or
        // copyDefinitionProperties has run. Fields not cleared here, such as the animation names,
        // turnVelocity, duration and areaHitTime, are overwritten by the next clone.
        name = null;
        breakable = false;
        isPlayer = false;
        isImmune = false;
        rotationEnabled = true;
        life = 1;
        damage = 0;
        gfxoffsety = 0;
        gfxoffsetx = 0;
        height = 0;
        width = 0;
        angle = 0;
        offsety = 0;
        offsetx = 0;
        animationAngle = 90;
        gfxOffsetVector.set(0,0);
        death = null;
        alive = null;
        body = null;
        free = true;
        reseted = true;
        initialVelocity = null;

        this.type = TYPE.NONE;
        behavior = BEHAVIOR.NONE;
        elapsed = 0;
        // a reused projectile aims and chases its own target, and starts unhit
        once = false;
        ship = null;
        isHit = false;
        hitTime = 0;
    }

    /**
     * Full copy of a template: the shot becomes live with elapsed at zero, a fresh pooled
     * gfxOffsetVector and a pooled currentVelocity set from the shared initialVelocity. A null
     * template type keeps the current type.
     */
    public void clone(Projectile ray) {
        name = ray.name;
        damage = ray.damage;
        width = ray.width;
        height = ray.height;
        gfxoffsetx = ray.gfxoffsetx;
        gfxoffsety = ray.gfxoffsety;
        gfxOffsetVector = Pools.vectorPool.obtain();
        angle = ray.angle;
        animationAngle = ray.animationAngle;
        rotationEnabled = ray.rotationEnabled;

        anmAlive = ray.anmAlive;
        anmType = ray.anmType;
        anmDeath = ray.anmDeath;
        soundHit = ray.soundHit;
        breakable = ray.breakable;
        behavior = ray.behavior;
        isImmune = ray.isImmune;

        this.life = ray.life;
        this.turnVelocity = ray.turnVelocity;

        if ( ray.type != null )
        	this.type = ray.type;

        this.initialVelocity  = ray.initialVelocity;
        if(ray.initialVelocity != null){
	        this.currentVelocity = Pools.vectorPool.obtain().set(this.initialVelocity);
        }
        offsetx = ray.offsetx;
        offsety = ray.offsety;
        free = false;
        reseted = false;
        duration = ray.duration;
        areaHitTime = ray.areaHitTime;
        elapsed = 0;

        hitShader = ray.hitShader;

    }

    /**
     * Merges a definition into a shot that may already be set up. Angle is taken only if it is
     * still 0, type only if it is still NONE, and velocity only if it is missing or (0,0), so a
     * shot spawned with velocity (3,0) keeps it. name, offsets and elapsed are left alone.
     */
    public void copyDefinitionProperties(Projectile ray) {
        damage = ray.damage;
        width = ray.height;
        height = ray.width;
        gfxoffsetx = ray.gfxoffsetx;
        gfxoffsety = ray.gfxoffsety;
        gfxOffsetVector = Pools.vectorPool.obtain();
        if ( this.angle == 0 )
            angle = ray.angle;
        animationAngle = ray.animationAngle;
        rotationEnabled = ray.rotationEnabled;

        anmAlive = ray.anmAlive;
        anmType = ray.anmType;
        anmDeath = ray.anmDeath;
        soundHit = ray.soundHit;
        breakable = ray.breakable;
        behavior = ray.behavior;
        isImmune = ray.isImmune;

        this.life = ray.life;
        this.turnVelocity = ray.turnVelocity;

        if ( ray.type != null && this.type == TYPE.NONE )
        	this.type = ray.type;

        if ( ray.initialVelocity != null && (this.initialVelocity == null || (this.initialVelocity.x == 0 && this.initialVelocity.y == 0) )) {
            this.initialVelocity = ray.initialVelocity;
	        this.currentVelocity = Pools.vectorPool.obtain().set(ray.initialVelocity);
        }
        free = false;
        reseted = false;
        duration = ray.duration;
        areaHitTime = ray.areaHitTime;

        hitShader = ray.hitShader;

    }


    /**
     * Both names must resolve in Assets.animations, and anmType must spell an Animation.PlayMode
     * constant or valueOf throws; the death animation is always forced to NORMAL.
     */
    public void getAnimations() {
        alive =  Assets.animations.get(this.anmAlive);
        if(this.anmType != null) {
            alive.playMode = Animation.PlayMode.valueOf(this.anmType);
        }
        death = Assets.animations.get( this.anmDeath);
        death.playMode = Animation.PlayMode.NORMAL ;

    }

    /**
     * Runs at normal speed, with a modifier of 1.
     */
    public void update(float delta) {
        update(delta,1);
    }

    float elapsed;
    boolean reseted = false;
    public void update(float delta, float speedModifier) {

        // elapsed drives both the duration checks and the frame that render picks.
        elapsed += delta;

        // A rocket multiplies its velocity every update by 1 + rocketIncrement * delta, for
        // example 1.032 at delta 0.016, so its speed compounds over time.
        if(isRocket) {
            rocketAccumulation = rocketIncrement * delta;
            rocketAccumulation += 1;
            currentVelocity.scl(rocketAccumulation);
        }

        // The modifier is applied to the copy in reducedVelocity so a slowdown does not compound
        // across frames. This base impulse is queued for every type, and the steering types below
        // may queue another.
        if ( speedModifier != 1 ) {
            reducedVelocity.x = currentVelocity.x;
            reducedVelocity.y = currentVelocity.y;
            reducedVelocity.scl(speedModifier);
            PhysicsWorld.queueImpulse(reducedVelocity, body);

        } else {
            PhysicsWorld.queueImpulse(currentVelocity, body);
        }

        // NORMAL, DURATION and NONE report to GameScreen.addProjectile only while elapsed is below
        // duration, whereas AREA reports only once elapsed reaches it.
        switch ( type ) {

            case NORMAL:
            case DURATION:
            	if(elapsed < duration){
            		GameScreen.addProjectile(this);
            	}
            	break;
            // Adds a fixed drift of (0.01, 0.1) per update, then falls through to steer like
            // FOLLOW_PROGRESSIVE.
            case FOLLOW_PROGRESSIVE_FROM_INIT:
            	currentVelocity.add(0.01f, 0.1f);
            case FOLLOW_PROGRESSIVE:

                // The target is looked up only while none is held, and the update that finds it
                // does no steering; after that the shot stays locked on the same ship until reset.
                if ( ship == null ) {
                    ship = findTarget();
                } else {
                    Vector2 seekTo =  ship.body.getPosition();
                        Vector2 seekVelocity = Pools.seekWithSpeed(
                                                          body.getPosition(),
                                                          seekTo,
                                                          initialVelocity
                                        );
                        if ( seekVelocity != null )
                            currentVelocity = seekVelocity;

                        float targetAngle = currentVelocity.angle() * MathUtils.degRad;
                        float currentAngle = body.getAngle();

                        // Turns by turnVelocity * delta toward the target through the shorter
                        // side. With a target of 6.0 rad and a current angle of 0.5, the gap of
                        // 5.5 exceeds PI, so the angle decreases and goes the short way round.
                        if ( targetAngle > currentAngle ) {
                            if  (targetAngle - currentAngle > MathUtils.PI) // check which way is shorter to rotate
                                currentAngle -= turnVelocity * delta;
                            else
                                currentAngle += turnVelocity * delta;
                        } else {
                            if (currentAngle - targetAngle > MathUtils.PI)
                                currentAngle += turnVelocity * delta;
                            else
                                currentAngle -= turnVelocity * delta;
                        }

                        body.setTransform(body.getPosition(), currentAngle);

                        // The velocity keeps the length from the seek but is pointed along the new
                        // body angle, so the seek only sets the turn direction and the shot turns
                        // gradually.
                        currentVelocity.setAngleRad(currentAngle);

                        if ( speedModifier != 1 ) {
                            reducedVelocity.x = currentVelocity.x;
                            reducedVelocity.y = currentVelocity.y;
                            reducedVelocity.scl(speedModifier);
                            PhysicsWorld.queueImpulse(reducedVelocity, body);

                        } else {
                            PhysicsWorld.queueImpulse(currentVelocity, body);
                        }
                }
                break;
            // FOLLOW re-targets on every update, so the shot switches to whichever ship findTarget
            // returns now, and it passes the length of initialVelocity as the maximum speed.
            case FOLLOW:
                ship = findTarget();

                if ( ship != null ) {
                    Vector2 seekTo = ship.body.getPosition();
                    float maxSpeed = initialVelocity.len();

                    // At the target seekScaled gives no steering: the shot keeps its velocity.
                    Vector2 previous = currentVelocity;
                    currentVelocity = Pools.seekScaled(body.getPosition(), seekTo, maxSpeed);
                    if ( currentVelocity == null )
                        currentVelocity = previous;

                    if ( currentVelocity != null ) {

                        if ( speedModifier != 1 ) {
                            reducedVelocity.x = currentVelocity.x;
                            reducedVelocity.y = currentVelocity.y;
                            reducedVelocity.scl(speedModifier);

                            PhysicsWorld.queueImpulse(reducedVelocity, body);
                        } else {
                            PhysicsWorld.queueImpulse(currentVelocity, body);

                        }

                        // The body is turned at once to face the new velocity, unlike the gradual
                        // turn of FOLLOW_PROGRESSIVE.
                        float radAngle = currentVelocity.angle() * MathUtils.degRad;

                        body.setTransform(body.getPosition(), radAngle);
                    }

                }

                break;
            case AIM_ON_SHOOT:
            	// Aims only on the first update after reset; if there is no target then, the shot
            	// never aims and keeps its velocity.
            	if(!once ) {
            		once = true;
            		ship = findTarget();
            		
            		if ( ship != null ){
            			Vector2 seekTo = ship.body.getPosition();
            			// Already at the target there is nothing to aim at: the shot keeps its velocity.
            			Vector2 previous = currentVelocity;
            			currentVelocity = Pools.seekWithSpeed(
                                   body.getPosition(),
                                    seekTo,
                                    initialVelocity
                          );
            			if ( currentVelocity == null )
            				currentVelocity = previous;
	            		 if ( speedModifier != 1 ) {
	                         reducedVelocity.x = currentVelocity.x;
	                         reducedVelocity.y = currentVelocity.y;
	                         reducedVelocity.scl(speedModifier);
	                         PhysicsWorld.queueImpulse(reducedVelocity, body);
	
	                     } else {
	                         PhysicsWorld.queueImpulse(currentVelocity, body);
	                     }
            			if ( currentVelocity != null ) {
		            			float radAngle = currentVelocity.angle() * MathUtils.degRad;
		
		                        body.setTransform(body.getPosition(), radAngle);
	            		}
            		}
            	}
            	break;
            // The velocity is zeroed after this update's impulse was already queued, so the shot
            // stops from the next update on; the 0.001 rad turn is per update, not scaled by
            // delta.
            case ROTATE:
                currentVelocity.y =  0;
                currentVelocity.x =  0;

                // very slow rotation
                body.setTransform(body.getPosition(), body.getAngle() + 0.001f);
                break;
            case ANGLE:
            	// Bends the path by (0.01, 0.1) per update, not scaled by delta: after 60 updates
            	// the velocity has gained (0.6, 6).
            	currentVelocity.add(0.01f, 0.1f);
            	break;
            case AREA:
            	if(elapsed >= duration) {
            		GameScreen.addProjectile(this);
            		break;
            	}
            	// Each ship keeps its own timer, so ships that enter at different times are hit on
            	// their own schedule every areaHitTime. A dead ship is removed and the index
            	// stepped back so the next entry is not skipped.
            	if ( shipsInArea != null )  {
                    for ( int a = 0; a < shipsInArea.size(); a++  ) {
                        ShipEntry entry = shipsInArea.get(a);

                        if ( entry.ship.isDead() ) {
                            shipsInArea.remove(a);
                            a--;
                            continue;
                        }

                        entry.timeSinceHit += delta;

                        if ( entry.timeSinceHit >= areaHitTime ) {
                            entry.timeSinceHit = 0;
                            entry.ship.takeDamage(damage);

                            this.applyEffect(entry.ship);

                            GameScreen.onProjectileHit(this, entry.ship,true);
                        }
                    }
                }
                break;
            case SINUS:
            	// sin(phase) - 0.5 spans -1.5 to 0.5, and times 8 gives a side speed from -12 to
            	// 4, so the sway leans toward negative x. At phase 0 it is -4, and one full cycle
            	// takes about 105 updates.
            	float sideSpeed = (float)(Math.sin(sin) - 0.5);
            	float distanceMultiplier = 8f;
            	sideSpeed = sideSpeed * distanceMultiplier;
            	currentVelocity.x = sideSpeed;
            	sin += 0.06f;
            	break;
            case NONE:
            	 if(elapsed < duration){
                 		GameScreen.addProjectile(this);
             		}
                break;
        }
        // isHit clears itself only when hitShader is set, after hitDuration; at delta 1/60 that is
        // about 6 updates for 0.1. Otherwise it stays set until reset.
        if (hitShader && isHit) {
            hitTime += delta;
            if (hitTime >= hitDuration) {
                hitTime = 0;
                isHit = false;
            }
        }

    }

    public void render(SpriteBatch batch) {

        // The graphic offset is rotated with the body, so an offset of (10, 0) becomes (0, 10) at
        // 90 degrees. The body position is multiplied by 100 and shifted by 20 before the offset
        // is added, so x 1.5 with no offset draws at 130.
        gfxOffsetVector.set(gfxoffsetx, gfxoffsety);
        float degrees = body.getAngle() * MathUtils.radDeg;
        gfxOffsetVector.rotate(degrees);
        float x = (body.getPosition().x * 100) - 20 + gfxOffsetVector.x;
        float y = (body.getPosition().y * 100) - 20 + gfxOffsetVector.y;

        // The hit shader wraps only this draw and is cleared afterwards so later sprites in the
        // batch draw normally.
        if (hitShader && isHit) {
            batch.setShader(Assets.shaders.get("hit"));
        }

        render(batch, x, y);

        if (hitShader && isHit) {
            batch.setShader(null);
        }
    }

    /**
     * The frame is chosen by elapsed. Its rotation is the body angle in degrees, or the fixed
     * angle when rotationEnabled is false, minus animationAngle, so a body at 90 degrees with the
     * default animationAngle of 90 draws unrotated.
     */
    public void render(SpriteBatch batch, float x, float y) {

        Sprite frame = alive.getKeyFrame(elapsed);
        float angleToSet;

        if( rotationEnabled ) {
            angleToSet = MathUtils.radDeg * body.getAngle();
        } else { // do not rotate the animation
            angleToSet = this.angle;
        }

        angleToSet -= this.animationAngle;

        frame.setRotation(angleToSet);

        SpriteRenderer.draw(batch, frame, x, y);
    }

    /**
     * Player shots take the enemy nearest their body; enemy shots always target the player ship.
     */
    public Ship findTarget() {
        return isPlayer?GameScreen.findNearestEnemy(body.getPosition()):GameScreen.playerShip;
    }
}
