/*
 * Routes asynchronous error broadcasts either to an in-app display or to a system notification.
 * onReceive builds an injection component and reads an AsyncError parcelable from the
 * "ASYNC_ERROR" extra. It drops the error when neither a detail nor a summary is present. If a
 * detail and a current activity both exist, it shows the error through AsyncErrorUtils; otherwise
 * it posts a notification. The notification path adds the title, body text, an optional content
 * intent, sound and vibration defaults from AppPreferences, and up to three actions. AsyncError
 * and its Action travel between components as Parcelables and are assembled with
 * AsyncError.Builder.
 */
package com.cytaza.chime.receivers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.R;
import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.AsyncErrorUtils;
import com.cytaza.chime.utils.OptionalParcelUtils;

/**
 * Listen for error events for asynchronous errors.
 */
public class AsyncErrorBroadcastReceiver extends BroadcastReceiver {

  /**
   * Filled in by the members injector during inject; it stays null until onReceive has called
   * getComponent(context).inject(this).
   */
  Logger2 logger;
  /**
   * Holds the sound and vibration switches that applyDefaults reads; it is injected together with
   * logger.
   */
  AppPreferences preferences;

  private AsyncErrorComponent component;

  /**
   * Builds the component lazily from the application's AppComponent and a module wrapping this
   * context, then caches it in the field so that repeated calls within one broadcast reuse the
   * same instance.
   */
  private AsyncErrorComponent getComponent(Context context) {
    if (component == null) {
      component = DaggerAsyncErrorBroadcastReceiverComponent.builder()
          .component(ComponentUtils.getComponent(context.getApplicationContext(), ChimeApplication.AppComponent.class))
          .module(new AsyncErrorModule(context))
          .build();
    }
    return component;
  }

  @SuppressWarnings("UnusedParameters")
  @Override public void onReceive(Context context, Intent intent) {
    // Injection must run before logger or preferences are used below.
    getComponent(context).inject(this);

    // The extra is unparcelled through AsyncError.CREATOR; a missing extra gives null, which
    // hasError rejects.
    AsyncError error = intent.getParcelableExtra("ASYNC_ERROR");
    if (!hasError(error)) {
      logger.debug("AsyncErrorBroadcastReceiver", "Received an intent without error details.");
      return;
    }

    ChimeApplication applicationContext = (ChimeApplication) context.getApplicationContext();
    Activity activity = applicationContext.getCurrentActivity();
    // Inline display needs both a detail and a current activity. For example, an error with only a
    // summary, or any error while no activity is current, goes to the notification instead.
    if (error.detail.isPresent() && activity != null) {
      AsyncErrorUtils.showAsyncError(activity, error);
    } else {
      showNotification(applicationContext, error);
    }
    // Release the component so it can be garbage collected.
    component = null;
  }

  /**
   * True only for a non-null error that carries a detail or a summary, which guarantees that
   * showNotification can always take one of them for its body text.
   */
  private boolean hasError(AsyncError error) {
    return error != null && (error.detail.isPresent() || error.summary.isPresent());
  }

  private void showNotification(Context context, AsyncError error) {
    // The body text is the summary when present and the detail otherwise; hasError has already
    // ensured one exists, so get() does not throw.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.ic_stat_chime_error_24dp)
        .setContentTitle(error.message)
        .setStyle(new NotificationCompat.BigTextStyle()
            .setBigContentTitle(error.message)
            .bigText(error.summary.or(error.detail).get()))
        .setShowWhen(true)
        .setAutoCancel(true);
    // After the base text, the optional content intent, user-chosen defaults and actions are
    // layered onto the same builder before it is posted.
    attachPendingIntent(context, builder, error);
    applyDefaults(context, builder);
    addAction(builder, error.secondaryAction);
    addAction(builder, error.tertiaryAction);
    // Actions appear in the order they are added, so the primary action comes after the secondary
    // and tertiary ones.
    addAction(builder, error.primaryAction);
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Every error uses the same id 57, so posting a new one replaces the earlier notification with
    // that id instead of stacking.
    notificationManager.notify(57, builder.build());
  }

