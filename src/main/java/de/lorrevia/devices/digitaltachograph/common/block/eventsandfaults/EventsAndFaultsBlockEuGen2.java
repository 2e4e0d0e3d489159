/*
 * Parses the second-generation EU events-and-faults layout with a ByteBuffer instead of the base
 * class's width tables. After a two-byte SID/TREP check, each group is preceded by a header read
 * through RecordArray.read, whose record count sizes the array. Each record's create method reads
 * from the buffer and advances it. The method fills the inherited counts, record arrays, signature
 * and blockData, so the base getters serve both layouts. The reads depend on running in this
 * order, because each starts where the one before left the buffer.
 */
package de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.RecordArray;
import de.lorrevia.devices.digitaltachograph.common.block.common.RecordType;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuEventRecord;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuEventRecordEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuFaultRecord;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuFaultRecordEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuOverSpeedingEventRecord;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuOverSpeedingEventRecordEuGen2;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuTimeAdjustmentRecord;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuTimeAdjustmentRecordEuGen2;

import java.nio.ByteBuffer;

public class EventsAndFaultsBlockEuGen2 extends EventsAndFaultsBlock {

    /**
     * SID and TREP are compared as one big-endian short; the value is below 32768, so the signed
     * getShort result can match it.
     */
    private static final int SID_TREP = 30243;

    public EventsAndFaultsBlockEuGen2() {
        // Passes true, so the inherited width table is the EU one, which this parseData does not
        // read.
        super( true );
    }

    @Override
    public int parseData( final byte[] data, final int offs ) throws ParsingException {
        // wrap gives a big-endian buffer over the whole array; reads begin at offs.
        final ByteBuffer bb = ByteBuffer.wrap( data );
        bb.position( offs );
        bb.mark();

        // When bytes run short, the ByteBuffer reads in this method throw BufferUnderflowException
        // rather than ParsingException.
        final int sidTrep = bb.getShort();

        if ( sidTrep != SID_TREP ) {
            throw new ParsingException( "WRONG_SID_TREP_FOR_DETAILEDSPEED" );
        }

        RecordArray record = RecordArray.read( bb, RecordType.VU_FAULT_RECORD );
        noOfVuFaults = record.getNoOfRecords();

        vuFaultRecords = new VuFaultRecord[noOfVuFaults];

        for ( int i = 0; i < noOfVuFaults; i++ ) {
            vuFaultRecords[i] = VuFaultRecordEuGen2.create( bb );
        }

        record = RecordArray.read( bb, RecordType.VU_EVENT_RECORD );
        noOfVuEvents = record.getNoOfRecords();

        vuEventRecords = new VuEventRecord[noOfVuEvents];

        for ( int i = 0; i < noOfVuEvents; i++ ) {
            vuEventRecords[i] = VuEventRecordEuGen2.create( bb );
        }

        // The control data header is read only to move past it. The masks keep the two 4-byte
        // times and the count unsigned, so an int of -1 becomes 4294967295.
        RecordArray.read( bb, RecordType.VU_OVER_SPEEDING_CONTROL_DATA );
        lastOverspeedControlTime = bb.getInt() & 0xffffffffL;
        firstOverspeedSince = bb.getInt() & 0xffffffffL;
        numberofOverspeedSince = bb.get() & 0xff;

        record = RecordArray.read( bb, RecordType.VU_OVER_SPEEDING_EVENT_RECORD );
        noOfVuOverspeedingEvents = record.getNoOfRecords();

        vuOverspeedingEventRecords = new VuOverSpeedingEventRecord[noOfVuOverspeedingEvents];

        for ( int i = 0; i < noOfVuOverspeedingEvents; i++ ) {
            vuOverspeedingEventRecords[i] = VuOverSpeedingEventRecordEuGen2.create( bb );
        }

        record = RecordArray.read( bb, RecordType.VU_TIME_ADJUSTMENT_RECORD );
        noOfVuTimeAdjRecords = record.getNoOfRecords();

        vuTimeAdjustmentRecords = new VuTimeAdjustmentRecord[noOfVuTimeAdjRecords];

        for ( int i = 0; i < noOfVuTimeAdjRecords; i++ ) {
            vuTimeAdjustmentRecords[i] = VuTimeAdjustmentRecordEuGen2.create( bb );
        }

        // The signature length comes from the header's record size.
        record = RecordArray.read( bb, RecordType.SIGNATURE );
        signature = new byte[record.getRecordSize()];
        bb.get( signature );

        // Rereads the bytes from offs up to the current position into blockData; the get leaves
        // the position at the block end, which is the returned offset.
        blockData = new byte[bb.position() - offs];
        bb.position( offs );
        bb.get( blockData );

        dataParsed = true;

        return bb.position();
    }

}
