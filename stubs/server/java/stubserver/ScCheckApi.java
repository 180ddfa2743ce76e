/* Part of the stand-in backend (see StubServer): the member-check endpoints of the security-check ServiceBusiness.asmx
 * (member detail form, danger screens, check history). The app calls them through Retrofit (ScApi, GET query / POST
 * form) and HttpHelper (SecurityCheckService, POST form); replies are bare payloads ("true"/"false", "成功", JSON).
 *
 * State: the security-check state of ServiceBusiness (seed/sc.json: planUsers, checks), so a check uploaded here is
 * what GetIsSafeCheck / GetFinishSafeCheck see, and a changed phone, address or meter is what GetPlanUserInfo sends
 * next time; plus its own seed/sc-check.json:
 *   contents   the company's safety-check items: CorpID, ContentId, ContentName, TypeName, TypeNameID,
 *              CorrectiveWayName, CorrectiveWayID, CorrectivDays, DangerLevel
 *   histories  checks made before the app's time (the history list): UserID, PlanID, CheckType, SafeCheckDate,
 *              SafeStateName, CheckContentName, OtherDanger, IsReCheck, SafeChecker, MeterNumber, ...
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.Map;

class ScCheckApi {
    private final Seed sc;
    private final Seed check;

    ScCheckApi(Seed sc, Seed check) {
        this.sc = sc;
        this.check = check;
    }

    void register(StubServer server) {
        server.on("/ServiceBusiness.asmx/GetIsSafeCheck", this::getIsSafeCheck);
        server.on("/ServiceBusiness.asmx/GetSafeCheckContent", this::getSafeCheckContent);
        server.on("/ServiceBusiness.asmx/GetOneCheckInfo", this::getOneCheckInfo);
        server.on("/ServiceBusiness.asmx/UpdateUserPhone", this::updateUserPhone);
        server.on("/ServiceBusiness.asmx/UpdateUserInfo", this::updateUserInfo);
        server.on("/ServiceBusiness.asmx/UpdateUserMeterInfo", this::updateUserMeterInfo);
        server.on("/ServiceBusiness.asmx/AddCheckDetailInfo", this::addCheckDetailInfo);
    }

    /** userID, safePlanID, checkType: "true" when the customer's check in that plan is already on the server */
    private String getIsSafeCheck(Request r) {
        return String.valueOf(checked(r.get("userID"), r.get("safePlanID"), r.get("checkType")));
    }

    private boolean checked(String userId, String planId, String checkType) {
        for (JsonElement e : sc.where("checks", "UserID", userId)) {
            JsonObject c = e.getAsJsonObject();
            if (String.valueOf(planId).equals(Seed.str(c, "PlanID")) && String.valueOf(checkType).equals(Seed.str(c, "CheckType"))) {
                return true;
            }
        }
        return false;
    }

    /** corpID: the company's check items [{ContentId, ContentName, TypeName, ...}] */
    private String getSafeCheckContent(Request r) {
        return Seed.GSON.toJson(check.where("contents", "CorpID", r.get("corpID")));
    }

    /** userID (safePlanID: the plan being worked on): the customer's checks, old ones first, then the uploaded ones */
    private String getOneCheckInfo(Request r) {
        JsonArray out = new JsonArray();
        out.addAll(check.where("histories", "UserID", r.get("userID")));
        for (JsonElement e : sc.where("checks", "UserID", r.get("userID"))) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            for (String photo : new java.util.ArrayList<>(row.keySet())) {
                if (photo.toLowerCase().contains("bytestr")) row.remove(photo);
            }
            out.add(row);
        }
        return Seed.GSON.toJson(out);
    }

    /** the customer's rows in every plan (planUsers), empty when the UserID is unknown */
    private JsonArray customer(String userId) {
        return sc.where("planUsers", "UserID", userId);
    }

    /** userID, phone */
    private String updateUserPhone(Request r) {
        JsonArray rows = customer(r.get("userID"));
        String phone = r.get("phone", "");
        if (rows.size() == 0 || phone.isEmpty()) return "false";
        for (JsonElement e : rows) e.getAsJsonObject().addProperty("MobilePhone", phone);
        return "true";
    }

    /** userID, phone, userAdr: the phone and the (check) address */
    private String updateUserInfo(Request r) {
        JsonArray rows = customer(r.get("userID"));
        String phone = r.get("phone", "");
        if (rows.size() == 0 || phone.isEmpty()) return "false";
        for (JsonElement e : rows) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("MobilePhone", phone);
            if (!r.get("userAdr", "").isEmpty()) {
                u.addProperty("Address", r.get("userAdr"));
                u.addProperty("ajaddress", r.get("userAdr"));
            }
        }
        return "true";
    }

    /** meterNum, biaoXiang (左/右), userID: the meter number and the side of the meter box */
    private String updateUserMeterInfo(Request r) {
        JsonArray rows = customer(r.get("userID"));
        String meterNum = r.get("meterNum", "");
        if (rows.size() == 0 || meterNum.isEmpty()) return "false";
        for (JsonElement e : rows) {
            e.getAsJsonObject().addProperty("MeterNumber", meterNum);
            e.getAsJsonObject().addProperty("biaoxiang", r.get("biaoXiang", ""));
        }
        return "true";
    }

    /** info: JSON array of check records (userid, PlanDetialID, checkType, SafeStateName, photos as base64 ...);
     *  each becomes a row of checks; "成功", or a message when a record is not of a known customer or a photo is
     *  not base64 */
    private String addCheckDetailInfo(Request r) {
        JsonArray records = JsonParser.parseString(r.get("info", "[]")).getAsJsonArray();
        JsonArray rows = new JsonArray();
        for (JsonElement e : records) {
            JsonObject in = e.getAsJsonObject();
            String userId = field(in, "userid");
            if (customer(userId).size() == 0) return "用户不存在:" + userId;
            JsonObject row = new JsonObject();
            for (Map.Entry<String, JsonElement> f : in.entrySet()) {
                if (f.getKey().toLowerCase().contains("bytestr") && !f.getValue().getAsString().isEmpty()) {
                    try {
                        Base64.getMimeDecoder().decode(f.getValue().getAsString());
                    } catch (IllegalArgumentException bad) {
                        return "文件格式错误:" + f.getKey();
                    }
                }
                row.add(f.getKey(), f.getValue());
            }
            row.addProperty("UserID", userId);
            row.addProperty("PlanID", field(in, "PlanDetialID"));
            row.addProperty("CheckType", field(in, "checkType"));
            row.addProperty("SafeCheckDate", field(in, "safeCheckDate"));
            row.addProperty("SafeChecker", field(in, "safeChecker"));
            row.addProperty("ThisMeterPointer", field(in, "thisMeterPointer"));
            row.addProperty("CheckContentName", field(in, "AllCheckContentName"));
            row.addProperty("IsReCheck", field(in, "isrecheck"));
            rows.add(row);
        }
        sc.table("checks").addAll(rows);
        return "成功";
    }

    /** a record's field by name, whatever its case (the callers differ: userid / UserID) */
    private static String field(JsonObject o, String name) {
        for (Map.Entry<String, JsonElement> f : o.entrySet()) {
            if (f.getKey().equalsIgnoreCase(name)) {
                return f.getValue().isJsonNull() ? null : f.getValue().getAsString();
            }
        }
        return null;
    }
}
