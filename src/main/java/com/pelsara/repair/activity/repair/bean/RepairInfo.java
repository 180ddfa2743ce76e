/*
 * Holds one repair work order as the server sends it. The public fields are named exactly like the
 * JSON keys, so Gson fills them directly without annotations. The class is Serializable, so a
 * whole record can be passed to another screen as an Intent extra. Dates, IDs and states all
 * arrive as Strings, so callers parse any time or number themselves. Any key missing from the JSON
 * leaves its field null.
 */
package com.pelsara.repair.activity.repair.bean;

import java.io.Serializable;

/* JSON names as the server sends them (public fields); callers read them also in getter and camelCase forms */
public class RepairInfo implements Serializable {
    public String BusinessType /*工单类型*/;
    public String ChangeMemo /*返修原因*/;
    public String DispatchID /*派工ID*/;
    public String Memo /*描述*/;
    public String PGDate /*派工时间*/;
    public String RepairAddress /*报修地址*/;
    public String RepairContent /*报修内容*/;
    public String RepairDate /*报修时间*/;
    public String RepairID /*报修ID*/;
    public String RepairLimitTime /*限制时间*/;
    public String AppointmentDate /*预约时间*/;
    public String RepairMan /*报修人员*/;
    public String RepairPhone /*手机号码*/;
    public String RepairUserName /*报修用户*/;
    public String ReportWay /*报修方式*/;
    public String Sign /*说明*/;
    public String PGMan /*派工人员*/;
    /**
     * Three fixed photo slots rather than a list; callers read each slot on its own, and an unused
     * one stays null.
     */
    public String AfterPhoto1 /*图一*/;
    public String AfterPhoto2 /*图二*/;
    public String AfterPhoto3 /*图三*/;
    public String OverTime /*完成时间*/;
    public String RepairSummary /*完结概述*/;
    public String State;
    public String ProjectType /*工程类型*/;

    /**
     * The getters return the same fields unchanged, giving bean-style access next to direct field
     * reads.
     */
    public String getBusinessType() { return BusinessType; }
    public String getChangeMemo() { return ChangeMemo; }
    public String getDispatchID() { return DispatchID; }
    public String getMemo() { return Memo; }
    public String getPGDate() { return PGDate; }
    public String getRepairAddress() { return RepairAddress; }
    public String getRepairContent() { return RepairContent; }
    public String getRepairDate() { return RepairDate; }
    public String getRepairID() { return RepairID; }
    public String getRepairLimitTime() { return RepairLimitTime; }
    public String getAppointmentDate() { return AppointmentDate; }
    public String getRepairMan() { return RepairMan; }
    public String getRepairPhone() { return RepairPhone; }
    public String getRepairUserName() { return RepairUserName; }
    public String getReportWay() { return ReportWay; }
    public String getSign() { return Sign; }
    public String getPGMan() { return PGMan; }
    public String getAfterPhoto1() { return AfterPhoto1; }
    public String getAfterPhoto2() { return AfterPhoto2; }
    public String getAfterPhoto3() { return AfterPhoto3; }
    public String getOverTime() { return OverTime; }
    public String getRepairSummary() { return RepairSummary; }
    public String getState() { return State; }
    public String getProjectType() { return ProjectType; }
}
