/*
 * Moves a boss through a timed four-state cycle and switches it between standing and moving by
 * writing the unit's speed fields. update advances state and the shared stateTime, which is zeroed
 * on every switch so each state times itself from the start. updateFire switches on the same state
 * to choose behavior 0, 1, or 1 and 2 together. Calls to startMoving and stopMoving sit on the
 * state switches, so the speed fields change only when the state does.
 */
package boss.ai;

import com.badlogic.gdx.math.Vector2;

/**
 * Loops idle and firstState until health drops below damagedLife, then alternates secondState and
 * thirdState; no transition leads back from those two.
 */
public final class AttackCycle implements BossStrategy {
    BossController owner;
    float stateTime;
    int state;
    float[] stateDurations = {10, 15, 10, 8};

    int phase = 3;

    final int idleState = 0;
    final int firstState = 1;
    final int secondState = 2;
    final int thirdState = 3;

    final int firstWeapon = 0;
    final int secondWeapon = 1;
    final int thirdWeapon = 2;

    /**
     * Value that startMoving puts into speedX and stopMoving puts into speedZ.
     */
    float speedLimit = 9999999f;

    public boolean finished = false;

    public AttackCycle(BossController owner) {
        this.owner = owner;
    }

    @Override
    public final void update(float delta) {
        switch (state) {
            case(idleState): {
                // Sampled before followRoute, so a change means this call advanced the owner's
                // loopCount along r1.
                int loops = owner.loopCount;
                owner.followRoute("r1");
                stateTime += delta;
                // Both checks run in the same frame. If the health drop and the loop change
                // coincide, the later loop check wins and the boss goes to firstState, where the
                // health check sends it to secondState on the next frame.
                if (owner.unit.life < owner.unit.damagedLife) {
                    state = secondState;
                    stateTime = 0;
                }
                if (loops != owner.loopCount) {
                    state = firstState;
                    stateTime = 0;
                    owner.unit.pendingTurn = true;
                    // Replaces the steering left by followRoute with a zero vector before
                    // firstState starts calling keepInZone.
                    owner.steering = new Vector2();
                    startMoving();
                }
            } break;

            case(firstState): {
                owner.keepInZone(BossController.arenaZone);
                stateTime += delta;
                // The health check comes before the timeout and breaks out early. A frame that
                // both drops below damagedLife and reaches 15 seconds goes to secondState without
                // stopMoving or spawnPending.
                if (owner.unit.life < owner.unit.damagedLife) {
                    state = secondState;
                    stateTime = 0;
                    break;
                }
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    state = idleState;
                    // Set only on the timed return to idle, roughly every 15 seconds of
                    // firstState. The health exit above skips it.
                    owner.spawnPending = true;
                    stopMoving();
                }
            } break;

            case(secondState): {
                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    state = thirdState;
                    startMoving();
                }
                owner.routeName = "r4";
                owner.followPlayer();
                return;
            }

            case(thirdState): {
                // Guarded here because secondState reaches thirdState without the steering reset
                // done on the idle-to-first switch.
                if (owner.steering == null) {
                    owner.steering = new Vector2();
                }
                owner.keepInZone(BossController.arenaZone);
                stateTime += delta;
                // With durations 10 and 8, one round of secondState and thirdState takes 18
                // seconds.
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    state = secondState;
                    owner.target = null;
                    stopMoving();
                }
            } break;
        }
    }

    /**
     * Called on each switch into a standing state (idle, secondState). It mirrors startMoving by
     * swapping which field holds speedLimit.
     */
    private void stopMoving() {
        owner.unit.speedX = 0;
        owner.unit.speedY = 0;
        owner.unit.speedZ = speedLimit;
    }

    private void startMoving() {
        owner.unit.speedX = speedLimit;
        owner.unit.speedZ = 0;
        owner.unit.speedY = 0;
    }

    @Override
    public final void updateFire(float delta) {
        switch (state) {
            case(idleState): {
                FireBehavior behavior = owner.behaviors.get(firstWeapon);
                owner.updateFire(delta, behavior);
            } return;

            case(firstState): {
                FireBehavior behavior = owner.behaviors.get(secondWeapon);
                owner.updateFire(delta, behavior);
            } return;

            case(secondState): {
                FireBehavior behavior = owner.behaviors.get(firstWeapon);
                owner.updateFire(delta, behavior);
            } return;

            // thirdState fires two behaviors in the same frame, indices 1 and 2.
            case(thirdState): {
                FireBehavior behavior = owner.behaviors.get(secondWeapon);
                owner.updateFire(delta, behavior);
                behavior = owner.behaviors.get(thirdWeapon);
                owner.updateFire(delta, behavior);
            } return;
        }
    }
}
