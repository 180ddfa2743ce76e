package com.pelsara.repair.activity.network.apiservice;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * ASMX endpoints resolved against the company config's cb URL, as CbApi builds them. Every call
 * yields the raw response body as a String, so callers parse the JSON themselves. Retrofit rejects
 * a null key or value in a QueryMap or FieldMap with an IllegalArgumentException, so callers must
 * fill in missing values first. Object values in the query maps are sent via toString.
 * AddCheckDetailInfo is a form-encoded POST; the rest are GETs, and updateApk takes no parameters.
 */
public interface CbApiService {

    /*
        保存抄表数据接口
        参数：{
            "pam_CustomerId": "null",
            "pam_CustomerName": "null",
            "pam_CustomerAddress": "null",
            "pam_MeterAddress": "null",
            "pam_MeterCode": "null",
            "pam_Longitude": "null",
            "pam_Latitude": "null",
            "pam_jzrq": "null",
            "pam_TaskId": "null",
            "pam_recordMonth": "null",
            "pam_UserBiaoId": "null",
            "pam_BiaoLastCb": "null",
            "pam_BiaoCb": "null",
            "pam_beizhu": "null",
            "pam_picture": "null",
            "pam_Yaokong": "null",
             "pam_baoshenName":""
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
    请求地址：/ChaoBiaoService.asmx/GetName
    请求参数：UserCode      ---IC卡号或用户code
     */
    @GET("ChaoBiaoService.asmx/GetName")
    Observable<String> getUserInfo(@QueryMap Map<String, String> map);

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

}
