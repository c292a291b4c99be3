/*
 * Stand-in for flexbox-layout (its served versions are built on androidx, this app on the support
 * library): the FlexWrap values FlexboxLayoutManager follows.
 */
package com.google.android.flexbox;

public @interface FlexWrap {

    int NOWRAP = 0;
    int WRAP = 1;
}
