package com.pelsara.repair.activity.network.apiservice;

import com.pelsara.repair.activity.network.bean.ResponModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Used through ScApi, so these ASMX paths resolve directly against getBxUrl, not under "api/".
 * Most methods mirror CbApiService and return the raw body as a String for callers to parse.
 * AddCheckDetailInfo here carries the safety-check fields listed below rather than the
 * meter-reading ones. CheckLoginUser passes username and password inside its query map. A null key
 * or value in any QueryMap or FieldMap throws IllegalArgumentException before the request is sent,
 * and Object values are sent via toString. initSmartVerify is the only typed call: it sends its
 * map as a request body and expects a ResponModel wrapper. Each call returns a cold Observable, so
 * nothing is sent until it is subscribed, and each new subscription repeats the request.
 */
public interface ScApiService {

    /*
    请求地址：/ServiceBusiness.asmx/CheckLoginUser
    请求参数：username   ---用户帐号
             password    ---用户密码
     */
    @GET("ServiceBusiness.asmx/CheckLoginUser")
    Observable<String> CheckLoginUser(@QueryMap Map<String, String> map);


    /*
        保存计划信息接口
        参数：{
            "pam_UserBiaoid": "null",
            "pam_CsId": "null",
            "pam_ReadCode": "null",
            "pam_BiaoReadCode": "null",
            "pam_FirstWarteReadCode": "null",
            "pam_SecondWarteReadCode": "null",
            "pam_SecondFarteReadCode": "null",
            "pam_ValveLeft": "null",
            "pam_ValveRight": "null",
            "pam_TotalAvg": "null",
            "pam_firstAvg": "null",
            "pam_secondAvg": "null",
            "pam_OpenSummary": "null",
            "pam_OpenRange": "null",
            "pam_Opeeeeeeeeeeeeeen_T1": 0.1,
            "pam_Opeeeeeeeeeeeeeen_T2": 0.1,
            "pam_Opeeeeeeeeeeeeeen_T3": 0.1,
            "pam_OpenOthers": "null",
            "pam_UserCheckId": "null",
            "pam_LgUserId": "null",
            "pam_LgCheckTime": "null",
            "pam_OpenValue": "null",
            "pam_LogIcGas": "null",
            "pam_LogNumber": "null",
            "pam_UserAddress": "null",
            "pam_MeterAddress": "null",
            "pam_CheckGp": "null",
            "pam_CheckZt": "null",
            "pam_CheckWd": "null",
            "pam_CheckYc": "null",
            "pam_CheckXs": "null",
            "pam_CheckAx": "null",
            "pam_CheckWx": "null",
            "pam_CheckLs": "null",
            "pam_CheckJl": "null",
            "pam_CheckQt": "null",
            "pam_ExplainConten": "null",
            "pam_ExplainId": "null",
            "pam_ExplainSign": "null",
            "pam_UserSign": "null",
            "pam_ImageList": "null",
            "pam_SafeCheckLevel": "null",
            "pam_SafeCheckOver": "null",
            "pam_Status": "null",
            "pam_rectification": "",
            "pam_rentime": "",
            "pam_accessory"："，
            "pam_meterbit": "
            "pam_BackMeterState": ""
    }
     */
    @FormUrlEncoded
    @POST("ServiceBusiness.asmx/AddCheckDetailInfo")
    Observable<String> AddCheckDetailInfo(@FieldMap Map<String, String> map);

    /*
      "pam_UserBiaoid": "null",
            "pam_CsId": "null",
     */
    @GET("ServiceBusiness.asmx/GetOneCheckInfo")
    Observable<String> GetOneCheckInfo(@QueryMap Map<String, Object> map);

    /*
    请求地址：/ServiceBusiness.asmx/UpdateUserInfo
     */
    @GET("ServiceBusiness.asmx/UpdateUserInfo")
    Observable<String> UpdateUserInfo(@QueryMap Map<String, String> map);

    /*
    请求地址：/ServiceBusiness.asmx/UpdateUserMeterInfo
     */
    @GET("ServiceBusiness.asmx/UpdateUserMeterInfo")
    Observable<String> UpdateUserMeterInfo(@QueryMap Map<String, String> map);

    /*
    请求地址：/ServiceBusiness.asmx/UpdateUserPhone
     */
    @GET("ServiceBusiness.asmx/UpdateUserPhone")
    Observable<String> UpdateUserPhone(@QueryMap Map<String, String> map);

    /*
    请求地址：/ServiceBusiness.asmx/GetIsSafeCheck
    请求参数：该表集合 ---[{"U_UserBiaoid": "x", "C_CsId": "x", "C_Bichudatetime": "x", "C_ChaoBiaoTime": "x", "isBi": "x"},
                          {"U_UserBiaoid": "x", "C_CsId": "x", "C_Bichudatetime": "x", "C_ChaoBiaoTime": "x", "isBi": "x"}]
            标表ID  上次冲表标时间
    返回：[{"U_UserBiaoid":"xx","NowCsType":1=在安检期 2、需要提醒安检 3、安检超时","NowCsId":"ddddd",
    "BiCsApart":"要安检的月距离","BiCsSpace":"要安检的间隔",
    "BiChuBiaoTime":"基表时间 yyyy-MM-dd","BiCsListId":"安检序列Id",
    "BiCsTime":"应安检月份"},......]

     */
    @GET("ServiceBusiness.asmx/GetIsSafeCheck")
    Observable<String> getIsSafeCheck(@QueryMap Map<String, Object> map);

    /*
    请求地址：/ServiceBusiness.asmx/GetFinishSafeCheck
     */
    @GET("ServiceBusiness.asmx/GetFinishSafeCheck")
    Observable<String> getFinishSafeCheck(@QueryMap Map<String, Object> map);


    /*
    请求地址：/ServiceBusiness.asmx/GetSafeState
    返回值：1：未读取数据 2:未初检 3：已初检未复检
     */
    @GET("ServiceBusiness.asmx/GetSafeState")
    Observable<String> getSafeState(@QueryMap Map<String, Object> map);

    /*
     请求地址：/ServiceBusiness.asmx/UpdateApk
     */
    @GET("ServiceBusiness.asmx/UpdateApk")
    Observable<String> updateApk();


    /**
     * @param body 人脸认证
     * @return
     */
    Observable<ResponModel<Map<String, String>>> initSmartVerify(@Body Map<String, String> body);
}
