// Stand-in for the Easemob chat SDK, which can't be had here: the checked exception its
// contact and message calls throw when they can't be done (e.g. nobody is signed in).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
