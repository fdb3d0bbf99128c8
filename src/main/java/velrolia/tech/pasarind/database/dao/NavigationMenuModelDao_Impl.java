/*
 * Persists navigation menu entries and tracks which one is selected through an isSelected flag
 * stored as 1 or 0. Single SQL updates either set the flag on rows with a given fragmentId, set it
 * on the row with id 1, or clear it on every row. Three further methods wrap the interface's
 * default bodies in one transaction each, so whatever writes those bodies make commit or roll back
 * together. Every other write opens its own transaction and reuses a compiled statement built in
 * the constructor. getAll returns live data that is re-queried whenever the navigation_menu table
 * changes, so a selection change reaches observers.
 */
package velrolia.tech.pasarind.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import velrolia.tech.pasarind.database.model.NavigationMenuModel;

@SuppressWarnings(value = {"unchecked", "deprecation"})
public final class NavigationMenuModelDao_Impl implements NavigationMenuModelDao {
  private final RoomDatabase db;

  // Upserts menu rows. The column order here, with id last, fixes the placeholder positions that
  // bind uses.
  private final EntityInsertionAdapter<NavigationMenuModel> insertionAdapterOfNavigationMenuModel;

  private final SharedSQLiteStatement preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement preparedStmtOfUpdateSelected;

  private final SharedSQLiteStatement preparedStmtOfUpdateSelectedFirst;

  private final SharedSQLiteStatement preparedStmtOfUpdateAllNotSelected;

  public NavigationMenuModelDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfNavigationMenuModel = new EntityInsertionAdapter<NavigationMenuModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `navigation_menu` (`menuName`,`iconDrawable`,`isSelected`,`fragmentId`,`id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NavigationMenuModel value) {
        if (value.getMenuName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMenuName());
        }
        // iconDrawable and isSelected are primitives and are never bound as NULL. The boolean is
        // stored as 1 for true and 0 for false, and getAll reads it back that way.
        stmt.bindLong(2, value.getIconDrawable());
        final int _tmp;
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // Nullable ids are bound as NULL rather than unboxed, because unboxing a null would throw
        // NullPointerException.
        if (value.getFragmentId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getFragmentId());
        }
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getId());
        }
      }
    };
    this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM navigation_menu";
        return _query;
      }
    };
    // Sets the flag on every row whose fragmentId matches and leaves other rows' flags as they
    // are. Unless updateAllNotSelected runs first, two rows can end up selected.
    this.preparedStmtOfUpdateSelected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE navigation_menu SET isSelected = 1 WHERE fragmentId = ?";
        return _query;
      }
    };
    // Targets the row whose id is 1, not the first row in any order; if no such row exists,
    // nothing changes.
    this.preparedStmtOfUpdateSelectedFirst = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE navigation_menu SET isSelected = 1 WHERE id = 1";
        return _query;
      }
    };
    // Has no WHERE clause, so it clears the flag on every row.
    this.preparedStmtOfUpdateAllNotSelected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE navigation_menu SET isSelected = 0";
        return _query;
      }
    };
  }

  @Override
  public void insert(final NavigationMenuModel... items) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapterOfNavigationMenuModel.insert(items);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertMany(final List<NavigationMenuModel> menuItem) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // All rows commit together, or none do if one of them fails.
      insertionAdapterOfNavigationMenuModel.insert(menuItem);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // The next three run the interface's default bodies inside one transaction each.
  @Override
  public void initiateStartData(final List<NavigationMenuModel> list) {
    db.beginTransaction();
    try {
      // Passing this instance lets any DAO methods the default bodies call run on this object.
      // Their transactions then nest in the one opened here, so the whole sequence commits or
      // rolls back as a unit.
      NavigationMenuModelDao.DefaultImpls.initiateStartData(NavigationMenuModelDao_Impl.this, list);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void selectItem(final int id) {
    db.beginTransaction();
    try {
      // The int is passed through unchanged; how it is used is decided by the default body.
      NavigationMenuModelDao.DefaultImpls.selectItem(NavigationMenuModelDao_Impl.this, id);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateHomeSelected() {
    db.beginTransaction();
    try {
      NavigationMenuModelDao.DefaultImpls.updateHomeSelected(NavigationMenuModelDao_Impl.this);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    db.assertNotSuspendingTransaction();
    // The shared statement is returned in finally after the transaction ends, even when the delete
    // throws.
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAll.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void updateSelected(final int id) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdateSelected.acquire();
    // The statement is reused, so each call rebinds position 1 before the transaction opens. For
    // example, id 3 runs the update with fragmentId = 3.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    db.beginTransaction();
    try {
      // If no row has that fragmentId, this affects zero rows and raises no error.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfUpdateSelected.release(_stmt);
    }
  }

  @Override
  public void updateSelectedFirst() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdateSelectedFirst.acquire();
    db.beginTransaction();
    try {
      // If no row has id 1, this affects zero rows and raises no error.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfUpdateSelectedFirst.release(_stmt);
    }
  }

  @Override
  public void updateAllNotSelected() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdateAllNotSelected.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Together with a following updateSelected, this leaves exactly the rows with the chosen
      // fragmentId selected.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfUpdateAllNotSelected.release(_stmt);
    }
  }

  @Override
  public LiveData<List<NavigationMenuModel>> getAll() {
    final String _sql = "SELECT * FROM navigation_menu";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes only navigation_menu, so each update above causes observers to receive a freshly
    // read list.
    return db.getInvalidationTracker().createLiveData(new String[]{"navigation_menu"}, false, new Callable<List<NavigationMenuModel>>() {
      @Override
      public List<NavigationMenuModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfMenuName = CursorUtil.getColumnIndexOrThrow(_cursor, "menuName");
          final int _cursorIndexOfIconDrawable = CursorUtil.getColumnIndexOrThrow(_cursor, "iconDrawable");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfFragmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "fragmentId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Presized to the row count; an empty table gives an empty list, never null.
          final List<NavigationMenuModel> _result = new ArrayList<NavigationMenuModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NavigationMenuModel _item;
            final String _tmpMenuName;
            if (_cursor.isNull(_cursorIndexOfMenuName)) {
              _tmpMenuName = null;
            } else {
              _tmpMenuName = _cursor.getString(_cursorIndexOfMenuName);
            }
            final int _tmpIconDrawable;
            _tmpIconDrawable = _cursor.getInt(_cursorIndexOfIconDrawable);
            final boolean _tmpIsSelected;
            final int _tmp;
            // Any nonzero stored value counts as selected, so 1 and 2 both give true, while NULL
            // reads as 0 and gives false.
            _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp != 0;
            final Integer _tmpFragmentId;
            if (_cursor.isNull(_cursorIndexOfFragmentId)) {
              _tmpFragmentId = null;
            } else {
              _tmpFragmentId = _cursor.getInt(_cursorIndexOfFragmentId);
            }
            // The constructor takes no id, so the id column is read afterwards and applied with
            // setId.
            _item = new NavigationMenuModel(_tmpMenuName,_tmpIconDrawable,_tmpIsSelected,_tmpFragmentId);
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query once the callable is garbage-collected, because every re-run
        // reuses it.
        _statement.release();
      }
    });
  }

  // Empty, because the boolean is mapped to 1 or 0 inline and no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
