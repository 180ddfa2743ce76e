/* Part of the stand-in backend (see StubServer): the repair platform's JSON api (api/Public/..., api/Repair/...). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * State (seed/repair.json): users, dictionaries, companies, repairItems, repairs, dispatchChanges, files. An order in
 * "repairs" is dispatched to UserID and moves through Status pending (待接单) -> current (Repair_JD) -> finished
 * (Repair_WG), or back to the dispatcher (Status redispatch, RepairDispatchChange with IsAgainDispatch=1). Its State
 * stays "" until it is finished (then "3" 待回访): RepairFinishActivity shows a repair read-only when State is set.
 */
class RepairApi {
    private final Seed seed;
    /** uploaded files by their url (the "files" table keeps name, size and url) */
    final Map<String, byte[]> uploads = new LinkedHashMap<>();

    RepairApi(Seed seed) {
        this.seed = seed;
    }

    void register(StubServer server) {
        server.on("/api/Public/UserLogin", this::userLogin);
        server.on("/api/Public/ChangePassWord", this::changePassWord);
        server.on("/api/Public/GetUserInside", this::getUserInside);
        server.on("/api/Public/GetCompany", r -> ok(seed.where("companies", "UserType", r.get("UserType"))));
        server.on("/api/Public/GetDictionaries", r -> ok(seed.where("dictionaries", "DictionariesType", r.get("DictionariesType"))));
        server.on("/api/Public/GetRepairItem", this::getRepairItem);
        server.on("/api/Repair/GetCurrentTask", r -> ok(repairs(r.get("UserID"), r.get("type"), "current", null)));
        server.on("/api/Repair/GetRepairPendingList", r -> ok(repairs(r.get("UserID"), r.get("type"), "pending", r.get("Date"))));
        server.on("/api/Repair/Repair_JD", this::repairJD);
        server.on("/api/Repair/RepairDispatchChange", this::repairDispatchChange);
        server.on("/api/Repair/FileUpload", this::fileUpload);
        server.on("/api/Repair/Repair_WG", this::repairWG);
        server.on("/api/Repair/GetRepairHistoryList", this::getRepairHistoryList);
        server.on("/api/Repair/AddRepair", this::addRepair);
    }

    /** the reply every caller parses (activity.network.bean.ResponModel) */
    static String ok(JsonElement data) {
        return Seed.GSON.toJson(envelope(data));
    }

    static JsonObject envelope(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", "");
        o.add("data", data);
        return o;
    }

