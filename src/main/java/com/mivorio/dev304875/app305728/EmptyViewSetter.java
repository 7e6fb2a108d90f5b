package com.mivorio.dev304875.app305728;

import android.view.View;

/**
 * Reaches a list's own setEmptyView past an override that routes it elsewhere.
 */
interface EmptyViewSetter {
    void applyEmptyView(View view);
}
