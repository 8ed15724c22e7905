/*
 * Holds one ship's steering state together with the movement and firing helpers that BossManager's
 * frame loop and the strategy objects call. Each movement helper writes steering, and often
 * target, which BossManager then hands to the ship as knockback. setPattern turns a pattern name
 * into an enum value and, for boss patterns, builds the strategy that takes over movement and
 * firing. The jitter and roll tables are static, filled once by the first constructor and read by
 * updateFire through each controller's own indices. elapsed is advanced by BossManager and reset
 * by the zone helpers when they pick a new target.
 */
package boss.ai;

import com.badlogic.gdx.math.Vector2;
import components.GameScreen;
import components.Ship;
import app.game.GameConfig;

import java.util.ArrayList;

/**
 * Handles the movement and firing of an AI-controlled ship on screen.
 */
public final class BossController {
	public enum MovementPattern {
		RANDOM_LINES, TWO_ZONES, RADIUS_LINES, ARRIVE, SEEK, ROUTE, QUIET, FOLLOW_PLAYER, KILL_PLAYER, BIG2, MINIBOSS,
		MISSILEBOSS, MISSILEBOSS1, MISSILEBOSS2, MISSILEBOSS3, OBOSS1, OBOSS2, OBOSS3, OBOSS41, OBOSS42, OBOSS43, OBIG1, ABOSS1, ABOSS2, 
		ABOSS3, DISRUPTORBOSS, ABOSS4, ABOSS51, ABOSS52, ABOSS53, ALLY_TWO_ZONES, ALLY_LEFT, ALLY_RIGHT, ALLY_CENTER, ALLY_MOVE_RIGHT
	}
	/**
	 * Zone values are in hundredths, since ScreenZone divides by 100; arenaZone, for example,
	 * spans x 0.2 to 1.9 and y 0.65 to 1.35.
	 */
	static ScreenZone leftZone = new ScreenZone(20, 15, 40, 10);
	static ScreenZone rightZone = new ScreenZone(150, 15, 40, 10);
	static ScreenZone centerZone = new ScreenZone(70, 15, 90, 10);
	public static ScreenZone arenaZone = new ScreenZone(20, 65, 170, 70);
	/**
	 * Set by a strategy after a completed route loop; BossManager then spawns the ship's wave and
	 * clears it.
	 */
	public boolean spawnPending;
	/**
	 * Incremented by followRoute each time routeStep wraps past the last waypoint; it is cleared
	 * only by outside code.
	 */
	public int loopCount;
	BossStrategy strategy;
	boolean altTarget;
	String waitEvent;
	final int tableSize = 256;
	float moveInterval = 2;
	MovementPattern pattern = MovementPattern.RANDOM_LINES;
	int routeStep = 0;
	/**
	 * Each value is (nextFloat + 0.3) * 5, so it lies in 1.5 up to 6.5 and is added to a
	 * behaviour's fireTime.
	 */
	static float[] jitterTable;
	/**
	 * Values 0 to 99, compared against fireChance in updateFire.
	 */
	static int[] rollTable;
	int counter = 0;
	boolean firstFrame = true;
	float turnRate = 0.02f;
	Ship unit;
	public Vector2 target;
	Vector2 steering;
	float elapsed;
	/**
	 * -1 means no limit; otherwise followRoute sets the ship's life to 0 once loopCount exceeds
	 * it.
	 */
	public int maxLoops;
	String routeName;
	Vector2 targetA;
	Vector2 targetB;
	int jitterIndex;
	int rollIndex;
	public ArrayList<FireBehavior> behaviors;
	/**
	 * Dead band used by followPlayer, between 0.012 and just under 0.112.
	 */
	float tolerance;

