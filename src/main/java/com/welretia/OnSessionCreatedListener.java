/*
 * Signals whether creating a session succeeded or failed.
 */
package com.welretia;

interface OnSessionCreatedListener {
	public void created();
	public void error();
}
