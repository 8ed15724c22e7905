/*
 * Cycles a boss through three phases: seek the default point for 15 seconds, fly routeName until
 * one loop completes, then hold inside arenaZone for 12.5 seconds before starting again. Leaving
 * the route sets spawnPending and clears loopCount; the screen flash is reset when the route phase
 * starts and triggered when the cycle restarts. While the unit is damaged, both phase timers and
 * firing run 1.2 times faster. Each phase fires one behaviour in reverse slot order, so three
 * behaviours are required.
 */
package boss.ai;

import com.badlogic.gdx.math.Vector2;
import components.GameScreen;

public final class DisruptorBossStrategy implements BossStrategy {
	float timer;
	float[] phaseDurations = { 15, 15, 12.5f };
	int phase = 0;
	int phaseCount = 3;
	final int firstSlot = 0;
	final int secondSlot = 1;
	final int thirdSlot = 2;
	BossController boss;

	public DisruptorBossStrategy(BossController boss) {
		this.boss = boss;
	}

	@Override
	public final void updateFire(float deltaTime) {
		// A 0.1 second frame counts as 0.12 seconds while damaged.
		if (boss.unit.damaged)
			deltaTime *= 1.2f;
		switch (phase) {
		case 0: {
			FireBehavior fb = boss.behaviors.get(thirdSlot);
			boss.updateFire(deltaTime, fb);
			break;
		}
		case 1: {
			FireBehavior fb = boss.behaviors.get(secondSlot);
			boss.updateFire(deltaTime, fb);
			break;
		}
		case 2: {
			FireBehavior fb = boss.behaviors.get(firstSlot);
			boss.updateFire(deltaTime, fb);
			break;
		}
		}
	}

	@Override
	public final void update(float deltaTime) {
		if (boss.unit.damaged)
			deltaTime *= 1.2f;
		switch (phase) {
// head for the default point
		case 0:
			boss.target = Pools.defaultPoint();
			boss.steering = Pools.seekScaled(boss.unit.body.getPosition(), boss.target, boss.unit.maxSpeed);
			timer += deltaTime;
			if (timer >= phaseDurations[phase]) {
				timer = 0;
				phase = 1;
				boss.target = null;
				GameScreen.resetFlash();
				return;
			}
			break;
// follow routes
		case 1:
			boss.followRoute(boss.routeName);
			if (boss.loopCount > 0) {
				boss.target = null;
				phase = 2;
				timer = 0;
				boss.loopCount = 0;
				boss.spawnPending = true;
				return;
			}
			break;
// keep in arena
		case 2:
			// followRoute can leave steering null on arrival, and keepInZone writes into it
			// directly.
			if (boss.steering == null) {
				boss.steering = new Vector2();
			}
			boss.keepInZone(BossController.arenaZone);
			timer += deltaTime;
			if (timer >= phaseDurations[phase]) {
				timer = 0;
				phase = 0;
				boss.target = null;
				GameScreen.triggerFlash();
			}
			break;
		default:
			break;
		}
	}
}
