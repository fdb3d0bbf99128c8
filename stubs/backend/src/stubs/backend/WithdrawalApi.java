// Stand-in for the shop backend the app calls over HTTP, written for this project: the outlet's withdrawable
// balance, the owner's bank accounts and withdrawal requests (the history of them is HistoryApi's).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GET api/cashout/get/withdrawable, api/bank/search, api/bank/acc/list, api/bank/acc/add, api/cashout/withdraw.
 * Bank accounts are kept in bankAccounts (bankId, accno, name and the owner's businessId), withdrawals in
 * withdrawals (the shape HistoryApi lists). The rules (MDR in percent of the e-money received, the smallest
 * amount) come from withdrawalRules.
 */
public final class WithdrawalApi {

    /** The account has not been upgraded (Account.active is not 1): the app shows its upgrade button. */
    public static final String NEEDS_UPGRADE = "09";
    public static final String ABOVE_BALANCE = "08";
    public static final String BELOW_MINIMUM = "07";

    private static final long STATUS_ACTIVE = 1;
    private static final long WITHDRAWAL_OPEN = 0;

    private final Store store;
    private final Auth auth;
    private final Sales sales;

    public WithdrawalApi(Store store, Auth auth) {
        this.store = store;
        this.auth = auth;
        this.sales = new Sales(store);
    }

    public void register(Routes routes) {
        routes.get("api/cashout/get/withdrawable", this::withdrawable);
        routes.post("api/bank/search", this::banks);
        routes.post("api/bank/acc/list", this::bankAccounts);
        routes.post("api/bank/acc/add", this::addBankAccount);
        routes.post("api/cashout/withdraw", this::withdraw);
    }

    /**
     * → Balance: balance is the e-money the session outlet received (paid orders) less what was withdrawn;
     * totalWithdrawable the same after the MDR. ERROR 09 for an account that is not upgraded.
     */
    private JsonElement withdrawable(Call call) {
        Session session = auth.login(call);
        checkUpgraded(auth.account(session));
        JsonObject balance = new JsonObject();
        balance.addProperty("totalWithdrawable", totalWithdrawable(session.outletId()));
        balance.addProperty("balance", sales.balance(Collections.singletonList(session.outletId())));
        return balance;
    }

    /** Form fields keyword (part of the name or code), p_size, p_index → ResPagination of Bank. */
    private JsonElement banks(Call call) {
        auth.login(call);
        String keyword = call.string("keyword", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject bank : store.records("banks")) {
            String name = Json.string(bank, "name");
            String code = Json.string(bank, "code");
            if (keyword.isEmpty() || (name != null && name.toLowerCase().contains(keyword))
                    || (code != null && code.contains(keyword))) {
                found.add(Json.publicCopy(bank));
            }
        }
        return Views.page(found, call.number("p_size", 0), call.number("p_index", 1));
    }

    /** Form fields keyword, p_order → the business's bank accounts (BankAcc with its bank), as a list. */
    private JsonElement bankAccounts(Call call) {
        Session session = auth.login(call);
        long businessId = Json.number(auth.account(session), "businessId", -1);
        String keyword = call.string("keyword", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject account : store.where("bankAccounts", a -> Json.sameId(a, "businessId", businessId))) {
            String name = Json.string(account, "name");
            String accno = Json.string(account, "accno");
            if (keyword.isEmpty() || (name != null && name.toLowerCase().contains(keyword))
                    || (accno != null && accno.contains(keyword))) {
                found.add(bankAccountView(account));
            }
        }
        String order = call.string("p_order", "").trim();
        return Json.toArray(Views.sorted(found, order.startsWith("orderId") ? "id-desc" : order));
    }

    /** ReqCreateBankAcc{bankId, accno, name} → the new BankAcc. */
    private JsonElement addBankAccount(Call call) {
        Session session = auth.login(call);
        long bankId = call.requiredNumber("bankId");
        String accno = call.requiredString("accno").trim();
        String name = call.requiredString("name").trim();
        if (store.find("banks", bankId) == null) {
            throw ApiError.notFound("Unknown bank " + bankId);
        }
        if (!accno.matches("\\d{5,20}")) {
            throw ApiError.badRequest("The account number must be 5 to 20 digits");
        }
        long businessId = Json.number(auth.account(session), "businessId", -1);
        for (JsonObject account : store.where("bankAccounts", a -> Json.sameId(a, "businessId", businessId))) {
            if (accno.equals(Json.string(account, "accno")) && Json.sameId(account, "bankId", bankId)) {
                throw ApiError.badRequest("This bank account is already registered");
            }
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", store.nextId("bankAccounts", "id"));
        account.addProperty("businessId", businessId);
        account.addProperty("bankId", bankId);
        account.addProperty("accno", accno);
        account.addProperty("name", name);
        store.add("bankAccounts", account);
        return bankAccountView(account);
    }

    /**
     * ReqWithdrawal{amount, authCode, bankAccNo}: authCode is the password proof (Auth.authCode) of the logged-in
     * account. Refused: an account not upgraded (09), a wrong password (01), an amount under the minimum (07) or
     * above the withdrawable balance (08), an account number the business does not hold (404). → the Withdrawal,
     * kept in withdrawals as waiting (status 0).
     */
    private JsonElement withdraw(Call call) {
        Session session = auth.login(call);
        JsonObject requester = auth.account(session);
        checkUpgraded(requester);
        if (!auth.matches(requester, call.requiredString("authCode"), session)) {
            throw ApiError.wrongPassword();
        }
        long amount = call.requiredNumber("amount");
        JsonObject rules = store.object("withdrawalRules");
        long minimum = Json.number(rules, "minimumAmount", 0);
        if (amount < minimum) {
            throw new ApiError(400, BELOW_MINIMUM, "The smallest withdrawal is " + minimum);
        }
        long outletId = session.outletId();
        if (amount > totalWithdrawable(outletId)) {
            throw new ApiError(400, ABOVE_BALANCE, "The amount is more than the withdrawable balance");
        }
        String accno = call.requiredString("bankAccNo").trim();
        long businessId = Json.number(requester, "businessId", -1);
        List<JsonObject> accounts = store.where("bankAccounts",
                a -> Json.sameId(a, "businessId", businessId) && accno.equals(Json.string(a, "accno")));
        if (accounts.isEmpty()) {
            throw ApiError.notFound("Unknown bank account");
        }
        JsonObject account = accounts.get(0);
        JsonObject bank = store.find("banks", Json.number(account, "bankId", -1));
        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("id", "WD-" + nextNumber());
        withdrawal.addProperty("requesterId", Json.number(requester, "id"));
        withdrawal.addProperty("storeId", outletId);
        withdrawal.addProperty("bankAccId", Json.number(account, "id"));
        withdrawal.addProperty("amount", amount);
        withdrawal.addProperty("status", WITHDRAWAL_OPEN);
        withdrawal.addProperty("type", 1);
        withdrawal.addProperty("bankId", Json.number(account, "bankId"));
        withdrawal.addProperty("accno", accno);
        withdrawal.addProperty("name", Json.string(account, "name"));
        withdrawal.addProperty("bankName", bank == null ? "" : Json.string(bank, "name"));
        withdrawal.addProperty("entryTime", System.currentTimeMillis());
        store.add("withdrawals", withdrawal);
        return Json.publicCopy(withdrawal);
    }

    /** The e-money the outlet received after the MDR, less what was withdrawn; never below 0. */
    private long totalWithdrawable(long outletId) {
        List<Long> outlet = Collections.singletonList(outletId);
        double mdrPercent = 0;
        JsonObject rules = store.object("withdrawalRules");
        if (Json.has(rules, "mdrPercent")) {
            mdrPercent = rules.get("mdrPercent").getAsDouble();
        }
        long received = sales.paidAmount(outlet, Sales.Channel.EMONEY);
        long afterMdr = (long) Math.floor(received * (100 - mdrPercent) / 100);
        return Math.max(0, afterMdr - sales.withdrawn(outlet));
    }

    private static void checkUpgraded(JsonObject account) {
        if (Json.number(account, "active", -1) != STATUS_ACTIVE) {
            throw new ApiError(403, NEEDS_UPGRADE, "Upgrade the account to withdraw the balance");
        }
    }

    /** One more than the highest number in the withdrawals' ids ("WD-3001" → 3002). */
    private long nextNumber() {
        long highest = 0;
        for (JsonObject withdrawal : store.records("withdrawals")) {
            String id = Json.string(withdrawal, "id");
            String digits = id == null ? "" : id.replaceAll("\\D", "");
            if (!digits.isEmpty()) {
                highest = Math.max(highest, Long.parseLong(digits));
            }
        }
        return highest + 1;
    }

    /** A bank account as the app's BankAcc: its bank, and the number masked but for its last four digits. */
    private JsonObject bankAccountView(JsonObject account) {
        JsonObject view = Json.publicCopy(account);
        JsonObject bank = store.find("banks", Json.number(account, "bankId", -1));
        if (bank != null) {
            view.add("bank", Json.publicCopy(bank));
        }
        String accno = Json.string(account, "accno");
        if (accno != null) {
            int shown = Math.min(4, accno.length());
            view.addProperty("maskedAccno",
                    "*".repeat(accno.length() - shown) + accno.substring(accno.length() - shown));
        }
        return view;
    }
}
