/*
 * Data access contract for stored country-code entries: batch insert and update, single delete,
 * clearing, lookups by English name or keyword, and a raw cursor.
 */
package com.almetia.ecalllite.bean;

import android.database.Cursor;

import java.util.List;

public interface CountryNumDao {
    void insert(List<CountryNum> countryNums);

    void delete(CountryNum countryNum);

    void update(List<CountryNum> countryNums);

    void delectFilters();

    List<CountryNum> getAllCountryNum();

    CountryNum getCountryNum(String countryEnglish);

    List<CountryNum> getChineseDatas(String keyword);

    List<CountryNum> getEnglishDatas(String keyword);

    Cursor getCountryNumCursor();

}
