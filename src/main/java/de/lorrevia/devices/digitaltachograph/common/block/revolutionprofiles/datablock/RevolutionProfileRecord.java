package de.lorrevia.devices.digitaltachograph.common.block.revolutionprofiles.datablock;

import de.lorrevia.devices.digitaltachograph.common.block.speedprofiles.datablock.SpeedProfileRecord;

/**
 * One 58-byte revolution profile record, laid out like a speed profile record: card
 * identification 18, card insertion time 4, card withdrawal time 4, sixteen 2-byte zones.
 */
public class RevolutionProfileRecord extends SpeedProfileRecord {
}
