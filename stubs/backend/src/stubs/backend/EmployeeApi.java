// Stand-in for the shop backend the app calls over HTTP, written for this project: the business's employees
// (EmployeeInterface) and the outlet picker of the employee form (StoreInterface.search).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * api/account/employee/outlet, api/account/employee/all, api/account/pos/employee/detail,
 * api/account/pos/employee/add, api/account/pos/employee/update, api/account/pos/employee/delete (the form's outlet
 * list is StoreAdminApi's api/store/pos/search). Employees are the business's accounts: an added one is a new account
 * (username, password, role, outlets) that can log in like the others; a deleted one is taken out.
 */
public final class EmployeeApi {

    private final Store store;
    private final Auth auth;
    private final Views views;

    public EmployeeApi(Store store, Auth auth, Views views) {
        this.store = store;
        this.auth = auth;
        this.views = views;
    }

    public void register(Routes routes) {
        routes.post("api/account/employee/outlet", this::outletEmployees);
        routes.post("api/account/employee/all", this::allEmployees);
        routes.post("api/account/pos/employee/detail", this::detail);
        routes.post("api/account/pos/employee/add", call -> save(call, false));
        routes.post("api/account/pos/employee/update", call -> save(call, true));
        routes.post("api/account/pos/employee/delete", this::delete);
    }

    /** Form field keyword → the staff (not owners) who may use the session's outlet, as Employee, by name. */
    private JsonElement outletEmployees(Call call) {
        Session session = auth.login(call);
        long businessId = Json.number(auth.account(session), "businessId", -1);
        String keyword = call.string("keyword", "").trim().toLowerCase();
        JsonArray employees = new JsonArray();
        for (JsonObject account : store.where("accounts", a -> Json.sameId(a, "businessId", businessId))) {
            String name = Json.string(account, "name");
            boolean atOutlet = Json.numbers(account, "outletIds").contains(session.outletId());
            boolean matches = keyword.isEmpty() || (name != null && name.toLowerCase().contains(keyword));
            if (atOutlet && matches && Json.number(account, "accountTypeId", -1) != AccountType.OWNER.id()) {
                employees.add(employee(account));
            }
        }
        return employees;
    }

    /** Every account of the session's business (owners too), as Employee. */
    private JsonElement allEmployees(Call call) {
        Session session = auth.login(call);
        long businessId = Json.number(auth.account(session), "businessId", -1);
        JsonArray employees = new JsonArray();
        for (JsonObject account : store.where("accounts", a -> Json.sameId(a, "businessId", businessId))) {
            employees.add(employee(account));
        }
        return employees;
    }

    /** Form field employeeId → that account as Account, its outlets as assignStore. */
    private JsonElement detail(Call call) {
        Session session = auth.login(call);
        return views.account(employeeOf(session, call.requiredNumber("employeeId")), null);
    }

    /**
     * ReqAddEmployee{id, name, username, password, accountTypeId, assignToStore, image} → Employee. Adding needs a
     * name, a username nobody has, a password, a staff role (a supervisor may not make supervisors) and at least
     * one of the business's outlets; an update keeps the password when none is sent.
     */
    private JsonElement save(Call call, boolean update) {
        Session session = auth.login(call);
        JsonObject manager = manager(session);
        JsonObject account = update ? employeeOf(session, call.requiredNumber("id")) : new JsonObject();
        String name = call.string("name", "").trim();
        String username = call.string("username", "").trim();
        String password = call.string("password", "");
        if (name.isEmpty()) {
            throw ApiError.badRequest("Nama karyawan tidak boleh kosong");
        }
        if (username.isEmpty()) {
            throw ApiError.badRequest("Username karyawan tidak boleh kosong");
        }
        JsonObject holder = store.accountByUsername(username);
        if (holder != null && holder != account) {
            throw ApiError.badRequest("Username " + username + " sudah digunakan");
        }
        if (!update && password.isEmpty()) {
            throw ApiError.badRequest("Kata sandi tidak boleh kosong");
        }
        AccountType type = AccountType.of(call.number("accountTypeId", -1));
        boolean supervisorMakesSupervisor = type == AccountType.SUPERVISOR
                && Json.number(manager, "accountTypeId", -1) == AccountType.SUPERVISOR.id();
        if (type == null || type == AccountType.OWNER || supervisorMakesSupervisor) {
            throw ApiError.badRequest("Pilih hak akses karyawan");
        }
        long businessId = Json.number(manager, "businessId", -1);
        JsonArray outletIds = new JsonArray();
        for (long outletId : Json.numbers(call.fields(), "assignToStore")) {
            JsonObject outlet = store.outlet(outletId);
            if (outlet == null || !Json.sameId(outlet, "businessId", businessId)) {
                throw ApiError.badRequest("Outlet " + outletId + " tidak ditemukan");
            }
            outletIds.add(outletId);
        }
        if (outletIds.size() == 0) {
            throw ApiError.badRequest("Pilih minimal satu outlet");
        }
        if (!update) {
            account.addProperty("id", store.nextId("accounts", "id"));
            account.addProperty("businessId", businessId);
            account.addProperty("active", 1);
            account.addProperty("avatar", "");
            account.addProperty("storeId", outletIds.get(0).getAsLong());
            store.add("accounts", account);
        }
        account.addProperty("name", name);
        account.addProperty("username", username);
        account.addProperty(username.contains("@") ? "email" : "msisdn", username);
        if (!password.isEmpty()) {
            account.addProperty("password", password);
        }
        account.addProperty("accountTypeId", type.id());
        account.addProperty("accountTypeName", type.label());
        account.add("outletIds", outletIds);
        return employee(account);
    }

    /** Form field id → the deleted employee; an owner and the caller's own account cannot be deleted. */
    private JsonElement delete(Call call) {
        Session session = auth.login(call);
        manager(session);
        JsonObject account = employeeOf(session, call.requiredNumber("id"));
        if (Json.number(account, "accountTypeId", -1) == AccountType.OWNER.id()
                || Json.sameId(account, "id", session.accountId())) {
            throw ApiError.badRequest("Akun ini tidak dapat dihapus");
        }
        store.list("accounts").remove(account);
        return employee(account);
    }


    /** The caller's account when it is an owner or a supervisor, the roles that manage employees. */
    private JsonObject manager(Session session) {
        JsonObject account = auth.account(session);
        long type = Json.number(account, "accountTypeId", -1);
        if (type != AccountType.OWNER.id() && type != AccountType.SUPERVISOR.id()) {
            throw new ApiError(403, ApiError.OUTLET_NOT_ALLOWED, "Hanya pemilik atau supervisor yang mengelola karyawan");
        }
        return account;
    }

    private JsonObject employeeOf(Session session, long id) {
        JsonObject account = store.account(id);
        long businessId = Json.number(auth.account(session), "businessId", -1);
        if (account == null || !Json.sameId(account, "businessId", businessId)) {
            throw ApiError.notFound("Karyawan " + id + " tidak ditemukan");
        }
        return account;
    }

    /** The app's Employee: id, name, avatar, accountTypeId, accountTypeName. */
    private static JsonObject employee(JsonObject account) {
        JsonObject view = new JsonObject();
        view.addProperty("id", Json.number(account, "id"));
        view.addProperty("name", Json.string(account, "name"));
        view.addProperty("avatar", Json.string(account, "avatar"));
        view.addProperty("accountTypeId", Json.number(account, "accountTypeId"));
        AccountType type = AccountType.of(Json.number(account, "accountTypeId", -1));
        view.addProperty("accountTypeName", type == null ? Json.string(account, "accountTypeName") : type.label());
        return view;
    }
}
