package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.lorrevia.devices.chipcard.common.EfCommon;

/**
 * Annex 1B, specification  Appendix 1, Chapter 3.6
 * File Control Parameter (FCP), Length of application identification.
 * Transparent file
 * EF application identification
 * YYXX00h
 * Access Conditions: 
 *   Read  free
 *   Write never       
 */

public abstract class EfApplicationIdentificationCommon extends EfCommon {
	
	/**
	 *  Setting from parameters
	 */
	
	protected int typeOfTachographCardId            = 0;
	protected int cardStructureVersion              = 0;

	/**
	 * Indexed by typeOfTachographCardId, so the order must follow that numbering. The last entry
	 * doubles as the fallback for ids past the end.
	 */
	private static final String[] CARDNAMES = 
    {
	    "RESERVED",
		"DRIVER_CARD",
		"WORKSHOP_CARD",
		"CONTROL_CARD",            
	    "COMPANY_CARD",
	    "MANUFACTURING_CARD",      
	    "VEHICLE_UNIT",
	    "MOTION_SENSOR", 
	    "RFU"
    };


    /**
     * Fields keep their 0 defaults until a subclass fills them.
     */
    protected EfApplicationIdentificationCommon()
	{	
	}

    /**
     * 2 bytes. See specification Appendix 7, Data Dictionary.
     * <br/>
     * Indicated card type, used for selectingcard application
     * <ul>
     *	 <li>0: Reserved</li>
     *	 <li>1: Driver card</li>
     *	 <li>2: Workshop card</li>
     *	 <li>3: Control card</li>
     *	 <li>4: Company card</li>
     *	 <li>5: Manufacturing card</li>
     *	 <li>6-255: RFU</li>
     * </ul>
     * @return
     */
    public int getTypeOfTachographCardId() {
		return typeOfTachographCardId;
	}
    
    /**
     * 2 bytes. Card structure version according to table in Appendix 7.9.
     * 
     * @return
     */
    public int getCardStructureVersion() {
		return cardStructureVersion;
	}
    
    /**
     * Liefert den Tachographenkartennamen als String
     * 
	 * @return
	 */
    public String getTachographCardNameId(){
    	// Ids 0 to 8 return their own entry; 9 and above return the last one. For example, id 200
    	// gives "RFU".
    	if(typeOfTachographCardId >= CARDNAMES.length) return CARDNAMES[CARDNAMES.length-1];
    	else return CARDNAMES[this.typeOfTachographCardId];
    }
    
    
}
