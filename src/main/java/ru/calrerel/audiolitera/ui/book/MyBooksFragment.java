/*
 * Shows three book lists as swipeable pages with matching tabs. The pager is given an adapter
 * built on the child fragment manager, so the pages belong to this fragment, and the TabLayout is
 * linked to the pager. The adapter creates the paid, saved and watched list fragments by position
 * and takes the tab titles from string resources.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import ru.calrerel.audiolitera.R;

public class MyBooksFragment extends AudioBaseFragment
{
    private ViewPager pager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        pager.setAdapter(new MyBooksPagerAdapter(getChildFragmentManager()));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public String getFragmentTitle()
    {
        return getString(R.string.tab_my_books);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.my_books;
    }

    /**
     * Positions 0 to 2 must match across getItem, getPageTitle and getCount, which reports 3
     * pages.
     */
    class MyBooksPagerAdapter extends FragmentPagerAdapter
    {
        public MyBooksPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case 0:
                    return new PaidBooksFragment();
                case 1:
                    return new SavedBooksFragment();
                case 2:
                    return new WatchedBooksFragment();
            }
            // Reached only for positions outside 0 to 2, which getCount keeps the pager from
            // requesting.
            return null;
        }

        @Override
        public int getCount()
        {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return getString(R.string.my_books_tab_paid);
                case 1:
                    return getString(R.string.my_books_tab_saved);
                case 2:
                    return getString(R.string.my_books_tab_watched);
            }
            return "";
        }
    }


}
