/*
 * Hosts the app's main screen: a ViewPager of tabs with custom tab views, a toolbar, a navigation
 * drawer, and one floating action button chosen per tab. It also watches the conversation and
 * roster sync authorities, showing a spinner on each tab while its sync runs and keeping a
 * blocking first-sync dialog up until SyncUtils reports completion. A CursorLoader fetches the
 * signed-in user to fill the toolbar, the drawer header and the Mixpanel profile. onCreate runs
 * initialize, which creates the sync observers, views, export mode and analytics in that order.
 * onResume registers the receiver and observers created there, and onPause removes them. Fragments
 * registered through the setters get connection callbacks.
 */
package com.cytaza.chime.activities;

import android.accounts.Account;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.cytaza.chime.ChimeTab;
import com.cytaza.chime.R;
import com.cytaza.chime.SyncStatusWatcher;
import com.cytaza.chime.adapters.MainTabsPagerAdapter;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.models.identity.IdentityOAuthCredential;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.BitmapBlur;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.common.store.PreferenceUtils;
import com.cytaza.chime.common.store.ViewAnimations;
import com.cytaza.chime.fragments.FloatingActionButtonHandler;
import com.cytaza.chime.fragments.CompanyFragment.FragmentVisibilityController;
import com.cytaza.chime.fragments.conversations.ConversationsFragmentListener;
import com.cytaza.chime.fragments.PublicGroupsFragment.PublicGroupsActions;
import com.cytaza.chime.notifications.BroadcastSender;
import com.cytaza.chime.persistence.util.SyncManager;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.signout.SignOutProgressDialog;
import com.cytaza.chime.sync.SyncUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.AppVersion;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.PackageUtils;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.TimeFormatUtils;
import com.cytaza.chime.utils.UpdateCheckUtils;
import com.cytaza.chime.utils.UriUtils;
import org.json.JSONObject;

/**
 * Its dependency component is built lazily on top of the parent activity's component, so get(),
 * getComponent() and getMainComponent() all hand out the same injector.
 */
public class MainActivity extends ChimeActivityWithConnection {

  public static class EmptyHolder { }
  /**
   * Adds an inject method for this activity to the parent activity component type; onCreate calls
   * it once.
   */
  public interface MainActivityInjector extends ChimeActivityWithConnection.ActivityComponent {
    void inject(MainActivity activity);
  }


  /**
   * Returns the main component, so code looking up the component through this getter receives the
   * same object as getComponent().
   */
  @Override
  public Object get() {
    return getMainComponent();
  }

