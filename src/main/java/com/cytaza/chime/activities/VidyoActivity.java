/*
 * Runs a full-screen video call. It checks four runtime permissions, fetches a room key and pin
 * through GetVidyoRoomTask, then starts the ConferenceController and joins that room. The
 * controller reports events as Messages to RelayHandler, which rebroadcasts them locally so
 * VidyoHandlerReceiver can call onLogicStarted, onConferenceActive and onConferenceEnded. Other
 * receivers track headset and network state to reroute audio and show a connection-lost indicator,
 * and sensor events push device rotation to the controller. The flags conferenceRequested,
 * logicStarted and conferenceActive record progress and decide what onPause, onDestroy and the
 * receivers undo or update.
 */
package com.cytaza.chime.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.raldetra.ConferenceController;
import com.raldetra.EventType;
import com.raldetra.NullConferenceController;
import com.raldetra.view.ConferenceView;
import com.raldetra.view.GlUtils;
import com.cytaza.chime.R;
import com.cytaza.chime.common.log.Logger2;
import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.common.store.MixpanelTracker;
import com.cytaza.chime.utils.DrawableTintUtils;
import com.cytaza.chime.utils.IntentUtils;
import com.cytaza.chime.utils.OrientationDetector;
import com.cytaza.chime.utils.ParticipantUtils;
import com.cytaza.chime.utils.PermissionUtils;
import com.cytaza.chime.vidyo.GetVidyoRoomTask;
import javax.inject.Provider;
import org.json.JSONObject;

public class VidyoActivity extends ChimeActivity implements SensorEventListener, ConferenceView.RenderHost {
    /**
     * Checked all together by hasAllPermissions before any connection starts; on API 23 and later
     * the same four keys index permissionViews, so each missing permission gets its own label.
     */
    static final String[] REQUIRED_PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission
            .READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    protected ConferenceView videoView;
    private View conferenceContainer;
    private ViewGroup videoContainer;
    private CheckBox microphoneButton;
    private CheckBox cameraButton;
    protected View loadProgressView;
    protected Map<String, TextView> permissionViews;
    /**
     * Built lazily by getVidyoComponent and then reused, so inject, get and getComponent all share
     * one instance.
     */
    VidyoComponent component;
    MixpanelTracker analytics;
    ConferenceController conferenceManager;

    Optional<Sensor> accelerometerSensor;
    Optional<Sensor> magnetometerSensor;
    private boolean callStarted = false;
    /**
     * Starts as UNKNOWN, so the first known orientation from onSensorChanged always differs and is
     * sent to the controller.
     */
    private OrientationDetector.Orientation lastOrientation = OrientationDetector.Orientation.UNKNOWN;
    /**
     * Read from the launch intent in initViews; it stays null when the extra is absent, and is
     * passed both to the room lookup task and to the analytics events.
     */
    private String roomChimeId = null;
    /**
     * Like muteCamera, this is false unless the intent asks otherwise. It is passed to
     * joinConference and, once the conference is active, replayed as a button click so the
     * checkbox shows the muted state.
     */
    private boolean muteMicrophone = false;
    private boolean muteCamera = false;

    Provider<GetVidyoRoomTask> taskExecutor;
    ConferenceCallback conferenceCallback;

    RelayHandler relayHandler;
    IntentFilter relayFilter;

    RosterUris userUriProvider;

    OrientationDetector orientationDetector;

    protected boolean conferenceRequested = false; // True if the conference has been requested
    protected boolean logicStarted = false; // True if the Vidyo logic has started up
    protected boolean conferenceActive = false; // True if the conference is currently occurring

    IntentFilter audioRouteFilter;
    LocalBroadcastManager localBroadcastManager;
    ConnectivityManager connectivityManager;
    VidyoHandlerReceiver handlerReceiver;
    AudioRouteReceiver audioRouteReceiver;
    AudioManager audioManager;
    ContentResolver contentResolver;

    /**
     * -1 means no active network was seen when video started, or video has not started yet;
     * ConnectivityReceiver and onConferenceEnded both skip their network comparison in that case.
     */
    protected int initialNetworkType = -1;

