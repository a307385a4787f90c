/*
 * Plain holder of public fields for one building unbinding request, with its floor, times and
 * status.
 */
package com.almetia.ecalllite.bean;

public class BuildingUnBindResponseData {

    public int id;
    public String phone;
    public int buildingId;
    public int residentId;
    public String upfloor;
    public String requestTime;
    public String bindingTime;
    public int requestStatus;
}
