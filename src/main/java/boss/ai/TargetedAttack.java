/*
 * Loops a boss through three states. It seeks the default point for 10 seconds, then follows the
 * owner's current routeName until loopCount changes, then chases the player for 20 seconds. Health
 * below damagedLife scales delta by 1.2 in both update and updateFire. In those three states
 * updateFire fires behaviors 0 and 1, then 2, then 0 and 3.
 */
package boss.ai;

public final class TargetedAttack implements BossStrategy {
    BossController owner;
    public float stateTime;
    /**
     * Index 1 is not read because state 1 ends on a loop change. Index 3 is not read because state
     * only takes the values 0 to 2.
     */
    public float[] stateDurations = {10, 10, 20, 12};

    int state = 0;

    public TargetedAttack(BossController owner) {
        this.owner = owner;
    }

    @Override
    public final void update(float delta) {
        // Below damagedLife every timer runs 1.2 times faster, so a 10-second state ends after
        // about 8.3 seconds.
        if (owner.unit.life < owner.unit.damagedLife) {
            delta *= 1.2f;
        }
        switch (state) {
            case(0): {
                owner.target = Pools.defaultPoint();
                owner.steering = Pools.seekScaled(owner.unit.body.getPosition(), owner.target, owner.unit.maxSpeed);
                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    owner.target = null;
                    state = 1;
                }
            } return;

            case(1): {
                int loops = owner.loopCount;
                // The route comes from the owner's routeName rather than a literal, so whichever
                // route is named at that moment is followed.
                owner.followRoute(owner.routeName);
                // stateTime grows here without any duration check. It is zeroed when the loop
                // changes, so the chase starts timing from 0.
                stateTime += delta;
                if (loops != owner.loopCount) {
                    owner.target = null;
                    state = 2;
                    stateTime = 0;
                }
            } break;

            case(2): {
                owner.followPlayer();
                stateTime += delta;
                if (stateTime >= stateDurations[state]) {
                    stateTime = 0;
                    owner.target = null;
                    state = 0;
                }
            } break;
        }
    }

    @Override
    public final void updateFire(float delta) {
        // Same scaling as in update, repeated because updateFire receives its own delta.
        if (owner.unit.life < owner.unit.damagedLife) {
            delta *= 1.2f;
        }
        switch (state) {
            case (0): {
                FireBehavior behavior = owner.behaviors.get(0);
                owner.updateFire(delta, behavior);
                behavior = owner.behaviors.get(1);
                owner.updateFire(delta, behavior);
            } break;

            case(1): {
                FireBehavior behavior = owner.behaviors.get(2);
                owner.updateFire(delta, behavior);
            } return;

            case(2): {
                FireBehavior behavior = owner.behaviors.get(0);
                owner.updateFire(delta, behavior);
                behavior = owner.behaviors.get(3);
                owner.updateFire(delta, behavior);
            } break;
        }
    }
}
