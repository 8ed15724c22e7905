/*
 * A rectangle stored in hundredths and tested in world units after dividing by scale, so
 * ScreenZone(20, 65, 170, 70) covers x 0.2 to 1.9 and y 0.65 to 1.35. Points on an edge count as
 * inside; compareX and compareY return 1 above the range, -1 below it, and 0 within it.
 */
package boss.ai;

import com.badlogic.gdx.math.Vector2;

public final class ScreenZone {
	float left, bottom, width, height, right, top;
	float scale;
	public ScreenZone(float left, float bottom, float width, float height) {
		this.left = left;
		this.bottom = bottom;
		this.width = width;
		this.height = height;
		right = left + width;
		top = bottom + height;
		scale = 100.0f;
	}
	public final boolean isOutside(Vector2 v) {
		if (v.x > right / scale || v.x < left / scale)
			return true;
		if (v.y > top / scale || v.y < bottom / scale)
			return true;
		return false;
	}
	public final int compareX(float x) {
		if (x > right / scale)
			return 1;
		if (x < left / scale)
			return -1;
		return 0;
	}
	public final int compareY(float y) {
		if (y > top / scale)
			return 1;
		if (y < bottom / scale)
			return -1;
		return 0;
	}
}
