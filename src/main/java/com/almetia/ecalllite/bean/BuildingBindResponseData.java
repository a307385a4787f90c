/*
 * Plain holder of public fields for one building binding request, with its phone, destination,
 * times and status.
 */
package com.almetia.ecalllite.bean;

public class BuildingBindResponseData {

    public int id;
    public String bindingTime;
    public String phone;
    public String buildingId;
    public int residentId;
    public String destination;
    public String requestTime;
    public int requestStatus;
}
