// Stand-in for BackgroundLibrary, which no registry serves: no layout here uses its attributes,
// so the activity's inflater is left as it is.
package com.noober.background;

import android.content.Context;

public class BackgroundLibrary {
    public static void inject(Context context) {
    }
}
