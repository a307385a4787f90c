package com.almetia.ecalllite.util;

import java.util.Locale;

public class SystemUtil {

    /**
     * The language code of the default locale, e.g. "zh" or "en".
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
