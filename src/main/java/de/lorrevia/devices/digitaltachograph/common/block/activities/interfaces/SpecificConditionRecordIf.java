package de.lorrevia.devices.digitaltachograph.common.block.activities.interfaces;

/**
 * SpecificConditionRecord interface
 *
 */
public interface SpecificConditionRecordIf {

    /**
     * Get the entryTime
     * @return readable date and time as long
     */
    public long getEntryTime();


    /**
     * Get specificConditionType
     * @return type of specific condition
     */
    public int getSpecificConditionType();
}
