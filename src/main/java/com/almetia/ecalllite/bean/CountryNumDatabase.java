/*
 * Lazily creates and shares one Room database file for country-code entries and exposes its DAO.
 */
package com.almetia.ecalllite.bean;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class CountryNumDatabase extends RoomDatabase {

    private static final String DB_NAME = "CountryNumDatabase.db";
    private static volatile CountryNumDatabase instance;

    /**
     * Synchronized so concurrent first calls build only one instance; later calls return that
     * object whatever context they pass.
     */
    public static synchronized CountryNumDatabase getInstance(Context context) {
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    private static CountryNumDatabase create(Context context) {
        // allowMainThreadQueries lets the DAO run its blocking queries on the main thread.
        return Room.databaseBuilder(context, CountryNumDatabase.class, DB_NAME).allowMainThreadQueries().build();
    }

    @Override
    public void clearAllTables() {
    }

    public abstract CountryNumDao getCountryNumDao();

}
