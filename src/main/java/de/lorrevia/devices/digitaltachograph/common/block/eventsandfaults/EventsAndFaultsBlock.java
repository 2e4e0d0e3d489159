/*
 * Parses an events-and-faults block from a byte array with a state machine over fixed-width
 * fields. The fields are the SID and TREP bytes, then four count-prefixed record groups (faults,
 * events, overspeeding events, time adjustments), with three overspeed control fields between the
 * second and third group, and finally a signature. The constructor's tachograph flag picks one of
 * two width tables, which differ only in the signature entry. parseData fills the protected counts
 * and record arrays that the getters return; on success it copies the consumed bytes into
 * blockData and sets dataParsed. The Gen2 subclass overrides parseData and fills the same fields.
 */
package de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuEventRecord;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuFaultRecord;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuOverSpeedingEventRecord;
import de.lorrevia.devices.digitaltachograph.common.block.eventsandfaults.blockparts.VuTimeAdjustmentRecord;

public class EventsAndFaultsBlock extends CommonBlockData {

    // Block header values
    private static final int MIN_EXPECTED_DATASIZE = 141;
    /**
     * Expected first byte; parseData compares it with the signed byte value, which can match
     * because 118 is below 128.
     */
    private static final int SID = 118;
    /**
     * Expected second byte, checked right after the SID.
     */
    private static final int TREP = 3;

    /**
     * State numbers double as indexes into the width tables, so every ID must equal the position
     * of its width entry; states 0 and 1 are SID and TREP.
     */
    private static final int ID_NO_OF_VU_FAULTS = 2;
    private static final int ID_VU_FAULTS = 3;

    private static final int ID_NO_OF_VU_EVENTS = 4;
    private static final int ID_VU_EVENTS = 5;

    private static final int ID_LAST_OVERSPEED_CONTROL_TIME = 6;
    private static final int ID_FIRST_OVERSPEED_SINCE = 7;
    private static final int ID_NUMBER_OF_OVERSPEED_SINCE = 8;
    private static final int ID_NO_OF_VU_OVERSPEEDING_EVENTS = 9;
    private static final int ID_FU_OVERSPEEDING_EVENTS = 10;

    private static final int ID_NO_OF_VU_TIME_ADJ = 11;
    private static final int ID_VU_TIME_ADJ = 12;
    private static final int ID_SIGNATURE = 13;
    /**
     * Terminal state; its width entry is 0, so using it as oldState advances pos by nothing.
     */
    private static final int ID_END = 14;

    /**
     * Byte widths per state. A record-group entry is the size of one record, which parseData
     * multiplies by the records left, and the closing 0 is the ID_END width.
     */
    private static final int[] dataLen_EU =
        {   1, // SID
            1, // TREP
            1, // NoOfVuFaults
            82, // VuFaultsRecords
            1, // NoOfVuEvents
            83, // VuEventsRecords
            4, // LastOverspeedControlTime
            4, // FirstOverspeedSince
            1, // NoOfOverspeedEvents
            1, // NoOfVuOverspeedingEvents
            31, // VuOverspeedingEvents
            1, // NoOfVuTimeAdj
            98, // VUTimeAdjustmentRecords
            128, // Signature
            0
        };

    /**
     * Same widths as the EU table except the last data entry, which is 102 bytes instead of 128.
     */
    private static final int[] dataLen_RUS =
        {   1, // SID
            1, // TREP
            1, // NoOfVuFaults
            82, // VuFaultsRecords
            1, // NoOfVuEvents
            83, // VuEventsRecords
            4, // LastOverspeedControlTime
            4, // FirstOverspeedSince
            1, // NoOfOverspeedEvents
            1, // NoOfVuOverspeedingEvents
            31, // VuOverspeedingEvents
            1, // NoOfVuTimeAdj
            98, // VUTimeAdjustmentRecords
            102, // NCM data and signature
            0
        };

    /**
     * Width table set in the constructor from the tachograph flag; parseData reads it for every
     * size check and every position step.
     */
    private int[] dataLen;

