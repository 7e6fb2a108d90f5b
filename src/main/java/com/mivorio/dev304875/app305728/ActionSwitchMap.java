/*
 * Maps each LinkAction ordinal to a case number from 1 to 3, leaving other slots at 0. Each
 * NoSuchFieldError catch lets a missing constant leave its slot at 0 instead of failing class
 * setup.
 */
package com.mivorio.dev304875.app305728;

final class ActionSwitchMap {
    static final int[] LINK_ACTION_CASES = new int[LinkAction.values().length];

    static {
        try {
            LINK_ACTION_CASES[LinkAction.SHOW_RSS_CONTENT.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            LINK_ACTION_CASES[LinkAction.OPEN_LINK_IN_APP.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }
        try {
            LINK_ACTION_CASES[LinkAction.OPEN_LINK_IN_BROWSER.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }
    }
}
