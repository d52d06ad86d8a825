/* Stand-in for the overlay library that MainActivity starts first; plain, it starts nothing. */
package com.android.support;

import android.content.Context;

public class Main {
    public static void Start(Context context) {
    }
}
