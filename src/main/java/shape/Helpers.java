/*
 * Static helpers for building a Basic auth header, checking a permission together with its app op,
 * showing and hiding a single shared progress dialog, converting lightness and sRGB components,
 * interleaving strings, mapping primitive classes to wrappers and applying a typeface down a view
 * tree. Instances also act as a Glide encoder that copies an InputStream to an OutputStream, as a
 * task Continuation and as a dialog listener that dismisses the dialog it receives. The only
 * shared mutable state is progressDialog: showProgress creates it once and dismissProgress clears
 * it, so the two calls are meant to be paired.
 */
package shape;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.graphics.ColorUtils;

import bytes.SharedState;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.util.ByteArrayPool;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.shape.ShapePath;
import com.google.android.material.textfield.TextInputLayout;
import com.justmobile.kurnia.R;
import com.quamelor.onetouchUAT.drivesafe.DriveSafeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

import okio.ByteString;

public class Helpers implements Encoder, Continuation, dialog.AppDialogListener {
    /**
     * Holds the dialog built by showProgress, or null when none is showing; dismissProgress resets
     * it so the next showProgress builds a new one.
     */
    public static Dialog progressDialog;
    public static final Continuation THEN_CALLBACK = new Helpers();

    public static final float[][] ADAPTATION_MATRIX = {new float[]{0.401288f, 0.650173f, -0.051461f}, new float[]{-0.250268f, 1.204414f, 0.045854f}, new float[]{-0.002079f, 0.048952f, 0.953127f}};

    public static final float[][] INVERSE_ADAPTATION_MATRIX = {new float[]{1.8620678f, -1.0112547f, 0.14918678f}, new float[]{0.38752654f, 0.62144744f, -0.00897398f}, new float[]{-0.0158415f, -0.03412294f, 1.0499644f}};

    /**
     * Per-axis scale that labToColor applies to its x, y and z, with the middle value 100 so y
     * lands on the 0–100 range ColorUtils.XYZToColor expects.
     */
    public static final float[] WHITE_POINT = {95.047f, 100.0f, 108.883f};

    public static final float[][] RGB_TO_XYZ = {new float[]{0.41233894f, 0.35762063f, 0.18051042f}, new float[]{0.2126f, 0.7152f, 0.0722f}, new float[]{0.01932141f, 0.11916382f, 0.9503448f}};
    public static final SharedState sharedState = new SharedState();
    /**
     * A TypedArray obtained with this array is indexed by position here, so reordering entries
     * changes which attribute each index reads.
     */
    public static final int[] BADGE_ATTRS = {R.attr.ibv_badgeBackground, R.attr.ibv_badgeColor, R.attr.ibv_badgeLimitValue, R.attr.ibv_badgeOvalAfterFirst, R.attr.ibv_badgePadding, R.attr.ibv_badgePosition, R.attr.ibv_badgeTextColor, R.attr.ibv_badgeTextFont, R.attr.ibv_badgeTextSize, R.attr.ibv_badgeTextStyle, R.attr.ibv_badgeValue, R.attr.ibv_fixedBadgeRadius, R.attr.ibv_fixedRadius, R.attr.ibv_maxBadgeValue, R.attr.ibv_roundBadge, R.attr.ibv_showCounter, R.attr.ibv_visibleBadge};
    public static String[] EASING_NAMES = {"standard", "accelerate", "decelerate", "linear"};

    public Helpers() {
    }

    /**
     * Joins the two values with a colon, takes their ISO-8859-1 bytes, base64-encodes them with
     * okio and prefixes "Basic "; for example "user" and "pass" give "Basic dXNlcjpwYXNz".
     */
    public static String buildBasicAuth(String authorizationId, String appSecret) {
        try {
            String auth = authorizationId + ":" + appSecret;
            byte[] data = auth.getBytes("ISO-8859-1");
            StringBuilder sb = new StringBuilder();
            sb.append("Basic ");
            sb.append(ByteString.of(data).base64());
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError();
        }
    }

