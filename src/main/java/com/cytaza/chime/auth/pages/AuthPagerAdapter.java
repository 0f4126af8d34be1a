/*
 * Supplies one fragment per AuthPage, with each pager position equal to the enum ordinal, so the
 * activity selects a page with setCurrentItem(page.ordinal()).
 */
package com.cytaza.chime.auth.pages;

import android.app.Activity;
import android.app.Fragment;
import android.support.v13.app.FragmentPagerAdapter;

import com.cytaza.chime.auth.AuthPage;
import com.cytaza.chime.auth.fragments.AuthorizationFragment;
import com.cytaza.chime.auth.fragments.ConfirmationFragment;
import com.cytaza.chime.auth.fragments.EmailEntryFragment;
import com.cytaza.chime.auth.fragments.SingleSignOnFragment;

public class AuthPagerAdapter extends FragmentPagerAdapter {

    /**
     * Cached once, since values() returns a new array on every call; its order defines the page
     * positions.
     */
    private final static AuthPage[] PAGES = AuthPage.values();

    public AuthPagerAdapter(Activity activity) {
        // Uses the activity's platform fragment manager, which matches the v13 adapter's
        // android.app.Fragment pages.
        super(activity.getFragmentManager());
    }

    @Override
    public Fragment getItem(int position) {
        // The adapter calls getItem only when no fragment exists yet for a position. A position
        // outside the four pages throws ArrayIndexOutOfBoundsException at the array index, before
        // the switch runs.
        switch (PAGES[position]) {
            case EMAIL_ENTRY:
                return new EmailEntryFragment();
            case AUTHORIZATION:
                return new AuthorizationFragment();
            case CONFIRMATION:
                return new ConfirmationFragment();
            case SINGLE_SIGN_ON:
                return new SingleSignOnFragment();
            default:
                throw new IllegalArgumentException("Unknown AuthActivityPage " + position);
        }
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

}
