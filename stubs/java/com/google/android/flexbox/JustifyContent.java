/*
 * Stand-in for flexbox-layout (its served versions are built on androidx, this app on the support
 * library): the JustifyContent values FlexboxLayoutManager follows.
 */
package com.google.android.flexbox;

public @interface JustifyContent {

    int FLEX_START = 0;
    int FLEX_END = 1;
    int CENTER = 2;
}