    /**
     * Both headset states are written only by AudioRouteReceiver and read by updateAudioRouting,
     * which prefers Bluetooth, then wired, then the speaker.
     */
    protected ConnectionState wiredHeadsetState = ConnectionState.Unknown;
    protected ConnectionState bluetoothHeadsetState = ConnectionState.Unknown;

    protected View noPermissionsView;
    protected TextView cameraPermissionText;
    protected TextView microphonePermissionText;
    protected TextView phonePermissionText;
    protected TextView storagePermissionText;

    protected View connectionLostView;
    IntentFilter connectivityFilter;
    ConnectivityReceiver connectivityReceiver;

    /**
     * onRequestPermissionsResult handles only this code; any other code is logged and passed to
     * the superclass.
     */
    protected static final int PERMISSION_REQUEST_CODE = 91;

    /**
     * Calls super.getComponent() rather than getComponent(), because this class overrides
     * getComponent to return this same component and the call would otherwise recurse forever.
     */
    public VidyoComponent getVidyoComponent() {
        if (component == null) {
            component = DaggerVidyoActivityComponent.builder()
                    .setComponent((ChimeActivity.ActivityComponent) super.getComponent()).build();
        }
        return component;
    }

    @Override
    public Object get() {
        return getVidyoComponent();
    }

    @Override
    public com.cytaza.chime.common.injection.component.ActivityComponent getComponent() {
        return getVidyoComponent();
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because initViews, the receivers and audioManager below all
        // use injected fields.
        getVidyoComponent().inject(this);
        logger.debug("VidyoActivity", "Entering onCreate");

        initViews();
        // Bluetooth SCO is started at once; updateAudioRouting stops it later unless a Bluetooth
        // headset is connected or connecting, and onDestroy stops it for good.
        audioManager.startBluetoothSco();
        // Both receivers are registered here for the whole life of the activity and unregistered
        // in onDestroy.
        registerReceiver(audioRouteReceiver, audioRouteFilter);
        registerReceiver(connectivityReceiver, connectivityFilter);

        if (hasAllPermissions()) {
            logger.debug("VidyoActivity", "Has all permissions, initializing video");
            beginConnection();
        } else {
            logger.debug("VidyoActivity", "Permissions missing, need to ask");
            // A false result from requestPermissions skips the system dialog, so the
            // missing-permissions view is shown directly rather than waiting for
            // onRequestPermissionsResult.
            if (!PermissionUtils.requestPermissions(this, REQUIRED_PERMISSIONS, R.string.vidyo_activity_permissions_request_explanation,
                    PERMISSION_REQUEST_CODE)) {
                logger.debug("VidyoActivity", "Permissions denied permanently");
                showPermissionsMissing();
            }
        }
        logger.debug("VidyoActivity", "leaving onCreate");
    }