  /**
   * Does nothing when the error has no content intent, and the notification then has no tap
   * target.
   */
  private void attachPendingIntent(Context context, NotificationCompat.Builder builder, AsyncError error) {
    if (error.contentIntent.isPresent()) {
      Intent in = error.contentIntent.get();
      // The copy keeps the detail but drops the summary and content intent, so the error stored in
      // the extra does not contain the intent it is attached to. The opened activity can read it
      // back under the same "ASYNC_ERROR" key.
      if (error.detail.isPresent()) {  // Add error extra
        in.putExtra("ASYNC_ERROR", new AsyncError.Builder(error)
            .summary(null)
            .contentIntent((Intent) null)
            .build());
      }
      // FLAG_CANCEL_CURRENT cancels any matching pending intent first, so the extras just added
      // replace those from an earlier error instead of being ignored.
      builder.setContentIntent(PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_CANCEL_CURRENT));
    }
  }

  /**
   * Combines the enabled flags; for example, with both preferences on the value is DEFAULT_SOUND |
   * DEFAULT_VIBRATE. With both off, setDefaults is skipped and the builder keeps its own setting.
   */
  private void applyDefaults(Context context, NotificationCompat.Builder builder) {
    int defaults = 0;
    if (preferences.isNotificationSoundEnabled()) {
      defaults |= Notification.DEFAULT_SOUND;
    }
    if (preferences.isNotificationVibrateEnabled()) {
      defaults |= Notification.DEFAULT_VIBRATE;
    }
    if (defaults != 0) {
      builder.setDefaults(defaults);
    }
  }

  /**
   * Absent actions are skipped; each present one is converted field by field into a
   * NotificationCompat action.
   */
  private void addAction(NotificationCompat.Builder builder, Optional<AsyncError.Action> action) {
    if (action.isPresent()) {
      AsyncError.Action actionData = action.get();
      NotificationCompat.Action pendingAction =
          new NotificationCompat.Action.Builder(actionData.icon, actionData.title, actionData.intent).build();
      builder.addAction(pendingAction);
    }
  }

  /**
   * Supplies this receiver's Context to the generated component through ContextModule.
   */
  public static class AsyncErrorModule extends ContextModule {
    public AsyncErrorModule(Context context) {
      super(context);
    }
  }

  /**
   * Implemented by DaggerAsyncErrorBroadcastReceiverComponent, which fills logger and preferences
   * on the receiver.
   */
  public interface AsyncErrorComponent {
    void inject(AsyncErrorBroadcastReceiver receiver);
  }

  /** Use builders to construct AsyncError instances. */
  public static class AsyncError implements Parcelable {

    /**
     * Always non-null when built through the Builder, because build checks it; the Parcel
     * constructor does not check it.
     */
    public final String message;
    public final Optional<String> detail;
    public final boolean dismissable;
    public final Optional<String> summary;
    public final Optional<Intent> contentIntent;
    public final Optional<Action> primaryAction;
    public final Optional<Action> secondaryAction;
    public final Optional<Action> tertiaryAction;

    private AsyncError(
        String message,
        Optional<String> detail,
        boolean dismissable,
        Optional<String> summary,
        Optional<Intent> contentIntent,
        Optional<Action> primaryAction,
        Optional<Action> secondaryAction,
        Optional<Action> tertiaryAction) {
      this.message = message;
      this.detail = detail;
      this.dismissable = dismissable;
      this.summary = summary;
      this.contentIntent = contentIntent;
      this.primaryAction = primaryAction;
      this.secondaryAction = secondaryAction;
      this.tertiaryAction = tertiaryAction;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, and changing either method
     * alone would misalign every later field.
     */
    private AsyncError(Parcel in) {
      message = in.readString();
      detail = OptionalParcelUtils.readOptionalString(in);
      dismissable = in.readInt() != 0;
      summary = OptionalParcelUtils.readOptionalString(in);
      contentIntent = OptionalParcelUtils.readOptionalParcelable(in, Intent.class);
      primaryAction = OptionalParcelUtils.readOptionalParcelable(in, Action.class);
      secondaryAction = OptionalParcelUtils.readOptionalParcelable(in, Action.class);
      tertiaryAction = OptionalParcelUtils.readOptionalParcelable(in, Action.class);
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(message);
      OptionalParcelUtils.writeOptionalString(dest, detail);
      // The flag is stored as 1 or 0, and the reader treats any non-zero int as true.
      dest.writeInt(dismissable ? 1 : 0);
      OptionalParcelUtils.writeOptionalString(dest, summary);
      OptionalParcelUtils.writeOptionalParcelable(dest, contentIntent);
      OptionalParcelUtils.writeOptionalParcelable(dest, primaryAction);
      OptionalParcelUtils.writeOptionalParcelable(dest, secondaryAction);
      OptionalParcelUtils.writeOptionalParcelable(dest, tertiaryAction);
    }

    /**
     * The Parcelable mechanism uses this static field to rebuild instances, as getParcelableExtra
     * does in onReceive.
     */
    public static final Creator<AsyncError> CREATOR = new Creator<AsyncError>() {
      @Override public AsyncError createFromParcel(Parcel source) {
        return new AsyncError(source);
      }

      @Override public AsyncError[] newArray(int size) {
        return new AsyncError[size];
      }
    };

    /**
     * Optional fields start absent, and the setters wrap their argument with fromNullable, so
     * passing null clears a field instead of failing.
     */
    public static class Builder {
      private String message;
      private Optional<String> detail = Optional.absent();
      private boolean dismissable;
      private Optional<String> summary = Optional.absent();
      private Optional<Intent> contentIntent = Optional.absent();
      private Optional<Action> primaryAction = Optional.absent();
      private Optional<Action> secondaryAction = Optional.absent();
      private Optional<Action> tertiaryAction = Optional.absent();

      public Builder() {
      }

      /**
       * Copies every field from an existing error so a caller can change only a few, as
       * attachPendingIntent does.
       */
      public Builder(AsyncError asyncError) {
        message = asyncError.message;
        detail = asyncError.detail;
        dismissable = asyncError.dismissable;
        summary = asyncError.summary;
        contentIntent = asyncError.contentIntent;
        primaryAction = asyncError.primaryAction;
        secondaryAction = asyncError.secondaryAction;
        tertiaryAction = asyncError.tertiaryAction;
      }

      public Builder message(String message) {
        this.message = message;
        return this;
      }

      public Builder detail(String detail) {
        this.detail = Optional.fromNullable(detail);
        return this;
      }

      @SuppressWarnings("SameParameterValue")
      public Builder dismissable(boolean dismissable) {
        this.dismissable = dismissable;
        return this;
      }

      public Builder summary(String summary) {
        this.summary = Optional.fromNullable(summary);
        return this;
      }

      public Builder contentIntent(Intent contentIntent) {
        this.contentIntent = Optional.fromNullable(contentIntent);
        return this;
      }

      public Builder primaryAction(Action action) {
        this.primaryAction = Optional.fromNullable(action);
        return this;
      }

      /**
       * Throws NullPointerException if message was never set; every other field may stay absent.
       */
      public AsyncError build() {
        return new AsyncError(
            Preconditions.checkNotNull(this.message),
            detail,
            dismissable,
            summary,
            contentIntent,
            primaryAction,
            secondaryAction,
            tertiaryAction);
      }
    }

    /**
     * A notification button: title and pending intent are required, and icon is passed unchanged
     * to NotificationCompat.Action.Builder.
     */
    public static class Action implements Parcelable {
      public final String title;
      public final PendingIntent intent;
      public final int icon;

      public Action(String title, PendingIntent intent, int icon) {
        this.title = Preconditions.checkNotNull(title);
        this.intent = Preconditions.checkNotNull(intent);
        this.icon = icon;
      }

      /**
       * Reads title, intent and icon in the order writeToParcel writes them; the PendingIntent
       * class loader lets the intent be unparcelled.
       */
      private Action(Parcel in) {
        title = in.readString();
        intent = in.readParcelable(PendingIntent.class.getClassLoader());
        icon = in.readInt();
      }

      @Override public int describeContents() {
        return 0;
      }

      @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeParcelable(intent, 0);
        dest.writeInt(icon);
      }

      public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override public Action createFromParcel(Parcel source) {
          return new Action(source);
        }

        @Override public Action[] newArray(int size) {
          return new Action[size];
        }
      };
    }
  }
}
