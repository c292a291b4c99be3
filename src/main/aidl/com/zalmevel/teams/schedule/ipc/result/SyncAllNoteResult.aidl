package com.zalmevel.teams.schedule.ipc.result;

parcelable SyncAllNoteResult;
