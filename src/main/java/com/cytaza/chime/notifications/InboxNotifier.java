package com.cytaza.chime.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.common.base.Strings;
import com.cytaza.chime.BroadcastActions;
import com.cytaza.chime.R;
import com.cytaza.chime.activities.ConversationActivity;
import com.cytaza.chime.activities.MainActivity;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.ConversationUris;
import com.cytaza.chime.common.store.CursorUtils;
import com.cytaza.chime.model.EntryPoint;
import com.cytaza.chime.receivers.AsyncErrorBroadcastReceiver;
import com.cytaza.chime.sdk.entity.UserEntity;
import com.cytaza.chime.utils.AppPreferences;
import com.cytaza.chime.utils.GlideImageUtils;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.NameFormatter;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.UpdateCheckUtils;

public class InboxNotifier {

    /**
     * Alternating wait and vibrate durations in milliseconds, the way Android reads vibrate
     * patterns. There is no initial delay, and the pattern totals 2000 ms.
     */
    protected static final long[] vibratePattern = {
            0, 200, 800,
            400, 500, 100
    };

    private final Context context;
    private final NotificationManager notificationManager;
    private final AlarmManager alarmManager;
    private final ContentResolver resolver;
    private final ConversationUris inboxUris;
    private final Logger2 logger;
    private final AppPreferences settings;
    private final UpdateCheckUtils connectivity;

