/*
 * Declares read access to a detailed speed block's per-second speeds, its speed steps as a string,
 * and its begin time as a long.
 */
package de.lorrevia.devices.digitaltachograph.common.block.detailedspeed.interfaces;

public interface VuDetailedSpeedBlockIf {

    /**
     * @return int[] speedData
     */
    int[] getSpeedsPerSecond();

    String getSpeedStepsString();

    /**
     * @return TimeReal speedBlockBeginDate
     */
    long getSpeedBlockBeginDate();

}
