/*
 * Onboarding screen that pages through six slide layouts with a row of dot indicators. The
 * page-change listener rebuilds the dots and shows the go button only on the last slide. Tapping
 * it there stores "isFirstTimeLaunchII" as "true", opens SignupActivity and finishes this
 * activity.
 */
package com.quamelor.onetouchUAT.slider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.justmobile.kurnia.R;
import com.quamelor.onetouchUAT.SignupActivity;

import common.PreferenceHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

public class WelcomeActivity extends AppCompatActivity {

    public ViewPager viewPager;

    public LinearLayout dotsLayout;
    public TextView[] dots;
    public int[] layouts;
    public ImageView goBtn;

    public static final int startPage = 0;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the layout extend under the status bar, which is then made transparent
        // below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        goBtn = findViewById(R.id.imgGo);
        // The button stays hidden until the last slide is selected.
        goBtn.setVisibility(View.GONE);

        layouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4,
                R.layout.welcome_slide5,
                R.layout.welcome_slide6};


        // adding bottom dots
        addDots(startPage);


        // Changing the status bar color
        Window window = getWindow();
        // This flag is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(Color.TRANSPARENT);

        SlidePagerAdapter myViewPagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);


        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the index of the next slide. On the last slide it equals layouts.length,
                // so the tap falls through to the sign-up branch.
                int current = viewPager.getCurrentItem() + 1;
                if (current < layouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    PreferenceHelper.putString("isFirstTimeLaunchII", "true", getApplicationContext());
                    startActivity(new Intent(WelcomeActivity.this, SignupActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * The dot row is rebuilt from scratch on each call. Both color arrays are indexed by the
     * current page, so each must have at least as many entries as there are layouts.
     */
    public final void addDots(int currentPage) {
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // The HTML entity renders a bullet character as each dot.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(25);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // This guard stops the code from indexing an empty dot array when there are no layouts.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    //  page change listener
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Redrawing the dots on every selection moves the active color to the new page.
            addDots(position);

            if (position == layouts.length - 1) {
                goBtn.setVisibility(View.VISIBLE);
            } else {
                goBtn.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    //  View pager adapter

    public class SlidePagerAdapter extends PagerAdapter {

        public SlidePagerAdapter() {
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the view is added explicitly on the next line, and the
            // returned view serves as the page key.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);

            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // The key object is the view created in instantiateItem, so it can be cast and removed
            // directly.
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches its key by identity, because instantiateItem returns the view itself.
            return view == object;
        }
    }
}