    /**
     * Throws IllegalArgumentException with no message when the condition is false.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns 0 when granted, -1 when the permission itself is denied or no package can be found
     * for this uid, and -2 when the permission is granted but its app op is not allowed.
     */
    public static int checkOpPermission(Context context, String permission) {
        int permissionCheck = -1;
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, myPid, myUid) == PackageManager.PERMISSION_DENIED) {
            return permissionCheck;
        } else {
            int i = Build.VERSION.SDK_INT;
            // Below Android M, or when the permission has no app op, op is null and the granted
            // permission alone decides the result.
            String op = i >= Build.VERSION_CODES.M ? AppOpsManager.permissionToOp(permission) : null;
            if (op == null) {
                return 0;
            }
            // With no package name from the context, the first package registered for this uid
            // stands in.
            if (packageName == null) {
                String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                if (packagesForUid == null || packagesForUid.length <= 0) {
                    return -1;
                }
                packageName = packagesForUid[0];
            }
            int callingUid = android.os.Process.myUid();
            String packageName2 = context.getPackageName();
            int mode;
            // Both uids come from Process.myUid(), so this branch turns on whether the resolved
            // package name equals the context's own.
            if (callingUid == myUid && Objects.equals(packageName2, packageName)) {
                // On Q and later the op must be allowed twice: first for the binder calling uid
                // with packageName, then for this uid with the context's op package name.
                if (i >= Build.VERSION_CODES.Q) {
                    AppOpsManager manager = compat.AppOpsCompat.Api29.getManager(context);
                    mode = compat.AppOpsCompat.Api29.checkOp(manager, op, Binder.getCallingUid(), packageName);
                    if (mode == AppOpsManager.MODE_ALLOWED) {
                        mode = compat.AppOpsCompat.Api29.checkOp(manager, op, myUid, compat.AppOpsCompat.Api29.getOpPackageName(context));
                    }
                } else {
                    mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName);
                }
            } else {
                mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName);
            }
            // Every mode other than allowed maps to -2.
            if (mode == AppOpsManager.MODE_ALLOWED) {
                permissionCheck = 0;
            } else {
                permissionCheck = -2;
            }
            return permissionCheck;
        }
    }

    /**
     * Does nothing when no dialog is stored; clearing the field lets the next showProgress build a
     * fresh dialog.
     */
    public static void dismissProgress() {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Searches only direct children and returns the first TextView whose text matches;
     * TextUtils.equals treats two nulls as equal; returns null when nothing matches.
     */
    public static TextView findTextViewByText(Toolbar toolbar, CharSequence text) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View childAt = toolbar.getChildAt(i);
            if (childAt instanceof TextView) {
                TextView textView = (TextView) childAt;
                if (TextUtils.equals(textView.getText(), text)) {
                    return textView;
                }
            }
        }
        return null;
    }

    // Gray color with the given L* lightness.
    public static int labToColor(float lStar) {
        // Lightness below 1 or above 99 is clamped to pure black or white before any conversion.
        if (lStar < 1.0f) {
            return Color.BLACK;
        }
        if (lStar > 99.0f) {
            return Color.WHITE;
        }
        // f inverts L* = 116f − 16; for L* 50, f ≈ 0.5690 and its cube ≈ 0.1842, so x, y and z all
        // start at about 0.1842.
        float f = (lStar + 16.0f) / 116.0f;
        float y = lStar > 8.0f ? f * f * f : lStar / 903.2963f;
        float cube = f * f * f;
        // Below 0.008856452 the cube is replaced by the linear form (116f − 16) / 903.2963, which
        // equals lStar / 903.2963.
        boolean aboveEpsilon = cube > 0.008856452f;
        float x = aboveEpsilon ? cube : ((f * 116.0f) - 16.0f) / 903.2963f;
        float z = aboveEpsilon ? cube : ((f * 116.0f) - 16.0f) / 903.2963f;
        float[] whitePoint = WHITE_POINT;
        return ColorUtils.XYZToColor(x * whitePoint[0], y * whitePoint[1], z * whitePoint[2]);
    }

    /**
     * Uses the same piecewise curve as labToColor's y, scaled to 0–100; L* 100 gives 100 and L* 8
     * gives about 0.886.
     */
    public static float lstarToY(float lStar) {
        return (lStar > 8.0f ? (float) Math.pow((lStar + 16.0d) / 116.0d, 3.0d) : lStar / 903.2963f) * 100.0f;
    }

    /**
     * Turns a 0–255 component into linear light on a 0–100 scale with the sRGB transfer curve,
     * linear up to 0.04045 and a 2.4 power above; 255 gives 100 and 128 gives about 21.6.
     */
    public static float linearize(int rgbComponent) {
        float v = rgbComponent / 255.0f;
        return (v <= 0.04045f ? v / 12.92f : (float) Math.pow((v + 0.055f) / 1.055f, 2.4000000953674316d)) * 100.0f;
    }

    /**
     * a must be as long as b or exactly one character longer, otherwise it throws; characters
     * alternate starting with a, so "ace" and "bd" give "abcde".
     */
    public static String interleave(String a, String b) {
        int val = a.length() - b.length();

        if (val < 0 || val > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }

        StringBuilder str_builder = new StringBuilder(a.length() + b.length());

        for (int i = 0; i < a.length(); i++) {
            str_builder.append(a.charAt(i));
            // When a is one longer, its last character has no partner and is appended alone.
            if (b.length() > i) {
                str_builder.append(b.charAt(i));
            }
        }
        return str_builder.toString();
    }

    /**
     * An already stored dialog is returned as is, so the context passed on later calls is ignored;
     * the dialog cannot be cancelled by the user, so only dismissProgress closes it.
     */
    public static Dialog showProgress(Context mContext) {
        if (progressDialog == null) {
            View view = View.inflate(mContext, R.layout.dialog_progress_bar, null);
            progressDialog = new Dialog(mContext, R.style.dialogwinddow);
            progressDialog.setContentView(view);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * Maps each of the eight primitive types and void to its boxed class and returns any other
     * class unchanged, so int.class gives Integer.class and String.class gives String.class.
     */
    public static Class toWrapperClass(Class cls) {
        if (cls != Integer.TYPE) {
            if (cls != Float.TYPE) {
                if (cls != Byte.TYPE) {
                    if (cls != Double.TYPE) {
                        if (cls != Long.TYPE) {
                            if (cls != Character.TYPE) {
                                if (cls != Boolean.TYPE) {
                                    if (cls != Short.TYPE) {
                                        return cls == Void.TYPE ? Void.class : cls;
                                    }
                                    return Short.class;
                                }
                                return Boolean.class;
                            }
                            return Character.class;
                        }
                        return Long.class;
                    }
                    return Double.class;
                }
                return Byte.class;
            }
            return Float.class;
        }
        return Integer.class;
    }

    /**
     * Walks the view tree depth-first; Button is a TextView, so both take the first branch, and
     * TextInputLayout is matched before the ViewGroup case, so its children are not visited.
     */
    public void applyTypeface(ViewGroup contentView, Typeface myTypeface) {
        int i = 0;
        int count;
        for (count = contentView.getChildCount(); i < count; i++) {
            View v = contentView.getChildAt(i);
            if ((v instanceof TextView) || (v instanceof Button)) {
                TextView tv = (TextView) v;
                // Only the bold style is carried over to the new typeface; every other view gets
                // the typeface with its default style.
                if (tv.getTypeface().getStyle() == Typeface.BOLD) {
                    tv.setTypeface(myTypeface, Typeface.BOLD);
                } else {
                    tv.setTypeface(myTypeface);
                }
            } else if (v instanceof TextInputLayout) {
                ((TextInputLayout) v).setTypeface(myTypeface);
            } else if (v instanceof ViewGroup) {
                applyTypeface((ViewGroup) v, myTypeface);
            }
        }
    }

    @Override
    public void onClick(dialog.AppDialog alertDialog) {
        alertDialog.alertDialog.dismiss();
    }

    /**
     * obj must be an InputStream; data is copied through a pooled buffer until read returns -1,
     * and the result is true on success or false after an IOException, which is logged only at
     * debug level.
     */
    @Override
    public boolean encode(Object obj, OutputStream outputStream) {
        InputStream is = (InputStream) obj;
        byte[] buffer = ByteArrayPool.get().getBytes();
        try {
            int read;
            while ((read = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
            return false;
        } finally {
            // The buffer goes back to the pool on every path, including failure; neither stream is
            // closed here.
            ByteArrayPool.get().releaseBytes(buffer);
        }
    }

    /**
     * Draws a straight edge along the x axis from the current point to length.
     */
    public void getEdgePath(float length, float alphaDegrees, float interpolation, ShapePath shapePath) {
        shapePath.lineTo(length, 0.0f);
    }

    @Override
    public Object then(Task task) {
        // Reading the field makes sure ResultHolder is initialized.
        Object instance = result.ResultHolder.INSTANCE;
        return 403;
    }

    /**
     * The view must be a ViewGroup; the font is loaded from the app's assets at fontPath and
     * applied to the whole tree below it.
     */
    public Helpers(Context context, View view, String fontPath) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        applyTypeface((ViewGroup) view, typeface);
    }

    public Helpers(DriveSafeActivity driveSafeActivity) {

    }

    @Override
    public String getId() {
        return "";
    }
}
