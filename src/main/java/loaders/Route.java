package loaders;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

/**
 * Route point coordinates are stored as map pixels divided by 100.
 */
public final class Route {
	
	/**
	 * A named list of points loaded from a tmx polyline.
	 */
	
	public String name;
	public ArrayList<Vector2> points;
	
	public Route(final String name) {
		this.name = name;
		this.points = new ArrayList<Vector2>();
	}

}
