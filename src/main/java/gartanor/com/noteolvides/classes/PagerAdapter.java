/*
 * Feeds a ViewPager from a list of views that already exist. The addView method appends a view and
 * tells the pager the count changed. instantiateItem attaches the view at a position to the
 * container, and destroyItem detaches it again, so the same view objects are reused and never
 * rebuilt.
 */
package gartanor.com.noteolvides.classes;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager adapter over ready-made views, one page per view in the order they were added.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {

    private ArrayList<View> views = new ArrayList<>();

    public void addView(View view) {
        views.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Comparing by identity works because instantiateItem returns the view itself as the
        // page's key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent. destroyItem's removeView is what lets the same view be
        // attached again when its page comes back.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
