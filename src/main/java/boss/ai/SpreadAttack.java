/*
 * Cycles a boss through chasing the player, following a route, and steering within the arena zone,
 * and chooses which behaviors fire in each state. Being damaged does three things: it scales both
 * update and updateFire timing by 1.2, switches the route from r1 to r2, and adds a second
 * behavior in firstState and secondState. setMovementFlags sets the unit's speed and turn flags
 * according to speedLocked before each chase or route frame and on leaving secondState.
 */
package boss.ai;

import com.badlogic.gdx.math.Vector2;

public final class SpreadAttack implements BossStrategy {
    BossController owner;
    float stateTime;
    int state;
    /**
     * Index 1 is not read, because firstState ends on a loop change. Idle lasts 10 seconds and
     * secondState 15, or about 8.3 and 12.5 when damaged.
     */
    float[] stateDurations = {10, 0, 15, 12.5f};

    int phase = 3;

    final int idleState = 0;
    final int firstState = 1;
    final int secondState = 2;

    final int firstWeapon = 0;
    final int secondWeapon = 1;
    final int thirdWeapon = 2;
    final int fourthWeapon = 3;

    public SpreadAttack(BossController owner) {
        this.owner = owner;
    }

    @Override
    public final void update(float delta) {
        if (owner.unit.damaged) {
            // delta is scaled before the switch, so the speed-up applies to every timer below.
            delta *= 1.2f;
        }
        switch (state) {
            case (idleState): {
                setMovementFlags();
                owner.followPlayer();
                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    owner.target = null;
                    state = firstState;
                }
            } break;

            case (firstState): {
                setMovementFlags();
                int loops = owner.loopCount;
                if (!owner.unit.damaged) {
                    owner.followRoute("r1");
                } else {
                    owner.followRoute("r2");
                }
                // pendingTurn set here stays through secondState; setMovementFlags clears it on
                // the exit from secondState, but only when speed is not locked.
                if (loops != owner.loopCount) {
                    state = secondState;
                    owner.unit.pendingTurn = true;
                    owner.target = owner.pickRightTarget();
                } return;
            }

            case (secondState): {
                owner.steerAlternatingZone(BossController.arenaZone);
                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    // Zeroed like every other timed switch, so the next chase lasts its full 10 seconds.
                    stateTime = 0;
                    state = idleState;
                    setMovementFlags();
                    // A new zero vector replaces the alternating-zone steering before idle starts
                    // following the player.
                    owner.steering = new Vector2();
                }
            } break;
        }
    }

    private void setMovementFlags() {
        if (!owner.unit.speedLocked) {
            // Unlocked, speedY becomes one more than speedX, for example speedX 3 gives speedY 4.
            // Locked, the two are made equal.
            owner.unit.speedY = owner.unit.speedX + 1;
            owner.unit.pendingTurn = false;
        } else {
            owner.unit.speedY = owner.unit.speedX;
        }
    }

    @Override
    public final void updateFire(float delta) {
        if (owner.unit.damaged) {
            delta *= 1.2f;
        }
        switch (state) {
            case (idleState): {
                FireBehavior behavior = owner.behaviors.get(state);
                owner.updateFire(delta, behavior);
                // Idle fires behaviors 0 and 2 together.
                behavior = owner.behaviors.get(state + 2);
                owner.updateFire(delta, behavior);
            } return;

            case (firstState): {
                FireBehavior behavior = owner.behaviors.get(state);
                owner.updateFire(delta, behavior);
                // Behavior state+1 is added only while damaged, so firstState fires 1 and 2 and
                // secondState fires 2 and 3.
                if (owner.unit.damaged) {
                    behavior = owner.behaviors.get(state + 1);
                    owner.updateFire(delta, behavior);
                }
            } break;

            case (secondState): {
                FireBehavior behavior = owner.behaviors.get(state);
                owner.updateFire(delta, behavior);
                if (owner.unit.damaged) {
                    behavior = owner.behaviors.get(state + 1);
                    owner.updateFire(delta, behavior);
                }
            } break;
        }
    }

}
