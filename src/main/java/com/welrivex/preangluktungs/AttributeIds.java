package com.welrivex.preangluktungs;

/**
 * The styleable attribute arrays that the custom views read.
 */
final class AttributeIds {

    private AttributeIds() {
    }

    /**
     * One array per view, named after it.
     */
    static final class StyleableAttrs {

        /**
         * Index 0: the panel's animation duration.
         */
        static final int[] SlidingPanel = R.styleable.SlidingPanel;

        private StyleableAttrs() {
        }
    }
}
