/*
 * Parses a first-generation digital tachograph overview block (SID 0x76, TREP 0x01) and holds its
 * values: certificates, vehicle identification and registration, downloadable period, card data,
 * company locks, control activities and signature. internalParseData is a state machine: each
 * state id indexes dataLen for its field width, reads that field, sets the next state and advances
 * the position, except the lock and control states, which parse variable-count records themselves.
 * The bytes consumed are kept in blockData, which getSignatureData slices. getActivityAssignments
 * and getCompanyLocks read companyLocks, so they need a completed parse.
 */
package de.lorrevia.devices.digitaltachograph.common.block.overview;

import de.epsilon.tools.conversion.Convert;
import de.epsilon.tools.conversion.ISO8859;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.digitaltachograph.common.block.common.CommonBlockData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OverviewBlock extends CommonBlockData {
    // member variables
    protected static final int SID = 0x76;
    protected static final int TREP_EU = 0x01;

    /**
     * Each id is both a parser state and an index into dataLen, so adding or moving a field means
     * changing the id and its dataLen entry together.
     */
    protected static final int ID_MEMBERSTATE_CERTIFICATE = 2;
    protected static final int ID_VU_CERTIFICATE = 3;
    protected static final int ID_VIN = 4;
    protected static final int ID_VRN_NATION = 5;
    protected static final int ID_VRN_CODEPAGE = 6;
    protected static final int ID_VRN = 7;
    protected static final int ID_CURRENT_DATE_AND_TIME = 8;
    protected static final int ID_MIN_DOWNLOADABLE_PERIOD = 9;
    protected static final int ID_MAX_DOWNLOADABLE_PERIOD = 10;
    protected static final int ID_CARD_SLOT_STATUS = 11;
    protected static final int ID_DOWNLOADING_TIME = 12;
    protected static final int ID_CARD_TYPE = 13;
    protected static final int ID_CARD_ISSUING_STATE = 14;
    protected static final int ID_CARD_DRIVER_IDENTIFICATION = 15;
    protected static final int ID_CARD_REPLACEMENT_INDEX = 16;
    protected static final int ID_CARD_RENEWAL_INDEX = 17;
    protected static final int ID_WORKSHOP_OR_COMPANY_NAME_CODEPAGE = 18;
    protected static final int ID_WORKSHOP_OR_COMPANY_NAME = 19;
    
    protected static final int ID_NO_OF_COMPANY_LOCKS = 20;
    protected static final int ID_COMPANY_LOCK = 21;

    protected static final int ID_NO_OF_CONTROLS = 22;
    protected static final int ID_CONTROLS = 23;

    protected static final int ID_SIGNATURE = 24;
    /**
     * Its dataLen entry is 0, so once the signature is stored the final position step adds nothing
     * and the loop exits.
     */
    protected static final int ID_END = 25;

    //field lengths indexed by the state ids above (synchron with the above!!!)
    protected int[] dataLen = new int[] {
            1, 1, //SID, TREP
            194, //MemberStateCertificate
            194, //VUCertificate
            17, //VIN
            1, 1, 13, //VRN nation, codepage, VRN
            4, // current date time
            4, 4, //DOWNLOAD_PERIOD min, max
            1, //CARDSLOT_STATUS
            4, //DOWNLOADING_TIME
            1, // cardtype
            1, // card issuing state
            14, // DriverIdentification
            1, // Replacement Index
            1, // renewal index
            1, // company name codepage
            35, // company name
            1, // number of company locks
            98, // company lock
            1, // number of controls
            31, // control activity
            128, // signature
            0  // end
    };
    /**
     * 621 is the sum of the dataLen widths from the member state certificate through the signature
     * with zero company locks and zero controls: every fixed field except the SID and TREP bytes.
     */
    static final protected int MIN_EXPECTED_DATASIZE = 621;
    
    /**
     * Both certificate sizes become 194 once parsed; getSignatureData uses them to skip the
     * certificates.
     */
    protected int memberStateCertificateSize = 0;
    protected byte[] memberStateCertificate  = new byte[0];;
    protected byte[] vuCertificate  = new byte[0];
    protected int vuCertificateSize  = 0;
    protected String vin = "";
    protected int vrnNation=0;
    protected int vrnCodePage=0;
    protected String vrn="";
    protected long currentDateTime = 0;
    protected long minDownloadablePeriod = 0;
    protected long maxDownloadablePeriod = 0;
    protected int cardSlotStatus = 0;
    protected long downloadingTime = 0;
    protected int cardType = 0;
    protected int cardIssuingState = 0;
    protected String cardDriverIdentification = "";
    /**
     * 0x20 is a space, the value kept until a parse reads the real index.
     */
    protected char cardReplacementIndex = 0x20;
    protected char cardRenewalIndex = 0x20;
    protected String companyName = "";
    protected int companyNameCodepage = 0;
    
    protected int numberOfCompanyLocks = 0;
    /**
     * Stays null until the company-lock count is parsed.
     */
    protected ArrayList<CompanyLock> companyLocks;

    protected int numberOfControls = 0;
    /**
     * True when certificateIsZero finds both certificates all zero bytes.
     */
    protected boolean newRus = false;
    /**
     * Filled from the last index down, so index 0 holds the last control record in the data.
     */
    protected ControlActivity controlActivities[];
    

    /**
     * Sets no field values; isEUTacho goes to the superclass and is later passed to
     * storeSignature.
     */
    public OverviewBlock(boolean isEUTacho) {
    	super(isEUTacho);
    }
    
    /**
     * Builds a block from known values without parsing bytes, so companyLocks and
     * controlActivities stay null and blockData is not filled here.
     */
    public OverviewBlock(String vin, int vrnCodepage, String vrn, long currentDateTime, long minDownloadablePeriod, long maxDownloadablePeriod, long downloadingTime, boolean isEUTacho) {
    	super(isEUTacho);
    	this.vin = vin;
    	this.vrnCodePage = vrnCodepage;
    	this.vrn = vrn;
    	this.currentDateTime = currentDateTime;
    	this.minDownloadablePeriod = minDownloadablePeriod;
    	this.maxDownloadablePeriod = maxDownloadablePeriod;
    	this.downloadingTime = downloadingTime;
    }
    

    /**
     * Only the control and company-lock counts are checked, each against the inclusive range 0 to
     * 20; any other id passes without a check.
     */
    protected void  checkBoundaries(int valueId, long value) throws ParsingException
    {
    	switch (valueId) 
    	{
			case ID_NO_OF_CONTROLS:
				if (!(value >= 0 && value <= 20))
					throw new ParsingException("VALUE_NOOFCONTROLS_OUT_OF_RANGE");
				break;
			case ID_NO_OF_COMPANY_LOCKS:
				if (!(value >= 0 && value <= 20))
					throw new ParsingException("VALUE_NOOFCOMPANYLOCKS_OUT_OF_RANGE");
				break;
    	}
    }


    /**
     * This function fills gaps between company locks to receive a full list of the complete activity assignnments
     * 
     * @return the company locks together with entries for the gaps between them.
     */    
    public CompanyLock[] getActivityAssignments()
    {
        CompanyLock myCompanyLock = null;
        List<CompanyLock> completeRangeList = new ArrayList<CompanyLock>();

        long start = getMinDownloadablePeriod();
        long end = getMaxDownloadablePeriod(); 
        
        // Sorts companyLocks in place by CompanyLock's natural order, so a later getCompanyLocks
        // call returns the sorted order; a null list, as left by the value constructor, throws
        // here, outside the try.
        Collections.sort(companyLocks);

        int i = 0;
        
        
        // Stops once start reaches end, so locks after that point are left out of the result.
        while (start < end && i < companyLocks.size())
        { 
        	myCompanyLock = companyLocks.get(i);  	
        	// Gaps of 60000 units or less are absorbed. Example: start 0, lock in at 100000, out
        	// at 500000: 60000 < 100000, so an unnamed entry 0..99999 is added, then the lock, and
        	// start becomes 500000.
        	if ((start + (60*1000)) < myCompanyLock.getLockInTime())
        	{
        		//** we found a hole*/
        		completeRangeList.add(new CompanyLock("", start,(myCompanyLock.getLockInTime()-1)));
        	}			
        	// The next gap is measured from this lock's out time, so overlapping locks yield no
        	// gap entry.
        	start = myCompanyLock.getLockOutTime();
        	completeRangeList.add(myCompanyLock);
            i++;		      
        }
        
        //add last block
        try {
        	// Covers the tail: in the example, with end 900000, an unnamed entry 500000..900000 is
        	// appended.
        	if ((start < end))
            	completeRangeList.add(new CompanyLock("", start,(end)));	
        	
        	CompanyLock[] retVal = new CompanyLock[completeRangeList.size()];
        	for (i = 0;i < completeRangeList.size(); i++)
        		retVal[i] = completeRangeList.get(i);

        	return retVal;

        }
        catch(Exception ex)
        {
        	// Any failure while building the array is printed and the method returns null instead
        	// of throwing.
        	ex.printStackTrace();
        	return null;
        }
    }


    /**
     * @return cardDriverIdentification. max 14 characters
     */
    public String getCardDriverIdentification() {
        return cardDriverIdentification;
    }

    /**
     * @return cardIssuingState
     */
    public int getCardIssuingState() {
        return cardIssuingState;
    }

    /**
     * @return cardRenewalIndex
     */
    public char getCardRenewalIndex() {
        return cardRenewalIndex;
    }

    /**
     * @return cardReplacementIndex
     */
    public char getCardReplacementIndex() {
        return cardReplacementIndex;
    }

    /**
     * @return cardSlotStatus
     */
    public int getCardSlotStatus() {
        return cardSlotStatus;
    }

    /**
     * @return cardType
     */
    public int getCardType() {
        return cardType;
    }

    /**
     * @return the companyLock data
     */
    public CompanyLock[] getCompanyLocks() {
    	// Copies the list into a new array, so callers cannot add to or remove from the stored
    	// list.
    	CompanyLock compLocks[] = new CompanyLock[companyLocks.size()];
    	for (int i = 0; i < compLocks.length; i++)
    		compLocks[i] = companyLocks.get(i);
        return compLocks;
    }

    /**
     * @return companyName from company lock data. max 35 characters
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * @return the controlActivities data
     */
    public ControlActivity[] getControlActivities() {
        return controlActivities;
    }

    /**
     * @return currentDateTime in UTC
     */
    public long getCurrentDateTime() {
        return currentDateTime;
    }

    /**
     * @return downloadingTime in UTC
     */
    public long getDownloadingTime() {
        return downloadingTime;
    }

    /**
     * @return maxDownloadablePeriod in UTC
     */
    public long getMaxDownloadablePeriod() {
        return maxDownloadablePeriod;
    }

    public byte[] getMemberStateCertificate()
    {
        return memberStateCertificate;
    }

    public int getMemberStateCertificateSize() 
    {
        return memberStateCertificateSize;
    }

    /**
     * @return minDownloadablePeriod in UTC
     */
    public long getMinDownloadablePeriod() {
        return minDownloadablePeriod;
    }

    /**
     * @return noOfCompanyLocks
     */
    public int getNumberOfCompanyLocks() {
        return numberOfCompanyLocks;
    }

    /**
     * @return numberOfControls
     */
    public int getNumberOfControls() {
        return numberOfControls;
    }

    @Override
    public byte[] getSignature()
    {
        return signature;
    }

    public String getVin() 
    {
    	// The no-argument form always applies the trailing-whitespace handling and trim.
    	return getVin(true);
    }
    
    /**
     * @return vin. max 17 Bytes.
     */
    public String getVin(boolean removeEndingWhitspaces) {
        String retVal = "";
        if (removeEndingWhitspaces) {
            // The VIN is stored untrimmed, so trimming happens only on request here.
            retVal = (removeEndingWhitspaces(vin)).trim();
        } else {
            retVal = vin;
        }
        return retVal;
    }

    public String getVrn() 
    {
    	return getVrn(true);
    }

    /**
     * @return vrn. max 13 Bytes
     */
    public String getVrn(boolean removeEndingWhitspaces) 
    {
        String retVal = "";
        if (removeEndingWhitspaces) {
            // Same handling as getVin; the raw VRN stays available with false.
            retVal = (removeEndingWhitspaces(vrn)).trim();
        } else {
            retVal = vrn;
        }
        return retVal;
    }

    /**
     * @return vrnCodePage
     */
    public int getVrnCodePage() {
        return vrnCodePage;
    }

    /**
     * @return vrnNation
     */
    public int getVrnNation() {
        return vrnNation;
    }

    public byte[] getVuCertificate() 
    {
        return vuCertificate;
    }

    public int getVuCertificateSize() {
        return vuCertificateSize;
    }

    public boolean isNewRussia() {
        return newRus;
    }

    public int parseData(byte[] data, int start) throws ParsingException {
        // Checks the whole array length, not the bytes after start, against the minimum fixed
        // size.
        if(data == null ||data.length < MIN_EXPECTED_DATASIZE){
            throw new ParsingException("DATASIZE_MISMATCH");
        }
        return internalParseData(data, start, 0);
    }

    private boolean certificateIsZero()
    {
    	boolean ret = true;
    	// Both arrays must hold at least 194 bytes; the parser allocates exactly 194 for each
    	// before calling this.
    	for (int chk=0;chk<194;chk++)
	   	{
	   		if (!(this.memberStateCertificate[chk] == 0 && this.vuCertificate[chk] == 0))
	   		{
	   			ret = false;
	   			break;
	   		}
	   	}
    	return ret;
    }
   
    
    
    /**
     * Walks the fields in the fixed order set by each case; after the switch the position grows by
     * dataLen[oldState], so states that move the position themselves set oldState to ID_END to add
     * 0. Returns the index just past the block.
     */
    protected int internalParseData(byte[] data, int start, int state) throws ParsingException {
        int oldState = state;
        int position = start;
        int retVal = 0;
        int stateLoops=0;

        // Stays false if any state throws, so a failed parse never looks complete.
        dataParsed = false;
        
        while ((state != ID_END) && (position < data.length)) 
        {
            oldState = state;
 
            // Every field must fit in the array before it is read; a truncated block raises
            // DATASIZE_MISMATCH instead of an index error.
            if (position + dataLen[state] > data.length) {
                throw new ParsingException("DATASIZE_MISMATCH");
            }
            
            switch (state) {

                case 0: {
                    // SID
                    if (data[position] != SID) {
                        throw new ParsingException("WRONG_SID_FOR_OVERVIEWBLOCK");
                    }
                    state = 1;
                    break;
                }
                case 1:
                {
                	//EU TACHO
                    int trep = Convert.convertUnsignedByteToInt(data[position]);
                    // The byte is read unsigned, so only exactly 0x01 passes.
                    if (trep != TREP_EU) {
                        throw new ParsingException("WRONG_TREP_FOR_OVERVIEWBLOCK");
                    }
                    state = ID_MEMBERSTATE_CERTIFICATE;
                    break;
                }
                case ID_MEMBERSTATE_CERTIFICATE: {
                    this.memberStateCertificateSize = dataLen[ID_MEMBERSTATE_CERTIFICATE];
                    this.memberStateCertificate = new byte[dataLen[ID_MEMBERSTATE_CERTIFICATE]];
                    System.arraycopy(data, position, this.memberStateCertificate , 0, dataLen[ID_MEMBERSTATE_CERTIFICATE]);
                   	state = ID_VU_CERTIFICATE;
                    break;
                }
                case ID_VU_CERTIFICATE: {
	                this.vuCertificateSize = dataLen[ID_VU_CERTIFICATE];
	                this.vuCertificate  = new byte[dataLen[ID_VU_CERTIFICATE]];
	                System.arraycopy(data, position, vuCertificate , 0, dataLen[ID_VU_CERTIFICATE]);
                    
	                // Runs after both certificates are copied, because certificateIsZero reads
	                // both arrays.
	                this.newRus = certificateIsZero();
                    state = ID_VIN;
                    break;
                }
                
 

                // Decoded with the platform default charset, unlike the VRN and company name,
                // which use their code page bytes.
                case ID_VIN:
                {
                    /*
                     * VIN is kept untrimmed
                     */
                    this.vin = new String(data, position, dataLen[ID_VIN]);
                    state = ID_VRN_NATION;
                    break;
                }
                case ID_VRN_NATION: {
                    this.vrnNation = Convert.convertUnsignedByteToInt(data[position]);
                    state = ID_VRN_CODEPAGE;
                    break;
                }

                case ID_VRN_CODEPAGE: {
                    this.vrnCodePage = Convert.convertUnsignedByteToInt(data[position]);
                    state = ID_VRN;
                    break;
                }

                case ID_VRN: {

                    try {
                        // Uses the code page read in the preceding state, so the VRN_CODEPAGE
                        // state must stay before this one.
                        this.vrn = ISO8859.getStringCP(data, position, dataLen[ID_VRN], (byte)vrnCodePage);
                    } catch (Exception ex) {                        
                        throw new ParsingException("DTCO_PARSING_ERR_CP");
                    }
                    state = ID_CURRENT_DATE_AND_TIME;
                    break;
                }

                case ID_CURRENT_DATE_AND_TIME: {
                    this.currentDateTime = Convert.convertUnsignedByteArrayToLong(data, position, dataLen[ID_CURRENT_DATE_AND_TIME]);
                    state = ID_MIN_DOWNLOADABLE_PERIOD;
                    break;
                }
                case ID_MIN_DOWNLOADABLE_PERIOD: {
                    this.minDownloadablePeriod = Convert.convertUnsignedByteArrayToLong(data, position, dataLen[ID_MIN_DOWNLOADABLE_PERIOD]);
                    state = ID_MAX_DOWNLOADABLE_PERIOD;
                    break;
                }
                case ID_MAX_DOWNLOADABLE_PERIOD: {
                    this.maxDownloadablePeriod = Convert.convertUnsignedByteArrayToLong(data, position, dataLen[ID_MIN_DOWNLOADABLE_PERIOD]);
                    state = ID_CARD_SLOT_STATUS;
                    break;
                }
                case ID_CARD_SLOT_STATUS: {
                    this.cardSlotStatus = Convert.convertUnsignedByteToInt(data[position]);
                    state = ID_DOWNLOADING_TIME;
                    break;
                }
                case ID_DOWNLOADING_TIME: {
                    this.downloadingTime = Convert.convertUnsignedByteArrayToLong(data, position, dataLen[ID_MIN_DOWNLOADABLE_PERIOD]);
                    state = ID_CARD_TYPE;
                    break;
                }
                case ID_CARD_TYPE: {
                    this.cardType = Convert.convertUnsignedByteToInt(data[position]);
                    state = ID_CARD_ISSUING_STATE;
                    break;
                }
                 case ID_CARD_ISSUING_STATE: {
                    this.cardIssuingState = Convert.convertUnsignedByteToInt(data[position]);
                    state = ID_CARD_DRIVER_IDENTIFICATION;
                    break;
                }
                case ID_CARD_DRIVER_IDENTIFICATION: {
                    // Trimmed at parse time, unlike the VIN.
                    this.cardDriverIdentification = new String(data, position, dataLen[ID_CARD_DRIVER_IDENTIFICATION]).trim();
                    state = ID_CARD_REPLACEMENT_INDEX;
                    break;
                }

                case ID_CARD_REPLACEMENT_INDEX: {
                    this.cardReplacementIndex = (char)data[position];
                    state = ID_CARD_RENEWAL_INDEX;
                    break;
                }
                case ID_CARD_RENEWAL_INDEX: {
                    this.cardRenewalIndex = (char)data[position];
                    state = ID_WORKSHOP_OR_COMPANY_NAME_CODEPAGE;
                    break;
                }
                case ID_WORKSHOP_OR_COMPANY_NAME_CODEPAGE: {
                    this.companyNameCodepage = Convert.convertUnsignedByteToInt(data[position]);
                    state = ID_WORKSHOP_OR_COMPANY_NAME;
                    break;
                }
                case ID_WORKSHOP_OR_COMPANY_NAME: {
                    try {
                        // Relies on the code page byte read in the previous state, as the VRN
                        // does.
                        this.companyName = ISO8859.getStringCP(data, position, dataLen[ID_WORKSHOP_OR_COMPANY_NAME], (byte)this.companyNameCodepage);
                        this.companyName = (removeEndingWhitspaces(this.companyName)).trim();
                    } catch (Exception ex) {
                        throw new ParsingException("DTCO_PARSING_ERR_CP");
                    }
					
                    state = ID_NO_OF_COMPANY_LOCKS;
                    break;
                }

                case ID_NO_OF_COMPANY_LOCKS:
                {
                    // The count is an unsigned byte, 0 to 255, and sets how many times the next
                    // state runs; the list is recreated on each parse.
                    stateLoops = Convert.convertUnsignedByteToInt(data[position]);
                    this.numberOfCompanyLocks = stateLoops;
                    this.companyLocks = new ArrayList<CompanyLock>();                    
                    state = ID_COMPANY_LOCK;
     		        break;
                }
                case ID_COMPANY_LOCK: {
                	// one company lock per pass; position is advanced here, not after the switch
                	if (stateLoops != 0)
                	{
	                    stateLoops--;
	                    CompanyLock companyLock = new CompanyLock();
	                    companyLocks.add(companyLock);	                    
	                    // CompanyLock.parseData returns the index after its record, which must be
	                    // exactly 98 bytes on; any other width throws ERROR_PARSING_COMPANY_LOCK.
	                    retVal = companyLock.parseData(data, position);
	                    
	                    if ((retVal - position) == dataLen[ID_COMPANY_LOCK])	
	                    	position = retVal;
	                    else throw new ParsingException("ERROR_PARSING_COMPANY_LOCK");
	                    if (stateLoops == 0)
	                        state = ID_NO_OF_CONTROLS;
                	}
                    
                    // With a count of 0 this state runs once, reads nothing, adds 0 to the
                    // position and moves on to the control count.
                    oldState = ID_END;
                    if (stateLoops == 0)
                        state = ID_NO_OF_CONTROLS;
                 	break;
                }

                case ID_NO_OF_CONTROLS: {
                    stateLoops = Convert.convertUnsignedByteToInt(data[position]);
                    // A count above 20 throws VALUE_NOOFCONTROLS_OUT_OF_RANGE before the array is
                    // sized.
                    checkBoundaries(ID_NO_OF_CONTROLS, stateLoops);
                    this.numberOfControls = stateLoops;
                    
                    this.controlActivities = new ControlActivity[this.numberOfControls];
                    state = ID_CONTROLS;
                    break;
                }

                case ID_CONTROLS:{
                    // one control activity per pass; position is advanced here, not after the switch
                    if (stateLoops != 0) {
                        stateLoops--;
                        // The countdown is used as the index, so with 3 controls the first record
                        // parsed goes to index 2 and the last to index 0.
                        this.controlActivities[stateLoops] = new ControlActivity();
                        retVal = controlActivities[stateLoops].parseData(data, position);
                        
                        // Each control record must use exactly 31 bytes, or
                        // ERROR_PARSING_CONTROL_ACTIVITIES is thrown.
                        if ((retVal - position) == dataLen[ID_CONTROLS])	
                        	position = retVal;
                        else throw new ParsingException("ERROR_PARSING_CONTROL_ACTIVITIES");
                        oldState = ID_END;
                    }
                    if (stateLoops == 0) {
                        oldState = ID_END;
                        state = ID_SIGNATURE;
                        stateLoops = 1;
                    }
                    break;
                }

                case ID_SIGNATURE: {                	
                    // The position grows by the count storeSignature returns, and oldState ID_END
                    // keeps the final step from adding more.
                    position += storeSignature(data, position, isEUTacho);
                    oldState = ID_END;
                    state = ID_END;
                    break;
                }
            }
            // advance by the length of the field just parsed (ID_END has length 0)
            position += dataLen[oldState];
        }
        // blockData holds exactly the bytes from start to the final position, which
        // getSignatureData later slices.
        blockData = new byte[(position - start)];
        System.arraycopy(data, start, blockData, 0, (position - start));
        dataParsed = true;
        return position;
    }

    @Override
    public byte[] getSignatureData()
    {
		// Skips SID, TREP and both certificates: 2 + 194 + 194 = 390. With no locks or controls
		// and a 128-byte signature, a 623-byte block gives 623 - 390 - 128 = 105 bytes, from the
		// VIN through the control count.
		int startPos = 2 + this.vuCertificateSize + this.memberStateCertificateSize;
		
        // Extract signature data from block.
        int size = blockData.length - startPos - signature.length;
        byte[] ret = new byte[size];
        System.arraycopy(this.blockData, startPos, ret, 0, size);
        return ret;
    }

	/**
	 * Sets the registration nation if it has not been set yet.
	 * 
	 * @param vrnNation
	 */
	public void updateRegistrationNation(int vrnNation)
	{
		// A nonzero nation, such as one read by the first-generation parser, is never overwritten.
		if(this.vrnNation == 0){
	       this.vrnNation = vrnNation;
		}
	}
}
