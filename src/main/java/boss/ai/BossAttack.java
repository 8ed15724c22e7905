/*
 * Waits in idle until exactly one enemy remains, then swaps the unit's alive animation and
 * alternates between following route r2 and chasing the player for stateDurations[2] seconds. A
 * low-health check at the top of update overrides the state every frame and sends the boss along
 * route r5. updateFire fires only in the first and second states, so idle and the retreat fire
 * nothing.
 */
package boss.ai;

import components.GameScreen;
import app.game.Assets;

public final class BossAttack implements BossStrategy {
    BossController owner;
    float stateTime;
    int state;
    float[] stateDurations = {0, 0, 15, 12.5f};

    int phase = 3;

    final int idleState = 0;
    final int firstState = 1;
    final int secondState = 2;
    final int thirdState = 3;

    public BossAttack(BossController owner) {
        this.owner = owner;
    }

    @Override
    public final void update(float delta) {
        // Retreat once health falls below a tenth of the maximum
        if (owner.unit.life < owner.unit.maxLife / 10.0f) {
            // Reapplied every frame, so once below the threshold thirdState is never left; with
            // maxLife 500 that means below 50.
            state = thirdState;
        }
        switch (state) {
            case(idleState): {
                // Steering is written field by field, so owner.steering must already be non-null
                // when idle runs.
                owner.steering.x = 0;
                owner.steering.y = 0;
                // The test is exactly one, not at most one, so a count of zero keeps the boss
                // idle.
                if (GameScreen.getEnemyCount() == 1) {
                    state = firstState;
                    owner.unit.aliveAnimation = Assets.animations.get("aboss5b");
                }
            } return;

            case(firstState): {
                int loops = owner.loopCount;
                owner.followRoute("r2");
                // loopCount is read before followRoute, so a change means this call advanced the
                // route's loop count.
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
                    // Returns to firstState, not idle, so the enemy-count check and the animation
                    // swap happen only once.
                    state = firstState;
                }
            } break;

            case(thirdState): {
                owner.followRoute("r5");
                // routeStep is reset to 0 after every followRoute call, so each frame starts r5
                // again from its first step.
                owner.routeStep = 0;
            } break;
        }
    }

    @Override
    public final void updateFire(float delta) {
        switch (state) {
            case(firstState): {
                FireBehavior behavior = owner.behaviors.get(state);
                owner.updateFire(delta, behavior);
            } return;

            case(secondState): {
                FireBehavior behavior = owner.behaviors.get(state);
                owner.updateFire(delta, behavior);
                // The chase fires behaviors 2 and 3 together.
                behavior = owner.behaviors.get(state+1);
                owner.updateFire(delta, behavior);
            } break;
        }
    }

}
