package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces;

/**
 * An interface for the CardEventFaultRecords of the Common Card Application.
 */
public interface CardEventFaultRecordIf {

    int getEventFaultType();

    /**
     * Times are long, wide enough for unsigned 32-bit values.
     */
    long getEventFaultBeginTime();

    long getEventFaultEndTime();

    int getVehicleRegistrationNation();

    String getVehicleRegistrationNumber();
}