    /**
     * Counts as read from the data, 0 until parseData reaches them; each equals the length of its
     * record array.
     */
    protected int noOfVuFaults = 0;
    protected int noOfVuEvents = 0;
    protected long lastOverspeedControlTime = 0;
    protected long firstOverspeedSince = 0;
    protected int numberofOverspeedSince = 0;
    protected int noOfVuOverspeedingEvents = 0;
    protected int noOfVuTimeAdjRecords = 0;

    /**
     * Null until parseData reaches the group; the getters return an empty array in that case.
     */
    protected VuFaultRecord[] vuFaultRecords;
    protected VuEventRecord[] vuEventRecords;
    protected VuOverSpeedingEventRecord[] vuOverspeedingEventRecords;
    protected VuTimeAdjustmentRecord[] vuTimeAdjustmentRecords;

    /**
     * @param isEUTacho
     */
    public EventsAndFaultsBlock( boolean isEUTacho
     ) {
        super( isEUTacho );
        // Picks the width table once, so the signature width that parseData checks is fixed for
        // this instance.
        if ( isEUTacho ) {
            dataLen = copyToDataLen( dataLen_EU );
        }

        else {
            dataLen = copyToDataLen( dataLen_RUS );
        }
    }

    /**
     * @param valueId ID of Value which will be checked.
     * @param value Value in long data type representation.
     * @throws ParsingException
     */
    private void checkBoundaries( int valueId, long value ) throws ParsingException {
        // Only the time adjustment count has a range, 0 to 6, so a value of 7 throws; any other ID
        // passes unchecked.
        if ( valueId == ID_NO_OF_VU_TIME_ADJ ) {
            if ( value < 0 || value > 6 ) {
                throw new ParsingException( "VALUE_NOOFVUTIMEADJ_OUT_OF_RANGE" );
            }
        }
    }

    /**
     * @return long firstOverspeedSince
     */
    public long getFirstOverspeedSince() {
        return firstOverspeedSince;
    }

    /**
     * @return long lastOverspeedControlTime
     */
    public long getLastOverspeedControlTime() {
        return lastOverspeedControlTime;
    }

    /**
     * @return int numberofOverspeedSince
     */
    public int getNumberOfOverspeedSince() {
        return numberofOverspeedSince;
    }

    /**
     * @return VuEventRecord[] vuEventBlocks
     */
    public VuEventRecord[] getVuEventRecords() {
        // Once parsed, the stored array itself is returned, so callers share it; before that, an
        // empty array lets them loop without a null check.
        VuEventRecord[] retVal;

        if ( vuEventRecords != null ) {
            retVal = vuEventRecords;
        } else {
            retVal = new VuEventRecord[0];
        }

        return retVal;
    }

    /**
     * @return VuFaultRecord[] vuFaultBlocks
     */
    public VuFaultRecord[] getVuFaultRecords() {
        VuFaultRecord[] retVal;

        if ( vuFaultRecords != null ) {
            retVal = vuFaultRecords;
        } else {

            retVal = new VuFaultRecord[0];
        }

        return retVal;
    }

    /**
     * @return VuOverSpeedingEventRecord[] vuOverspeedingEventBlocks
     */
    public VuOverSpeedingEventRecord[] getVuOverSpeedingEventRecords() {
        VuOverSpeedingEventRecord[] retVal;

        if ( vuOverspeedingEventRecords != null ) {
            retVal = vuOverspeedingEventRecords;
        } else {
            retVal = new VuOverSpeedingEventRecord[0];
        }

        return retVal;
    }

    /**
     * @return VuTimeAdjustmentRecord[] vuTimeAdjustmentBlocks
     */
    public VuTimeAdjustmentRecord[] getVuTimeAdjustmentRecords() {
        VuTimeAdjustmentRecord[] retVal;

        if ( vuTimeAdjustmentRecords != null ) {
            retVal = vuTimeAdjustmentRecords;
        } else {
            retVal = new VuTimeAdjustmentRecord[0];
        }
        return retVal;
    }

