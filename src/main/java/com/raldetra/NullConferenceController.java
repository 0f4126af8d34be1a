/*
 * Implements ConferenceController with methods that ignore their arguments and change nothing,
 * while launchUrl always reports false. A single shared instance is handed out through
 * getInstance, created on first request.
 */
package com.raldetra;

import android.app.Activity;
import android.os.Handler;

public class NullConferenceController implements ConferenceController {
	
	/**
	 * Null until the first getInstance call creates it; every later call returns that same object.
	 */
	private static NullConferenceController instance = null;
	
	public static NullConferenceController getInstance() {
		if (instance == null) {
			instance = new NullConferenceController();
		}
		return instance;
	}

	private NullConferenceController() {
		// Singleton; use getInstance().
	}
	
	@Override
	public void setHandler(Handler mediaHandler) { }

	@Override
	public boolean launchUrl(String url, Activity parent) {
		// False tells the caller the URL was not launched, whatever URL or activity is passed.
		return false;
	}
	
	@Override
	public void dismiss() { }

	@Override
	public void joinConference(String server, String displayName, String pin, 
			boolean videoEnabled, boolean cameraEnabled, boolean muted) { }

	@Override
	public void setMuted(boolean mute) { }

	@Override
	public void setLayout(int layout) { }

	@Override
	public void setVideoEnabled(boolean enable) { }

	@Override
	public void setStatus(int status) { }

	@Override
	public void setAudioEnabled(boolean enable) { }

	@Override
	public void setScreenShared(boolean selected) { }
	
	@Override
	public void hangUp() { }

	@Override
	public void connect() { }

	@Override
	public void release() { }

	@Override
	public void setCameraEnabled(boolean enable) { }
	
	@Override
	public void clearState() { }

	@Override
	public void setVolume(int level) { }

	@Override
	public void reconnect() { }
}
