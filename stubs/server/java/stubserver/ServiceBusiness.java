/* Part of the stand-in backend (see StubServer): the security-check service ServiceBusiness.asmx. The app reaches the same
 * endpoints on the security-check host (HttpHelper POST forms: SecurityCheckService, ScMemberService) and on the repair
 * host (Retrofit GET: ScApi); both go to this one class and its one state. Replies are bare payloads (the app strips tags).
 *
 * State: seed/sc.json, shared with the other ServiceBusiness.asmx endpoints (member checks) through the same Seed. Tables:
 *   users      LoginName, Password (MD5 hex of the password), OptUserID, RealName, RoleName, CorpID
 *   corps      CorpID, CorpName
 *   cycles     CycleID, CycleName, CycleStartDate, CycleEndDate, CorpID, CreateDate, OptID
 *   states     ID, StateName, CorpID                       (check results offered to the checker)
 *   plans      PlanID, PlanName, CheckerName, VillageName, PlanDate, CreateDate, CreateMan, IsDownload (0/1), CorpID,
 *              IsTemporaryPlan, YPlanID, CycleID (0 = outside the cycles), HuShu, CheckType (0 recheck, 1 temporary,
 *              2 cycle, 3 focus; the app sends it as planStatus / checkType)
 *   planUsers  PlanID, CheckType and the customer fields the app reads: UserID, UserName, Address, ajaddress,
 *              AccountBalance, MobilePhone, TotalBuyGas, LastChangeMeterDate, MeterNumber, MeterType, SongQiDate,
 *              LastChargePointer, VillageName, VillageID, FactoryName, rownumber, LastChargeDate, LastSafeDate,
 *              biaoxiang, Biaomodel, WaterType, OtherDanger
 *   checks     finished safety checks: UserID, PlanID, CheckType, SafeCheckDate, SafeStateName, ... (GetFinishSafeCheck
 *              lists the UserIDs of a plan's checks; uploads of check records add rows here)
 *   apk        one object: version, apkurl, apkurl1, descrptionBig5 ("true" = forced update)
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

class ServiceBusiness {
    private final Seed seed;

    ServiceBusiness(Seed seed) {
        this.seed = seed;
    }

    void register(StubServer server) {
        server.on("/ServiceBusiness.asmx/CheckLoginUser", this::checkLoginUser);
        server.on("/ServiceBusiness.asmx/UpdateOperPwd", this::updateOperPwd);
        server.on("/ServiceBusiness.asmx/GetCycleData", this::getCycleData);
        server.on("/ServiceBusiness.asmx/GetSafeState", this::getSafeState);
        server.on("/ServiceBusiness.asmx/GetPlan", this::getPlan);
        server.on("/ServiceBusiness.asmx/GetPlanUserInfo", this::getPlanUserInfo);
        server.on("/ServiceBusiness.asmx/UpdatePlanState", this::updatePlanState);
        server.on("/ServiceBusiness.asmx/GetFinishSafeCheck", this::getFinishSafeCheck);
        server.on("/ServiceBusiness.asmx/UpdateApk", this::updateApk);
    }

    /** loginName, pwd (plain): [{OptUserID, RealName, RoleName, CorpID, CorpName}], or "" when the account or password is wrong */
    private String checkLoginUser(Request r) {
        for (JsonElement e : seed.where("users", "LoginName", r.get("loginName"))) {
            JsonObject user = e.getAsJsonObject();
            if (Seed.str(user, "Password").equalsIgnoreCase(Seed.md5(r.get("pwd", "")))) {
                JsonObject out = new JsonObject();
                out.add("OptUserID", user.get("OptUserID"));
                out.add("RealName", user.get("RealName"));
                out.add("RoleName", user.get("RoleName"));
                out.add("CorpID", user.get("CorpID"));
                JsonArray corps = seed.where("corps", "CorpID", Seed.str(user, "CorpID"));
                out.add("CorpName", corps.size() == 0 ? null : corps.get(0).getAsJsonObject().get("CorpName"));
                JsonArray rows = new JsonArray();
                rows.add(out);
                return Seed.GSON.toJson(rows);
            }
        }
        return "";
    }

    /** optUserID, password (plain): the user's password becomes it; "true", or "false" for an unknown user or an empty password */
    private String updateOperPwd(Request r) {
        JsonArray rows = seed.where("users", "OptUserID", r.get("optUserID"));
        String password = r.get("password", "");
        if (rows.size() == 0 || password.isEmpty()) return "false";
        rows.get(0).getAsJsonObject().addProperty("Password", Seed.md5(password));
        return "true";
    }

    /** corpID: the company's check cycles */
    private String getCycleData(Request r) {
        return Seed.GSON.toJson(seed.where("cycles", "CorpID", r.get("corpID")));
    }

    /** corpID: the company's check results [{ID, StateName}] */
    private String getSafeState(Request r) {
        return Seed.GSON.toJson(seed.where("states", "CorpID", r.get("corpID")));
    }

    /** checkerName, cycleID, planStatus: the checker's plans of that check type; a cycleID other than 0 keeps the plans
     *  of that cycle and those outside the cycles (CycleID 0: temporary and recheck plans) */
    private String getPlan(Request r) {
        String cycleId = r.get("cycleID", "0");
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.where("plans", "CheckerName", r.get("checkerName"))) {
            JsonObject plan = e.getAsJsonObject();
            if (!String.valueOf(Seed.str(plan, "CheckType")).equals(r.get("planStatus"))) continue;
            String planCycle = Seed.str(plan, "CycleID");
            if (isSet(cycleId) && isSet(planCycle) && !planCycle.equals(cycleId)) continue;
            out.add(plan);
        }
        return Seed.GSON.toJson(out);
    }

    /** planID, planStatus: the plan's customers */
    private String getPlanUserInfo(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.where("planUsers", "PlanID", r.get("planID"))) {
            if (String.valueOf(Seed.str(e.getAsJsonObject(), "CheckType")).equals(r.get("planStatus"))) out.add(e);
        }
        return Seed.GSON.toJson(out);
    }

    /** planid, planStatus: the plan is marked downloaded (IsDownload 1) */
    private String updatePlanState(Request r) {
        for (JsonElement e : seed.where("plans", "PlanID", r.get("planid"))) {
            JsonObject plan = e.getAsJsonObject();
            if (String.valueOf(Seed.str(plan, "CheckType")).equals(r.get("planStatus"))) {
                plan.addProperty("IsDownload", 1);
                return "true";
            }
        }
        return "false";
    }

    /** safePlanID, checkType: the customers of the plan already checked, [{GasUserID}] */
    private String getFinishSafeCheck(Request r) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : seed.where("checks", "PlanID", r.get("safePlanID"))) {
            JsonObject check = e.getAsJsonObject();
            if (String.valueOf(Seed.str(check, "CheckType")).equals(r.get("checkType"))) ids.add(Seed.str(check, "UserID"));
        }
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject o = new JsonObject();
            o.addProperty("GasUserID", id);
            out.add(o);
        }
        return Seed.GSON.toJson(out);
    }

    /** the latest app version {version, apkurl, apkurl1, descrptionBig5} */
    private String updateApk(Request r) {
        return Seed.GSON.toJson(seed.data.get("apk"));
    }

    private static boolean isSet(String id) {
        return id != null && !id.isEmpty() && !id.equals("0") && !id.equals("null");
    }
}
