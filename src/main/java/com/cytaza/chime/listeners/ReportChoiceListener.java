/*
 * Tracks choices in a single-choice report dialog. Item taps store a report type, the positive
 * button submits it for the user, and the negative button does nothing.
 */
package com.cytaza.chime.listeners;

import android.content.DialogInterface;

import com.cytaza.chime.common.providers.RosterUris;
import com.cytaza.chime.utils.RosterOperationsHelper;

public class ReportChoiceListener implements DialogInterface.OnClickListener {
    private final RosterOperationsHelper reporter;
    private final String userId;
    private RosterUris.ReportType selectedType;

    public ReportChoiceListener(RosterOperationsHelper reporter, String userId) {
        this.reporter = reporter;
        this.userId = userId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button constants are negative in Android, so every list item index of 0 or more
        // falls to default.
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (selectedType != null) {
                    reporter.reportAbuse(selectedType, userId);
                }
                break;
            default:
                // Item indices start at 0 while report type values start at 1. For example,
                // tapping the third item (i = 2) gives fromValue(3).
                selectedType = RosterUris.ReportType.fromValue(i + 1);
                break;
        }
    }
}
