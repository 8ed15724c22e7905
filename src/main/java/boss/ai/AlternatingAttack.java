/*
 * Drives a boss through three movement states and picks which fire behaviors run in each. The idle
 * state follows route r3 and the first state follows route r2, and each moves on once followRoute
 * changes the owner's loopCount. The second state chases the player for stateDurations[2] seconds,
 * then clears the target and returns to idle. updateFire switches on the same state field, so the
 * behaviors fired always match the current movement state.
 */
package boss.ai;

public final class AlternatingAttack implements BossStrategy {
    BossController owner;
    float stateTime;
    int state;
    float[] stateDurations = {0, 0, 15, 12.5f};

    int phase = 3;

    final int idleState = 0;
    final int firstState = 1;
    final int secondState = 2;
    final int enragedWeapon = 4;

    public AlternatingAttack(BossController owner) {
        this.owner = owner;
    }

    @Override
    public final void update(float delta) {
        // While the unit is damaged, delta is scaled by 1.3, which speeds up the only timed state:
        // the 15-second chase ends after about 11.5 seconds.
        if (owner.unit.damaged) {
            delta *= 1.3f;
        }
        switch (state) {
            case(idleState): {
                int loops = owner.loopCount;
                owner.followRoute("r3");
                // loopCount is read before followRoute, so a different value afterwards means this
                // call advanced the route's loop count.
                if (loops != owner.loopCount) {
                    state = firstState;
                }
            } return;

            case(firstState): {
                int loops = owner.loopCount;
                owner.followRoute("r2");
                if (loops != owner.loopCount) {
                    state = secondState;
                } break;
            }

            case(secondState): {
                owner.followPlayer();
                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    owner.target = null;
                    state = idleState;
                }
            } break;
        }
    }

    @Override
    public final void updateFire(float delta) {
        switch (state) {
            case(idleState): {
                FireBehavior behavior = owner.behaviors.get(state);
                owner.updateFire(delta, behavior);
            } return;

            case(firstState): {
                // A damaged unit fires behavior index 4 (enragedWeapon) instead of index 1 while
                // following r2.
                FireBehavior behavior = owner.unit.damaged ? owner.behaviors.get(enragedWeapon) : owner.behaviors.get(state);
                owner.updateFire(delta, behavior);
            } return;

            case(secondState): {
                FireBehavior behavior = owner.behaviors.get(state);
                owner.updateFire(delta, behavior);
                // The chase fires two behaviors each frame, indices 2 and 3.
                behavior = owner.behaviors.get(state+1);
                owner.updateFire(delta, behavior);
            } break;
        }
    }

}