	/**
	 * initialTarget may be null, as BossManager.spawn passes. setPattern may then replace target for
	 * the two-zone patterns.
	 */
	public BossController(Ship ship, String type, Vector2 initialTarget, ArrayList<FireBehavior> behaviors) {
		unit = ship;
		target = initialTarget;
		steering = new Vector2();
		Pools.randomizeSteering(this);
		elapsed = GameConfig.random.nextFloat();
		maxLoops = -1;
		routeName = null;
		targetA = new Vector2();
		targetB = new Vector2();
		setPattern(type);
		// The tables are static, so only the first controller fills them and every later
		// controller shares them.
		if (jitterTable == null) {
			jitterTable = new float[tableSize];
			for (int i = 0; i < tableSize; i++) {
				jitterTable[i] = (GameConfig.random.nextFloat() + 0.3f) * 5.0f;
			}
			rollTable = new int[tableSize];
			for (int i = 0; i < tableSize; i++) {
				rollTable[i] = GameConfig.random.nextInt(100);
			}
		}
		// Random starting indices keep controllers from reading the same jitter and roll sequence.
		jitterIndex = GameConfig.random.nextInt(tableSize);
		rollIndex = GameConfig.random.nextInt(tableSize);
		this.behaviors = new ArrayList<FireBehavior>();
		if (behaviors != null) {
			for (FireBehavior fb : behaviors) {
				// The increment lands on the caller's behaviour before new FireBehavior(fb) is
				// built from it, and a missing attackType becomes TIME, the only type
				// BossManager's non-strategy firing loop handles.
				fb.fireElapsed += GameConfig.random.nextFloat() * 2;
				if (fb.attackType == null)
					fb.attackType = FireBehavior.AttackType.TIME;
				this.behaviors.add(new FireBehavior(fb));
			}
		}
		tolerance = 0.012f + GameConfig.random.nextFloat() / 10;
	}

	public final void setPattern(final String type) {
		// valueOf throws IllegalArgumentException for an unknown name; toUpperCase lets lower-case
		// names such as "two_zones" match.
		pattern = MovementPattern.valueOf(type.toUpperCase());
		if (pattern == MovementPattern.MISSILEBOSS1) {
			strategy = new MissileBossStrategy(this);
		} else if (pattern == MovementPattern.MISSILEBOSS) {
			// The unnumbered missile boss flies the unnumbered strategy, as MISSILEBOSS1 does.
			strategy = new MissileBossStrategy(this);
		} else if (pattern == MovementPattern.MISSILEBOSS2) {
			strategy = new PhasedAttack(this);
		} else if (pattern == MovementPattern.MISSILEBOSS3) {
			strategy = new SequenceAttack(this);
		} else if (pattern == MovementPattern.BIG2) {
			strategy = new BigBossStrategy(this);
		} else if (pattern == MovementPattern.MINIBOSS) {
			strategy = new MiniBossStrategy(this);
		} else if (pattern == MovementPattern.OBOSS1) {
			strategy = new RouteAttack(this);
		} else if (pattern == MovementPattern.OBOSS2) {
			strategy = new ToggleAttack(this);
		} else if (pattern == MovementPattern.OBOSS3) {
			// OBOSS3 flies the same strategy as ABOSS3.
			strategy = new EnragedAttack(this);
		} else if (pattern == MovementPattern.OBIG1) {
			strategy = new SeekAttack(this);
		} else if (pattern == MovementPattern.OBOSS41) {
			strategy = new PatrolAttack(this);
		} else if (pattern == MovementPattern.OBOSS42) {
			strategy = new BurstAttack(this);
		} else if (pattern == MovementPattern.OBOSS43) {
			strategy = new SweepAttack(this);
		} else if (pattern == MovementPattern.ABOSS1) {
			strategy = new AttackCycle(this);
		} else if (pattern == MovementPattern.ABOSS2) {
			strategy = new TargetedAttack(this);
		} else if (pattern == MovementPattern.ABOSS3) {
			strategy = new EnragedAttack(this);
		} else if (pattern == MovementPattern.ABOSS4) {
			strategy = new TrackingAttack(this);
		} else if (pattern == MovementPattern.DISRUPTORBOSS) {
			strategy = new DisruptorBossStrategy(this);
		} else if (pattern == MovementPattern.ABOSS51) {
			strategy = new BossAttack(this);
		} else if (pattern == MovementPattern.ABOSS52) {
			strategy = new AlternatingAttack(this);
		} else if (pattern == MovementPattern.ABOSS53) {
			strategy = new SpreadAttack(this);
		}
		// Only the exact lower-case names also seed a first target for the two-zone patterns.
		if (type.equals("two_zones")) {
			pattern = MovementPattern.TWO_ZONES;
			target = pickLeftTarget();
		}
		if (type.equals("ally_two_zones")) {
			pattern = MovementPattern.ALLY_TWO_ZONES;
			target = pickLowTarget();
		}
	}

