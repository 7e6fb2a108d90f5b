/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.mivorio.dev304875.app305728;

public interface Marker {
}
