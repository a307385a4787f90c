package com.almetia.ecalllite.http;

import com.almetia.ecalllite.bean.BaseResponse;
import com.almetia.ecalllite.bean.BuildingBindResponseData;
import com.almetia.ecalllite.bean.BuildingUnBindResponseData;
import com.almetia.ecalllite.bean.ElevatorData;
import com.almetia.ecalllite.bean.LoginTokenBean;

import java.util.List;

import io.reactivex.Flowable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The server's interface. Calls after sign-in carry the token header that Network adds.
 */
public interface ApiService {

    /**
     * Asks for a PIN by SMS; sign is the upper-case MD5 of "phone#salt".
     */
    @FormUrlEncoded
    @POST("api/pin")
    Flowable<BaseResponse<Void>> getVerifyNum(@Field("sign") String sign, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("api/login")
    Flowable<BaseResponse<LoginTokenBean>> checkVerifyNum(@Field("phone") String phone, @Field("pin") String pin);

    @FormUrlEncoded
    @POST("api/building/bind")
    Flowable<BaseResponse<BuildingBindResponseData>> bindBuilding(@Field("buildingId") String buildingId,
                                                                  @Field("destination") String destination);

    @FormUrlEncoded
    @POST("api/building/unbind")
    Flowable<BaseResponse<BuildingUnBindResponseData>> unBindBuilding(@Field("buildingId") String buildingId,
                                                                      @Field("destination") String destination);

    /**
     * The signed-in user's buildings with their lift groups and devices.
     */
    @GET("api/buildings")
    Call<BaseResponse<List<ElevatorData>>> downLoadElevatorDatas();
}
