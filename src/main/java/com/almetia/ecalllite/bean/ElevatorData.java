package com.almetia.ecalllite.bean;

import java.util.List;

/**
 * A bound building as the server lists it. Plain field holders, filled by Gson from the names
 * below; buildingId is a String and totalFloor is parsed by CommonUtils.convertTotalFloor.
 */
public class ElevatorData {
    public String buildingId;
    public String communityName;
    public String buildingNo;
    public String totalFloor;
    public List<ElevatorGroupBean> elevator_group;

    public static class ElevatorGroupBean {
        public List<DeviceGroupBean> device_group;

        /**
         * deviceType "1" marks a hall device, "2" a car device.
         */
        public static class DeviceGroupBean {
            public String deviceFloor;
            public String deviceId;
            public String deviceName;
            public String deviceType;
            public int triggerRssi;
        }
    }
}
