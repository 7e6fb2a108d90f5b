/*
 * Public final class with no fields, methods or constructors declared.
 */
package com.mivorio.dev304875.app305728;

public final class Holder {
}
