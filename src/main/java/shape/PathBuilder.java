package shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the path of a shape's edge or corner: its start, its shadow angles and the points that
 * each lineTo reaches.
 */
public class PathBuilder {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public float currentShadowAngle;
    public float endShadowAngle;
    /** The start and every point reached since, as {x, y}. */
    public final List<float[]> points = new ArrayList<>();

    public void reset(float startX, float startY, float startShadowAngle, float endShadowAngle) {
        this.startX = endX = startX;
        this.startY = endY = startY;
        currentShadowAngle = startShadowAngle;
        this.endShadowAngle = endShadowAngle;
        points.clear();
        points.add(new float[]{startX, startY});
    }

    public void lineTo(float x, float y) {
        endX = x;
        endY = y;
        points.add(new float[]{x, y});
    }
}
