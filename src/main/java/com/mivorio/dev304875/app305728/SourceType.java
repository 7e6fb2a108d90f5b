package com.mivorio.dev304875.app305728;

/**
 * Where the radio screens' audio comes from.
 */
enum SourceType {
    STREAM
}
