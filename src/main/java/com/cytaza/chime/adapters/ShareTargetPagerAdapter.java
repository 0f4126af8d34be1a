/*
 * Supplies one page per ShareTab constant to a fragment pager. For each tab it builds a
 * share-target fragment and gives it a Bundle naming the content URI to query, plus the selection,
 * selection args, sort order, empty-state text and search hint. getItem, getCount and the title
 * and icon lookups all index the same TABS array, so page positions follow the enum's declaration
 * order. Each page's loader id is its position, which keeps the ids of different pages distinct.
 */
package com.cytaza.chime.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.cytaza.chime.R;
import com.cytaza.chime.ShareTab;
import com.cytaza.chime.fragments.ContactsFragment;
import com.cytaza.chime.fragments.GroupListFragment;
import com.cytaza.chime.fragments.RecentFragment;
import com.cytaza.chime.fragments.ShareTargetFragment;
import com.cytaza.chime.utils.UriUtils;

/**
 * Pager Adapter used by the share feature to allow selection of conversations/users
 * to share with.
 */
public class ShareTargetPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    /**
     * Cached once because values() builds a new array on every call; position i always maps to the
     * constant with ordinal i.
     */
    protected static final ShareTab[] TABS = ShareTab.values();

    /**
     * Holds the application context rather than the activity, so the adapter does not keep the
     * activity alive; it is only used to build the content URIs.
     */
    private final Context context;

    public ShareTargetPagerAdapter(Activity activity) {
        super(activity.getFragmentManager());
        this.context = activity.getApplicationContext();
    }

    @Override
    public Fragment getItem(int i) {
        // A position outside 0..TABS.length-1 fails here, before any fragment or bundle is
        // created.
        if (i < 0 || i >= TABS.length) {
            throw new IndexOutOfBoundsException("Invalid tab index " + i);
        }

        ShareTargetFragment fragment = null;
        Bundle bundle = new Bundle();
        // The tab position doubles as the loader id, for example the first tab loads with id 0 and
        // the second with id 1.
        bundle.putInt("SHARE_TARGET_LOADER_ID", i);
        switch (TABS[i]) {
            case GROUP:
                fragment = new GroupListFragment();
                // GROUP and RECENT both query the rooms URI; they differ only in fragment class,
                // selection, selection args and text resources.
                bundle.putParcelable("SHARE_TARGET_URI", UriUtils.getRoomsUri(context));
                bundle.putString("SHARE_TARGET_SELECTION", GroupListFragment.SHARE_TARGET_SELECTION);
                bundle.putStringArray("SHARE_TARGET_SELECTION_ARGS", GroupListFragment.SHARE_TARGET_SELECTION_ARGS);
                bundle.putString(
                        "SHARE_TARGET_SORT_ORDER",
                        "time_stamp DESC");
                bundle.putInt("SHARE_TARGET_FRAGMENT_EMPTY_TEXT", R.string.empty_group_share_target);
                bundle.putInt("SHARE_TARGET_SEARCH_HINT", R.string.action_share_group_search_hint);
                break;
            case CONTACT:
                fragment = new ContactsFragment();
                bundle.putParcelable("SHARE_TARGET_URI", UriUtils.getUsersUri(context));
                // Leaves out the logged-in user and keeps only active users that are verified or
                // imported, so the selection needs no args.
                bundle.putString("SHARE_TARGET_SELECTION", "logged_in_user=0 AND active=1 AND (verified=1 OR imported=1)");
                bundle.putStringArray("SHARE_TARGET_SELECTION_ARGS", ContactsFragment.emptyArray);
                bundle.putString("SHARE_TARGET_SORT_ORDER", ContactsFragment.defaultFilter);
                bundle.putInt("SHARE_TARGET_FRAGMENT_EMPTY_TEXT", R.string.empty_contact_share_target);
                bundle.putInt("SHARE_TARGET_SEARCH_HINT", R.string.action_share_contact_search_hint);
                break;
            case RECENT:
                fragment = new RecentFragment();
                bundle.putParcelable("SHARE_TARGET_URI", UriUtils.getRoomsUri(context));
                bundle.putString("SHARE_TARGET_SELECTION", RecentFragment.recentRoomSelection);
                bundle.putStringArray("SHARE_TARGET_SELECTION_ARGS", RecentFragment.recentTimeArgs);
                bundle.putString(
                        "SHARE_TARGET_SORT_ORDER",
                        "time_stamp DESC");
                bundle.putInt("SHARE_TARGET_FRAGMENT_EMPTY_TEXT", R.string.empty_recent_share_target);
                bundle.putInt("SHARE_TARGET_SEARCH_HINT", R.string.action_share_recent_search_hint);
                break;
            default:
                break;
        }
        // Arguments are attached before the fragment is returned so it can read them when it is
        // created; FragmentPagerAdapter calls getItem only when it has no fragment for that
        // position yet.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return TABS.length;
    }

    /**
     * Uses the same range check as getItem(int), so a title is only returned for a position that has a
     * page.
     */
    public int getTabTitleRes(int i) {
        if (i < 0 || i >= TABS.length) {
            throw new IndexOutOfBoundsException("Invalid tab index " + i);
        }
        // The tab's content description resource serves as its title.
        return TABS[i].getContentDescriptionResId();
    }

    /**
     * Same bounds rule as getItem(int); returns the tab's drawable resource for its icon.
     */
    public int getTabIconRes(int i) {
        if (i < 0 || i >= TABS.length) {
            throw new IndexOutOfBoundsException("Invalid tab index " + i);
        }
        return TABS[i].getDrawableResId();
    }
}
