package com.pelsara.repair.activity.network.apiservice;

import com.pelsara.repair.activity.bean.BxContentBean;
import com.pelsara.repair.activity.bean.Dictionary;
import com.pelsara.repair.activity.bean.HcDataBean;
import com.pelsara.repair.activity.bean.PayRecordBean;
import com.pelsara.repair.activity.bean.UserControlsBean;
import com.pelsara.repair.activity.network.bean.ResModel;
import com.pelsara.repair.activity.network.bean.ResponModel;
import com.pelsara.repair.activity.repair.bean.ContactInfo;
import com.pelsara.repair.activity.repair.bean.RepairInfo;
import com.pelsara.repair.activity.repair.bean.RepairUser;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RepairApiService {

    /**
     * 工作人员登录
     *
     * @param LoginName      用户名
     * @param Password       密码
     * @param RegistrationId 用户极光推送码
     * @return ...
     */
    @GET("Public/UserLogin")
    Observable<ResponModel<List<RepairUser>>> userLogin(@Query("LoginName") String LoginName, @Query("Password") String Password, @Query("RegistrationId") String RegistrationId);

    /**
     * 修改密码
     *
     * @param UserID      账号ID/手机号码
     * @param OldPassWord 旧密码
     * @param NewPassWord 新密码
     * @return 成功 失败
     */
    @FormUrlEncoded
    @POST("Public/ChangePassWord")
    Observable<ResponModel<String>> changePassWord(@Field("UserID") String UserID, @Field("OldPassWord") String OldPassWord, @Field("NewPassWord") String NewPassWord);

    /**
     * 报修
     *
     * @param map 报修
     * @return
     */
    @FormUrlEncoded
    @POST("Repair/AddRepair")
    Observable<ResponModel<Object>> addRepair(@FieldMap Map<String, String> map);

    /**
     * 上传文件
     *
     * @param file 文件集合
     * @return 成功 失败
     */
    @Multipart
    @POST("Repair/FileUpload")
    Observable<ResponModel<String>> fileUpload(@Part List<MultipartBody.Part> file);


    /**
     * 获取用户信息
     *
     * @param UserID 查询的用户ID
     * @param type   0 != 0 员工，0 == 0客户
     * @return 报修信息及用户信息
     */
    @GET("Repair/GetCurrentTask")
    Observable<ResponModel<ArrayList<RepairInfo>>> getCurrentTask(@Query("UserID") String UserID, @Query("type") int type);

    /**
     * 用户待办报修记录
     *
     * @param userID 用户ID
     * @param Date   开始日期
     * @param type   0==try 表示跳过
     * @return 列表
     */
    @GET("Repair/GetRepairPendingList")
    Observable<ResponModel<ArrayList<RepairInfo>>> getRepairPendingList(@Query("UserID") String userID, @Query("Date") String Date, @Query("type") int type);

    /**
     * 查询报修及用户历史记录
     *
     * @param page        页码
     * @param limit       条数
     * @param Date        日期
     * @param GasUserType 燃气方式 标签形式 3：天然气  6：液化气  9：管道气
     * @param userID      用户ID
     * @param type        0==try 表示跳过
     * @return
     */
    @GET("Repair/GetRepairHistoryList")
    Observable<ResponModel<ArrayList<RepairInfo>>> getRepairHistoryList(@Query("page") Integer page, @Query("limit") Integer limit, @Query("GasUserType") String GasUserType, @Query("Date") String Date, @Query("UserID") String userID, @Query("type") int type);


    /**
     * 部门内部人员通讯录
     *
     * @param DepartID 部门ID
     * @return 集合
     */
    @GET("Public/GetUserInside")
    Observable<ResponModel<ArrayList<ContactInfo>>> getUserInside(@Query("DepartID") String DepartID);

    /**
     * 区域、片区（集团）
     *
     * @return 集合
     */
    @GET("Public/GetCompany")
    Observable<ResponModel<ArrayList<BxContentBean>>> getCompany(@Query("UserType") Integer UserType);


    /**
     * 用户类型,维护状态等数据字典
     *
     * @return 集合
     */
    @GET("Public/GetDictionaries")
    Observable<ResponModel<ArrayList<BxContentBean>>> getDictionaries(@Query("DictionariesType") String DictionariesType);

    /**
     * 故障项，整改项维护
     *
     * @param code 报修类型标签 nationalEconomy 或 residents
     * @param bj   0表示故障项，1表示整改项
     * @return
     */
    @GET("Public/GetRepairItem")
    Observable<ResponModel<ArrayList<BxContentBean>>> getRepairItem(@Query("DeptID") String code, @Query("ProjectType") String bj);

    /**
     * 保存派工信息
     *
     * @param dispatchId      派工人用户id
     * @param repairId        维修id
     * @param appointmentDate 时间
     * @param isAgainDispatch 是否重新派工
     * @return
     */
    @FormUrlEncoded
    @POST("Repair/RepairDispatchChange")
    Observable<ResponModel<ArrayList<RepairInfo>>> repairDispatchChange(@Field("DispatchID") String dispatchId,
                                                                        @Field("RepairID") String repairId,
                                                                        @Field("AppointmentDate") String appointmentDate,
                                                                        @Field("IsAgainDispatch") int isAgainDispatch,
                                                                        @Field("Opinion") String Opinion,
                                                                        @Field("UserID") String userId);

    /**
     * 抢单
     *
     * @param repairId        维修id
     * @param appointmentTime 时间
     * @return
     */
    @FormUrlEncoded
    @POST("Repair/Repair_JD")
    Observable<ResponModel<ArrayList<RepairInfo>>> saveRepair_JD(@Field("RepairID") String repairId, @Field("AppointmentDate") String appointmentTime);

    /**
     * 完工提交
     *
     * @param repairId           维修id
     * @param repairNotes        维修描述
     * @param files              签名
     * @param maintenanceAfterUp 照片-0
     * @param maintenanceAfterT  照片-1
     * @param maintenanceAfTh    照片-2
     * @param userId             维修人ID
     * @param UserName           维修人用户名
     * @return
     */
    @FormUrlEncoded
    @POST("Repair/Repair_WG")
    Observable<ResponModel<ArrayList<RepairInfo>>> saveRepair_WG(@Field("RepairID") String repairId,
                                                                 @Field("RepairSummary") String repairNotes,
                                                                 @Field("Sign") String files,
                                                                 @Field("AfterPhoto1") String maintenanceAfterUp,
                                                                 @Field("AfterPhoto2") String maintenanceAfterT,
                                                                 @Field("AfterPhoto3") String maintenanceAfTh,
                                                                 @Field("UserID") String userId,
                                                                 @Field("UserName") String UserName);



    /**
     * 网上-天然气用户档案
     *
     * @return 集合
     */
    @FormUrlEncoded
    @POST("netuser/queryuser")
    Observable<ResponModel<UserControlsBean>> queryuser(@Field("AreaCode") String AreaCode, @Field("GasUserID") String GasUserID);

    /**
     * 网上 - 根据天然气厂家查询下属用户
     *
     * @param AreaCode    用户燃气公司编码
     * @param FactoryID   厂家ID
     * @param FactoryName 厂家名称
     * @param MeterNumber 表身号
     * @return 集合
     */
    @FormUrlEncoded
    @POST("netuser/querynetmeteruser")
    Observable<ResponModel<UserControlsBean>> queryNetMeterUser(@Field("AreaCode") String AreaCode, @Field("FactoryID") String FactoryID, @Field("FactoryName") String FactoryName, @Field("MeterNumber") String MeterNumber);


    /**
     * 网上 -区域分公司查询
     *
     * @return 类型数据集合
     */
    @GET("netuser/queryarea")
    Observable<ResponModel<ArrayList<Dictionary>>> queryArea();


    /**
     * 网上 - 表品牌查询
     *
     * @return 类型数据集合
     */
    @FormUrlEncoded
    @POST("netuser/queryfactory")
    Observable<ResponModel<ArrayList<Dictionary>>> queryFactory(@Field("areacode") String areacode);


    /**
     * pms.3.用户档案-充值记录查询
     *
     * @param areacode    所属片区分公司编号必填
     * @param gasuserid   天然气用户编号
     * @return 类型数据集合
     */
    @FormUrlEncoded
    @POST("netuser/querypaydata")
    Observable<ResponModel<ArrayList<PayRecordBean>>> getPayData(@Field("areacode") String areacode, @Field("gasuserid") String gasuserid);

    /**
     * pms.4.用户档案-充值记录查询
     * @param areacode    所属片区分公司编号必填
     * @param gasuserid   天然气用户编号
     * @return 类型数据集合
     */
    @FormUrlEncoded
    @POST("netuser/queryupdata")
    Observable<ResponModel<ArrayList<HcDataBean>>> getHcData(@Field("areacode") String areacode, @Field("gasuserid") String gasuserid);

    /**
     * 业务系统阀门信息修改
     *
     * @param map 上传阀门低电压信息
     * @return
     */
    @FormUrlEncoded
    @POST("netuser/editinstruct")
    Observable<ResModel> editInstruct(@FieldMap Map<String, Object> map);


    /**
     * 将天然气用户的抄表信息写入到阀门档案
     *
     * @param map 上传阀门信息
     * @return
     */
    @FormUrlEncoded
    @POST("netuser/editblacklist")
    Observable<ResModel> editblacklist(@FieldMap Map<String, Object> map);
}
