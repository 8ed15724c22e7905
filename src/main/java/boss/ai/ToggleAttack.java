/*
 * Cycles the boss through three states. It flies to the default point for 10 seconds, follows
 * route r1 for one loop, then chases the player for 15 seconds before flying in again. During the
 * fly-in updateFire alternates between behaviors 1 and 0. The route uses behavior 2 and the chase
 * uses behavior 3. Damage below damagedLife speeds both timers and fire clocks by 1.2.
 */
package boss.ai;

/** Flies into the arena, follows a route, then chases the player; alternates two weapons while flying in */
public final class ToggleAttack implements BossStrategy {	
	public float stateTime;
	
	public float[] stateDurations = { 10.0f, 10.0f, 15.0f, 12.0f };
	
	boolean toggle;

	int state = 0;
	
	BossController owner;
	
	public ToggleAttack(BossController controller) { 
		this.owner = controller; 
	}
	
	@Override
	public final void update(float delta) {				
		// delta only feeds stateTime, so damage shortens the timed states; for example, the
		// 15-second chase becomes 12.5 seconds.
		if ( owner.unit.life < owner.unit.damagedLife ) delta *= 1.2f;
					
		switch ( state ) {
			case 0: {
				owner.target = Pools.defaultPoint();
				owner.steering = Pools.seekScaled(owner.unit.body.getPosition(), owner.target, owner.unit.maxSpeed);
				
				// flying into the arena		
				stateTime += delta;
				
				if ( stateTime < stateDurations[state] ) 
					return;
				
				stateTime = 0;
				owner.target = null;
				state = 1;
			} break;				
			case 1: {
				// start shooting on route
				int loops = owner.loopCount;
				owner.followRoute("r1");
				
				stateTime += delta;
								
				if ( loops != owner.loopCount ) {
					owner.target = BossManager.getWaypoint(owner.routeName, 1);
					state = 2;
					stateTime = 0;
					return;
				}
			} break;
			
			// attack the player
			case 2: {								
				owner.followPlayer();										
				
				stateTime += delta;
				
				if ( stateTime < stateDurations[state] ) 
					return;
				
				stateTime = 0;
				owner.target = null;
				state = 0;
			} break;
			
		} 
	}

	@Override
	public final void updateFire(float delta) {		
		if ( owner.unit.life < owner.unit.damagedLife ) delta *= 1.2f;
		
		// toggle starts false, so the first fly-in shot comes from behavior 1.
		int i = !toggle ? 1 : 0;
		
		switch ( state ) {
			case 0: {
				FireBehavior fb = owner.behaviors.get(i);
				owner.updateFire(delta, fb);
				
				// Once the current behavior reports a shot, its firing flag is cleared and toggle
				// flips. The next shot then comes from the other behavior.
				if ( owner.behaviors.get(i).firing ) {
					toggle = !toggle;
					owner.behaviors.get(i).firing = false;
					return;
				}
			} break;
			
			case 1: {
				FireBehavior fb = owner.behaviors.get(2);
				owner.updateFire(delta, fb);
			} break;
			
			case 2: {
				FireBehavior fb = owner.behaviors.get(3);
				owner.updateFire(delta, fb);
			} break;
			
			case 3: {
				FireBehavior fb = owner.behaviors.get(3);
				owner.updateFire(delta, fb);
			} break;
		}		
	}	
}
