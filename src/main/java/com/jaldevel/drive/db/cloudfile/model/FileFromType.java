package com.jaldevel.drive.db.cloudfile.model;

/**
 * The from_type column of a cloud file: how the file came into the drive.
 */
public enum FileFromType {
    TYPE_DEFAULT(0),
    TYPE_MANUAL_UPLOAD(1),
    TYPE_AUTO_BACKUP(2),
    TYPE_REMOTE_UPLOAD(3),
    TYPE_TRANSFER_SAVE(4);

    private final int typeValue;

    FileFromType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }
}
