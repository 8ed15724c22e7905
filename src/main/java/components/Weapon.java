/*
 * Runs a projectile weapon through READY, PREFIRE, FIRE and POSTFIRE, each timed by its own
 * duration in update. tryfire starts a cycle only from READY, and projectiles are spawned on the
 * PREFIRE-to-FIRE transition as pooled copies of the templates in projectilesToFire, each given a
 * physics body and handed to GameScreen. ship must be set before a cycle reaches fire, which reads
 * its body position.
 */
package components;

import app.game.Assets;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;

public class Weapon 
{
	public String name;
	public float prefireDuration;
	public float fireDuration;
	public float postfireDuration;
	public float damageBuff;
	
	public String soundPrefire;
	public String soundFire;
	public String soundPostfire;
	
	public ArrayList<Projectile> projectilesToFire;
	public boolean isPlayer;
	Ship ship;
	WeaponState state = WeaponState.READY;
	float elapsed = 0;
	
	short category;
	short mask;
	
	public static Pool<Projectile> poolProjectiles = new Pool<Projectile>(512)
	{
		public final Projectile newObject( )
		{
			return new Projectile( );
		}
	};
	
	public static Pool<ArrayList<Projectile>> poolProjectilesToFire = new Pool<ArrayList<Projectile>>(512)
	{
		public final ArrayList<Projectile> newObject( )
		{
			return new ArrayList<Projectile>( );
		}
	};
	
	int energy;
	
	public Weapon( Weapon weapon )
	{
		this.name = weapon.name;
		this.prefireDuration = weapon.prefireDuration;
		this.fireDuration = weapon.fireDuration;
		this.postfireDuration = weapon.postfireDuration;
		this.soundPrefire = weapon.soundPrefire;
		this.soundFire = weapon.soundFire;
		this.soundPostfire = weapon.soundPostfire;
		// The list is new but holds the same template Projectile objects as the source weapon;
		// damageBuff starts at 0.
		this.projectilesToFire = new ArrayList<>( );
		
		for( Projectile p : weapon.projectilesToFire )
		{
			this.projectilesToFire.add( p );
		}
		
		this.energy = weapon.energy;
		this.damageBuff = 0;
	}
	
	public Weapon( Ship ship )
	{
		this.ship = ship;
	}
	
	public void update( float delta )
	{
		elapsed += delta;
		
		switch( state )
		{
			case READY:
				break;

			case PREFIRE:
				if ( elapsed >= prefireDuration )
				{
					state = WeaponState.FIRE;
					// elapsed restarts at each transition, so time that overshoots a phase's
					// duration is dropped rather than carried into the next phase.
					elapsed = 0;
					
					if ( FIRE_ONCE < 2 )
						fire( );
				}
				break;
			
			case FIRE:
				if ( elapsed >= fireDuration )
				{
					state = WeaponState.POSTFIRE;
					elapsed = 0;
				}
				break;

			case POSTFIRE:
				if ( elapsed >= postfireDuration )
				{
					state = WeaponState.READY;
					elapsed = 0;
				}
				break;
		}
	}
	
	static int FIRE_ONCE = 0;
	
	public boolean tryfire(  )
	{
		if( canFire(  ) )
		{
			state = WeaponState.PREFIRE;
			elapsed = 0;

			return true;
		}
		
		return false;
	}

	enum WeaponState
	{
		READY,
		PREFIRE,
		FIRE,		
		POSTFIRE
	}
	
	private void fire(  )
	{	
		ArrayList<Projectile> list = new ArrayList<Projectile>( );
		
		for( Projectile toFire : projectilesToFire )
		{
			Projectile p = poolProjectiles.obtain( );
			p.clone( toFire );
			p.isPlayer = isPlayer;
			
			// damageBuff is a fraction added on top: damage 10 with a buff of 0.5 becomes 15.
			p.damage += p.damage * damageBuff;
			
			// spawn position relative to the ship
			float x = ( ship.body.getPosition( ).x * 100 + p.offsetx );
			float y = ( ship.body.getPosition( ).y * 100 + p.offsety );

			float angle = p.angle * MathUtils.degreesToRadians;

			p.body = PhysicsWorld.createBodyWithAngle( 
				x, 
				y, 
				p.width, 
				p.height,
				BodyDef.BodyType.DynamicBody, 
				category,
				mask,
				p,
				angle );			
			// The initial velocity is queued as an impulse through PhysicsWorld rather than
			// applied to the body here.
			PhysicsWorld.queueImpulse( p.initialVelocity, p.body );
			
			p.getAnimations( );
			list.add( p );
		}

		for( Projectile projectile : list )
		{
			GameScreen.addProjectile( projectile, isPlayer );
		}
		
		list.clear( );
		Assets.playSound( soundFire );
	}

	public boolean canFire(  )
	{
		return state == WeaponState.READY;
	}
}
