/*
 * Runs a two-state boss movement cycle: follow route r1 until two loops have finished, then chase
 * the player for ten seconds, then set spawnPending and return to the route. update advances the
 * shared state field, and updateFire reads it to pick behavior 0 on the route or behavior 1 during
 * the chase.
 */
package boss.ai;

/** Runs a route twice, then chases the player and requests a spawn */
public final class BurstAttack implements BossStrategy {	
	public static ScreenZone hitbox = new ScreenZone(20, 65, 170, 70);
	
	float elapsed;
	
	float[] durations = { 0, 10 };
	
	int   state,
		  maxState = 2;
	
	BossController owner;
	
	public BurstAttack(BossController controller) { 
		this.owner = controller; 
	}
	
	@Override
	public final void update(float delta) {				
		switch ( state ) {
			case 0: {
				owner.followRoute("r1");
								
				elapsed += delta;
								
				// loopCount is advanced by followRoute and reset to 0 below, so each route phase
				// lasts exactly two full loops.
				if ( owner.loopCount < 2 ) return;
				
				state = 1;	
				owner.target = BossManager.getWaypoint(owner.routeName, 1);
				owner.loopCount = 0;
				elapsed = 0;
			} break;
			
			// chase the player
			case 1: {
				owner.followPlayer();
				
				elapsed += delta;
				
				if ( elapsed < durations[state] )
					return;
					
				elapsed = 0;
				state = 0;
				// The spawn request is raised only when a chase ends, so there is one request per
				// full route-and-chase cycle.
				owner.spawnPending = true;
			} break;						
		}
	}

	@Override
	public final void updateFire(float delta) {						
		switch ( state ) {
			case 0: {
				FireBehavior fb = owner.behaviors.get(0);
				owner.updateFire(delta, fb);
			} break;
			case 1: {
				FireBehavior fb = owner.behaviors.get(1);
				owner.updateFire(delta, fb);
			} break;
		}		
	}	
}
