/*
 * Pages a ViewPager through a fixed array of layout resource ids, one inflated view per page.
 * instantiateItem inflates and attaches the view and returns it as the page's key. destroyItem
 * detaches that same object, and isViewFromObject matches a view to its key by identity.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * One page per intro slide layout.
 */
public class IntroSlidesAdapter extends PagerAdapter {

    private final Context context;
    private final int[] layouts;

    public IntroSlidesAdapter(Context context, int[] layouts) {
        this.context = context;
        this.layouts = layouts;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false and then added by hand, because the pager expects
        // instantiateItem itself to place the page in the container.
        View view = LayoutInflater.from(context).inflate(layouts[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
