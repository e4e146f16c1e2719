// Stand-in (stubs/) for the Amazon in-app purchasing SDK v1 class Offset (not on Maven Central): only the members the app calls.
package com.amazon.inapp.purchasing;

/**
 * STAND-IN (stubs/) for the class of the same name in the Amazon in-app purchasing SDK (v1), which
 * is not on Maven Central: only the members the app calls. Where a purchase-updates request starts.
 */
public class Offset {

    public static final Offset BEGINNING = new Offset(0);

    final int _position;

    Offset(int position) {
        _position = position;
    }
}