	public final void followPlayer() {
		Vector2 pos = unit.body.getPosition();
		Vector2 myPlayerPos = GameScreen.playerShip.body.getPosition();
		// Horizontal steering is full speed toward the player's x; inside the tolerance band
		// steering.x keeps its previous value.
		if (pos.x > myPlayerPos.x + tolerance) {
			steering.x = -unit.maxSpeed;
		} else if (pos.x < myPlayerPos.x - tolerance) {
			steering.x = unit.maxSpeed;
		}
		if (target == null) {
			// The vertical target is waypoint 1 of routeName, so that route must be registered
			// with at least two points.
			target = BossManager.getWaypoint(routeName, 1);
		}
		if (pos.y > target.y + tolerance) {
			steering.y = -unit.maxSpeed / 2;
		} else if (pos.y < target.y - tolerance) {
			steering.y = unit.maxSpeed / 2;
		} else {
			steering.y = 0;
		}
	}

	/**
	 * This forces moveInterval to 4. Retargeting happens only while inPlayArea is set, alternating
	 * between a low-left and a low-right point (x 1.25 to 1.64).
	 */
	final void steerWithinZone(ScreenZone zone) {
		moveInterval = 4;
		int inOutX, inOutY;
		Vector2 pos = unit.body.getPosition();
		// With moveInterval 4, a new target is picked on the first frame elapsed exceeds 4
		// seconds.
		boolean move = (elapsed > moveInterval);
		if (move && unit.inPlayArea) {
			elapsed = 0;
			if (!altTarget) {
				target = pickLowTarget();
			} else {
				// The alternate target lies at x 1.25 to 1.64 and y 0.15 to 0.24.
				targetB.x = (125 + (GameConfig.random.nextInt(40))) / 100.0f;
				targetB.y = (15 + (GameConfig.random.nextInt(10))) / 100.0f;
				target = targetB;
			}
			altTarget = !altTarget;
		}
		// isOutside() is true when pos is outside the zone. So inside the zone this seeks the
		// target, and outside it falls through to push back at half speed.
		if (!zone.isOutside(pos) || steering == null) {
			steering = Pools.seekScaled(unit.body.getPosition(), target, unit.maxSpeed);
			return;
		}
		// A positive result means the ship is right of the zone, so it is pushed left; on an axis
		// where it is inside, that component is left unchanged.
		inOutX = zone.compareX(pos.x);
		if (inOutX > 0)
			steering.x = -unit.maxSpeed / 2;
		else if (inOutX < 0)
			steering.x = +unit.maxSpeed / 2;
		inOutY = zone.compareY(pos.y);
		if (inOutY > 0)
			steering.y = -unit.maxSpeed / 2;
		else if (inOutY < 0)
			steering.y = +unit.maxSpeed / 2;
	}

	/**
	 * A burst fires totalShots shots, one per successful fireWeapon, and then resets. Between
	 * bursts, fireElapsed must reach fireTime plus optional jitter.
	 */
	public final void updateFire(float delta, FireBehavior fb) {
		float randomInc;
		if (fb.firing || fb.currentShots >= fb.totalShots) {
			if (fb.currentShots < fb.totalShots) {
				// When fireWeapon fails, the count is unchanged and the shot is retried next
				// frame.
				if (unit.fireWeapon(fb.weapon)) {
					fb.currentShots++;
					fb.firing = true;
				}
			} else {
				fb.firing = false;
				fb.currentShots = 0;
			}
		} else {
			fb.fireElapsed += delta;
			// The jitter index advances only when a burst is attempted, so the same extra delay
			// applies until then.
			randomInc = (fb.random) ? jitterTable[jitterIndex % tableSize] : 0.0f;
			if (fb.fireElapsed >= fb.fireTime + randomInc) {
				jitterIndex++;
				fb.fireElapsed = 0;
				// With fireChance 30, rolls 0 to 69 skip and 70 to 99 fire, a 30 percent chance;
				// fireElapsed is already reset, so a skipped attempt waits a full interval.
				if (rollTable[rollIndex++ % tableSize] < 100 - fb.fireChance)
					return;
				// If this first shot fails, firing stays false and the wait between bursts starts
				// over.
				if (unit.fireWeapon(fb.weapon)) {
					fb.currentShots++;
					fb.firing = true;
				}
			}
		}
	}

