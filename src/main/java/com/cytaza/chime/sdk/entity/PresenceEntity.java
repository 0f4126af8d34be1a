/*
 * Maps string keys to Presence values, each of which pairs a PresenceState with a lastActive long.
 * Presence is Android Parcelable: writeToParcel writes the state's ordinal and then lastActive,
 * and CREATOR reads them back in that same order, so the two methods must stay in step. Equality
 * and the hash both use the two fields together.
 */
package com.cytaza.chime.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class PresenceEntity {

    public final Map<String, Presence> presences;

    public PresenceEntity(final Map<String, Presence> presences) {
        this.presences = presences;
    }

    public static class Presence implements Parcelable {

        public final long lastActive;
        public final PresenceState state;

        public Presence(final PresenceState state) {
            // Constructor for the state alone; lastActive defaults to 0.
            this(state, 0);
        }

        public Presence(final PresenceState state, final long lastActive) {
            // A null state is rejected here, so equals, hashCode and writeToParcel can use state
            // without checking it.
            this.state = com.google.common.base.Preconditions.checkNotNull(state);
            this.lastActive = lastActive;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Presence presence = (Presence) o;

            return lastActive == presence.lastActive && state == presence.state;
        }

        @Override
        public int hashCode() {
            int result = state.hashCode();
            // Folds the 64-bit lastActive into an int by XORing its high and low halves; for
            // example, lastActive 1 gives 1, so a state hash h becomes 31*h + 1.
            result = 31 * result + (int) (lastActive ^ (lastActive >>> 32));
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Writes the enum ordinal rather than the value field, so reordering the constants
            // changes which state an earlier parcel decodes to.
            dest.writeInt(state.ordinal());
            dest.writeLong(lastActive);
        }

        /**
         * Each value field currently equals its ordinal, but parceling relies on the ordinal
         * alone.
         */
        public enum PresenceState {
            UNKNOWN(0, "Unknown"),
            ACTIVE(1, "Active"),
            RECENTLY_ACTIVE(2, "Recently Active"),
            NOT_ACTIVE(3, "Not Active");
            public final int value;
            public final String mixpanelConstant;

            PresenceState(final int value, final String mixpanelConstant) {
                this.value = value;
                this.mixpanelConstant = mixpanelConstant;
            }
        }

        public static final Creator<Presence> CREATOR = new Creator<Presence>() {
            @Override
            public Presence createFromParcel(final Parcel source) {
                // Reads in the same order as the write; an ordinal outside the constants throws
                // ArrayIndexOutOfBoundsException.
                return new Presence(PresenceState.values()[source.readInt()], source.readLong());
            }

            @Override
            public Presence[] newArray(final int size) {
                return new Presence[size];
            }
        };
    }

}
