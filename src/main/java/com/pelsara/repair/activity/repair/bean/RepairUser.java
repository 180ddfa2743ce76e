package com.pelsara.repair.activity.repair.bean;

import java.io.Serializable;

/* JSON names as the server sends them (public fields); callers read them also in getter and camelCase forms */
public class RepairUser implements Serializable {
    /**
     * Field names must match the JSON keys exactly, or Gson leaves them null.
     */
    public String DepartID;
    public String DepartName;
    public String Gender;
    public String RoleNames;
    public String TelePhone;
    /**
     * UserID and UserName are joined as "ID_Name" for OptUser and are sent as-is to AddRepair.
     */
    public String UserID;
    public String UserName;
    public String GasUserType;

    public String getDepartID() { return DepartID; }
    public String getDepartName() { return DepartName; }
    public String getGender() { return Gender; }
    public String getRoleNames() { return RoleNames; }
    public String getTelePhone() { return TelePhone; }
    public String getUserID() { return UserID; }
    public String getUserName() { return UserName; }
    public String getGasUserType() { return GasUserType; }
}
