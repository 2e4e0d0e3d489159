/*
 * Parses a transparent elementary file holding a 194-byte certificate. A three-state loop checks
 * the 2-byte id 0xC108 and skips the following byte. It then checks that the 2-byte length equals
 * 194 and copies the body into caCertificate. On either mismatch the loop ends at once and
 * parseData returns the position reached instead of throwing, so the array keeps its earlier
 * content.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

/**
 * File name: C108h
 * Structure: Transparent
 * Access condition: 
 *   Read: free
 *   Write: NEVER
 * Certificate of ERCA.
 */

public class EfCaCertificateCommon extends EfCommon {

    byte[] caCertificate            = new byte[DATALEN];
	
	private static final int EF_ID                        = 0xC108;
	private static final int DATALEN                      = 194;
	/**
	 * 5 header bytes plus 194 body bytes gives 199, the minimum array length accepted.
	 */
	private static final int TOTALDATALEN                 = 5 + DATALEN;
	
	private static final int ID_CA_CERTIFICATE           = 2;
	
	// parser state after the last element has been read
	private static final int STATE_DONE                  = 255;

	/**
	 * Bytes consumed by the state just handled: 3 for id plus skipped byte, 2 for length, 194 for
	 * the body.
	 */
	private static final int[]  datalen = {3,2,DATALEN};
	
	
	protected EfCaCertificateCommon()
	{
	}

    public final static EfCaCertificateCommon getInstance()
    {
    	return new EfCaCertificateCommon();
    }
	
	
	@Override
	public int parseData(byte[] data, int parseposition) 
	throws ParsingException
	{
	  boolean error  = false;
	  
	  if( (data == null)|| (data.length < TOTALDATALEN) )
	  {
	    throw new ParsingException("DATASIZE_MISMATCH");       
	  }
	  
	  int fStatus   = 0;
	  int oldStatus = fStatus;
	  
	  int position = parseposition;
	  
	  while(  (fStatus != STATE_DONE) &&  !(error)    )
	  {
	    oldStatus = fStatus;
	      
	    switch(fStatus)
	    {
	    case 0: //Tag
	      fid = Convert.convertUnsignedByteArrayToInt(data, position, 2);
	        
	      if( fid != EF_ID )
	      {
	        error = true;
	      }
	        
	      fStatus = 1;
	      break;
	      
	    case 1: //len
	      len = Convert.convertUnsignedByteArrayToInt(data,position,2);
	      
	      // The length field counts only the body, so 194 + 5 must give 199.
	      if( (len+5) != TOTALDATALEN)
	      {
	        error = true;
	      }
	      
	      fStatus = ID_CA_CERTIFICATE;
	      break;
	           
	    case ID_CA_CERTIFICATE:
	      System.arraycopy(data, position,caCertificate,0,DATALEN);
	      fStatus = STATE_DONE;
	      break;
	        
	    default:
	      break;
	    }

        // From parseposition 0 the position goes 3, 5, then 199, which is returned.
        position = position + datalen[oldStatus];
	  }
	    
	  return position;
	}

	/**
	 * Returns the field array itself, not a copy.
	 */
	public byte[] getCaCertificate() {
		return caCertificate;
	}
}
