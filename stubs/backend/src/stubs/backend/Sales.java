// Stand-in for the shop backend the app calls over HTTP, written for this project: figures summed from the stored
// orders and withdrawals.
package stubs.backend;

import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.List;

/**
 * Order states as the app numbers them (Order.State): 0 new, 1 confirmed, 2 cancelled, 3 paid, 4 partly
 * delivered, 5 delivered, 6 expired. Orders are kept in the app's Order shape: orderId, storeId (the outlet),
 * pointId (the table), state, totalAmount, totalItem, paymentMethod (a payment method code), created, updatedTime.
 */
public final class Sales {

    public static final long STATE_NEW = 0;
    public static final long STATE_CONFIRM = 1;
    public static final long STATE_CANCELLED = 2;
    public static final long STATE_PAID = 3;
    public static final long STATE_DELIVERED_PARTIAL = 4;
    public static final long STATE_DELIVERED = 5;

    /** How a payment reached the outlet: cash, a card or other manual method, or e-money held for the outlet. */
    public enum Channel { CASH, OTHER, EMONEY }

    private final Store store;

    public Sales(Store store) {
        this.store = store;
    }

    public static boolean isPaid(JsonObject order) {
        return Json.number(order, "state", -1) == STATE_PAID;
    }

    /** An open bill: taken, not paid, not cancelled or expired. */
    public static boolean isOpen(JsonObject order) {
        long state = Json.number(order, "state", -1);
        return state == STATE_NEW || state == STATE_CONFIRM || state == STATE_DELIVERED_PARTIAL
                || state == STATE_DELIVERED;
    }

    public static boolean atOutlet(JsonObject record, Collection<Long> outletIds) {
        Long outletId = Json.number(record, "storeId");
        return outletId != null && outletIds.contains(outletId);
    }

    public List<JsonObject> orders(Collection<Long> outletIds) {
        return store.where("orders", order -> atOutlet(order, outletIds));
    }

    public Channel channel(JsonObject order) {
        String code = Json.string(order, "paymentMethod");
        JsonObject method = store.paymentMethodByCode(code);
        String group = method == null ? code : Json.string(method, "groupType");
        if (group == null || group.equalsIgnoreCase("CASH")) {
            return Channel.CASH;
        }
        if (group.equalsIgnoreCase("QRIS") || group.equalsIgnoreCase("BAYARIND")
                || group.equalsIgnoreCase("EASYINVOICE")) {
            return Channel.EMONEY;
        }
        return Channel.OTHER;
    }

    /** The sum of totalAmount over the paid orders of these outlets, of one channel or (null) of all. */
    public long paidAmount(Collection<Long> outletIds, Channel channel) {
        long sum = 0;
        for (JsonObject order : orders(outletIds)) {
            if (isPaid(order) && (channel == null || channel(order) == channel)) {
                sum += Json.number(order, "totalAmount", 0);
            }
        }
        return sum;
    }

    public long withdrawn(Collection<Long> outletIds) {
        long sum = 0;
        for (JsonObject withdrawal : store.where("withdrawals", w -> atOutlet(w, outletIds))) {
            sum += Json.number(withdrawal, "amount", 0);
        }
        return sum;
    }

    /** E-money received for these outlets less what was withdrawn: the outlet balance the app shows. */
    public long balance(Collection<Long> outletIds) {
        return paidAmount(outletIds, Channel.EMONEY) - withdrawn(outletIds);
    }
}
