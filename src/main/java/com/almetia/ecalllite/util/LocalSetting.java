/*
 * Keeps the login token and the building list (buildings, elevators, devices) in SPUtils
 * preferences, with an in-memory copy of each in this single shared instance. A ComputableLiveData
 * works out the current building. When logged in, it fetches the building list from the network,
 * stores it, then picks the building whose id matches the saved current id. Device lookups flatten
 * the current building's elevator groups and filter them by device type. saveCurrentBuild stores a
 * new id and invalidates the LiveData so that observers get a fresh result.
 */
package com.almetia.ecalllite.util;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.reflect.TypeToken;
import com.almetia.ecalllite.bean.BaseResponse;
import com.almetia.ecalllite.bean.ElevatorData;
import com.almetia.ecalllite.bean.LoginTokenBean;
import com.almetia.ecalllite.common.livedata.ComputableLiveData;
import com.almetia.ecalllite.http.Network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class LocalSetting {

    /**
     * Preference keys; LOGIN_TOKEN_TIME is written on each token save but never read here.
     */
    private static final String LOGIN_TOKEN_BEAN = "loginTokenBean";
    private static final String LOGIN_TOKEN_TIME = "login_token_time";
    private static final String AGREE_POLICY = "AgreePolicy";

    private static final String BUILD_EVL_DATA = "build_evl_data";
    private static final String BUILD_EVL_CURRENT_ID = "build_evl_current_id";


    /**
     * Loaded lazily from preferences by getLoginTokenBean; once it is non-null, later calls return
     * it without reading preferences again.
     */
    private LoginTokenBean loginTokenBean;
    /**
     * Set by saveBuilds and overwritten by getBuilds on every parse, so it holds whichever list
     * was last saved or parsed.
     */
    private List<ElevatorData> buildList = null;

    private LocalSetting() {
    }

    public static LocalSetting get() {
        return LazyHolder.gDefault;
    }

    /**
     * Holder idiom: the instance is created when get() first touches this class, and JVM class
     * initialisation makes that creation lazy and thread-safe.
     */
    private static final class LazyHolder {
        private static final LocalSetting gDefault = new LocalSetting();
    }

    private ComputableLiveData<ElevatorData> currentBuildingLD = new ComputableLiveData<ElevatorData>() {
        @Override
        protected ElevatorData compute() {
            // A logged-out user has the stored list cleared, so no earlier account's buildings are
            // served.
            if (!isLogin()) {
                saveBuilds(null);
                return null;
            }
            try {
                // execute() is a synchronous Retrofit call, so compute blocks until the response
                // or an IOException arrives.
                Response<BaseResponse<List<ElevatorData>>> response = Network
                        .service()
                        .downLoadElevatorDatas()
                        .execute();
                // The stored list is replaced only on HTTP success with meta ok and non-null data;
                // on any other outcome, including IOException, the previously stored list stays
                // and currentBuilding resolves against it.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().meta.isOk() && response.body().data != null) {
                        List<ElevatorData> list = response.body().data;
                        LocalSetting.this.saveBuilds(list);
                    }
                }
            } catch (IOException e) {
            }
            // Login is checked again because the token may have been cleared while the request was
            // in flight.
            if (!isLogin()) {
                return null;
            }
            return currentBuilding();
        }
    };

    public LiveData<ElevatorData> currentBuildingLD() {
        return currentBuildingLD.getLiveData();
    }

    /**
     * Only checks that a token bean can be loaded, not how old it is.
     */
    public boolean isLogin() {
        if (getLoginTokenBean() == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isAgreePolicy() {
        return SPUtils.getInstance().getBoolean(AGREE_POLICY);
    }

    public void agreePolicy(boolean agree) {
        SPUtils.getInstance().put(AGREE_POLICY, agree);
    }

    /**
     * 保存token信息
     */
    public void setLoginTokenBean(LoginTokenBean loginTokenBean) {
        this.loginTokenBean = loginTokenBean;
        String string = null;
        try {
            // If serialisation throws, string stays null and that null is what gets stored.
            string = GsonUtils.toJson(loginTokenBean);
        } catch (Exception e) {
        }
        SPUtils.getInstance().put(LOGIN_TOKEN_TIME, System.currentTimeMillis());
        SPUtils.getInstance().put(LOGIN_TOKEN_BEAN, string);
    }

    /**
     * 返回 token 信息
     */
    public LoginTokenBean getLoginTokenBean() {
        if (loginTokenBean == null) {
            try {
                // Parse failures are swallowed, leaving the field null so isLogin reports false.
                loginTokenBean = GsonUtils.fromJson(SPUtils.getInstance().getString(LOGIN_TOKEN_BEAN), LoginTokenBean.class);
            } catch (Exception e) {
            }
        }
        return loginTokenBean;
    }

    /**
     * 保存楼栋，电梯，设备信息
     */
    public void saveBuilds(List<ElevatorData> buildList) {
        this.buildList = buildList;
        // A null list and an empty list both remove the key, so getBuilds then has nothing to
        // parse.
        if (buildList == null || buildList.isEmpty()) {
            SPUtils.getInstance().remove(BUILD_EVL_DATA);
        } else {
            SPUtils.getInstance().put(BUILD_EVL_DATA, GsonUtils.toJson(buildList));
        }
    }

    public List<ElevatorData> getBuilds() {

        String buildString = SPUtils.getInstance().getString(BUILD_EVL_DATA);
        try {
            // Re-reads preferences on every call; if parsing throws, the previous in-memory list
            // is returned instead.
            buildList = GsonUtils.fromJson(buildString, new TypeToken<List<ElevatorData>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildList;
    }

    public ElevatorData currentBuilding() {
        if (getLoginTokenBean() == null) {
            return null;
        }
        String currentBuildingIdString = null;
        try {
            currentBuildingIdString = SPUtils.getInstance().getString(BUILD_EVL_CURRENT_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ElevatorData> buildList = getBuilds();
        if (buildList == null || buildList.isEmpty()) {
            return null;
        }
        for (ElevatorData data : buildList) {
            // buildingId is turned into a string before comparing: with a saved id "12" and a list
            // with ids 7 and 12, the second entry is returned.
            if (TextUtils.equals("" + data.buildingId, currentBuildingIdString)) {
                return data;
            }
        }
        // No match, for example when the saved building is no longer bound, falls back to the
        // first entry and persists its id so later calls match directly.
        ElevatorData data = buildList.get(0);
        SPUtils.getInstance().put(BUILD_EVL_CURRENT_ID, data.buildingId);
        return data;
    }

    /**
     * Nulls are skipped at both the group and the item level; an empty list is returned when there
     * is no current building or it has no groups.
     */
    private ArrayList<ElevatorData.ElevatorGroupBean.DeviceGroupBean> loadDevices() {
        ElevatorData build = currentBuilding();
        if (build == null || build.elevator_group == null) {
            return new ArrayList<>();
        }
        ArrayList<ElevatorData.ElevatorGroupBean.DeviceGroupBean> list = new ArrayList<>();
        for (ElevatorData.ElevatorGroupBean group : build.elevator_group) {
            if (group == null || group.device_group == null) {
                continue;
            }
            for (ElevatorData.ElevatorGroupBean.DeviceGroupBean item : group.device_group) {
                if (item == null) {
                    continue;
                }
                list.add(item);
            }
        }
        return list;
    }

    public ArrayList<ElevatorData.ElevatorGroupBean.DeviceGroupBean> loadHallDevices() {
        // Keeps only devices whose deviceType equals the string "1"; a null deviceType never
        // matches.
        return loadDevicesByType("1");
    }

    public ArrayList<ElevatorData.ElevatorGroupBean.DeviceGroupBean> loadCarDevices() {
        // Same filter with the type string "2".
        return loadDevicesByType("2");
    }

    private ArrayList<ElevatorData.ElevatorGroupBean.DeviceGroupBean> loadDevicesByType(String type) {
        ArrayList<ElevatorData.ElevatorGroupBean.DeviceGroupBean> deviceGroupBeans = loadDevices();
        ArrayList<ElevatorData.ElevatorGroupBean.DeviceGroupBean> result = new ArrayList<>();
        for (ElevatorData.ElevatorGroupBean.DeviceGroupBean item : deviceGroupBeans) {
            if (TextUtils.equals(item.deviceType, type)) {
                result.add(item);
            }
        }
        return result;
    }

    public boolean isBindedBuilding(String buildingId) {
        List<ElevatorData> list = getBuilds();
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (ElevatorData data : list) {
            // Unlike currentBuilding, this compares buildingId directly without string conversion;
            // it returns false when no list is stored.
            if (TextUtils.equals(data.buildingId, buildingId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The id is not checked against the list here; if it matches nothing, currentBuilding falls
     * back to the first building.
     */
    public void saveCurrentBuild(String bid) {
        SPUtils.getInstance().put(BUILD_EVL_CURRENT_ID, bid);
        invalidateCurrentBuilding();
    }

    public void invalidateCurrentBuilding() {
        // Triggers a recompute, which reruns the network fetch before the current building is
        // resolved again.
        currentBuildingLD.invalidate();
    }

}
