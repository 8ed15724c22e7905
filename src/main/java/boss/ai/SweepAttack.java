/*
 * Alternates the boss between route r2 and route r1, switching each time followRoute completes a
 * loop. updateFire fires behaviors 0 and 2 on r2 and behavior 1 on r1, reading the state that
 * update sets.
 */
package boss.ai;

/** Alternates between two routes, firing different weapons on each */
public final class SweepAttack implements BossStrategy {	
	public static ScreenZone hitbox = new ScreenZone(100, 80, 35, 40);
	
	float elapsed;
	
	float[] durations = { 10 };
	
	int   state,
		  maxState = 2;
	
	public boolean firing = false;
	
	BossController owner;
	
	public SweepAttack(BossController controller) { 
		this.owner = controller; 
	}
	
	@Override
	public final void update(float delta) {	
		switch ( state ) {
			case 0: {
				int loops = owner.loopCount;
				owner.followRoute("r2");
								
				elapsed += delta;
				
				// loops is captured before followRoute, so a different count means this call
				// finished the route.
				if ( loops != owner.loopCount ) {
					state = 1;
					elapsed = 0;
					return;
				}
			} break;
			case 1: {
				int loops = owner.loopCount;
				owner.followRoute("r1");
					
				elapsed += delta;
					
				if ( loops != owner.loopCount ) {
					state = 0;
					elapsed = 0;
					return;
				}
			} break;
		}
	}

	@Override
	public final void updateFire(float delta) {		
		switch ( state ) {
			case 0: {
				FireBehavior fb = owner.behaviors.get(0);
				owner.updateFire(delta, fb);
				
				fb = owner.behaviors.get(2);
				owner.updateFire(delta, fb);
			} break;
			
			case 1: {
				FireBehavior fb = owner.behaviors.get(1);
				owner.updateFire(delta, fb);
			} break;
		}		
	}
}