  /**
   * Overridden so callers asking for the activity component receive the richer main component
   * instead of the parent's.
   */
  @Override
  public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
    return getMainComponent();
  }

  /**
   * Builds on first call and caches. super.getComponent() is called explicitly because this class
   * overrides getComponent() to return this method's result, and calling the override would
   * recurse.
   */
  public MainActivityInjector getMainComponent() {
    if (injector == null) {
      injector = DaggerMainActivityComponent.builder()
        .component((ChimeActivityWithConnection.ActivityComponent) super.getComponent())
        .build();
    }
    return injector;
  }

  /**
   * Null until the first getMainComponent() call, then reused for the activity's lifetime.
   */
  private MainActivityInjector injector;

  /**
   * Action of the local broadcasts handled by syncReceiver; registered in onResume and
   * unregistered in onPause.
   */
  private final IntentFilter syncProgressFilter = new IntentFilter("SYNC_PROGRESS_UPDATE");
  /**
   * Created at the end of initialize(); the null checks in onResume and onPause guard the window
   * before that.
   */
  protected SyncProgressReceiver syncReceiver;
  /**
   * Created in setupSyncObservers and shown only while the first sync is incomplete;
   * onFirstSyncCheck cancels it.
   */
  protected ProgressDialog firstSyncDialog;

  /**
   * Answers isSyncComplete() for onFirstSyncCheck.
   */
  protected SyncUtils setupHelper;

  /**
   * Read in initialize() just before setupAnalytics(). A null value or ON both allow name and
   * email to be sent to analytics.
   */
  protected IdentityOAuthCredential.DataExportMode dataExportMode;

  protected ViewGroup coordinatorLayout;
  protected TabLayout tabLayout;
  protected DrawerLayout drawerLayout;
  protected ActionBarDrawerToggle drawerToggle;
  /**
   * Follows the selected page. It is changed only through setCurrentTab, which also refreshes the
   * floating action button.
   */
  protected ChimeTab currentTab = ChimeTab.CONVERSATIONS;

  /**
   * Handle returned by addStatusChangeListener in onResume; onPause passes it back to
   * removeStatusChangeListener.
   */
  protected Object companySyncHandle;
  /**
   * Built once in setupSyncObservers, registered on each resume and removed on each pause.
   */
  protected SyncStatusObserver companySyncObserver;
  protected Object conversationsSyncHandle;
  protected SyncStatusObserver conversationsSyncObserver;

  /**
   * Callback targets for connection changes; each stays null until its setter is called.
   */
  protected ConversationsFragmentListener conversationsFragment;
  protected FragmentVisibilityController companyFragment;
  protected PublicGroupsActions myGroupsFragment;
  private ViewPager viewPager;
  private NavigationView navigationView;
  private SharedPreferences preferences;
  private View navHeaderView;
  /**
   * Kept in a field so onDestroy can unregister the same instance, and so a strong reference
   * exists, because SharedPreferences holds its listeners weakly.
   */
  private MainActivity.PreferenceChangeListener preferenceListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection runs immediately after super.onCreate and before any use of logger, session or the
    // other injected fields below.
    getMainComponent().inject(this);

    logger.debug("MainActivity", "onCreate");

    setupHelper = new SyncUtils(this);
    // Mode 0 opens the file privately. It must exist before markFirstLaunch writes to it and
    // before setupViews registers the change listener on it.
    preferences = this.getSharedPreferences("ChimePreferences", 0);
    this.markFirstLaunch();

    // Covers the intent that launched the activity; onNewIntent covers later intents delivered to
    // this same instance.
    this.handleNotificationIntent(getIntent());

    SyncManager.getInstance(this).requestExpeditedSync();

    // Runs last because setupViews and setupAnalytics depend on preferences, session and the
    // account set up above.
    this.initialize();
  }

  @Override
  public void onResume() {
    super.onResume();

    logger.debug("MainActivity", "onResume");

    // Mirrors the unregister in onPause, so broadcasts are handled only while the activity is
    // resumed.
    if (syncReceiver != null) {
      localBroadcastManager.registerReceiver(syncReceiver, syncProgressFilter);
    }
    if (conversationsSyncObserver != null) {
      // Observers are active only while resumed; the returned handle is stored so onPause can
      // remove exactly this registration.
      conversationsSyncHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, conversationsSyncObserver);
    }
    if (companySyncObserver != null) {
      companySyncHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, companySyncObserver);
    }

    // Sync changes that happened while paused were not observed, so completion is re-checked and
    // the spinners are refreshed from the current ContentResolver state.
    this.onFirstSyncCheck();
    this.updateSyncIndicators();

    // ShareActivity is enabled only when a non-empty user id is stored, and disabled otherwise, so
    // sharing into the app is offered only to a signed-in user.
    PackageUtils.setComponentEnabled(this, !Strings.isNullOrEmpty(AccountUtils.getUserId(this)),
      ShareActivity.class);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Refreshes the floating action button whenever the window regains focus, for example after
    // returning from another activity or dialog.
    if (hasFocus) {
      updateFab();
    }
  }

  @Override
  public void onPause() {
    logger.debug("MainActivity", "onPause");

    // Each removal is the counterpart of a registration made in onResume, and all of them happen
    // before super.onPause.
    if (syncReceiver != null) {
      localBroadcastManager.unregisterReceiver(syncReceiver);
    }
    if (conversationsSyncHandle != null) {
      ContentResolver.removeStatusChangeListener(conversationsSyncHandle);
    }
    if (companySyncHandle != null) {
      ContentResolver.removeStatusChangeListener(companySyncHandle);
    }

    super.onPause();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    logger.debug("MainActivity", "onNewIntent");

    this.handleNotificationIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The drawer toggle gets the first chance at the item, which handles the home button; the
    // superclass sees the item only if the toggle did not consume it.
    return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
      || super.onOptionsItemSelected(item);
  }

  /**
   * The company fragment gets onVisible and onHidden rather than connection calls, mirrored in
   * onClientConnectionLost. Fragments not yet set through the setters are skipped.
   */
  @Override
  protected void onClientConnected() {
    super.onClientConnected();

    if (conversationsFragment != null) {
      conversationsFragment.onConnected();
    }
    if (companyFragment != null) {
      companyFragment.onVisible();
    }
    if (myGroupsFragment != null) {
      myGroupsFragment.onConnected();
    }
  }

  @Override
  protected void onClientConnectionLost() {
    super.onClientConnectionLost();

    if (conversationsFragment != null) {
      conversationsFragment.onDisconnected();
    }
    if (companyFragment != null) {
      companyFragment.onHidden();
    }
    if (myGroupsFragment != null) {
      myGroupsFragment.onConnectionLost();
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    if (drawerToggle != null) {
      // After state restore, this makes the toolbar's drawer indicator match whether the drawer
      // was restored open or closed.
      drawerToggle.syncState();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Pass any configuration change to the drawer toggle.
    if (drawerToggle != null) {
      drawerToggle.onConfigurationChanged(newConfig);
    }
  }

  @Override
  public void onDestroy() {
    // Removes the listener instance registered in setupViews.
    preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    super.onDestroy();
  }

  /**
   * Stores the target that onClientConnected and onClientConnectionLost notify; a null argument
   * stops those notifications.
   */
  public void setConversationsFragment(ConversationsFragmentListener listener) {
    conversationsFragment = listener;
  }

  public void setCompanyFragment(FragmentVisibilityController listener) {
    companyFragment = listener;
  }

  public void setMyGroupsFragment(PublicGroupsActions actions) {
    myGroupsFragment = actions;
  }

  /**
   * On first launch, mark the app as launched and the welcome screen as displayed.
   */
  protected void markFirstLaunch() {
    // The check goes through session, while both flags are written directly into the
    // ChimePreferences file. apply() commits asynchronously.
    if (!session.isAppAlreadyLaunched()) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean("app_already_launched", true);
      editor.putBoolean("welcome_screen_dialog_displayed", true);

      editor.apply();
    }
  }

  /**
   * If the app was opened from a notification, clear out the rooms that have notifications.
   */
  protected void handleNotificationIntent(Intent intent) {
    // The extra defaults to false, so only intents that explicitly carry
    // OPEN_FROM_NOTIFICATION=true clear the rooms.
    if (intent.getBooleanExtra("OPEN_FROM_NOTIFICATION", false)) {
      BroadcastSender.clearRooms(this);
    }
  }


  /**
   * Order matters. Sync observers come first so the first-sync dialog appears at once.
   * setupAnalytics reads dataExportMode, so that field is set before it. The receiver is created
   * last and is registered later, in onResume.
   */
  protected void initialize() {
    this.setupSyncObservers();
    this.setupViews();
    dataExportMode = PreferenceUtils.getDataExportMode(this);
    this.setupAnalytics();

    syncReceiver = new SyncProgressReceiver(this);
  }

  protected void setupSyncObservers() {
    // The dialog is always created so onFirstSyncCheck can cancel it later, but it is shown only
    // if the first sync has not finished.
    firstSyncDialog = createSyncDialog();
    if (!new SyncUtils(this).isSyncComplete()) {
      firstSyncDialog.show();
    }

    // Setup sync status observers
    ConversationUris conversationUris = new ConversationUris(getApplicationContext());
    // Each authority gets its own runnable and callback pair: conversation sync drives the
    // CONVERSATIONS tab spinner and roster sync drives the COMPANY tab spinner.
    TabVisibilityRunnable conversationTabVisibility = new TabVisibilityRunnable(this, ChimeTab.CONVERSATIONS);
    SyncStatusCallback conversationCallback = new SyncStatusCallback(this, conversationTabVisibility);
    // Watches active-sync changes for this account and the conversation authority, and reports
    // them to conversationCallback.
    conversationsSyncObserver = new SyncStatusWatcher(
      AccountUtils.getAccount(this), conversationUris.getAuthority(), conversationCallback);

    RosterUris rosterUris = new RosterUris(getApplicationContext());
    TabVisibilityRunnable companyTabVisibility = new TabVisibilityRunnable(this, ChimeTab.COMPANY);
    SyncStatusCallback companyCallback = new SyncStatusCallback(this, companyTabVisibility);
    companySyncObserver = new SyncStatusWatcher(
      AccountUtils.getAccount(this), rosterUris.getAuthority(), companyCallback);
  }


  protected void setupViews() {
    //Setup main view
    setContentView(R.layout.activity_main);

    //Setup Tabs
    MainTabsPagerAdapter adapter = new MainTabsPagerAdapter(this);
    viewPager = (ViewPager) findViewById(R.id.main_activity_view_pager);
    // Keeps every other page alive offscreen, so switching tabs never recreates fragments; for
    // example, with four tabs the limit is 3.
    viewPager.setOffscreenPageLimit(ChimeTab.values().length - 1);
    viewPager.setAdapter(adapter);

    tabLayout = (TabLayout) findViewById(R.id.main_activity_sliding_tab_layout);
    // Creates one tab per adapter page; the loop below replaces each tab's content with the
    // adapter's custom view.
    tabLayout.setupWithViewPager(viewPager);
    ImageView conversationsIcon = null;
    ImageView companyIcon = null;
    ImageView myGroupsIcon = null;
    ImageView publicGroupsIcon = null;
    // For each page index, the adapter's custom view becomes the tab. Page 0 starts selected at
    // full opacity and the others at 0.7, the same values TabPageChangeListener applies later.
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      View tabView = adapter.createTabView(i);
      ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
      // Makes the custom view fill the whole tab.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      tabView.setLayoutParams(params);
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      tab.setCustomView(tabView);
      // The custom view receives the touches, so its click listener forwards them to tab.select()
      // to switch pages.
      tabView.setOnClickListener(new TabClickListener(tab));
      if (i == 0) {
        tabView.setSelected(true);
        tabIcon.setAlpha(1f);
      } else {
        tabIcon.setAlpha(0.7f);
      }
      // Icons are matched to pages by enum ordinal, so page order must follow ChimeTab declaration
      // order; all four must be found because onPageSelected sets alpha on each of them.
      if (ChimeTab.CONVERSATIONS.ordinal() == i) {
        conversationsIcon = tabIcon;
      } else if (ChimeTab.COMPANY.ordinal() == i) {
        companyIcon = tabIcon;
      } else if (ChimeTab.MY_GROUPS.ordinal() == i) {
        myGroupsIcon = tabIcon;
      } else if (ChimeTab.PUBLIC_GROUPS.ordinal() == i) {
        publicGroupsIcon = tabIcon;
      }
    }

    // Receives the four icons so that a page change can update both their opacity and currentTab.
    viewPager.addOnPageChangeListener(new TabPageChangeListener(this, conversationsIcon, companyIcon, myGroupsIcon, publicGroupsIcon));

    // Parent whose direct children findVisibleFab scans for floating action buttons.
    coordinatorLayout = (ViewGroup) findViewById(R.id.coordinator);

    //Set up toolbar
    Toolbar toolbar = (Toolbar) findViewById(R.id.chime_toolbar);
    setSupportActionBar(toolbar);

    // Enables the home button, which the drawer toggle intercepts in onOptionsItemSelected.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    //Set up Drawer
    drawerLayout = (DrawerLayout) findViewById(R.id.main_activity_drawer_layout);
    // Links the toolbar's navigation icon to the drawer; the two strings are accessibility
    // descriptions for the open and close actions.
    drawerToggle = new ActionBarDrawerToggle(
      this,
      drawerLayout,
      toolbar,
      R.string.main_activity_open_drawer_content_description_text,
      R.string.main_activity_close_drawer_content_description_text);
    // Lets the toggle follow drawer slides and animate its indicator.
    drawerLayout.setDrawerListener(drawerToggle);

    Account account = AccountUtils.getAccount(this);
    String userId = AccountUtils.getUserId(this);

    navigationView = (NavigationView) findViewById(R.id.main_activity_nav_view);
    // Drawer menu selections are handled by DrawerItemSelectedListener, which closes the drawer
    // after every selection.
    navigationView.setNavigationItemSelectedListener(new DrawerItemSelectedListener(this, account, drawerLayout));

    navHeaderView = navigationView.inflateHeaderView(R.layout.activity_main_nav_header);
    // Tapping the user block in the drawer header opens the profile intent built from session and
    // the stored user id.
    navHeaderView.findViewById(R.id.activity_main_drawer_user_info)
      .setOnClickListener(new UserInfoClickListener(this, session, userId));

    // Sets the initial visibility; later changes arrive through the preference listener registered
    // below.
    updateUpdateMenuItem();

    preferenceListener = new PreferenceChangeListener(this);
    // Paired with the unregister call in onDestroy.
    preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
  }

  protected void updateUpdateMenuItem() {
    // The update item is visible only while an optional update is available.
    // PreferenceChangeListener re-runs this when "optional_update_prompted" changes.
    boolean visible = UpdateCheckUtils.getInstance(this).isOptionalUpdateAvailable();
    navigationView.getMenu().findItem(R.id.main_activity_action_update).setVisible(visible);
  }

  /**
   * Without an account, the only effect is an error log. Otherwise, super properties are
   * registered only when the export mode is null or ON, while the current-user loader starts in
   * every mode.
   */
  protected void setupAnalytics() {
    Account account = AccountUtils.getAccount(this);

    if (account != null) {
      if (dataExportMode == null || dataExportMode == IdentityOAuthCredential.DataExportMode.ON) {
        JSONObject superProperties = null;
        // The returned object is kept because superProperties starts as null and addJsonProperty
        // supplies the object that later properties are added to.
        superProperties = cleanupHelper.addJsonProperty(superProperties, "$email", account.name);
        AppVersion version = PackageUtils.getAppVersion(this);
        if (version != null) {
          cleanupHelper.addJsonProperty(superProperties, "App Release", version.getVersionName());
        }
        cleanupHelper.registerSuperProperties(superProperties);
      }
      LoaderManager.LoaderCallbacks currentUserLoaderCallbacks = new CurrentUserLoaderCallbacks(this, cleanupHelper, logger, account);
      // Loader id 0; restartLoader discards any earlier loader with that id, so the current user
      // is queried again each time this runs.
      getLoaderManager().restartLoader(0, Bundle.EMPTY, currentUserLoaderCallbacks);
    } else {
      logger.error("MainActivity", "Account not available to set up Mixpanel.");
    }
  }

  /**
   * Called by TabPageChangeListener.onPageSelected whenever the pager settles on a new page.
   */
  protected void setCurrentTab(ChimeTab tab) {
    currentTab = tab;
    this.updateFab();
  }

  /**
   * Example: with one user on CONVERSATIONS or COMPANY, the invite button is shown. With one user
   * on MY_GROUPS, that tab's own button is shown. With two users on COMPANY, COMPANY's own button
   * is shown. Returns early before setupViews has created tabLayout.
   */
  private void updateFab() {
    if (tabLayout == null) {
      logger.debug("MainActivity", "Can't display the FAB without a slidingTabLayout.");
      return;
    }

    // show the FAB for the current tab, or "Invite People" if no other users have been added
    boolean isSingleUser = (session.getUserCount() == 1);
    boolean isMyInboxTab = (currentTab == ChimeTab.COMPANY || currentTab == ChimeTab.CONVERSATIONS);
    int fabId = (isSingleUser && isMyInboxTab) ? R.id.main_activity_invite_button : currentTab.getFabResId();

    showFab(fabId);
  }

  /**
   * A tag_view_shrunk tag identical to Boolean.FALSE marks a button as fully shown; a missing tag
   * does not match. If the target is already full size, only its handler is reattached. Otherwise
   * the visible button shrinks first and the target expands after it.
   */
  private void showFab(final int fabId) {
    final FloatingActionButton fab = (FloatingActionButton) findViewById(fabId);
    if (fab.getTag(R.id.tag_view_shrunk) == Boolean.FALSE) {
      // fab is already at full size. Don't go through the whole rigmarole.
      this.attachFab(fab);
      logger.debug("MainActivity", "Requested FAB is already visible. Not replacing.");
      return;
    }

    // The same short duration is used for both the shrink and the expand.
    final long duration = getResources().getInteger(R.integer.short_duration);
    Runnable revealNewFab = new Runnable() {
      @Override
      public void run() {
        ViewAnimations.expand(fab, duration, new Runnable() {
          @Override
          public void run() {
            // The visible button is looked up again after the expand finishes, and that result is
            // raised above its siblings and handed to the current fragment.
            FloatingActionButton fab = findVisibleFab();
            if (fab != null) fab.bringToFront();
            attachFab(fab);
          }
        });
      }
    };

    FloatingActionButton existingFab = findVisibleFab();
    if (existingFab != null) {
      ViewAnimations.shrink(existingFab, duration, revealNewFab);
    } else {
      // With no button currently visible, the expand starts at once without a shrink step.
      revealNewFab.run();
    }
  }

  private void attachFab(FloatingActionButton fab) {
    // Gets the fragment at the current tab's page index from the adapter. Only fragments
    // implementing FloatingActionButtonHandler are given the button.
    Fragment fragment = (Fragment) ((MainTabsPagerAdapter) viewPager.getAdapter()).instantiateItem(viewPager, currentTab.ordinal());
    if (fragment instanceof FloatingActionButtonHandler) {
      ((FloatingActionButtonHandler) fragment).onFloatingActionButtonClick(fab);
    }
  }

  /**
   * Returns the first direct child of coordinatorLayout that is a floating action button tagged as
   * not shrunk, or null. Nested views are not searched.
   */
  private FloatingActionButton findVisibleFab() {
    for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {
      View child = coordinatorLayout.getChildAt(i);
      if ((child instanceof FloatingActionButton) && (child.getTag(R.id.tag_view_shrunk) == Boolean.FALSE)) {
        return (FloatingActionButton) child;
      }
    }
    return null;
  }

  /**
   * Indeterminate and not cancelable, so the user cannot dismiss it; only onFirstSyncCheck closes
   * it.
   */
  protected ProgressDialog createSyncDialog() {
    ProgressDialog progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);

    progressDialog.setTitle(this.getResourceString(R.string.main_activity_first_sync_progress_dialog_title_text));
    progressDialog.setMessage(this.getResourceString(R.string.main_activity_first_sync_progress_dialog_message_text));

    return progressDialog;
  }

  /**
   * Runs on resume, on every sync progress broadcast and after each sync state change. Once sync
   * is complete, every call cancels the dialog if it is showing and asks for onboarding; the
   * session flag inside showInviteOnboarding keeps that screen to one time.
   */
  protected void onFirstSyncCheck() {
    // Check if the first run has been completed, and dismiss Progress Dialog
    //Check if sync is complete.
    if (setupHelper.isSyncComplete()) {
      if (firstSyncDialog != null && firstSyncDialog.isShowing()) {
        firstSyncDialog.cancel();
      }
      // Once the first sync is complete, display invite onboarding if needed.
      this.showInviteOnboarding();
    }
  }

  /**
   * Polls the current active state of both authorities; INVISIBLE hides a spinner but keeps its
   * layout space, so tab widths do not change.
   */
  protected void updateSyncIndicators() {
    if (tabLayout != null) {
      Account account = AccountUtils.getAccount(this);
      if (account != null) {
        ConversationUris conversationUris = new ConversationUris(getApplicationContext());
        RosterUris rosterUris = new RosterUris(getApplicationContext());

        boolean companySyncActive = ContentResolver.isSyncActive(account, rosterUris.getAuthority());
        boolean conversationSyncActive = ContentResolver.isSyncActive(account, conversationUris.getAuthority());

        this.setTabLoadingVisibility(ChimeTab.COMPANY, companySyncActive ? View.VISIBLE : View.INVISIBLE);
        this.setTabLoadingVisibility(ChimeTab.CONVERSATIONS, conversationSyncActive ? View.VISIBLE : View.INVISIBLE);
      }
    }
  }

  protected void setTabLoadingVisibility(ChimeTab tab, int visibility) {
    // Finds the tab whose view tag equals the ChimeTab value; if none matches, only an error is
    // logged and nothing changes.
    View tabView = tabLayout.findViewWithTag(tab);
    if (tabView != null) {
      View loadingProgress = tabView.findViewById(R.id.load_progress);
      loadingProgress.setVisibility(visibility);
    } else {
      logger.error("MainActivity", "Can't locate the tab for " + tab);
    }
  }

  /**
   * Auto-open the invite onboarding screen if the current user is the only user and it has not been shown yet.
   * This is only called when sync is complete.
   */
  void showInviteOnboarding() {
    // Example: a count of 1 with the flag false launches ConversationActivity in invite-only mode;
    // a count of 2, or a flag already true, does nothing.
    int userCount = session.getUserCount();
    boolean firstUserInviteCtaDisplayed = session.isFirstUserInviteCtaDisplayed();

    // if we're the only one in the inbox and the invite screen has not been displayed yet
    if (userCount == 1 && !firstUserInviteCtaDisplayed) {
      // The flag is set before the activity starts, so repeated sync checks do not open the screen
      // again.
      session.setFirstUserInviteCtaDisplayed(true);
      Intent intent = new Intent(this, ConversationActivity.class);
      intent.putExtra("INVITE_ONLY", true);
      startActivity(intent);
    }
  }



  /**
   * Loads the user's avatar into the drawer header, using the header avatar dimension as both
   * width and height.
   */
  protected void loadAvatar(UserEntity chimeUser) {
    ImageView avatar = (ImageView) navHeaderView.findViewById(R.id.activity_main_nav_header_avatar);
    float imageSize = getResources().getDimension(R.dimen.main_activity_nav_header_avatar_size);
    ParticipantUtils.loadAvatar(
      this,
      avatar,
      chimeUser,
      false,
      2,
      false,
      imageSize,
      imageSize);
  }

  /**
   * Skipped when the user or the avatar is null, which leaves the existing background in place.
   * The current drawable serves as placeholder, so the old image stays visible until the blurred
   * one arrives.
   */
  protected void loadAvatarBackground(UserEntity chimeUser) {
    if (chimeUser != null && chimeUser.avatar != null) {
      ImageView backgroundImage = (ImageView) navHeaderView.findViewById(R.id.activity_main_drawer_avatar_background);
      Glide.with(this).load(chimeUser.avatar).asBitmap()
        .transform(new BitmapTransformation[]{new AvatarBlurTransformation(this)})
        .placeholder(backgroundImage.getDrawable())
        .into(new MainActivity.BlurredAvatarTarget(this, backgroundImage));
    }
  }

  /**
   * Uses the same display-name call as the toolbar fallback in updateToolbar.
   */
  protected void setNavTitle(UserEntity chimeUser) {
    TextView title = (TextView) navHeaderView.findViewById(R.id.activity_main_nav_header_title);
    title.setText(ParticipantUtils.getDisplayName(this, chimeUser, false, false));
  }

  /**
   * Shows the user's email under the name in the drawer header.
   */
  protected void setNavSubtitle(UserEntity chimeUser) {
    TextView subtitle = (TextView) navHeaderView.findViewById(R.id.activity_main_nav_header_subtitle);
    subtitle.setText(chimeUser.email);
  }

  @Override
  public void onBackPressed() {
    // Back closes an open drawer first; only a back press with the drawer closed reaches the
    // default handling.
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Shows the blurred bitmap at the alpha from blur_image_alpha. It keeps only the application
   * context, so the target holds no reference to the activity.
   */
  private static class BlurredAvatarTarget extends BitmapImageViewTarget {
    private final Context appContext;

    public BlurredAvatarTarget(Context context, ImageView avatarBackground) {
      super(avatarBackground);
      this.appContext = context.getApplicationContext();
    }

    @Override
    protected void setResource(Bitmap bitmap) {
      BitmapDrawable blurredAvatarBackground = new BitmapDrawable(appContext.getResources(), bitmap);
      blurredAvatarBackground.setAlpha(appContext.getResources().getInteger(R.integer.blur_image_alpha));
      view.setImageDrawable(blurredAvatarBackground);
    }
  }

  /**
   * Center-crops the avatar to the target size first, then blurs the cropped bitmap with the
   * radius from avatar_background_blur_radius.
   */
  private static class AvatarBlurTransformation extends CenterCrop {
    private final Context appContext;

    public AvatarBlurTransformation(Context context) {
      super(context);
      this.appContext = context.getApplicationContext();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
      Bitmap cropped = super.transform(pool, toTransform, outWidth, outHeight);
      Bitmap outBitmap = BitmapBlur.blurBitmap(appContext, cropped,
        appContext.getResources().getInteger(R.integer.avatar_background_blur_radius));
      return outBitmap;
    }

    /**
     * Glide uses this id in its cache key, so every instance shares cached results for the same
     * source.
     */
    @Override
    public String getId() {
      return "blurred_avatar_bg";
    }
  }

  /**
   * Forwards clicks on a custom tab view to its TabLayout tab.
   */
  private static class TabClickListener implements View.OnClickListener {
    private final TabLayout.Tab tab;

    public TabClickListener(TabLayout.Tab tab) {
      this.tab = tab;
    }

    @Override
    public void onClick(View v) {
      tab.select();
    }
  }

  /**
   * Queries the users URI for rows with logged_in_user=1 and uses only the first row. That row
   * fills the toolbar and drawer header, then the analytics profile.
   */
  protected static class CurrentUserLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    private MainActivity activity;
    private MixpanelTracker peopleTracker;
    private Logger2 analytics;
    private Account account;

    public CurrentUserLoaderCallbacks(MainActivity activity, MixpanelTracker peopleTracker, Logger2 analytics, Account account) {
      this.activity = activity;
      this.peopleTracker = peopleTracker;
      this.analytics = analytics;
      this.account = account;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      analytics.debug("MainActivity", "GetCurrentUserLoaderCallbacks onCreateLoader");
      return new CursorLoader(
        activity,
        UriUtils.getUsersUri(activity),
        null,
        "logged_in_user=1",
        null,
        null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
      loadUser(loader, (Cursor) cursor);
    }

    public void loadUser(Loader<Cursor> loader, Cursor cursor) {
      analytics.debug("MainActivity", "GetCurrentUserLoaderCallbacks onLoadFinished");

      // A null cursor or an empty result leaves the toolbar, drawer and profile unchanged.
      if (cursor == null || !cursor.moveToFirst()) {
        analytics.debug("MainActivity", "GetCurrentUserLoaderCallbacks onLoadFinished: Cursor null or empty");
        return;
      }

      UserEntity chimeUser = ParticipantUtils.toChimeUser(cursor);

      updateToolbar(chimeUser);

      setUserProperties(chimeUser);
    }

    @Override
    public void onLoaderReset(Loader loader) {
      analytics.debug("MainActivity", "GetCurrentUserLoaderCallbacks onLoaderReset");
    }

    private void setUserProperties(UserEntity chimeUser) {
      peopleTracker.identify(chimeUser.externalId);
      // "$created" is set to the formatted current time on each load.
      peopleTracker.setPeopleStringProperty("$created", TimeFormatUtils.formatDateTime(activity, System.currentTimeMillis(), true));
      // Name and email are sent only when the export mode is null or ON; phone, title and the
      // remaining properties are sent in every mode.
      if (activity.dataExportMode == null || activity.dataExportMode == IdentityOAuthCredential.DataExportMode.ON) {
        peopleTracker.setPeopleProperty("$first_name", (Object) chimeUser.givenName);
        peopleTracker.setPeopleProperty("$last_name", (Object) chimeUser.familyName);
        peopleTracker.setPeopleProperty("$email", (Object) chimeUser.email);
      }
      peopleTracker.setPeopleProperty("$phone", (Object) chimeUser.mobilePhoneNumber);
      peopleTracker.setPeopleProperty("Title", (Object) chimeUser.title);
      peopleTracker.appendToPeopleList("Apps", "android");
      // Both counters are set to "0" on every load.
      peopleTracker.setPeopleStringProperty("Invites Sent", "0");
      peopleTracker.setPeopleStringProperty("Messages Sent", "0");

      // From Lollipop on, all supported ABIs are joined; older devices join CPU_ABI and CPU_ABI2,
      // giving a value such as "armeabi-v7a,armeabi".
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        setAbis(Joiner.on(",").join(Build.SUPPORTED_ABIS));
      } else {
        // noinspection deprecation
        setAbis(Joiner.on(",").join(ImmutableList.of(Build.CPU_ABI, Build.CPU_ABI2)));
      }
    }

    /**
     * An empty or null list is not sent.
     */
    private void setAbis(String abis) {
      if (!Strings.isNullOrEmpty(abis)) {
        peopleTracker.setPeopleProperty("Android ABIs", (Object) abis);
      }
    }

    /**
     * Installs the toolbar as the action bar if none is set, and hides the default title so the
     * toolbar's own title and subtitle show.
     */
    private void updateToolbar(UserEntity chimeUser) {
      Toolbar toolbar = (Toolbar) activity.findViewById(R.id.chime_toolbar);

      if (activity.getSupportActionBar() == null) {
        activity.setSupportActionBar(toolbar);
      }
      activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

      ApplicationInfo applicationInfo = activity.getApplicationInfo();
      // The title is the app label when application info is available; otherwise it is the user's
      // display name.
      String toolbarTitle = (applicationInfo != null)
              ? activity.getResourceString(activity.getApplicationInfo().labelRes)
              : ParticipantUtils.getDisplayName(activity, chimeUser, false, false);
      toolbar.setTitle(toolbarTitle);

      String organizationName = activity.session.getOrganizationName();
      // The subtitle is the organization name, falling back to the formatted account name when
      // that is null or empty.
      String subTitle = (Strings.isNullOrEmpty(organizationName)) ?
              AccountUtils.formatAccountName(account) : organizationName;
      toolbar.setSubtitle(subTitle);

      // The drawer header is filled from the same user row after the toolbar.
      activity.loadAvatar(chimeUser);
      activity.loadAvatarBackground(chimeUser);
      activity.setNavTitle(chimeUser);
      activity.setNavSubtitle(chimeUser);
    }
  }


  /**
   * Reacts only to the "optional_update_prompted" key; every other preference change is ignored.
   */
  private static class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final MainActivity mainActivity;

    public PreferenceChangeListener(MainActivity mainActivity) {
      this.mainActivity = mainActivity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
      if ("optional_update_prompted".equals(s)) {
        mainActivity.updateUpdateMenuItem();
      }
    }
  }


  /**
   * One instance per tab is reused for every status change, and visible holds the latest reported
   * value. If two changes are queued before run(), both runs apply that latest value.
   */
  protected static class TabVisibilityRunnable implements Runnable {
    private boolean visible;
    private final MainActivity activity;
    private final ChimeTab tab;

    public TabVisibilityRunnable(MainActivity activity, ChimeTab tab) {
      this.activity = activity;
      this.tab = tab;
    }

    public void setVisible(boolean visible) {
      this.visible = visible;
    }

    /**
     * Besides the spinner, each sync state change re-checks whether the first sync has finished.
     */
    @Override
    public void run() {
      int visibility = (visible) ? View.VISIBLE : View.INVISIBLE;
      activity.setTabLoadingVisibility(tab, visibility);
      // Check whether the first sync has completed.
      activity.onFirstSyncCheck();
    }
  }

  protected static class SyncStatusCallback implements SyncStatusWatcher.SyncListener {
    private MainActivity activity;
    private TabVisibilityRunnable visibilityRunnable;

    public SyncStatusCallback(MainActivity activity, TabVisibilityRunnable visibilityRunnable) {
      this.activity = activity;
      this.visibilityRunnable = visibilityRunnable;
    }

    @Override
    public void onSyncActiveChanged(boolean isSyncActive) {
      // Tab views are updated on the UI thread.
      visibilityRunnable.setVisible(isSyncActive);
      // runOnUiThread runs the runnable immediately when already on the UI thread and posts it
      // otherwise.
      activity.runOnUiThread(visibilityRunnable);
    }
  }

  /**
   * The intent's contents are ignored; any SYNC_PROGRESS_UPDATE broadcast triggers the first-sync
   * check.
   */
  protected static class SyncProgressReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    public SyncProgressReceiver(MainActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      activity.onFirstSyncCheck();
    }
  }

  /**
   * Maps a page position to ChimeTab through values()[position] and dims every icon except the
   * selected one to 0.7.
   */
  protected static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    private MainActivity activity;
    private ImageView conversationsIcon;
    private ImageView companyIcon;
    private ImageView myGroupsIcon;
    private ImageView publicGroupsIcon;

    public TabPageChangeListener(MainActivity activity, ImageView conversationsIcon, ImageView companyIcon, ImageView myGroupsIcon, ImageView publicGroupsIcon) {
      this.activity = activity;
      this.conversationsIcon = conversationsIcon;
      this.companyIcon = companyIcon;
      this.myGroupsIcon = myGroupsIcon;
      this.publicGroupsIcon = publicGroupsIcon;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
      activity.setCurrentTab(ChimeTab.values()[position]);
      conversationsIcon.setAlpha(ChimeTab.CONVERSATIONS.ordinal() == position ? 1.0f : 0.7f);
      companyIcon.setAlpha(ChimeTab.COMPANY.ordinal() == position ? 1.0f : 0.7f);
      myGroupsIcon.setAlpha(ChimeTab.MY_GROUPS.ordinal() == position ? 1.0f : 0.7f);
      publicGroupsIcon.setAlpha(ChimeTab.PUBLIC_GROUPS.ordinal() == position ? 1.0f : 0.7f);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }
  }

  /**
   * Builds the profile intent from the preferences helper and the string passed in, which is the
   * user id supplied by setupViews.
   */
  protected static class UserInfoClickListener implements View.OnClickListener {
    private Activity activity;
    private AppPreferences userInfoHelper;
    private String userEmail;
    public UserInfoClickListener(Activity activity, AppPreferences userInfoHelper, String userEmail) {
      this.activity = activity;
      this.userEmail = userEmail;
      this.userInfoHelper = userInfoHelper;
    }

    @Override
    public void onClick(View v) {
      Intent intent = IntentUtils.createProfileIntentForUser(activity, userInfoHelper, userEmail);
      activity.startActivity(intent);
    }
  }

  /**
   * Handles drawer menu actions. The account name goes into the feedback email subject.
   */
  private static class DrawerItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
    private final MainActivity activity;
    private final Account account;
    private final DrawerLayout drawerLayout;
    private final SignOutProgressDialog tracker;

    public DrawerItemSelectedListener(MainActivity activity, Account account, DrawerLayout drawerLayout) {
      this.activity = activity;
      this.account = account;
      this.drawerLayout = drawerLayout;
      this.tracker = new SignOutProgressDialog(activity);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
      switch (menuItem.getItemId()) {
        case R.id.main_activity_action_invite_to_chime:
          Intent createIntent = IntentUtils.createInviteOnlyConversationIntent(activity);
          activity.startActivity(createIntent);
          break;
        case R.id.main_activity_action_update:
          openUpdate();
          break;
        case R.id.main_activity_action_settings:
          openSettings();
          break;
        case R.id.main_activity_action_send_feedback:
          sendFeedback();
          break;
        case R.id.main_activity_action_about:
          activity.startActivity(new Intent(activity, AboutActivity.class));
          break;
        default:
          break;
      }
      // The drawer closes after every selection, including unrecognized ids.
      drawerLayout.closeDrawer(GravityCompat.START);
      // Returning false keeps NavigationView from marking the item as checked.
      return false;
    }

    private void openUpdate() {
      UpdateCheckUtils checker = UpdateCheckUtils.getInstance(activity);
      // The intent is built with whether an optional update is currently available.
      Intent intent = IntentUtils.createUpdateIntent(activity, checker.isOptionalUpdateAvailable());
      activity.startActivity(intent);
    }

    private void openSettings() {
      Intent settingsIntent = new Intent(activity, SettingsActivity.class);
      activity.startActivity(settingsIntent);
    }

    /**
     * The subject includes the account name. The body has three lines, separated by the system
     * line separator: app version and build, Android release, and device model. The chooser lets
     * the user pick the mail app.
     */
    private void sendFeedback() {
      AppVersion version = PackageUtils.getAppVersion(activity);
      String separator = System.getProperty("line.separator");
      Intent feedbackIntent = IntentUtils.createMailtoIntent("support@helpdesk.example",
        activity.getString(R.string.main_activity_email_intent_subject_text_format, account.name),
        activity.getString(R.string.chime_version_text_format, version.getVersionName(), String.valueOf(version.getVersionCode()), activity.getString(R.string.app_name)) +
          separator +
          activity.getString(R.string.main_activity_email_intent_android_version_text_format, Build.VERSION.RELEASE) +
          separator +
          activity.getString(R.string.main_activity_email_intent_device_text_format, Build.MODEL));
      activity.startActivity(Intent.createChooser(feedbackIntent,
        activity.getString(R.string.main_activity_menu_action_feedback_text)));
    }
  }
}
