/*
 * Movement and firing hooks that BossManager calls once each per frame for a boss pattern.
 */
package boss.ai;

public interface BossStrategy {
	public void update(float deltaTime);
	public void updateFire(float deltaTime);
}
