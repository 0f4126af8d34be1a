package com.cytaza.chime.listeners;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cytaza.chime.R;
import com.cytaza.chime.utils.RosterOperationsHelper;

public class ReportAbuseClickListener implements View.OnClickListener {
    private final ReportChoiceListener listener;

    public ReportAbuseClickListener(RosterOperationsHelper helper, String userId) {
        // A single choice listener is created per click listener. Its selection survives across
        // dialogs opened from the same view.
        this.listener = new ReportChoiceListener(helper, userId);
    }

    @Override
    public void onClick(View v) {
        // The same listener receives item taps, submit and cancel.
        new AlertDialog.Builder(v.getContext(), R.style.ChimeAlertDialog)
                .setTitle(R.string.report_abuse_title)
                .setSingleChoiceItems(R.array.report_abuse_types, -1, listener)
                .setPositiveButton(R.string.report_abuse_submit, listener)
                .setNegativeButton(R.string.report_abuse_cancel, listener)
                .create()
                .show();
    }
}
