package com.mivorio.dev304875.app305728;

import android.content.pm.ResolveInfo;

/**
 * An activity that resolves the chooser's intent and its usage score; higher scores sort first.
 */
final class ScoredActivity implements Comparable {
    final ResolveInfo resolveInfo;
    float score;

    ScoredActivity(ResolveInfo info) {
        resolveInfo = info;
    }

    public int compareTo(Object other) {
        return Float.compare(((ScoredActivity) other).score, score);
    }
}
