package com.cytaza.chime.auth.state;

import com.cytaza.chime.auth.task.ProfileDataTask;

import java.util.Observable;

/** This {@link java.util.Observable} singleton class is used to hand off
 *  the fetched {@link ProfileDataTask.ProfileData} to its observers.
 *
 */
public class ConfirmationObservable extends Observable {

    // Singleton
    private static ConfirmationObservable instance;

    private ProfileDataTask.ProfileData profileData;

    // Singleton
    private ConfirmationObservable() {
    }

    public static synchronized ConfirmationObservable getInstance() {
        if (instance == null)
            instance = new ConfirmationObservable();
        return instance;
    }

    public void setProfileData(ProfileDataTask.ProfileData profileData) {
        this.profileData = profileData;
        setChanged();
        notifyObservers(profileData);
    }
}
