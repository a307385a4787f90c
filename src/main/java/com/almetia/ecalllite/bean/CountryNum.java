/*
 * Country calling-code entry holding a dialing number, English and Chinese names, and a sort
 * abbreviation with its initial. Every getter and setter for these strings turns null into an
 * empty string. The constructor derives the abbreviation from the name in the system language.
 * compareTo orders entries by initial and puts "#" entries last.
 */
package com.almetia.ecalllite.bean;

import com.almetia.ecalllite.util.CountryNumUtils;
import com.almetia.ecalllite.util.SystemUtil;

public class CountryNum implements Comparable<CountryNum>{

    private int id;

    private String num;

    private String countryEnglish;

    private String countryChinese;

    private String abbreviation;

    private String initial;

    public String getAbbreviation() {
        return this.abbreviation == null ? "" : this.abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation == null ? "" : abbreviation;
    }

    public void setInitial(String initial){
        this.initial = initial == null ? "" : initial;
    }

    public String getInitial() {
        return this.initial == null ? "" : this.initial;
    }

    /**
     * Uses the Chinese name when the system language is "zh" and the English name otherwise, gets
     * the abbreviation from CountryNumUtils, and keeps its first character as the initial. The
     * abbreviation must therefore be non-empty.
     */
    public CountryNum(String num, String countryEnglish, String countryChinese) {
        this.num = num;
        this.countryEnglish = countryEnglish;
        this.countryChinese = countryChinese;
        if (SystemUtil.getSystemLanguage().equals("zh")){
           abbreviation = CountryNumUtils.getAbbreviation(countryChinese);
        }else {
            abbreviation = CountryNumUtils.getAbbreviation(countryEnglish);
        }
        initial = abbreviation.substring(0, 1);
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNum() {
        return this.num == null ? "" : this.num;
    }

    public void setNum(String num) {
        this.num = num == null ? "" : num;
    }

    public String getCountryEnglish() {
        return this.countryEnglish == null ? "" : this.countryEnglish;
    }

    public void setCountryEnglish(String countryEnglish) {
        this.countryEnglish = countryEnglish == null ? "" : countryEnglish;
    }

    public String getCountryChinese() {
        return this.countryChinese == null ? "" : this.countryChinese;
    }

    public void setCountryChinese(String countryChinese) {
        this.countryChinese = countryChinese == null ? "" : countryChinese;
    }

    // Entries whose abbreviation starts with "#" sort after all others
    @Override
    public int compareTo(CountryNum other) {
        // Equal abbreviations give 0. Otherwise only the initials are compared, so "CN" and "CA"
        // (both initial "C") also give 0. "#X" against "CN" gives 1 because exactly one side
        // starts with "#".
        if (this.abbreviation.equals(other.abbreviation)) {
            return 0;
        } else {
            boolean thisStartsWithHash = this.abbreviation.startsWith("#");
            boolean otherStartsWithHash = other.abbreviation.startsWith("#");
            return thisStartsWithHash ^ otherStartsWithHash ? (thisStartsWithHash ? 1 : -1)
                    : this.getInitial().compareTo(other.getInitial());
        }
    }

}