    static String fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return Seed.GSON.toJson(o);
    }

    /** LoginName and Password (MD5 hex of the password, as the seed keeps it); the user's public fields without login name and password */
    private String userLogin(Request r) {
        for (JsonElement e : seed.where("users", "LoginName", r.get("LoginName"))) {
            JsonObject user = e.getAsJsonObject();
            if (Seed.str(user, "Password").equalsIgnoreCase(r.get("Password", ""))) {
                JsonObject out = user.deepCopy();
                out.remove("LoginName");
                out.remove("Password");
                out.addProperty("RegistrationId", r.get("RegistrationId"));
                JsonArray data = new JsonArray();
                data.add(out);
                return ok(data);
            }
        }
        return fail("用户名或密码错误");
    }

    /** UserID, OldPassWord and NewPassWord (both MD5 hex, as at login) */
    private String changePassWord(Request r) {
        for (JsonElement e : seed.where("users", "UserID", r.get("UserID"))) {
            JsonObject user = e.getAsJsonObject();
            if (!Seed.str(user, "Password").equalsIgnoreCase(r.get("OldPassWord", ""))) return fail("原密码错误");
            user.addProperty("Password", r.get("NewPassWord", "").toLowerCase());
            return ok(null);
        }
        return fail("用户不存在");
    }

    /** the department's people (ContactInfo: DepartName, TelePhone; also UserName) */
    private String getUserInside(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.where("users", "DepartID", r.get("DepartID"))) {
            JsonObject user = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("UserName", Seed.str(user, "UserName"));
            o.addProperty("DepartName", Seed.str(user, "DepartName"));
            o.addProperty("TelePhone", Seed.str(user, "TelePhone"));
            out.add(o);
        }
        return ok(out);
    }

    /** DeptID and ProjectType */
    private String getRepairItem(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.where("repairItems", "ProjectType", r.get("ProjectType"))) {
            if (r.get("DeptID", "").equals(Seed.str(e.getAsJsonObject(), "DeptID"))) out.add(e);
        }
        return ok(out);
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    /** the orders of a user in one stage (pending, current, finished) and business type; date: yyyy-MM-dd prefix of PGDate */
    private JsonArray repairs(String userId, String type, String status, String date) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.table("repairs")) {
            JsonObject o = e.getAsJsonObject();
            if (status.equals(Seed.str(o, "Status")) && userId != null && userId.equals(Seed.str(o, "UserID"))
                    && String.valueOf(type).equals(Seed.str(o, "BusinessType"))
                    && (date == null || date.isEmpty() || Seed.str(o, "PGDate").startsWith(date))) {
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject repair(String repairId) {
        JsonArray rows = seed.where("repairs", "RepairID", repairId);
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    /** accept: RepairID, AppointmentDate ("" keeps the one the order has) -> the order leaves pending for current tasks */
    private String repairJD(Request r) {
        JsonObject o = repair(r.get("RepairID"));
        if (o == null) return fail("工单不存在");
        if (!"pending".equals(Seed.str(o, "Status"))) return fail("工单已被接单");
        String date = r.get("AppointmentDate", "");
        if (!date.isEmpty()) o.addProperty("AppointmentDate", date);
        if (Seed.str(o, "AppointmentDate") == null || Seed.str(o, "AppointmentDate").isEmpty()) return fail("请选择预约时间");
        o.addProperty("Status", "current");
        o.addProperty("JDDate", now("yyyy-MM-dd HH:mm:ss"));
        return ok(null);
    }

    /**
     * DispatchID, RepairID, AppointmentDate, IsAgainDispatch (0 new appointment, 1 back to the dispatcher), Opinion, UserID:
     * recorded in "dispatchChanges"; a new appointment moves the date, a re-dispatch takes the task from the user
     */
    private String repairDispatchChange(Request r) {
        JsonObject o = repair(r.get("RepairID"));
        if (o == null || !"current".equals(Seed.str(o, "Status"))) return fail("工单不存在");
        if (!r.get("UserID", "").equals(Seed.str(o, "UserID"))) return fail("不是您的工单");
        JsonObject change = new JsonObject();
        for (String k : new String[]{"DispatchID", "RepairID", "AppointmentDate", "IsAgainDispatch", "Opinion", "UserID"}) {
            change.addProperty(k, r.get(k));
        }
        change.addProperty("ChangeDate", now("yyyy-MM-dd HH:mm:ss"));
        seed.table("dispatchChanges").add(change);
        if ("1".equals(r.get("IsAgainDispatch"))) {
            o.addProperty("Status", "redispatch");
            o.addProperty("UserID", "");
        } else {
            o.addProperty("AppointmentDate", r.get("AppointmentDate"));
        }
        return ok(null);
    }

    /** parts named "file": stored; their urls, comma-separated in the order sent, in fileurl */
    private String fileUpload(Request r) {
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            String name = r.fileNames.get(f.getKey());
            String url = "/Upload/Repair/" + UUID.randomUUID() + name.substring(Math.max(0, name.lastIndexOf('.')));
            uploads.put(url, f.getValue());
            JsonObject row = new JsonObject();
            row.addProperty("url", url);
            row.addProperty("name", name);
            row.addProperty("size", f.getValue().length);
            seed.table("files").add(row);
            urls.add(url);
        }
        if (urls.isEmpty()) return fail("请选择文件");
        JsonObject o = envelope(null);
        o.addProperty("fileurl", String.join(",", urls));
        return Seed.GSON.toJson(o);
    }

    /** finish: RepairID, RepairSummary, Sign, AfterPhoto1..3, UserID, UserName -> history (State 3 待回访) */
    private String repairWG(Request r) {
        JsonObject o = repair(r.get("RepairID"));
        if (o == null || !"current".equals(Seed.str(o, "Status"))) return fail("工单不存在");
        if (!r.get("UserID", "").equals(Seed.str(o, "UserID"))) return fail("不是您的工单");
        if (r.get("Sign", "").isEmpty() || r.get("AfterPhoto1", "").isEmpty()) return fail("请上传签字和完工照片");
        for (String k : new String[]{"RepairSummary", "Sign", "AfterPhoto1", "AfterPhoto2", "AfterPhoto3"}) {
            o.addProperty(k, r.get(k, ""));
        }
        o.addProperty("RepairUserName", r.get("UserName"));
        o.addProperty("OverTime", now("yyyy-MM-dd HH:mm:ss"));
        o.addProperty("Status", "finished");
        o.addProperty("State", "3");
        return ok(null);
    }

    /** page, limit, GasUserType ("-1" all), Date (day finished, yyyy-MM-dd), UserID, type; totalPage */
    private String getRepairHistoryList(Request r) {
        String gasUserType = r.get("GasUserType", "-1"), date = r.get("Date", "");
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement e : repairs(r.get("UserID"), r.get("type"), "finished", null)) {
            JsonObject o = e.getAsJsonObject();
            if (("-1".equals(gasUserType) || gasUserType.equals(Seed.str(o, "GasUserType")))
                    && (date.isEmpty() || Seed.str(o, "OverTime").startsWith(date))) {
                rows.add(e);
            }
        }
        int page = Integer.parseInt(r.get("page", "1")), limit = Integer.parseInt(r.get("limit", "15"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) data.add(rows.get(i));
        JsonObject o = envelope(data);
        o.addProperty("totalPage", (rows.size() + limit - 1) / limit);
        return Seed.GSON.toJson(o);
    }

    /** a new request (fields as sent, UserID the one it is dispatched to): a pending order of BusinessType */
    private String addRepair(Request r) {
        for (String k : new String[]{"RepairMan", "RepairPhone", "RepairAddress", "RepairContent", "UserID"}) {
            if (r.get(k, "").isEmpty()) return fail(k + "不能为空");
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> p : r.params.entrySet()) o.addProperty(p.getKey(), p.getValue());
        int hours = 0;
        for (String item : r.get("RepairItem", "").split(",")) {
            for (JsonElement e : seed.where("repairItems", "value", item)) {
                hours = Math.max(hours, Integer.parseInt(Seed.str(e.getAsJsonObject(), "hours")));
            }
        }
        for (JsonElement e : seed.where("dictionaries", "value", r.get("ProjectType"))) {
            if ("ProjectType".equals(Seed.str(e.getAsJsonObject(), "DictionariesType"))) o.addProperty("ProjectType", Seed.str(e.getAsJsonObject(), "text"));
        }
        int n = seed.table("repairs").size() + 1;
        o.addProperty("RepairID", String.format("R%03d", n));
        o.addProperty("DispatchID", String.format("D%03d", n));
        o.addProperty("RepairDate", now("yyyy-MM-dd HH:mm:ss"));
        o.addProperty("PGDate", now("yyyy-MM-dd HH:mm:ss"));
        o.addProperty("PGMan", r.get("UserName"));
        o.addProperty("RepairLimitTime", String.valueOf(hours == 0 ? 24 : hours));
        o.addProperty("ReportWay", "APP");
        o.addProperty("AppointmentDate", "");
        o.addProperty("ChangeMemo", "");
        o.addProperty("State", "");
        o.addProperty("Status", "pending");
        seed.table("repairs").add(o);
        return ok(null);
    }
}
