package com.amazon.cpl;

/**
 * Defines alias for resources.
 */
public final class R {
    public static final class styleable {
        public static final int[] HelveticaTextView = {2130771968};
    }
}
