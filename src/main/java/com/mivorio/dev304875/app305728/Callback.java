/*
 * Declares one method that takes no arguments and returns nothing.
 */
package com.mivorio.dev304875.app305728;

public interface Callback {
    void call();
}
