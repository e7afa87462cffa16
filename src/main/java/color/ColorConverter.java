package color;

/**
 * Converts CIE XYZ colours (D65, Y from 0 to 100) to sRGB.
 */
public class ColorConverter {
    public static final double[][] XYZ_TO_SRGB = {
            {3.2413774792388685, -1.5376652402851851, -0.49885366846268053},
            {-0.9691452513005321, 1.8758853451067872, 0.04156585616912061},
            {0.05562093689691305, -0.20395524564742123, 1.0571799111220335}};

    /**
     * Returns the opaque ARGB colour of x, y and z.
     */
    public static int xyzToColor(double x, double y, double z) {
        int color = 0xFF000000;
        for (int i = 0; i < 3; i++) {
            double linear = XYZ_TO_SRGB[i][0] * x + XYZ_TO_SRGB[i][1] * y + XYZ_TO_SRGB[i][2] * z;
            color |= delinearize(linear) << (16 - 8 * i);
        }
        return color;
    }

    /**
     * sRGB transfer curve: a linear component from 0 to 100 to a channel from 0 to 255.
     */
    public static int delinearize(double linear) {
        double v = linear / 100.0;
        double encoded = v <= 0.0031308 ? v * 12.92 : 1.055 * Math.pow(v, 1.0 / 2.4) - 0.055;
        return (int) Math.max(0, Math.min(255, Math.round(encoded * 255.0)));
    }
}