    /**
     * Parses from pos and returns the offset just after the signature. The consumed bytes go to
     * this.blockData, and dataParsed is set only when no exception was thrown. Data that ends
     * before ID_END throws.
     */
    public int parseData( byte[] blockData, int pos ) throws ParsingException {
        // Current state, which is also the index of the width the size check uses.
        int state = 0;
        // State whose width is added to pos at the bottom of the loop; the record and signature
        // cases set it to ID_END so that pos advances by zero.
        int oldState = state;
        // Block start, kept so the consumed span can be copied at the end.
        int start = pos;
        // ctr starts at 1 so the size check for the one-byte header states tests one field. After
        // a count is read, ctr holds the number of records still to parse, and it is 1 again for
        // the fields after the records.
        int ctr = 1;
        // Cleared first so that any exception leaves the block marked unparsed.
        dataParsed = false;
        // Checks the whole array length, not the bytes left after pos, so a later start can pass
        // here and still fail in the per-state check.
        if ( blockData == null || blockData.length < MIN_EXPECTED_DATASIZE ) {
            throw new ParsingException( "DATASIZE_MISMATCH" );
        }

        // Running out of bytes before ID_END leaves the loop with state short of ID_END, which
        // throws below.
        while ( ( state != ID_END ) && ( pos < blockData.length ) ) {
            oldState = state;
            // Multiplying by ctr makes a record state check that all remaining records fit. For
            // example, 3 faults at 82 bytes need 246 bytes from pos.
            if ( pos + ( ctr * dataLen[state] ) > blockData.length ) {
                throw new ParsingException( "DATASIZE_MISMATCH" );
            }
            // Each case reads at pos and sets the next state; pos moves afterwards by the width of
            // the state just handled.
            switch ( state ) {
                case 0: // SID
                    if ( blockData[pos] == SID ) {
                        state = 1;
                    } else {
                        throw new ParsingException( "WRONG_SID_FOR_EVENTS_AND_FAULTS_BLOCK" );
                    }
                    break;
                case 1: // TREP
                    if ( blockData[pos] == TREP ) {
                        state = ID_NO_OF_VU_FAULTS;
                    } else {
                        throw new ParsingException( "WRONG_TREP_FOR_EVENTS_AND_FAULTS_BLOCK" );
                    }
                    break;
                case ID_NO_OF_VU_FAULTS:
                    // One-byte count, so 0 to 255 records, and from here ctr counts the records
                    // still to parse. With a count of 0, ctr times the record width is 0, so the
                    // next size check passes even when no record bytes remain.
                    ctr = Convert.convertUnsignedByteArrayToInt( blockData, pos, dataLen[state] );
                    noOfVuFaults = ctr;
                    vuFaultRecords = new VuFaultRecord[noOfVuFaults];
                    state = ID_VU_FAULTS;
                    break;
                case ID_VU_FAULTS:
                    if ( ctr != 0 ) {
                        // noOfVuFaults minus ctr fills the array from index 0 upward: with 3
                        // faults, ctr goes 3, 2, 1 and gives indexes 0, 1, 2. Each record parses
                        // at pos, and pos then moves by the table's 82-byte width.
                        vuFaultRecords[noOfVuFaults - ctr] = new VuFaultRecord();
                        vuFaultRecords[noOfVuFaults - ctr].parseData( blockData, pos );
                        ctr--;
                    } else {
                        // no records: consume no bytes
                        oldState = ID_END;
                    }
                    // After the last record, or at once when there were none, ctr returns to 1 so
                    // the following single-field states check one width.
                    if ( ctr == 0 ) {
                        ctr = 1;
                        state = ID_NO_OF_VU_EVENTS;
                    }
                    break;
                case ID_NO_OF_VU_EVENTS:
                    ctr = Convert.convertUnsignedByteArrayToInt( blockData, pos, dataLen[state] );
                    noOfVuEvents = ctr;
                    vuEventRecords = new VuEventRecord[noOfVuEvents];
                    state = ID_VU_EVENTS;
                    break;
                case ID_VU_EVENTS:
                    if ( ctr != 0 ) {

                        vuEventRecords[noOfVuEvents - ctr] = new VuEventRecord();
                        vuEventRecords[noOfVuEvents - ctr].parseData( blockData, pos );
                        ctr--;
                    } else {
                        oldState = ID_END;
                    }
                    if ( ctr == 0 ) {
                        ctr = 1;
                        state = ID_LAST_OVERSPEED_CONTROL_TIME;
                    }
                    break;
                case ID_LAST_OVERSPEED_CONTROL_TIME:
                    // The control fields sit between the event and overspeeding groups and are
                    // read with table widths of 4, 4 and 1 bytes.
                    lastOverspeedControlTime = Convert.convertUnsignedByteArrayToLong( blockData, pos, dataLen[state] );
                    state = ID_FIRST_OVERSPEED_SINCE;
                    break;
                case ID_FIRST_OVERSPEED_SINCE:
                    firstOverspeedSince = Convert.convertUnsignedByteArrayToLong( blockData, pos, dataLen[state] );
                    state = ID_NUMBER_OF_OVERSPEED_SINCE;
                    break;
                case ID_NUMBER_OF_OVERSPEED_SINCE:
                    numberofOverspeedSince = Convert.convertUnsignedByteArrayToInt( blockData, pos, dataLen[state] );
                    state = ID_NO_OF_VU_OVERSPEEDING_EVENTS;
                    break;
                case ID_NO_OF_VU_OVERSPEEDING_EVENTS:
                    ctr = Convert.convertUnsignedByteArrayToInt( blockData, pos, dataLen[state] );
                    noOfVuOverspeedingEvents = ctr;
                    vuOverspeedingEventRecords = new VuOverSpeedingEventRecord[noOfVuOverspeedingEvents];
                    state = ID_FU_OVERSPEEDING_EVENTS;
                    break;
                case ID_FU_OVERSPEEDING_EVENTS:
                    if ( ctr != 0 ) {
                        vuOverspeedingEventRecords[noOfVuOverspeedingEvents - ctr] = new VuOverSpeedingEventRecord();
                        vuOverspeedingEventRecords[noOfVuOverspeedingEvents - ctr].parseData( blockData, pos );
                        ctr--;
                    } else {
                        oldState = ID_END;
                    }
                    if ( ctr == 0 ) {
                        ctr = 1;
                        state = ID_NO_OF_VU_TIME_ADJ;
                    }
                    break;
                case ID_NO_OF_VU_TIME_ADJ:
                    // The range check follows the count and array assignment; with a count of 7 it
                    // throws before any time adjustment record is parsed.
                    ctr = Convert.convertUnsignedByteArrayToInt( blockData, pos, dataLen[state] );
                    noOfVuTimeAdjRecords = ctr;
                    vuTimeAdjustmentRecords = new VuTimeAdjustmentRecord[noOfVuTimeAdjRecords];
                    // Check if the value is within boundaries.
                    checkBoundaries( ID_NO_OF_VU_TIME_ADJ, ctr );
                    state = ID_VU_TIME_ADJ;
                    break;
                case ID_VU_TIME_ADJ:
                    if ( ctr != 0 ) {
                        vuTimeAdjustmentRecords[noOfVuTimeAdjRecords - ctr] = new VuTimeAdjustmentRecord();
                        vuTimeAdjustmentRecords[noOfVuTimeAdjRecords - ctr].parseData( blockData, pos );
                        ctr--;
                    } else {
                        oldState = ID_END;
                    }
                    if ( ctr == 0 ) {
                        ctr = 1;
                        state = ID_SIGNATURE;
                    }
                    break;
                case ID_SIGNATURE:
                    // The return value of storeSignature is the only step past the signature,
                    // because oldState set to ID_END makes the bottom-of-loop step zero. The size
                    // check above has already required the table's signature width of 128 or 102.
                    pos += storeSignature( blockData, pos, isEUTacho );
                    oldState = ID_END;
                    // Reaching ID_END ends the loop; the case then falls into default, which only
                    // breaks.
                    state = ID_END;
                default:
                    break;
            }
            // Advances by the width of the state just handled: after the fault count, oldState is
            // 2 and pos moves 1 byte, although state is already 3.
            pos += dataLen[oldState];
        }
        // Data that ends before the signature is incomplete.
        if ( state != ID_END ) {
            throw new ParsingException( "DATASIZE_MISMATCH" );
        }

        // Copies the bytes from start up to pos. An EU block with no records spans 15 header and
        // control bytes plus the signature step.
        this.blockData = new byte[pos - start];
        System.arraycopy( blockData, start, this.blockData, 0, pos - start );
        dataParsed = true;
        // The returned offset is where the next block starts.
        return pos;
    }
}
