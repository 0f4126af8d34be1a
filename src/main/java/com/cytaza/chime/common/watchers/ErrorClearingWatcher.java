package com.cytaza.chime.common.watchers;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the error shown on an input layout as soon as its text is edited.
 */
public class ErrorClearingWatcher implements TextWatcher {
	private final TextInputLayout layout;

	public ErrorClearingWatcher(TextInputLayout layout) {
		this.layout = layout;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		layout.setError(null);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
