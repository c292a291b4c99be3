/*
 * Stand-in for flexbox-layout (its served versions are built on androidx, this app on the support
 * library): the FlexDirection values FlexboxLayoutManager follows.
 */
package com.google.android.flexbox;

public @interface FlexDirection {

    int ROW = 0;
}
