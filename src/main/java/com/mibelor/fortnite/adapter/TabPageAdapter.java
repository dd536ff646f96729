/*
 * Fragment pager whose page count and tab titles come from the titles array and whose fragments
 * come from the PageFactory, keyed by the position as a string; for example, position 2 asks the
 * factory for "2".
 */
package com.mibelor.fortnite.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.mibelor.fortnite.interfaces.PageFactory;
import com.mibelor.fortnite.util.Logger;

public class TabPageAdapter extends FragmentPagerAdapter {
    private String[] titles ;
    private PageFactory pageFactory;

    public TabPageAdapter(FragmentManager fragmentManager, String[] titles, PageFactory pageFactory) {
        super(fragmentManager);
        this.titles = titles;
        this.pageFactory = pageFactory;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for this
        // position yet; an existing fragment is found again by its tag.
        return pageFactory.create(String.valueOf(position));
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * Overrides without calling super, so pages that scroll away are never detached from the
     * FragmentManager; the method only logs.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.log("TabPageAdapter", "destroyItem" + position);
    }
}
