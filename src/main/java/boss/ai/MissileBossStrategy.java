package boss.ai;

public final class MissileBossStrategy implements BossStrategy {
	public float timer;
	int phase;
	public float[] phaseDurations = { 2, 20, 20, 12.0f };
	BossController boss;

	public MissileBossStrategy(BossController boss) {
		this.boss = boss;
	}

	@Override
	public final void update(float deltaTime) {
		// Below half life, all phase timers run 1.2 times faster.
		if (boss.unit.life < boss.unit.maxLife / 2)
			deltaTime *= 1.2f;
		switch (phase) {
// Phase 1 - head for the default point until the phase time runs out
		case 0:
			boss.target = Pools.defaultPoint();
			boss.steering = Pools.seekScaled(boss.unit.body.getPosition(), boss.target, boss.unit.maxSpeed);
			timer += deltaTime;
			// Reaching two thirds of maxLife in phase 0 or 1 jumps straight to phase 2.
			if (boss.unit.life <= boss.unit.maxLife * 2 / 3) {
				enterRecovery();
				break;
			}
			if (timer >= phaseDurations[phase]) {
				timer = 0;
				boss.target = null;
				phase = 1;
				return;
			}
			break;
// Phase 2 - follow route r3 until life drops to two thirds
		case 1:
			boss.followRoute("r3");
			if (boss.unit.life <= boss.unit.maxLife * 2 / 3) {
				enterRecovery();
				break;
			}
			break;
// Phase 3 - follow route r5, life drops to zero once a loop completes
		case 2:
			int prev = boss.loopCount;
			boss.followRoute("r5");
			// The first wrap of r5 sets life to 0.
			if (prev != boss.loopCount) {
				boss.target = null;
				// phase is 2 here, so this is behaviour 0.
				boss.behaviors.get(phase - 2).fireElapsed = 0;
				boss.unit.life = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Makes the unit invulnerable and restarts r5 from waypoint 0 with the loop counter cleared.
	 */
	private void enterRecovery() {
		boss.unit.invulnerable = true;
		boss.target = null;
		boss.behaviors.get(0).fireElapsed = 0;
		phase = 2;
		boss.loopCount = 0;
		boss.unit.spawnRoute = "";
		boss.routeStep = 0;
	}

	@Override
	public final void updateFire(float deltaTime) {
		FireBehavior fb;
		// Only phases 1 and 2 fire, both using behaviour 0.
		switch (phase) {
		case 1:
		case 2:
			fb = boss.behaviors.get(0);
			boss.updateFire(deltaTime, fb);
			break;
		default:
			break;
		}
	}
}
