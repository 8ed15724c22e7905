/*
 * Shared steering helpers for the boss strategies. They hand out Vector2 values from one pool and
 * compute seek, arrive and random steering. arrive returns a static scratch vector, so initScratch
 * must run before it. seekWithSpeed and defaultPoint return freshly obtained pooled vectors.
 */
package boss.ai;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

import app.game.GameConfig;

public final class Pools {
	static Vector2 scratchScale, scratchDir;
	
	public static Pool<Vector2> vectorPool = new Pool<Vector2>() {
		@Override
		public final Vector2 newObject() {
			return new Vector2();
		}
	};
	
	/**
	 * Must run before arrive, which writes into both scratch vectors.
	 */
	public static void initScratch() {
		scratchScale = vectorPool.obtain(); 
		scratchDir = vectorPool.obtain();
	}
		
	public static void randomizeSteering(BossController owner) {
		// setAngle keeps the vector's length, so the steering has length maxSpeed·√2 in a random
		// direction. For example, maxSpeed 2 gives about 2.83. owner.steering must already exist.
		float degrees = GameConfig.random.nextFloat() * 360;
		
		float scale = owner.unit.maxSpeed;
		Vector2 randomSteering = vectorPool.obtain().set(scale, scale);
		randomSteering.setAngle(degrees);
		
		owner.steering.x = randomSteering.x;
		owner.steering.y = randomSteering.y;
	}
	
	public static Vector2 arrive(final Vector2 pos, final Vector2 target, final float scale) {		
		scratchScale.x = scale;
		scratchScale.y = scale;
		
		Vector2 speedScaling = scratchScale;
		// sub works on target in place, so the caller's target vector now holds target minus pos.
		float dist = target.sub(pos).len();
		
		// arrival range
		if ( dist < 100 ) {
			// Within 100 units the speed is cut to 0.7 of scale; for example, scale 5 gives a
			// length of 3.5. Below 0.005 units the result is zero.
			if ( dist < 0.005f ) {
				scratchDir.x = 0;
				scratchDir.y = 0;
			} else {
				scratchDir.x = target.x;
				scratchDir.y = target.y;
				scratchDir = scratchDir.nor();
				scratchDir = scratchDir.scl(speedScaling.scl(0.7f)); // slow down when arriving
			}
		}			
		else {
			scratchDir.x = target.x;
			scratchDir.y = target.y;
			scratchDir = scratchDir.nor();
			scratchDir = scratchDir.scl(speedScaling);
		}
		
		// Returns the shared scratch vector; the next arrive call overwrites it.
		return scratchDir;
	}
		
	public static Vector2 seekScaled(Vector2 pos, Vector2 target, float scale) {
		return seekWithSpeed(pos, target, new Vector2(scale, scale));
	}
	
	public static Vector2 seekWithSpeed(Vector2 pos, Vector2 target, Vector2 speedScaling) {		
		Vector2 direction = vectorPool.obtain().set(target);
		Vector2 output = vectorPool.obtain();
		Vector2 styr = direction.sub(pos);
		
		output.x = styr.x; output.y = styr.y;
		// A squared distance of 0.00006 or less means there is nothing to steer toward, and
		// callers receive null.
		if (output.len2() <= 0.00006f) // no steering when already at the target
			return null;
		output = output.nor().scl(speedScaling);
		
		return output;
	}
	
	public static Vector2 defaultPoint() {
		Vector2 pooled = vectorPool.obtain();
		pooled.x = 1.0666666f; 
		pooled.y = 1.0666666f;
		return pooled;
	}
	
	public static Vector2 randomOffset(float x, float y, float rx, float ry) {
		Vector2 newTarget = vectorPool.obtain().set(x, y);
		// rx is multiplied by 100 and truncated before nextInt, so the offset moves in steps of
		// 0.01. For example, rx 0.5 gives nextInt(50) divided by 100.
		newTarget.x += GameConfig.random.nextInt((int) (rx * 100)) / 100.0f; 
		newTarget.y += GameConfig.random.nextInt((int) (ry * 100)) / 100.0f;
		return newTarget;
	}	
}
