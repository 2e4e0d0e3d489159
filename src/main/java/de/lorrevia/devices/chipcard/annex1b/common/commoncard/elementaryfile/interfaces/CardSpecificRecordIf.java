package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces;

/**
 * An interface for the CardSpecificConditionRecord of the Common Card
 * Application.
 */
public interface CardSpecificRecordIf {

    /**
     * A long, wide enough for an unsigned 32-bit value.
     */
    long getEntryTime();

    int getSpecificConditionType();
}
