package com.jaldevel.drive.kernel.architecture.db;

/** The schema steps of a database: the step that brings it to a version, or null when none. */
public interface IUpgradable {

    IVersion getVersion(int version);
}
