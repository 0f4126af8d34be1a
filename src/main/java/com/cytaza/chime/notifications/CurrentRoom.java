package com.cytaza.chime.notifications;

/**
 * Keeps track of the local id of the room the user currently has open, so its
 * messages can be left out of notifications.
 */
public class CurrentRoom {

    private static CurrentRoom instance = null;
    /**
     * Null when no room is open.
     */
    private String roomId = null;

    private CurrentRoom() {

    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized  CurrentRoom getInstance() {
        if(instance == null) {
            instance = new CurrentRoom();
        }
        return instance;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomChimeId) {
        this.roomId = roomChimeId;
    }

    public void clearRoomId() {
        roomId = null;
    }
}
