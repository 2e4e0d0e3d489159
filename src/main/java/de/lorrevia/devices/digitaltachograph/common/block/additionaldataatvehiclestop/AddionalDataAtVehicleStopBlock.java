/*
 * Parses a block of additional data at vehicle stop with a small state machine: a SID byte, a TREP
 * byte, a two-byte record count, then that many 8-byte records, each decoded by
 * AdditionalDataAtVehicleStopRecord. parseData must run before getAdditionalInputStateRecords
 * returns anything. It sets the inherited dataParsed and blockData fields and returns the index
 * just past the block, so a caller can continue with the next block.
 */
package de.lorrevia.devices.digitaltachograph.common.block.additionaldataatvehiclestop;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.additionaldataatvehiclestop.datablock.AdditionalDataAtVehicleStopRecord;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;

import java.util.ArrayList;

public class AddionalDataAtVehicleStopBlock extends CommonBlockData {

    private final static int MIN_EXPECTED_DATASIZE = 4;
    private final static int SID  = 118;    // SID 0x76
    private final static int TREP = 24;

    private final static int ID_VU_NO_OF_ADDITIONAL_INPUT_RECORDS = 2;
    private final static int ID_VU_ADDITIONAL_INPUT_RECORDS       = 3;

    private final static int ID_END = 4;
    /**
     * Bytes consumed in each state, indexed by state number: SID 1, TREP 1, count 2, each record
     * 8, end 0.
     */
    private final static int[] dataLen = {1,1,2,8,0};

    private ArrayList <AdditionalDataAtVehicleStopRecord>addionalDataAtVehicleStopRecords = new ArrayList<AdditionalDataAtVehicleStopRecord>();

    /**
     * Constructor
     * @param isEUTacho true = tachograph has EU specification
     */
    public AddionalDataAtVehicleStopBlock(boolean isEUTacho) {
        super(isEUTacho);
    }

    /**
     * Example: two records take 1+1+2+2*8 = 20 bytes, so the call returns start+20, and a count of
     * zero returns start+4. Records are appended to the list and never cleared here, so a second
     * call adds to those from the first.
     */
    public int parseData(byte [] data, int start) throws ParsingException {
        int state = 0;
        int oldState = state;
        int position = start;
        int stateLoops = 1;

        dataParsed = false;

        // Four bytes is the smallest block: SID, TREP and a zero count.
        if ((data==null) || ((data.length-start) < MIN_EXPECTED_DATASIZE)) {
            throw new ParsingException("DATASIZE_MISMATCH");
        }

        // The loop also stops when position reaches the end of data, which happens right after the
        // last record when the block ends the array.
        while ((state != ID_END) && (position < data.length) ) {
            oldState = state;

            switch (state) {
                case 0:
                    if (data[position]!=SID) {
                        throw new ParsingException("WRONG_SID_FOR_OVERVIEWBLOCK");
                    } else {
                        state=1;
                    }
                    break;

                case 1:
                    if (data[position]!=TREP) {
                        throw new ParsingException("WRONG_TREP_FOR_OVERVIEWBLOCK");
                    } else {
                        state=ID_VU_NO_OF_ADDITIONAL_INPUT_RECORDS;
                    }
                    break;

                case ID_VU_NO_OF_ADDITIONAL_INPUT_RECORDS:
                    // The initial value of 1 in stateLoops is replaced here by the two-byte record
                    // count read at position.
                    stateLoops = Convert.convertUnsignedByteArrayToInt(data, position, 2);
                    state=ID_VU_ADDITIONAL_INPUT_RECORDS;
                    break;

                case ID_VU_ADDITIONAL_INPUT_RECORDS:
                    // Checks that all remaining records fit before parsing the next one; for
                    // example, with 3 records left at position 10, data must hold at least 34
                    // bytes.
                    if (position + stateLoops * dataLen[state] > data.length) {
                        throw new ParsingException("DATASIZE_MISMATCH");
                    } else {
                        // Once the count is used up, the state becomes ID_END. Because state is
                        // ID_END, the position is not advanced, so the returned index points just
                        // past the last record.
                        if (stateLoops==0) {
                            state=ID_END;
                            oldState=ID_END;
                        }
                        if (stateLoops != 0) {
                            AdditionalDataAtVehicleStopRecord addionalDataAtVehicleStopRecord = new AdditionalDataAtVehicleStopRecord();
                            addionalDataAtVehicleStopRecord.parseData(data, position);
                            addionalDataAtVehicleStopRecords.add(addionalDataAtVehicleStopRecord);
                            stateLoops--;
                        }
                    }
                    break;

                default:
                    break;
            }

            // Advances by the size of the state just handled, not the new one: after reading the
            // count it moves 2 bytes, even though the state is now the record state.
            if (state != ID_END) {
                position += dataLen[oldState];
            }
        }

        // blockData keeps a copy of exactly the bytes consumed from start. dataParsed becomes true
        // only after this, so an exception leaves it false.
        blockData = new byte[position-start];
        System.arraycopy(data,start,blockData,0,position-start);

        dataParsed = true;

        return position;
    }

    /**
     * @return array of additional input status records
     */
    public AdditionalDataAtVehicleStopRecord [] getAdditionalInputStateRecords() {
        // Copies the list into a new array, so changing the array leaves the stored list alone,
        // though the record objects are shared; before parsing, the array is empty.
        AdditionalDataAtVehicleStopRecord [] retVal = new AdditionalDataAtVehicleStopRecord[addionalDataAtVehicleStopRecords.size()];
        for (int i=0; i<retVal.length;i++) {
            retVal[i] = addionalDataAtVehicleStopRecords.get(i);
        }
        return retVal;
    }

}
