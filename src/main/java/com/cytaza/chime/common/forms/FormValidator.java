/*
 * Tells a ValidityListener, after every edit, whether the form may be submitted. The form has
 * three required text fields and two phone input layouts. The constructor attaches phone
 * formatting and an ErrorClearingWatcher to each layout's EditText, then one shared
 * ValidationWatcher to all five fields. Each edit then calls isValid, which fails when a required
 * field is blank after trimming or when either layout shows an error. The phone fields are checked
 * only for errors, never for emptiness.
 */
package com.cytaza.chime.common.forms;

import android.support.design.widget.TextInputLayout;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.cytaza.chime.common.watchers.ErrorClearingWatcher;

/**
 * A form validator, responsible for making sure all required fields have been completed
 * and that no input layout shows an error.
 */
public class FormValidator {
	private final TextView requiredView1;
	private final TextView requiredView2;
	private final TextView requiredView3;
	private final TextInputLayout firstLayout;
	private final TextInputLayout secondLayout;
	private final ValidityListener listener;

	/**
	 * Each input layout must hold an EditText (the design library keeps it in a frame of its own). All
	 * five text fields share one ValidationWatcher, so any edit re-reports validity.
	 */
	public FormValidator(TextView requiredView1, TextView requiredView2, TextView requiredView3,
			TextInputLayout firstInputLayout, TextInputLayout secondInputLayout, ValidityListener listener) {
		this.requiredView1 = Preconditions.checkNotNull(requiredView1);
		this.requiredView2 = Preconditions.checkNotNull(requiredView2);
		this.requiredView3 = Preconditions.checkNotNull(requiredView3);
		this.firstLayout = Preconditions.checkNotNull(firstInputLayout);
		this.secondLayout = Preconditions.checkNotNull(secondInputLayout);
		this.listener = Preconditions.checkNotNull(listener);

		// getEditText returns null when a layout holds no EditText, and the calls below would then
		// throw NullPointerException.
		TextView firstPhoneEditText = firstInputLayout.getEditText();
		TextView secondPhoneEditText = secondInputLayout.getEditText();

		secondPhoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		// TextView calls its watchers in the order they were added, so these per-layout watchers
		// run before the shared ValidationWatcher added below.
		secondPhoneEditText.addTextChangedListener(new ErrorClearingWatcher(secondInputLayout));
		firstPhoneEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		firstPhoneEditText.addTextChangedListener(new ErrorClearingWatcher(firstInputLayout));

		final ValidationWatcher validationWatcher = new ValidationWatcher();
		TextView [] views = {requiredView1, requiredView2, requiredView3, secondPhoneEditText, firstPhoneEditText};
		for (TextView v : views) {
			v.addTextChangedListener(validationWatcher);
		}
	}

	/**
	 * Checks every field without stopping at the first failure. For example, texts "a", "   ", "b"
	 * give false, because the middle one trims to empty.
	 */
	public boolean isValid() {
		boolean isValid = true;
		TextView [] views = {requiredView1, requiredView2, requiredView3};
		for (TextView v : views) {
			if (v.getText().toString().trim().isEmpty()) {
				isValid = false;
			}
		}
		if (hasError(secondLayout) || hasError(firstLayout)) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Any non-null error counts, whatever its text; only a null error leaves the layout clear.
	 */
	private boolean hasError(TextInputLayout layout) {
		return layout.getError() != null;
	}

	/**
	 * An inner class that reads the outer fields. Only afterTextChanged acts, so validity is
	 * judged on the finished text.
	 */
	class ValidationWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reports on every edit of any of the five fields, even when validity has not changed,
			// so a listener may get the same value many times.
			listener.onValidityChanged(isValid());
		}
	}

	public interface ValidityListener {
		void onValidityChanged(boolean isValid);
	}
}
