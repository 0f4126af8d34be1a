package com.cytaza.chime.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Helper to parse message URI into details about the message.
 */
public class MessageUriUtil {

    public static MessageUriDetails parseMessageUri(final Intent intent) {
        MessageUriDetails messageDetails = null;

        final Uri data = intent.getData();
        if (data != null
                && TextUtils.equals(data.getScheme(), "jive-chime")
                && TextUtils.equals(data.getHost(), "message")) {
            final Set<String> queryParamNames = data.getQueryParameterNames();
            final List<String> to;
            final String text;
            final String title;

            if (queryParamNames.contains(MessageUriParameter.TO.name)) {
                // Splitter keeps empty pieces, so to= with nothing after it gives a one-element
                // list holding an empty string, and a trailing semicolon adds one more empty
                // entry.
                to = Lists.newArrayList(Splitter.on(';').split(data.getQueryParameter(MessageUriParameter.TO.name)));
            } else {
                // An absent to parameter yields an immutable empty list, so callers cannot add
                // participants to it.
                to = Collections.emptyList();
            }

            if (queryParamNames.contains(MessageUriParameter.TEXT.name)) {
                text = data.getQueryParameter(MessageUriParameter.TEXT.name);
            } else {
                text = null;
            }

            if (queryParamNames.contains(MessageUriParameter.TITLE.name)) {
                title = data.getQueryParameter(MessageUriParameter.TITLE.name);
            } else {
                title = null;
            }

            messageDetails = new MessageUriDetails(to, text, title);
        }

        return messageDetails;
    }

    public enum MessageUriParameter {
        TO ("to"),
        TEXT ("text"),
        TITLE ("title")
        ;

        public final String name;

        MessageUriParameter(final String name) {
            this.name = name;
        }
    }

    public static class MessageUriDetails
            implements Parcelable {
        public final List<String> participants;

        public final String text;

        public final String title;

        public MessageUriDetails(final List<String> participants, final String text, final String title) {
            this.participants = participants;
            this.text = text;
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int flags) {
            // Fields are written as participants, text, title. createFromParcel must read them
            // back in exactly this order.
            parcel.writeStringList(participants);
            parcel.writeString(text);
            parcel.writeString(title);
        }

        public static final Creator<MessageUriDetails> CREATOR = new Creator<MessageUriDetails>() {
            @Override
            public MessageUriDetails createFromParcel(final Parcel source) {
                final List<String> participants = new ArrayList<String>();

                source.readStringList(participants);

                // Java evaluates arguments left to right, so text is read before title, matching
                // the order in writeToParcel.
                return new MessageUriDetails(participants, source.readString(), source.readString());
            }

            @Override
            public MessageUriDetails[] newArray(final int size) {
                return new MessageUriDetails[size];
            }
        };
    }
}
