package com.cyviren.compass.log;

/**
 * Builds the report line of a log record and clears the stored record once it has been reported.
 *
 * @param <D> the log record type
 */
public interface ILogGenerator<D> {

    /** The parameter string to report for the record, or null when there is nothing to report. */
    String generate(D log);

    /** Drops the stored data of the record when its result says it is done. */
    void clear(D log);
}
