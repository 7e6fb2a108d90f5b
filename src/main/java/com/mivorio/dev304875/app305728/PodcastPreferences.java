package com.mivorio.dev304875.app305728;

import android.content.Context;

/**
 * The audio settings the screens share, kept in the AudioActivity preferences.
 */
final class PodcastPreferences {

    static SourceType getSourceType(Context context) {
        return SourceType.valueOf(context.getSharedPreferences("com.mivorio.dev304875.app305728.AudioActivity", Context.MODE_PRIVATE).getString("SOURCE_TYPE", SourceType.STREAM.name()));
    }
}
