/*
 * Feeds a ViewPager one ImagePageFragment per photo url of a property, passing each page the
 * screen size and the full url list.
 */
package app.ui;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import app.listing.Property;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    Context context;

    int screenWidth;
    int screenHeight;

    Property property;

    public ImagePagerAdapter(FragmentManager fm, Property property, int screenWidth, int screenHeight, Context context) {
        super(fm);
        this.property = property;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.context = context;
    }

    @Override
    public int getCount() {
        return property.getPhotoUrls().size();
    }

    @Override
    public ImagePageFragment getItem(int position) {
        // Each call copies the whole list into a CharSequence array for the page's arguments;
        // position must be below getCount.
        ArrayList<String> photoUrls = property.getPhotoUrls();
        CharSequence[] urls = photoUrls.toArray(new CharSequence[photoUrls.size()]);
        return ImagePageFragment.newInstance(position, screenWidth, screenHeight, property.getPhotoUrls().get(position), urls);
    }

}
