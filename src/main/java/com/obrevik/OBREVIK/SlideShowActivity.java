package com.obrevik.OBREVIK;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.ui.AnalyticsWrapper;
import app.ui.ScreenSlidePageFragment;
import base.ActionBarHelper;
import base.BaseActivity;

/**
 * Full-screen photo pager. It needs a "photoUrls" string list extra; the adapter and the counter
 * both read its size. "selected_photo_index" is optional and defaults to 0.
 */
public class SlideShowActivity extends BaseActivity {
    /**
     * The adapter that provides one fragment per photo.
     */
    private SlideShowAdapter adapter;

    /**
     * The {@link ViewPager} that pages through the photos.
     */
    private ViewPager pager;

    /**
     * The counter is one-based. Position 0 of 5 photos shows "1 / 5".
     */
    private void updateCounter(View decorView, int position, int count) {
        TextView counter = (TextView) decorView.findViewById(R.id.slide_show_counter);
        counter.setText(String.format("%d / %d", position+1, count));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsWrapper.trackScreen("Slideshow");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show);

        // Set up the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_slide_show_toolbar);
        setActionBarToolbar(toolbar);

        final View decorView = getWindow().getDecorView();

        // The action bar starts hidden, with system UI set to fullscreen. toggleActionBar brings
        // the bar back.
        actionBarHelper = getActionBarHelper();
        actionBarHelper.setHomeAsUpEnabled(true);
        actionBarHelper.hide();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        pager = (ViewPager) findViewById(R.id.pager);

        Intent intent = getIntent();
        final ArrayList<String> photoUrls = intent.getStringArrayListExtra("photoUrls");

        final int photoIndex = intent.getIntExtra("selected_photo_index",0);

        // Create the adapter that will return a fragment for each photo.
        adapter = new SlideShowAdapter(getSupportFragmentManager(),photoUrls);
        pager.setAdapter(adapter);

        // Set the current item based on the extra passed in to this activity
        pager.setCurrentItem(photoIndex);


        // The listener is attached after setCurrentItem, so the first page's counter is written
        // here.
        updateCounter(decorView,photoIndex,photoUrls.size());
        // ViewPager Listener
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Refreshes the counter with the page index it receives.
            @Override
            public void onPageSelected(int position) {
                updateCounter(decorView,position,photoUrls.size());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.slide_show, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Set the current item based on the new intent
        int pageNumber = intent.getIntExtra("selected_photo_index",0);
        pager.setCurrentItem(pageNumber);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item other than show-all-images acts as back, including home/up.
        switch (id) {
            default:
                onBackPressed();
                break;
            case R.id.action_show_all_images:
                // Opens the image grid with no extras.
                final Intent viewIntent = new Intent(this, GridViewActivity.class);
                startActivity(viewIntent);
                break;
        }

        return true;
    }

    /**
     * A pager adapter with one ScreenSlidePageFragment per photo URL.
     */
    private class SlideShowAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the caller's list as given. getCount returns its size and getItem builds one fragment per URL.
         */
        ArrayList<String> photoUrls;

        public SlideShowAdapter(FragmentManager fm,final ArrayList<String> urls) {
            super(fm);
            photoUrls = urls;
        }

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public ScreenSlidePageFragment getItem(int position) {
            return ScreenSlidePageFragment.newInstance(photoUrls.get(position));
        }
    }

    private ActionBarHelper actionBarHelper;

    /**
     * Each call flips action bar visibility. The view argument is not read.
     */
    public void toggleActionBar(View p){
        if(actionBarHelper.isShowing()){
            actionBarHelper.hide();
        }else{
            actionBarHelper.show();
        }
    }
}
