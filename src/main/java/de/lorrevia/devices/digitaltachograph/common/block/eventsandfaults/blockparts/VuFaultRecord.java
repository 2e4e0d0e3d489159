/*
 * Fault records reuse the inherited 82-byte event/fault parsing and getters unchanged.
 */
package de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts;

public class VuFaultRecord extends EventsAndFaults {

}
