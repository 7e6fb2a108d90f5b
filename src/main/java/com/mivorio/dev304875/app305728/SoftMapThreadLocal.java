/*
 * Gives each thread its own empty HashMap wrapped in a SoftReference on first access.
 */
package com.mivorio.dev304875.app305728;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal extends ThreadLocal {
	final protected Object initialValue() {
		return new SoftReference(new HashMap());
	}
}
