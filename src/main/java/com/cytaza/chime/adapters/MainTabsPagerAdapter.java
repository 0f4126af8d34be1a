/*
 * Supplies the main screen's tab pages and tab header views, both indexed by the position of each
 * ChimeTab constant. getItem builds the fragment for a page and getCount returns the number of
 * constants, so the pager shows one page per tab in enum order. createTabView inflates a header
 * with the tab's vector icon and content description, and tags it with its ChimeTab so a caller
 * can recover the tab from the view.
 */
package com.cytaza.chime.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cytaza.chime.ChimeTab;
import com.cytaza.chime.R;
import com.cytaza.chime.fragments.CompanyFragment;
import com.cytaza.chime.fragments.ConversationsFragment;
import com.cytaza.chime.fragments.MyGroupsFragment;
import com.cytaza.chime.fragments.PublicGroupsFragment;

public class MainTabsPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

    /**
     * Cached once; the array index of each constant is its page position.
     */
    private static final ChimeTab[] tabs = ChimeTab.values();

    private Context appContext;

    public MainTabsPagerAdapter(Activity activity) {
        super(activity.getFragmentManager());
        this.appContext = activity.getApplicationContext();
    }

    /**
     * Returns a new fragment on each call; FragmentPagerAdapter calls this only when the fragment
     * manager does not already hold the fragment for that position.
     */
    @Override
    public Fragment getItem(int tab) {
        switch (tabs[tab]) {
            case CONVERSATIONS:
                return new ConversationsFragment();
            case COMPANY:
                return new CompanyFragment();
            case MY_GROUPS:
                return new MyGroupsFragment();
            case PUBLIC_GROUPS:
                return new PublicGroupsFragment();
            default:
                throw new IllegalArgumentException("Unknown MainActivityTab " + tab);
        }
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    /**
     * The range check gives a clear message before the array access; getTitleRes does the same.
     */
    private int getIconRes(int tabIdx) {
        if (tabIdx < 0 || tabIdx >= tabs.length) {
            throw new IndexOutOfBoundsException("Invalid tab index " + tabIdx);
        }
        return tabs[tabIdx].getDrawableResId();
    }

    private int getTitleRes(int tabIdx) {
        if (tabIdx < 0 || tabIdx >= tabs.length) {
            throw new IndexOutOfBoundsException("Invalid tab index " + tabIdx);
        }
        return tabs[tabIdx].getContentDescResId();
    }

    /**
     * Return a View to be used to present the tab at tabIdx.
     *
     * @param tabIdx the index of the tab to present
     * @return the View to be used to present the tab
     */
    public View createTabView(int tabIdx) {
        // Inflated with no parent, using the application context stored by the constructor; the
        // caller attaches it.
        View tabView = LayoutInflater.from(appContext).inflate(R.layout.activity_main_tab, null);

        Resources r = tabView.getContext().getResources();
        ImageView imageView = (ImageView) tabView.findViewById(R.id.tab_icon);
        imageView.setImageDrawable(android.support.graphics.drawable.VectorDrawableCompat.create(r, getIconRes(tabIdx), null));
        imageView.setContentDescription(appContext.getString(getTitleRes(tabIdx)));
        tabView.setTag(tabs[tabIdx]);

        return tabView;
    }

}
