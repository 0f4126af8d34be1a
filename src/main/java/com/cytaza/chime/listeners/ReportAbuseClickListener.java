package com.cytaza.chime.listeners;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cytaza.chime.R;
import com.cytaza.chime.utils.RosterOperationsHelper;

public class ReportAbuseClickListener implements View.OnClickListener {
    private final RosterOperationsHelper helper;
    private final String userId;

    public ReportAbuseClickListener(RosterOperationsHelper helper, String userId) {
        this.helper = helper;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        // Each dialog gets a choice listener of its own, so no earlier selection carries over.
        // It receives item taps, submit and cancel.
        ReportChoiceListener listener = new ReportChoiceListener(helper, userId);
        new AlertDialog.Builder(v.getContext(), R.style.ChimeAlertDialog)
                .setTitle(R.string.report_abuse_title)
                .setSingleChoiceItems(R.array.report_abuse_types, -1, listener)
                .setPositiveButton(R.string.report_abuse_submit, listener)
                .setNegativeButton(R.string.report_abuse_cancel, listener)
                .create()
                .show();
    }
}
