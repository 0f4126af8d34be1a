/*
 * Maps each conference event kind to an integer code and back. Codes are grouped by hundreds, with
 * related events sharing a block, and fromValue turns a received code into its constant by
 * scanning every constant in declaration order.
 */
package com.raldetra;

/**
 * Conference event types with their numeric codes.
 */
public enum EventType {
    /**
     * MIN and USER_MESSAGE share the code 100; fromValue(100) always returns MIN because it is
     * declared first, so USER_MESSAGE is never produced by lookup.
     */
    MIN                    (100),
    USER_MESSAGE           (100),
    LOGIC_STARTED          (200),

    SIGN_IN                (300),
    SIGN_OUT               (301),

    SUBSCRIBING            (400),
    APP_EXIT               (500),

    DEVICE_SELECT          (600),
    DEVICES_CHANGED        (601),
    DEVICE_SELECTION_CHANGED (602),
    SELECTED_DEVICE_ON_OS_CHANGED (603),

    RINGING                (700),
    RING_PROGRESS          (701),
    END_RINGING            (702),

    CALLING                (800),
    CALL_PROGRESS          (801),
    END_CALLING            (802),

    JOINING                (900),
    JOIN_PROGRESS          (901),

    RETRYING               (1000),
    RETRY_PROGRESS         (1001),

    END_PROCESSING         (1100),

    CONFERENCE_ACTIVE      (1200),
    CONFERENCE_ENDED       (1201),
    PARTICIPANTS_CHANGED   (1202),

    REMOTE_SOURCE_ADDED    (1210),
    REMOTE_SOURCE_REMOVED  (1211),

    INCOMING_CALL          (1300),
    END_INCOMING_CALL      (1301),

    PREVIEW                (1400),

    MUTED_AUDIO_IN         (1500),
    MUTED_AUDIO_OUT        (1501),
    MUTED_VIDEO            (1502),
    MUTED_SERVER_AUDIO_IN  (1503),
    MUTED_SERVER_VIDEO     (1504),

    ADD_SHARE              (1600),
    REMOVE_SHARE           (1601),
    SHARE_CLOSED           (1602),

    RESIZE                 (1700),
    PARTICIPANTS_LIMIT     (1800),
    ECHO_DETECTED          (1900),

    KEYDOWN                (2000),
    KEYUP                  (2001),
    MOUSE_DOWN             (2002),
    MOUSE_UP               (2003),
    MOUSE_MOVE             (2004),
    MOUSE_SCROLL           (2005),
    TOUCH                  (2006),
    FLOATING_WINDOW        (2007),

    FECC_LIST_UPDATED      (2100),
    CONTROL_CAMERA         (2101),
    SET_PARTICIPANT_VIDEO_MODE_DONE    (2102),
    CONFERENCE_INFO_UPDATE (2103),
    FECC_STATUS_UPDATE     (2104),
    PARTICIPANT_BUTTON_CLICK(2105),

    MEDIA_CONTROL          (2200),

    LOGIN                  (2300),
    LICENSE                (2301),
    LINKED                 (2302),
    SIGNED_IN              (2303),
    SIGNED_OUT             (2304),
    ROOM_LINK              (2305),
    CLIENT_VERSION_ON_SERVER  (2306),

    ENABLED_STATUS_BAR     (2400),
    ENABLED_BUTTON_BAR     (2401),

    SELECTED_PARTICIPANTS_CHANGED         (2450),
    CALL_STATE             (2500),

    GROUP_CHAT             (2600),
    PRIVATE_CHAT           (2601),

    ALARMS_RAISED          (2700),
    ALARMS_CLEARED         (2701),

    PORTAL_PREFIX          (2710),
    PORTAL_FEATURES        (2715),

    CPU_USAGE_ACTIONS      (2720),

    LECTURE_MODE_STAGE     (2800),
    LECTURE_MODE_PRESENTER_CHANGED (2802),
    LECTURE_HAND_CLEARED   (2803),

    AUDIO_FRAME_RECEIVED   (2810),
    VIDEO_FRAME_RECEIVED   (2811),
    SELF_VIEW_VIDEO_FRAME_RECEIVED   (2812),

    CONTROL_CONFERENCE_ROOM_SETTINGS (2820),

    PRECALL_TEST_DEVICE    (2830),

    SHARED_WINDOW_CLOSED   (2850),
    SHARED_SCREEN_DISCONNECTED    (2851),

    CONFERENCE_CONTROL_ALL_PARTICIPANTS (2855),

    PORTAL_SERVICE         (3000),
    /**
     * Highest code declared; every other constant is at most 3000.
     */
    MAX                    (99999)
    ;

    /**
     * The code fromValue compares against; set once per constant by the constructor.
     */
    public final int value;

    EventType(int value) {
        this.value = value;
    }

    /**
     * Linear search over values(), which builds a new array on each call; for example
     * fromValue(1201) returns CONFERENCE_ENDED, while fromValue(1203) throws because no constant
     * holds 1203.
     */
    public static EventType fromValue(int value) {
        for (EventType mt : EventType.values()) {
            if (mt.value == value) {
                return mt;
            }
        }
        // Unknown codes end in an exception rather than null, so callers must catch it or pass
        // only declared codes.
        throw new IllegalArgumentException("Unrecognized event value: "
                                           + value);
    }
}
