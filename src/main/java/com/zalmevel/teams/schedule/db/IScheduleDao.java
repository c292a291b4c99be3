/*
 * Declares the Room queries for schedules and for the reminder and repeat-exclusion rows tied to
 * them. These cover full and operation-filtered reads, a time-window search, replacing inserts,
 * and deletes by id list or of a whole table. Reads returning ScheduleWithAllData are marked as
 * transactions, so the query and any further reads Room performs to fill that type share one
 * transaction.
 */
package com.zalmevel.teams.schedule.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.zalmevel.teams.schedule.entity.RemindEntity;
import com.zalmevel.teams.schedule.entity.RepeatExclusionEntity;
import com.zalmevel.teams.schedule.entity.ScheduleEntity;
import com.zalmevel.teams.schedule.entity.ScheduleWithAllData;

import java.util.List;

@Dao
public interface IScheduleDao {

    /**
     * Skips schedules whose operation is 5, while loadUnsyncedSchedules skips operation 0 instead;
     * a row with operation 5 shows up only in the latter.
     */
    @Transaction
    @Query("SELECT s.* FROM schedule s WHERE operation <> 5")
    List<ScheduleWithAllData> loadAllSchedules();

    @Query("SELECT * FROM SCHEDULE_REMIND")
    @Transaction
    List<RemindEntity> loadAllScheduleRemind();

    @Query("SELECT * FROM REPEAT_EXCLUSION")
    @Transaction
    List<RepeatExclusionEntity> loadAllScheduleRepeatExclusion();

    @Query("DELETE FROM SCHEDULE_REMIND WHERE SCHEDULE_ID IN (:sids)")
    void deleteScheduleRemind(long... sids);

    @Query("DELETE FROM REPEAT_EXCLUSION")
    void deleteAllScheduleRepeatExclusion();

    @Query("DELETE FROM SCHEDULE_REMIND")
    void deleteAllScheduleRemind();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSchedules(ScheduleEntity... scheduleEntities);

    /**
     * Pairs with deleteAllScheduleEntity: for the same excludeIds it returns the rows that call
     * removes.
     */
    @Query("SELECT * FROM SCHEDULE WHERE ID NOT IN (:excludeIds)")
    @Transaction
    List<ScheduleEntity> loadAllScheduleEntity(List<Long> excludeIds);

    @Query("DELETE FROM SCHEDULE WHERE ID NOT IN (:excludeIds)")
    void deleteAllScheduleEntity(List<Long> excludeIds);

    @Query("SELECT s.* FROM schedule s WHERE operation <> 0")
    @Transaction
    List<ScheduleWithAllData> loadUnsyncedSchedules();

    @Update
    void updateSchedule(ScheduleEntity... scheduleEntities);


    /**
     * The first clause is an overlap test, start_time not after end and end_time not before start;
     * for start 100 and end 200, a schedule running from 150 to 250 passes it. The second clause
     * also accepts any row whose end_time lies inside the window, whatever its start_time.
     * is_all_day must equal isAllDay exactly.
     */
    @Query("SELECT s.* FROM schedule s WHERE ((s.start_time <= :end and s.end_time >= :start) or (s.end_time >= :start and s.end_time <= :end)) AND s.is_all_day == :isAllDay")
    @Transaction
    List<ScheduleWithAllData> findSchedules(long start, long end, boolean isAllDay);

    /**
     * Returns a single RemindEntity, or null when no row matches; if several reminders share the
     * schedule_id, only the first row read is returned.
     */
    @Query("SELECT * FROM SCHEDULE_REMIND WHERE schedule_id = :sid")
    @Transaction
    RemindEntity loadScheduleRemindById(long sid);

    @Transaction
    @Query("SELECT s.* FROM schedule s WHERE s.id = :sid")
    ScheduleWithAllData loadScheduleById(long sid);

    @Query("DELETE FROM SCHEDULE WHERE ID IN (:ids)")
    void deleteSchedule(long... ids);

    @Query("DELETE FROM SCHEDULE WHERE ID IN (:ids)")
    void deleteSchedules(List<Long> ids);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRepeatExclusionEntity(List<RepeatExclusionEntity> entities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertScheduleRemind(List<RemindEntity> remindEntities);
}
