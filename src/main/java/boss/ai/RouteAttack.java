/*
 * At full health the boss loops route r1, with a 15-second hold in the arena after each loop.
 * Below damagedLife it alternates 10 seconds chasing the player with 8 seconds holding. update
 * moves state through 0 to 3, and updateFire fires the behavior whose index equals state.
 * owner.behaviors therefore needs four entries.
 */
package boss.ai;

import com.badlogic.gdx.math.Vector2;

/** Follows a route until health drops below the phase threshold, then alternates chasing the player and holding in the arena */
public final class RouteAttack implements BossStrategy {	
	public boolean retargeting = false;
	
	float stateTime;
	
	float[] stateDurations = { 10, 15, 10, 8 };
	
	int   state,
		  maxState = 3;
	
	BossController owner;
	
	public RouteAttack(BossController controller) { 
		this.owner = controller; 
	}
	
	@Override
	public final void update(float delta) {				
		switch ( state ) {
			case 0: {
				int loops = owner.loopCount;
				owner.followRoute("r1");
				
				stateTime += delta;
				
				if ( owner.unit.life < owner.unit.damagedLife ) {
					state = 2;
					stateTime = 0;
					owner.target = BossManager.getWaypoint(owner.routeName, 1);
				}
				
				if ( loops != owner.loopCount ) {
					state = 1;
					stateTime = 0;
					return;
				}
			} break;
			
			// hold in the arena
			case 1: {
				if ( owner.steering == null ) 
					owner.steering = new Vector2();
				owner.keepInZone(BossController.arenaZone);
				
				stateTime += delta;
				
				if ( owner.unit.life < owner.unit.damagedLife ) {
					state = 2;
					stateTime = 0;
					owner.target = BossManager.getWaypoint(owner.routeName, 1);
					return;
				}
					
				// stateDurations[1] is 15, so each hold between route loops lasts 15 seconds
				// unless damage cuts it short.
				if ( stateTime >= stateDurations[state] ) {
					stateTime = 0;
					state = 0;
					return;
				}
			} break;
			
			// chase the player
			case 2: {
				stateTime += delta;
				
				// The timer is checked before steering, so the frame that switches to holding
				// still chases once.
				if ( stateTime >= stateDurations[state] ) {
					stateTime = 0;
					state = 3;
				}					
								
				// Setting routeName to r2 here means that state 3 later picks waypoint 1 of r2 as
				// its target.
				owner.routeName = "r2";
				owner.followPlayer();
			} break;
			
			// hold in the arena
			case 3: {
				if ( owner.steering == null ) 
					owner.steering = new Vector2();
				
				owner.keepInZone(BossController.arenaZone);
				
				stateTime += delta;
				
				if ( stateTime >= stateDurations[state] ) {
					stateTime = 0;
					state = 2;
					owner.target = BossManager.getWaypoint(owner.routeName, 1);
				}
			} break;
		}
	}

	@Override
	public final void updateFire(float delta) {
		FireBehavior fb = owner.behaviors.get(state);
		owner.updateFire(delta, fb);
	}
}
