/*
 * Runs one of several read queries over focus presets and turns the rows into FocusPresetEntity
 * objects, an Integer, or null. The $id$ value chooses both the query shape and when the bound
 * statement is released. call dispatches on $id$: 0 and 1 read every row into a list, 4 reads a
 * single integer, and 2, 3 and any other id read at most the first row. Each reader takes the
 * Database from holder.a, gets a cursor from o0 for the stored statement, and closes that cursor
 * in a finally block. Statements for ids 0 and 5 stay open across calls and are released in
 * finalize, while ids 1 to 4 release theirs right after the query runs.
 */
package app.todo.dao;

import android.database.Cursor;

import com.google.android.material.datepicker.c_2;
import com.landevia.todo.model.FocusPresetEntity;

import db.Database;
import app.db.QueryStatement;
import storage.StatusChecker;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class FocusPresetQuery implements Callable {
  /**
   * Selects the reader that call runs and decides who releases query; it is fixed at construction,
   * so one instance always runs the same query.
   */
  public final int $id$;

  /**
   * Only its a field is read, cast to Database, each time a query runs.
   */
  public final c_2 holder;

  /**
   * The prepared statement every reader runs; for ids 1 to 4 it is released after one run, so such
   * instances should be called only once.
   */
  public final QueryStatement query;

  public FocusPresetQuery(c_2 holder, QueryStatement query, int id) {
      this.$id$ = id;
      this.holder = holder;
    this.query = query;
  }

  /**
   * Reads every row into a list in cursor order, one FocusPresetEntity per row; an empty result
   * gives an empty list, never null.
   */
  public final ArrayList queryAll() {
      c_2 _this = this.holder;
      Database database = (Database) _this.a;
      QueryStatement _statement = this.query;
      Cursor _cursor = com.bumptech.glide.c_2.o0(database, _statement);
      try {
        // Column indices are resolved once by name before the loop, so each row is then read by
        // position without repeated lookups.
        int _cursorIndexOfId = StatusChecker.getColumnIndex(_cursor, "id");
        int _cursorIndexOfName = StatusChecker.getColumnIndex(_cursor, "name");
        int _cursorIndexOfFocusDuration = StatusChecker.getColumnIndex(_cursor, "focusDuration");
        int _cursorIndexOfLoopCount = StatusChecker.getColumnIndex(_cursor, "loopCount");
        int _cursorIndexOfRestInterval = StatusChecker.getColumnIndex(_cursor, "restInterval");
        int _cursorIndexOfRestPermissionWhitelist = StatusChecker.getColumnIndex(_cursor, "restPermissionWhitelist");
        int _cursorIndexOfCreatedAt = StatusChecker.getColumnIndex(_cursor, "createdAt");
        int _cursorIndexOfSortOrder = StatusChecker.getColumnIndex(_cursor, "sortOrder");
        int _cursorIndexOfShowOnHome = StatusChecker.getColumnIndex(_cursor, "showOnHome");
        int _cursorIndexOfServerId = StatusChecker.getColumnIndex(_cursor, "server_id");
        int _cursorIndexOfSyncClientId = StatusChecker.getColumnIndex(_cursor, "sync_client_id");
        // Sized from the row count so the list need not grow while rows are added.
        ArrayList _result = new ArrayList(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final int _tmpFocusDuration;
          _tmpFocusDuration = _cursor.getInt(_cursorIndexOfFocusDuration);
          final int _tmpLoopCount;
          _tmpLoopCount = _cursor.getInt(_cursorIndexOfLoopCount);
          final int _tmpRestInterval;
          _tmpRestInterval = _cursor.getInt(_cursorIndexOfRestInterval);
          final boolean _tmpRestPermissionWhitelist;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfRestPermissionWhitelist);
          // Booleans are stored as integers: 0 reads as false and any other value, such as 1 or 2,
          // reads as true.
          _tmpRestPermissionWhitelist = _tmp != 0;
          final long _tmpCreatedAt;
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
          final int _tmpSortOrder;
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
          final boolean _tmpShowOnHome;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfShowOnHome);
          _tmpShowOnHome = _tmp_1 != 0;
          final String _tmpServerId;
          // The two sync columns are nullable, so each is checked with isNull first and a NULL
          // stays null instead of being read as a string or number.
          if (_cursor.isNull(_cursorIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
          }
          final Long _tmpSyncClientId;
          if (_cursor.isNull(_cursorIndexOfSyncClientId)) {
            _tmpSyncClientId = null;
          } else {
            _tmpSyncClientId = _cursor.getLong(_cursorIndexOfSyncClientId);
          }
          final FocusPresetEntity _item = new FocusPresetEntity(_tmpId,_tmpName,_tmpFocusDuration,_tmpLoopCount,_tmpRestInterval,_tmpRestPermissionWhitelist,_tmpCreatedAt,_tmpSortOrder,_tmpShowOnHome,_tmpServerId,_tmpSyncClientId);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The cursor is closed even when reading a row throws.
        _cursor.close();
        // query 0 is released in finalize() instead
        if (this.$id$ != 0) {
          _statement.release();
        }
      }
    }

    /**
     * Maps only the first row, if there is one, and returns null when the query yields no rows;
     * any further rows are ignored.
     */
    public final FocusPresetEntity queryEntity() {
      c_2 _this = this.holder;
      Database database = (Database) _this.a;
      QueryStatement _statement = this.query;
      Cursor _cursor = com.bumptech.glide.c_2.o0(database, _statement);
      try {
        int _cursorIndexOfId = StatusChecker.getColumnIndex(_cursor, "id");
        int _cursorIndexOfName = StatusChecker.getColumnIndex(_cursor, "name");
        int _cursorIndexOfFocusDuration = StatusChecker.getColumnIndex(_cursor, "focusDuration");
        int _cursorIndexOfLoopCount = StatusChecker.getColumnIndex(_cursor, "loopCount");
        int _cursorIndexOfRestInterval = StatusChecker.getColumnIndex(_cursor, "restInterval");
        int _cursorIndexOfRestPermissionWhitelist = StatusChecker.getColumnIndex(_cursor, "restPermissionWhitelist");
        int _cursorIndexOfCreatedAt = StatusChecker.getColumnIndex(_cursor, "createdAt");
        int _cursorIndexOfSortOrder = StatusChecker.getColumnIndex(_cursor, "sortOrder");
        int _cursorIndexOfShowOnHome = StatusChecker.getColumnIndex(_cursor, "showOnHome");
        int _cursorIndexOfServerId = StatusChecker.getColumnIndex(_cursor, "server_id");
        int _cursorIndexOfSyncClientId = StatusChecker.getColumnIndex(_cursor, "sync_client_id");
        final FocusPresetEntity _result;
        if (_cursor.moveToFirst()) {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final int _tmpFocusDuration;
          _tmpFocusDuration = _cursor.getInt(_cursorIndexOfFocusDuration);
          final int _tmpLoopCount;
          _tmpLoopCount = _cursor.getInt(_cursorIndexOfLoopCount);
          final int _tmpRestInterval;
          _tmpRestInterval = _cursor.getInt(_cursorIndexOfRestInterval);
          final boolean _tmpRestPermissionWhitelist;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfRestPermissionWhitelist);
          _tmpRestPermissionWhitelist = _tmp != 0;
          final long _tmpCreatedAt;
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
          final int _tmpSortOrder;
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
          final boolean _tmpShowOnHome;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfShowOnHome);
          _tmpShowOnHome = _tmp_1 != 0;
          final String _tmpServerId;
          if (_cursor.isNull(_cursorIndexOfServerId)) {
            _tmpServerId = null;
          } else {
            _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
          }
          final Long _tmpSyncClientId;
          if (_cursor.isNull(_cursorIndexOfSyncClientId)) {
            _tmpSyncClientId = null;
          } else {
            _tmpSyncClientId = _cursor.getLong(_cursorIndexOfSyncClientId);
          }
          _result = new FocusPresetEntity(_tmpId,_tmpName,_tmpFocusDuration,_tmpLoopCount,_tmpRestInterval,_tmpRestPermissionWhitelist,_tmpCreatedAt,_tmpSortOrder,_tmpShowOnHome,_tmpServerId,_tmpSyncClientId);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _cursor.close();
        // other queries are released in finalize() instead
        if (this.$id$ == 2 || this.$id$ == 3) {
          _statement.release();
        }
      }
    }

    /**
     * Returns the first column of the first row as an Integer, or 0 when there is no row; for
     * example, a lone row holding 7 gives 7 and an empty result gives 0.
     */
    private Integer queryMaxSortOrder() {
      c_2 _this = this.holder;
      Database database = (Database) _this.a;
      QueryStatement _statement = this.query;
      Cursor _cursor = com.bumptech.glide.c_2.o0(database, _statement);
      try {
        final Integer _result;
        if (_cursor.moveToFirst()) {
          final Integer _tmp;
          _tmp = _cursor.getInt(0);
          _result = _tmp;
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _cursor.close();
        // Released unconditionally, since only id 4 reaches this reader.
        _statement.release();
      }
    }

    /**
     * Releases the statements that the readers keep open, those for ids 0 and 5; other ids only
     * delegate to super.finalize.
     */
    @Override
    public final void finalize() throws Throwable {
      switch (this.$id$) {
          case 0:
      this.query.release();
              break;
          case 5:
      this.query.release();
              break;
          default:
      super.finalize();
              break;
      }
    }

  /**
   * Dispatches on $id$: 0 and 1 return an ArrayList, 4 returns an Integer, and every other id
   * returns a FocusPresetEntity or null.
   */
  @Override
  public final Object call() {
      switch (this.$id$) {
        case 0: return queryAll();
        case 1: return queryAll();
        case 2: return queryEntity();
        case 3: return queryEntity();
        case 4: return queryMaxSortOrder();
        default: return queryEntity();
    }
  }
}
