package com.mivorio.dev304875.app305728;

/**
 * Status of a playlist manager, kept by name in its preferences and sent in STATUS extras.
 */
enum LoadStatus {
	UNKNOWN,
	LOADING,
	ERROR_LOADING,
	CANCELLED_LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
