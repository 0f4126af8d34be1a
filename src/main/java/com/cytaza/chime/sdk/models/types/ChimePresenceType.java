/*
 * Groups two presence enums, connectivity and availability, each pairing a constant with a fixed
 * integer code.
 */
package com.cytaza.chime.sdk.models.types;

public class ChimePresenceType {
    public enum Connectivity {

        OFFLINE(0),
        IDLE(1),
        ONLINE(2);

        public final int value;

        Connectivity(int value) {
            this.value = value;
        }

    }

    public enum Availability {

        UNAVAILABLE(0),
        AVAILABLE(1),
        BUSY(2),
        INVISIBLE(3);

        /**
         * The explicit code is kept apart from ordinal(), so reordering the constants would not
         * change it.
         */
        public final int value;

        Availability(int value) {
            this.value = value;
        }

    }

}
