/*
 * Runs a boss through four phases. It flies to the default point for one second, then alternates
 * route r1 with behavior 0 and route r2 with behavior 1, switching on each completed loop. At a
 * third of max life it finishes on route r3. Each WAIT/FIRE switch resets loopCount and routeStep
 * and zeroes the fire clock of the behavior about to fire. After one loop of r3 the boss is
 * invulnerable and its life is set to 0.
 */
package boss.ai;

public final class PhasedAttack implements BossStrategy {
	public float stateTime;
	
	public float[] stateDurations = { 1.0f, 20.0f, 20.0f, 12.0f };
		
	Phase state = Phase.MOVE;
	BossController owner;
	
	public PhasedAttack(BossController controller) { 
		this.owner = controller; 
	}
	
	enum Phase { MOVE, WAIT, FIRE, FINISH };
	
	@Override
	public final void update(float delta) {				
		// delta only feeds stateTime, so below half life only the MOVE timer shortens. The
		// one-second fly-in then takes about 0.83 s.
		if ( owner.unit.life < owner.unit.maxLife / 2 ) delta *= 1.2f;
					
		switch ( state ) {						
			case MOVE: {
				owner.target = Pools.defaultPoint();
				owner.steering = Pools.seekScaled(owner.unit.body.getPosition(), owner.target, owner.unit.maxSpeed);
				
				// flying into the arena		
				stateTime += delta;
				
				if ( stateTime < stateDurations[state.ordinal()] ) 
					return;

				stateTime = 0;
				owner.target = null;
				state = Phase.WAIT;
			} break;
			
			case WAIT: {
				int loops = owner.loopCount;
				owner.followRoute("r1");
				
				if ( owner.unit.life <= owner.unit.maxLife / 3.0f ) {
					finish();
					return;
				}
				
				// The loop count is captured before followRoute, so this comparison detects a loop
				// completed during this call.
				if ( loops != owner.loopCount ) {
					owner.target = null;
					owner.behaviors.get(1).fireElapsed = 0;
					state = Phase.FIRE;
					owner.loopCount = 0;
					owner.routeStep = 0;
					return;
				}
			} break;
			
			case FIRE: {
				int loops = owner.loopCount;
				owner.followRoute("r2");
				
				if ( owner.unit.life <= owner.unit.maxLife / 3.0f ) {
					finish();
					return;
				}
				
				if ( loops != owner.loopCount ) {
					owner.target = null;
					owner.behaviors.get(0).fireElapsed = 0;
					state = Phase.WAIT;
					owner.loopCount = 0;
					owner.routeStep = 0;
					return;
				}
			} break;
			
			case FINISH: {
				int loops = owner.loopCount;
				owner.followRoute("r3");
				
				if ( loops != owner.loopCount ) {
					// FINISH ends the boss by zeroing life after one r3 loop, and it keeps firing
					// behavior 1 through updateFire.
					owner.target = null; owner.unit.life = 0;
				}
			} break;
			
		} 
	}

	private void finish() {
		state = Phase.FINISH;
		owner.unit.invulnerable = true;
		owner.loopCount = 0;
		owner.routeStep = 0;
	}
	
	@Override
	public final void updateFire(float delta) {
		switch ( state ) {
			case WAIT: {
				FireBehavior fb = owner.behaviors.get(0);
				owner.updateFire(delta, fb);
			} break;
			case FINISH:
			case FIRE: {
				FireBehavior fb = owner.behaviors.get(1);
				owner.updateFire(delta, fb);
			} break;
		}		
	}	
}
