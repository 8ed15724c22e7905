/*
 * Steers a boss within the arena zone for 15 seconds, then chases the player horizontally at the
 * height of waypoint 1 of routeName for 15 seconds, then follows route r1 until loopCount changes
 * and starts over. The first time the unit is damaged, its maxSpeed doubles and its speed fields
 * are set once. States 3 and 4 seek the default point. updateFire fires the behavior whose index
 * equals the state.
 */
package boss.ai;

import com.badlogic.gdx.math.Vector2;
import components.GameScreen;

public final class TrackingAttack implements BossStrategy {
    BossController owner;
    float stateTime;
    int state;
    boolean enraged;
    /**
     * Idle and chase last 15 seconds each. Index 2 is not read, because alignState ends on a loop
     * change.
     */
    float[] stateDurations = {15, 15, 0, 12.5f};

    int phase = 3;

    final int idleState = 0;
    final int chaseState = 1;
    final int alignState = 2;

    float speedLimit = 9999999f;

    public boolean finished = false;

    public TrackingAttack(BossController owner) {
        this.owner = owner;
    }

    @Override
    public final void update(float delta) {
        // Runs once per instance: maxSpeed doubles and the speed fields are set a single time.
        if (owner.unit.damaged && !enraged) {
            enraged = true;
            owner.unit.maxSpeed *= 2;
            // These writes set the same values as AttackCycle's stopMoving: speedX and speedY to
            // 0, speedZ to speedLimit.
            owner.unit.speedX = 0;
            owner.unit.speedY = 0;
            owner.unit.speedZ = speedLimit;
        }

        switch (state) {
            case(idleState): {
                if (owner.target == null) {
                    owner.target = owner.pickRightTarget();
                }
                owner.steerAlternatingZone(BossController.arenaZone);
                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    state = chaseState;
                    // Steering is made non-null here because the chase state writes steering.x and
                    // steering.y directly.
                    if (owner.steering == null) {
                        owner.steering = new Vector2();
                    }
                    owner.target = null;
                } return;
            }
            case(chaseState): {
                // Follow the player horizontally while holding the waypoint's height
                BossController controller = owner;
                Vector2 position = controller.unit.body.getPosition();
                Vector2 playerPos = GameScreen.playerShip.body.getPosition();
                // Inside the tolerance band, steering.x keeps its last value rather than being
                // zeroed. For example, with tolerance 5 and the player at x 100, any x from 95 to
                // 105 leaves it untouched.
                if (position.x > playerPos.x + controller.tolerance) {
                    controller.steering.x = -controller.unit.maxSpeed;
                } else if (position.x < playerPos.x - controller.tolerance) {
                    controller.steering.x = controller.unit.maxSpeed;
                }
                if (controller.target == null) {
                    // Fetched once per chase and kept, since the target is cleared only when
                    // leaving the state.
                    controller.target = BossManager.getWaypoint(controller.routeName, 1);
                }
                if (position.y > controller.target.y + controller.tolerance) {
                    // Vertical correction uses half of maxSpeed, and unlike x it is zeroed inside
                    // the band.
                    controller.steering.y = -controller.unit.maxSpeed/2;
                } else if (position.y < controller.target.y - controller.tolerance) {
                    controller.steering.y = controller.unit.maxSpeed/2;
                } else {
                    controller.steering.y = 0;
                }

                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    // Cleared so the next idle state picks a fresh target through pickRightTarget.
                    owner.target = null;
                    state = alignState;
                }
            } break;

            case(alignState): {
                int loops = owner.loopCount;
                // loopCount is read first, so a change after followRoute means the r1 loop
                // advanced and idle begins again.
                owner.followRoute("r1");
                if (loops != owner.loopCount) {
                    state = idleState;
                }
            } break;

            case(3): {
                owner.target = Pools.defaultPoint();
                owner.steering = Pools.seekScaled(owner.unit.body.getPosition(), owner.target, owner.unit.maxSpeed);
                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    state = chaseState;
                    owner.target = null;
                    // Set on each timed exit from state 3, which then goes to the chase rather
                    // than idle.
                    finished = true;
                    break;
                }
            } break;

            case(4): {
                // Same default-point seek as state 3, but without setting finished when it times
                // out.
                owner.target = Pools.defaultPoint();
                owner.steering = Pools.seekScaled(owner.unit.body.getPosition(), owner.target, owner.unit.maxSpeed);
                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    owner.target = null;
                    state = chaseState;
                    break;
                }
            } break;
        }
    }

    @Override
    public final void updateFire(float delta) {
        // For states below 5 the behavior index equals the state, so idle, chase and align fire
        // behaviors 0, 1 and 2.
        FireBehavior behavior = state < 5 ? owner.behaviors.get(state) : owner.behaviors.get(0);
        owner.updateFire(delta, behavior);
    }

}
