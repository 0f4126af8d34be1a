package com.cytaza.chime.people;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaza.chime.AppHost;
import com.cytaza.chime.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * What the people tests share: the stand-in server, Ann signed in on the company tab, its rows and
 * profiles. One test a class: in the same JVM a second test's main screen doesn't get past its
 * first-sync dialog.
 */
abstract class PeopleScreens {
    protected StubServer server;
    protected final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() throws Exception {
        host.endProcess();
        server.shutdown();
    }

    /** Signs Ann in and opens the company tab; returns its list. */
    protected ListView companyTab() throws Exception {
        Activity main = host.signIn(server, "ann.lee@cytaza.com", "Ann", "Lee");
        ((ViewPager) main.findViewById(R.id.main_activity_view_pager)).setCurrentItem(1);
        host.settle();
        return (ListView) main.findViewById(R.id.company_fragment_swipe_to_refresh).findViewById(android.R.id.list);
    }

    protected static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.user_adapter_row_name);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    protected Activity openProfile(ListView list, String name) throws Exception {
        View row = row(list, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return host.settle();
    }

    protected AlertDialog tapReport() throws Exception {
        host.tap(R.id.view_profile_report_abuse_button);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
