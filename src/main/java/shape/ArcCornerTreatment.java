package shape;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public class ArcCornerTreatment extends CornerTreatment {
    // Cuts the corner with a straight line from one edge to the other.
    @Override
    public void getCornerPath(ShapePath shapePath, float angle, float interpolation, float radius) {
        // Starts at (0, radius * interpolation) heading 180 degrees, and the shadow sweeps 180
        // minus the corner angle.
        shapePath.reset(0.0f, radius * interpolation, 180.0f, 180.0f - angle);
        double sin = Math.sin(Math.toRadians(angle));
        // Ends radius * interpolation from the origin along the corner angle; at 90 degrees this
        // is (radius * interpolation, 0).
        shapePath.lineTo((float) (sin * radius * interpolation), (float) (Math.sin(Math.toRadians(90.0f - angle)) * radius * interpolation));
    }
}
