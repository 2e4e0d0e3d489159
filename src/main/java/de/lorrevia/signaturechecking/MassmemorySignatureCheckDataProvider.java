/*
 * Verifies a vehicle unit mass-memory download while the object is built. The member-state
 * certificate from the overview block is checked, its key checks the VU certificate, and the VU
 * key builds the one Signature used for the overview, activities, events and faults, detailed
 * speed and technical blocks. Activity data is split into records by reading each record's count
 * fields and, when bytes remain, by locating a following record. dataIntegrityState starts OK,
 * drops to NOK on any failed certificate or block and is UNKNOWN without an overview block, while
 * per-item results go to checkingResultMassmemory.
 */
package de.lorrevia.signaturechecking;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.digitaltachograph.common.block.activities.ActivitiesBlock;
import de.lorrevia.devices.digitaltachograph.common.block.overview.OverviewBlock;
import de.lorrevia.devices.digitaltachograph.download.interfaces.ActivityOutOfRangeException;
import de.lorrevia.devices.digitaltachograph.download.interfaces.DeviceMaster;
import de.lorrevia.signaturechecking.certificate.Certificate;
import de.lorrevia.signaturechecking.certificate.RSAPublicKeyCertificate;

public class MassmemorySignatureCheckDataProvider extends 
                                                          AbstractSignatureCheckDataProvider {
    /**
     * Certificate ids 0 and 1 and block ids from 100 stay apart so storeCheckResult can tell them
     * by value; ID_END only stops the block loop.
     */
    private static final int ID_MEMBERSTATE_CERTIFICATE = 0;
	private static final int ID_VU_CERTIFICATE = ID_MEMBERSTATE_CERTIFICATE + 1;
	
    private static final int ID_OVERVIEW_DATA = 100;
    private static final int ID_ACTIVITY_DATA = ID_OVERVIEW_DATA + 1;
    private static final int ID_EVENTS_FAULTS_DATA = ID_ACTIVITY_DATA + 1;
    private static final int ID_DETAILED_SPEED_DATA = ID_EVENTS_FAULTS_DATA + 1;
    private static final int ID_TECHNICAL_DATA = ID_DETAILED_SPEED_DATA + 1;
    private static final int ID_END = ID_TECHNICAL_DATA + 1;
    
    /**
     * Filled during construction and handed out by getCheckingResult.
     */
    MassmemoryCheckingResult checkingResultMassmemory = new MassmemoryCheckingResult();
    
    /**
     * Ascending list ending with Integer.MAX_VALUE as a sentinel: a two-byte unsigned value is at
     * most 65535, so the scan in checkForAdditionalActivities stops at the sentinel at the latest.
     * New values must keep the order and stay before the sentinel.
     */
    private static final int[] NEXT_SIDS = {
		0x7601, 
		0x7602,
		0x7603,
		0x7604,
		0x7605,
		0x7606,
		0x7611,
		0x7612,
		0x7613,
		0x7614,
		0x7615,
		Integer.MAX_VALUE,
	};
    
    private DeviceMaster deviceMaster;
    
    public MassmemorySignatureCheckDataProvider(DeviceMaster deviceMaster) {
        this.deviceMaster = deviceMaster;
        checkSignature();
    }

    
	/**
	 * Checks each record of every activities block, storing one OK or NOK message keyed by the
	 * block's getTimeReal value plus an overall activity state; returns true when there are no
	 * activity blocks.
	 */
	private boolean checkActivities(Signature signature) {
		boolean checkOK = true;
		
		byte[] data = new byte[0];
		byte[] signatureData = new byte[128];
		
		int checkingResult;
		String checkingResultStr = "";
		
		try
		{
			if (deviceMaster.hasActivityBlocks()) {
				ActivitiesBlock[] activities = deviceMaster.getAllActivities();
                            int offset = 0;
				for (int k = 0; k < activities.length; k++) {
					int startPos = 0;
					int end = 0;
					int len = activities[k].getData().length;
					
					// A block may hold several records back to back, and the loop ends only when a
					// record ends exactly at the array end, so leftover bytes must belong to
					// another record or the block fails.
					while (end != len) {
						// startPos is -1 when checkForAdditionalActivities found no further
						// record; this marks the activity check NOK and moves on to the next
						// block.
						if (startPos < 0 || startPos + 2 > len) {
							checkOK = false;
							break;
						}
						// A record may begin with the two bytes 0x76 0x02, which are skipped and
						// not part of the signed data.
						if (activities[k].getData()[startPos] == 0x76 && activities[k].getData()[startPos + 1]  == 0x02) {
							offset = 2;
						}
						else {
							offset = 0;
						}
						end = calcEndOfActivityBlock(activities[k].getData(), startPos + offset);
						// A -1 from calcEndOfActivityBlock, a record too short for its 128-byte
						// signature, or one running past the array all fail the check.
						if (end < startPos + offset + 128 || end > len) {
							checkOK = false;
							break;
						}
						// Signed bytes run from startPos+offset up to the last 128 bytes. With
						// startPos 0, offset 2 and end 400, data is 270 bytes from index 2 and the
						// signature is bytes 272 to 399.
						data = new byte[end - startPos - offset - 128];
						System.arraycopy(activities[k].getData(), startPos + offset, data, 0, end - startPos - offset - 128);
						System.arraycopy(activities[k].getData(), end - 128, signatureData, 0, 128);
					
						boolean recordOK = signature.checkSignature(data, signatureData);
						checkOK = checkOK && recordOK;
						checkingResultStr = (recordOK ? "OK" : "NOK");
						// Keyed by the block's time, so a later record in the same block
						// overwrites the earlier record's message.
						checkingResultMassmemory.setActivityCheckedMessage(activities[k].getTimeReal(), checkingResultStr);
						
						if (end != len) {
							startPos = checkForAdditionalActivities(offset, end, activities[k].getData(), activities[k].getTimeReal()); 
						}
					}
				}
			}
			else {
				checkOK = true;
			}
		} catch (ActivityOutOfRangeException e) {
			// An ActivityOutOfRangeException ends all activity checking as NOK; messages already
			// stored stay.
			checkOK = false;
		}
		
		// NOT_CHECKED when there are no activity blocks, a case the method still reports as
		// success.
		checkingResult = MassmemoryCheckingResult.CHECKING_STATE_NOT_CHECKED;
		
		if (deviceMaster.hasActivityBlocks()){
			checkingResult = (checkOK ? MassmemoryCheckingResult.CHECKING_STATE_CHECKED_OK : MassmemoryCheckingResult.CHECKING_STATE_CHECKED_NOK);
		}
		
		checkingResultMassmemory.setActivityBlockCheckingResult(checkingResult);
		
		return checkOK;
	}
	
	
	/**
	 * Returns the index just past a record's 128-byte signature, or -1 when a count field would be
	 * read past the array. From startPos it skips 7 bytes, then reads four counts, each followed
	 * by fixed-size entries: two-byte count of 129-byte entries, two-byte count of 2-byte entries,
	 * one-byte count of 28-byte entries, two-byte count of 5-byte entries. From 0 with counts 2,
	 * 0, 1, 3 the position goes 7, 267, 269, 298, 315, then 443.
	 */
	private int calcEndOfActivityBlock(byte[] data, int startPos) {
		int pos = startPos + 7;
		if (pos < 0 || pos + 2 > data.length) {
			return -1;
		}
		pos = pos + Convert.convertUnsignedByteArrayToInt(data, pos, 2)*129 + 2;
		if (pos + 2 > data.length) {
			return -1;
		}
		pos = pos + Convert.convertUnsignedByteArrayToInt(data, pos, 2)*2 + 2;
		if (pos + 1 > data.length) {
			return -1;
		}
		pos = pos + Convert.convertUnsignedByteArrayToInt(data, pos, 1)*28 + 1;
		if (pos + 2 > data.length) {
			return -1;
		}
		pos = pos + Convert.convertUnsignedByteArrayToInt(data, pos, 2)*5 + 2;
		pos = pos + 128;
		return pos;
	}
	
	/**
	 * Returns the start position of a further activities block after
	 * "position", or -1 if none was detected.
	 * 
	 * @param start start offset of the activities data
	 * @param position position after the last checked activities block
	 * @param data raw activities data
	 * @param timeReal time of the known activities block
	 * @return start position of the further block, or -1
	 */
	private int checkForAdditionalActivities(int start, int position, byte[] data, long timeReal) {
		/*
		 * check for:
		 * timeReal = UInt32 for day
		 * SID      = UInt16 for SID
		 * returns:
		 *  position or the next 251-byte aligned position, if an additional
		 *  ACTIVITY_BLOCK starts there, otherwise -1
		 */
		int retVal = -1;
		
		// Needs at least 142 bytes from position, otherwise -1, meaning no further record.
		if (data.length >= (position + 142)) {
			// A record that starts with its SID has its day right after the two SID bytes.
			long additionalTimeReal = Convert.convertUnsignedByteArrayToLong(data, position + 2, 4)/(60*60*24);
			// Both times are reduced to whole days by dividing seconds by 86400, so only the day
			// has to match.
			long knownTimeReal = timeReal/(60*60*24);
			int nextSid = Convert.convertUnsignedByteArrayToInt(data, position, 2); 

			// next position aligned to 251 bytes relative to start
			int newPosition = position + 251 - (position - start)%251;
			
			boolean found = false;
			int i = 0;
			// found ends true only when the last entry not greater than nextSid equals it.
			while (nextSid >= NEXT_SIDS[i]) {
				found = (nextSid == NEXT_SIDS[i]);
				i++;
			}
			
			if (found) {
				// A SID-marked record at position counts only when it belongs to the same day as
				// the known block.
				if (additionalTimeReal == knownTimeReal) {
					retVal = position;
				} else {
					retVal = -1;
				}
			} else if (newPosition + 4 <= data.length) {
				additionalTimeReal = Convert.convertUnsignedByteArrayToLong(data, newPosition, 4)/(60*60*24);
				retVal = additionalTimeReal == knownTimeReal ? newPosition : -1;
			} else {
				retVal = -1;
			}
		}
		
		return retVal;
	}
	/**
	 * Each switch case loads one block's data and signature and sets the next state explicitly;
	 * the shared step after the switch checks it and stores the result under oldState. No
	 * exception is caught here, so one thrown while checking leaves the constructor.
	 */
	private void checkSignature() {
		// Starts OK, unlike the card provider; only failures change it.
		dataIntegrityState = ID_INTEGRITY_OK;
        boolean checkOK;
        Certificate memberStateCertificate;
		Certificate vuCertificate;
		RSAPublicKeyCertificate rsaPublicKeyCertificate;
		
        Signature signature;
        
		if (deviceMaster.hasOverviewBlock()) {
			// the public key of the VU is needed to verify the other data
			OverviewBlock overviewBlock = deviceMaster.getOverview();
			
			memberStateCertificate = new Certificate(overviewBlock.getMemberStateCertificate());
			// Checked without a key argument; its key then checks the VU certificate.
			checkOK = memberStateCertificate.checkCertificate();
			storeCheckResult(ID_MEMBERSTATE_CERTIFICATE, checkingResultMassmemory, checkOK); 
			
			// the public key of the member state is needed to
            // check the VU certificate
			if (checkOK){
				rsaPublicKeyCertificate = memberStateCertificate.getRSAPublicKeyCertificate();
				vuCertificate = new Certificate(overviewBlock.getVuCertificate());
				checkOK = vuCertificate.checkCertificate(rsaPublicKeyCertificate.getModulus(), rsaPublicKeyCertificate.getExponent());
				storeCheckResult(ID_VU_CERTIFICATE, checkingResultMassmemory, checkOK);

				if (checkOK){
					// The VU public key checks every data block below.
					rsaPublicKeyCertificate = vuCertificate.getRSAPublicKeyCertificate();
					signature = new Signature(rsaPublicKeyCertificate.getModulus(), rsaPublicKeyCertificate.getExponent());
					byte[] data = new byte[0];
					byte[] convData = new byte[0];
					byte[] signatureData = new byte[0];
				
					boolean dataToCheckExists = false;
				
					int state = ID_OVERVIEW_DATA;
					
					int oldState = 0;
					
					while (state < ID_END){
						  oldState = state;
					  
						  switch (state) { 
							case ID_OVERVIEW_DATA: {
									  dataToCheckExists = true;
									  signatureData = overviewBlock.getSignature();
									  // From at least 390 bytes, everything from index 390 on is
									  // copied to index 2 of a buffer 388 bytes shorter, leaving
									  // two zero bytes that the shared step skips. For 1000 bytes
									  // the buffer holds 612 and the signed part is original bytes
									  // 390 to 871; under 390 the empty array fails the length
									  // check.
									  if (overviewBlock.getData().length >= 390) {
										  data = new byte[overviewBlock.getData().length-194-194];
										  System.arraycopy(overviewBlock.getData(), 390, data, 2, data.length-2); 
									  } else {
										  data = new byte[0];
									  }
									  state = ID_ACTIVITY_DATA;
								  break;
							  }
						  
							case ID_ACTIVITY_DATA : {
									  
									   // checkActivities stores its own results, so the shared
									   // step is skipped for this state; a failure still sets NOK
									   // here.
									   checkOK = checkActivities(signature); 
									   dataToCheckExists = false;
									   if (!checkOK){
										   dataIntegrityState = ID_INTEGRITY_NOK;
									   }
									   state = ID_EVENTS_FAULTS_DATA;
									   break;
							} 
						  
							case ID_EVENTS_FAULTS_DATA : {
									  
									  // An absent block is neither checked nor stored and leaves
									  // the integrity state as it is; the same holds for the two
									  // blocks below.
									  if (deviceMaster.hasEventsAndFaults()){
										  dataToCheckExists = true;
										  data = deviceMaster.getEventsAndFaults().getData();
										  signatureData = deviceMaster.getEventsAndFaults().getSignature();
									  }
									  state = ID_DETAILED_SPEED_DATA;
								  break;
							  } 
						  
							case ID_DETAILED_SPEED_DATA : {
									  
									  if (deviceMaster.hasDetailedSpeed()){
										  dataToCheckExists = true;
										  data = deviceMaster.getDetailedSpeed().getData();
										  signatureData = deviceMaster.getDetailedSpeed().getSignature();
									  }
									  state = ID_TECHNICAL_DATA;
								  break;
							  } 
						  
							case ID_TECHNICAL_DATA : {
									  
									  if (deviceMaster.hasTechnicalData()){
										  dataToCheckExists = true;
										  data = deviceMaster.getTechnicalData().getData();
										  signatureData = deviceMaster.getTechnicalData().getSignature();
									  }
									  state = ID_END;
								  break;
							  } 
							}
					  
					  
					  if (dataToCheckExists) {
										   // At least 2 + 128 bytes are needed, and the first 2
										   // and last 128 are dropped: a 500-byte block gives 370
										   // signed bytes, indexes 2 to 371, checked against the
										   // separately fetched signature.
										   if (data.length >= 2 + 128) {
											   convData = new byte[data.length-2-128];
											   System.arraycopy(data, 2, convData, 0, convData.length);
											   checkOK = signature.checkSignature(convData,signatureData);
										   } else {
											   checkOK = false;
										   }
										   if (!checkOK){
											   dataIntegrityState = ID_INTEGRITY_NOK;
										   }
						  
										  // oldState, because the switch has already advanced
										  // state.
										  storeCheckResult(oldState, checkingResultMassmemory, checkOK);
					  }
					  dataToCheckExists = false;
					}
					}
				else {
					// VU certificate failed; no data block is checked.
					dataIntegrityState = ID_INTEGRITY_NOK;
				} 
			}
			else{
				// Member-state certificate failed; the VU certificate is not examined.
				dataIntegrityState = ID_INTEGRITY_NOK;
			}
		}
		else {
			// No overview block means no certificate, so nothing is checked or stored.
			dataIntegrityState = ID_INTEGRITY_UNKNOWN;
		}
	}
    
    /**
     * @return the result of each certificate and block check
     */
    public MassmemoryCheckingResult getCheckingResult() {
        return checkingResultMassmemory;
    }

/**
 * ID_ACTIVITY_DATA has no case since checkActivities writes the activity result itself; any id
 * without a case stores nothing.
 */
private void storeCheckResult(int state, MassmemoryCheckingResult checkingResultMassmemory, boolean checkOK) {
        int checkingState = checkOK ? MassmemoryCheckingResult.CHECKING_STATE_CHECKED_OK : MassmemoryCheckingResult.CHECKING_STATE_CHECKED_NOK;
        
        switch (state) {
            case ID_MEMBERSTATE_CERTIFICATE:
                checkingResultMassmemory.setMemberstateCheckingResult(checkingState);
                break;
            case ID_VU_CERTIFICATE:
            	checkingResultMassmemory.setVuCertificateCheckingResult(checkingState);
                break;
            case ID_OVERVIEW_DATA:
            	checkingResultMassmemory.setOverviewBlockCheckingResult(checkingState);
                break;
            case ID_EVENTS_FAULTS_DATA:
                checkingResultMassmemory.setEventsAndFaultsBlockCheckingResult(checkingState);
                break;
            case ID_DETAILED_SPEED_DATA:
            	checkingResultMassmemory.setDetailedSpeedBlockCheckingResult(checkingState);
                break;
            case ID_TECHNICAL_DATA:
                checkingResultMassmemory.setTechnicalBlockCheckingResult(checkingState);
                break;

        } // end switch
    }
}
