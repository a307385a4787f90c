/*
 * Plain holder of public fields for one building and its community, address, postal details and
 * floors.
 */
package com.almetia.ecalllite.bean;

import android.util.SparseArray;

import java.util.ArrayList;

public class BuildingData {
    public int buildingId;
    public int communityId;
    public String communityName;
    public String communityAddress;
    public String buildingNo;
    public String city;
    public String street;
    public String district;
    public String zipCode;
    public String totalFloor;
    /**
     * Floors stored in an Android SparseArray keyed by int, next to the plain floors list below.
     */
    public SparseArray<String> floorsData;
    public ArrayList<String> floors;
    public String mToList;
    public String mFromList;
}
