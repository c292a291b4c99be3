/*
 * Converts between the app's stored records (schedule, note, note group, attachment, remind and
 * repeat-exclusion entities, some bundled with related rows in ScheduleWithAllData or
 * NoteWithAllData) and the domain objects used elsewhere. Reading copies columns into domain
 * setters, parses JSON text columns through GsonUtil, and drops composite parts such as the repeat
 * parameters or office source when every field is empty. Writing copies domain getters back,
 * serialises lists and the schedule remind to JSON, and stamps child rows with the schedule id or
 * an attachment module number. Single-item and list variants share logic, and each list variant
 * loops over the single one in input order.
 */
package com.zalmevel.teams.schedule.entity.mapper;

import android.text.TextUtils;

import com.zalmevel.teams.schedule.db.OperationRecord;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.RemindObj;
import com.zalmevel.teams.schedule.domain.RepeatTimeExclusion;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleAddress;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;
import com.zalmevel.teams.schedule.entity.AddressEntity;
import com.zalmevel.teams.schedule.entity.AttachmentEntity;
import com.zalmevel.teams.schedule.entity.NoteEntity;
import com.zalmevel.teams.schedule.entity.NoteGroupEntity;
import com.zalmevel.teams.schedule.entity.NoteWithAllData;
import com.zalmevel.teams.schedule.entity.RemindEntity;
import com.zalmevel.teams.schedule.entity.RepeatExclusionEntity;
import com.zalmevel.teams.schedule.entity.ScheduleEntity;
import com.zalmevel.teams.schedule.entity.ScheduleWithAllData;
import com.zalmevel.teams.schedule.eteams.domain.OfficeSourceDomain;
import com.zalmevel.teams.schedule.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EntityDomainMapper {
	
	/**
	 * Lazily created shared instance; the mapper keeps no other state, so every caller works
	 * through the same stateless object.
	 */
	private static EntityDomainMapper sEntityDomainMapper;
	
	/**
	 * Creates the instance on the first call and returns that same object on each later call.
	 */
	public static EntityDomainMapper getInstance(){
		if (sEntityDomainMapper == null) {
			sEntityDomainMapper = new EntityDomainMapper();
		}
		return sEntityDomainMapper;
	}
	
	/**
	 * Private so the only way to obtain a mapper is getInstance.
	 */
	private EntityDomainMapper(){
		
	}
	
	/**
	 * transform the stored ScheduleEntity with its related data to the domain Schedule.
	 * @param data data
	 * @return Schedule, or null if data is null.
	 */
	public  Schedule transformScheduleEntity(ScheduleWithAllData data){
		// Only the wrapper is checked here; the scheduleEntity inside it is read directly below.
		if(data == null){
			return null;
		}
		ScheduleEntity entity = data.scheduleEntity;
		Schedule domain = new Schedule();
		domain.setId(entity.id);
		domain.setName(entity.name);
		domain.setContent(entity.content);
		// The remind column is parsed only when it holds text, so a null or empty string leaves
		// the domain remind object unset instead of handing empty JSON to GsonUtil.
		if (!TextUtils.isEmpty(entity.remind)) {
			domain.setRemindObj(GsonUtil.getObject(entity.remind, RemindObj.class));
		}
		domain.setStartTime(entity.startTime);
		domain.setEndTime(entity.endTime);
		domain.setAllDay(entity.isAllDay);
		domain.setCreateTime(entity.createTime);
		domain.setUpdateTime(entity.updateTime);
		domain.setFinish(entity.isFinish);
		domain.setSystemSchedule(entity.isSystemSchedule);
		domain.setUrgencyLevel(entity.urgencyLevel);
		domain.setOperation(entity.operation);
		// The repeat parameters are always assembled from the flat entity columns first and only
		// judged afterwards, because isRepeatParamNull needs a filled object to inspect.
		ScheduleRepeatParam repeatParam = new ScheduleRepeatParam();
		repeatParam.setSid(entity.id);
		repeatParam.setSpecificTime(entity.isSpecificTime);
		repeatParam.setEveryTime(entity.isEveryTime);
		repeatParam.setEndRepeat(entity.endRepeat);
		repeatParam.setRepeatStartTime(entity.repeatStartTime);
		repeatParam.setRepeatEndTime(entity.repeatEndTime);
		repeatParam.setYear(entity.year);
		repeatParam.setMonth(entity.month);
		repeatParam.setDay(entity.day);
		repeatParam.setWeek(entity.week);
		repeatParam.setTime(entity.time);
		repeatParam.setHour(entity.hour);
		repeatParam.setMinute(entity.minute);
		repeatParam.setSecond(entity.second);
		repeatParam.setCount(entity.count);
		repeatParam.setRepeatType(entity.repeatType);
		repeatParam.setRepeatText(entity.repeatText);
		List<RepeatExclusionEntity> exclusionEntities = data.repeatExclusionEntityList;
		// Only a non-empty exclusion list is passed to the setter, so a schedule with no exclusion
		// rows does not receive an empty list here.
		if (exclusionEntities != null && !exclusionEntities.isEmpty()) {
			repeatParam.setRepeatTimeExclusionList(transformExclusionEntity(exclusionEntities));
		}
		// A schedule whose repeat columns all hold defaults gets a null repeat param, not an empty
		// object; for example hour 0, count 0, no flags and empty year through time gives null.
		domain.setRepeatParam(isRepeatParamNull(repeatParam) ? null : repeatParam);
		// addressObjects is a JSON array string that GsonUtil turns back into ScheduleAddress
		// objects; unlike the remind column, an empty string still reaches the parser.
		if (entity.addressObjects != null) {
			domain.setScheduleAddressList(
					GsonUtil.getObjects(entity.addressObjects, ScheduleAddress.class));
		}
		if (entity.remindObject != null) {
			domain.setScheduleRemind(
					GsonUtil.getObject(entity.remindObject, ScheduleRemind.class));
		}
		// Attachment rows from the joined list become domain attachments; their module number is
		// not carried over.
		if (data.attachmentEntityList != null) {
			domain.setAttachments(transformAttachmentEntity(data.attachmentEntityList));
		}
		
		// The five source columns are gathered into one OfficeSourceDomain, which is replaced by
		// null when all five are empty.
		OfficeSourceDomain officeSourceDomain = new OfficeSourceDomain();
		officeSourceDomain.setModule(entity.sourceModule);
		officeSourceDomain.setConversation(entity.sourceConversation);
		officeSourceDomain.setMatter(entity.sourceMatter);
		officeSourceDomain.setEmployeeId(entity.sourceEmployeeId);
		officeSourceDomain.setTenantName(entity.sourceTenantName);
		domain.setOfficeSourceDomain(isOfficeSourceDomainNull(officeSourceDomain) ? null : officeSourceDomain);
		domain.setExtend(entity.extend);
		return domain;
	}
	
	/**
	 * Returns true only when every listed field holds its default: both flags and endRepeat false,
	 * both repeat times 0, no exclusion list, year, month, day, week and time empty, and hour,
	 * minute, second and count 0. repeatType and repeatText are not examined, so a param holding
	 * only those still counts as empty.
	 */
	public static boolean isRepeatParamNull(ScheduleRepeatParam param){
		return !param.isSpecificTime() 
				&& !param.isEveryTime() 
				&& !param.isEndRepeat() 
				&& param.getRepeatEndTime() == 0L
				&& param.getRepeatStartTime() == 0L
				&& param.getRepeatTimeExclusionList() == null
				&& TextUtils.isEmpty(param.getYear()) 
				&& TextUtils.isEmpty(param.getMonth()) 
				&& TextUtils.isEmpty(param.getDay()) 
				&& TextUtils.isEmpty(param.getWeek()) 
				&& TextUtils.isEmpty(param.getTime()) 
				&& param.getHour() == 0
				&& param.getMinute() == 0
				&& param.getSecond() == 0
				&& param.getCount() == 0;
	}
	/**
	 * Treats a null param as empty, otherwise true only when module, conversation, matter,
	 * employee id and tenant name are all null or empty.
	 */
	public static boolean isOfficeSourceDomainNull(OfficeSourceDomain param){
		if (param == null) {
			return true;
		}
		return TextUtils.isEmpty(param.getModule())
				&& TextUtils.isEmpty(param.getConversation())
				&& TextUtils.isEmpty(param.getMatter())
				&& TextUtils.isEmpty(param.getEmployeeId())
				&& TextUtils.isEmpty(param.getTenantName());	
	}
	
	/**
	 * transform the RepeatExclusionEntity to RepeatTimeExclusion.
	 * @param repeatExclusionEntities repeatExclusionEntities
	 * @return List of RepeatTimeExclusion.
	 */
	public  List<RepeatTimeExclusion> transformExclusionEntity(List<RepeatExclusionEntity> repeatExclusionEntities){
		List<RepeatTimeExclusion> timeExclusions = new ArrayList<RepeatTimeExclusion>();
		RepeatTimeExclusion exclusion = null;
		// Output keeps input order; each entity's unit and value are copied, while its scheduleId
		// is not, since the domain exclusion has no field for it.
		for (RepeatExclusionEntity repeatExclusionEntity : repeatExclusionEntities) {
			exclusion = transformExclusionEntity(repeatExclusionEntity);
			timeExclusions.add(exclusion);
		}
		return timeExclusions;
	}
	
	/**
	 * Copies unit and value straight across with no checks, so a null entity fails here.
	 */
	public  RepeatTimeExclusion transformExclusionEntity(RepeatExclusionEntity repeatExclusionEntity){
		RepeatTimeExclusion exclusion = new RepeatTimeExclusion();
		exclusion.unit = repeatExclusionEntity.unit;
		exclusion.value = repeatExclusionEntity.value;
		return exclusion;
	}
	
	/**
	 *  transform List {@link ScheduleWithAllData} to List {@link Schedule}, skipping deleted schedules.
	 * @param dataCollection Collection of {@link ScheduleWithAllData}
	 * @return List of {@link Schedule}.
	 */
	public ArrayList<Schedule> transformScheduleEntities(Collection<ScheduleWithAllData> dataCollection) {
		ArrayList<Schedule> schedules = new ArrayList<Schedule>();
		for (ScheduleWithAllData data : dataCollection) {
			// Entities whose operation maps to 5 through OperationRecord.getOperation are left
			// out; every other entity is mapped with transformScheduleEntity.
			if (OperationRecord.getOperation(data.scheduleEntity.operation) != 5L) {
				schedules.add(transformScheduleEntity(data));
			}
		}
		return schedules;
	}
	
	/**
	 * Builds a fresh wrapper whose scheduleEntity is always set; the exclusion and attachment
	 * lists on the wrapper are filled only when the domain has such items.
	 */
	public ScheduleWithAllData transformScheduleDomain(Schedule domain) {
		ScheduleWithAllData data = new ScheduleWithAllData();
		ScheduleEntity entity = new ScheduleEntity();
		data.scheduleEntity = entity;
		entity.id = domain.getId();
		entity.name = domain.getName();
		entity.content = domain.getContent();
		entity.remind = GsonUtil.toJson(domain.getRemindObj());
		entity.startTime = domain.getStartTime();
		entity.endTime = domain.getEndTime();
		entity.isAllDay = domain.isAllDay();
		entity.createTime = domain.getCreateTime();
		entity.updateTime = domain.getUpdateTime();
		entity.isFinish = domain.isFinish();
		entity.isSystemSchedule = domain.isSystemSchedule();
		entity.urgencyLevel = domain.getUrgencyLevel();
		// Repeat columns are written only when the param is specific-time or every-time. A param
		// with both false but, say, count 3 writes nothing, so on reading the columns hold
		// defaults and isRepeatParamNull turns the repeat param into null.
		if (domain.getRepeatParam() != null 
				&& (domain.getRepeatParam().isSpecificTime() 
						|| domain.getRepeatParam().isEveryTime())) {
			ScheduleRepeatParam param = domain.getRepeatParam();
			entity.isEveryTime = param.isEveryTime();
			entity.isSpecificTime = param.isSpecificTime();
			entity.endRepeat = param.isEndRepeat();
			entity.repeatStartTime = param.getRepeatStartTime();
			entity.repeatEndTime = param.getRepeatEndTime();
			entity.year = param.getYear();
			entity.month = param.getMonth();
			entity.day = param.getDay();
			entity.week = param.getWeek();
			entity.time = param.getTime();
			entity.hour = param.getHour();
			entity.minute = param.getMinute();
			entity.second = param.getSecond();
			entity.count = param.getCount();
			entity.repeatText = param.getRepeatText();
			entity.repeatType = param.getRepeatType();
			List<RepeatTimeExclusion> exclusions = param.getRepeatTimeExclusionList();
			// Exclusion rows are stamped with this schedule's id by transformExclusionDomain; an
			// empty or null list leaves repeatExclusionEntityList unset.
			if ((exclusions != null) && (!exclusions.isEmpty())) {
				data.repeatExclusionEntityList =
						transformExclusionDomain(exclusions, domain.getId());
			}
		} 
		// Addresses are stored as one JSON string on the schedule row; an empty list is not
		// written, so addressObjects keeps its default.
		if(domain.getScheduleAddressList() != null && !domain.getScheduleAddressList().isEmpty()){
			entity.addressObjects = GsonUtil.toJson(domain.getScheduleAddressList());
		}
		if (domain.getScheduleRemind() != null) {
			entity.remindObject = GsonUtil.toJson(domain.getScheduleRemind());
		}
		if (domain.getAttachments() != null && !domain.getAttachments().isEmpty()) {
			// module 1: schedule attachments
			data.attachmentEntityList =
					transformAttachment(domain.getAttachments(), 1);
		}
		// The five source columns are filled only from a non-null source object; otherwise they
		// keep their defaults, which read back as a null source.
		if (domain.getOfficeSourceDomain() != null) {
			entity.sourceModule = domain.getOfficeSourceDomain().getModule();
			entity.sourceConversation = domain.getOfficeSourceDomain().getConversation();
			entity.sourceMatter = domain.getOfficeSourceDomain().getMatter();
			entity.sourceEmployeeId = domain.getOfficeSourceDomain().getEmployeeId();
			entity.sourceTenantName = domain.getOfficeSourceDomain().getTenantName();
		}
		entity.extend = domain.getExtend();
		return data;
	}
	
	/**
	 * transform RepeatTimeExclusion List to RepeatExclusionEntity List.
	 * @param timeExclusions List of RepeatTimeExclusion.
	 * @param schduleId Id of schedule;
	 * @return RepeatExclusionEntity list
	 */
	public List<RepeatExclusionEntity> transformExclusionDomain(List<RepeatTimeExclusion> timeExclusions, long schduleId){
		// Keeps input order and passes the same schedule id to every exclusion row.
		List<RepeatExclusionEntity> result = new ArrayList<RepeatExclusionEntity>();
		RepeatExclusionEntity exclusionEntity;
		for (RepeatTimeExclusion exclusion : timeExclusions) {
			exclusionEntity = transformExclusionDomain(exclusion, schduleId);
			result.add(exclusionEntity);
		}
		return result;
	}
	
	/**
	 * transform RepeatTimeExclusion to RepeatExclusionEntity.
	 * @param exclusion exclusion
	 * @param schduleId Id of schedule.
	 * @return  RepeatExclusionEntity.
	 */
	public RepeatExclusionEntity transformExclusionDomain(RepeatTimeExclusion exclusion, long schduleId){
		// The schedule id comes from the caller, since RepeatTimeExclusion does not carry one.
		RepeatExclusionEntity exclusionEntity = new RepeatExclusionEntity();
		exclusionEntity.scheduleId = schduleId;
		exclusionEntity.unit = exclusion.unit;
		exclusionEntity.value = exclusion.value;
		return exclusionEntity;
	}
	
	/**
	 * Builds a separate address row tied to the given schedule id, a different storage form from
	 * the JSON addressObjects column written by transformScheduleDomain.
	 */
	public AddressEntity transformAddressDomain(ScheduleAddress domain,long ScheduleId){
		AddressEntity entity = new AddressEntity();
		entity.lat = domain.getLat();
		entity.lon = domain.getLon();
		entity.scheduleId = ScheduleId;
		entity.addressTitle = domain.getAddressTitle();
		entity.addressSnippet = domain.getAddressSnippet();
		return entity;
	}
	
	public ArrayList<AddressEntity> transformAddressDomains(Collection<ScheduleAddress> domains,long scheduleId){
		ArrayList<AddressEntity> entities = new ArrayList<AddressEntity>();
		for (ScheduleAddress domain : domains) {
			entities.add(transformAddressDomain(domain,scheduleId));
		}
		return entities;
	}
	
	/**
	 * Note columns go to NoteEntity while group details go to fields on the wrapper itself, which
	 * is how transformNoteWithAllData reads them back.
	 */
	public NoteWithAllData transformNoteDomain(Note note) {
		NoteWithAllData data = new NoteWithAllData();
		NoteEntity entity = new NoteEntity();
		entity.id = note.getId();
		entity.content = note.getContent();
		entity.createTime = note.getCreateTime();
		entity.name = note.getName();
		entity.finish = note.isFinish();
		entity.sid = note.getSid();
		entity.updateTime = note.getUpdateTime();
		data.noteEntity = entity;
		// Without a group the entity's groupId stays at its default, which the reverse mapping
		// treats as no group when it is 0.
		NoteGroup group = note.getGroup();
		if (group != null) {
			entity.groupId = group.getId();
			data.groupName = group.getName();
			data.groupColor = group.getColor();
			data.groupOrder = group.getSort();
			data.groupVisible = group.isDisplay();
		}
		// module 2: note attachments
		if(note.getAttachmentList() != null && !note.getAttachmentList().isEmpty()) 
			data.attachmentEntityList = transformAttachment(note.getAttachmentList(), 2);
		return data;
	}
	
	/**
	 * The domain sort and display values map to the entity's order and visible columns.
	 */
	public NoteGroupEntity transformNoteGroupDomain(NoteGroup group) {
		NoteGroupEntity groupEntity = new NoteGroupEntity();
		groupEntity.id = group.getId();
		groupEntity.name = group.getName();
		groupEntity.order = group.getSort();
		groupEntity.visible = group.isDisplay();
		groupEntity.color = group.getColor();
		return groupEntity;
	}
	
	public List<NoteGroupEntity> transformNoteGroupDomain(List<NoteGroup> groups) {
		List<NoteGroupEntity> groupEntities = new ArrayList<NoteGroupEntity>();
		for (NoteGroup group : groups) {
			groupEntities.add(transformNoteGroupDomain(group));
		}
		return groupEntities;
	}
	
	/**
	 * Inverse of transformNoteGroupDomain: order becomes sort and visible becomes display.
	 */
	public NoteGroup transformNoteGroupEntity(NoteGroupEntity entity) {
		NoteGroup group = new NoteGroup();
		group.setId(entity.id);
		group.setName(entity.name);
		group.setSort(entity.order);
		group.setDisplay(entity.visible);
		group.setColor(entity.color);
		return group;
	}
	
	public List<NoteGroup> transformNoteGroupEntity(List<NoteGroupEntity> entities) {
		List<NoteGroup> groups = new ArrayList<NoteGroup>();
		for (NoteGroupEntity entity : entities) {
			groups.add(transformNoteGroupEntity(entity));
		}
		return groups;
	}
	
	/**
	 * Unlike the note writer, this copies the operation value from the entity into the domain
	 * note.
	 */
	public Note transformNoteWithAllData(NoteWithAllData data) {
		NoteEntity noteEntity = data.noteEntity;
		Note domain = new Note();
		domain.setId(noteEntity.id);
		domain.setName(noteEntity.name);
		domain.setContent(noteEntity.content);
		domain.setFinish(noteEntity.finish);
		domain.setCreateTime(noteEntity.createTime);
		domain.setUpdateTime(noteEntity.updateTime);
		domain.setSid(noteEntity.sid);
		domain.setOperation(noteEntity.operation);
		if (data.attachmentEntityList != null) {
			domain.setAttachmentList(transformAttachmentEntity(data.attachmentEntityList));
		}
		// A groupId of 0 means no group, so the domain group stays unset; any other id rebuilds a
		// NoteGroup from the group fields carried on the wrapper.
		if (noteEntity.groupId != 0L) {
			NoteGroup group = new NoteGroup();
			group.setId(noteEntity.groupId);
			group.setName(data.groupName);
			group.setSort(data.groupOrder);
			group.setDisplay(data.groupVisible);
			group.setColor(data.groupColor);
			domain.setGroup(group);
		}
		return domain;
	}
	
	public List<Note> transformNoteWithAllData(List<NoteWithAllData> datas) {
		List<Note> notes = new ArrayList<Note>();
		for (NoteWithAllData data : datas) {
			notes.add(transformNoteWithAllData(data));
		}
		return notes;
	}
	
	/**
	 * Each entity becomes a new Attachment in input order; the module column is not copied, since
	 * the domain attachment takes no module here.
	 */
	public List<Attachment> transformAttachmentEntity(List<AttachmentEntity> entities) {
		List<Attachment> attachments = new ArrayList<Attachment>();
		Attachment attachment;
		for (AttachmentEntity entity : entities) {
			attachment = new Attachment();
			attachment.setId(entity.id);
			attachment.setName(entity.name);
			attachment.setRefId(entity.refId);
			attachment.setLocalPath(entity.localPath);
			attachment.setSize(entity.size);
			attachment.setType(entity.type);
			attachment.setSynced(entity.synced);
			attachment.setDuration(entity.duration);
			attachments.add(attachment);
		}
		return attachments;
	}
	
	/**
	 * Every attachment in the list gets the same module number supplied by the caller.
	 */
	public List<AttachmentEntity> transformAttachment(List<Attachment> domains, int module) {
		List<AttachmentEntity> entities = new ArrayList<AttachmentEntity>();
		for (Attachment domain : domains) {
			entities.add(transformAttachment(domain, module));
		}
		return entities;
	}
	
	/**
	 * Copies each domain field and sets module from the argument, which is how schedule and note
	 * attachments are told apart in storage.
	 */
	public AttachmentEntity transformAttachment(Attachment domain, int module) {
		AttachmentEntity entity = new AttachmentEntity();
		entity.id = domain.getId();
		entity.refId = domain.getRefId();
		entity.name = domain.getName();
		entity.type = domain.getType();
		entity.size = domain.getSize();
		entity.localPath = domain.getLocalPath();
		entity.module = module;
		entity.synced = domain.isSynced();
		entity.duration = domain.getDuration();
		return entity;
	}
	
	/**
	 * The remind's id is taken from the entity's scheduleId, and a null entity gives a null
	 * remind.
	 */
	public ScheduleRemind transformRemindEntity(RemindEntity remindEntity){
		if(remindEntity == null){
			return null;
		}
		ScheduleRemind remind = new ScheduleRemind();
		remind.setId(remindEntity.scheduleId);
		remind.setAheadSecond(remindEntity.aheadSecond);
		remind.setContent(remindEntity.content);
		remind.setTitle(remindEntity.title);
		remind.setTime(remindEntity.time);
		return remind;
	}
	
	/**
	 * A null element in the input yields a null element in the output, so both lists always have
	 * the same size.
	 */
	public List<ScheduleRemind> transformRemindEntities(List<RemindEntity> remindEntities){
		List<ScheduleRemind> reminds = new ArrayList<ScheduleRemind>();
		for (RemindEntity remindEntity : remindEntities) {
			ScheduleRemind remind = transformRemindEntity(remindEntity);
			reminds.add(remind);
		}
		return reminds;
	}
	
	/**
	 * The stored time comes from getFirstTime, whereas transformRemindEntity fills the domain with
	 * setTime; the id written here becomes the entity's scheduleId.
	 */
	public RemindEntity transformScheduleRemind(ScheduleRemind scheduleRemind){
		RemindEntity entity = new RemindEntity();
		entity.scheduleId = scheduleRemind.getId();
		entity.aheadSecond = scheduleRemind.getAheadSecond();
		entity.content = scheduleRemind.getContent();
		entity.time = scheduleRemind.getFirstTime();
		entity.title = scheduleRemind.getTitle();
		return entity;
	}
	
	/**
	 * Keeps input order; unlike transformRemindEntities, a null element fails here because
	 * transformScheduleRemind does not check for null.
	 */
	public List<RemindEntity> transformScheduleReminds(List<ScheduleRemind> scheduleReminds){
		List<RemindEntity> entities = new ArrayList<RemindEntity>();
		for (ScheduleRemind scheduleRemind : scheduleReminds) {
			RemindEntity entity = transformScheduleRemind(scheduleRemind);
			entities.add(entity);
		}
		return entities;
	}
	
}
