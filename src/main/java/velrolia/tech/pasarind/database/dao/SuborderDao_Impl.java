/*
 * Writes Suborder rows into the `sub_orders` table with INSERT OR REPLACE, binding four columns in
 * a fixed order. Both insert methods run the shared adapter inside one transaction on the
 * database, so a batch is written completely or not at all.
 */
package velrolia.tech.pasarind.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import velrolia.tech.pasarind.database.model.Suborder;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SuborderDao_Impl implements SuborderDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Suborder> __insertionAdapterOfSuborder;

    public SuborderDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSuborder = new EntityInsertionAdapter<Suborder>(__db) {
            @Override
            public String createQuery() {
                // The column order sets the placeholder indexes used by bind. The order id is
                // bound as text into fk_orderId. A row that conflicts with an existing key
                // replaces it.
                return "INSERT OR REPLACE INTO `sub_orders` (`subOrderId`,`fk_orderId`,`subOrderStateId`,`created`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Suborder value) {
                // A null id is bound as SQL NULL instead of being unboxed, which would throw.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getOrderId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getOrderId());
                }
                if (value.getSubOrderStateId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getSubOrderStateId());
                }
                if (value.getCreated() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCreated());
                }
            }
        };
    }

    @Override
    public void insert(Suborder... suborders) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSuborder.insert(suborders);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertMany(List<Suborder> suborders) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSuborder.insert(suborders);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // The list is empty because all four columns are plain Integer or String values.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
