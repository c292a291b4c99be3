/*
 * Implements the attachment DAO over a RoomDatabase by binding SQL statements and mapping cursor
 * rows into AttachmentEntity objects. Every write runs inside a transaction that commits only if
 * setTransactionSuccessful is reached. Every read closes its cursor and releases its pooled query
 * in a finally block. The insertion and update adapters and the shared delete-all statement are
 * built once in the constructor and reused on each call. Queries with IN lists build their SQL at
 * call time, with one placeholder per id and the module bound last.
 */
package com.zalmevel.teams.schedule.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.zalmevel.teams.schedule.entity.AttachmentEntity;

import java.util.ArrayList;
import java.util.List;

public class IAttachmentDao_Impl implements IAttachmentDao {
  /**
   * Database that every statement and transaction in this class runs on; the adapters created
   * below are bound to it too.
   */
  private final RoomDatabase __db;

  /**
   * Built once; writes all nine columns with INSERT OR REPLACE, so a row that conflicts is
   * replaced instead of failing the insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAttachmentEntity;

  /**
   * Update adapter keyed on id; UPDATE OR ABORT makes a constraint conflict fail the statement.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAttachmentEntity;

  /**
   * Compiled once and reused by deleteAllAttachment through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllAttachment;

  public IAttachmentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAttachmentEntity = new EntityInsertionAdapter<AttachmentEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 9 used in bind below, so a change to
        // one must be matched in the other.
        return "INSERT OR REPLACE INTO `attachment`(`id`,`ref_id`,`name`,`type`,`size`,`local_path`,`module`,`duration`,`synced`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AttachmentEntity value) {
        // id, refId, size and module are bound with no null check, while each of the four string
        // columns binds SQL NULL when its field is null.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.refId);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.type);
        }
        stmt.bindLong(5, value.size);
        if (value.localPath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.localPath);
        }
        stmt.bindLong(7, value.module);
        if (value.duration == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.duration);
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; the readers turn any
        // nonzero value back into true.
        _tmp = value.synced ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    this.__updateAdapterOfAttachmentEntity = new EntityDeletionOrUpdateAdapter<AttachmentEntity>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: the first nine set every column, including id, and the tenth selects
        // the row by id, so an entity whose id matches no row updates nothing.
        return "UPDATE OR ABORT `attachment` SET `id` = ?,`ref_id` = ?,`name` = ?,`type` = ?,`size` = ?,`local_path` = ?,`module` = ?,`duration` = ?,`synced` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AttachmentEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.refId);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.type);
        }
        stmt.bindLong(5, value.size);
        if (value.localPath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.localPath);
        }
        stmt.bindLong(7, value.module);
        if (value.duration == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.duration);
        }
        final int _tmp;
        _tmp = value.synced ? 1 : 0;
        stmt.bindLong(9, _tmp);
        // The WHERE id comes from the same field as the SET id, so this adapter never changes a
        // row's id.
        stmt.bindLong(10, value.id);
      }
    };
    this.__preparedStmtOfDeleteAllAttachment = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ATTACHMENT";
        return _query;
      }
    };
  }

  @Override
  public void insertAttachment(AttachmentEntity... attachmentEntities) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back the
    // whole batch, so the array is stored all or nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAttachmentEntity.insert(attachmentEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAttachmentList(List<AttachmentEntity> attachments) {
    __db.beginTransaction();
    try {
      // Same all-or-nothing batch as insertAttachment, taking a List instead of varargs.
      __insertionAdapterOfAttachmentEntity.insert(attachments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAttachment(AttachmentEntity... attachmentEntities) {
    __db.beginTransaction();
    try {
      // Runs the update once per entity inside the single transaction; the count of affected rows
      // it returns is discarded.
      __updateAdapterOfAttachmentEntity.handleMultiple(attachmentEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllAttachment() {
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so a failure still hands it back for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAttachment.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllAttachment.release(_stmt);
    }
  }

  @Override
  public List<AttachmentEntity> loadAttachmentByRefId(long refId, int module) {
    final String _sql = "SELECT * FROM ATTACHMENT WHERE ref_id = ? and module = ?";
    // Pooled query sized for two arguments; it is released in finally only after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refId);
    _argIndex = 2;
    // module is an int and is widened to long for binding.
    _statement.bindLong(_argIndex, module);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once before the loop; a missing column throws instead
      // of reading the wrong position.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRefId = _cursor.getColumnIndexOrThrow("ref_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("local_path");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("synced");
      // Sized from the row count so the list does not have to grow while it fills.
      final List<AttachmentEntity> _result = new ArrayList<AttachmentEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttachmentEntity _item;
        _item = new AttachmentEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final long _tmpRefId;
        _tmpRefId = _cursor.getLong(_cursorIndexOfRefId);
        _item.refId = _tmpRefId;
        final String _tmpName;
        // getString yields null for a NULL column, mirroring the null binding in the insert
        // adapter.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.type = _tmpType;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.localPath = _tmpLocalPath;
        final int _tmpModule;
        _tmpModule = _cursor.getInt(_cursorIndexOfModule);
        _item.module = _tmpModule;
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final boolean _tmpSynced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSynced);
        // Any nonzero stored value reads as true, matching the 1 or 0 written by the adapters.
        _tmpSynced = _tmp != 0;
        _item.synced = _tmpSynced;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, and both steps run even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AttachmentEntity> loadUnsyncedAttachmentEntites() {
    // The synced filter is literal in the SQL, so no arguments are bound and the query is acquired
    // with a count of zero.
    final String _sql = "SELECT * FROM ATTACHMENT WHERE synced == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRefId = _cursor.getColumnIndexOrThrow("ref_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("local_path");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("synced");
      final List<AttachmentEntity> _result = new ArrayList<AttachmentEntity>(_cursor.getCount());
      // Row mapping is identical to loadAttachmentByRefId; a column change has to be applied to
      // all three entity readers.
      while(_cursor.moveToNext()) {
        final AttachmentEntity _item;
        _item = new AttachmentEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final long _tmpRefId;
        _tmpRefId = _cursor.getLong(_cursorIndexOfRefId);
        _item.refId = _tmpRefId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.type = _tmpType;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.localPath = _tmpLocalPath;
        final int _tmpModule;
        _tmpModule = _cursor.getInt(_cursorIndexOfModule);
        _item.module = _tmpModule;
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final boolean _tmpSynced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp != 0;
        _item.synced = _tmpSynced;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> loadAttachmentIdsByRefIds(int module, long... ids) {
    // The SQL is built at call time because the number of placeholders depends on ids.length. For
    // ids {7, 9} and module 3 the text ends in ref_id IN (?,?) and module = ?, with 7 and 9 at
    // indexes 1 and 2 and 3 at index 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ID FROM ATTACHMENT WHERE ref_id IN (");
    final int _inputSize = ids.length;
    // Writes one comma-separated ? per id; with no ids nothing is written between the parentheses.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and module = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // One slot per id plus one for the module, so two ids give 3 arguments.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // The module always takes the last index, right after the ids, because it appears after the IN
    // list in the text.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, module);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item_1;
        // The single selected column sits at index 0; a NULL value is added as a null element
        // rather than as 0.
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getLong(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AttachmentEntity> loadAllAttachment() {
    // Reads the whole table with no filter, mapping rows the same way as the other two entity
    // readers.
    final String _sql = "SELECT * FROM ATTACHMENT";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRefId = _cursor.getColumnIndexOrThrow("ref_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("local_path");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("synced");
      final List<AttachmentEntity> _result = new ArrayList<AttachmentEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttachmentEntity _item;
        _item = new AttachmentEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final long _tmpRefId;
        _tmpRefId = _cursor.getLong(_cursorIndexOfRefId);
        _item.refId = _tmpRefId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.type = _tmpType;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.localPath = _tmpLocalPath;
        final int _tmpModule;
        _tmpModule = _cursor.getInt(_cursorIndexOfModule);
        _item.module = _tmpModule;
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final boolean _tmpSynced;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp != 0;
        _item.synced = _tmpSynced;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAttachmentByRefIds(int module, long... ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Uses the same placeholder scheme as loadAttachmentIdsByRefIds, but the text is compiled into
    // a statement and executed instead of run as a pooled query.
    _stringBuilder.append("DELETE FROM ATTACHMENT WHERE ref_id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and module = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // Compiled afresh on every call because its text varies with the id count; it is not returned
    // to any pool afterwards.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    _stmt.bindLong(_argIndex, module);
    // Only the execution sits inside the transaction, so a failing delete is rolled back and
    // removes no rows.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAttachment(int module, long... ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Filters on the row id, not ref_id; otherwise it is built and bound exactly like
    // deleteAttachmentByRefIds.
    _stringBuilder.append("DELETE FROM ATTACHMENT WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and module = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    _stmt.bindLong(_argIndex, module);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAttachment(int module, List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ATTACHMENT WHERE id IN (");
    // The list size sets the placeholder count, so the list must not change size before the bind
    // loop below finishes.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and module = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element is bound as SQL NULL; id IN (NULL) is never true, so that element matches
      // no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    _stmt.bindLong(_argIndex, module);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
