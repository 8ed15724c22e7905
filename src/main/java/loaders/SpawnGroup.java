/*
 * Plain holder for one generated enemy group: buildGroup sets type, count, start position,
 * separation, behavior, route, wave and respawn, then hands it to Factory.spawnWave; spreadX,
 * spreadY, angle, repetitions and repeatable keep their field defaults there.
 */
package loaders;

/**
 * Parameters for one generated group, filled by LevelLoader.buildGroup and passed to
 * Factory.spawnWave.
 */
public final class SpawnGroup {
	
	public String type;
	public int count;
	public float startX;
	public float startY;
	public float separation;
	public float spreadX = 0;
	public float spreadY = 0;
	public float angle;
	public String behavior;
	public int repetitions = -1;
	public boolean repeatable;
	public String route;
	public String wave;
	public String respawn;

	@Override
	public final String toString() {
		return count + "x " + type + "  (" + startX + "," + startY + ")  sep=" + separation + "  beh=" + behavior + "  rou=" + route + "  wave=" + wave + "  respawn=" + respawn;
	}
}
