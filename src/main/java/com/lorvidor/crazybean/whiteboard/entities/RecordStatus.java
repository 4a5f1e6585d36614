package com.lorvidor.crazybean.whiteboard.entities;

/*
====================================================================================================
 Description:
 used to define the record current state
 // recording: recording
 // stoped: stoped
 // pause : pause
 ====================================================================================================
 */
public enum RecordStatus {

    /**
     * Constant names are the persisted or compared identity; renaming or reordering changes name()
     * and ordinal().
     */
    recording,
    stoped,
    pause
}
