/*
 * Pages two list fragments, videos at position 0 and audios at position 1, with tab titles read
 * from a string array resource. getFragment finds a fragment the pager has already created by
 * rebuilding the tag FragmentPagerAdapter assigns, which is built from the view pager id and the
 * item id. It returns null if that page has not been created yet.
 */
package roman10.media.converterv2.main.recyclerviewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.R;
import roman10.media.converterv2.main.recyclerviewfragments.FragmentMediaList;

public final class FragmentsAdpter extends FragmentPagerAdapter {
    @NonNull
    private final String[] tabTitles;
    /**
     * Needed to rebuild the fragment tags, which include the id of the ViewPager hosting this
     * adapter.
     */
    private final int viewPagerId;

    public FragmentsAdpter(@NonNull Context context, @NonNull FragmentManager fm, int viewPagerId) {
        super(fm);
        this.tabTitles = context.getResources().getStringArray(R.array.main_tabs);
        this.viewPagerId=viewPagerId;
    }

    private String getFragmentTag(int position) {
        // With the default getItemId, which returns the position, page 1 in a pager with id 42
        // gets the tag "android:switcher:42:1".
        return "android:switcher:" + viewPagerId + ":" + getItemId(position);
    }

    @Override
    public int getCount() {
        // Fixed at two to match the two cases in getItem. The main_tabs array must have at least
        // two entries for getPageTitle.
        return 2;
    }

    @Nullable
    public Fragment getFragment(@NonNull FragmentManager fragmentManager, int position) {
        String fragmentTag=getFragmentTag(position);
        return fragmentManager.findFragmentByTag(fragmentTag);
    }

    @Override
    public @NonNull Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FragmentMediaList.createVideoFragment();
            case 1:
                return FragmentMediaList.createAudioFragment();
            default:
                // Any other position trips the assertion, then falls back to a blank Fragment so a
                // non-null value is still returned.
                Assertion.shouldNeverReachHere();
                return new Fragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