    public InboxNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.resolver = context.getContentResolver();
        this.inboxUris = new ConversationUris(context);
        this.logger = new Logger2();
        this.settings = AppPreferences.getInstance(context);
        this.connectivity = UpdateCheckUtils.getInstance(context);
    }

    /**
     * Clears all notifications posted by the app.
     */
    public void clearNotifications() {
        notificationManager.cancelAll();
    }

    /**
     * Updates the app notifications, following the user's settings.
     */
    public void updateNotifications() {
        final AppPreferences.NotificationState notificationState = settings.getNotificationState();

        // Handle snoozing state, where we need to keep track of the alarm, and
        // ignore the rest
        if (!notificationState.notificationsEnabled) {
            // While snoozed, posted notifications are left as they are. Only an auto-resuming
            // snooze touches the alarm.
            if (notificationState.resumesAutomatically) {
                // AlarmManager.cancel removes alarms whose PendingIntent equals this one. This
                // keeps at most one snooze alarm, provided the helper builds an equal intent each
                // time.
                final PendingIntent pendingIntent = IntentUtils.createBroadcastPendingIntent(context);

                // Clear out existing alarms
                alarmManager.cancel(pendingIntent);

                // Set the new alarm, if needed
                final long snoozeUntil = settings.getSnoozeUntil();
                // A snooze end already in the past schedules nothing. RTC_WAKEUP fires at
                // wall-clock time and wakes the device.
                if (snoozeUntil > System.currentTimeMillis()) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, snoozeUntil, pendingIntent);
                }
            }

            // Skip out of the rest of the notification logic, because
            // we are snoozing
            return;
        }

        // A required update takes the place of the inbox notifications
        if (connectivity.isUpdateNecessary2()) {
            showUpdateRequired();
        } else {
            showInboxNotifications();
        }
    }

    /**
     * Directly shows the state of the Inbox as notifications (one if the count is 1,
     * multiple if greater than 1).  This code ignores if notifications are enabled or not,
     * so this must be checked by the caller (perhaps using {@link #updateNotifications()}.
     */
    private void showInboxNotifications() {
        // don't show notification if the user is in the same room as the notification
        String currentRoomChimeId = CurrentRoom.getInstance().getRoomId();
        String where;
        String[] whereArgs = null;
        // Items from the open room are left out of both the count and the room query below.
        if(!Strings.isNullOrEmpty(currentRoomChimeId)) {
            where = "muted != 1 AND (containing_room_id != ?)";
            whereArgs = new String[]{currentRoomChimeId};
        } else {
            where = "muted != 1";
        }
        Uri uri = inboxUris.getInboxUri();
        // Newest first, so the first row is the most recent item.
        Cursor cursor = resolver.query(uri, null, where, whereArgs, "time_stamp desc");

        if (cursor != null) {
            final int inboxCount = cursor.getCount();

            if (inboxCount == 1) {
                // Show the notification for a single item in the inbox.
                logger.verbose("ChimeNotifier", "Showing a single item notification");
                showSingleNotification(cursor);
            } else if (inboxCount > 1) {
                // Show a notification for multiple items in the inbox.
                logger.verbose("ChimeNotifier", "Showing a notification for "
                        + inboxCount + " items");
                // "distinct _rid" returns one row per room. Using the same filter keeps the room
                // count consistent with inboxCount.
                Cursor distinctRoomCursor = resolver.query(uri,
                        new String[]{"distinct _rid", "room_id", "room_type", "public"},
                        where, whereArgs, null);
                // If this query returns no cursor, nothing is posted or cleared.
                if (distinctRoomCursor != null) {
                    int roomCount = distinctRoomCursor.getCount();
                    showMultipleNotification(inboxCount, cursor, roomCount, distinctRoomCursor);
                    distinctRoomCursor.close();
                }

            } else {
                // Nothing in the inbox!
                logger.verbose("ChimeNotifier", "Nothing in the inbox; clearing notifications");
                // Every inbox notification is posted under id 1, so this removes whichever one is
                // showing.
                notificationManager.cancel(1);
            }

            cursor.close();
        }
    }

    private void showUpdateRequired() {
        final String appName = context.getString(R.string.app_name);

        final String title = context.getString(R.string.notification_update_required_title);
        final String text = context.getString(R.string.notification_update_required_text, appName);
        final String buttonTitle = context.getString(R.string.notification_update_required_button);

        // If you tap on the main content of the notification,
        // we open the app
        final Intent mainIntent = IntentUtils.createUpdateIntent(context, false);

        // If you tap on the "update" button,
        // we open the app but set the auto start param
        final Intent buttonIntent = new Intent(mainIntent);
        // Opens the same target as tapping the body, plus the auto-start flag.
        buttonIntent.putExtra("AUTO_START_UPDATE", true);

        // Request code 2 keeps this PendingIntent apart from the request-code-0 ones.
        // FLAG_CANCEL_CURRENT refreshes its extras.
        AsyncErrorBroadcastReceiver.AsyncError error = new AsyncErrorBroadcastReceiver.AsyncError.Builder()
                .message(title).detail(text).contentIntent(mainIntent)
                .primaryAction(new AsyncErrorBroadcastReceiver.AsyncError.Action(buttonTitle,
                        PendingIntent.getActivity(context, 2, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT),
                        R.drawable.ic_file_download_white_36dp))
                .build();
        // Only receivers holding this permission get the broadcast.
        context.sendBroadcast(IntentUtils.createAsyncErrorIntent(error), "com.cytaza.chime.permission");
    }

    /**
     * Creates a single comprehensive notification for multiple items in the inbox.
     *
     * @param inboxCount The number of items in the inbox, to display.
     * @param cursor     Data for the items, to display.
     */
    private void showMultipleNotification(int inboxCount, Cursor cursor,
                                          int roomCount, Cursor distinctRoomCursor) {
        // Show the multi-line of the notification using the text content of
        // the most recently received message, if there's text content. If there
        // is no text content, show information about the attachment.
        cursor.moveToFirst();
        // Both cursors are read from their first row. The caller has already checked that cursor
        // holds more than one item.
        distinctRoomCursor.moveToFirst();

        final UserEntity user = ParticipantUtils.toChimeUser(cursor);
        final String senderName = ParticipantUtils.getDisplayName(context, user, false, false);
        final String title = context.getString(
                R.string.notification_multi_item_title_format, inboxCount);
        String text = CursorUtils.getString(cursor, "text_content");
        String attachmentType = CursorUtils.getString(cursor, "attachment_type");
        String attachmentUrl = CursorUtils.getString(cursor, "attachment_url");
        long timestamp = CursorUtils.getLong(cursor, "time_stamp");
        PendingIntent openPendingIntent = null;
        // With one distinct room, tapping opens that room; otherwise it opens the main screen.
        if (roomCount == 1) {
            openPendingIntent = createConversationIntent(distinctRoomCursor);
        } else {
            openPendingIntent = createMainIntent();
        }

        // If the newest item has neither text nor attachment, nothing is posted and the previous
        // notification stays.
        if (!Strings.isNullOrEmpty(text)) {

            // Format the text.
            text = NameFormatter.format(text);

            // Show the single-line text preview.
            final String multilinePreview = context.getString(
                    R.string.notification_multi_item_line_format, senderName, text);
            logger.verbose("ChimeNotifier",
                    "Multiple: showing text notification from " + senderName + " as " + multilinePreview);

            final NotificationCompat.Builder builder = buildNotification(multilinePreview, title, timestamp, openPendingIntent);
            builder.setTicker(truncate(multilinePreview));
            attachAvatar(user, builder);
            // showInboxSummary starts from the newest row, where the cursor still sits.
            showInboxSummary(builder, inboxCount, cursor);

        } else if (!Strings.isNullOrEmpty(attachmentType)) {
            String multilinePreview;

            // Show the single-line picture or file preview.
            if (isPictureAttachment(attachmentType, attachmentUrl)) {
                multilinePreview = context.getString(
                        R.string.notification_multi_item_picture_line_format, senderName);
            } else {
                multilinePreview = context.getString(
                        R.string.notification_multi_item_file_line_format, senderName);
            }

            logger.verbose("ChimeNotifier",
                    "Multiple: showing picture notification from "
                            + senderName + " as " + multilinePreview);

            final NotificationCompat.Builder builder = buildNotification(multilinePreview, title, timestamp, openPendingIntent);
            builder.setTicker(truncate(multilinePreview));
            attachAvatar(user, builder);
            showInboxSummary(builder, inboxCount, cursor);
        }
    }

    /**
     * Creates a comprehensive notification for a single item in the inbox.
     *
     * @param cursor Data for the item, to display.
     */
    private void showSingleNotification(Cursor cursor) {
        // Move to the first item and grab its data from the cursor.
        cursor.moveToFirst();

        // Grab information from the cursor.
        final UserEntity user = ParticipantUtils.toChimeUser(cursor);
        final String text = CursorUtils.getString(cursor, "text_content");
        final String attachment = CursorUtils.getString(cursor, "attachment_type");
        final String attachmentUrl = CursorUtils.getString(cursor, "attachment_url");
        final String senderName
                = ParticipantUtils.getDisplayName(context, user, false, false);
        final long timestamp = CursorUtils.getLong(cursor, "time_stamp");
        // Built from the same row, so tapping opens the room of the item shown.
        PendingIntent openPendingIntent = createConversationIntent(cursor);

        // For text, show the text content as the summary.
        if (!Strings.isNullOrEmpty(text)) {
            final String summary = NameFormatter.format(text);

            final NotificationCompat.Builder builder = buildNotification(summary, senderName, timestamp, openPendingIntent);
            builder.setTicker(truncate(context.getString(
                    R.string.notification_ticker_format, senderName, summary)));

            logger.verbose("ChimeNotifier", "Single: showing text notification as " + summary);

            // Notify with the text-based notification.
            attachAvatar(user, builder);
            postNotification(builder);
        } else if (!Strings.isNullOrEmpty(attachment)) {

            // Show information about the attachment.
            if (isPictureAttachment(attachment, attachmentUrl)) {
                final String summary = context.getString(
                        R.string.notification_sent_picture);

                logger.verbose("ChimeNotifier", "Single: showing picture notification as " + summary);

                final NotificationCompat.Builder builder = buildNotification(summary, senderName, timestamp, openPendingIntent);
                builder.setTicker(truncate(context.getString(
                        R.string.notification_picture_ticker_format, senderName)));

                // Attach a sender avatar, as the large icon.
                attachAvatar(user, builder);

                // The picture is loaded at screen width and half that height, for example 1080 x
                // 540 px on a screen 1080 px wide.
                final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                final DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);

                final NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                pictureStyle.setBigContentTitle(senderName)
                        .setSummaryText(summary)
                        .bigPicture(GlideImageUtils.loadBitmap(context, attachmentUrl,
                                metrics.widthPixels, metrics.widthPixels / 2));
                builder.setStyle(pictureStyle);
                postNotification(builder);
            } else {
                final String summary = context.getString(
                        R.string.notification_sent_file);

                // Grab file specific data.
                final String fileName = CursorUtils.getString(cursor, "file_name");
                final long fileSize = CursorUtils.getLong(cursor, "file_size");

                logger.verbose("ChimeNotifier", "Single: showing file notification as " + summary);

                final NotificationCompat.Builder builder = buildNotification(summary, senderName, timestamp, openPendingIntent);
                builder.setSubText(context.getString(
                        R.string.notification_sent_file_summary,
                        fileName, Formatter.formatShortFileSize(context, fileSize)));
                builder.setTicker(truncate(context.getString(
                        R.string.notification_file_ticker_format, senderName)));

                // Attach a sender avatar, as the large icon, and notify.
                attachAvatar(user, builder);
                postNotification(builder);
            }
        }
    }

    /**
     * Truncates text longer than 100 characters to 99 characters and an ellipsis.
     *
     * @param input A string, possibly null or empty
     * @return The string, at most 100 characters long
     */
    protected String truncate(final String input) {
        // Don't truncate empty or null strings
        if (Strings.isNullOrEmpty(input)) {
            return input;
        }

        // A 150-character string becomes 99 characters plus the ellipsis, 100 in all.
        final int max = 100;
        if (input.length() > max) {
            return input.substring(0, max - 1) + "\u2026";
        }
        return input;
    }

    /**
     * Attaches the sender's avatar as the large icon, badged for pending users.
     */
    private void attachAvatar(UserEntity user, NotificationCompat.Builder builder) {
        // Without an avatar URL, no large icon is set.
        if (!Strings.isNullOrEmpty(user.avatar)) {
            final int pixelSize =
                    context.getResources().getDimensionPixelSize(R.dimen.notification_large_icon_size);
            final boolean drawBadge = ParticipantUtils.isPendingUser(user);
            builder.setLargeIcon(GlideImageUtils.loadCroppedBitmap(
                    context, user.avatar, pixelSize, pixelSize, true, drawBadge));
        }
    }

    private NotificationCompat.Builder buildNotification(String summary, String title, long timestamp, PendingIntent pendingIntent) {

        Intent dismissIntent = new Intent(BroadcastActions.dismissNotificationAction);
        // Every notification uses request code 0 here. FLAG_CANCEL_CURRENT replaces the previous
        // dismiss PendingIntent.
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(summary)
                .setSmallIcon(R.drawable.ic_stat_chime_24dp)
                .setWhen(timestamp)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(dismissPendingIntent)
                .setAutoCancel(true)
                .setLights(ContextCompat.getColor(context, R.color.chime_led_notification), 150, 1500)
                .setShowWhen(true);

        if (settings.isNotificationSoundEnabled()) {
            final String name = context.getPackageName();
            // Points at res/raw/message_received in this app's own package.
            final Uri soundUri = Uri.parse(
                    "android.resource://" + name + "/raw/message_received");
            builder.setSound(soundUri);
        }

        // Set the vibrate pattern, if needed
        if (settings.isNotificationVibrateEnabled()) {
            builder.setVibrate(vibratePattern);
        }

        return builder;
    }

    private PendingIntent createConversationIntent(Cursor cursor) {
        // Put the room details into the intent the notification opens.
        String roomLocalId = CursorUtils.getString(cursor, "_rid");
        String roomChimeId = CursorUtils.getString(cursor, "room_id");
        String roomType = CursorUtils.getString(cursor, "room_type");
        boolean isPublic = CursorUtils.getInt(cursor, "public") == 1;
        Intent openIntent = new Intent(context, ConversationActivity.class);
        // NEW_TASK is required to start an activity from outside one. CLEAR_TOP removes activities
        // above an existing instance.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openIntent.putExtra("ROOM_LOCAL_ID", roomLocalId);
        openIntent.putExtra("ROOM_CHIME_ID", roomChimeId);
        openIntent.putExtra("ROOM_TYPE", roomType);
        openIntent.putExtra("ROOM_IS_PUBLIC", isPublic);
        openIntent.putExtra("OPEN_FROM_NOTIFICATION", true);
        openIntent.putExtra("ROOM_VIEWED_FROM", EntryPoint.Notification);
        // Intents that differ only in extras count as equal for PendingIntent. FLAG_CANCEL_CURRENT
        // is what makes the new room's extras apply, and it voids the earlier PendingIntent.
        return PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createMainIntent() {
        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openIntent.putExtra("OPEN_FROM_NOTIFICATION", true);
        return PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Dispatches notification to the notification manager.
     */
    protected void postNotification(NotificationCompat.Builder builder) {
        final Notification notification = builder.build();
        // Uses the same id as showInboxSummary and the cancel in showInboxNotifications, so each
        // post replaces the last.
        notificationManager.notify(1, notification);
    }

    /*
     * Shows the inbox notification with a line for each of up to five items,
     * plus a summary of how many more there are.
     */
    private void showInboxSummary(NotificationCompat.Builder builder, int inboxCount, Cursor cursor) {
        final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // Items with no text and no attachment add no line and are not counted, so they fall into
        // the remaining total.
        int displayCount = 0;
        // Starts at the cursor's current row, so the caller must position the cursor first.
        do {
            final UserEntity user = ParticipantUtils.toChimeUser(cursor);
            final String senderName = ParticipantUtils.getDisplayName(context, user, false, false);
            final String text = CursorUtils.getString(cursor, "text_content");
            final String attachmentType = CursorUtils.getString(cursor, "attachment_type");
            final String attachmentUrl = CursorUtils.getString(cursor, "attachment_url");

            // Show the single-line preview
            String multilinePreview = null;
            if (!Strings.isNullOrEmpty(text)) {
                String newText = NameFormatter.format(text);
                multilinePreview = context.getString(R.string.notification_multi_item_line_format,
                        senderName, newText);
            } else if (!Strings.isNullOrEmpty(attachmentType)) {
                if (isPictureAttachment(attachmentType, attachmentUrl)) {
                    multilinePreview = context.getString(R.string.notification_multi_item_picture_line_format, senderName);
                } else {
                    multilinePreview = context.getString(R.string.notification_multi_item_file_line_format, senderName);
                }
            }

            // Add the line to the summary, if appropriate
            if (!Strings.isNullOrEmpty(multilinePreview)) {
                ++displayCount;
                inboxStyle.addLine(multilinePreview);
            }
        } while (cursor.moveToNext() && displayCount < 5);

        // At most 5 lines are shown. For example, 8 items with 5 lines shown leave 3 reported in
        // the summary line.
        final int remainingItems = inboxCount - displayCount;
        if (remainingItems > 0) {
            inboxStyle.setSummaryText(context.getResources().getQuantityString(
                    R.plurals.notification_multi_item_summary_format,
                    remainingItems, remainingItems));
        }

        final Notification notification = builder.setStyle(inboxStyle).build();
        notificationManager.notify(1, notification);
    }

    /**
     * Checks to see if an attachment is an image
     */
    private boolean isPictureAttachment(String attachmentType, String attachmentUrl) {
        boolean result = false;
        // attachmentType must not be null; callers check it first. An image type without a URL
        // counts as a file.
        if (attachmentType.startsWith("image/")  && !Strings.isNullOrEmpty(attachmentUrl)) {
            result = true;
        }
        return result;
    }
}
