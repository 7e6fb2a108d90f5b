package com.mivorio.dev304875.app305728;

/**
 * Marker interface for jobs that can be cancelled.
 */
public interface CancelableJob extends Cancellable {}
