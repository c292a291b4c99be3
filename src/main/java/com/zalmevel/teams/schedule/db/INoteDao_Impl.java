/*
 * Stores notes and note groups in SQLite through a RoomDatabase and reads them back, with each
 * note's group details and attachments attached. The constructor builds reusable insert, update
 * and shared statements. Write methods bind entity fields by position and run each call in its own
 * transaction, which commits only when setTransactionSuccessful is reached before endTransaction.
 * The note readers left-join note_group and build one NoteWithAllData per row. They also register
 * an empty attachment list per note id in an ArrayMap; after the cursor loop the attachment helper
 * queries the attachment table by ref_id and fills those same lists in place, so the results
 * already returned hold populated lists. Group readers map note_group rows straight to
 * NoteGroupEntity without opening a transaction.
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
import com.zalmevel.teams.schedule.entity.NoteEntity;
import com.zalmevel.teams.schedule.entity.NoteGroupEntity;
import com.zalmevel.teams.schedule.entity.NoteWithAllData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class INoteDao_Impl implements INoteDao {
    /**
     * The database that every statement, query and transaction in this class runs against; all the
     * adapters below are built on it in the constructor.
     */
    private final RoomDatabase __db;
    /**
     * Writes a NoteEntity with INSERT OR REPLACE, so an insert that conflicts with an existing row
     * on a unique key replaces that row instead of failing.
     */
    private final EntityInsertionAdapter __insertionAdapterOfNoteEntity;
    /**
     * Same replace-on-conflict insert, for NoteGroupEntity rows into note_group.
     */
    private final EntityInsertionAdapter __insertionAdapterOfNoteGroupEntity;
    /**
     * Updates a note row matched by its id; the statement uses OR ABORT, so a constraint conflict
     * fails the update.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfNoteEntity;
    /**
     * Updates a group row matched by id; unlike the note updater it uses OR REPLACE, so a
     * conflicting row is replaced.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfNoteGroupEntity;
    /**
     * Shared statements are compiled once and handed out through acquire and release, so repeated
     * calls reuse the compiled SQL; each caller must release what it acquired.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteNoteByGroupId;
    /**
     * Shared statement that moves notes from one group id to another; used only by updateGroupId.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateGroupId;
    /**
     * Shared statement with no parameters that empties note_group; used only by truncateNoteGroup.
     */
    private final SharedSQLiteStatement __preparedStmtOfTruncateNoteGroup;

    /**
     * Builds every adapter and shared statement up front against the same database. The SQL text
     * is fixed here, so the position order in each bind method must match the column list in its
     * createQuery.
     */
    public INoteDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNoteEntity = new EntityInsertionAdapter<NoteEntity>(__db) {
            // Binds by 1-based position in the INSERT column list: id is 1 and extend is 15. A
            // String field that is null goes through bindNull, because bindString does not accept
            // a null value.
            public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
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

                // Booleans are stored as 1 or 0; the readers convert them back with != 0, so any
                // non-zero stored value reads as true.
                stmt.bindLong(4, value.finish ? 1L : 0L);
                stmt.bindLong(5, value.sid);
                stmt.bindLong(6, value.updateTime);
                stmt.bindLong(7, value.createTime);
                stmt.bindLong(8, value.groupId);
                stmt.bindLong(9, value.operation);
                if (value.sourceModule == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.sourceModule);
                }

                if (value.sourceConversation == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.sourceConversation);
                }

                if (value.sourceMatter == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.sourceMatter);
                }

                if (value.sourceEmployeeId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.sourceEmployeeId);
                }

                if (value.sourceTenantName == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.sourceTenantName);
                }

                if (value.extend == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.extend);
                }

            }

            public String createQuery() {
                // Fifteen placeholders, one for each bound position 1 to 15. Adding a column needs
                // an entry in the column list, a placeholder and a bind call at the next position.
                return "INSERT OR REPLACE INTO `note`(`id`,`name`,`content`,`finish`,`sid`,`update_time`,`create_time`,`group_id`,`operation`,`source_module`,`source_conversation`,`source_matter`,`source_employeeId`,`source_tenantName`,`extend`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__insertionAdapterOfNoteGroupEntity = new EntityInsertionAdapter<NoteGroupEntity>(__db) {
            // Group rows bind six positions in the order of the column list below: id, name,
            // display_order, visible, color, operation.
            public void bind(SupportSQLiteStatement stmt, NoteGroupEntity value) {
                stmt.bindLong(1, value.id);
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }

                // order and color are ints widened to long for binding; the readers get them back
                // with getInt.
                stmt.bindLong(3, (long) value.order);
                stmt.bindLong(4, value.visible ? 1L : 0L);
                stmt.bindLong(5, (long) value.color);
                stmt.bindLong(6, value.operation);
            }

            public String createQuery() {
                return "INSERT OR REPLACE INTO `note_group`(`id`,`name`,`display_order`,`visible`,`color`,`operation`) VALUES (?,?,?,?,?,?)";
            }
        };
        this.__updateAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
            // Positions 1 to 15 set every column, including id; position 16 fills the WHERE id = ?
            // clause.
            public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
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

                stmt.bindLong(4, value.finish ? 1L : 0L);
                stmt.bindLong(5, value.sid);
                stmt.bindLong(6, value.updateTime);
                stmt.bindLong(7, value.createTime);
                stmt.bindLong(8, value.groupId);
                stmt.bindLong(9, value.operation);
                if (value.sourceModule == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.sourceModule);
                }

                if (value.sourceConversation == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.sourceConversation);
                }

                if (value.sourceMatter == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.sourceMatter);
                }

                if (value.sourceEmployeeId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.sourceEmployeeId);
                }

                if (value.sourceTenantName == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.sourceTenantName);
                }

                if (value.extend == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.extend);
                }

                // The id bound again here selects the row to update. Because the same value also
                // goes to position 1, the id column is written with the value it already has and
                // never changes.
                stmt.bindLong(16, value.id);
            }

            public String createQuery() {
                // With OR ABORT, a constraint violation stops this statement and handleMultiple
                // throws. updateNote then reaches endTransaction without a success mark, so
                // earlier updates in the same call are rolled back.
                return "UPDATE OR ABORT `note` SET `id` = ?,`name` = ?,`content` = ?,`finish` = ?,`sid` = ?,`update_time` = ?,`create_time` = ?,`group_id` = ?,`operation` = ?,`source_module` = ?,`source_conversation` = ?,`source_matter` = ?,`source_employeeId` = ?,`source_tenantName` = ?,`extend` = ? WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfNoteGroupEntity = new EntityDeletionOrUpdateAdapter<NoteGroupEntity>(__db) {
            public void bind(SupportSQLiteStatement stmt, NoteGroupEntity value) {
                stmt.bindLong(1, value.id);
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }

                stmt.bindLong(3, (long) value.order);
                stmt.bindLong(4, value.visible ? 1L : 0L);
                stmt.bindLong(5, (long) value.color);
                stmt.bindLong(6, value.operation);
                // Position 7 is the WHERE id and repeats the value bound at position 1.
                stmt.bindLong(7, value.id);
            }

            public String createQuery() {
                // OR REPLACE lets an update that collides with another row's unique value delete
                // that other row and then proceed.
                return "UPDATE OR REPLACE `note_group` SET `id` = ?,`name` = ?,`display_order` = ?,`visible` = ?,`color` = ?,`operation` = ? WHERE `id` = ?";
            }
        };
        this.__preparedStmtOfDeleteNoteByGroupId = new SharedSQLiteStatement(__db) {
            // Removes every note whose group_id equals the single bound value; the group row
            // itself stays in note_group.
            public String createQuery() {
                return "DELETE FROM NOTE WHERE GROUP_ID = ?";
            }
        };
        this.__preparedStmtOfUpdateGroupId = new SharedSQLiteStatement(__db) {
            // Parameter 1 is the new group id and parameter 2 is the old one; updateGroupId binds
            // them in that order.
            public String createQuery() {
                return "UPDATE NOTE SET group_id = ? WHERE group_id = ?";
            }
        };
        this.__preparedStmtOfTruncateNoteGroup = new SharedSQLiteStatement(__db) {
            // There is no WHERE clause, so every note_group row is removed while the notes keep
            // their group_id values.
            public String createQuery() {
                return "DELETE FROM NOTE_GROUP";
            }
        };
    }

    /**
     * Inserts each note in array order inside one transaction. Either all of them are written or,
     * if one insert throws, none are kept; an empty array commits nothing.
     */
    public void insertNote(NoteEntity... notes) {
        this.__db.beginTransaction();

        try {
            // insert binds and executes the shared INSERT OR REPLACE statement once for each
            // entity.
            this.__insertionAdapterOfNoteEntity.insert(notes);
            // Marked successful only after every insert has returned; the finally block then
            // commits, or rolls back if an exception skipped this line.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Same all-or-nothing write for groups, taking a List instead of varargs.
     */
    public void insertNoteGroup(List<NoteGroupEntity> notes) {
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfNoteGroupEntity.insert(notes);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Updates each note by id within one transaction. A note whose id matches no row changes
     * nothing and raises no error.
     */
    public void updateNote(NoteEntity... notes) {
        this.__db.beginTransaction();

        try {
            // handleMultiple returns the number of rows changed; the value is dropped here, so
            // callers cannot tell how many ids matched.
            this.__updateAdapterOfNoteEntity.handleMultiple(notes);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Group updates follow the same transaction pattern, using the replace-on-conflict behaviour
     * of the group update statement.
     */
    public void updateNoteGroup(NoteGroupEntity... notes) {
        this.__db.beginTransaction();

        try {
            this.__updateAdapterOfNoteGroupEntity.handleMultiple(notes);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Deletes every note in the given group in one transaction.
     */
    public void deleteNoteByGroupId(long groupId) {
        // Acquired before the transaction begins and released in finally after endTransaction, so
        // the shared statement goes back for reuse even when the delete throws.
        SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteNoteByGroupId.acquire();
        this.__db.beginTransaction();

        try {
            // The value is bound on every call because the shared statement can still hold the
            // binding from a previous call.
            stmt.bindLong(1, groupId);
            stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteNoteByGroupId.release(stmt);
        }

    }

    /**
     * Moves every note from group oldGId into group newGId. For example, updateGroupId(3, 7) runs
     * UPDATE NOTE SET group_id = 7 WHERE group_id = 3; notes in other groups and the group rows
     * themselves are untouched.
     */
    public void updateGroupId(long oldGId, long newGId) {
        SupportSQLiteStatement stmt = this.__preparedStmtOfUpdateGroupId.acquire();
        this.__db.beginTransaction();

        try {
            // Order matters here: position 1 is the SET value and position 2 is the WHERE value.
            // Swapping these two lines would move notes from newGId back into oldGId.
            stmt.bindLong(1, newGId);
            stmt.bindLong(2, oldGId);
            stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateGroupId.release(stmt);
        }

    }

    /**
     * Empties note_group. Afterwards the joined note queries find no group for any note, so
     * groupName comes back null and the numeric group fields read as 0.
     */
    public void truncateNoteGroup() {
        SupportSQLiteStatement stmt = this.__preparedStmtOfTruncateNoteGroup.acquire();
        this.__db.beginTransaction();

        try {
            stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfTruncateNoteGroup.release(stmt);
        }

    }

    /**
     * Returns every note whose operation is not 5, together with its group's columns and its
     * attachments. The note query and the attachment lookup run in one transaction, which is
     * marked successful only after both have finished.
     */
    public List<NoteWithAllData> loadAllNote() {
        // The LEFT JOIN keeps notes whose group_id matches no group; in those rows the four g
        // columns are NULL. The group columns get aliases so they do not collide with n.id and
        // n.name in the cursor.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT n.*, g.name as groupName, g.display_order groupOrder, g.visible as groupVisible, g.color as groupColor FROM note n left join note_group g on n.group_id = g.id WHERE n.operation <> 5", 0);
        this.__db.beginTransaction();

        List _result;
        try {
            Cursor _cursor = this.__db.query(_statement);

            try {
                // Maps each note id to that note's attachment list. The row loop fills it with
                // empty lists and the attachment helper populates them afterwards.
                ArrayMap<Long, ArrayList<AttachmentEntity>> _collectionAttachmentEntityList = new ArrayMap();
                // Column indexes are looked up by name once, before the loop;
                // getColumnIndexOrThrow throws if the result lacks any named column.
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                int _cursorIndexOfFinish = _cursor.getColumnIndexOrThrow("finish");
                int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
                int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
                int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
                int _cursorIndexOfSourceModule = _cursor.getColumnIndexOrThrow("source_module");
                int _cursorIndexOfSourceConversation = _cursor.getColumnIndexOrThrow("source_conversation");
                int _cursorIndexOfSourceMatter = _cursor.getColumnIndexOrThrow("source_matter");
                int _cursorIndexOfSourceEmployeeId = _cursor.getColumnIndexOrThrow("source_employeeId");
                int _cursorIndexOfSourceTenantName = _cursor.getColumnIndexOrThrow("source_tenantName");
                int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
                int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("groupName");
                int _cursorIndexOfGroupOrder = _cursor.getColumnIndexOrThrow("groupOrder");
                int _cursorIndexOfGroupVisible = _cursor.getColumnIndexOrThrow("groupVisible");
                int _cursorIndexOfGroupColor = _cursor.getColumnIndexOrThrow("groupColor");
                // Sized to the row count so the list does not have to grow during the loop.
                _result = new ArrayList(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    NoteEntity _item;
                    // The NoteEntity stays null only when all fifteen note columns in this row are
                    // NULL. If any one holds a value, an entity is built: NULL strings read as
                    // null and NULL numbers read as 0.
                    if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfFinish) && _cursor.isNull(_cursorIndexOfSid) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfGroupId) && _cursor.isNull(_cursorIndexOfOperation) && _cursor.isNull(_cursorIndexOfSourceModule) && _cursor.isNull(_cursorIndexOfSourceConversation) && _cursor.isNull(_cursorIndexOfSourceMatter) && _cursor.isNull(_cursorIndexOfSourceEmployeeId) && _cursor.isNull(_cursorIndexOfSourceTenantName) && _cursor.isNull(_cursorIndexOfExtend)) {
                        _item = null;
                    } else {
                        _item = new NoteEntity();
                        _item.id = _cursor.getLong(_cursorIndexOfId);
                        _item.name = _cursor.getString(_cursorIndexOfName);
                        _item.content = _cursor.getString(_cursorIndexOfContent);
                        _item.finish = _cursor.getInt(_cursorIndexOfFinish) != 0;
                        _item.sid = _cursor.getLong(_cursorIndexOfSid);
                        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                        _item.operation = _cursor.getLong(_cursorIndexOfOperation);
                        _item.sourceModule = _cursor.getString(_cursorIndexOfSourceModule);
                        _item.sourceConversation = _cursor.getString(_cursorIndexOfSourceConversation);
                        _item.sourceMatter = _cursor.getString(_cursorIndexOfSourceMatter);
                        _item.sourceEmployeeId = _cursor.getString(_cursorIndexOfSourceEmployeeId);
                        _item.sourceTenantName = _cursor.getString(_cursorIndexOfSourceTenantName);
                        _item.extend = _cursor.getString(_cursorIndexOfExtend);
                    }

                    NoteWithAllData _item_1 = new NoteWithAllData();
                    // Group fields come from the joined columns. For a note with no matching
                    // group, groupName is null, groupOrder and groupColor are 0, and groupVisible
                    // is false.
                    _item_1.groupName = _cursor.getString(_cursorIndexOfGroupName);
                    _item_1.groupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                    _item_1.groupVisible = _cursor.getInt(_cursorIndexOfGroupVisible) != 0;
                    _item_1.groupColor = _cursor.getInt(_cursorIndexOfGroupColor);
                    // Attachments are linked only when the row has an id. Because of the
                    // get-or-create below, two rows with the same id share one list object, so
                    // that id's attachments are added once and both rows see them.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                        ArrayList<AttachmentEntity> _tmpAttachmentEntityList_1 = _collectionAttachmentEntityList.get(_tmpKey);
                        if (_tmpAttachmentEntityList_1 == null) {
                            _tmpAttachmentEntityList_1 = new ArrayList();
                            _collectionAttachmentEntityList.put(_tmpKey, _tmpAttachmentEntityList_1);
                        }

                        // The result holds a reference to the list inside the map. The list is
                        // still empty at this point and is filled in place by the helper call
                        // after the loop.
                        _item_1.attachmentEntityList = _tmpAttachmentEntityList_1;
                    }

                    _item_1.noteEntity = _item;
                    _result.add(_item_1);
                }

                // Runs after the cursor loop, when every note id is a key in the map. It issues
                // one query per group of up to 999 ids and appends each matching attachment to its
                // note's list.
                this.__fetchRelationshipattachmentAscomWeaverTeamsScheduleEntityAttachmentEntity(_collectionAttachmentEntityList);
                this.__db.setTransactionSuccessful();
            } finally {
                // Whether the body finished or threw, the cursor is closed and the query is
                // returned to its pool before endTransaction.
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.__db.endTransaction();
        }

        return _result;
    }

    /**
     * Returns every note whose ID is not in ids, as plain NoteEntity objects with no group data or
     * attachments. For ids = [4, 9] the SQL becomes SELECT * FROM NOTE WHERE ID NOT IN (?,?), with
     * 4 bound at position 1 and 9 at position 2.
     */
    public List<NoteEntity> loadAllNoteEntity(List<Long> ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM NOTE WHERE ID NOT IN (");
        int _inputSize = ids.size();
        // Appends one comma-separated ? per element, so the placeholder count equals ids.size()
        // and matches the argument count passed to acquire.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize);
        int _argIndex = 1;

        Long _item;
        // _argIndex starts at 1 and advances once per element, so elements bind to positions 1 to
        // n in list order; a null element binds SQL NULL.
        for (Iterator _iterator = ids.iterator(); _iterator.hasNext(); ++_argIndex) {
            _item = (Long) _iterator.next();
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
        }

        // All bindings are done before the transaction opens; only the query and the cursor
        // reading run inside it.
        this.__db.beginTransaction();

        List _result;
        try {
            Cursor _cursor = this.__db.query(_statement);

            try {
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                int _cursorIndexOfFinish = _cursor.getColumnIndexOrThrow("finish");
                int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
                int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
                int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
                int _cursorIndexOfSourceModule = _cursor.getColumnIndexOrThrow("source_module");
                int _cursorIndexOfSourceConversation = _cursor.getColumnIndexOrThrow("source_conversation");
                int _cursorIndexOfSourceMatter = _cursor.getColumnIndexOrThrow("source_matter");
                int _cursorIndexOfSourceEmployeeId = _cursor.getColumnIndexOrThrow("source_employeeId");
                int _cursorIndexOfSourceTenantName = _cursor.getColumnIndexOrThrow("source_tenantName");
                int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
                _result = new ArrayList(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    // Every row becomes a new entity; unlike the joined queries, there is no
                    // all-NULL check here.
                    NoteEntity _item_1 = new NoteEntity();
                    _item_1.id = _cursor.getLong(_cursorIndexOfId);
                    _item_1.name = _cursor.getString(_cursorIndexOfName);
                    _item_1.content = _cursor.getString(_cursorIndexOfContent);
                    _item_1.finish = _cursor.getInt(_cursorIndexOfFinish) != 0;
                    _item_1.sid = _cursor.getLong(_cursorIndexOfSid);
                    _item_1.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                    _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                    _item_1.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                    _item_1.operation = _cursor.getLong(_cursorIndexOfOperation);
                    _item_1.sourceModule = _cursor.getString(_cursorIndexOfSourceModule);
                    _item_1.sourceConversation = _cursor.getString(_cursorIndexOfSourceConversation);
                    _item_1.sourceMatter = _cursor.getString(_cursorIndexOfSourceMatter);
                    _item_1.sourceEmployeeId = _cursor.getString(_cursorIndexOfSourceEmployeeId);
                    _item_1.sourceTenantName = _cursor.getString(_cursorIndexOfSourceTenantName);
                    _item_1.extend = _cursor.getString(_cursorIndexOfExtend);
                    _result.add(_item_1);
                }

                this.__db.setTransactionSuccessful();
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.__db.endTransaction();
        }

        return _result;
    }

    /**
     * Uses the same join and attachment loading as loadAllNote. Notes with operation 5 are
     * included here, although loadAllNote drops them.
     */
    public List<NoteWithAllData> loadUnsyncedNotes() {
        // Like loadAllNote, the note filter is in the WHERE clause. Only notes whose operation is
        // not 0 are returned.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT n.*, g.name as groupName, g.display_order groupOrder, g.visible as groupVisible, g.color as groupColor FROM note n left join note_group g on n.group_id = g.id WHERE n.operation <> 0", 0);
        this.__db.beginTransaction();

        List _result;
        try {
            Cursor _cursor = this.__db.query(_statement);

            try {
                // Same id-to-list map as in loadAllNote; a fresh map per call is needed because
                // the helper fills every list the map holds.
                ArrayMap<Long, ArrayList<AttachmentEntity>> _collectionAttachmentEntityList = new ArrayMap();
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                int _cursorIndexOfFinish = _cursor.getColumnIndexOrThrow("finish");
                int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
                int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
                int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
                int _cursorIndexOfSourceModule = _cursor.getColumnIndexOrThrow("source_module");
                int _cursorIndexOfSourceConversation = _cursor.getColumnIndexOrThrow("source_conversation");
                int _cursorIndexOfSourceMatter = _cursor.getColumnIndexOrThrow("source_matter");
                int _cursorIndexOfSourceEmployeeId = _cursor.getColumnIndexOrThrow("source_employeeId");
                int _cursorIndexOfSourceTenantName = _cursor.getColumnIndexOrThrow("source_tenantName");
                int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
                int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("groupName");
                int _cursorIndexOfGroupOrder = _cursor.getColumnIndexOrThrow("groupOrder");
                int _cursorIndexOfGroupVisible = _cursor.getColumnIndexOrThrow("groupVisible");
                int _cursorIndexOfGroupColor = _cursor.getColumnIndexOrThrow("groupColor");
                _result = new ArrayList(_cursor.getCount());

                while (_cursor.moveToNext()) {
                    NoteEntity _item;
                    // Same rule as in loadAllNote: the NoteEntity is null only when all fifteen
                    // note columns are NULL.
                    if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfFinish) && _cursor.isNull(_cursorIndexOfSid) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfGroupId) && _cursor.isNull(_cursorIndexOfOperation) && _cursor.isNull(_cursorIndexOfSourceModule) && _cursor.isNull(_cursorIndexOfSourceConversation) && _cursor.isNull(_cursorIndexOfSourceMatter) && _cursor.isNull(_cursorIndexOfSourceEmployeeId) && _cursor.isNull(_cursorIndexOfSourceTenantName) && _cursor.isNull(_cursorIndexOfExtend)) {
                        _item = null;
                    } else {
                        _item = new NoteEntity();
                        _item.id = _cursor.getLong(_cursorIndexOfId);
                        _item.name = _cursor.getString(_cursorIndexOfName);
                        _item.content = _cursor.getString(_cursorIndexOfContent);
                        _item.finish = _cursor.getInt(_cursorIndexOfFinish) != 0;
                        _item.sid = _cursor.getLong(_cursorIndexOfSid);
                        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                        _item.operation = _cursor.getLong(_cursorIndexOfOperation);
                        _item.sourceModule = _cursor.getString(_cursorIndexOfSourceModule);
                        _item.sourceConversation = _cursor.getString(_cursorIndexOfSourceConversation);
                        _item.sourceMatter = _cursor.getString(_cursorIndexOfSourceMatter);
                        _item.sourceEmployeeId = _cursor.getString(_cursorIndexOfSourceEmployeeId);
                        _item.sourceTenantName = _cursor.getString(_cursorIndexOfSourceTenantName);
                        _item.extend = _cursor.getString(_cursorIndexOfExtend);
                    }

                    NoteWithAllData _item_1 = new NoteWithAllData();
                    _item_1.groupName = _cursor.getString(_cursorIndexOfGroupName);
                    _item_1.groupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                    _item_1.groupVisible = _cursor.getInt(_cursorIndexOfGroupVisible) != 0;
                    _item_1.groupColor = _cursor.getInt(_cursorIndexOfGroupColor);
                    // Same get-or-create step, giving one shared list per note id.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                        ArrayList<AttachmentEntity> _tmpAttachmentEntityList_1 = _collectionAttachmentEntityList.get(_tmpKey);
                        if (_tmpAttachmentEntityList_1 == null) {
                            _tmpAttachmentEntityList_1 = new ArrayList();
                            _collectionAttachmentEntityList.put(_tmpKey, _tmpAttachmentEntityList_1);
                        }

                        _item_1.attachmentEntityList = _tmpAttachmentEntityList_1;
                    }

                    _item_1.noteEntity = _item;
                    _result.add(_item_1);
                }

                // Called once the map holds every id from the cursor, so the attachment lists are
                // filled before the result is returned.
                this.__fetchRelationshipattachmentAscomWeaverTeamsScheduleEntityAttachmentEntity(_collectionAttachmentEntityList);
                this.__db.setTransactionSuccessful();
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.__db.endTransaction();
        }

        return _result;
    }

    /**
     * Returns the single note with this id, joined to its group and attachments, or null when no
     * note row has that id.
     */
    public NoteWithAllData loadNoteById(long id) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT n.*, g.name as groupName, g.display_order groupOrder, g.visible as groupVisible, g.color as groupColor FROM note n left join note_group g on n.group_id = g.id WHERE n.id = ?", 1);
        // The only placeholder is the id in WHERE n.id = ?.
        _statement.bindLong(1, id);
        this.__db.beginTransaction();

        NoteWithAllData _result;
        try {
            Cursor _cursor = this.__db.query(_statement);

            try {
                ArrayMap<Long, ArrayList<AttachmentEntity>> _collectionAttachmentEntityList = new ArrayMap();
                int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                int _cursorIndexOfFinish = _cursor.getColumnIndexOrThrow("finish");
                int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
                int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
                int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
                int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
                int _cursorIndexOfSourceModule = _cursor.getColumnIndexOrThrow("source_module");
                int _cursorIndexOfSourceConversation = _cursor.getColumnIndexOrThrow("source_conversation");
                int _cursorIndexOfSourceMatter = _cursor.getColumnIndexOrThrow("source_matter");
                int _cursorIndexOfSourceEmployeeId = _cursor.getColumnIndexOrThrow("source_employeeId");
                int _cursorIndexOfSourceTenantName = _cursor.getColumnIndexOrThrow("source_tenantName");
                int _cursorIndexOfExtend = _cursor.getColumnIndexOrThrow("extend");
                int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("groupName");
                int _cursorIndexOfGroupOrder = _cursor.getColumnIndexOrThrow("groupOrder");
                int _cursorIndexOfGroupVisible = _cursor.getColumnIndexOrThrow("groupVisible");
                int _cursorIndexOfGroupColor = _cursor.getColumnIndexOrThrow("groupColor");
                // Only the first row is read; if the query returns more rows, the rest are
                // ignored.
                if (_cursor.moveToFirst()) {
                    NoteEntity _tmpNoteEntity;
                    // Same all-NULL rule: _tmpNoteEntity is null only when every note column is
                    // NULL.
                    if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfContent) && _cursor.isNull(_cursorIndexOfFinish) && _cursor.isNull(_cursorIndexOfSid) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfGroupId) && _cursor.isNull(_cursorIndexOfOperation) && _cursor.isNull(_cursorIndexOfSourceModule) && _cursor.isNull(_cursorIndexOfSourceConversation) && _cursor.isNull(_cursorIndexOfSourceMatter) && _cursor.isNull(_cursorIndexOfSourceEmployeeId) && _cursor.isNull(_cursorIndexOfSourceTenantName) && _cursor.isNull(_cursorIndexOfExtend)) {
                        _tmpNoteEntity = null;
                    } else {
                        _tmpNoteEntity = new NoteEntity();
                        _tmpNoteEntity.id = _cursor.getLong(_cursorIndexOfId);
                        _tmpNoteEntity.name = _cursor.getString(_cursorIndexOfName);
                        _tmpNoteEntity.content = _cursor.getString(_cursorIndexOfContent);
                        _tmpNoteEntity.finish = _cursor.getInt(_cursorIndexOfFinish) != 0;
                        _tmpNoteEntity.sid = _cursor.getLong(_cursorIndexOfSid);
                        _tmpNoteEntity.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _tmpNoteEntity.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        _tmpNoteEntity.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                        _tmpNoteEntity.operation = _cursor.getLong(_cursorIndexOfOperation);
                        _tmpNoteEntity.sourceModule = _cursor.getString(_cursorIndexOfSourceModule);
                        _tmpNoteEntity.sourceConversation = _cursor.getString(_cursorIndexOfSourceConversation);
                        _tmpNoteEntity.sourceMatter = _cursor.getString(_cursorIndexOfSourceMatter);
                        _tmpNoteEntity.sourceEmployeeId = _cursor.getString(_cursorIndexOfSourceEmployeeId);
                        _tmpNoteEntity.sourceTenantName = _cursor.getString(_cursorIndexOfSourceTenantName);
                        _tmpNoteEntity.extend = _cursor.getString(_cursorIndexOfExtend);
                    }

                    NoteWithAllData _tmpResult = new NoteWithAllData();
                    _tmpResult.groupName = _cursor.getString(_cursorIndexOfGroupName);
                    _tmpResult.groupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                    _tmpResult.groupVisible = _cursor.getInt(_cursorIndexOfGroupVisible) != 0;
                    _tmpResult.groupColor = _cursor.getInt(_cursorIndexOfGroupColor);
                    // The map ends up with at most one key, the matched note's id.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        Long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                        ArrayList<AttachmentEntity> _tmpAttachmentEntityList = _collectionAttachmentEntityList.get(_tmpKey);
                        if (_tmpAttachmentEntityList == null) {
                            _tmpAttachmentEntityList = new ArrayList();
                            _collectionAttachmentEntityList.put(_tmpKey, _tmpAttachmentEntityList);
                        }

                        _tmpResult.attachmentEntityList = _tmpAttachmentEntityList;
                    }

                    _tmpResult.noteEntity = _tmpNoteEntity;
                    _result = _tmpResult;
                } else {
                    // With no matching row the result is null and the map stays empty.
                    _result = null;
                }

                // Called even when no row matched; with an empty map the helper returns at once
                // without running a query.
                this.__fetchRelationshipattachmentAscomWeaverTeamsScheduleEntityAttachmentEntity(_collectionAttachmentEntityList);
                this.__db.setTransactionSuccessful();
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.__db.endTransaction();
        }

        return _result;
    }

    /**
     * Reads one group by id, or returns null if there is none. It is a single query, so no
     * transaction is opened.
     */
    public NoteGroupEntity loadNoteGroupById(long groupId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NOTE_GROUP WHERE ID = ?", 1);
        _statement.bindLong(1, groupId);
        Cursor _cursor = this.__db.query(_statement);

        NoteGroupEntity _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("display_order");
            int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("visible");
            int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
            int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
            // moveToFirst returns false when no row matched; otherwise only the first row is used.
            if (_cursor.moveToFirst()) {
                _result = new NoteGroupEntity();
                _result.id = _cursor.getLong(_cursorIndexOfId);
                _result.name = _cursor.getString(_cursorIndexOfName);
                _result.order = _cursor.getInt(_cursorIndexOfOrder);
                // visible is stored as an integer, and any non-zero value reads as true.
                _result.visible = _cursor.getInt(_cursorIndexOfVisible) != 0;
                _result.color = _cursor.getInt(_cursorIndexOfColor);
                _result.operation = _cursor.getLong(_cursorIndexOfOperation);
            } else {
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Returns every group whose operation is not 5, in whatever order SQLite returns them. There
     * is no ORDER BY, so display_order is not applied.
     */
    public List<NoteGroupEntity> loadNoteGroup() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NOTE_GROUP WHERE operation <> 5", 0);
        Cursor _cursor = this.__db.query(_statement);

        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("display_order");
            int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("visible");
            int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
            int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
            // Sized to the row count; an empty table gives an empty list, never null.
            _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                NoteGroupEntity _item = new NoteGroupEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.order = _cursor.getInt(_cursorIndexOfOrder);
                _item.visible = _cursor.getInt(_cursorIndexOfVisible) != 0;
                _item.color = _cursor.getInt(_cursorIndexOfColor);
                _item.operation = _cursor.getLong(_cursorIndexOfOperation);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Returns groups whose operation is not 0. A group with operation 5 appears here but not in
     * loadNoteGroup, and a group with any other non-zero value appears in both.
     */
    public List<NoteGroupEntity> loadUnsyncedNoteGroup() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NOTE_GROUP WHERE operation <> 0", 0);
        Cursor _cursor = this.__db.query(_statement);

        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("display_order");
            int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("visible");
            int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
            int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
            _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                NoteGroupEntity _item = new NoteGroupEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.order = _cursor.getInt(_cursorIndexOfOrder);
                _item.visible = _cursor.getInt(_cursorIndexOfVisible) != 0;
                _item.color = _cursor.getInt(_cursorIndexOfColor);
                _item.operation = _cursor.getLong(_cursorIndexOfOperation);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Returns every group row with no filter on operation.
     */
    public List<NoteGroupEntity> loadAllNoteGroup() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NOTE_GROUP", 0);
        Cursor _cursor = this.__db.query(_statement);

        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("display_order");
            int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("visible");
            int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("color");
            int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
            _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                NoteGroupEntity _item = new NoteGroupEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.order = _cursor.getInt(_cursorIndexOfOrder);
                _item.visible = _cursor.getInt(_cursorIndexOfVisible) != 0;
                _item.color = _cursor.getInt(_cursorIndexOfColor);
                _item.operation = _cursor.getLong(_cursorIndexOfOperation);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    /**
     * Deletes every note whose ID is not in ids, so only the listed notes remain. For ids = [2, 5]
     * the statement is DELETE FROM NOTE WHERE ID NOT IN (?,?), and every other note is removed.
     */
    public void deleteAllNoteEntity(List<Long> ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM NOTE WHERE ID NOT IN (");
        int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        // A new statement is compiled on each call because the number of placeholders depends on
        // ids.size().
        SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;

        Long _item;
        // Binds elements to positions 1 to n in list order; a null element binds SQL NULL.
        for (Iterator _iterator = ids.iterator(); _iterator.hasNext(); ++_argIndex) {
            _item = (Long) _iterator.next();
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
        }

        // The delete runs in its own transaction; if it throws, setTransactionSuccessful is
        // skipped and the delete is rolled back.
        this.__db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Deletes the notes with the given ids; ids with no matching row are ignored. deleteNote(1, 2,
     * 3) runs DELETE FROM NOTE WHERE ID IN (?,?,?) with 1, 2 and 3 bound in that order.
     */
    public void deleteNote(long... noteId) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM NOTE WHERE ID IN (");
        int _inputSize = noteId.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        // The argument is a primitive long array, so no element can be null and each one is bound
        // with bindLong.
        long[] _items = noteId;
        int _count = noteId.length;

        for (int _i = 0; _i < _count; ++_i) {
            long _item = _items[_i];
            _stmt.bindLong(_argIndex, _item);
            ++_argIndex;
        }

        this.__db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Deletes groups by id. Notes that reference those groups keep their group_id, so joined reads
     * then find no group for them.
     */
    public void deleteNoteGroup(long... groupId) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM NOTE_GROUP WHERE ID IN (");
        int _inputSize = groupId.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        long[] _items = groupId;
        int _count = groupId.length;

        for (int _i = 0; _i < _count; ++_i) {
            long _item = _items[_i];
            _stmt.bindLong(_argIndex, _item);
            ++_argIndex;
        }

        this.__db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * List form of deleteNoteGroup; null elements are bound as SQL NULL.
     */
    public void deleteNoteGroups(List<Long> groups) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM NOTE_GROUP WHERE ID IN (");
        int _inputSize = groups.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;

        Long _item;
        for (Iterator _iterator = groups.iterator(); _iterator.hasNext(); ++_argIndex) {
            _item = (Long) _iterator.next();
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
        }

        this.__db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Fills each list in _map with the attachment rows whose ref_id equals that list's key. It
     * changes the lists in place and returns nothing, so callers see the results through the
     * references they already hold. An empty map issues no query.
     */
    private void __fetchRelationshipattachmentAscomWeaverTeamsScheduleEntityAttachmentEntity(ArrayMap<Long, ArrayList<AttachmentEntity>> _map) {
        Set<Long> __mapKeySet = _map.keySet();
        if (!__mapKeySet.isEmpty()) {
            int _tmpSize;
            ArrayMap _tmpInnerMap;
            int _mapIndex;
            int _tmpIndexMapping;
            // SQLite's default limit on bound parameters is 999, so larger key sets are split into
            // batches. With 2500 keys the loop sends batches of 999, 999 and 502, each through a
            // recursive call that takes the else branch below.
            if (_map.size() > 999) {
                // Load large key sets in batches of 999 bound parameters
                _tmpInnerMap = new ArrayMap(999);
                // _mapIndex walks every entry of _map, and _tmpIndexMapping counts the entries in
                // the current batch.
                _tmpSize = _map.size();
                _mapIndex = 0;
                _tmpIndexMapping = 0;

                while (true) {
                    if (_mapIndex >= _tmpSize) {
                        // Sends the last partial batch. When the key count is an exact multiple of
                        // 999 the counter is 0 here and nothing more is sent.
                        if (_tmpIndexMapping > 0) {
                            this.__fetchRelationshipattachmentAscomWeaverTeamsScheduleEntityAttachmentEntity(_tmpInnerMap);
                        }
                        break;
                    }

                    // The inner map receives the same list objects as _map, so filling them in the
                    // recursive call fills the caller's lists.
                    _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                    ++_mapIndex;
                    ++_tmpIndexMapping;
                    if (_tmpIndexMapping == 999) {
                        this.__fetchRelationshipattachmentAscomWeaverTeamsScheduleEntityAttachmentEntity(_tmpInnerMap);
                        // Each batch gets a new map, so the next call sees only its own keys.
                        _tmpInnerMap = new ArrayMap(999);
                        _tmpIndexMapping = 0;
                    }
                }
            } else {
                StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                // Selects only the attachments whose ref_id matches one of the note ids in this
                // batch.
                _stringBuilder.append("SELECT `id`,`ref_id`,`name`,`type`,`size`,`local_path`,`module`,`duration`,`synced` FROM `attachment` WHERE `ref_id` IN (");
                _tmpSize = __mapKeySet.size();
                StringUtil.appendPlaceholders(_stringBuilder, _tmpSize);
                _stringBuilder.append(")");
                // The argument count passed here equals the number of placeholders appended just
                // above.
                RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_stringBuilder.toString(), 0 + _tmpSize);
                int _argIndex = 1;

                Long _item;
                // Keys bind to positions 1 to n in key-set iteration order; for an IN list the
                // order does not affect the result.
                for (Iterator _iterator = __mapKeySet.iterator(); _iterator.hasNext(); ++_argIndex) {
                    _item = (Long) _iterator.next();
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, _item);
                    }
                }

                Cursor _cursor = this.__db.query(_stmt);

                readRows:
                {
                    try {
                        // getColumnIndex returns -1 instead of throwing when the column is
                        // missing. In that case no rows are read and every list stays empty.
                        int _itemKeyIndex = _cursor.getColumnIndex("ref_id");
                        if (_itemKeyIndex != -1) {
                            int _tmpCursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                            int _tmpCursorIndexOfRefId = _cursor.getColumnIndexOrThrow("ref_id");
                            int _tmpCursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                            int _tmpCursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                            int _tmpCursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
                            int _tmpCursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("local_path");
                            int _tmpCursorIndexOfModule = _cursor.getColumnIndexOrThrow("module");
                            int _tmpCursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
                            int _tmpCursorIndexOfSynced = _cursor.getColumnIndexOrThrow("synced");

                            while (true) {
                                if (!_cursor.moveToNext()) {
                                    // Leaves the labelled block after the last row; the finally
                                    // block still closes the cursor.
                                    break readRows;
                                }

                                // Rows with a NULL ref_id are skipped, because they cannot be
                                // matched to any note.
                                if (!_cursor.isNull(_itemKeyIndex)) {
                                    Long _tmpKey = _cursor.getLong(_itemKeyIndex);
                                    ArrayList<AttachmentEntity> _tmpRelation = _map.get(_tmpKey);
                                    // A row whose ref_id has no list in this map is skipped.
                                    if (_tmpRelation != null) {
                                        AttachmentEntity _item_1 = new AttachmentEntity();
                                        _item_1.id = _cursor.getLong(_tmpCursorIndexOfId);
                                        _item_1.refId = _cursor.getLong(_tmpCursorIndexOfRefId);
                                        _item_1.name = _cursor.getString(_tmpCursorIndexOfName);
                                        _item_1.type = _cursor.getString(_tmpCursorIndexOfType);
                                        _item_1.size = _cursor.getLong(_tmpCursorIndexOfSize);
                                        _item_1.localPath = _cursor.getString(_tmpCursorIndexOfLocalPath);
                                        _item_1.module = _cursor.getInt(_tmpCursorIndexOfModule);
                                        _item_1.duration = _cursor.getString(_tmpCursorIndexOfDuration);
                                        // synced reads as true for any non-zero stored value.
                                        _item_1.synced = _cursor.getInt(_tmpCursorIndexOfSynced) != 0;
                                        // Rows are appended in cursor order, so each attachment
                                        // list keeps its rows in the order SQLite returned them.
                                        _tmpRelation.add(_item_1);
                                    }
                                }
                            }
                        }
                    } finally {
                        // The cursor is closed whether reading finished normally or threw.
                        _cursor.close();
                    }

                }
            }
        }
    }
}
