/* Part of the stand-in backend (see StubServer): the IoT-meter customer controls under the repair api base
 * (api/netuser/...): areas, meter factories, customers, meter instructions, blacklist, pay and report-back records. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class NetUserApi {
    /** instructions waiting to be issued (Issued 0) that one meter may hold, as UserControlsActivity checks */
    static final int PENDING_LIMIT = 3;

    private final Seed seed;

    NetUserApi(Seed seed) {
        this.seed = seed;
    }

    void register(StubServer server) {
        server.on("/api/netuser/queryarea", this::queryArea);
        server.on("/api/netuser/queryfactory", this::queryFactory);
        server.on("/api/netuser/querynetmeteruser", this::queryNetMeterUser);
        server.on("/api/netuser/queryuser", this::queryUser);
        server.on("/api/netuser/querypaydata", r -> RepairApi.ok(byUser("payments", r)));
        server.on("/api/netuser/queryupdata", r -> RepairApi.ok(byUser("uploads", r)));
        server.on("/api/netuser/editinstruct", this::editInstruct);
        server.on("/api/netuser/editblacklist", this::editBlacklist);
    }

    /** the reply of editinstruct / editblacklist (activity.network.bean.ResModel, no envelope) */
    static String res(String retCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", retCode);
        o.addProperty("message", message);
        return Seed.GSON.toJson(o);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** [Dictionary{Name, Value}] */
    private String queryArea(Request r) {
        return RepairApi.ok(seed.table("areas"));
    }

    /** areacode → [Dictionary{MfName, MfID}] */
    private String queryFactory(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.where("factories", "AreaCode", r.get("areacode"))) {
            JsonObject f = new JsonObject();
            f.add("MfName", e.getAsJsonObject().get("MfName"));
            f.add("MfID", e.getAsJsonObject().get("MfID"));
            out.add(f);
        }
        return RepairApi.ok(out);
    }

    /** rows of a table belonging to areacode + gasuserid (pay and report-back records) */
    private JsonArray byUser(String table, Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.where(table, "AreaCode", r.get("areacode"))) {
            if (r.get("gasuserid", "").equals(Seed.str(e.getAsJsonObject(), "GasUserID"))) out.add(e);
        }
        return out;
    }

    private JsonObject findUser(String areaCode, String field, String value) {
        for (JsonElement e : seed.where("users", "AreaCode", areaCode)) {
            if (value != null && value.equals(Seed.str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    /** the customer's public fields, as UserControlsBean reads them */
    private static JsonObject bean(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("AreaCode");
        out.remove("FactoryID");
        return out;
    }

    /** AreaCode, FactoryID, MeterNumber → UserControlsBean with instructions, blacklist state and records (data null when no such meter) */
    private String queryNetMeterUser(Request r) {
        JsonObject user = findUser(r.get("AreaCode"), "MeterNumber", r.get("MeterNumber"));
        if (user == null || !r.get("FactoryID", "").equals(Seed.str(user, "FactoryID"))) return RepairApi.ok(null);
        JsonObject out = bean(user);
        out.add("InstructDLL", seed.table("instructTypes"));
        JsonArray instructs = new JsonArray();
        for (JsonElement e : meterRows("instructs", user)) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            int issued = i.get("Issued").getAsInt();
            i.addProperty("IsRepeatSend", issued == 1 || issued == 3 ? 1 : 0);
            i.addProperty("IsCancelState", issued == 0 ? 1 : 0);
            instructs.add(i);
        }
        out.add("InstructData", instructs);
        out.addProperty("BlackState", blacklisted(user) ? "是" : "否");
        out.add("BlackListData", meterRows("blacklist", user));
        return RepairApi.ok(out);
    }

    /** AreaCode, GasUserID → UserControlsBean (data null when no such customer) */
    private String queryUser(Request r) {
        JsonObject user = findUser(r.get("AreaCode"), "GasUserID", r.get("GasUserID"));
        return RepairApi.ok(user == null ? null : bean(user));
    }

    /** rows of a table for the user's meter, newest first */
    private JsonArray meterRows(String table, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.where(table, "MeterNumber", Seed.str(user, "MeterNumber"))) {
            if (Seed.str(user, "AreaCode").equals(Seed.str(e.getAsJsonObject(), "AreaCode"))) out.add(e);
        }
        JsonArray reversed = new JsonArray();
        for (int i = out.size() - 1; i >= 0; i--) reversed.add(out.get(i));
        return reversed;
    }

    private int pending(JsonObject user) {
        int n = 0;
        for (JsonElement e : meterRows("instructs", user)) {
            if (e.getAsJsonObject().get("Issued").getAsInt() == 0) n++;
        }
        return n;
    }

    /**
     * Type 1: a new instruction for the meter (AreaCode, TypeID, TypeName, MeterNumber, FactoryId, FactoryName, GasUserID,
     * OptUser, BiaoDiPointer), waiting to be issued. Type 2: resend (Issued 0) or cancel (Issued 3) the instruction ID.
     */
    private String editInstruct(Request r) {
        if ("1".equals(r.get("Type"))) {
            JsonObject user = findUser(r.get("AreaCode"), "MeterNumber", r.get("MeterNumber"));
            if (user == null) return res("01", "表号不存在");
            if (pending(user) >= PENDING_LIMIT) return res("02", "待下发的指令不能大于" + PENDING_LIMIT + "次！");
            String typeName = r.get("TypeName", "");
            if (typeName.contains("累计气量值") && r.get("BiaoDiPointer", "").isEmpty()) return res("03", "请填写本次表底数！");
            JsonObject i = new JsonObject();
            i.addProperty("Id", nextId());
            i.addProperty("AreaCode", r.get("AreaCode"));
            i.addProperty("MeterNumber", r.get("MeterNumber"));
            i.addProperty("GasUserID", r.get("GasUserID"));
            i.addProperty("FactoryId", r.get("FactoryId"));
            i.addProperty("FactoryName", r.get("FactoryName"));
            i.addProperty("TypeID", r.get("TypeID"));
            i.addProperty("TypeName", typeName);
            i.addProperty("BiaoDiPointer", r.get("BiaoDiPointer", ""));
            i.addProperty("OptUser", r.get("OptUser"));
            i.addProperty("Issued", 0);
            i.addProperty("CreateDate", now());
            seed.table("instructs").add(i);
            return res("00", "提交成功");
        }
        if ("2".equals(r.get("Type"))) {
            for (JsonElement e : seed.where("instructs", "Id", r.get("ID"))) {
                JsonObject i = e.getAsJsonObject();
                if (!Seed.str(i, "AreaCode").equals(r.get("AreaCode"))) continue;
                int issued = i.get("Issued").getAsInt();
                if ("0".equals(r.get("Issued"))) {
                    if (issued != 1 && issued != 3) return res("04", "该指令不能重发");
                    if (pending(findUser(Seed.str(i, "AreaCode"), "MeterNumber", Seed.str(i, "MeterNumber"))) >= PENDING_LIMIT) {
                        return res("02", "待下发的指令不能大于" + PENDING_LIMIT + "次！");
                    }
                } else if ("3".equals(r.get("Issued"))) {
                    if (issued != 0) return res("05", "该指令不能撤销");
                } else {
                    return res("06", "参数错误");
                }
                i.addProperty("Issued", Integer.parseInt(r.get("Issued")));
                i.addProperty("OptUser", r.get("OptUser"));
                return res("00", "提交成功");
            }
            return res("01", "指令不存在");
        }
        return res("06", "参数错误");
    }

    private int nextId() {
        int max = 0;
        for (JsonElement e : seed.table("instructs")) max = Math.max(max, e.getAsJsonObject().get("Id").getAsInt());
        return max + 1;
    }

    private boolean blacklisted(JsonObject user) {
        JsonArray rows = meterRows("blacklist", user);
        return rows.size() > 0 && "加入黑名单".equals(Seed.str(rows.get(0).getAsJsonObject(), "State"));
    }

    /** Type 1 adds the meter to the blacklist, Type 2 removes it; each keeps a record with the reason and operator */
    private String editBlacklist(Request r) {
        JsonObject user = findUser(r.get("areacode"), "MeterNumber", r.get("meternumber"));
        if (user == null) return res("01", "表号不存在");
        String reason = r.get("reason", "");
        if (reason.isEmpty()) return res("03", "请填写原因");
        boolean add = "1".equals(r.get("Type"));
        if (!add && !"2".equals(r.get("Type"))) return res("06", "参数错误");
        if (add == blacklisted(user)) return res("02", add ? "该表已在黑名单中" : "该表不在黑名单中");
        JsonObject b = new JsonObject();
        b.addProperty("AreaCode", r.get("areacode"));
        b.addProperty("MeterNumber", r.get("meternumber"));
        b.addProperty("GasUserID", r.get("gasuserid"));
        b.addProperty("FactoryID", r.get("factoryid"));
        b.addProperty("FactoryName", r.get("factoryname"));
        b.addProperty("State", add ? "加入黑名单" : "撤销黑名单");
        b.addProperty("Reason", reason);
        b.addProperty("OptName", r.get("optname"));
        b.addProperty("CreateDate", now());
        seed.table("blacklist").add(b);
        return res("00", "提交成功");
    }
}
