/*
 * Pairs a list of user id strings with a ReportReason; each ReportReason constant maps to a
 * lowercase string that getReason returns.
 */
package com.cytaza.chime.sdk.entity;

import java.util.List;

public class ReportInfo {

    public final List<String> userIds;
    public final ReportReason reportReason;

    public ReportInfo(final List<String> userIds, final ReportReason reportReason) {
        this.userIds = userIds;
        this.reportReason = reportReason;
    }

    public enum ReportReason {
        MESSAGE("message"),
        PROFILE("profile"),
        SPAM("spam");

        /**
         * The field is not final, but only the constructor assigns it.
         */
        private String reason;

        ReportReason(final String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }

    }
}
