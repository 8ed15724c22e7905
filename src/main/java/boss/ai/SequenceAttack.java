/*
 * Flies the boss to the default point for two seconds, then runs route r1 and route r2 for one
 * loop each. It requests a spawn after r2, then hovers at the same point for 12 seconds while
 * firing behaviors 2 and 3. After that it returns to r1 without flying in again. update moves
 * through the four named states, and updateFire picks behaviors by the same state.
 */
package boss.ai;

import com.badlogic.gdx.math.Vector2;

/** Boss flies into the arena, runs two routes, requests a spawn, then hovers while firing before starting the routes again */
public final class SequenceAttack implements BossStrategy {	
	public float stateTime;
	
	public float[] stateDurations = { 2.0f, 20.0f, 20.0f, 12.0f };

	int stateCount = 4, 
		state;
	final int startState = 0, 
		secondState = 1, 
		thirdState = 2, 
		endState = 3;
	
	BossController owner;
	
	public SequenceAttack(BossController controller) { 
		this.owner = controller; 
	}
	
	@Override
	public final void update(float delta) {				
		// delta only drives stateTime, so below half life the 2-second fly-in and the 12-second
		// hover shorten by a factor of 1.2. The hover then lasts about 10 seconds.
		if ( owner.unit.life < owner.unit.maxLife / 2 ) delta *= 1.2f;
					
		switch ( state ) {
			case startState: {
				owner.target = Pools.defaultPoint();
				owner.steering = Pools.seekScaled(owner.unit.body.getPosition(), owner.target, owner.unit.maxSpeed);
				
				// flying into the arena		
				stateTime += delta;
				
				if ( stateTime < stateDurations[state] ) 
					return;

				stateTime = 0;
				owner.target = null;
				state = secondState;
			} break;					
			case secondState: {
				int loops = owner.loopCount;
				owner.followRoute("r1");
				
				if ( loops != owner.loopCount ) {
					owner.target = null;	 
					// state - 1 is 0 here, which is the behavior just used on r1, so its fire
					// clock starts from zero on the next lap.
					owner.behaviors.get(state - 1).fireElapsed = 0;
					state = thirdState;
					return;
				}
			} break;			
			case thirdState: {
				
				int loops = owner.loopCount;
				owner.followRoute("r2");
				
				if ( loops != owner.loopCount ) {
					owner.target = null;
					owner.behaviors.get(state - 1).fireElapsed = 0;
					state = endState;
					owner.spawnPending = true;
					return;
				}
			} break;			
			
			case endState: {
				
				// The target vector is created once and reused on each hover frame, instead of
				// being obtained from the pool.
				if ( owner.target == null ) 
					owner.target = new Vector2();
				
				owner.target.x = 1.0666666f;
				owner.target.y = 1.0666666f;			
				owner.steering = Pools.seekScaled(owner.unit.body.getPosition(), owner.target, owner.unit.maxSpeed);
				
				stateTime += delta;
				
				if ( stateTime < stateDurations[state] ) 
					return;
				
				stateTime = 0;
				owner.target = null;
				
				FireBehavior fb = owner.behaviors.get(state - 1);
				fb.fireElapsed = 0;
				
				// Resumes at secondState, so the fly-in runs only once per fight.
				state = startState + 1;
			} break;
			
		} 
	}

	@Override
	public final void updateFire(float delta) {
		switch ( state ) {
			case secondState: {
				FireBehavior fb = owner.behaviors.get(0);
				owner.updateFire(delta, fb);
			} break;
			case thirdState: {
				FireBehavior fb = owner.behaviors.get(1);
				owner.updateFire(delta, fb);
			} break;
			case endState: {
				FireBehavior fb = owner.behaviors.get(2);
				owner.updateFire(delta, fb);
				
				fb = owner.behaviors.get(3);
				owner.updateFire(delta, fb);
			} break;
		}		
	}	
}
