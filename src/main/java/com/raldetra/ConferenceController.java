/*
 * Declares the operations that drive one video conference session: joining with server, name and
 * PIN plus initial media flags, changing volume, mute, layout, video, audio, camera and screen
 * sharing, and hanging up, reconnecting or releasing.
 */
package com.raldetra;

import android.app.Activity;
import android.os.Handler;

/**
 * Controls a video conference session.
 */
public interface ConferenceController {
	void setHandler(Handler mediaHandler);

	boolean launchUrl(String message, Activity activity);

	void dismiss();
	
	void joinConference(String server, String displayName, String pin,
			boolean videoEnabled, boolean cameraEnabled, boolean muted);

	void setVolume(int level);
	
	void setMuted(boolean mute);
	
	void setLayout(int layout);
	
	void setVideoEnabled(boolean enable);
	
	void setStatus(int status);
	
	void setAudioEnabled(boolean enable);
	
	void setScreenShared(boolean selected);
	
	void hangUp();
	
	void connect();
	
	void release();
	
	void setCameraEnabled(boolean enable);
	
	void reconnect();
	
	void clearState();
			
}
