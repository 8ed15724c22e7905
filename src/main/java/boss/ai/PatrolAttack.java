/*
 * Moves a boss between wandering and route r2 at full health, and between wandering and chasing
 * the player once life drops below damagedLife. update advances the shared state, and updateFire
 * fires the behaviors that match it. States 0 and 1 form the healthy loop and states 2 and 3 form
 * the damaged loop. No transition leads from 2 or 3 back to 0 or 1. The constructor also prepares
 * a pooled anchor point and four weapon copies.
 */
package boss.ai;

import com.badlogic.gdx.math.Vector2;

import components.Weapon;

import loaders.Factory;

/** Alternates wandering and a route; below the phase health, alternates wandering and chasing the player */
public final class PatrolAttack implements BossStrategy {	
	public static ScreenZone hitbox = new ScreenZone(20, 65, 170, 70);
	
	public boolean firing = false;
	
	float elapsed;
	
	float[] durations = { 12, 10, 12, 10 };
	
	float worldWidth = 1280;
	
	int   state;
	
	BossController owner;
	Vector2 anchor;
	Weapon[] weapons;
	
	public PatrolAttack(BossController controller) { 
		// The anchor is worked out in scaled units: (1280 / 12, 126.5) divided by 100 gives about
		// (1.0667, 1.265).
		anchor = Pools.vectorPool.obtain().set(worldWidth / 12.0f, 126.5f);
		anchor.x = anchor.x / 100.0f;
		anchor.y = anchor.y / 100.0f;
		this.owner = controller; 
		int i = 0;
		weapons = new Weapon[4];
		weapons[i++] = Factory.copyWeapon("oboss4rockets");
		weapons[i++] = Factory.copyWeapon("megalaser41");
		weapons[i++] = Factory.copyWeapon("oboss4lasergun");
		weapons[i++] = Factory.copyWeapon("oboss4powerlaser");
	}
	
	@Override
	public final void update(float delta) {				
		switch ( state ) {
			// wander
			case 0: {
				// The switch to state 2 keeps the 12-second check below unchanged, because
				// durations[0] and durations[2] are both 12.
				if ( owner.unit.life < owner.unit.damagedLife )
					state = 2;
				
				owner.wander();
				elapsed += delta;
								
				if ( elapsed < durations[state] )
					return;
					
				elapsed = 0;
				state = 1;
			} break;
			// moving along route
			case 1: {
				if ( owner.unit.life < owner.unit.damagedLife )
					state = 3;
				// A change in loopCount across the followRoute call means that call finished a
				// loop, which ends the route phase.
				int loops = owner.loopCount;
				owner.followRoute("r2");
				elapsed += delta;
				
				if ( loops != owner.loopCount ) {
					elapsed = 0;
					state = 0;
					return;
				}
			} break;
			
			case 2: {
				owner.wander();
				elapsed += delta;
								
				if ( elapsed < durations[state] )
					return;
					
				elapsed = 0;
				state = 3;
			} break;
			// attacking player
			case 3: {
				if ( owner.steering == null )
					owner.steering = new Vector2();
				
				owner.followPlayer();
				
				elapsed += delta;
				
				if ( elapsed < durations[state] )
					return;
					
				elapsed = 0;
				state = 2;
			} break;						
		}
	}

	@Override
	public final void updateFire(float delta) {				
		// Every fire clock runs 1.2 times faster, and some states scale it again. With delta
		// 0.016, states 1 and 3 pass 0.0192, state 0 passes 0.02112 (×1.1) and state 2 passes
		// 0.02304 (×1.2).
		delta *= 1.2f;
		switch ( state ) {
			// wander
			case 0: {				
				FireBehavior fb = owner.behaviors.get(0);				
				owner.updateFire(delta * 1.1f, fb);	
			} break;
			// moving along route
			case 1: {
				
				FireBehavior fb = owner.behaviors.get(1);				
				owner.updateFire(delta, fb);
				
				fb = owner.behaviors.get(2);
				owner.updateFire(delta, fb);
			} break;
			
			case 2: {												
				FireBehavior fb = owner.behaviors.get(0);				
				owner.updateFire(delta * 1.2f, fb);						
			} break;
			
			case 3: {
				FireBehavior fb = owner.behaviors.get(2);
				owner.updateFire(delta, fb);
				
				fb = owner.behaviors.get(3);
				owner.updateFire(delta, fb);
			} break;
		}		
	}	
}
