package com.mivorio.dev304875.app305728;

/**
 * Receives the status of a stream's server; null or ShoutcastMetadata.empty() when it could not
 * be read.
 */
interface MetadataCallback {

    void onShoutcastMetadata(ShoutcastMetadata metadata);
}
