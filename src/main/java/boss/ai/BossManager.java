/*
 * Keeps a static list of boss controllers and a map of named routes; init must run first, since it
 * creates both collections. update runs once per frame over every controller: a set wait event
 * holds the ship still, otherwise its pattern picks the movement helper or strategy, the resulting
 * steering is passed to the ship as knockback, and firing follows. Controllers with a strategy
 * also spawn their pending wave here.
 */
package boss.ai;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import components.GameScreen;
import components.Ship;
import loaders.Factory;
import loaders.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class BossManager {
	public static ArrayList<BossController> enemies;
	public static Map<String, Route> paths;

	public static void init() {
		enemies = new ArrayList<BossController>();
		paths = new HashMap<String, Route>();
		Pools.initScratch();
	}

	public static void update(float deltaTime) {
		BossController enemy;

		for (int i = 0; i < enemies.size(); i++) {
			enemy = enemies.get(i);
			// no movement or firing this frame while a wait event is set
			if (enemy.waitEvent != null) {
				if (!GameScreen.hasEnemy(enemy.waitEvent))
					enemy.waitEvent = null;
			} else {
				// elapsed advances only on frames that are not held by a wait event.
				enemy.elapsed += deltaTime;
				switch (enemy.pattern) {
				case ABOSS1:
				case ABOSS2:
				case ABOSS3:
				case ABOSS4:
				case ABOSS51:
				case ABOSS52:
				case ABOSS53:
				case MISSILEBOSS:
				case MISSILEBOSS1:
				case MISSILEBOSS2:
				case MISSILEBOSS3:
				case BIG2:
				case MINIBOSS:
				case OBOSS1:
				case OBOSS2:
				case OBOSS3:
				case OBOSS41:
				case OBOSS42:
				case OBOSS43:
				case OBIG1:
				case DISRUPTORBOSS:
					// Every boss pattern whose strategy setPattern creates is routed here, so
					// strategy must not be null for these.
					enemy.strategy.update(deltaTime);
					break;
				case RANDOM_LINES:
					enemy.keepInZone(BossController.arenaZone);
					break;
				case TWO_ZONES:
					enemy.steerAlternatingZone(BossController.arenaZone);
					break;
				case ALLY_TWO_ZONES:
					enemy.steerWithinZone(BossController.centerZone);
					break;
				case ALLY_LEFT:
					enemy.keepInZone(BossController.leftZone);
					break;
				case ALLY_RIGHT:
					enemy.keepInZone(BossController.rightZone);
					break;
				case FOLLOW_PLAYER:
					enemy.followPlayer();
					break;
				case ALLY_CENTER:
					enemy.steerWithinZone(BossController.centerZone);
					break;
				case ALLY_MOVE_RIGHT:
					enemy.keepInZone(BossController.rightZone);
					break;
				case ROUTE:
					enemy.followRoute(enemy.routeName);
					break;
				case QUIET:
					enemy.steering.x = 0;
					enemy.steering.y = 0;
					break;
				case SEEK:
					// seekScaled can return null on arrival; the null check below then skips the
					// knockback update.
					enemy.steering = Pools.seekScaled(enemy.unit.body.getPosition(), enemy.target, enemy.unit.maxSpeed);
					break;
				case ARRIVE: {
					Vector2 result = Pools.arrive(enemy.unit.body.getPosition(), enemy.target, enemy.unit.maxSpeed);
					enemy.steering.x = result.x;
					enemy.steering.y = result.y;
					break;
				}
				case RADIUS_LINES: {
					// One 12-second cycle: seconds 0 to 2 damp steering, 3 to 6 arrive at a left
					// target, 7 and 8 damp again, 9 to 11 arrive at a right target; altTarget
					// makes each target get picked once per window.
					int mod = ((int) enemy.elapsed) % 12;
					if (mod > 8) {
						if (!enemy.altTarget) {
							enemy.altTarget = true;
							enemy.target = enemy.pickRightTarget();
						}
					} else if (mod > 6) {
						enemy.altTarget = false;
						enemy.steering.scl(0.9f);
					} else if (mod > 2) {
						if (!enemy.altTarget) {
							enemy.altTarget = true;
							enemy.target = enemy.pickLeftTarget();
						}
					} else {
						enemy.altTarget = false;
						enemy.steering.scl(0.9f);
					}
					if (enemy.altTarget) {
						Vector2 result = Pools.arrive(enemy.unit.body.getPosition(), enemy.target, enemy.unit.maxSpeed);
						enemy.steering.x = result.x;
						enemy.steering.y = result.y;
					}
					break;
				}
				case KILL_PLAYER: {
					// the heading is the body angle plus three quarters of a turn
					Vector2 result;
					float newAngle, headingAngle, shipAngle, desiredAngle;
					if (enemy.firstFrame) {
						enemy.firstFrame = false;
						enemy.steering.set(0, 0);
					}
					Vector2 pos = GameScreen.playerShip.body.getPosition();
					// Turning is limited to turnRate * deltaTime radians per frame, and steering
					// is then rebuilt from the new angle so the ship moves along its heading.
					result = Pools.seekScaled(enemy.unit.body.getPosition(), pos, enemy.unit.maxSpeed);
					if (result != null) {
						enemy.steering = result;
					}
					// angle() gives degrees in 0 to 360, converted here to radians.
					desiredAngle = enemy.steering.angle() * MathUtils.degreesToRadians;
					shipAngle = enemy.unit.body.getAngle();
					headingAngle = shipAngle + MathUtils.PI * 0.5f * 3;
					// brought into 0..2pi, the range of desiredAngle, however far the body has turned
					headingAngle = (headingAngle % MathUtils.PI2 + MathUtils.PI2) % MathUtils.PI2;
					// turn toward the desired heading, taking the shorter direction
					if (desiredAngle > headingAngle) {
						if (desiredAngle - headingAngle > MathUtils.PI)
							newAngle = shipAngle - enemy.turnRate * deltaTime;
						else
							newAngle = shipAngle + enemy.turnRate * deltaTime;
					} else {
						if (headingAngle - desiredAngle > MathUtils.PI)
							newAngle = shipAngle + enemy.turnRate * deltaTime;
						else
							newAngle = shipAngle - enemy.turnRate * deltaTime;
					}
					enemy.unit.body.setTransform(enemy.unit.body.getPosition(), newAngle);
					enemy.steering.setAngleRad(newAngle + MathUtils.PI * 0.5f * 3);
					break;
				}
				}
				// The ship's knockback refers to this same vector, so later in-place edits of
				// steering reach it too.
				if (enemy.steering != null)
					enemy.unit.knockback = enemy.steering;
				// A strategy handles its own firing. Otherwise only TIME behaviours fire, and only
				// while inPlayArea is set.
				if (enemy.strategy != null) {
					enemy.strategy.updateFire(deltaTime);
				} else {
					for (FireBehavior fb : enemy.behaviors) {
						if (fb == null)
							continue;
						// Only TIME behaviours are handled; any other attack type never fires
						// here.
						switch (fb.attackType) {
						case TIME:
							if (enemy.unit.inPlayArea)
								enemy.updateFire(deltaTime, fb);
							break;
						}
					}
				}
			}
			// This check runs even on frames held by a wait event.
			if (enemy.strategy != null) {
				if (enemy.spawnPending) {
					GameScreen.addEnemies(Factory.spawnWave(enemy.unit.shipSpawn));
					enemy.spawnPending = false;
				}
			}
		}
	}

	public static void spawn(Ship ship, String type, ArrayList<FireBehavior> behaviors) {
		// A null initial target is passed; setPattern may then seed one for the two-zone patterns.
		enemies.add(new BossController(ship, type, null, behaviors));
	}

	/**
	 * Removes only the first controller for ship. The break stops the for-each after the removal,
	 * avoiding ConcurrentModificationException.
	 */
	public static void remove(Ship ship) {
		for (BossController bi : enemies) {
			if (ship == bi.unit) {
				enemies.remove(bi);
				break;
			}
		}
	}

	public static Vector2 getWaypoint(String route, int step) {
		// paths.get returns null for an unregistered route, which then throws a
		// NullPointerException, and a step past the end throws IndexOutOfBoundsException.
		return paths.get(route).points.get(step);
	}

	public static int getWaypointCount(String route) {
		return paths.get(route).points.size();
	}

	public static void setPatternFor(Ship ship, String pattern) {
		for (BossController bi : enemies) {
			// Every controller for the ship is changed, not just the first.
			if (ship == bi.unit)
				bi.setPattern(pattern);
		}
	}

	public static void setRoute(Ship ship, String route, int maxLoops) {
		for (BossController bi : enemies) {
			if (ship == bi.unit) {
				bi.routeName = route;
				// Passing -1 keeps the controller's existing maxLoops.
				if (maxLoops != -1)
					bi.maxLoops = maxLoops;
			}
		}
	}

	public static void registerPath(String id, Route path) {
		paths.put(id, path);
	}

	public static void setWaitEvent(Ship ship, String id) {
		for (BossController bi : enemies) {
			if (ship == bi.unit)
				bi.waitEvent = id;
		}
	}
}
