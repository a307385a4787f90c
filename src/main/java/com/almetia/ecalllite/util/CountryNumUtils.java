package com.almetia.ecalllite.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

public class CountryNumUtils {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The letters a name sorts by, in upper case: each Chinese character becomes its (first)
     * pinyin, every other character stays. Never empty: a name that does not start with a letter
     * gets "#" in front, so its initial is "#", e.g. "中国" gives "ZHONGGUO" and "3Com" "#3COM".
     */
    public static String getAbbreviation(String name) {
        StringBuilder builder = new StringBuilder();
        if (name != null) {
            for (char c : name.trim().toCharArray()) {
                String[] pinyin = null;
                if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                    try {
                        pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                }
                builder.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
            }
        }
        String abbreviation = builder.toString().toUpperCase(Locale.ROOT);
        if (abbreviation.isEmpty() || abbreviation.charAt(0) < 'A' || abbreviation.charAt(0) > 'Z') {
            abbreviation = "#" + abbreviation;
        }
        return abbreviation;
    }
}
