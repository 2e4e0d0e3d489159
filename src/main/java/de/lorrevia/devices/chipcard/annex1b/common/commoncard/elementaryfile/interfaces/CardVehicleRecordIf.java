package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces;

/**
 * An interface for the CardVehicleRecord of the Common Card Application.
 */
public interface CardVehicleRecordIf {

    int getVehicleOdometerBegin();

    int getVehicleOdometerEnd();

    long getVehicleFirstUse();

    long getVehicleLastUse();

    int getVehicleRegistrationNation();

    String getVehicleRegistrationNumber();

    /**
     * A digit string built from BCD bytes, such as "1234", not a number.
     */
    String getVuDataBlockCounter();
}
