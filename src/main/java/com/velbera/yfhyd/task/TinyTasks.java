/*
 * Holder with no members whose private constructor throws, so no instance can be created.
 */
package com.velbera.yfhyd.task;

public final class TinyTasks {

	private TinyTasks() {
		throw new UnsupportedOperationException();
	}

}
