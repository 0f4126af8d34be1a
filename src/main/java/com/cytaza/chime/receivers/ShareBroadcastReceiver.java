/*
 * Receives a chosen share target and hands a complete share request to ShareTargetActivity. The
 * constructor captures the shared content from the launching intent. onReceive injects the tracker
 * and logger through a lazily built component, records an analytics event via trackShare, resolves
 * or derives the room id, and passes every value in a Bundle to activity.startShare. The component
 * is dropped at the end of each onReceive, so the next broadcast builds a fresh one.
 */
package com.cytaza.chime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.common.base.Strings;
import com.cytaza.chime.ChimeApplication;
import com.cytaza.chime.activities.ShareTargetActivity;
import com.cytaza.chime.auth.utils.AccountUtils;
import com.cytaza.chime.common.injection.module.ContextModule;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.store.ComponentUtils;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.sdk.entity.ConversationType;
import com.cytaza.chime.sdk.util.ChimeUtils;
import com.cytaza.chime.utils.AttachmentHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class ShareBroadcastReceiver extends BroadcastReceiver {

  private Component component;

  /**
   * Set by the component's injector inside onReceive and null until then, so trackShare and the
   * logging calls rely on inject running first.
   */
  MixpanelTracker session;
  Logger2 logger;
  final private ShareTargetActivity activity;

  final private String comment;
  final private String subject;
  final private String text;
  /**
   * Not final because onReceive clears it after copying it into the extras; getDataUri then
   * returns null.
   */
  private   Uri        dataUri;
  final private String mimeType;
  final private String fileName;
  final private long fileSize;

  public ShareBroadcastReceiver(Intent intent, ShareTargetActivity activity) {
    this.comment = intent.getStringExtra("SHARE_COMMENT");
    this.subject = intent.getStringExtra("SHARE_SUBJECT");
    this.text = intent.getStringExtra("SHARE_TEXT");
    this.dataUri = intent.getParcelableExtra("SHARE_DATA_URI");
    this.mimeType = intent.getStringExtra("SHARE_MIME_TYPE");
    this.fileName = intent.getStringExtra("SHARE_FILE_NAME");
    // A missing size extra is stored as -1 and passed on unchanged in the extras.
    this.fileSize = intent.getLongExtra("SHARE_FILE_SIZE", -1);
    this.activity = activity;
  }

  /**
   * Built on first use from the application's AppComponent and a ShareModule for this context,
   * then cached until onReceive clears it.
   */
  private Component getComponent(Context context) {
    if (component == null) {
      component = ShareBroadcastReceiverComponent
              .builder()
              .component(ComponentUtils.getComponent(context.getApplicationContext(), ChimeApplication.AppComponent.class))
              .module(new ShareModule(context))
              .build();
    }
    return component;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    getComponent(context).inject(this);

    logger.debug("ShareBroadcastReceiver", "Received comment: " + comment + ", subject: " + subject + ", text: " + text + ", dataUri: " + dataUri + ", mimeType: " + mimeType);

    String roomId = intent.getStringExtra("SHARE_TARGET_ROOM_ID");
    String roomType = intent.getStringExtra("SHARE_TARGET_ROOM_TYPE");
    String userId = intent.getStringExtra("SHARE_TARGET_USER_ID");
    String userIdList = intent.getStringExtra("SHARE_TARGET_USER_ID_LIST");
    String senderId = AccountUtils.getUserId(context);

    // Must run before dataUri is cleared below, because getShareType reads dataUri and would
    // otherwise track every share as "Text". Tracking happens even when no room id can be found.
    trackShare(context, intent);

    // A room id is derived only when the given one is null or empty. It is either a random UUID for a
    // new group or the pair id of the sender and the target user.
    if (Strings.isNullOrEmpty(roomId)) {
      if (Strings.isNullOrEmpty(userId)) {
        // this is a new group as no room id is known and no userId
        roomId = UUID.randomUUID().toString();
      } else {
        try {
          roomId = ChimeUtils.pairId(senderId, userId);
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
          logger.error("ShareBroadcastReceiver", "Failed to generate individual room id", e);
        }
      }
    }
    if (Strings.isNullOrEmpty(roomId)) {
      logger.wtf("ShareBroadcastReceiver", "Failed to obtain the room id from " + intent.getExtras());
    } else {
      Bundle extras = new Bundle();
      extras.putString("SHARE_TARGET_ROOM_ID", roomId);
      extras.putString("SHARE_TARGET_ROOM_TYPE", roomType);
      extras.putString("SHARE_TARGET_USER_ID", userId);
      extras.putString("SHARE_TARGET_USER_ID_LIST", userIdList);
      extras.putString("SHARE_SENDER_ID", senderId);
      extras.putString("SHARE_COMMENT", comment);
      extras.putString("SHARE_SUBJECT", subject);
      extras.putString("SHARE_TEXT", text);
      extras.putParcelable("SHARE_DATA_URI", dataUri);
      extras.putString("SHARE_MIME_TYPE", mimeType);
      extras.putString("SHARE_FILE_NAME", fileName);
      extras.putLong("SHARE_FILE_SIZE", fileSize);

      dataUri = null;
      activity.startShare(extras);
    }

    // Dropping the component makes the next onReceive build and inject again.
    component = null;
  }

  /**
   * The first addJsonProperty call passes null, and its return value is the object the later calls
   * add to. The recipient count is added only when the target is "Contact(s)".
   */
  protected void trackShare(Context context, Intent intent) {
    String shareType = getShareType();
    String commented = Strings.isNullOrEmpty(comment) ? "No" : "Yes";
    String sharedWith = intent.getStringExtra("SHARE_TARGET_MIXPANEL_WITH");

    org.json.JSONObject json = session.addJsonProperty(null, "Share Type", shareType);
    session.addJsonProperty(json, "Commented", commented);
    session.addJsonProperty(json, "Shared With", sharedWith);
    session.addJsonProperty(json, "Room Type", getRoomType(intent));
    if ("Contact(s)".equals(sharedWith)) {
      session.addJsonProperty(json, "Multiple Recipients", getRecipientCount(intent));
    }

    session.track("Shared with Chime", json);
  }

  protected String getShareType() {
    // Example: a null dataUri gives "Text" whatever the MIME type. Otherwise a type that
    // AttachmentHelper.isImageMimeType accepts gives "Image", and anything else gives "File".
    return dataUri == null ? "Text" : AttachmentHelper.isImageMimeType(mimeType) ? "Image" : "File";
  }

  /**
   * Defaults to "Individual". With no room type extra, a non-empty user id list makes it "Private
   * Group". With a room type of GROUP, the public flag picks "Public Group" or "Private Group".
   * Another known type stays "Individual", and an unknown name makes valueOf throw, which is
   * logged and also leaves "Individual".
   */
  protected String getRoomType(Intent intent) {
    String roomType = "Individual";
    String roomTypeString = intent.getStringExtra("SHARE_TARGET_ROOM_TYPE");
    boolean roomIsPublic = intent.getBooleanExtra("SHARE_TARGET_ROOM_PUBLIC", false);
    if (Strings.isNullOrEmpty(roomTypeString)) {
      if (!Strings.isNullOrEmpty(intent.getStringExtra("SHARE_TARGET_USER_ID_LIST"))) {
        roomType = "Private Group";
      }
    } else {
      try {
        ConversationType type = ConversationType.valueOf(roomTypeString);
        if (ConversationType.GROUP.equals(type)) {
          roomType = roomIsPublic ? "Public Group" : "Private Group";
        }
      }
      catch (Exception e) {
        logger.error("ShareBroadcastReceiver", "Room type " + roomTypeString + " is not known", e);
      }
    }
    return roomType;
  }

  protected String getRecipientCount(Intent intent) {
    String userIdList = intent.getStringExtra("SHARE_TARGET_USER_ID_LIST");
    // Example: "a,b,c" gives "3", and "a,b," gives "2" because split drops trailing empty strings.
    // A null or empty list gives "No".
    return Strings.isNullOrEmpty(userIdList) ? "No" : Integer.toString(userIdList.split(",").length);
  }

  public Uri getDataUri () {
    return dataUri;
  }

  public static class ShareModule extends ContextModule {
    public ShareModule(Context context) {
      super(context);
    }
  }

  public interface Component {
    void inject(ShareBroadcastReceiver receiver);
  }
}
