/*
 * Stores and reads schedules and their related rows (reminders, repeat exclusions and attachments)
 * in a Room database using hand-written SQL. Writes go through three insertion adapters that use
 * INSERT OR REPLACE, one update adapter and two shared delete statements, all created in the
 * constructor. Deletes that take a variable id list build their SQL on each call. The schedule
 * loaders read parent rows into ScheduleWithAllData wrappers and collect each distinct id into two
 * maps of empty lists. They then call two fetch methods, which fill those same lists from the
 * attachment and repeat_exclusion tables in batches of at most 999 keys, inside the transaction
 * the loader already began.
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
import android.support.v4.util.ArrayMap;

import com.zalmevel.teams.schedule.entity.AttachmentEntity;
import com.zalmevel.teams.schedule.entity.RemindEntity;
import com.zalmevel.teams.schedule.entity.RepeatExclusionEntity;
import com.zalmevel.teams.schedule.entity.ScheduleEntity;
import com.zalmevel.teams.schedule.entity.ScheduleWithAllData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 日程DAO
 */
@SuppressWarnings("unchecked")
public class IScheduleDao_Impl implements IScheduleDao {
  /**
   * The database handle behind every adapter, shared statement and query in this class. A
   * transaction begun on it by a public loader is also the one the private fetch methods read
   * inside, because they open none of their own.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused on every call to insertSchedules. It carries the
   * 39-column INSERT OR REPLACE for the schedule table and the binding that fills it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfScheduleEntity;

  /**
   * Reminder writer, used only by insertScheduleRemind. It writes five columns, with schedule_id
   * bound first.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRemindEntity;

  /**
   * Exclusion writer, used only by insertRepeatExclusionEntity. Its SQL passes the bound id
   * through nullif, so an id of 0 reaches the table as NULL.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRepeatExclusionEntity;

  /**
   * Schedule update writer, used only by updateSchedule. It binds 40 parameters, the last being
   * the id that selects the row in its WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfScheduleEntity;

  /**
   * A parameterless DELETE shared across calls. deleteAllScheduleRemind acquires it and must
   * release it afterwards so that later calls can reuse the compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllScheduleRemind;

  /**
   * The same acquire and release pattern as the reminder delete, applied to the repeat_exclusion
   * table by deleteAllScheduleRepeatExclusion.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllScheduleRepeatExclusion;

  /**
   * All adapters and shared statements are bound to the one database passed in. Every public
   * method runs its work in a transaction of that database.
   */
  public IScheduleDao_Impl(RoomDatabase __db) {
    // The same parameter is handed to every adapter and shared statement below, so all writes and
    // all queries of this instance act on one database.
    this.__db = __db;
    // Room's insertion adapter asks createQuery for the SQL text, then calls bind with one
    // statement for each entity and executes it. For an array of three schedules, bind runs three
    // times on that statement.
    this.__insertionAdapterOfScheduleEntity = new EntityInsertionAdapter<ScheduleEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an existing row that conflicts on a key is deleted and the new one
        // written, so inserting a known schedule overwrites every column. The order of this column
        // list fixes the parameter numbers used in bind below.
        return "INSERT OR REPLACE INTO `schedule`(`id`,`name`,`content`,`start_time`,`end_time`,`create_time`,`update_time`,`is_finish`,`is_system_schedule`,`remind`,`repeat`,`urgency_level`,`is_all_day`,`delete`,`is_specific_time`,`is_every_time`,`end_repeat`,`repeat_start_time`,`repeat_end_time`,`year`,`month`,`day`,`week`,`time`,`hour`,`minute`,`second`,`repeat_count`,`repeat_type`,`repeat_text`,`address_objects`,`remind_object`,`operation`,`source_module`,`source_conversation`,`source_matter`,`source_employeeId`,`source_tenantName`,`extend`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each call rebinds every one of the 39 parameters, to a value or to NULL. A statement
      // reused for the next schedule therefore keeps nothing from the previous one.
      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleEntity value) {
        // Parameters 1 to 39 must follow the column list in createQuery exactly. Moving one would
        // shift every later value into the wrong column.
        stmt.bindLong(1, value.id);
        // A null name is stored as SQL NULL, not as an empty string. The loaders read it back with
        // getString, which yields null for a NULL column, so a null name survives a round trip
        // unchanged.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        // The four times are bound as raw longs with no unit conversion. findSchedules later
        // compares start_time and end_time directly with its own long arguments, so callers must
        // use the same unit on both sides.
        stmt.bindLong(4, value.startTime);
        stmt.bindLong(5, value.endTime);
        stmt.bindLong(6, value.createTime);
        stmt.bindLong(7, value.updateTime);
        // Flags are stored as 1 or 0. The loaders turn any nonzero value back into true, so values
        // other than 1 still read as set.
        final int _tmp;
        _tmp = value.isFinish ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSystemSchedule ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        if (value.remind == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.remind);
        }
        if (value.repeat == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.repeat);
        }
        if (value.urgencyLevel == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.urgencyLevel);
        }
        final int _tmp_2;
        // is_all_day is the one flag a query in this class filters on. findSchedules compares it
        // with exactly 1 or 0, so only those two stored values can ever match its test.
        _tmp_2 = value.isAllDay ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        // The entity field delete is written to a column also named delete. The backticks around
        // every name in createQuery let that SQL keyword serve as a column name.
        _tmp_3 = value.delete ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isSpecificTime ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isEveryTime ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.endRepeat ? 1 : 0;
        stmt.bindLong(17, _tmp_6);
        // The repeat start and end times are stored as given. No query in this class filters or
        // sorts by them.
        stmt.bindLong(18, value.repeatStartTime);
        stmt.bindLong(19, value.repeatEndTime);
        // The date parts year, month, day, week and time are held as nullable strings and stored
        // as text, not as numbers, so any comparison on them elsewhere would be textual.
        if (value.year == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.year);
        }
        if (value.month == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.month);
        }
        if (value.day == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.day);
        }
        if (value.week == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.week);
        }
        if (value.time == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.time);
        }
        // Hour, minute and second are bound through bindLong, and the loaders read them back with
        // getInt.
        stmt.bindLong(25, value.hour);
        stmt.bindLong(26, value.minute);
        stmt.bindLong(27, value.second);
        // The count field is stored in the repeat_count column.
        stmt.bindLong(28, value.count);
        if (value.repeatType == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.repeatType);
        }
        if (value.repeatText == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.repeatText);
        }
        if (value.addressObjects == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.addressObjects);
        }
        if (value.remindObject == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.remindObject);
        }
        // operation is bound as a long. The loaders filter on its values 0 and 5.
        stmt.bindLong(33, value.operation);
        // The five source fields are independent nullable strings. Any mix of them may be NULL in
        // a stored row, and each is read back as null in that case.
        if (value.sourceModule == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.sourceModule);
        }
        if (value.sourceConversation == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.sourceConversation);
        }
        if (value.sourceMatter == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.sourceMatter);
        }
        if (value.sourceEmployeeId == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.sourceEmployeeId);
        }
        if (value.sourceTenantName == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.sourceTenantName);
        }
        // extend is parameter 39. It must stay last to match the final column named in
        // createQuery.
        if (value.extend == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.extend);
        }
      }
    };
    // Room calls bind once per reminder, on the statement built from createQuery, inside the
    // transaction opened by insertScheduleRemind.
    this.__insertionAdapterOfRemindEntity = new EntityInsertionAdapter<RemindEntity>(__db) {
      @Override
      public String createQuery() {
        // Reminders are also written with OR REPLACE. A reminder that conflicts on the table's key
        // replaces the earlier one instead of failing.
        return "INSERT OR REPLACE INTO `schedule_remind`(`schedule_id`,`title`,`content`,`time`,`ahead_second`) VALUES (?,?,?,?,?)";
      }

      // All five parameters are bound on each call, so no value carries over from the previous
      // reminder in the list.
      @Override
      public void bind(SupportSQLiteStatement stmt, RemindEntity value) {
        // Parameter order matches the column list above: schedule_id, title, content, time,
        // ahead_second.
        stmt.bindLong(1, value.scheduleId);
        // A null title or content is stored as SQL NULL, and loadAllScheduleRemind and
        // loadScheduleRemindById return it as null.
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        // time is bound and read back as a long. aheadSecond is bound through bindLong but read
        // back by the reminder loaders with getInt.
        stmt.bindLong(4, value.time);
        stmt.bindLong(5, value.aheadSecond);
      }
    };
    // Each exclusion in the list goes through bind and is then executed with the statement from
    // createQuery.
    this.__insertionAdapterOfRepeatExclusionEntity = new EntityInsertionAdapter<RepeatExclusionEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so 0 is never written as a key; the column receives
        // NULL and the table's own key rule applies. A nonzero id is written as given. Under OR
        // REPLACE, it overwrites a row that conflicts with it.
        return "INSERT OR REPLACE INTO `repeat_exclusion`(`id`,`schedule_id`,`unit`,`value`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RepeatExclusionEntity value) {
        // This bound id is what nullif compares with 0. An id of 0 reaches the table as NULL and
        // the table's key rule applies, while an id of 7 is written as 7 and replaces any row it
        // conflicts with.
        stmt.bindLong(1, value.id);
        // schedule_id links the exclusion to its schedule. fetchRepeatExclusionRelationship later
        // groups exclusions under their schedule by this column.
        stmt.bindLong(2, value.scheduleId);
        stmt.bindLong(3, value.unit);
        // A null value is stored as SQL NULL, and the exclusion loaders return it as null.
        if (value.value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.value);
        }
      }
    };
    // Room's update adapter binds each entity in turn and runs the UPDATE once per entity.
    // updateSchedule drives it through handleMultiple.
    this.__updateAdapterOfScheduleEntity = new EntityDeletionOrUpdateAdapter<ScheduleEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is set from the entity, and the last parameter selects the
        // row by that same id, so the key never changes through this update. An entity whose id
        // has no row updates nothing and raises no error. OR ABORT makes a constraint violation
        // throw, which leaves the transaction unmarked so it rolls back.
        return "UPDATE OR ABORT `schedule` SET `id` = ?,`name` = ?,`content` = ?,`start_time` = ?,`end_time` = ?,`create_time` = ?,`update_time` = ?,`is_finish` = ?,`is_system_schedule` = ?,`remind` = ?,`repeat` = ?,`urgency_level` = ?,`is_all_day` = ?,`delete` = ?,`is_specific_time` = ?,`is_every_time` = ?,`end_repeat` = ?,`repeat_start_time` = ?,`repeat_end_time` = ?,`year` = ?,`month` = ?,`day` = ?,`week` = ?,`time` = ?,`hour` = ?,`minute` = ?,`second` = ?,`repeat_count` = ?,`repeat_type` = ?,`repeat_text` = ?,`address_objects` = ?,`remind_object` = ?,`operation` = ?,`source_module` = ?,`source_conversation` = ?,`source_matter` = ?,`source_employeeId` = ?,`source_tenantName` = ?,`extend` = ? WHERE `id` = ?";
      }

      // This runs once for each schedule passed to updateSchedule and rebinds all 40 parameters
      // each time.
      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleEntity value) {
        // Parameters 1 to 39 use the same order as the insert binding. Both must change together
        // with the column list.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.content == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.content);
        }
        stmt.bindLong(4, value.startTime);
        stmt.bindLong(5, value.endTime);
        stmt.bindLong(6, value.createTime);
        stmt.bindLong(7, value.updateTime);
        // Flags become 1 or 0 exactly as in the insert binding. An update and an insert of the
        // same entity therefore store identical column values.
        final int _tmp;
        _tmp = value.isFinish ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSystemSchedule ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        if (value.remind == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.remind);
        }
        if (value.repeat == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.repeat);
        }
        if (value.urgencyLevel == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.urgencyLevel);
        }
        final int _tmp_2;
        _tmp_2 = value.isAllDay ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.delete ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isSpecificTime ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isEveryTime ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.endRepeat ? 1 : 0;
        stmt.bindLong(17, _tmp_6);
        stmt.bindLong(18, value.repeatStartTime);
        stmt.bindLong(19, value.repeatEndTime);
        if (value.year == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.year);
        }
        if (value.month == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.month);
        }
        if (value.day == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.day);
        }
        if (value.week == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.week);
        }
        if (value.time == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.time);
        }
        stmt.bindLong(25, value.hour);
        stmt.bindLong(26, value.minute);
        stmt.bindLong(27, value.second);
        // The count field again goes to repeat_count, the 28th entry in the SET list, the same
        // position it has in the insert.
        stmt.bindLong(28, value.count);
        if (value.repeatType == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.repeatType);
        }
        if (value.repeatText == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.repeatText);
        }
        if (value.addressObjects == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.addressObjects);
        }
        if (value.remindObject == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.remindObject);
        }
        // operation is rewritten from the entity like every other column. An update can therefore
        // change which of loadAllSchedules and loadUnsyncedSchedules returns the row, since they
        // filter on 5 and 0.
        stmt.bindLong(33, value.operation);
        if (value.sourceModule == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.sourceModule);
        }
        if (value.sourceConversation == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.sourceConversation);
        }
        if (value.sourceMatter == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.sourceMatter);
        }
        if (value.sourceEmployeeId == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.sourceEmployeeId);
        }
        if (value.sourceTenantName == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.sourceTenantName);
        }
        if (value.extend == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.extend);
        }
        // Parameter 40 is the id in the WHERE clause. It must stay the same value as parameter 1.
        stmt.bindLong(40, value.id);
      }
    };
    // acquire hands back one cached compiled statement while no other caller holds it, and release
    // returns it so the next acquire can reuse it.
    this.__preparedStmtOfDeleteAllScheduleRemind = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause: this statement removes every reminder row.
        final String _query = "DELETE FROM SCHEDULE_REMIND";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllScheduleRepeatExclusion = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause: every exclusion of every schedule is removed.
        final String _query = "DELETE FROM REPEAT_EXCLUSION";
        return _query;
      }
    };
  }

  @Override
  public void insertSchedules(ScheduleEntity... schedules) {
    // All given schedules are written in one transaction. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch. An empty
    // array commits an empty transaction.
    __db.beginTransaction();
    try {
      // Schedules are written in array order on one statement. When two of them conflict on a key,
      // OR REPLACE leaves the one written later, so the last element wins.
      __insertionAdapterOfScheduleEntity.insert(schedules);
      // Marking success is the last step in the try block. An exception from any single insert
      // skips it.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits when the transaction was marked successful and rolls back
      // otherwise. Because it is in finally, the transaction is closed on every path, including an
      // exception.
      __db.endTransaction();
    }
  }

  @Override
  public void insertScheduleRemind(List<RemindEntity> reminds) {
    // The reminders are stored all or nothing. A failure on any element undoes the ones written
    // before it.
    __db.beginTransaction();
    try {
      // An empty list writes nothing and commits an empty transaction.
      __insertionAdapterOfRemindEntity.insert(reminds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRepeatExclusionEntity(List<RepeatExclusionEntity> excludes) {
    // The exclusions are written in one transaction, so a failure part-way leaves none of them
    // stored.
    __db.beginTransaction();
    try {
      // Exclusions are written in list order. Under OR REPLACE, a later exclusion that conflicts
      // on a key with an earlier one replaces it.
      __insertionAdapterOfRepeatExclusionEntity.insert(excludes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSchedule(ScheduleEntity... schedules) {
    // The transaction opens before any update runs, so the whole batch shares it.
    __db.beginTransaction();
    try {
      // Each schedule is executed as a separate update inside the single transaction. A failure on
      // any of them undoes the updates before it.
      __updateAdapterOfScheduleEntity.handleMultiple(schedules);
      // Success is marked only after handleMultiple returns, so either every update in the array
      // is kept or none is.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllScheduleRemind() {
    // The shared statement is acquired before the transaction and released in the finally after it
    // ends. It is therefore returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllScheduleRemind.acquire();
    __db.beginTransaction();
    try {
      // The number of removed rows that executeUpdateDelete reports is not passed back, because
      // the method returns void.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction keeps the statement out of other callers' hands until this
      // transaction has closed.
      __preparedStmtOfDeleteAllScheduleRemind.release(_stmt);
    }
  }

  @Override
  public void deleteAllScheduleRepeatExclusion() {
    // This follows the same acquire, transaction, release order as deleteAllScheduleRemind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllScheduleRepeatExclusion.acquire();
    __db.beginTransaction();
    try {
      // Every row of repeat_exclusion goes, including rows whose schedule still exists.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllScheduleRepeatExclusion.release(_stmt);
    }
  }

  @Override
  public List<ScheduleWithAllData> loadAllSchedules() {
    // Rows whose operation is 5 are left out. A NULL operation is also excluded, because NULL <> 5
    // is not true in SQL.
    final String _sql = "SELECT s.* FROM schedule s WHERE operation <> 5";
    // This query has no parameters. acquire takes a query object from Room's pool, and the inner
    // finally releases it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The parent query and both relation queries run in one transaction, so they read the same
    // state. The transaction is marked successful only after both relations are filled.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // The keys are boxed Long ids and lookups compare them with equals. Two rows with id 42
        // therefore reach the same entry, even if boxing yields different Long objects for each
        // read.
        final ArrayMap<Long, ArrayList<AttachmentEntity>> _collectionAttachmentEntityEntity = new ArrayMap<Long, ArrayList<AttachmentEntity>>();
        final ArrayMap<Long, ArrayList<RepeatExclusionEntity>> _collectionRepeatExclusionEntity = new ArrayMap<Long, ArrayList<RepeatExclusionEntity>>();
        // Column positions are looked up once by name before the loop. getColumnIndexOrThrow
        // throws if s.* lacks a column, which aborts the load before any row is read and leaves
        // the transaction unmarked, so it rolls back.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
        final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
        final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
        final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
        final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
        final int _cursorIndexOfIsFinish = _cursor.getColumnIndexOrThrow("is_finish");
        final int _cursorIndexOfIsSystemSchedule = _cursor.getColumnIndexOrThrow("is_system_schedule");
        final int _cursorIndexOfRemind = _cursor.getColumnIndexOrThrow("remind");
        final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
        final int _cursorIndexOfUrgencyLevel = _cursor.getColumnIndexOrThrow("urgency_level");
        final int _cursorIndexOfIsAllDay = _cursor.getColumnIndexOrThrow("is_all_day");
        final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
        final int _cursorIndexOfIsSpecificTime = _cursor.getColumnIndexOrThrow("is_specific_time");
        final int _cursorIndexOfIsEveryTime = _cursor.getColumnIndexOrThrow("is_every_time");
        final int _cursorIndexOfEndRepeat = _cursor.getColumnIndexOrThrow("end_repeat");
        final int _cursorIndexOfRepeatStartTime = _cursor.getColumnIndexOrThrow("repeat_start_time");
        final int _cursorIndexOfRepeatEndTime = _cursor.getColumnIndexOrThrow("repeat_end_time");
        final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
        final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
        final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
        final int _cursorIndexOfWeek = _cursor.getColumnIndexOrThrow("week");
        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
        final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
        final int _cursorIndexOfMinute = _cursor.getColumnIndexOrThrow("minute");
        final int _cursorIndexOfSecond = _cursor.getColumnIndexOrThrow("second");
        final int _cursorIndexOfRepeatCount = _cursor.getColumnIndexOrThrow("repeat_count");
        final int _cursorIndexOfRepeatType = _cursor.getColumnIndexOrThrow("repeat_type");
        final int _cursorIndexOfRepeatText = _cursor.getColumnIndexOrThrow("repeat_text");
        final int _cursorIndexOfAddressObjects = _cursor.getColumnIndexOrThrow("address_objects");
        final int _cursorIndexOfRemindObject = _cursor.getColumnIndexOrThrow("remind_object");
        final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
        final int _cursorIndexOfSourceModule = _cursor.getColumnIndexOrThrow("source_module");
        final int _cursorIndexOfSourceConversation = _cursor.getColumnIndexOrThrow("source_conversation");
        final int _cursorIndexOfSourceMatter = _cursor.getColumnIndexOrThrow("source_matter");
        final int _cursorIndexOfSourceEmployeeId = _cursor.getColumnIndexOrThrow("source_employeeId");
        final int _cursorIndexOfSourceTenantName = _cursor.getColumnIndexOrThrow("source_tenantName");
        final int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
        // The list is sized to the row count up front. Each cursor row gets its own wrapper, even
        // if ids repeat.
        final List<ScheduleWithAllData> _result = new ArrayList<ScheduleWithAllData>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ScheduleEntity _item;
          // The entity is left null only when every column of the row is NULL. Otherwise it is
          // built, and a NULL in a numeric or flag column then reads as 0 or false.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfIsFinish) && _cursor.isNull(_cursorIndexOfIsSystemSchedule) && _cursor.isNull(_cursorIndexOfRemind) && _cursor.isNull(_cursorIndexOfRepeat) && _cursor.isNull(_cursorIndexOfUrgencyLevel) && _cursor.isNull(_cursorIndexOfIsAllDay) && _cursor.isNull(_cursorIndexOfDelete) && _cursor.isNull(_cursorIndexOfIsSpecificTime) && _cursor.isNull(_cursorIndexOfIsEveryTime) && _cursor.isNull(_cursorIndexOfEndRepeat) && _cursor.isNull(_cursorIndexOfRepeatStartTime) && _cursor.isNull(_cursorIndexOfRepeatEndTime) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfMonth) && _cursor.isNull(_cursorIndexOfDay) && _cursor.isNull(_cursorIndexOfWeek) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfHour) && _cursor.isNull(_cursorIndexOfMinute) && _cursor.isNull(_cursorIndexOfSecond) && _cursor.isNull(_cursorIndexOfRepeatCount) && _cursor.isNull(_cursorIndexOfRepeatType) && _cursor.isNull(_cursorIndexOfRepeatText) && _cursor.isNull(_cursorIndexOfAddressObjects) && _cursor.isNull(_cursorIndexOfRemindObject) && _cursor.isNull(_cursorIndexOfOperation) && _cursor.isNull(_cursorIndexOfSourceModule) && _cursor.isNull(_cursorIndexOfSourceConversation) && _cursor.isNull(_cursorIndexOfSourceMatter) && _cursor.isNull(_cursorIndexOfSourceEmployeeId) && _cursor.isNull(_cursorIndexOfSourceTenantName) && _cursor.isNull(_cursorIndexOfExtend))) {
            _item = new ScheduleEntity();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.content = _cursor.getString(_cursorIndexOfContent);
            _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFinish);
            _item.isFinish = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSystemSchedule);
            _item.isSystemSchedule = _tmp_1 != 0;
            _item.remind = _cursor.getString(_cursorIndexOfRemind);
            _item.repeat = _cursor.getString(_cursorIndexOfRepeat);
            _item.urgencyLevel = _cursor.getString(_cursorIndexOfUrgencyLevel);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsAllDay);
            _item.isAllDay = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDelete);
            _item.delete = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsSpecificTime);
            _item.isSpecificTime = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsEveryTime);
            _item.isEveryTime = _tmp_5 != 0;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEndRepeat);
            _item.endRepeat = _tmp_6 != 0;
            _item.repeatStartTime = _cursor.getLong(_cursorIndexOfRepeatStartTime);
            _item.repeatEndTime = _cursor.getLong(_cursorIndexOfRepeatEndTime);
            _item.year = _cursor.getString(_cursorIndexOfYear);
            _item.month = _cursor.getString(_cursorIndexOfMonth);
            _item.day = _cursor.getString(_cursorIndexOfDay);
            _item.week = _cursor.getString(_cursorIndexOfWeek);
            _item.time = _cursor.getString(_cursorIndexOfTime);
            _item.hour = _cursor.getInt(_cursorIndexOfHour);
            _item.minute = _cursor.getInt(_cursorIndexOfMinute);
            _item.second = _cursor.getInt(_cursorIndexOfSecond);
            _item.count = _cursor.getInt(_cursorIndexOfRepeatCount);
            _item.repeatType = _cursor.getString(_cursorIndexOfRepeatType);
            _item.repeatText = _cursor.getString(_cursorIndexOfRepeatText);
            _item.addressObjects = _cursor.getString(_cursorIndexOfAddressObjects);
            _item.remindObject = _cursor.getString(_cursorIndexOfRemindObject);
            // The SQL removed rows whose operation is 5 or NULL, so any value read here is some
            // other number.
            _item.operation = _cursor.getLong(_cursorIndexOfOperation);
            _item.sourceModule = _cursor.getString(_cursorIndexOfSourceModule);
            _item.sourceConversation = _cursor.getString(_cursorIndexOfSourceConversation);
            _item.sourceMatter = _cursor.getString(_cursorIndexOfSourceMatter);
            _item.sourceEmployeeId = _cursor.getString(_cursorIndexOfSourceEmployeeId);
            _item.sourceTenantName = _cursor.getString(_cursorIndexOfSourceTenantName);
            _item.extend = _cursor.getString(_cursorIndexOfExtend);
          }  else  {
            _item = null;
          }
          // One wrapper is created per row, even when the entity above came out null.
          final ScheduleWithAllData _item_1 = new ScheduleWithAllData();
          // The list stored in the result is the same instance kept in the map, and the relation
          // fetch fills it after this loop. Two rows with the same id share one list. A NULL id
          // leaves attachmentEntityList unset and adds no key.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            // The id is read only after the NULL check above, so a map key is always a stored id
            // and never a NULL read as 0.
            final Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<AttachmentEntity> _tmpAttachmentEntity = _collectionAttachmentEntityEntity.get(_tmpKey);
            if (_tmpAttachmentEntity == null) {
              _tmpAttachmentEntity = new ArrayList<AttachmentEntity>();
              _collectionAttachmentEntityEntity.put(_tmpKey, _tmpAttachmentEntity);
            }
            _item_1.attachmentEntityList = _tmpAttachmentEntity;
          }
          // The same sharing rule applies to repeat exclusions: one list per distinct id, filled
          // later through the map.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final Long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            ArrayList<RepeatExclusionEntity> _tmpRepeatExclusionEntity = _collectionRepeatExclusionEntity.get(_tmpKey_1);
            if (_tmpRepeatExclusionEntity == null) {
              _tmpRepeatExclusionEntity = new ArrayList<RepeatExclusionEntity>();
              _collectionRepeatExclusionEntity.put(_tmpKey_1, _tmpRepeatExclusionEntity);
            }
            _item_1.repeatExclusionEntityList = _tmpRepeatExclusionEntity;
          }
          // The wrapper keeps the entity even when it came out null, so callers must allow a
          // wrapper whose scheduleEntity is null.
          _item_1.scheduleEntity = _item;
          // Results keep cursor order. The SQL has no ORDER BY, so that order is whatever SQLite
          // returns.
          _result.add(_item_1);
        }
        // Children are loaded only after every parent row has been read: one query per batch of
        // keys, not one per schedule. Keys with no children keep an empty list, not null.
        fetchAttachmentEntityRelationship(_collectionAttachmentEntityEntity);
        fetchRepeatExclusionRelationship(_collectionRepeatExclusionEntity);
        // If either fetch throws, this line is skipped and endTransaction rolls back. The
        // exception then propagates, so no partly filled list ever reaches the caller.
        __db.setTransactionSuccessful();
        // Returning from inside the try still runs both finally blocks before the caller receives
        // the list.
        return _result;
      } finally {
        // The cursor is closed and the query released before endTransaction runs in the outer
        // finally.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ScheduleWithAllData> loadUnsyncedSchedules() {
    // This keeps every row whose operation is not 0. As above, a NULL operation does not pass a <>
    // test, so such rows are not returned.
    final String _sql = "SELECT s.* FROM schedule s WHERE operation <> 0";
    // There are no parameters, as in loadAllSchedules. The pooled query is released in the inner
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Parents and their attachments and exclusions are read in one transaction, as in
    // loadAllSchedules.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // Both maps are created fresh on each call, so nothing carries over between successive
        // loads.
        final ArrayMap<Long, ArrayList<AttachmentEntity>> _collectionAttachmentEntityEntity = new ArrayMap<Long, ArrayList<AttachmentEntity>>();
        final ArrayMap<Long, ArrayList<RepeatExclusionEntity>> _collectionRepeatExclusionEntity = new ArrayMap<Long, ArrayList<RepeatExclusionEntity>>();
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
        final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
        final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
        final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
        final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
        final int _cursorIndexOfIsFinish = _cursor.getColumnIndexOrThrow("is_finish");
        final int _cursorIndexOfIsSystemSchedule = _cursor.getColumnIndexOrThrow("is_system_schedule");
        final int _cursorIndexOfRemind = _cursor.getColumnIndexOrThrow("remind");
        final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
        final int _cursorIndexOfUrgencyLevel = _cursor.getColumnIndexOrThrow("urgency_level");
        final int _cursorIndexOfIsAllDay = _cursor.getColumnIndexOrThrow("is_all_day");
        final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
        final int _cursorIndexOfIsSpecificTime = _cursor.getColumnIndexOrThrow("is_specific_time");
        final int _cursorIndexOfIsEveryTime = _cursor.getColumnIndexOrThrow("is_every_time");
        final int _cursorIndexOfEndRepeat = _cursor.getColumnIndexOrThrow("end_repeat");
        final int _cursorIndexOfRepeatStartTime = _cursor.getColumnIndexOrThrow("repeat_start_time");
        final int _cursorIndexOfRepeatEndTime = _cursor.getColumnIndexOrThrow("repeat_end_time");
        final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
        final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
        final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
        final int _cursorIndexOfWeek = _cursor.getColumnIndexOrThrow("week");
        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
        final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
        final int _cursorIndexOfMinute = _cursor.getColumnIndexOrThrow("minute");
        final int _cursorIndexOfSecond = _cursor.getColumnIndexOrThrow("second");
        final int _cursorIndexOfRepeatCount = _cursor.getColumnIndexOrThrow("repeat_count");
        final int _cursorIndexOfRepeatType = _cursor.getColumnIndexOrThrow("repeat_type");
        final int _cursorIndexOfRepeatText = _cursor.getColumnIndexOrThrow("repeat_text");
        final int _cursorIndexOfAddressObjects = _cursor.getColumnIndexOrThrow("address_objects");
        final int _cursorIndexOfRemindObject = _cursor.getColumnIndexOrThrow("remind_object");
        final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
        final int _cursorIndexOfSourceModule = _cursor.getColumnIndexOrThrow("source_module");
        final int _cursorIndexOfSourceConversation = _cursor.getColumnIndexOrThrow("source_conversation");
        final int _cursorIndexOfSourceMatter = _cursor.getColumnIndexOrThrow("source_matter");
        final int _cursorIndexOfSourceEmployeeId = _cursor.getColumnIndexOrThrow("source_employeeId");
        final int _cursorIndexOfSourceTenantName = _cursor.getColumnIndexOrThrow("source_tenantName");
        final int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
        final List<ScheduleWithAllData> _result = new ArrayList<ScheduleWithAllData>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ScheduleEntity _item;
          // This uses the same rule as the other loaders: the entity is null only when every
          // selected column is NULL.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfIsFinish) && _cursor.isNull(_cursorIndexOfIsSystemSchedule) && _cursor.isNull(_cursorIndexOfRemind) && _cursor.isNull(_cursorIndexOfRepeat) && _cursor.isNull(_cursorIndexOfUrgencyLevel) && _cursor.isNull(_cursorIndexOfIsAllDay) && _cursor.isNull(_cursorIndexOfDelete) && _cursor.isNull(_cursorIndexOfIsSpecificTime) && _cursor.isNull(_cursorIndexOfIsEveryTime) && _cursor.isNull(_cursorIndexOfEndRepeat) && _cursor.isNull(_cursorIndexOfRepeatStartTime) && _cursor.isNull(_cursorIndexOfRepeatEndTime) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfMonth) && _cursor.isNull(_cursorIndexOfDay) && _cursor.isNull(_cursorIndexOfWeek) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfHour) && _cursor.isNull(_cursorIndexOfMinute) && _cursor.isNull(_cursorIndexOfSecond) && _cursor.isNull(_cursorIndexOfRepeatCount) && _cursor.isNull(_cursorIndexOfRepeatType) && _cursor.isNull(_cursorIndexOfRepeatText) && _cursor.isNull(_cursorIndexOfAddressObjects) && _cursor.isNull(_cursorIndexOfRemindObject) && _cursor.isNull(_cursorIndexOfOperation) && _cursor.isNull(_cursorIndexOfSourceModule) && _cursor.isNull(_cursorIndexOfSourceConversation) && _cursor.isNull(_cursorIndexOfSourceMatter) && _cursor.isNull(_cursorIndexOfSourceEmployeeId) && _cursor.isNull(_cursorIndexOfSourceTenantName) && _cursor.isNull(_cursorIndexOfExtend))) {
            _item = new ScheduleEntity();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.content = _cursor.getString(_cursorIndexOfContent);
            _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFinish);
            _item.isFinish = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSystemSchedule);
            _item.isSystemSchedule = _tmp_1 != 0;
            _item.remind = _cursor.getString(_cursorIndexOfRemind);
            _item.repeat = _cursor.getString(_cursorIndexOfRepeat);
            _item.urgencyLevel = _cursor.getString(_cursorIndexOfUrgencyLevel);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsAllDay);
            _item.isAllDay = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDelete);
            _item.delete = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsSpecificTime);
            _item.isSpecificTime = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsEveryTime);
            _item.isEveryTime = _tmp_5 != 0;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEndRepeat);
            _item.endRepeat = _tmp_6 != 0;
            _item.repeatStartTime = _cursor.getLong(_cursorIndexOfRepeatStartTime);
            _item.repeatEndTime = _cursor.getLong(_cursorIndexOfRepeatEndTime);
            _item.year = _cursor.getString(_cursorIndexOfYear);
            _item.month = _cursor.getString(_cursorIndexOfMonth);
            _item.day = _cursor.getString(_cursorIndexOfDay);
            _item.week = _cursor.getString(_cursorIndexOfWeek);
            _item.time = _cursor.getString(_cursorIndexOfTime);
            _item.hour = _cursor.getInt(_cursorIndexOfHour);
            _item.minute = _cursor.getInt(_cursorIndexOfMinute);
            _item.second = _cursor.getInt(_cursorIndexOfSecond);
            _item.count = _cursor.getInt(_cursorIndexOfRepeatCount);
            _item.repeatType = _cursor.getString(_cursorIndexOfRepeatType);
            _item.repeatText = _cursor.getString(_cursorIndexOfRepeatText);
            _item.addressObjects = _cursor.getString(_cursorIndexOfAddressObjects);
            _item.remindObject = _cursor.getString(_cursorIndexOfRemindObject);
            // Rows come back for any operation other than 0. For example, a row with operation 5
            // is returned here though loadAllSchedules leaves it out, while a row with 0 appears
            // only there.
            _item.operation = _cursor.getLong(_cursorIndexOfOperation);
            _item.sourceModule = _cursor.getString(_cursorIndexOfSourceModule);
            _item.sourceConversation = _cursor.getString(_cursorIndexOfSourceConversation);
            _item.sourceMatter = _cursor.getString(_cursorIndexOfSourceMatter);
            _item.sourceEmployeeId = _cursor.getString(_cursorIndexOfSourceEmployeeId);
            _item.sourceTenantName = _cursor.getString(_cursorIndexOfSourceTenantName);
            _item.extend = _cursor.getString(_cursorIndexOfExtend);
          }  else  {
            _item = null;
          }
          final ScheduleWithAllData _item_1 = new ScheduleWithAllData();
          // Lists are shared between the result and the map, so the fetches after the loop fill
          // them in place.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<AttachmentEntity> _tmpAttachmentEntity = _collectionAttachmentEntityEntity.get(_tmpKey);
            if (_tmpAttachmentEntity == null) {
              _tmpAttachmentEntity = new ArrayList<AttachmentEntity>();
              _collectionAttachmentEntityEntity.put(_tmpKey, _tmpAttachmentEntity);
            }
            _item_1.attachmentEntityList = _tmpAttachmentEntity;
          }
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final Long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            ArrayList<RepeatExclusionEntity> _tmpRepeatExclusionEntity = _collectionRepeatExclusionEntity.get(_tmpKey_1);
            if (_tmpRepeatExclusionEntity == null) {
              _tmpRepeatExclusionEntity = new ArrayList<RepeatExclusionEntity>();
              _collectionRepeatExclusionEntity.put(_tmpKey_1, _tmpRepeatExclusionEntity);
            }
            _item_1.repeatExclusionEntityList = _tmpRepeatExclusionEntity;
          }
          // As in loadAllSchedules, a wrapper may carry a null entity when every column of its row
          // was NULL.
          _item_1.scheduleEntity = _item;
          _result.add(_item_1);
        }
        // The relations are fetched once the cursor has been read completely, before the
        // transaction is marked successful.
        fetchAttachmentEntityRelationship(_collectionAttachmentEntityEntity);
        fetchRepeatExclusionRelationship(_collectionRepeatExclusionEntity);
        // Success is marked only after both relation fetches have filled the lists without
        // throwing.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // release returns the query object to Room's pool, so it must not be used after this line.
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ScheduleWithAllData loadScheduleById(long id) {
    // This query has no operation filter. A schedule with operation 5, which loadAllSchedules
    // hides, is still returned when asked for by id.
    final String _sql = "SELECT s.* FROM schedule s WHERE s.id = ?";
    // There is one parameter, the schedule id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is the only parameter and is bound at position 1.
    _statement.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final ArrayMap<Long, ArrayList<AttachmentEntity>> _collectionAttachmentEntityEntity = new ArrayMap<Long, ArrayList<AttachmentEntity>>();
        final ArrayMap<Long, ArrayList<RepeatExclusionEntity>> _collectionRepeatExclusionEntity = new ArrayMap<Long, ArrayList<RepeatExclusionEntity>>();
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
        final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
        final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
        final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
        final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
        final int _cursorIndexOfIsFinish = _cursor.getColumnIndexOrThrow("is_finish");
        final int _cursorIndexOfIsSystemSchedule = _cursor.getColumnIndexOrThrow("is_system_schedule");
        final int _cursorIndexOfRemind = _cursor.getColumnIndexOrThrow("remind");
        final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
        final int _cursorIndexOfUrgencyLevel = _cursor.getColumnIndexOrThrow("urgency_level");
        final int _cursorIndexOfIsAllDay = _cursor.getColumnIndexOrThrow("is_all_day");
        final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
        final int _cursorIndexOfIsSpecificTime = _cursor.getColumnIndexOrThrow("is_specific_time");
        final int _cursorIndexOfIsEveryTime = _cursor.getColumnIndexOrThrow("is_every_time");
        final int _cursorIndexOfEndRepeat = _cursor.getColumnIndexOrThrow("end_repeat");
        final int _cursorIndexOfRepeatStartTime = _cursor.getColumnIndexOrThrow("repeat_start_time");
        final int _cursorIndexOfRepeatEndTime = _cursor.getColumnIndexOrThrow("repeat_end_time");
        final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
        final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
        final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
        final int _cursorIndexOfWeek = _cursor.getColumnIndexOrThrow("week");
        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
        final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
        final int _cursorIndexOfMinute = _cursor.getColumnIndexOrThrow("minute");
        final int _cursorIndexOfSecond = _cursor.getColumnIndexOrThrow("second");
        final int _cursorIndexOfRepeatCount = _cursor.getColumnIndexOrThrow("repeat_count");
        final int _cursorIndexOfRepeatType = _cursor.getColumnIndexOrThrow("repeat_type");
        final int _cursorIndexOfRepeatText = _cursor.getColumnIndexOrThrow("repeat_text");
        final int _cursorIndexOfAddressObjects = _cursor.getColumnIndexOrThrow("address_objects");
        final int _cursorIndexOfRemindObject = _cursor.getColumnIndexOrThrow("remind_object");
        final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
        final int _cursorIndexOfSourceModule = _cursor.getColumnIndexOrThrow("source_module");
        final int _cursorIndexOfSourceConversation = _cursor.getColumnIndexOrThrow("source_conversation");
        final int _cursorIndexOfSourceMatter = _cursor.getColumnIndexOrThrow("source_matter");
        final int _cursorIndexOfSourceEmployeeId = _cursor.getColumnIndexOrThrow("source_employeeId");
        final int _cursorIndexOfSourceTenantName = _cursor.getColumnIndexOrThrow("source_tenantName");
        final int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
        // _result is final and assigned exactly once, in one of the two branches below.
        final ScheduleWithAllData _result;
        // Only the first row is used. With no row the result is null, and the relation fetches
        // then see empty maps and return at once.
        if(_cursor.moveToFirst()) {
          final ScheduleEntity _item;
          // The row matched s.id = ?, so its id is not NULL and this all-NULL test cannot hold. A
          // found row therefore always yields a non-null entity.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfIsFinish) && _cursor.isNull(_cursorIndexOfIsSystemSchedule) && _cursor.isNull(_cursorIndexOfRemind) && _cursor.isNull(_cursorIndexOfRepeat) && _cursor.isNull(_cursorIndexOfUrgencyLevel) && _cursor.isNull(_cursorIndexOfIsAllDay) && _cursor.isNull(_cursorIndexOfDelete) && _cursor.isNull(_cursorIndexOfIsSpecificTime) && _cursor.isNull(_cursorIndexOfIsEveryTime) && _cursor.isNull(_cursorIndexOfEndRepeat) && _cursor.isNull(_cursorIndexOfRepeatStartTime) && _cursor.isNull(_cursorIndexOfRepeatEndTime) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfMonth) && _cursor.isNull(_cursorIndexOfDay) && _cursor.isNull(_cursorIndexOfWeek) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfHour) && _cursor.isNull(_cursorIndexOfMinute) && _cursor.isNull(_cursorIndexOfSecond) && _cursor.isNull(_cursorIndexOfRepeatCount) && _cursor.isNull(_cursorIndexOfRepeatType) && _cursor.isNull(_cursorIndexOfRepeatText) && _cursor.isNull(_cursorIndexOfAddressObjects) && _cursor.isNull(_cursorIndexOfRemindObject) && _cursor.isNull(_cursorIndexOfOperation) && _cursor.isNull(_cursorIndexOfSourceModule) && _cursor.isNull(_cursorIndexOfSourceConversation) && _cursor.isNull(_cursorIndexOfSourceMatter) && _cursor.isNull(_cursorIndexOfSourceEmployeeId) && _cursor.isNull(_cursorIndexOfSourceTenantName) && _cursor.isNull(_cursorIndexOfExtend))) {
            _item = new ScheduleEntity();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.content = _cursor.getString(_cursorIndexOfContent);
            _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFinish);
            _item.isFinish = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSystemSchedule);
            _item.isSystemSchedule = _tmp_1 != 0;
            _item.remind = _cursor.getString(_cursorIndexOfRemind);
            _item.repeat = _cursor.getString(_cursorIndexOfRepeat);
            _item.urgencyLevel = _cursor.getString(_cursorIndexOfUrgencyLevel);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsAllDay);
            _item.isAllDay = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDelete);
            _item.delete = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsSpecificTime);
            _item.isSpecificTime = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsEveryTime);
            _item.isEveryTime = _tmp_5 != 0;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEndRepeat);
            _item.endRepeat = _tmp_6 != 0;
            _item.repeatStartTime = _cursor.getLong(_cursorIndexOfRepeatStartTime);
            _item.repeatEndTime = _cursor.getLong(_cursorIndexOfRepeatEndTime);
            _item.year = _cursor.getString(_cursorIndexOfYear);
            _item.month = _cursor.getString(_cursorIndexOfMonth);
            _item.day = _cursor.getString(_cursorIndexOfDay);
            _item.week = _cursor.getString(_cursorIndexOfWeek);
            _item.time = _cursor.getString(_cursorIndexOfTime);
            _item.hour = _cursor.getInt(_cursorIndexOfHour);
            _item.minute = _cursor.getInt(_cursorIndexOfMinute);
            _item.second = _cursor.getInt(_cursorIndexOfSecond);
            _item.count = _cursor.getInt(_cursorIndexOfRepeatCount);
            _item.repeatType = _cursor.getString(_cursorIndexOfRepeatType);
            _item.repeatText = _cursor.getString(_cursorIndexOfRepeatText);
            _item.addressObjects = _cursor.getString(_cursorIndexOfAddressObjects);
            _item.remindObject = _cursor.getString(_cursorIndexOfRemindObject);
            _item.operation = _cursor.getLong(_cursorIndexOfOperation);
            _item.sourceModule = _cursor.getString(_cursorIndexOfSourceModule);
            _item.sourceConversation = _cursor.getString(_cursorIndexOfSourceConversation);
            _item.sourceMatter = _cursor.getString(_cursorIndexOfSourceMatter);
            _item.sourceEmployeeId = _cursor.getString(_cursorIndexOfSourceEmployeeId);
            _item.sourceTenantName = _cursor.getString(_cursorIndexOfSourceTenantName);
            _item.extend = _cursor.getString(_cursorIndexOfExtend);
          }  else  {
            _item = null;
          }
          // The wrapper is created only when a row was found.
          _result = new ScheduleWithAllData();
          // For the same reason, the id here is never NULL, so a found wrapper always gets both
          // lists set.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<AttachmentEntity> _tmpAttachmentEntity = _collectionAttachmentEntityEntity.get(_tmpKey);
            if (_tmpAttachmentEntity == null) {
              _tmpAttachmentEntity = new ArrayList<AttachmentEntity>();
              _collectionAttachmentEntityEntity.put(_tmpKey, _tmpAttachmentEntity);
            }
            _result.attachmentEntityList = _tmpAttachmentEntity;
          }
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final Long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            ArrayList<RepeatExclusionEntity> _tmpRepeatExclusionEntity = _collectionRepeatExclusionEntity.get(_tmpKey_1);
            if (_tmpRepeatExclusionEntity == null) {
              _tmpRepeatExclusionEntity = new ArrayList<RepeatExclusionEntity>();
              _collectionRepeatExclusionEntity.put(_tmpKey_1, _tmpRepeatExclusionEntity);
            }
            _result.repeatExclusionEntityList = _tmpRepeatExclusionEntity;
          }
          _result.scheduleEntity = _item;
        } else {
          // With no matching id the caller gets null, not a wrapper with empty fields.
          _result = null;
        }
        // The fetch runs after the single row has been read. The wrapper's lists, when present,
        // are filled in place.
        fetchAttachmentEntityRelationship(_collectionAttachmentEntityEntity);
        fetchRepeatExclusionRelationship(_collectionRepeatExclusionEntity);
        // The maps hold at most one key here, so each fetch issues a single query of one
        // placeholder, or none when nothing was found.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ScheduleWithAllData> findSchedules(long startTime, long endTime, boolean isAllDay) {
    // There are five parameters. Each of the two times is bound twice, in the order endTime,
    // startTime, startTime, endTime.
    final String _sql = "SELECT s.* FROM schedule s WHERE ((s.start_time <= ? and s.end_time >= ?) or (s.end_time >= ? and s.end_time <= ?)) AND s.is_all_day == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // Example with a window from 100 to 200: a schedule from 150 to 250 passes the first test (150
    // <= 200 and 250 >= 100), one from 50 to 120 also passes, and one from 210 to 300 fails both
    // tests, because 210 > 200 and 300 > 200.
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    // The bounds are inclusive. A schedule from 200 to 300 still matches a window ending at 200,
    // since 200 <= 200 holds.
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 5;
    // isAllDay is bound as 1 or 0, matching how is_all_day is written by the insert and update
    // bindings.
    final int _tmp;
    _tmp = isAllDay ? 1 : 0;
    // The comparison is exact: true matches only rows storing 1 and false only rows storing 0.
    _statement.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      // The query runs inside the transaction opened just before, which the relation fetches below
      // share.
      final Cursor _cursor = __db.query(_statement);
      try {
        final ArrayMap<Long, ArrayList<AttachmentEntity>> _collectionAttachmentEntityEntity = new ArrayMap<Long, ArrayList<AttachmentEntity>>();
        final ArrayMap<Long, ArrayList<RepeatExclusionEntity>> _collectionRepeatExclusionEntity = new ArrayMap<Long, ArrayList<RepeatExclusionEntity>>();
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
        final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
        final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
        final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
        final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
        final int _cursorIndexOfIsFinish = _cursor.getColumnIndexOrThrow("is_finish");
        final int _cursorIndexOfIsSystemSchedule = _cursor.getColumnIndexOrThrow("is_system_schedule");
        final int _cursorIndexOfRemind = _cursor.getColumnIndexOrThrow("remind");
        final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
        final int _cursorIndexOfUrgencyLevel = _cursor.getColumnIndexOrThrow("urgency_level");
        final int _cursorIndexOfIsAllDay = _cursor.getColumnIndexOrThrow("is_all_day");
        final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
        final int _cursorIndexOfIsSpecificTime = _cursor.getColumnIndexOrThrow("is_specific_time");
        final int _cursorIndexOfIsEveryTime = _cursor.getColumnIndexOrThrow("is_every_time");
        final int _cursorIndexOfEndRepeat = _cursor.getColumnIndexOrThrow("end_repeat");
        final int _cursorIndexOfRepeatStartTime = _cursor.getColumnIndexOrThrow("repeat_start_time");
        final int _cursorIndexOfRepeatEndTime = _cursor.getColumnIndexOrThrow("repeat_end_time");
        final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
        final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
        final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
        final int _cursorIndexOfWeek = _cursor.getColumnIndexOrThrow("week");
        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
        final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
        final int _cursorIndexOfMinute = _cursor.getColumnIndexOrThrow("minute");
        final int _cursorIndexOfSecond = _cursor.getColumnIndexOrThrow("second");
        final int _cursorIndexOfRepeatCount = _cursor.getColumnIndexOrThrow("repeat_count");
        final int _cursorIndexOfRepeatType = _cursor.getColumnIndexOrThrow("repeat_type");
        final int _cursorIndexOfRepeatText = _cursor.getColumnIndexOrThrow("repeat_text");
        final int _cursorIndexOfAddressObjects = _cursor.getColumnIndexOrThrow("address_objects");
        final int _cursorIndexOfRemindObject = _cursor.getColumnIndexOrThrow("remind_object");
        final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
        final int _cursorIndexOfSourceModule = _cursor.getColumnIndexOrThrow("source_module");
        final int _cursorIndexOfSourceConversation = _cursor.getColumnIndexOrThrow("source_conversation");
        final int _cursorIndexOfSourceMatter = _cursor.getColumnIndexOrThrow("source_matter");
        final int _cursorIndexOfSourceEmployeeId = _cursor.getColumnIndexOrThrow("source_employeeId");
        final int _cursorIndexOfSourceTenantName = _cursor.getColumnIndexOrThrow("source_tenantName");
        final int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
        final List<ScheduleWithAllData> _result = new ArrayList<ScheduleWithAllData>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ScheduleEntity _item;
          // The same all-NULL rule applies: the entity is null only if every column in the row is
          // NULL.
          if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfIsFinish) && _cursor.isNull(_cursorIndexOfIsSystemSchedule) && _cursor.isNull(_cursorIndexOfRemind) && _cursor.isNull(_cursorIndexOfRepeat) && _cursor.isNull(_cursorIndexOfUrgencyLevel) && _cursor.isNull(_cursorIndexOfIsAllDay) && _cursor.isNull(_cursorIndexOfDelete) && _cursor.isNull(_cursorIndexOfIsSpecificTime) && _cursor.isNull(_cursorIndexOfIsEveryTime) && _cursor.isNull(_cursorIndexOfEndRepeat) && _cursor.isNull(_cursorIndexOfRepeatStartTime) && _cursor.isNull(_cursorIndexOfRepeatEndTime) && _cursor.isNull(_cursorIndexOfYear) && _cursor.isNull(_cursorIndexOfMonth) && _cursor.isNull(_cursorIndexOfDay) && _cursor.isNull(_cursorIndexOfWeek) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfHour) && _cursor.isNull(_cursorIndexOfMinute) && _cursor.isNull(_cursorIndexOfSecond) && _cursor.isNull(_cursorIndexOfRepeatCount) && _cursor.isNull(_cursorIndexOfRepeatType) && _cursor.isNull(_cursorIndexOfRepeatText) && _cursor.isNull(_cursorIndexOfAddressObjects) && _cursor.isNull(_cursorIndexOfRemindObject) && _cursor.isNull(_cursorIndexOfOperation) && _cursor.isNull(_cursorIndexOfSourceModule) && _cursor.isNull(_cursorIndexOfSourceConversation) && _cursor.isNull(_cursorIndexOfSourceMatter) && _cursor.isNull(_cursorIndexOfSourceEmployeeId) && _cursor.isNull(_cursorIndexOfSourceTenantName) && _cursor.isNull(_cursorIndexOfExtend))) {
            _item = new ScheduleEntity();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.content = _cursor.getString(_cursorIndexOfContent);
            _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            // The temporaries start at _tmp_1 here because _tmp already holds the bound isAllDay
            // value in this method's scope.
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinish);
            _item.isFinish = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSystemSchedule);
            _item.isSystemSchedule = _tmp_2 != 0;
            _item.remind = _cursor.getString(_cursorIndexOfRemind);
            _item.repeat = _cursor.getString(_cursorIndexOfRepeat);
            _item.urgencyLevel = _cursor.getString(_cursorIndexOfUrgencyLevel);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllDay);
            // Every returned row passed the is_all_day == ? test, so this flag equals the isAllDay
            // argument for every result.
            _item.isAllDay = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDelete);
            _item.delete = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsSpecificTime);
            _item.isSpecificTime = _tmp_5 != 0;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsEveryTime);
            _item.isEveryTime = _tmp_6 != 0;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfEndRepeat);
            _item.endRepeat = _tmp_7 != 0;
            _item.repeatStartTime = _cursor.getLong(_cursorIndexOfRepeatStartTime);
            _item.repeatEndTime = _cursor.getLong(_cursorIndexOfRepeatEndTime);
            _item.year = _cursor.getString(_cursorIndexOfYear);
            _item.month = _cursor.getString(_cursorIndexOfMonth);
            _item.day = _cursor.getString(_cursorIndexOfDay);
            _item.week = _cursor.getString(_cursorIndexOfWeek);
            _item.time = _cursor.getString(_cursorIndexOfTime);
            _item.hour = _cursor.getInt(_cursorIndexOfHour);
            _item.minute = _cursor.getInt(_cursorIndexOfMinute);
            _item.second = _cursor.getInt(_cursorIndexOfSecond);
            _item.count = _cursor.getInt(_cursorIndexOfRepeatCount);
            _item.repeatType = _cursor.getString(_cursorIndexOfRepeatType);
            _item.repeatText = _cursor.getString(_cursorIndexOfRepeatText);
            _item.addressObjects = _cursor.getString(_cursorIndexOfAddressObjects);
            _item.remindObject = _cursor.getString(_cursorIndexOfRemindObject);
            _item.operation = _cursor.getLong(_cursorIndexOfOperation);
            _item.sourceModule = _cursor.getString(_cursorIndexOfSourceModule);
            _item.sourceConversation = _cursor.getString(_cursorIndexOfSourceConversation);
            _item.sourceMatter = _cursor.getString(_cursorIndexOfSourceMatter);
            _item.sourceEmployeeId = _cursor.getString(_cursorIndexOfSourceEmployeeId);
            _item.sourceTenantName = _cursor.getString(_cursorIndexOfSourceTenantName);
            _item.extend = _cursor.getString(_cursorIndexOfExtend);
          }  else  {
            _item = null;
          }
          final ScheduleWithAllData _item_1 = new ScheduleWithAllData();
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<AttachmentEntity> _tmpAttachmentEntity = _collectionAttachmentEntityEntity.get(_tmpKey);
            if (_tmpAttachmentEntity == null) {
              _tmpAttachmentEntity = new ArrayList<AttachmentEntity>();
              _collectionAttachmentEntityEntity.put(_tmpKey, _tmpAttachmentEntity);
            }
            _item_1.attachmentEntityList = _tmpAttachmentEntity;
          }
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final Long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            ArrayList<RepeatExclusionEntity> _tmpRepeatExclusionEntity = _collectionRepeatExclusionEntity.get(_tmpKey_1);
            if (_tmpRepeatExclusionEntity == null) {
              _tmpRepeatExclusionEntity = new ArrayList<RepeatExclusionEntity>();
              _collectionRepeatExclusionEntity.put(_tmpKey_1, _tmpRepeatExclusionEntity);
            }
            _item_1.repeatExclusionEntityList = _tmpRepeatExclusionEntity;
          }
          _item_1.scheduleEntity = _item;
          // Each matching row adds its own wrapper, in cursor order, with no ORDER BY.
          _result.add(_item_1);
        }
        // Relations for all matching schedules are filled after the loop, within the same
        // transaction.
        fetchAttachmentEntityRelationship(_collectionAttachmentEntityEntity);
        // Both fetches run before success is marked, so a failure in either rolls the read back
        // and throws.
        fetchRepeatExclusionRelationship(_collectionRepeatExclusionEntity);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RemindEntity> loadAllScheduleRemind() {
    // This returns every reminder row, read inside a transaction like the other loaders.
    final String _sql = "SELECT * FROM SCHEDULE_REMIND";
    // There are no parameters. The pooled query is released in the inner finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // The positions of the five reminder columns are found once. A missing column throws
        // before any row is read.
        final int _cursorIndexOfScheduleId = _cursor.getColumnIndexOrThrow("schedule_id");
        final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
        final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
        final int _cursorIndexOfAheadSecond = _cursor.getColumnIndexOrThrow("ahead_second");
        final List<RemindEntity> _result = new ArrayList<RemindEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          // Unlike the schedule loaders, this one builds an entity for every row, with no all-NULL
          // check.
          final RemindEntity _item;
          _item = new RemindEntity();
          _item.scheduleId = _cursor.getLong(_cursorIndexOfScheduleId);
          _item.title = _cursor.getString(_cursorIndexOfTitle);
          _item.content = _cursor.getString(_cursorIndexOfContent);
          _item.time = _cursor.getLong(_cursorIndexOfTime);
          // aheadSecond is read with getInt, though the adapter bound it through bindLong.
          _item.aheadSecond = _cursor.getInt(_cursorIndexOfAheadSecond);
          _result.add(_item);
        }
        // The transaction wraps only this single read, with no related rows fetched.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RemindEntity loadScheduleRemindById(long scheduleId) {
    // Only the first matching row is returned. Further reminders with the same schedule id are
    // ignored, and with no match the result is null.
    final String _sql = "SELECT * FROM SCHEDULE_REMIND WHERE schedule_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The schedule id is bound at position 1. With no ORDER BY, which row counts as first among
    // several with that id is up to SQLite.
    _statement.bindLong(_argIndex, scheduleId);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfScheduleId = _cursor.getColumnIndexOrThrow("schedule_id");
        final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
        final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
        final int _cursorIndexOfAheadSecond = _cursor.getColumnIndexOrThrow("ahead_second");
        final RemindEntity _result;
        // With no row, the result is null rather than an empty entity.
        if(_cursor.moveToFirst()) {
          // The fields are filled from the first row only, and the cursor is not advanced further.
          _result = new RemindEntity();
          _result.scheduleId = _cursor.getLong(_cursorIndexOfScheduleId);
          _result.title = _cursor.getString(_cursorIndexOfTitle);
          _result.content = _cursor.getString(_cursorIndexOfContent);
          _result.time = _cursor.getLong(_cursorIndexOfTime);
          _result.aheadSecond = _cursor.getInt(_cursorIndexOfAheadSecond);
        } else {
          _result = null;
        }
        // Success is marked on both paths, whether or not a row was found.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ScheduleEntity> loadAllScheduleEntity(List<Long> ids) {
    // StringUtil builds the SQL by hand because the number of placeholders follows the size of the
    // list.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // NOT IN selects every schedule whose id is absent from ids. A null element makes NOT IN
    // evaluate to NULL for every row, so the query then returns nothing.
    _stringBuilder.append("SELECT * FROM SCHEDULE WHERE ID NOT IN (");
    // Example: ids [3, 8] gives "SELECT * FROM SCHEDULE WHERE ID NOT IN (?,?)". An empty list
    // gives NOT IN (), which SQLite accepts and which is true for every row, so every schedule is
    // returned.
    final int _inputSize = ids.size();
    // One placeholder is appended per element, so the SQL text depends on the list size and is
    // built anew on each call.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The parameter count equals the list size, with one slot per element, nulls included.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Positions start at 1 and follow the list's iteration order, matching the placeholders one
    // for one.
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element is bound as NULL and still takes a placeholder slot, keeping the parameter
      // count equal to ids.size().
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The transaction opens only after every parameter has been bound.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
        final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
        final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
        final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
        final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
        final int _cursorIndexOfIsFinish = _cursor.getColumnIndexOrThrow("is_finish");
        final int _cursorIndexOfIsSystemSchedule = _cursor.getColumnIndexOrThrow("is_system_schedule");
        final int _cursorIndexOfRemind = _cursor.getColumnIndexOrThrow("remind");
        final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
        final int _cursorIndexOfUrgencyLevel = _cursor.getColumnIndexOrThrow("urgency_level");
        final int _cursorIndexOfIsAllDay = _cursor.getColumnIndexOrThrow("is_all_day");
        final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("delete");
        final int _cursorIndexOfIsSpecificTime = _cursor.getColumnIndexOrThrow("is_specific_time");
        final int _cursorIndexOfIsEveryTime = _cursor.getColumnIndexOrThrow("is_every_time");
        final int _cursorIndexOfEndRepeat = _cursor.getColumnIndexOrThrow("end_repeat");
        final int _cursorIndexOfRepeatStartTime = _cursor.getColumnIndexOrThrow("repeat_start_time");
        final int _cursorIndexOfRepeatEndTime = _cursor.getColumnIndexOrThrow("repeat_end_time");
        final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
        final int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
        final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
        final int _cursorIndexOfWeek = _cursor.getColumnIndexOrThrow("week");
        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
        final int _cursorIndexOfHour = _cursor.getColumnIndexOrThrow("hour");
        final int _cursorIndexOfMinute = _cursor.getColumnIndexOrThrow("minute");
        final int _cursorIndexOfSecond = _cursor.getColumnIndexOrThrow("second");
        final int _cursorIndexOfRepeatCount = _cursor.getColumnIndexOrThrow("repeat_count");
        final int _cursorIndexOfRepeatType = _cursor.getColumnIndexOrThrow("repeat_type");
        final int _cursorIndexOfRepeatText = _cursor.getColumnIndexOrThrow("repeat_text");
        final int _cursorIndexOfAddressObjects = _cursor.getColumnIndexOrThrow("address_objects");
        final int _cursorIndexOfRemindObject = _cursor.getColumnIndexOrThrow("remind_object");
        final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
        final int _cursorIndexOfSourceModule = _cursor.getColumnIndexOrThrow("source_module");
        final int _cursorIndexOfSourceConversation = _cursor.getColumnIndexOrThrow("source_conversation");
        final int _cursorIndexOfSourceMatter = _cursor.getColumnIndexOrThrow("source_matter");
        final int _cursorIndexOfSourceEmployeeId = _cursor.getColumnIndexOrThrow("source_employeeId");
        final int _cursorIndexOfSourceTenantName = _cursor.getColumnIndexOrThrow("source_tenantName");
        final int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
        final List<ScheduleEntity> _result = new ArrayList<ScheduleEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          // Unlike the loaders that return ScheduleWithAllData, this one always builds an entity
          // and attaches no attachments or exclusions.
          final ScheduleEntity _item_1;
          _item_1 = new ScheduleEntity();
          // There is no operation filter here. A row of any operation is returned as long as its
          // id is not listed.
          _item_1.id = _cursor.getLong(_cursorIndexOfId);
          _item_1.name = _cursor.getString(_cursorIndexOfName);
          _item_1.content = _cursor.getString(_cursorIndexOfContent);
          _item_1.startTime = _cursor.getLong(_cursorIndexOfStartTime);
          _item_1.endTime = _cursor.getLong(_cursorIndexOfEndTime);
          _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
          _item_1.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsFinish);
          _item_1.isFinish = _tmp != 0;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsSystemSchedule);
          _item_1.isSystemSchedule = _tmp_1 != 0;
          _item_1.remind = _cursor.getString(_cursorIndexOfRemind);
          _item_1.repeat = _cursor.getString(_cursorIndexOfRepeat);
          _item_1.urgencyLevel = _cursor.getString(_cursorIndexOfUrgencyLevel);
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsAllDay);
          _item_1.isAllDay = _tmp_2 != 0;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfDelete);
          _item_1.delete = _tmp_3 != 0;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsSpecificTime);
          _item_1.isSpecificTime = _tmp_4 != 0;
          final int _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfIsEveryTime);
          _item_1.isEveryTime = _tmp_5 != 0;
          final int _tmp_6;
          _tmp_6 = _cursor.getInt(_cursorIndexOfEndRepeat);
          _item_1.endRepeat = _tmp_6 != 0;
          _item_1.repeatStartTime = _cursor.getLong(_cursorIndexOfRepeatStartTime);
          _item_1.repeatEndTime = _cursor.getLong(_cursorIndexOfRepeatEndTime);
          _item_1.year = _cursor.getString(_cursorIndexOfYear);
          _item_1.month = _cursor.getString(_cursorIndexOfMonth);
          _item_1.day = _cursor.getString(_cursorIndexOfDay);
          _item_1.week = _cursor.getString(_cursorIndexOfWeek);
          _item_1.time = _cursor.getString(_cursorIndexOfTime);
          _item_1.hour = _cursor.getInt(_cursorIndexOfHour);
          _item_1.minute = _cursor.getInt(_cursorIndexOfMinute);
          _item_1.second = _cursor.getInt(_cursorIndexOfSecond);
          _item_1.count = _cursor.getInt(_cursorIndexOfRepeatCount);
          _item_1.repeatType = _cursor.getString(_cursorIndexOfRepeatType);
          _item_1.repeatText = _cursor.getString(_cursorIndexOfRepeatText);
          _item_1.addressObjects = _cursor.getString(_cursorIndexOfAddressObjects);
          _item_1.remindObject = _cursor.getString(_cursorIndexOfRemindObject);
          _item_1.operation = _cursor.getLong(_cursorIndexOfOperation);
          _item_1.sourceModule = _cursor.getString(_cursorIndexOfSourceModule);
          _item_1.sourceConversation = _cursor.getString(_cursorIndexOfSourceConversation);
          _item_1.sourceMatter = _cursor.getString(_cursorIndexOfSourceMatter);
          _item_1.sourceEmployeeId = _cursor.getString(_cursorIndexOfSourceEmployeeId);
          _item_1.sourceTenantName = _cursor.getString(_cursorIndexOfSourceTenantName);
          _item_1.extend = _cursor.getString(_cursorIndexOfExtend);
          // Rows are added in cursor order, one entity per row.
          _result.add(_item_1);
        }
        // The transaction is marked successful only after the cursor has been read to its end.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RepeatExclusionEntity> loadAllScheduleRepeatExclusion() {
    // This returns every exclusion row, whatever its schedule, without grouping.
    final String _sql = "SELECT * FROM REPEAT_EXCLUSION";
    // There are no parameters. The pooled query is released in the inner finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // The positions of the four exclusion columns are found once, before the loop.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfScheduleId = _cursor.getColumnIndexOrThrow("schedule_id");
        final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
        final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
        final List<RepeatExclusionEntity> _result = new ArrayList<RepeatExclusionEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final RepeatExclusionEntity _item;
          _item = new RepeatExclusionEntity();
          _item.id = _cursor.getLong(_cursorIndexOfId);
          // schedule_id is copied as stored. Rows are neither grouped nor checked against existing
          // schedules.
          _item.scheduleId = _cursor.getLong(_cursorIndexOfScheduleId);
          _item.unit = _cursor.getInt(_cursorIndexOfUnit);
          _item.value = _cursor.getString(_cursorIndexOfValue);
          // Each row becomes one entity in cursor order.
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSchedule(long... ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Each id takes one placeholder, so the statement binds as many parameters as there are ids.
    _stringBuilder.append("DELETE FROM SCHEDULE WHERE ID IN (");
    // Example: deleteSchedule(4, 9) builds "DELETE FROM SCHEDULE WHERE ID IN (?,?)" and binds 4
    // then 9. With no ids the list is empty, IN () matches nothing, and no row is removed.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on every call, because its placeholder count depends on the input
    // and cannot be shared.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Primitive longs cannot be null, so unlike deleteSchedules there is no NULL branch.
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Only the execution is inside the transaction. Compiling and binding happen before it.
    __db.beginTransaction();
    try {
      // This statement names only the schedule table. Reminders and exclusions have their own
      // delete methods.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // On an exception from the delete, the unmarked transaction rolls back, so no row is
      // removed.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSchedules(List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // This is the List form of deleteSchedule. It removes every schedule whose id is listed.
    _stringBuilder.append("DELETE FROM SCHEDULE WHERE ID IN (");
    // An empty list gives IN (), so nothing is deleted.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on each call, as in deleteSchedule, because its placeholder count
    // varies.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null id is bound as NULL. In an IN list that matches no row, so it deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // As in the other deletes, only execution happens inside the transaction.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteScheduleRemind(long... ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Reminders are removed by schedule id, not by their own key, so every reminder of each listed
    // schedule goes.
    _stringBuilder.append("DELETE FROM SCHEDULE_REMIND WHERE SCHEDULE_ID IN (");
    // Example: deleteScheduleRemind(4) removes every reminder whose schedule_id is 4 and leaves
    // schedule 4 itself in place. With no ids nothing is removed.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled per call, since the number of ids decides its placeholders.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // The ids are bound in argument order from position 1, and none can be NULL.
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllScheduleEntity(List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // This deletes every schedule whose id is not in ids. As in loadAllScheduleEntity, a null
    // element makes the condition NULL for every row, and then nothing is deleted.
    _stringBuilder.append("DELETE FROM SCHEDULE WHERE ID NOT IN (");
    // An empty list gives NOT IN (), which is true for every row, so every schedule is deleted.
    // Example: ids [1, 2] keeps schedules 1 and 2 and removes all others.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on each call, because its placeholder count follows the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // The delete is all or nothing. An exception leaves the transaction unmarked and it rolls
      // back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Fills the lists held as map values with the attachment rows whose ref_id equals the key. The
   * caller has already placed the same lists into its result wrappers, so this method returns
   * nothing and works by adding to them.
   */
  private void fetchAttachmentEntityRelationship(
      ArrayMap<Long, ArrayList<AttachmentEntity>> _map) {
    // An empty key set means no parent row had a non-null id, so no query is run.
    final Set<Long> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // SQLite accepts at most 999 bound parameters per statement by default, so a larger key set is
    // split into batches of 999 keys. Each batch is passed back into this method. For example,
    // 2500 keys become three queries, with 999, 999 and 502 placeholders.
    if (_map.size() > 999) {
      // A capacity of 999 matches the batch size, so the inner map holds a full batch without
      // growing.
      final ArrayMap<Long, ArrayList<AttachmentEntity>> _tmpInnerMap = new ArrayMap<Long, ArrayList<AttachmentEntity>>(999);
      // _tmpIndex counts the keys in the current batch, and _mapIndex walks the outer map by
      // position.
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // keyAt and valueAt read by position and copy each key together with its existing list,
        // not a new list.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full batch is queried right away and the inner map is then cleared for the next keys.
        // The lists in the inner map are the same instances held by the outer map, so filling them
        // through the batch fills them for the caller too.
        if (_tmpIndex == 999) {
          fetchAttachmentEntityRelationship(_tmpInnerMap);
          // Clearing the inner map drops only its references. The lists stay filled and remain
          // reachable through the outer map and the wrappers.
          _tmpInnerMap.clear();
          _tmpIndex = 0;
        }
      }
      // This queries the last batch of fewer than 999 keys. Without it, the lists belonging to
      // those trailing keys would stay empty.
      if(_tmpIndex > 0) {
        fetchAttachmentEntityRelationship(_tmpInnerMap);
      }
      // Returning here keeps the full key set from being queried again as one oversized statement
      // below.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`ref_id`,`name`,`type`,`size`,`local_path`,`module`,`duration`,`synced` FROM `attachment` WHERE `ref_id` IN (");
    // Each key takes one placeholder. The batching above keeps this at 999 or fewer.
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The parameter count equals this call's key count, which is at most 999.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set iteration order, matching the placeholders one for one. That order
    // has no effect on which rows match.
    for (Long _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // No transaction is opened here. Every caller runs this inside its own transaction, so the
    // child rows are read in the same transaction as the parent schedules.
    final Cursor _cursor = __db.query(_stmt);
    try {
      // getColumnIndex returns -1 for a missing column instead of throwing, which the check below
      // relies on.
      final int _itemKeyIndex = _cursor.getColumnIndex("ref_id");
      // If the result has no ref_id column, no row can be matched to a key. The method then
      // returns and leaves every list exactly as the caller handed it in.
      if(_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRefId = _cursor.getColumnIndexOrThrow("ref_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("local_path");
      final int _cursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfSynced = _cursor.getColumnIndexOrThrow("synced");
      while (_cursor.moveToNext()) {
        // A row with a NULL ref_id can match no key and is skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final Long _tmpKey = _cursor.getLong(_itemKeyIndex);
          ArrayList<AttachmentEntity> _tmpRelation = _map.get(_tmpKey);
          // A row whose ref_id is not among the requested keys is ignored. A matching row is
          // appended to the list already placed in the caller's result objects.
          if (_tmpRelation != null) {
            final AttachmentEntity _item_1;
            _item_1 = new AttachmentEntity();
            _item_1.id = _cursor.getLong(_cursorIndexOfId);
            _item_1.refId = _cursor.getLong(_cursorIndexOfRefId);
            _item_1.name = _cursor.getString(_cursorIndexOfName);
            _item_1.type = _cursor.getString(_cursorIndexOfType);
            _item_1.size = _cursor.getLong(_cursorIndexOfSize);
            _item_1.localPath = _cursor.getString(_cursorIndexOfLocalPath);
            // Attachment flags follow the same rule as the schedule flags: synced is true for any
            // nonzero value.
            _item_1.module = _cursor.getInt(_cursorIndexOfModule);
            _item_1.duration = _cursor.getString(_cursorIndexOfDuration);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSynced);
            _item_1.synced = _tmp != 0;
            // Attachments are appended in cursor order. With no ORDER BY, their order within a
            // list is whatever SQLite returns.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closing in finally also covers the early return taken when ref_id is missing.
      _cursor.close();
    }
  }

  /**
   * Fills each map value with the repeat_exclusion rows whose schedule_id equals its key. Like the
   * attachment fetch, it returns nothing and works by adding to lists the caller already holds.
   */
  private void fetchRepeatExclusionRelationship(
      ArrayMap<Long, ArrayList<RepeatExclusionEntity>> _map) {
    final Set<Long> __mapKeySet = _map.keySet();
    // No parent ids means no query is run and every list stays as it was.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // The same 999-key batching as for attachments applies here. A batch is queried as soon as it
    // is full, and the remainder is queried after the loop.
    if (_map.size() > 999) {
      // A capacity of 999 holds exactly one batch.
      final ArrayMap<Long, ArrayList<RepeatExclusionEntity>> _tmpInnerMap = new ArrayMap<Long, ArrayList<RepeatExclusionEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Each key is copied together with its shared list, so filling the batch fills the
        // caller's list.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          fetchRepeatExclusionRelationship(_tmpInnerMap);
          _tmpInnerMap.clear();
          // Clearing drops only the batch's references. The filled lists stay reachable through
          // the caller's map.
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        fetchRepeatExclusionRelationship(_tmpInnerMap);
      }
      // Returning after the batches keeps the whole key set from reaching the single-query path
      // below.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Exclusions are matched to schedules through schedule_id, which must equal the parent id used
    // as map key.
    _stringBuilder.append("SELECT `id`,`schedule_id`,`unit`,`value` FROM `repeat_exclusion` WHERE `schedule_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // One parameter is used per key, at most 999 after batching.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // This runs inside the caller's transaction, like the attachment fetch.
    final Cursor _cursor = __db.query(_stmt);
    try {
      // The value is -1 when the result has no schedule_id column, and the check below uses that
      // instead of throwing.
      final int _itemKeyIndex = _cursor.getColumnIndex("schedule_id");
      // Without a schedule_id column nothing can be matched, so the lists are left untouched.
      if(_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfScheduleId = _cursor.getColumnIndexOrThrow("schedule_id");
      final int _cursorIndexOfUnit = _cursor.getColumnIndexOrThrow("unit");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      while (_cursor.moveToNext()) {
        // A NULL schedule_id matches no key and the row is dropped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final Long _tmpKey = _cursor.getLong(_itemKeyIndex);
          // A row whose schedule_id is not a key of this map finds no list and is skipped.
          ArrayList<RepeatExclusionEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final RepeatExclusionEntity _item_1;
            _item_1 = new RepeatExclusionEntity();
            // Each matching row becomes a new entity added to exactly one list, the one for its
            // schedule_id.
            _item_1.id = _cursor.getLong(_cursorIndexOfId);
            _item_1.scheduleId = _cursor.getLong(_cursorIndexOfScheduleId);
            _item_1.unit = _cursor.getInt(_cursorIndexOfUnit);
            _item_1.value = _cursor.getString(_cursorIndexOfValue);
            // Exclusions are appended in cursor order, which with no ORDER BY is up to SQLite.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The finally also closes the cursor after the early return taken when schedule_id is
      // missing.
      _cursor.close();
    }
  }
}
