package com.zalmevel.teams.schedule.db;

import org.junit.Test;

import static com.zalmevel.teams.schedule.db.OperationRecord.CREATE;
import static com.zalmevel.teams.schedule.db.OperationRecord.DELETE;
import static com.zalmevel.teams.schedule.db.OperationRecord.getUpdateValue;
import static com.zalmevel.teams.schedule.db.OperationRecord.mergeOperation;
import static org.junit.Assert.assertEquals;

public class OperationRecordTest {

    @Test
    public void mergeRules() {
        long name = getUpdateValue(2);
        long time = getUpdateValue(4);
        // nothing pending takes the new operation; a new 0 (synced) clears what was pending
        assertEquals(name, mergeOperation(0, name));
        assertEquals(0, mergeOperation(CREATE, 0));
        // a delete wins from either side, a mask-carrying delete included
        assertEquals(DELETE, mergeOperation(name, DELETE));
        assertEquals(DELETE, mergeOperation(DELETE, CREATE));
        assertEquals(DELETE, mergeOperation(OperationRecord.getNoteGroupDeleteValue(1), name));
        // a pending create absorbs later updates
        assertEquals(CREATE, mergeOperation(CREATE, name));
        // two updates send the union of their fields
        assertEquals(getUpdateValue(6), mergeOperation(name, time));
        assertEquals(31, mergeOperation(15, 23));
        assertEquals(6, OperationRecord.getUpdateMask(mergeOperation(name, time)));
    }
}
