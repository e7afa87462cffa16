/*
 * Runs Helpers under Robolectric against a set-up MainActivity, so calls that need a context, a
 * view tree, a window or permissions work without a device. Each test feeds small fixed inputs and
 * checks exact outputs or thrown exceptions. Several tests carry state from one call to the next:
 * a permission is granted partway through, a progress dialog must be dismissed before a new one
 * appears, and a typeface is applied twice to the same views.
 */
package shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.Tasks;
import com.google.android.material.shape.ShapePath;
import com.quamelor.onetouchUAT.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import dialog.AppDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity;
     * setup() takes it through create, start and resume.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void cornerAndEdgePaths() {
        ShapePath path = new ShapePath();
        // With radius 10 and interpolation 0.5 the arc runs from (0, 5) to (5, 0), so the radius
        // is scaled to 10 × 0.5 = 5; the end point is float arithmetic, hence the 1e-5 tolerance.
        new ArcCornerTreatment().getCornerPath(path, 90, 0.5f, 10);
        assertEquals(0, path.startX, 0);
        assertEquals(5, path.startY, 0);
        assertEquals(270, path.endShadowAngle, 0);
        assertEquals(5, path.endX, 1e-5);
        assertEquals(0, path.endY, 1e-5);
        // Reuses the same path; an edge of length 12 at full interpolation must end at (12, 0).
        new Helpers().getEdgePath(12, 0, 1, path);
        assertEquals(12, path.endX, 0);
        assertEquals(0, path.endY, 0);
    }

    @Test
    public void basicAuthAndArgumentChecks() {
        // The expected value follows the HTTP Basic scheme: the word Basic, a space, then the
        // encoded credentials.
        assertEquals("Basic aWQ6c2VjcmV0", Helpers.buildBasicAuth("id", "secret"));
        Helpers.checkArgument(true);
        assertThrows(IllegalArgumentException.class, () -> Helpers.checkArgument(false));
        // Characters are taken alternately from each string: a, d, b, e, c.
        assertEquals("adbec", Helpers.interleave("abc", "de"));
        // A second string longer than the first (4 characters against 2) is refused.
        assertThrows(IllegalArgumentException.class, () -> Helpers.interleave("ab", "abcd"));
        // Primitives map to their boxed classes, void included, while a class that isn't primitive
        // comes back unchanged.
        assertEquals(Integer.class, Helpers.toWrapperClass(int.class));
        assertEquals(Void.class, Helpers.toWrapperClass(void.class));
        assertEquals(String.class, Helpers.toWrapperClass(String.class));
    }

    @Test
    public void opPermissionIsGrantedOrRefused() {
        // -1 and 0 are PackageManager's denied and granted values; Robolectric starts with nothing
        // granted until the application shadow grants it.
        assertEquals(-1, Helpers.checkOpPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(0, Helpers.checkOpPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void progressDialogIsOneUntilDismissed() {
        // The dialog is shared across calls: while it shows, a second call returns the same
        // instance, and only after dismissProgress does a new one appear.
        Dialog first = Helpers.showProgress(activity);
        assertTrue(first.isShowing());
        assertSame(first, Helpers.showProgress(activity));
        Helpers.dismissProgress();
        assertFalse(first.isShowing());
        assertNotSame(first, Helpers.showProgress(activity));
        // dismissProgress is static, so the dialog's state outlives this test; dismissing here
        // stops it leaking into the next one.
        Helpers.dismissProgress();
    }

    @Test
    public void toolbarTitleIsFoundByItsText() {
        // Setting a title makes the Toolbar create an inner TextView, and that view is what the
        // search has to find.
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setTitle("Trips");
        assertEquals("Trips", Helpers.findTextViewByText(toolbar, "Trips").getText().toString());
        assertNull(Helpers.findTextViewByText(toolbar, "Claims"));
    }

    @Test
    public void colourConversions() {
        // L* near 0 gives opaque black and L* near 100 opaque white; L* 50 gives the middle grey
        // 0xFF777777.
        assertEquals(0xFF000000, Helpers.labToColor(0.5f));
        assertEquals(0xFFFFFFFF, Helpers.labToColor(99.5f));
        assertEquals(0xFF777777, Helpers.labToColor(50));
        // Y is on a 0 to 100 scale: L* 50 gives about 18.42 and L* 100 gives 100.
        assertEquals(18.42, Helpers.lstarToY(50), 0.01);
        assertEquals(100, Helpers.lstarToY(100), 1e-3);
        assertEquals(0, Helpers.linearize(0), 0);
        // sRGB channel values 0 to 255 are mapped onto linear 0 to 100, so 128 gives about 21.59.
        assertEquals(21.59, Helpers.linearize(128), 0.01);
        assertEquals(100, Helpers.linearize(255), 1e-3);
    }

    @Test
    public void typefaceReachesNestedViewsAndKeepsBold() {
        LinearLayout root = new LinearLayout(activity);
        LinearLayout nested = new LinearLayout(activity);
        TextView bold = new TextView(activity);
        bold.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        TextView plain = new TextView(activity);
        root.addView(bold);
        root.addView(nested);
        nested.addView(plain);
        // The walk goes into nested layouts: the plain view gets MONOSPACE itself, while the bold
        // view keeps its BOLD style.
        new Helpers().applyTypeface(root, Typeface.MONOSPACE);
        assertEquals(Typeface.BOLD, bold.getTypeface().getStyle());
        assertEquals(Typeface.MONOSPACE, plain.getTypeface());
        // The constructor loads the font from the asset path and applies it straight away, so the
        // plain view no longer holds MONOSPACE.
        new Helpers(activity, root, "fonts/NotoMono-Regular.ttf");
        assertNotSame(Typeface.MONOSPACE, plain.getTypeface());
        assertEquals(Typeface.BOLD, bold.getTypeface().getStyle());
    }

    @Test
    public void streamIsEncodedOrItsFailureReported() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bytes come back unchanged ("trip" in, "trip" out), and success is reported as true.
        assertTrue(new Helpers().encode(new ByteArrayInputStream("trip".getBytes()), out));
        assertEquals("trip", out.toString());
        // This stream fails on its first read; encode must report false rather than throw.
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        };
        assertFalse(new Helpers().encode(failing, out));
    }

    @Test
    public void listenerDismissesItsDialogAndContinuationAnswers() throws Exception {
        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.title = "Title";
        builder.okText = "OK";
        AppDialog dialog = builder.build();
        dialog.show();
        // onClick takes the AppDialog and has to close its inner alertDialog.
        new Helpers().onClick(dialog);
        assertFalse(dialog.alertDialog.isShowing());
        // Tasks.forResult gives a task that has already succeeded, and the continuation answers it
        // with 403.
        assertEquals(403, Helpers.THEN_CALLBACK.then(Tasks.forResult("done")));
    }
}
