/*
 * Defines the Room database over the schedule, note, group, repeat-exclusion, attachment and
 * remind tables, and hands out one shared instance. create builds the instance lazily, with the
 * schema migrations and a file name tied to the logged-in user. getInstance returns it only after
 * create has run. invalidateInstance closes and forgets it, so the next create opens a new one,
 * possibly for another user's file. Migrations only add nullable TEXT columns, so existing rows
 * keep their data with nulls in the new columns.
 */
package com.zalmevel.teams.schedule.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.NonNull;

import com.zalmevel.teams.schedule.entity.AttachmentEntity;
import com.zalmevel.teams.schedule.entity.NoteEntity;
import com.zalmevel.teams.schedule.entity.NoteGroupEntity;
import com.zalmevel.teams.schedule.entity.RemindEntity;
import com.zalmevel.teams.schedule.entity.RepeatExclusionEntity;
import com.zalmevel.teams.schedule.entity.ScheduleEntity;
import com.zalmevel.teams.schedule.util.SharedPreferencesUtil;

@Database(entities = {ScheduleEntity.class, NoteEntity.class, NoteGroupEntity.class,
        RepeatExclusionEntity.class, AttachmentEntity.class, RemindEntity.class}, version = 5, exportSchema = false)
public abstract class ScheduleDatabase extends RoomDatabase {

    public abstract IScheduleDao scheduleDao();

    public abstract INoteDao noteDao();

    public abstract IAttachmentDao attachmentDao();

    // Volatile so the unlocked null check in create sees a fully built instance published by
    // another thread.
    private static volatile ScheduleDatabase INSTANCE;

    // Adds the repeat columns to SCHEDULE when upgrading from schema 1.
    private final static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE SCHEDULE ADD COLUMN repeat_type TEXT");
            database.execSQL("ALTER TABLE SCHEDULE ADD COLUMN repeat_text TEXT");
        }
    };
    private final static Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ATTACHMENT ADD COLUMN duration TEXT");
        }
    };

    // Adds the same six source and extend columns to both SCHEDULE and NOTE.
    private final static Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE SCHEDULE ADD COLUMN source_module TEXT");
            database.execSQL("ALTER TABLE SCHEDULE ADD COLUMN source_conversation TEXT");
            database.execSQL("ALTER TABLE SCHEDULE ADD COLUMN source_matter TEXT");
            database.execSQL("ALTER TABLE SCHEDULE ADD COLUMN source_employeeId TEXT");
            database.execSQL("ALTER TABLE SCHEDULE ADD COLUMN source_tenantName TEXT");
            database.execSQL("ALTER TABLE SCHEDULE ADD COLUMN extend TEXT");

            database.execSQL("ALTER TABLE NOTE ADD COLUMN source_module TEXT");
            database.execSQL("ALTER TABLE NOTE ADD COLUMN source_conversation TEXT");
            database.execSQL("ALTER TABLE NOTE ADD COLUMN source_matter TEXT");
            database.execSQL("ALTER TABLE NOTE ADD COLUMN source_employeeId TEXT");
            database.execSQL("ALTER TABLE NOTE ADD COLUMN source_tenantName TEXT");
            database.execSQL("ALTER TABLE NOTE ADD COLUMN extend TEXT");
        }
    };

    // Double-checked locking builds the database only once. Later calls ignore their Context and
    // return the existing instance, even if the login uid has changed, until invalidateInstance
    // runs. allowMainThreadQueries lets DAO calls run on the UI thread.
    public static ScheduleDatabase create(Context context) {
        if (INSTANCE == null) {
            synchronized (ScheduleDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context, ScheduleDatabase.class, getDatabaseName())
                            .addMigrations(MIGRATION_1_2, MIGRATION_3_4, MIGRATION_4_5)
                            .allowMainThreadQueries().build();
                }
            }
        }
        return INSTANCE;
    }

    private static String getDatabaseName() {
        // With a login uid of 42, for example, the file is SCHEDULE_42.db, giving each user a
        // separate database.
        return "SCHEDULE_" + SharedPreferencesUtil.getLoginUid() + ".db";
    }


    // Closes the current database and drops the reference.
    public static void invalidateInstance() {
        // Locks the same monitor as create, so closing cannot interleave with a build in progress.
        synchronized (ScheduleDatabase.class) {
            if (INSTANCE != null) {
                INSTANCE.close();
            }
            INSTANCE = null;
        }
    }

    // Throws IllegalStateException before the first create, and again after invalidateInstance
    // until create is called again.
    public static ScheduleDatabase getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException(" 先调 create 方法");
        }
        return INSTANCE;
    }
}
