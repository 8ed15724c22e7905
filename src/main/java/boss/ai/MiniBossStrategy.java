/*
 * Runs a mini boss through four phases: seek the default point for 2 seconds, alternate between
 * zone targets for 15 seconds, fly route "r1" until it wraps, then seek the default point for 12.5
 * seconds and return to the alternating phase with finished set. The first frame on which the unit
 * is damaged doubles its maxSpeed, once only. Firing uses behaviour phase - 1, so phase 3 needs at
 * least three behaviours.
 */
package boss.ai;

public final class MiniBossStrategy implements BossStrategy {
	float timer;
	int phase;
	boolean enraged;
	float[] phaseDurations = { 2, 15, 0, 12.5f };
	int phaseCount = 3;
	public boolean finished = false;
	BossController boss;

	public MiniBossStrategy(BossController boss) {
		this.boss = boss;
	}

	@Override
	public final void update(float deltaTime) {
		if (boss.unit.damaged && !enraged) {
			enraged = true;
			boss.unit.maxSpeed *= 2;
		}
		switch (phase) {
// head for the default point
		case 0:
			boss.target = Pools.defaultPoint();
			boss.steering = Pools.seekScaled(boss.unit.body.getPosition(), boss.target, boss.unit.maxSpeed);
			timer += deltaTime;
			if (timer >= phaseDurations[phase]) {
				timer = 0;
				boss.target = null;
				phase = 1;
				return;
			}
			break;
// alternate zone
		case 1:
			// steerAlternatingZone picks its own target only once elapsed exceeds 5, so a
			// right-hand target is seeded here for the first frames.
			if (boss.target == null)
				boss.target = boss.pickRightTarget();
			boss.steerAlternatingZone(BossController.arenaZone);
			timer += deltaTime;
			if (timer >= phaseDurations[phase]) {
				timer = 0;
				phase = 2;
				return;
			}
			break;
// route flying
		case 2:
			// loopCount is never reset here, so any change, meaning the route wrapped this frame,
			// ends the phase.
			int prev = boss.loopCount;
			boss.followRoute("r1");
			if (prev != boss.loopCount) {
				phase = 3;
				return;
			}
			break;
// pause at the default point
		case 3:
			boss.target = Pools.defaultPoint();
			boss.steering = Pools.seekScaled(boss.unit.body.getPosition(), boss.target, boss.unit.maxSpeed);
			timer += deltaTime;
			if (timer >= phaseDurations[phase]) {
				timer = 0;
				phase = 1;
				boss.target = null;
				finished = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void updateFire(float deltaTime) {
		if (phase > 0) {
			FireBehavior fb = boss.behaviors.get(phase - 1);
			boss.updateFire(deltaTime, fb);
		}
	}
}