    /**
     * Sets up UI view components.
     */
    void initViews() {
        setContentView(R.layout.activity_vidyo);

        conferenceContainer = findViewById(R.id.activity_vidyo_conference_container);
        videoContainer = (ViewGroup) findViewById(R.id.activity_vidyo_glsurfaceview_container);
        microphoneButton = (CheckBox) findViewById(R.id.activity_vidyo_microphone_button);
        cameraButton = (CheckBox) findViewById(R.id.activity_vidyo_camera_button);
        loadProgressView = findViewById(R.id.activity_vidyo_load_progress);
        noPermissionsView = findViewById(R.id.activity_vidyo_no_permissions);
        connectionLostView = findViewById(R.id.activity_vidyo_connection_lost_progress);

        setupPermissionViews();

        int buttonColor = ContextCompat.getColor(this, R.color.chime_complete_black);
        tintWidget(microphoneButton, buttonColor);
        // A checked box means muted, so the controller gets the inverse: checked gives
        // setAudioEnabled(false).
        microphoneButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                conferenceManager.setAudioEnabled(!isChecked);
            }
        });
        tintWidget(cameraButton, buttonColor);
        // Same inverse mapping as the microphone: checking the box turns the camera off.
        cameraButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                conferenceManager.setCameraEnabled(!isChecked);
            }
        });
        final View endButton = findViewById(R.id.activity_vidyo_end_button);
        DrawableTintUtils.tintBackground(endButton,
                ContextCompat.getColorStateList(this, R.color.vidyo_activity_end_button_background));
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing leads to onPause hanging up and onDestroy leaving the conference and
                // releasing audio.
                finish();
            }
        });

        // When the intent has no extras, both mute flags stay false and roomChimeId stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            muteMicrophone = extras.getBoolean("VIDYO_MUTE_MICROPHONE", false);
            muteCamera = extras.getBoolean("VIDYO_MUTE_CAMERA", false);
            roomChimeId = extras.getString("ROOM_CHIME_ID", null);
        }
    }

    private void setupPermissionViews() {
        permissionViews = Collections.emptyMap(); // An empty map in order to hide the permissions views by default
        // Below API 23 the map stays empty and the permission labels are never looked up, so
        // showPermissionsMissing changes no label and only shows the container.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findPermissionViews();
            final View settingsButton = findViewById(R.id.vidyo_activity_permissions_settings);
            settingsButton.setOnClickListener(new PermissionSettingsClickListener());
            tintPermissionLabels();
        }
    }

    private void tintPermissionLabels() {
        final int permissionViewColor = ContextCompat.getColor(this, R.color.white_text_color);
        DrawableTintUtils.setStartDrawableTint(cameraPermissionText, permissionViewColor);
        DrawableTintUtils.setStartDrawableTint(microphonePermissionText, permissionViewColor);
        DrawableTintUtils.setStartDrawableTint(phonePermissionText, permissionViewColor);
        DrawableTintUtils.setStartDrawableTint(storagePermissionText, permissionViewColor);
    }

    protected void findPermissionViews() {
        cameraPermissionText = (TextView) findViewById(R.id.vidyo_activity_permissions_camera);
        microphonePermissionText = (TextView) findViewById(R.id.vidyo_activity_permissions_microphone);
        phonePermissionText = (TextView) findViewById(R.id.vidyo_activity_permissions_phone);
        storagePermissionText = (TextView) findViewById(R.id.vidyo_activity_permissions_storage);

        // The keys here match REQUIRED_PERMISSIONS, so showPermissionsMissing can test each
        // label's permission directly.
        permissionViews = ImmutableMap.of(Manifest.permission.CAMERA, cameraPermissionText, Manifest.permission.RECORD_AUDIO,
                microphonePermissionText, Manifest.permission.READ_PHONE_STATE, phonePermissionText, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                storagePermissionText);
    }

    /**
     * Reapplied in onResume and after every permission result, so the call screen returns to
     * immersive mode after the permission dialog.
     */
    @SuppressLint("InlinedApi")
    protected void hideSystemUi() {
        // Hides all system UI, including the navigation bar, in sticky immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Hide Navigation Bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Hide Status Bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Tints only the end drawable of the widget; the checkbox state itself is untouched.
     */
    private void tintWidget(TextView textView, int color) {
        DrawableTintUtils.setEndDrawableTint(textView, color);
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.debug("VidyoActivity", "onResume Begin");
        hideSystemUi();
        // A visible missing-permissions view means the user may have returned from the settings
        // screen, so permissions are checked again and the connection starts if all are now
        // granted.
        if (noPermissionsView.getVisibility() == View.VISIBLE) {
            if (hasAllPermissions()) {
                beginConnection();
            } else {
                showPermissionsMissing();
            }
        }
        // videoView exists only after initializeVideo has run. connect, GL setup and the view's
        // onResume are undone in reverse order by onPause.
        if (videoView != null) {
            conferenceManager.connect();
            GlUtils.initGl();
            videoView.onResume();
        }

        // Each sensor listener is registered only when isPresent() returns true, and onPause unregisters
        // it under the same check, so sensor events arrive only while the activity is in the
        // foreground.
        if (accelerometerSensor.isPresent()) {
            sensorManager.registerListener(this, accelerometerSensor.get(), SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (magnetometerSensor.isPresent()) {
            sensorManager.registerListener(this, magnetometerSensor.get(), SensorManager.SENSOR_DELAY_NORMAL);
        }
        logger.debug("VidyoActivity", "onResume End");
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.debug("VidyoActivity", "onPause Begin");
        // Reverse of the onResume order: the view pauses before GL is released, and the call is
        // hung up last.
        if (videoView != null) {
            videoView.onPause();
            GlUtils.releaseGl();
            conferenceManager.hangUp();
        }

        if (accelerometerSensor.isPresent()) {
            sensorManager.unregisterListener(this, accelerometerSensor.get());
        }
        if (magnetometerSensor.isPresent()) {
            sensorManager.unregisterListener(this, magnetometerSensor.get());
        }
        logger.debug("VidyoActivity", "onPause End");
    }

    @Override
    public void onDestroy() {
        // Once logic has started, the controller state is cleared first. leaveConference then
        // runs, and it does nothing unless a conference was requested.
        if (logicStarted) {
            conferenceManager.clearState();
        }
        leaveConference();
        // The view is set to null, so later onResume or onPause calls cannot reach a destroyed
        // conference view.
        if (videoView != null) {
            videoView.requestRedraw();
            videoView = null;
        }
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(audioRouteReceiver);
        audioManager.stopBluetoothSco();
        // Undoes the MODE_IN_COMMUNICATION set in onConferenceActive, so other apps get normal
        // audio back.
        audioManager.setMode(AudioManager.MODE_NORMAL);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            logger.warning("VidyoActivity", "Unrecognized permission request code: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (permissions.length > 0) {
            // One denied entry is enough to show the missing-permissions view. For example, grant
            // results of granted, denied, granted, granted log permissions[1] and lead to
            // showPermissionsMissing instead of beginConnection.
            boolean allPermissionsGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    logger.warning("VidyoActivity", "Permission " + permissions[i] + " not granted");
                    allPermissionsGranted = false;
                }
            }
            if (allPermissionsGranted) {
                beginConnection();
            } else {
                showPermissionsMissing();
            }
        } else {
            // If permissions array is empty, the request was cancelled
            logger.info("VidyoActivity", "Permission request cancelled");
            showPermissionsMissing();
        }
        // Runs on every branch, because the permission dialog may have brought back the system
        // bars.
        hideSystemUi();
    }

    protected void showPermissionsMissing() {
        logger.debug("VidyoActivity", "Showing permissions missing view");

        // Each label is shown only for a permission still not granted. For example, with camera
        // granted and the other three denied, the camera label is GONE and three labels are
        // VISIBLE.
        for (Map.Entry<String, TextView> permissionViewEntry : permissionViews.entrySet()) {
            final boolean missing = ContextCompat.checkSelfPermission(this, permissionViewEntry.getKey()) != PackageManager.PERMISSION_GRANTED;
            permissionViewEntry.getValue().setVisibility(missing ? View.VISIBLE : View.GONE);
        }

        noPermissionsView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops at the first permission not granted; it returns true only when all four are granted.
     */
    private boolean hasAllPermissions() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The room lookup runs with roomChimeId and conferenceCallback. Its result comes back through
     * ConferenceCallback, either onSuccess into initializeVideo or onError into an error dialog.
     */
    protected void beginConnection() {
        loadProgressView.setVisibility(View.VISIBLE);
        noPermissionsView.setVisibility(View.GONE);

        final GetVidyoRoomTask.GetVidyoRoomParams params = new GetVidyoRoomTask.GetVidyoRoomParams(roomChimeId, conferenceCallback);
        taskExecutor.get().execute(params);
    }

    protected void initializeVideo(String roomKey, String roomPin) {
        logger.debug("VidyoActivity", "Initializing video");

        // The view is added before the certificates are written, so videoView is already non-null
        // when the method returns early on a certificate failure.
        videoView = new ConferenceView(VidyoActivity.this, this);
        videoContainer.addView(videoView);

        // Write the certificates to file and use the path
        final String certificatesPath;
        // On failure the method returns before the relay receiver is registered and before
        // conferenceRequested is set, so leaveConference will not unregister a receiver that was
        // never registered.
        try {
            certificatesPath = writeCertificates();
        } catch (IOException e) {
            logger.warning("VidyoActivity", "Failed to write certificates.", e);
            showErrorDialog(R.string.vidyo_activity_error_general_title, R.string.vidyo_activity_error_certs);
            return;
        }

        // Recorded before joining, so ConnectivityReceiver and onConferenceEnded compare later
        // network types against the one in use when the call began.
        initialNetworkType = getNetworkType();

        // The receiver and handler are set up before launchUrl, so controller events raised during
        // launch or joining reach VidyoHandlerReceiver.
        localBroadcastManager.registerReceiver(handlerReceiver, relayFilter);
        conferenceManager.setHandler(relayHandler);
        if (!conferenceManager.launchUrl(certificatesPath, VidyoActivity.this)) {
            showErrorDialog(R.string.vidyo_activity_error_general_title, R.string.vidyo_activity_error_connection);
        } else {
            conferenceManager.setMuted(false);
            joinRoom(roomKey, roomPin, muteMicrophone, muteCamera);
        }
        // Set even when launchUrl fails, because the receiver and handler were registered above
        // and leaveConference must still undo them.
        conferenceRequested = true;
    }

    /**
     * Copies the raw certificate bundle to ca-certificates.crt in the app files directory on every
     * call, replacing any earlier copy, and returns that file's path for launchUrl.
     */
    private String writeCertificates() throws IOException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = getResources().openRawResource(R.raw.ca_certificates);

            final File certificatesFile = new File(getFilesDir(), "ca-certificates.crt");
            outputStream = new FileOutputStream(certificatesFile);

            // An IOException during the copy propagates to initializeVideo, which shows the
            // certificate error dialog.
            ByteStreams.copy(inputStream, outputStream);

            return certificatesFile.getPath();
        } finally {
            Closeables.closeQuietly(inputStream);
            // The input stream is closed quietly. Passing true makes Guava swallow a close failure
            // on the output stream, so only open or copy errors reach the caller.
            Closeables.close(outputStream, true);
        }
    }

    protected int getNetworkType() {
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // -1 stands for no active network, the same sentinel that initialNetworkType uses.
        return (networkInfo != null) ? networkInfo.getType() : -1;
    }

    private void joinRoom(String roomKey, String roomPin, boolean muteMicrophone, boolean muteCamera) {
        // joinConference takes the camera flag before the microphone flag, the reverse of this
        // method's parameter order.
        conferenceManager.joinConference(roomKey, roomPin, getDisplayName(), muteCamera, muteMicrophone, false);
    }

    private String getDisplayName() {
        String name = "";
        final String[] projection = new String[] { "first_name", "last_name", "email" };
        final String selection = "logged_in_user=1";
        // Only the first row matching logged_in_user=1 is used. A null cursor or an empty result
        // leaves the name as an empty string, which is logged and still passed on to
        // joinConference.
        final Cursor cursor = getContentResolver().query(userUriProvider.getUsersUri(), projection, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = ParticipantUtils.getDisplayNameFromCursor(this, cursor, false, false);
            }
            cursor.close();
        }
        if (name.isEmpty()) {
            logger.error("VidyoActivity", "Failed to get current user's display name.");
        }
        return name;
    }

    protected void showErrorDialog(int titleId, int messageId) {
        // The dialog cannot be cancelled, and its OK button finishes the activity, so every error
        // path shown with it ends the call screen once the user acknowledges it.
        new AlertDialog.Builder(this, R.style.ChimeAlertDialog)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VidyoActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    protected void onLogicStarted() {
        // onDestroy reads this flag to decide whether to clear the controller state;
        // onConferenceEnded resets it.
        logicStarted = true;
    }

    protected void onConferenceActive() {
        // Setting this flag first lets AudioRouteReceiver reroute audio on later headset changes.
        conferenceActive = true;
        loadProgressView.setVisibility(View.GONE);
        conferenceContainer.setVisibility(View.VISIBLE);

        // The audio mode is switched before routing, so the Bluetooth and speaker choices made in
        // updateAudioRouting apply to the call.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        updateAudioRouting();
        conferenceManager.release();
        conferenceManager.setVideoEnabled(true);
        conferenceManager.setLayout(1);
        conferenceManager.setCameraEnabled(true);
        conferenceManager.setVolume(65535);
        conferenceManager.reconnect();
        markCallStarted();
        // performClick checks the box, and its listener then disables audio or camera. This
        // restores the requested mute after setCameraEnabled(true) above and keeps the checkbox in
        // step with it.
        if (muteMicrophone) {
            microphoneButton.performClick();
        }
        if (muteCamera) {
            cameraButton.performClick();
        }
        // The first call passes null and receives a new JSON object; the second call adds to that
        // same object before tracking.
        final JSONObject joinedProperties = analytics.addJsonProperty(null, "Room ID", roomChimeId);
        analytics.addJsonProperty(joinedProperties, "From", "Conversation options");
        analytics.track("Joined Video", joinedProperties);
    }

    protected void updateAudioRouting() {
        // Bluetooth wins over a wired headset, which wins over the speaker. For example, wired
        // Connected with Bluetooth Connecting routes to the wired headset.
        if (bluetoothHeadsetState == ConnectionState.Connected) {
            logger.debug("VidyoActivity", "Routing to BT headset");
            audioManager.setBluetoothScoOn(true);
            audioManager.setSpeakerphoneOn(false);
        } else if (wiredHeadsetState == ConnectionState.Connected) {
            logger.debug("VidyoActivity", "Routing to wired headset");
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(false);
        } else {
            logger.debug("VidyoActivity", "Routing to speaker");
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(true);
        }
        // SCO is stopped only when Bluetooth is neither connected nor connecting, so a headset
        // still connecting in the example above keeps its SCO link.
        if (bluetoothHeadsetState != ConnectionState.Connected && bluetoothHeadsetState != ConnectionState.Connecting) {
            audioManager.stopBluetoothSco();
        }
    }

    protected void onConferenceEnded() {
        final JSONObject leftProperties = analytics.addJsonProperty(null, "Room ID", roomChimeId);
        analytics.track("Left Video", leftProperties);
        leaveConference();
        logicStarted = false;
        // A change of network type since the call began is treated as a dropped connection. For
        // example, a start on one network type and an end on another shows an error dialog that
        // finishes the activity on OK, while a start with no network (-1) finishes at once.
        if (!isFinishing() && initialNetworkType != -1 && getNetworkType() != initialNetworkType) {
            // Network changed, there is probably an error, so hide the drop indicator and show an error.
            connectionLostView.setVisibility(View.GONE);
            showErrorDialog(R.string.vidyo_activity_error_general_title, R.string.vidyo_activity_error_connection_lost);
        } else {
            finish();
        }
    }

    private void leaveConference() {
        // The flag guard means repeated calls, such as onConferenceEnded followed by onDestroy,
        // unregister the receiver and dismiss the controller only once.
        if (conferenceRequested) {
            localBroadcastManager.unregisterReceiver(handlerReceiver);
            conferenceManager.setHandler(null);
            conferenceManager.dismiss();
            conferenceRequested = false;
        }
    }

    private void markCallStarted() {
        callStarted = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // no-op
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final OrientationDetector.Orientation orientation = orientationDetector.getOrientation(this, event);
        // UNKNOWN readings and repeats of the last orientation are dropped, so the controller
        // hears only real changes.
        if (orientation != OrientationDetector.Orientation.UNKNOWN && orientation != lastOrientation) {
            lastOrientation = orientation;
            conferenceManager.setStatus(orientationToRotation(orientation));
        }
    }

    /**
     * UP, DOWN, LEFT and RIGHT map to 0 to 3; any other constant maps to -1. UNKNOWN never reaches
     * this method because onSensorChanged filters it out.
     */
    private int orientationToRotation(OrientationDetector.Orientation orientation) {
        final int rotation;
        switch (orientation) {
            case UP:
                rotation = 0;
                break;
            case DOWN:
                rotation = 1;
                break;
            case LEFT:
                rotation = 2;
                break;
            case RIGHT:
                rotation = 3;
                break;
            default:
                rotation = -1;
                break;
        }
        return rotation;
    }

    public interface VidyoComponent extends ChimeActivity.ActivityComponent {
        void inject(VidyoActivity target);
    }

    /**
     * Supplies the activity's dependencies, including optional sensors, the three intent filters
     * and the controller instance.
     */
    public static class VidyoModule {
        VidyoActivity provideActivity(Activity activity) {
            return (VidyoActivity) activity;
        }

        Optional<Sensor> provideAccelerometer(SensorManager sensorManager) {
            // getDefaultSensor returns null on a device without the sensor, which becomes an
            // absent Optional, and onResume and onPause then skip that sensor.
            return Optional.fromNullable(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }

        Optional<Sensor> provideMagnetometer(SensorManager sensorManager) {
            return Optional.fromNullable(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        }

        IntentFilter provideRelayFilter() {
            // This action must match the one RelayHandler broadcasts, or controller events never
            // reach VidyoHandlerReceiver.
            return new IntentFilter("vidyo_handler_relay");
        }

        IntentFilter provideAudioRouteFilter() {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            return intentFilter;
        }

        IntentFilter provideConnectivityFilter() {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            return intentFilter;
        }

        ConferenceController provideConferenceManager() {
            return NullConferenceController.getInstance();
        }
    }

    /**
     * Registered in onCreate, before initializeVideo sets initialNetworkType, so broadcasts that
     * arrive earlier see -1 and change nothing.
     */
    protected static class ConnectivityReceiver extends BroadcastReceiver {
        private final VidyoActivity activity;
        private final Logger2 logger;

        public ConnectivityReceiver(VidyoActivity activity, Logger2 logger) {
            this.activity = activity;
            this.logger = logger;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity.initialNetworkType == -1) {
                logger.debug("VidyoActivity", "No initial network; not tracking connection changes.");
            } else {
                // Shows the connection-lost indicator while the active network type differs from
                // the starting one, and hides it again if the same type returns.
                if (activity.getNetworkType() != activity.initialNetworkType) {
                    activity.connectionLostView.setVisibility(View.VISIBLE);
                } else {
                    activity.connectionLostView.setVisibility(View.GONE);
                }
            }
        }
    }

    protected static class AudioRouteReceiver extends BroadcastReceiver {
        private final Logger2 logger;
        private final VidyoActivity activity;

        public AudioRouteReceiver(Logger2 logger, VidyoActivity activity) {
            this.logger = logger;
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A missing state extra yields -1, which parseWiredState maps to Unknown.
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                final int state = intent.getIntExtra("state", -1);
                activity.wiredHeadsetState = parseWiredState(state);
                logger.debug("VidyoActivity", "Wired headset state: " + state + ", " + activity.wiredHeadsetState);
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                final int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                activity.bluetoothHeadsetState = parseBluetoothState(state);
                logger.debug("VidyoActivity", "Bluetooth headset state: " + state + ", " + activity.bluetoothHeadsetState);
            } else {
                logger.warning("VidyoActivity", "Unknown action " + action);
                return;
            }

            // Before the conference is active only the state is stored; onConferenceActive applies
            // it when it routes audio the first time.
            if (activity.conferenceActive) {
                activity.updateAudioRouting();
            }
        }

        private ConnectionState parseWiredState(int state) {
            ConnectionState connectionState = ConnectionState.Unknown;
            // 0 maps to Disconnected and 1 to Connected; any other value, including the -1
            // default, stays Unknown.
            switch (state) {
                case 0:
                    connectionState = ConnectionState.Disconnected;
                    break;
                case 1:
                    connectionState = ConnectionState.Connected;
                    break;
            }
            return connectionState;
        }

        private ConnectionState parseBluetoothState(int state) {
            ConnectionState connectionState = ConnectionState.Unknown;
            // Only the three listed SCO states are mapped; any other value, including the -1
            // default, stays Unknown.
            switch (state) {
                case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                    connectionState = ConnectionState.Connected;
                    break;
                case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                    connectionState = ConnectionState.Connecting;
                    break;
                case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                    connectionState = ConnectionState.Disconnected;
                    break;
            }
            return connectionState;
        }
    }

    protected enum ConnectionState {Connecting, Connected, Disconnected, Unknown}

    /**
     * Receives {@link android.content.Intent}s from the relay message handler.
     */
    static class VidyoHandlerReceiver extends BroadcastReceiver {
        private final VidyoActivity activity;

        public VidyoHandlerReceiver(VidyoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra keys match those written by RelayHandler; -1 means the extra was absent.
            final int eventValue = intent.getIntExtra("vidyo_handler_message", -1);
            final int data1 = intent.getIntExtra("vidyo_handler_data1", -1);
            final int data2 = intent.getIntExtra("vidyo_handler_data2", -1);
            // Values of zero or below, including the missing-extra default, are ignored without
            // being converted to an EventType.
            if (eventValue > 0) {
                final EventType eventType = EventType.fromValue(eventValue);
                switch (eventType) {
                    case LOGIC_STARTED:
                        activity.onLogicStarted();
                        break;
                    case CONFERENCE_ACTIVE:
                        activity.onConferenceActive();
                        break;
                    case CONFERENCE_ENDED:
                        activity.onConferenceEnded();
                        break;
                    case SIGN_IN:
                        // A nonzero data1 from sign-in is taken as a failure and shows a dialog
                        // that finishes the activity.
                        if (data1 != 0) {
                            activity.showErrorDialog(R.string.vidyo_activity_error_sign_in_title,
                                    R.string.vidyo_activity_error_sign_in_message_generic);
                        }
                        break;
                    case LICENSE:
                        if (data1 != 0) {
                            // For a nonzero license result, a positive data2 picks the limit
                            // message; otherwise the generic license message is shown.
                            if (data2 > 0) {
                                activity.showErrorDialog(R.string.vidyo_activity_error_license_title, R.string.vidyo_activity_error_license_message_limit);
                            } else {
                                activity.showErrorDialog(R.string.vidyo_activity_error_license_title, R.string.vidyo_activity_error_license_message_generic);
                            }
                        }
                        break;
                }
            }
        }
    }

    protected static class PermissionSettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Context context = v.getContext();
            // Opens the app's system settings; when the user returns, onResume checks the
            // permissions again.
            context.startActivity(IntentUtils.createAppSettingsIntent(context));
        }
    }

    static class RelayHandler extends Handler {
        private final LocalBroadcastManager localBroadcastManager;
        private final Logger2 logger;

        RelayHandler(LocalBroadcastManager localBroadcastManager, Logger2 logger) {
            this.localBroadcastManager = localBroadcastManager;
            this.logger = logger;
        }

        @Override
        public void handleMessage(Message msg) {
            // Copies what, arg1 and arg2 into the extras that VidyoHandlerReceiver reads, turning
            // controller messages into local broadcasts.
            Intent intent = new Intent("vidyo_handler_relay");
            intent.putExtra("vidyo_handler_message", msg.what);
            intent.putExtra("vidyo_handler_data1", msg.arg1);
            intent.putExtra("vidyo_handler_data2", msg.arg2);
            EventType eventType = EventType.fromValue(msg.what);
            logger.debug("VidyoActivity", "Received event: " + eventType + ", " + msg);
            // Only the five event types that VidyoHandlerReceiver handles are broadcast; any other
            // message is only logged.
            switch (eventType) {
                case LOGIC_STARTED:
                case CONFERENCE_ACTIVE:
                case CONFERENCE_ENDED:
                case SIGN_IN:
                case LICENSE:
                    localBroadcastManager.sendBroadcast(intent);
                    break;
            }
        }
    }

    static class ConferenceCallback implements GetVidyoRoomTask.VidyoRoomListener {
        private final VidyoActivity activity;

        ConferenceCallback(Activity activity) {
            // The cast assumes the injected Activity is a VidyoActivity, as
            // VidyoModule.provideActivity also does.
            this.activity = (VidyoActivity) activity;
        }

        @Override
        public void onSuccess(String roomKey, String roomPin) {
            // The lookup result goes straight into initializeVideo, which creates the view and
            // joins with this key and pin.
            activity.initializeVideo(roomKey, roomPin);
        }

        @Override
        public void onError() {
            // A failed lookup ends the screen once the user acknowledges the dialog.
            activity.showErrorDialog(R.string.vidyo_activity_error_general_title, R.string.vidyo_activity_error_conference_not_available);
        }
    }
}
