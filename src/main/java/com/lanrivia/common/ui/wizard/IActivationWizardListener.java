package com.lanrivia.common.ui.wizard;

/**
 * Receives messages when the state of an IProduct changes.
 */
public interface IActivationWizardListener {
	/**
	 * Takes no data, so implementors re-read the current activation state themselves.
	 */
	public void updateActivationState();
}
