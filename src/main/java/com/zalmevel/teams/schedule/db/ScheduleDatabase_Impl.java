/*
 * Builds and opens the SQLite schema for six tables (schedule, note, note_group, repeat_exclusion,
 * attachment, schedule_remind) through a Room open helper, and hands out one shared DAO instance
 * per DAO type. On a fresh file the delegate creates every table and writes the identity hash; on
 * an upgrade, after migrations run, it compares each live table against the expected columns,
 * foreign keys and indices and fails fast on any mismatch. Every open turns on foreign key
 * enforcement and starts the invalidation tracker, which watches the same six tables.
 * clearAllTables empties all of them in one transaction, then checkpoints and vacuums the file.
 */
package com.zalmevel.teams.schedule.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The schema version, the two hashes, the CREATE statements, the validateMigration expectations
 * and the invalidation tracker's table list all describe one schema, so changing a table means
 * editing each of these places together.
 */
public class ScheduleDatabase_Impl extends ScheduleDatabase {
  /**
   * Each DAO field starts null, is filled at most once under the database monitor, and is volatile
   * so a thread reading it outside the lock sees a fully built DAO.
   */
  private volatile IScheduleDao _iScheduleDao;

  private volatile INoteDao _iNoteDao;

  private volatile IAttachmentDao _iAttachmentDao;

