/*
 * Single-method hook used to stop pending work, such as a running request.
 */
package com.welretia;

interface OnCancelListener {

	public abstract void cancel();

}
