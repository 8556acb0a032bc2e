/*
 * Builds the main screen as a ViewPager whose page count and titles come from the tab_titles
 * string array, with the pager adapter creating one fragment per position.
 */
package com.evvalor.livelinotamilhd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Declared final so the anonymous adapter below can read it.
        final String[] titles = getResources().getStringArray(R.array.tab_titles);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives MoviesFragment, 1 DubsmashFragment, and any later position
                // OthersFragment, so each extra title would add another OthersFragment tab.
                if (position == 0) return new MoviesFragment();
                if (position == 1) return new DubsmashFragment();
                return new OthersFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