	public final void followRoute(String r) {
		// A null target means the next waypoint is needed.
		if (target == null) {
			if (routeStep >= BossManager.getWaypointCount(r)) {
				routeStep = 0;
				loopCount++;
				// With maxLoops 2, life is set to 0 on the third wrap, after three full passes of
				// the route.
				if (maxLoops != -1 && loopCount > maxLoops)
					unit.life = 0;
			}
			target = BossManager.getWaypoint(r, routeStep);
		}
		steering = Pools.seekScaled(unit.body.getPosition(), target, unit.maxSpeed);
		// A null result from seekScaled is taken as arrival: the step advances and the next frame
		// fetches the next waypoint, while steering stays null for this frame.
		if (steering == null) {
			++routeStep;
			target = null;
		}
	}

	public final void wander() {
		steering = Pools.seekScaled(this.unit.body.getPosition(), Pools.defaultPoint(), this.unit.maxSpeed);
	}

	/**
	 * Every moveInterval seconds, Pools.randomizeSteering is called again and elapsed is reset. Steering
	 * changes only while pos is outside the zone.
	 */
	public final void keepInZone(ScreenZone zone) {
		int inOutX, inOutY;
		Vector2 pos = unit.body.getPosition();
		if (elapsed > moveInterval) {
			Pools.randomizeSteering(this);
			elapsed = 0;
		}
		// Inside the zone the random direction from randomizeSteering is kept; outside, each
		// out-of-range axis is pushed back at half speed.
		if (zone.isOutside(pos)) {
			inOutX = zone.compareX(pos.x);
			if (inOutX > 0)
				steering.x = -unit.maxSpeed / 2;
			else if (inOutX < 0)
				steering.x = +unit.maxSpeed / 2;
			inOutY = zone.compareY(pos.y);
			if (inOutY > 0)
				steering.y = -unit.maxSpeed / 2;
			else if (inOutY < 0)
				steering.y = +unit.maxSpeed / 2;
			GameConfig.debugLog("", "outside=" + inOutX + ", " + inOutY);
		}
	}

	public final void steerAlternatingZone(ScreenZone zone) {
		// Every 5 seconds, while inPlayArea is set, the target alternates between a high-left and
		// a high-right point.
		moveInterval = 5;
		Vector2 pos = unit.body.getPosition();
		boolean move = (elapsed > moveInterval);
		if (move && unit.inPlayArea) {
			elapsed = 0;
			if (!altTarget) {
				target = pickLeftTarget();
			} else {
				target = pickRightTarget();
			}
			altTarget = !altTarget;
		}
		// Inside the zone this seeks the target; outside, it pushes back toward the zone at half
		// speed.
		if (!zone.isOutside(pos) || steering == null) {
			steering = Pools.seekScaled(unit.body.getPosition(), target, unit.maxSpeed);
			return;
		}
		int inOutX = zone.compareX(pos.x);
		if (inOutX > 0)
			steering.x = -unit.maxSpeed / 2;
		else if (inOutX < 0)
			steering.x = +unit.maxSpeed / 2;
		int inOutY = zone.compareY(pos.y);
		if (inOutY > 0)
			steering.y = -unit.maxSpeed / 2;
		else if (inOutY < 0)
			steering.y = +unit.maxSpeed / 2;
	}

	/**
	 * Picks x 0.05 to 0.84 and y 0.70 to 1.29, written into targetA, which pickLowTarget also
	 * reuses, so a later pick overwrites the returned vector.
	 */
	final Vector2 pickLeftTarget() {
		targetA.x = (5 + (GameConfig.random.nextInt(80))) / 100.0f;
		targetA.y = (70 + (GameConfig.random.nextInt(60))) / 100.0f;
		return targetA;
	}

	/**
	 * Picks x 1.25 to 2.04 and y 0.70 to 1.29 into targetB, the vector steerWithinZone also
	 * writes.
	 */
	public final Vector2 pickRightTarget() {
		targetB.x = (125 + (GameConfig.random.nextInt(80))) / 100.0f;
		targetB.y = (70 + (GameConfig.random.nextInt(60))) / 100.0f;
		return targetB;
	}

	/**
	 * Picks x 0.45 to 0.84 and y 0.15 to 0.24 into targetA.
	 */
	private Vector2 pickLowTarget() {
		targetA.x = (45 + (GameConfig.random.nextInt(40))) / 100.0f;
		targetA.y = (15 + (GameConfig.random.nextInt(10))) / 100.0f;
		return targetA;
	}
}
