/*
 * Wraps the schedule database in one repository. The constructor opens the database and takes its
 * schedule and attachment DAOs, and most public methods convert between domain objects and
 * entities through the shared EntityDomainMapper around a DAO call. Schedule writes stamp each row
 * with an operation value merged by OperationRecord and copy that value back onto the caller's
 * Schedule. Every attachment call here passes the constant 1 with schedule ids, so inserts, diffs
 * and deletes line up. Remind methods pick the next pending reminder, the loadOut methods read
 * rows and then delete them, and close releases the database.
 */
package com.zalmevel.teams.schedule.db;

import android.content.Context;

import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleFilter;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.entity.AttachmentEntity;
import com.zalmevel.teams.schedule.entity.RemindEntity;
import com.zalmevel.teams.schedule.entity.RepeatExclusionEntity;
import com.zalmevel.teams.schedule.entity.ScheduleEntity;
import com.zalmevel.teams.schedule.entity.ScheduleWithAllData;
import com.zalmevel.teams.schedule.entity.mapper.EntityDomainMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ScheduleRepository {

    private ScheduleDatabase database;
    private IScheduleDao scheduleDao;
    private IAttachmentDao attachmentDao;

    /**
     * Fixed ids that loadOutAllScheduleEntity passes to both its load and its delete.
     * Arrays.asList gives a fixed-size list, so entries cannot be added or removed.
     */
    public static final List<Long> initDataIds = Arrays.asList(583465225562266L, 583465225562277L, 583465225562288L);

    /**
     * Opens the database once per repository, and every DAO call below shares it until close is
     * called.
     */
    public ScheduleRepository(Context context) {
        database = ScheduleDatabase.create(context);
        scheduleDao = database.scheduleDao();
        attachmentDao = database.attachmentDao();
    }

    /**
     * Inserts all schedule rows in one DAO call, then all their attachments in a second call. Each
     * Schedule passed in is changed in place: blank start or end times are filled, a repeat end
     * before the start is cleared, and its operation is replaced by the merged value, so callers
     * see what was stored.
     */
    public void insertSchedule(long operation, Schedule... schedules) {
        ScheduleEntity[] scheduleEntities = new ScheduleEntity[schedules.length];
        List<Attachment> attachments = new ArrayList<>();
        for (int i = 0; i < schedules.length; i++) {
            Schedule schedule = schedules[i];
            // A zero time is filled from the other one, e.g. start 1000 and end 0 become start
            // 1000 and end 1000. When both are zero, neither branch runs and both stay 0.
            if (schedule.getEndTime() == 0 && schedule.getStartTime() > 0) {
                schedule.setEndTime(schedule.getStartTime());
            }
            if (schedule.getStartTime() == 0 && schedule.getEndTime() > 0) {
                schedule.setStartTime(schedule.getEndTime());
            }
            // A repeat end earlier than the start, e.g. start 1000 with repeat end 500, is reset
            // to 0. A repeat end that is already 0 also passes this test for any positive start
            // and stays 0.
            if (schedule.getRepeatParam() != null &&
                    schedule.getRepeatParam().getRepeatEndTime() < schedule.getStartTime()) {
                schedule.getRepeatParam().setRepeatEndTime(0);
            }
            ScheduleWithAllData data = EntityDomainMapper.getInstance().transformScheduleDomain(schedule);
            // Merges the schedule's own pending operation with the caller's. The result goes into
            // the entity to be stored and back onto the domain object.
            long operationResult = OperationRecord.mergeOperation(schedule.getOperation(), operation);
            data.scheduleEntity.operation = operationResult;
            schedule.setOperation(operationResult);
            scheduleEntities[i] = data.scheduleEntity;
            // Attachments from all schedules are gathered into one list for a single insert after
            // the schedules. A null attachment list is skipped.
            if (schedule.getAttachments() != null) {
                attachments.addAll(schedule.getAttachments());
            }
        }
        scheduleDao.insertSchedules(scheduleEntities);
        attachmentDao.insertAttachmentList(EntityDomainMapper.getInstance()
                .transformAttachment(attachments, 1));
    }

    /**
     * Collection form of insertSchedule; the collection's iteration order sets the array order.
     */
    public void insertSchedules(long operation, Collection<Schedule> schedules) {
        insertSchedule(operation, schedules.toArray(new Schedule[schedules.size()]));
    }

    public List<Schedule> loadAllSchedules() {
        return EntityDomainMapper.getInstance().transformScheduleEntities(scheduleDao.loadAllSchedules());
    }

    public Schedule loadScheduleById(long id) {
        return EntityDomainMapper.getInstance().transformScheduleEntity(scheduleDao.loadScheduleById(id));
    }

    public ScheduleRemind loadScheduleRemindById(long id) {
        return EntityDomainMapper.getInstance().transformRemindEntity(scheduleDao.loadScheduleRemindById(id));
    }

    /**
     * 暂按时间区间及是否全天查询，
     */
    public List<Schedule> findSchedules(ScheduleFilter scheduleFilter) {
        // Only the filter's start, end and isAllDay values reach the DAO.
        return EntityDomainMapper.getInstance().transformScheduleEntities(scheduleDao.findSchedules(
                scheduleFilter.start, scheduleFilter.end, scheduleFilter.isAllDay));
    }

    /**
     * Returns the DAO rows as they are, without mapping them to domain objects.
     */
    public List<ScheduleWithAllData> loadUnsyncedSchedules() {
        return scheduleDao.loadUnsyncedSchedules();
    }

    /**
     * Passes operation 0 to the merge, so each stored operation is built from the schedule's own
     * value.
     */
    public void updateSchedule(Schedule... schedules) {
        updateSchedule(0, schedules);
    }

    /**
     * Updates the schedule rows, then makes each schedule's stored attachments match its
     * attachment list. Unlike insertSchedule, start, end and repeat times are written as given,
     * with no filling or clearing. The merged operation is written to the entity and copied back
     * to the Schedule.
     */
    public void updateSchedule(long operation, Schedule... schedules) {
        long[] ids = new long[schedules.length];
        ScheduleEntity[] scheduleEntities = new ScheduleEntity[schedules.length];
        List<Attachment> attachments = new ArrayList<>();
        for (int i = 0; i < schedules.length; i++) {
            Schedule schedule = schedules[i];
            ids[i] = schedule.getId();
            scheduleEntities[i] = EntityDomainMapper.getInstance().transformScheduleDomain(schedule).scheduleEntity;
            long operationResult = OperationRecord.mergeOperation(schedule.getOperation(), operation);
            scheduleEntities[i].operation = operationResult;
            schedule.setOperation(operationResult);
            if (schedule.getAttachments() != null) {
                attachments.addAll(schedule.getAttachments());
            }
        }
        scheduleDao.updateSchedule(scheduleEntities);
        // Runs after the row update and covers all ids in one diff. A schedule whose attachment
        // list is null adds nothing, so its stored attachments are left over and deleted.
        replaceScheduleAttachments(attachments, ids);
    }

    /**
     * 更新附件，添加新增的附件，删除不再存在的原有附件
     */
    private void replaceScheduleAttachments(List<Attachment> attachments, long... scheduleIds) {
        // Diffs by attachment id. An incoming id found among the stored ids is kept and struck
        // off, an unknown id is queued for insert, and the stored ids still left are deleted. E.g.
        // stored [10, 11] with incoming 11 and 12 inserts 12 and deletes 10, while 11 is left as
        // stored and not rewritten.
        List<Long> oldAttachmentIds = attachmentDao.loadAttachmentIdsByRefIds(1, scheduleIds);
        List<Attachment> addAttachments = new ArrayList<>();
        for (Attachment newAttachment : attachments) {
            if (oldAttachmentIds.contains(newAttachment.getId())) {
                // Strikes off one matching stored id per incoming attachment, so the ids left over
                // are exactly the ones to delete.
                oldAttachmentIds.remove(Long.valueOf(newAttachment.getId()));
            } else {
                addAttachments.add(newAttachment);
            }
        }
        attachmentDao.insertAttachmentList(EntityDomainMapper.getInstance()
                .transformAttachment(addAttachments, 1));
        // Runs after the insert. The remaining list is passed to the DAO even when it is empty.
        attachmentDao.deleteAttachment(1, oldAttachmentIds);
    }

    /**
     * 删除日程 || 日程置为删除状态
     */
    public void deleteSchedule(boolean realDelete, Schedule... schedules) {
        long[] ids = new long[schedules.length];
        for (int i = 0; i < schedules.length; i++) {
            ids[i] = schedules[i].getId();
        }
        deleteSchedule(realDelete, ids);
    }

    /**
     * With realDelete, the schedule rows and their attachments are removed. Otherwise each row is
     * only updated to operation 5, and its attachments stay in place.
     */
    public void deleteSchedule(boolean realDelete, long... ids) {
        if (realDelete) {
            scheduleDao.deleteSchedule(ids);
            attachmentDao.deleteAttachmentByRefIds(1, ids);
        } else {
            ScheduleEntity[] scheduleEntities = new ScheduleEntity[ids.length];
            for (int i = 0; i < ids.length; i++) {
                // Each fresh entity carries just the id and operation 5L. Every other field holds
                // ScheduleEntity's defaults when it is handed to updateSchedule.
                scheduleEntities[i] = new ScheduleEntity();
                scheduleEntities[i].id = ids[i];
                scheduleEntities[i].operation = 5L;
            }
            scheduleDao.updateSchedule(scheduleEntities);
        }
    }

    /**
     * 删除id对应的附件，并插入新附件
     */
    public void replaceAttachment(long id, Attachment newAttachment) {
        // The old row is deleted before the new attachment is inserted, so this holds even when
        // both share the same id.
        attachmentDao.deleteAttachment(1, new long[]{id});
        attachmentDao.insertAttachment(EntityDomainMapper.getInstance()
                .transformAttachment(newAttachment, 1));
    }

    /**
     * Maps each attachment with the constant 1 and inserts them all in one DAO call. No schedule
     * rows are touched.
     */
    public void insertAttachment(Attachment... attachment) {
        AttachmentEntity[] attachmentEntities = new AttachmentEntity[attachment.length];
        for (int i = 0; i < attachment.length; i++) {
            attachmentEntities[i] = EntityDomainMapper.getInstance()
                    .transformAttachment(attachment[i], 1);
        }
        attachmentDao.insertAttachment(attachmentEntities);
    }

    /**
     * Keeps only reminds whose fire time, firstTime minus aheadSecond seconds, is still after now,
     * and skips the DAO call when none remain. E.g. firstTime now+600000 ms with aheadSecond 300
     * fires at now+300000 and is kept. With aheadSecond 900 it would have fired 300000 ms ago, so
     * it is dropped.
     */
    public void insertRemind(List<ScheduleRemind> reminds){
        List<ScheduleRemind> pendingReminds = new ArrayList<>();
        for (ScheduleRemind remind : reminds) {
            if (remind.getFirstTime() - remind.getAheadSecond() * 1000 > System.currentTimeMillis()) {
                pendingReminds.add(remind);
            }
        }
        if (!pendingReminds.isEmpty()) {
            scheduleDao.insertScheduleRemind(EntityDomainMapper.getInstance().transformScheduleReminds(pendingReminds));
        }
    }

    public void deleteScheduleRemind(long id){
        scheduleDao.deleteScheduleRemind(id);
    }

    /**
     * 更新提醒设置，先查询，处理后重新插入
     */
    public void replaceScheduleRemindId(long oriId, long newId){
        // Loads every remind and moves those pointing at oriId to newId by editing the loaded
        // entities. A null result leaves the list empty.
        List<RemindEntity> entities = scheduleDao.loadAllScheduleRemind();
        List<RemindEntity> entityList = new ArrayList<>();
        if(entities != null){
            for(RemindEntity entity : entities){
                if(entity.scheduleId == oriId){
                    entity.scheduleId = newId;
                    entityList.add(entity);
                }
            }
        }
        // The delete keyed by oriId runs before the insert, so the re-pointed rows are written
        // after the old ones are cleared. insertScheduleRemind is called even with an empty list.
        scheduleDao.deleteScheduleRemind(oriId);
        scheduleDao.insertScheduleRemind(entityList);
    }

    /**
     * 获取最早的未到期提醒，提醒时间为time减去提前量
     */
    public ScheduleRemind getFrontScheduleRemind(){
        // Filters all reminds to those whose fire time from getRealRemindTime is after now, then
        // takes the smallest in a linear scan. Because the comparison is strict, a tie keeps the
        // earlier list entry. Returns null when nothing is pending.
        List<RemindEntity> entities = scheduleDao.loadAllScheduleRemind();
        if(entities != null && !entities.isEmpty()){
            List<RemindEntity> entityList = new ArrayList<>();
            for(int i = 0 ; i < entities.size() ; i++){
                if(getRealRemindTime(entities.get(i)) > System.currentTimeMillis()){
                    entityList.add(entities.get(i));
                }
            }
            if(entityList.size() > 0){
                RemindEntity recentRemind = entityList.get(0);
                for(int i = 1 ; i < entityList.size() ; i++){
                    if(getRealRemindTime(recentRemind) > getRealRemindTime(entityList.get(i))){
                        recentRemind = entityList.get(i);
                    }
                }
                return EntityDomainMapper.getInstance().transformRemindEntity(recentRemind);
            }
        }
        return null;
    }

    /**
     * Same search as getFrontScheduleRemind, but it filters and compares on the raw time without
     * the ahead offset. E.g. time now+600000 ms with aheadSecond 900 is excluded there, since it
     * fired 300000 ms ago, yet it can be returned here.
     */
    public ScheduleRemind getFrontScheduleRemindByStartTime(){
        List<RemindEntity> entities = scheduleDao.loadAllScheduleRemind();
        if(entities != null && !entities.isEmpty()){
            List<RemindEntity> entityList = new ArrayList<>();
            for(int i = 0 ; i < entities.size() ; i++){
                if(entities.get(i).time > System.currentTimeMillis()){
                    entityList.add(entities.get(i));
                }
            }
            if(entityList.size() > 0){
                RemindEntity recentRemind = entityList.get(0);
                for(int i = 1 ; i < entityList.size() ; i++){
                    if(recentRemind.time > entityList.get(i).time){
                        recentRemind = entityList.get(i);
                    }
                }
                return EntityDomainMapper.getInstance().transformRemindEntity(recentRemind);
            }
        }
        return null;
    }

    /**
     * Fire time in milliseconds, hence aheadSecond times 1000. E.g. time 1000000 with aheadSecond
     * 60 gives 940000.
     */
    private long getRealRemindTime(RemindEntity entity){
        return entity.time - entity.aheadSecond * 1000;
    }

    /**
     * Reads with initDataIds, then deletes with the same list. The rows are captured before the
     * delete and returned to the caller.
     */
    public List<ScheduleEntity> loadOutAllScheduleEntity() {
        List<ScheduleEntity> scheduleEntityList = scheduleDao.loadAllScheduleEntity(initDataIds);
        scheduleDao.deleteAllScheduleEntity(initDataIds);
        return scheduleEntityList;
    }
    
    /**
     * Writes entities back through the same insertSchedules DAO call that insertSchedule uses, but
     * without time filling or an operation merge.
     */
    public void insertScheduleEntityList(List<ScheduleEntity> scheduleEntityList) {
        scheduleDao.insertSchedules(scheduleEntityList.toArray(new ScheduleEntity[scheduleEntityList.size()]));
    }

    /**
     * Reads all remind rows, then removes them with deleteAllScheduleRemind. The list returned is
     * the one read before the delete.
     */
    public List<RemindEntity> loadOutAllScheduleRemind() {
        List<RemindEntity> remindEntityList = scheduleDao.loadAllScheduleRemind();
        scheduleDao.deleteAllScheduleRemind();
        return remindEntityList;
    }
    
    public void insertScheduleRemindEntityList(List<RemindEntity> remindEntityList) {
        scheduleDao.insertScheduleRemind(remindEntityList);
    }

    /**
     * Same read-then-delete pattern as loadOutAllScheduleRemind, applied to repeat-exclusion rows.
     */
    public List<RepeatExclusionEntity> loadOutAllScheduleRepeatExclusion() {
        List<RepeatExclusionEntity> repeatExclusionEntityList =
                scheduleDao.loadAllScheduleRepeatExclusion();
        scheduleDao.deleteAllScheduleRepeatExclusion();
        return repeatExclusionEntityList;
    }
    
    public void insertRepeatExclusionEntityList(List<RepeatExclusionEntity> repeatExclusionEntityList){
        scheduleDao.insertRepeatExclusionEntity(repeatExclusionEntityList);
    }

    /**
     * Closes the database opened in the constructor. The DAO fields kept here still refer to that
     * database afterwards.
     */
    public void close() {
        if (database != null) {
            database.close();
        }
    }

}
