/*
 * Checks the six-slide welcome pager: dot colors follow the current page, the go button shows only
 * on the last slide, and go stores the first-launch flag, opens signup and finishes.
 */
package com.quamelor.onetouchUAT.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import com.justmobile.kurnia.R;
import com.quamelor.onetouchUAT.SignupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void dotsFollowThePageAndGoShowsOnTheLastSlide() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The color arrays are indexed by page, so each page has its own active and inactive dot
        // color.
        int[] active = activity.getResources().getIntArray(R.array.array_dot_active);
        int[] inactive = activity.getResources().getIntArray(R.array.array_dot_inactive);
        assertEquals(6, activity.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, activity.goBtn.getVisibility());

        activity.viewPager.setCurrentItem(3);
        assertEquals(6, activity.dotsLayout.getChildCount());
        // On page 3 the current dot takes active[3] and every other dot takes inactive[3].
        assertEquals(active[3], activity.dots[3].getCurrentTextColor());
        assertEquals(inactive[3], activity.dots[0].getCurrentTextColor());
        assertEquals(View.GONE, activity.goBtn.getVisibility());

        activity.viewPager.setCurrentItem(5);
        assertEquals(View.VISIBLE, activity.goBtn.getVisibility());
    }

    @Test
    public void goOnTheLastSlideStoresTheFirstLaunchAndOpensSignup() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.viewPager.setCurrentItem(5);
        activity.goBtn.performClick();
        // The flag is stored as the string "true", not as a boolean.
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(activity).getString("isFirstTimeLaunchII", null));
        assertEquals(SignupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The welcome screen finishes, so back from signup does not return to it.
        assertTrue(activity.isFinishing());
    }
}
