/*
 * Builds, splits and merges the long operation codes that NoteRepository stores on notes and
 * groups, shifting by three bits between mask and type.
 */
package com.zalmevel.teams.schedule.db;

public class OperationRecord {
  public int operation;
  public long mask;


  public static final int CREATE = 0x03;
  public static final int UPDATE = 0x07;
  public static final int DELETE = 0x05;

  // The low 3 bits hold the operation type, the higher bits hold the update mask.
  public static long mergeOperation(long oldOpt, long newOpt) {
    if (oldOpt == 0) {
      return newOpt;
    }
    if (newOpt == 0) {
      return 0;
    }
    if (getOperation(newOpt) == DELETE || getOperation(oldOpt) == DELETE) {
      return DELETE;
    } else if (getOperation(oldOpt) == CREATE) {
      return CREATE;
    } else {
      return getUpdateValue(getUpdateMask(oldOpt) | getUpdateMask(newOpt));
    }
  }

  public static long getOperation(long opt) {
    return opt & 7;
  }

  public static long getUpdateValue(long mask) {
    return (mask << 3) | UPDATE;
  }

  public static long getUpdateMask(long opt) {
    return opt >> 3;
  }

  public static long getNoteGroupDeleteFlag(long opt) {
    return opt >> 3;
  }

  public static long getNoteGroupDeleteValue(long mask) {
    return (mask << 3) | DELETE;
  }
}
