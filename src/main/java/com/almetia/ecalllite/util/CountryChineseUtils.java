package com.almetia.ecalllite.util;

import com.almetia.ecalllite.bean.CountryNum;

import java.util.List;

/**
 * The built-in dialling codes for a Chinese system language: the same table as CountryUtils,
 * which CountryNum sorts by the pinyin of the Chinese names.
 */
public class CountryChineseUtils {

    public List<CountryNum> getAllData() {
        return CountryUtils.sortedCountries();
    }
}
