package boss.ai;

import com.badlogic.gdx.math.Vector2;

/** Alternates between roaming the arena and homing on the player */
public final class SeekAttack implements BossStrategy {
	float stateTime;
	
	/**
	 * Only entries 0 (roam, 10) and 1 (homing, 15) are read.
	 */
	float[] stateDurations = { 10, 15.0f, 0, 12.5f };
	
	int state;
	
	BossController owner;
	
	public SeekAttack(BossController controller) { 
		this.owner = controller; 
	}
	
	@Override
	public final void updateFire(float delta) {
		// Roaming fires weapons 2 and 3; homing fires weapons 0 and 1.
		if ( state == 0 ) {
			FireBehavior fb = owner.behaviors.get(2);
			owner.updateFire(delta, fb);
			
			fb = owner.behaviors.get(3);
			owner.updateFire(delta, fb);
		}
		
		else if ( state == 1 ) {
			FireBehavior fb = owner.behaviors.get(0);
			owner.updateFire(delta, fb);
			
			fb = owner.behaviors.get(1);
			owner.updateFire(delta, fb);			
		}
	}
	
	@Override
	public final void update(float delta) {				
		switch ( state ) {
			// roam the arena
			case 0: {
				// target is nulled on every state change, so a fresh roam target is picked once
				// per roam.
				if ( owner.target == null ) {
					owner.target = owner.pickRightTarget();
				}
				owner.steerAlternatingZone(BossController.arenaZone);
				
				stateTime += delta;
				
				if ( stateTime < stateDurations[state] ) 
					return;
				
				stateTime = 0;
				owner.target = null;
				state = 1;
			} break;
						
			// home on player
			case 1: {
				// Makes sure steering exists before followPlayer; the roam leaves it null at its target.
				if ( owner.steering == null )
					owner.steering = new Vector2();
				owner.followPlayer();												
				
				stateTime += delta;
				
				if ( stateTime < stateDurations[state] ) {
					return;
				}
					
				stateTime = 0;
				owner.target = null;
				state = 0;
			} break;	
		}
	}
}
