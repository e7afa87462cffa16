package corner;

import shape.PathBuilder;

/**
 * How a shape's corner is drawn.
 */
public abstract class CornerStyle {
    /**
     * Writes the corner into shapePath, for a corner of the given angle in degrees, its size
     * (radius) and how far it is drawn (interpolation, 0 to 1).
     */
    public abstract void getCornerPath(PathBuilder shapePath, float angle, float interpolation, float radius);
}
