// Stand-in for the shop backend the app calls over HTTP, written for this project: the account roles, with the ids
// the app's Account.AccountType uses.
package stubs.backend;

/** Account roles by accountTypeId. */
public enum AccountType {
    OWNER(4, "Owner"),
    CASHIER(6, "Cashier"),
    SUPERVISOR(7, "Supervisor"),
    KITCHEN(8, "Kitchen");

    private final long id;
    private final String label;

    AccountType(long id, String label) {
        this.id = id;
        this.label = label;
    }

    public long id() {
        return id;
    }

    public String label() {
        return label;
    }

    public static AccountType of(long id) {
        for (AccountType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
