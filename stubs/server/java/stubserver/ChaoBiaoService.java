/* Part of the stand-in backend (see StubServer): the meter-reading service ChaoBiaoService.asmx (readers, reading plans,
 * the plans' customers with their tariff tiers, uploaded readings). Replies are bare payloads (the app strips tags). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class ChaoBiaoService {
    private final Seed seed;

    ChaoBiaoService(Seed seed) {
        this.seed = seed;
    }

    void register(StubServer server) {
        server.on("/ChaoBiaoService.asmx/GetName", this::getName);
        server.on("/ChaoBiaoService.asmx/GetPlan", this::getPlan);
        server.on("/ChaoBiaoService.asmx/GetGasUserInfo", this::getGasUserInfo);
        server.on("/ChaoBiaoService.asmx/UpdatePlanState", this::updatePlanState);
        server.on("/ChaoBiaoService.asmx/UpLoadChaoBiaoInfo", this::upLoadChaoBiaoInfo);
    }

    /** cbyId: the reader's name, or "0" when there is no such reader */
    private String getName(Request r) {
        JsonArray rows = seed.where("readers", "cbyId", r.get("cbyId"));
        return rows.size() == 0 ? "0" : Seed.str(rows.get(0).getAsJsonObject(), "name");
    }

    /** cbyId: the reader's plans (ChargerID) with their download state IsDownLoad and the number of customers */
    private String getPlan(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.where("plans", "ChargerID", r.get("cbyId"))) {
            JsonObject plan = e.getAsJsonObject().deepCopy();
            plan.addProperty("TotalRecords", seed.where("customers", "PlanID", Seed.str(plan, "PlanID")).size());
            out.add(plan);
        }
        return Seed.GSON.toJson(out);
    }

    /** planId: the plan's customers, every field of a customer present (the app reads each one) */
    private String getGasUserInfo(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.where("customers", "PlanID", r.get("planId"))) {
            JsonObject customer = e.getAsJsonObject().deepCopy();
            customer.remove("PlanID");
            out.add(customer);
        }
        return Seed.GSON.toJson(out);
    }

    /** planId: the plan is marked downloaded */
    private String updatePlanState(Request r) {
        JsonArray rows = seed.where("plans", "PlanID", r.get("planId"));
        if (rows.size() == 0) return "false";
        rows.get(0).getAsJsonObject().addProperty("IsDownLoad", 1);
        return "true";
    }

    /** info: JSON array of readings; each is kept, and its 本次表数 becomes the customer's LastChargePointer */
    private String upLoadChaoBiaoInfo(Request r) {
        JsonArray readings = JsonParser.parseString(r.get("info", "[]")).getAsJsonArray();
        for (JsonElement e : readings) {
            JsonObject reading = e.getAsJsonObject();
            seed.table("readings").add(reading);
            for (JsonElement c : seed.where("customers", "用户编号", Seed.str(reading, "用户编号"))) {
                c.getAsJsonObject().addProperty("LastChargePointer", reading.get("本次表数").getAsInt());
            }
        }
        return "true";
    }
}
