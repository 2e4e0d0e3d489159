package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardVehicleRecordEuGen2;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardVehicleRecordIf;

import java.nio.ByteBuffer;

/**
 * Generation 2 variant of the driver card elementary file of the vehicles the
 * driver has used. Each record takes 48 bytes.
 */
public class EfVehicleUsedEuGen2 extends EfVehicleUsed {
	
	/**
	 * 199 = 7 + 48 * 4, used until setMultiplier runs.
	 */
	private static final int DATALEN_MIN = 199;

    public EfVehicleUsedEuGen2() {
    	super();
    	datalen = DATALEN_MIN;
    }
    
    /**
     * Same layout as the base class with 48-byte records. Without this override the size check
     * would assume 31 bytes.
     */
    @Override
    protected void setMultiplier(int multiplier) {
    	this.multiplier = multiplier;
    	datalen = 7 + 48 * multiplier;
    }
    
    @Override
    protected CardVehicleRecordIf getVehicleRecord(ByteBuffer bb) throws ParsingException{
    	return CardVehicleRecordEuGen2.create(bb);
    }
    
}
