/*
 * Drives a boss through a repeating cycle of phases: seek the default point for 35 seconds, fly
 * routeName until one loop completes, seek the default point for 10 seconds, then hold inside
 * arenaZone for 12.5 seconds and return to route flying. Finishing a route loop also sets
 * spawnPending, which BossManager turns into a wave spawn. Firing uses behaviour phase - 1, so
 * nothing fires in phase 0 and phase 3 needs at least three behaviours.
 */
package boss.ai;

import com.badlogic.gdx.math.Vector2;

public final class BigBossStrategy implements BossStrategy {
	float timer;
	int phase;
	float[] phaseDurations = { 35, 15, 0, 12.5f };
	int phaseCount = 3;
	BossController boss;

	public BigBossStrategy(BossController boss) {
		this.boss = boss;
	}

	@Override
	public final void updateFire(float deltaTime) {
		if (phase > 0) {
			// Phase 1 fires behaviour 0, phase 2 fires behaviour 1 and phase 3 fires behaviour 2.
			FireBehavior fb = boss.behaviors.get(phase - 1);
			boss.updateFire(deltaTime, fb);
		}
	}

	@Override
	public final void update(float deltaTime) {
		switch (phase) {
// Phase 1 - head for the default point until the phase time runs out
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
// Phase 2 - follow routes, check route progression
		case 1:
			boss.followRoute(boss.routeName);
			if (boss.loopCount > 0) {
				boss.target = null;
				phase = 2;
				timer = 0;
				// Clearing loopCount means the next route phase waits for a fresh completed loop
				// instead of leaving at once.
				boss.loopCount = 0;
				boss.spawnPending = true;
				return;
			}
			break;
// Phase 3 - head for the default point for 10 seconds
		case 2:
			boss.target = Pools.defaultPoint();
			boss.steering = Pools.seekScaled(boss.unit.body.getPosition(), boss.target, boss.unit.maxSpeed);
			timer += deltaTime;
			if (timer >= 10) {
				timer = 0;
				phase = 3;
				boss.target = null;
				return;
			}
			break;
// Phase 4 - stay within the arena
		case 3:
			// followRoute leaves steering null on the frame it reaches a waypoint, and keepInZone
			// writes steering.x and steering.y directly, so it needs a vector here.
			if (boss.steering == null) {
				boss.steering = new Vector2();
			}
			boss.keepInZone(BossController.arenaZone);
			timer += deltaTime;
			if (timer >= phaseDurations[phase]) {
				timer = 0;
				phase = 1;
				boss.target = null;
			}
			break;
		default:
			break;
		}
	}
}
