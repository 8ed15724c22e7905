/*
 * Moves a boss through four numbered states and fires the behavior one index below the state
 * number. State 0 seeks the default point for 2 seconds, and state 1 steers within the arena zone
 * for 15. State 2 follows route r1 until loopCount changes. State 3 seeks the default point for
 * 12.5 seconds, then sets finished and returns to state 1. After the first pass, states 1 to 3
 * repeat and state 0 is not entered again.
 */
package boss.ai;

public final class EnragedAttack implements BossStrategy {
    BossController owner;
    float stateTime;
    int state;
    boolean enraged;
    float[] stateDurations = {2, 15, 0, 12.5f};

    int phase = 3;

    public boolean finished = false;

    public EnragedAttack(BossController owner) {
        this.owner = owner;
    }

    @Override
    public final void update(float delta) {
        // Double the move speed once, when the unit becomes enraged
        if (owner.unit.damaged && !enraged) {
            // The flag limits the doubling to once per instance; maxSpeed stays doubled
            // afterwards.
            enraged = true;
            owner.unit.maxSpeed *= 2;
        }

        switch (state) {
            case(0): {
                // Target and steering are recomputed every frame from the body's current position,
                // so the seek tracks the boss as it moves.
                owner.target = Pools.defaultPoint();
                owner.steering = Pools.seekScaled(owner.unit.body.getPosition(), owner.target, owner.unit.maxSpeed);
                stateTime += delta;
                // Duration index 0 is 2 seconds. State 0 runs only from construction, since no
                // later transition leads back to it.
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    owner.target = null;
                    state = 1;
                }
            } return;

            case(1): {
                // A target is picked only when none is set. States 0 and 3 clear it on exit, so
                // each entry into state 1 picks a fresh one.
                if (owner.target == null) {
                    owner.target = owner.pickRightTarget();
                }
                owner.steerAlternatingZone(BossController.arenaZone);
                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    state = 2;
                }
            } return;

            case(2): {
                int loops = owner.loopCount;
                owner.followRoute("r1");
                if (loops != owner.loopCount) {
                    state = 3;
                }
            } break;

            case(3): {
                owner.target = Pools.defaultPoint();
                owner.steering = Pools.seekScaled(owner.unit.body.getPosition(), owner.target, owner.unit.maxSpeed);
                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    state = 1;
                    owner.target = null;
                    // Set on every exit from state 3 and never cleared in this class, so it stays
                    // true after the first full cycle.
                    finished = true;
                    break;
                }
            } break;
        }
    }

    @Override
    public final void updateFire(float delta) {
        // State 0 fires nothing. States 1, 2 and 3 fire behaviors 0, 1 and 2.
        if (state > 0) {
            FireBehavior behavior = owner.behaviors.get(state-1);
            owner.updateFire(delta, behavior);
        }
    }

}
