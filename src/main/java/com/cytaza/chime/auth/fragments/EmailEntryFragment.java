/*
 * Runs the email sign-in screen. After a short delay it reveals its views with a fade, plus a
 * slide on Lollipop and later; before KitKat it only waits. Then it shows a welcome dialog at most
 * once and enables the email field. onActivityCreated injects the tracker, finds the views and
 * wires the listeners. Submit becomes active only while the text matches the platform email
 * pattern, and a submission goes through JiverEmailWarning, which decides whether to show progress
 * and run a LoginTask. Two observers, attached only while resumed, undo the progress state, report
 * failures and log an analytics event. A layout listener fades the description out while the soft
 * keyboard takes up screen height.
 */
package com.cytaza.chime.auth.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.cytaza.chime.auth.R;
import com.cytaza.chime.auth.activities.ChimeAuthActivity;
import com.cytaza.chime.auth.state.AuthCredentialNotifier;
import com.cytaza.chime.auth.state.AuthTokenNotifier;
import com.cytaza.chime.auth.task.LoginTask;
import com.cytaza.chime.auth.ui.WelcomeDialog;
import com.cytaza.chime.auth.utils.JiverEmailWarning;
import com.cytaza.chime.auth.utils.LinkTextUtils;
import com.cytaza.chime.common.ads.AdStateObservable;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.common.store.ViewAnimations;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EmailEntryFragment extends Fragment {
    protected Button submitButton;
    protected TextView description;
    protected TextView tosText;
    protected EditText emailInput;
    protected ProgressBar progressBar;
    /**
     * Package-private so EmailEntryFragment_MembersInjector, in the same package, can assign it
     * during getComponent().inject(this).
     */
    MixpanelTracker analytics;
    protected InputMethodManager inputMethodManager;
    /**
     * Replaced by a new LoginTask when execute throws IllegalStateException in submitEmail.
     */
    protected LoginTask emailTask;
    protected SubmitFailureObserver submitFailureObserver;
    protected GeneralFailureObserver generalFailureObserver;
    protected ViewLoginObserver viewLoginObserver;
    /**
     * Built lazily by getComponent and then kept for the fragment's lifetime.
     */
    private EmailEntryComponent component;
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // no-op
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // every time text is changed, determine if email is valid and enable/disable submit button
            String email = editable.toString();
            submitButton.setEnabled(isValidEmail(email));
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            submitEmail();
        }
    };
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            boolean handled = false;
            // IME_NULL is the action id set on emailInput, so pressing the key clicks submit only
            // while the address is valid. Returning false otherwise leaves the key to the field's
            // default handling.
            if (i == EditorInfo.IME_NULL && submitButton.isEnabled()) {
                submitButton.performClick();
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_email_entry, container, false);
        // shortDuration is the delay before the reveal or dialog; longDuration is how long the
        // transition set runs.
        final int shortDuration = getResources().getInteger(R.integer.short_duration);
        final int longDuration = getResources().getInteger(R.integer.long_duration);
        // On KitKat and later the welcome dialog waits for the reveal transition to end; earlier
        // versions show it after the same delay with no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Gathered now so the delayed runnable can switch each one to VISIBLE inside the
            // transition.
            final List<View> views = LinkTextUtils.getAllChildViews(root);

            // on delay, begin delayed transition
            root.postDelayed(new Runnable() {
                @TargetApi(Build.VERSION_CODES.KITKAT)
                @Override
                public void run() {
                    TransitionSet transitionSet = new TransitionSet();
                    transitionSet.setDuration(longDuration);
                    transitionSet.addTransition(new Fade(Fade.IN));
                    // When the reveal ends, this listener calls showWelcomeDialog, which is also
                    // what re-enables the email field.
                    transitionSet.addListener(new TransitionEndListener(getActivity()));
                    // Slide needs Lollipop; on KitKat only the fade runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Slide slideTransition = new Slide(Gravity.BOTTOM);
                        slideTransition.setInterpolator(new OvershootInterpolator(1));
                        transitionSet.addTransition(slideTransition);
                    }
                    // Must come before the visibility changes, so the framework records the hidden
                    // start state and animates to the visible end state.
                    TransitionManager.beginDelayedTransition(root, transitionSet);

                    for (View view : views) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }, shortDuration);
        } else {
            // on delay, show dialog
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWelcomeDialog(getActivity(), true);
                }
            }, shortDuration);
        }
        return root;
    }

    /**
     * Checks and then sets the stored flag, so the dialog appears at most once while the flag
     * stays in preferences. If the fragment has no activity, the dialog is skipped, but the email
     * field is still enabled.
     */
    private void showWelcomeDialog(Activity activity, boolean shouldAnimate) {
        if (activity != null && shouldShowWelcome(activity)) {
            new WelcomeDialog(activity, shouldAnimate).show();
            markWelcomeShown(activity);
        }
        // ensure email is enabled for input
        emailInput.setEnabled(true);
    }

    /**
     * A missing key reads as false, so the dialog shows until markWelcomeShown stores true.
     */
    protected boolean shouldShowWelcome(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return !preferences.getBoolean("welcome_screen_dialog_displayed", false);
    }

    protected void markWelcomeShown(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("welcome_screen_dialog_displayed", true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later shouldShowWelcome already sees true.
        edit.apply();
    }

    /**
     * Both welcome-flag helpers use this, so they read and write the same private preferences
     * file.
     */
    protected SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("ChimePreferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection must come first, so analytics is set before it is handed to ViewLoginObserver
        // below.
        getComponent().inject(this);
        // Created here but attached to the notifiers only in onResume.
        submitFailureObserver = new SubmitFailureObserver(this);
        generalFailureObserver = new GeneralFailureObserver(this);
        View rootView = getView();
        if (rootView != null) {
            submitButton = (Button) rootView.findViewById(R.id.submit_code_request_btn);
            description = (TextView) rootView.findViewById(R.id.fragment_code_request_description);
            tosText = (TextView) rootView.findViewById(R.id.tos_and_privacy_policy_links_text_view);
            emailInput = (EditText) rootView.findViewById(R.id.submit_code_request_input);
            progressBar = (ProgressBar) rootView.findViewById(R.id.submit_code_request_progress_bar);
        }

        Activity activity = getActivity();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        emailInput.addTextChangedListener(emailWatcher);
        // Using IME_NULL for both the option and the label's action id ties the custom key to the
        // check in editorActionListener.
        emailInput.setImeOptions(EditorInfo.IME_NULL);
        emailInput.setImeActionLabel(getString(R.string.email_entry_fragment_input_action_label), EditorInfo.IME_NULL);
        emailInput.setOnEditorActionListener(editorActionListener);
        // showWelcomeDialog turns it back on, whether or not the dialog actually appears.
        emailInput.setEnabled(false); // we disable input until transition completes

        emailInput.requestFocus();
        submitButton.setOnClickListener(clickListener);
        // Added to AdStateObservable below and removed in onDestroyView; it also unregisters
        // itself after its first update.
        viewLoginObserver = new ViewLoginObserver(analytics);
        emailTask = new LoginTask(activity);

        // enable clicking on links
        LinkTextUtils.setLegalLinks(activity, tosText);

        // register for notifications
        AdStateObservable.getInstance().addObserver(viewLoginObserver);

        // listen for global layout and modify views depending on size
        final View contentView = activity.findViewById(android.R.id.content);
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Resources resources = getResources();
        final int minKeyboardHeight = resources.getDimensionPixelSize(R.dimen.minimum_soft_keyboard_height);
        final int mediumDuration = resources.getInteger(R.integer.medium_duration);
        // Fires on every layout pass. The guard skips passes where either view is not yet placed
        // (top or bottom still 0) or is still animating.
        emailInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // wait until layout and animations completed
                if (emailInput.getTop() != 0 && description.getBottom() != 0 && emailInput.getAnimation() == null && description.getAnimation() == null) {
                    int contentHeight = contentView.getHeight();
                    Point point = new Point();
                    display.getSize(point);
                    int deviceHeight = point.y;
                    // Screen height minus the content height counts as keyboard height. For
                    // example, a 1920 px display with 1100 px of content gives 820; if that is
                    // above minimum_soft_keyboard_height, the description fades out.
                    int keyboardHeight = deviceHeight - contentHeight;
                    if (minKeyboardHeight < keyboardHeight) {
                        // soft keyboard is up, remove views that don't have enough room for
                        ViewAnimations.fadeOut(description, mediumDuration);
                    } else {
                        // soft keyboard is down, ensure items are set to visible
                        // description is visibility gone, set to visible
                        if (description.getVisibility() == View.GONE) {
                            ViewAnimations.fadeIn(description, mediumDuration);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the component on first call from the activity's ChimeAuthComponent and a fresh
     * module, then returns the cached one.
     */
    private EmailEntryComponent getComponent() {
        if (component == null) {
            component = DaggerEmailEntryComponent.builder()
                    .setComponent(ComponentUtils.getComponent(getActivity(), ChimeAuthActivity.ChimeAuthComponent.class))
                    .setModule(new EmailEntryModule())
                    .build();
        }
        return component;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers are attached only while resumed, so failures reported while paused show
        // nothing. onPause removes both.
        AuthCredentialNotifier.getInstance().addObserver(submitFailureObserver);
        AuthTokenNotifier.getInstance().addObserver(generalFailureObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        AuthCredentialNotifier.getInstance().deleteObserver(submitFailureObserver);
        AuthTokenNotifier.getInstance().deleteObserver(generalFailureObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdStateObservable.getInstance().deleteObserver(viewLoginObserver);
    }

    /**
     * Prefills the email from the activity's ACCOUNT_NAME extra when the fragment becomes visible.
     * This needs a view, because emailInput is found only after it exists. Setting the text fires
     * emailWatcher, which enables submit for a valid address.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            Intent intent = getActivity().getIntent();
            String account = intent.getStringExtra("ACCOUNT_NAME");
            if (!Strings.isNullOrEmpty(account)) {
                emailInput.setText(account);
            }
        }
    }

    private void submitEmail() {
        final String email = emailInput.getText().toString();
        // Only empty text is filtered here; the submit button's state already restricts clicks to
        // valid addresses.
        if (!TextUtils.isEmpty(email)) {
            final Context context = getActivity();
            Runnable emailAction = new Runnable() {
                @Override
                public void run() {
                    // execute the task
                    showProgress();
                    // If the current task throws IllegalStateException on execute, a new task
                    // built from the captured context runs the request instead. An exception from
                    // that second execute is not caught.
                    try {
                        emailTask.execute(email);
                    } catch (IllegalStateException e) {
                        emailTask = new LoginTask(context);
                        emailTask.execute(email);
                    }
                }
            };
            // The request is sent only when JiverEmailWarning runs emailAction.
            JiverEmailWarning.warnJiverEmail(context, email, emailAction);
        }
    }

    /**
     * Null or empty input returns false before the pattern is tried.
     */
    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Locks input and hides the keyboard while the request runs. hideProgress restores everything
     * but the keyboard.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);
        emailInput.setEnabled(false);
        inputMethodManager.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
    }

    private void hideProgress() {
        // INVISIBLE keeps the bar's layout space, so the views around it do not shift.
        progressBar.setVisibility(View.INVISIBLE);
        submitButton.setEnabled(true);
        emailInput.setEnabled(true);
    }

    /**
     * Passes null for the first property's object and reuses the returned object for the second.
     * For example, a result with no authType logs Response Type as "Error".
     */
    private void logSubmission(LoginTask.LoginResult result) {
        org.json.JSONObject object = analytics.addJsonProperty(null, "Submitted Email", result.email);

        // serialize the string type when authType is available, otherwise use error
        String authType = result.authType != null ? result.authType.value : "Error";
        object = analytics.addJsonProperty(object, "Response Type", authType);
        analytics.track("Login Submitted", object);
    }

    public interface EmailEntryComponent {
        void inject(EmailEntryFragment fragment);
    }

    /**
     * Holds the tracker given at construction, so it must be created after injection has set
     * analytics.
     */
    protected static class ViewLoginObserver implements Observer {
        private final MixpanelTracker analytics;

        public ViewLoginObserver(MixpanelTracker analytics) {
            this.analytics = analytics;
        }

        @Override
        public void update(Observable observable, Object data) {
            observable.deleteObserver(this); // only observe once
            analytics.track("View Login");
        }
    }

    /**
     * Handles token failures: shows a long toast, restores the inputs and logs the submission.
     */
    protected static class GeneralFailureObserver implements Observer {
        private Context context;
        private EmailEntryFragment fragment;

        public GeneralFailureObserver(EmailEntryFragment fragment) {
            // Captured once, so the toast uses the activity that was attached when
            // onActivityCreated built this observer.
            this.context = fragment.getActivity();
            this.fragment = fragment;
        }

        @Override
        public void update(Observable observable, Object data) {
            LoginTask.LoginResult result = (LoginTask.LoginResult) data;
            // show toast alert that we couldn't retrieve an auth code due to general failure
            Toast.makeText(context, context.getString(R.string.chime_auth_activity_general_failure), Toast.LENGTH_LONG).show();
            fragment.hideProgress();
            fragment.logSubmission(result);
        }
    }

    /**
     * Handles credential failures: re-enables input first, then chooses a snackbar message from
     * the result's authType.
     */
    protected static class SubmitFailureObserver implements Observer {
        private EmailEntryFragment fragment;

        public SubmitFailureObserver(EmailEntryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void update(Observable observable, Object data) {
            fragment.hideProgress();
            LoginTask.LoginResult result = (LoginTask.LoginResult) data;
            // PASSWORD and UNKNOWN share one message. Any other type shows no snackbar but is
            // still logged below.
            switch (result.authType) {
                case PASSWORD:
                    // if we are password type, we can be auth failure
                    showSnackbar(R.string.chime_auth_activity_daily_specific_failure);
                    break;
                case UNKNOWN:
                    showSnackbar(R.string.chime_auth_activity_daily_specific_failure);
                    break;
                case UNSUPPORTED:
                    showSnackbar(R.string.chime_auth_activity_unsupported_email_failure);
                    break;
                case BLACKLISTED:
                    showSnackbar(R.string.chime_auth_activity_blacklisted_email_failure);
                    break;
                default:
                    // no auth issues to report
                    break;
            }
            fragment.logSubmission(result);
        }

        /**
         * Skipped when the fragment is detached, because there is then no content view to anchor
         * the snackbar.
         */
        private void showSnackbar(int message) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                View rootView = activity.findViewById(android.R.id.content);
                Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Non-static so onTransitionEnd can call the fragment's showWelcomeDialog. Only the end
     * callback does anything.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected class TransitionEndListener implements Transition.TransitionListener {
        private Activity activity = null;

        public TransitionEndListener(Activity activity) {
            this.activity = activity;
        }

        public void onTransitionStart(Transition transition) { }

        public void onTransitionEnd(Transition transition) {
            showWelcomeDialog(activity, true);
        }

        public void onTransitionCancel(Transition transition) { }

        public void onTransitionPause(Transition transition) { }

        public void onTransitionResume(Transition transition) { }
    }

    /**
     * Has no bindings, but the builder still requires an instance before build succeeds.
     */
    public class EmailEntryModule {
    }
}