  /**
   * Called by the base database to get its helper; the returned helper opens the file named in the
   * configuration and routes create, upgrade and open events to the RoomOpenHelper callback built
   * here.
   */
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 5; the first hash string is the identity that
    // createAllTables stores in room_master_table, and RoomOpenHelper checks the stored value on
    // open, so it must stay equal to the string written below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      // Runs only when the database file has no schema yet, or after dropAllTables during a
      // destructive rebuild; every statement uses IF NOT EXISTS except the two index statements.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Boolean-like fields such as is_finish, delete and is_all_day are INTEGER NOT NULL, while
        // string fields are nullable TEXT; validateMigration expects this same nullability column
        // by column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `schedule` (`id` INTEGER NOT NULL, `name` TEXT, `content` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `is_finish` INTEGER NOT NULL, `is_system_schedule` INTEGER NOT NULL, `remind` TEXT, `repeat` TEXT, `urgency_level` TEXT, `is_all_day` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `is_specific_time` INTEGER NOT NULL, `is_every_time` INTEGER NOT NULL, `end_repeat` INTEGER NOT NULL, `repeat_start_time` INTEGER NOT NULL, `repeat_end_time` INTEGER NOT NULL, `year` TEXT, `month` TEXT, `day` TEXT, `week` TEXT, `time` TEXT, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `second` INTEGER NOT NULL, `repeat_count` INTEGER NOT NULL, `repeat_type` TEXT, `repeat_text` TEXT, `address_objects` TEXT, `remind_object` TEXT, `operation` INTEGER NOT NULL, `source_module` TEXT, `source_conversation` TEXT, `source_matter` TEXT, `source_employeeId` TEXT, `source_tenantName` TEXT, `extend` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`id` INTEGER NOT NULL, `name` TEXT, `content` TEXT, `finish` INTEGER NOT NULL, `sid` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `operation` INTEGER NOT NULL, `source_module` TEXT, `source_conversation` TEXT, `source_matter` TEXT, `source_employeeId` TEXT, `source_tenantName` TEXT, `extend` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `note_group` (`id` INTEGER NOT NULL, `name` TEXT, `display_order` INTEGER NOT NULL, `visible` INTEGER NOT NULL, `color` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Only table with an autoincrement key; deleting a schedule row removes its exclusion rows
        // through ON DELETE CASCADE, which fires only while foreign keys are enabled as in onOpen.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `repeat_exclusion` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `schedule_id` INTEGER NOT NULL, `unit` INTEGER NOT NULL, `value` TEXT, FOREIGN KEY(`schedule_id`) REFERENCES `schedule`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexing the foreign key column keeps the cascade and lookups by schedule_id from
        // scanning the whole table.
        _db.execSQL("CREATE  INDEX `index_repeat_exclusion_schedule_id` ON `repeat_exclusion` (`schedule_id`)");
        // ref_id is a plain integer with no foreign key, so attachment rows are not removed
        // automatically when the row they point to is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `attachment` (`id` INTEGER NOT NULL, `ref_id` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `size` INTEGER NOT NULL, `local_path` TEXT, `module` INTEGER NOT NULL, `duration` TEXT, `synced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE  INDEX `index_attachment_ref_id` ON `attachment` (`ref_id`)");
        // schedule_id is the primary key here, so a schedule can hold at most one reminder row;
        // inserting a second one for the same id conflicts on the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `schedule_remind` (`schedule_id` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `time` INTEGER NOT NULL, `ahead_second` INTEGER NOT NULL, PRIMARY KEY(`schedule_id`))");
        // Room's bookkeeping table; it holds a single row whose identity hash is compared against
        // the delegate's hash on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Id 42 is the fixed key of that single row, and INSERT OR REPLACE overwrites it, so
        // rebuilding the schema never leaves two hashes behind.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"65250acf51d741ffa198e93166340ca0\")");
      }

      // Used when tables are rebuilt without a migration path; room_master_table is not dropped,
      // because createAllTables overwrites its row afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `schedule`");
        _db.execSQL("DROP TABLE IF EXISTS `note`");
        _db.execSQL("DROP TABLE IF EXISTS `note_group`");
        // Dropping a table also removes its indices, so the two index names are free again when
        // createAllTables runs next.
        _db.execSQL("DROP TABLE IF EXISTS `repeat_exclusion`");
        _db.execSQL("DROP TABLE IF EXISTS `attachment`");
        _db.execSQL("DROP TABLE IF EXISTS `schedule_remind`");
      }

      // Invoked after the tables exist on a new file, so registered callbacks can seed data
      // against the finished schema.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callback was added, hence the guard before the indexed
        // loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration step, before the database is handed out
      // for queries.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeping this reference lets the base database hold the same connection that the
        // invalidation tracker and the DAOs go through.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker's change recording on this connection; this must happen before user
        // callbacks run so that writes made in their onOpen are also noticed.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called after migrations finish; each block builds the expected TableInfo, reads the real
      // one with TableInfo.read and throws IllegalStateException with both descriptions on the
      // first table that differs.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Initial capacity 39 equals the number of schedule columns listed below, matching the
        // CREATE statement field for field.
        final HashMap<String, TableInfo.Column> _columnsSchedule = new HashMap<String, TableInfo.Column>(39);
        // Column arguments are name, declared type, not-null flag and position in the primary key,
        // so id is NOT NULL and the first key column, while 0 marks a column outside the key.
        _columnsSchedule.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSchedule.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSchedule.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsSchedule.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
        _columnsSchedule.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0));
        _columnsSchedule.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsSchedule.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        _columnsSchedule.put("is_finish", new TableInfo.Column("is_finish", "INTEGER", true, 0));
        _columnsSchedule.put("is_system_schedule", new TableInfo.Column("is_system_schedule", "INTEGER", true, 0));
        _columnsSchedule.put("remind", new TableInfo.Column("remind", "TEXT", false, 0));
        _columnsSchedule.put("repeat", new TableInfo.Column("repeat", "TEXT", false, 0));
        _columnsSchedule.put("urgency_level", new TableInfo.Column("urgency_level", "TEXT", false, 0));
        _columnsSchedule.put("is_all_day", new TableInfo.Column("is_all_day", "INTEGER", true, 0));
        _columnsSchedule.put("delete", new TableInfo.Column("delete", "INTEGER", true, 0));
        _columnsSchedule.put("is_specific_time", new TableInfo.Column("is_specific_time", "INTEGER", true, 0));
        _columnsSchedule.put("is_every_time", new TableInfo.Column("is_every_time", "INTEGER", true, 0));
        _columnsSchedule.put("end_repeat", new TableInfo.Column("end_repeat", "INTEGER", true, 0));
        _columnsSchedule.put("repeat_start_time", new TableInfo.Column("repeat_start_time", "INTEGER", true, 0));
        _columnsSchedule.put("repeat_end_time", new TableInfo.Column("repeat_end_time", "INTEGER", true, 0));
        _columnsSchedule.put("year", new TableInfo.Column("year", "TEXT", false, 0));
        _columnsSchedule.put("month", new TableInfo.Column("month", "TEXT", false, 0));
        _columnsSchedule.put("day", new TableInfo.Column("day", "TEXT", false, 0));
        _columnsSchedule.put("week", new TableInfo.Column("week", "TEXT", false, 0));
        _columnsSchedule.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsSchedule.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0));
        _columnsSchedule.put("minute", new TableInfo.Column("minute", "INTEGER", true, 0));
        _columnsSchedule.put("second", new TableInfo.Column("second", "INTEGER", true, 0));
        _columnsSchedule.put("repeat_count", new TableInfo.Column("repeat_count", "INTEGER", true, 0));
        _columnsSchedule.put("repeat_type", new TableInfo.Column("repeat_type", "TEXT", false, 0));
        _columnsSchedule.put("repeat_text", new TableInfo.Column("repeat_text", "TEXT", false, 0));
        _columnsSchedule.put("address_objects", new TableInfo.Column("address_objects", "TEXT", false, 0));
        _columnsSchedule.put("remind_object", new TableInfo.Column("remind_object", "TEXT", false, 0));
        _columnsSchedule.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0));
        _columnsSchedule.put("source_module", new TableInfo.Column("source_module", "TEXT", false, 0));
        _columnsSchedule.put("source_conversation", new TableInfo.Column("source_conversation", "TEXT", false, 0));
        _columnsSchedule.put("source_matter", new TableInfo.Column("source_matter", "TEXT", false, 0));
        _columnsSchedule.put("source_employeeId", new TableInfo.Column("source_employeeId", "TEXT", false, 0));
        _columnsSchedule.put("source_tenantName", new TableInfo.Column("source_tenantName", "TEXT", false, 0));
        _columnsSchedule.put("extend", new TableInfo.Column("extend", "TEXT", false, 0));
        // Expected foreign keys and indices are compared as well, so an empty set here means the
        // live schedule table must have none of either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSchedule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSchedule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSchedule = new TableInfo("schedule", _columnsSchedule, _foreignKeysSchedule, _indicesSchedule);
        // Reads the columns, foreign keys and indices that SQLite reports for the table on this
        // connection, the values compared against the expectation.
        final TableInfo _existingSchedule = TableInfo.read(_db, "schedule");
        // Equality covers column names, types, nullability and key positions plus the foreign key
        // and index sets, so a migration that adds an extra column also fails here.
        if (! _infoSchedule.equals(_existingSchedule)) {
          throw new IllegalStateException("Migration didn't properly handle schedule(com.zalmevel.teams.schedule.entity.ScheduleEntity).\n"
                  + " Expected:\n" + _infoSchedule + "\n"
                  + " Found:\n" + _existingSchedule);
        }
        final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<String, TableInfo.Column>(15);
        _columnsNote.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNote.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsNote.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsNote.put("finish", new TableInfo.Column("finish", "INTEGER", true, 0));
        _columnsNote.put("sid", new TableInfo.Column("sid", "INTEGER", true, 0));
        _columnsNote.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        _columnsNote.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsNote.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0));
        _columnsNote.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0));
        _columnsNote.put("source_module", new TableInfo.Column("source_module", "TEXT", false, 0));
        _columnsNote.put("source_conversation", new TableInfo.Column("source_conversation", "TEXT", false, 0));
        _columnsNote.put("source_matter", new TableInfo.Column("source_matter", "TEXT", false, 0));
        _columnsNote.put("source_employeeId", new TableInfo.Column("source_employeeId", "TEXT", false, 0));
        _columnsNote.put("source_tenantName", new TableInfo.Column("source_tenantName", "TEXT", false, 0));
        _columnsNote.put("extend", new TableInfo.Column("extend", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNote = new TableInfo("note", _columnsNote, _foreignKeysNote, _indicesNote);
        final TableInfo _existingNote = TableInfo.read(_db, "note");
        if (! _infoNote.equals(_existingNote)) {
          throw new IllegalStateException("Migration didn't properly handle note(com.zalmevel.teams.schedule.entity.NoteEntity).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
        final HashMap<String, TableInfo.Column> _columnsNoteGroup = new HashMap<String, TableInfo.Column>(6);
        _columnsNoteGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNoteGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsNoteGroup.put("display_order", new TableInfo.Column("display_order", "INTEGER", true, 0));
        _columnsNoteGroup.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0));
        _columnsNoteGroup.put("color", new TableInfo.Column("color", "INTEGER", true, 0));
        _columnsNoteGroup.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNoteGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNoteGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNoteGroup = new TableInfo("note_group", _columnsNoteGroup, _foreignKeysNoteGroup, _indicesNoteGroup);
        final TableInfo _existingNoteGroup = TableInfo.read(_db, "note_group");
        if (! _infoNoteGroup.equals(_existingNoteGroup)) {
          throw new IllegalStateException("Migration didn't properly handle note_group(com.zalmevel.teams.schedule.entity.NoteGroupEntity).\n"
                  + " Expected:\n" + _infoNoteGroup + "\n"
                  + " Found:\n" + _existingNoteGroup);
        }
        // Four columns, matching the repeat_exclusion CREATE statement, with id as the
        // autoincrement key.
        final HashMap<String, TableInfo.Column> _columnsRepeatExclusion = new HashMap<String, TableInfo.Column>(4);
        _columnsRepeatExclusion.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRepeatExclusion.put("schedule_id", new TableInfo.Column("schedule_id", "INTEGER", true, 0));
        _columnsRepeatExclusion.put("unit", new TableInfo.Column("unit", "INTEGER", true, 0));
        _columnsRepeatExclusion.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRepeatExclusion = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the referenced table, the delete action, the update action, then local and
        // referenced columns, which matches ON DELETE CASCADE ON UPDATE NO ACTION in the CREATE
        // statement.
        _foreignKeysRepeatExclusion.add(new TableInfo.ForeignKey("schedule", "CASCADE", "NO ACTION", Arrays.asList("schedule_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRepeatExclusion = new HashSet<TableInfo.Index>(1);
        // Arguments are name, unique flag and columns; false means the live index must be
        // non-unique, as CREATE INDEX without UNIQUE makes it.
        _indicesRepeatExclusion.add(new TableInfo.Index("index_repeat_exclusion_schedule_id", false, Arrays.asList("schedule_id")));
        final TableInfo _infoRepeatExclusion = new TableInfo("repeat_exclusion", _columnsRepeatExclusion, _foreignKeysRepeatExclusion, _indicesRepeatExclusion);
        final TableInfo _existingRepeatExclusion = TableInfo.read(_db, "repeat_exclusion");
        if (! _infoRepeatExclusion.equals(_existingRepeatExclusion)) {
          throw new IllegalStateException("Migration didn't properly handle repeat_exclusion(com.zalmevel.teams.schedule.entity.RepeatExclusionEntity).\n"
                  + " Expected:\n" + _infoRepeatExclusion + "\n"
                  + " Found:\n" + _existingRepeatExclusion);
        }
        final HashMap<String, TableInfo.Column> _columnsAttachment = new HashMap<String, TableInfo.Column>(9);
        _columnsAttachment.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAttachment.put("ref_id", new TableInfo.Column("ref_id", "INTEGER", true, 0));
        _columnsAttachment.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAttachment.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsAttachment.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsAttachment.put("local_path", new TableInfo.Column("local_path", "TEXT", false, 0));
        _columnsAttachment.put("module", new TableInfo.Column("module", "INTEGER", true, 0));
        _columnsAttachment.put("duration", new TableInfo.Column("duration", "TEXT", false, 0));
        _columnsAttachment.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttachment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttachment = new HashSet<TableInfo.Index>(1);
        // Only the ref_id index is expected on attachment; a migration that forgets to create it
        // fails this check.
        _indicesAttachment.add(new TableInfo.Index("index_attachment_ref_id", false, Arrays.asList("ref_id")));
        final TableInfo _infoAttachment = new TableInfo("attachment", _columnsAttachment, _foreignKeysAttachment, _indicesAttachment);
        final TableInfo _existingAttachment = TableInfo.read(_db, "attachment");
        if (! _infoAttachment.equals(_existingAttachment)) {
          throw new IllegalStateException("Migration didn't properly handle attachment(com.zalmevel.teams.schedule.entity.AttachmentEntity).\n"
                  + " Expected:\n" + _infoAttachment + "\n"
                  + " Found:\n" + _existingAttachment);
        }
        final HashMap<String, TableInfo.Column> _columnsScheduleRemind = new HashMap<String, TableInfo.Column>(5);
        // Primary key position 1 on schedule_id matches PRIMARY KEY(`schedule_id`) in the CREATE
        // statement for this table.
        _columnsScheduleRemind.put("schedule_id", new TableInfo.Column("schedule_id", "INTEGER", true, 1));
        _columnsScheduleRemind.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsScheduleRemind.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsScheduleRemind.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsScheduleRemind.put("ahead_second", new TableInfo.Column("ahead_second", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduleRemind = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduleRemind = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScheduleRemind = new TableInfo("schedule_remind", _columnsScheduleRemind, _foreignKeysScheduleRemind, _indicesScheduleRemind);
        final TableInfo _existingScheduleRemind = TableInfo.read(_db, "schedule_remind");
        if (! _infoScheduleRemind.equals(_existingScheduleRemind)) {
          throw new IllegalStateException("Migration didn't properly handle schedule_remind(com.zalmevel.teams.schedule.entity.RemindEntity).\n"
                  + " Expected:\n" + _infoScheduleRemind + "\n"
                  + " Found:\n" + _existingScheduleRemind);
        }
      }
    }, "65250acf51d741ffa198e93166340ca0", "7a6883380a3d4b9f75ee398f32674856");
    // The helper configuration carries the context, the file name from the Room configuration and
    // the callback above, which receives the open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the Room configuration builds the concrete helper, so the underlying
    // SQLite implementation can be swapped without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Each name listed here is watched for writes; a table missing from the list would not notify
   * observers when it changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "schedule","note","note_group","repeat_exclusion","attachment","schedule_remind");
  }

  /**
   * Wipes every row in all six tables while keeping the schema, then reclaims file space.
   */
  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, checkpoint and VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // From Lollipop on, the constraint checks are deferred to commit inside the transaction; on
    // older releases enforcement is switched off around the whole operation instead.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      // defer_foreign_keys applies only to the current transaction, which is why it runs after
      // beginTransaction and needs no reset afterwards.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With checks deferred, deleting schedule before repeat_exclusion cannot fail partway
      // through; any cascade simply removes exclusion rows sooner.
      _db.execSQL("DELETE FROM `schedule`");
      _db.execSQL("DELETE FROM `note`");
      _db.execSQL("DELETE FROM `note_group`");
      // This explicit delete still empties the table when foreign keys are off on older releases
      // and no cascade runs.
      _db.execSQL("DELETE FROM `repeat_exclusion`");
      _db.execSQL("DELETE FROM `attachment`");
      _db.execSQL("DELETE FROM `schedule_remind`");
      // If any delete throws, this line is skipped and endTransaction rolls every table back, so
      // the tables are either all cleared or all unchanged.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when a caller still has one open the space
      // is left unreclaimed rather than causing an error.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Builds the schedule DAO on first use and returns that same instance afterwards; the DAO
   * receives this database to run its queries.
   */
  @Override
  public IScheduleDao scheduleDao() {
    // The unlocked read is the fast path once the DAO exists; the volatile field makes it see a
    // fully built object.
    if (_iScheduleDao != null) {
      return _iScheduleDao;
    } else {
      // Locking on the database instance keeps two threads from each creating a DAO on their first
      // call.
      synchronized(this) {
        // Checked again under the lock, since another thread may have built the DAO between the
        // first check and acquiring the lock.
        if(_iScheduleDao == null) {
          _iScheduleDao = new IScheduleDao_Impl(this);
        }
        return _iScheduleDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as scheduleDao, holding one note DAO per database instance.
   */
  @Override
  public INoteDao noteDao() {
    if (_iNoteDao != null) {
      return _iNoteDao;
    } else {
      synchronized(this) {
        if(_iNoteDao == null) {
          _iNoteDao = new INoteDao_Impl(this);
        }
        return _iNoteDao;
      }
    }
  }

  /**
   * Same lazy, locked creation as scheduleDao, holding one attachment DAO per database instance.
   */
  @Override
  public IAttachmentDao attachmentDao() {
    if (_iAttachmentDao != null) {
      return _iAttachmentDao;
    } else {
      synchronized(this) {
        if(_iAttachmentDao == null) {
          _iAttachmentDao = new IAttachmentDao_Impl(this);
        }
        return _iAttachmentDao;
      }
    }
  }
}
