/*
 * Runs a swipeable intro, changing colour per page, and on finish records that the intro was seen
 * and opens the login screen. initView wires the views, adapter and listeners, then draws the dots
 * and colour for page 0. After that, each page selection calls addDots and then updateColorChange.
 * addDots rebuilds the indicator and sets which navigation buttons show. updateColorChange
 * animates the root layout and status bar from the last page's colour to the new one, and
 * previousPage carries that colour index between calls.
 */
package com.elvoto.enmart.introactivity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.transition.TransitionManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoto.enmart.Login;
import com.elvoto.enmart.R;
import com.elvoto.enmart.adapters.ViewpagerAdapter;
import com.elvoto.enmart.services.Constants;

public class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewpagerAdapter viewpagerAdapter;
    private LinearLayout dotsViewLayout,layout;
    private ViewPager viewPager;
    private ImageButton previousButton,forwardButton;
    private Button finishButton;
    private FrameLayout bottomLayout;
    /**
     * updateColorChange reads this as the animation start and then overwrites it, so it must start
     * at 0 to match the first call from initView.
     */
    private int previousPage = 0;
    /**
     * Indexed by pager position, so it needs at least as many entries as the adapter has pages.
     */
    public int[] backgroundColors = {R.color.green, R.color.violet, R.color.lightRed,R.color.royal1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        initView();

    }

    private void initView() {
        layout=findViewById(R.id.main_layout_intro_page);
        bottomLayout=findViewById(R.id.button_layout);
        viewPager=findViewById(R.id.intro_page_view_pager);
        previousButton=findViewById(R.id.previous_button);
        forwardButton=findViewById(R.id.forward_button);
        dotsViewLayout=findViewById(R.id.dot_view_layout);
        finishButton=findViewById(R.id.finish_button);
        forwardButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        viewpagerAdapter=new ViewpagerAdapter(this);
        viewPager.setAdapter(viewpagerAdapter);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remember that the intro has been seen
                SharedPreferences sharedPreferences = getSharedPreferences(Constants.INTRO_PREF, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stores the string TRUE under INTRO_SHARED in the IntroPref file; apply updates
                // memory at once and writes to disk in the background.
                editor.putString(Constants.INTRO_SHARED,Constants.TRUE);
                editor.apply();
                Intent i = new Intent(OnBoardingActivity.this, Login.class);
                startActivity(i);
// close this activity
                finish();
                overridePendingTransition(R.anim.swipe_in_right, R.anim.fade_out);

            }
        });

        // update bottom dots and background color on page change
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                addDots(position);
                updateColorChange(position);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // ViewPager does not call onPageSelected for the page it starts on, so the first page's
        // dots, buttons and colour are set here.
        addDots(0);
        updateColorChange(0);
    }

    private void updateColorChange(int page) {
        TransitionManager.beginDelayedTransition(layout);
        int colorFrom = getResources().getColor(backgroundColors[previousPage]);
        int colorTo = getResources().getColor(backgroundColors[page]);
        // ArgbEvaluator blends each colour channel separately; moving from page 0 to page 1 fades
        // green into violet over 400 ms, and reselecting the same page animates a colour to
        // itself.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),colorFrom, colorTo);
        colorAnimation.setDuration(400); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame paints the blended colour on the root layout and, from Lollipop on,
                // on the status bar; the window flag lets the window draw the status bar
                // background.
                layout.setBackgroundColor((int) animator.getAnimatedValue());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    window.setStatusBarColor((Integer) animator.getAnimatedValue());

                }

            }

        });
        colorAnimation.start();

        // Set as soon as the animation starts, not when it ends, so a quick second swipe starts
        // from this page's target colour rather than the colour on screen.
        previousPage = page;

    }

    @SuppressLint("ResourceAsColor")
    private void addDots(int position) {
        // Rebuilt on every call: old dots are removed, one dimmed bullet per adapter page is
        // added, then the selected one is brightened.
        TextView[] dots = new TextView[viewpagerAdapter.getCount()];
        dotsViewLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226"));
            dots[i].setTextColor(getResources().getColor(R.color.transparentWhite));
            dots[i].setTextSize(36);
            dotsViewLayout.addView(dots[i]);
        }
        if(dots.length>0){
            dots[position].setTextColor(getResources().getColor(R.color.textColorWhite));
        }
        // Page 0 hides back, position 3 hides forward and shows finish, and any other page shows
        // back and forward and hides finish; the first two branches leave the remaining buttons as
        // they were.
        if (position == 0) {

            previousButton.setVisibility(View.GONE);
        } else if (position == 3) {
            forwardButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);

        } else {
            previousButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if (view == previousButton) {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        }
        if (view == forwardButton) {
            // ViewPager clamps a target past the last page to the last page.
            if (viewPager.getCurrentItem() < viewpagerAdapter.getCount()) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        }

    }
}
