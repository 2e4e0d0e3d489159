/*
 * Parses a transparent elementary file whose body is 14 bytes, using a three-state loop. The loop
 * reads a 2-byte file id and skips one byte, reads a 2-byte length, then copies the body into
 * caCertificate. The id must be 0xC206 and the length 14. On a mismatch the loop ends early and
 * parseData returns the position reached without throwing, leaving the array as it was.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

/**
 * File name: C206h
 * Structure: Transparent
 * Access condition: 
 *   Read: free
 *   Write: NEVER
 */

public class EfArchiveRequest extends EfCommon {

	
    /**
     * DATALEN is a compile-time constant, so using it before its declaration is legal; each
     * successful parse overwrites this same array.
     */
    byte[] caCertificate            = new byte[DATALEN];
	
	private static final int EF_ID                        = 0xC206;
	private static final int DATALEN                      = 14;
	private static final int TOTALDATALEN                 = 5 + DATALEN;
	
	private static final int ID_CA_CERTIFICATE           = 2;
	
	// parser state after the last element has been read
	private static final int STATE_DONE                  = 255;

	/**
	 * Bytes consumed per state, indexed by oldStatus because fStatus already names the next state
	 * when the position advances: 3, then 2, then 14.
	 */
	private static final int[]  datalen = {3,2,DATALEN};
	
	
	protected EfArchiveRequest()
	{
	}

    public final static EfArchiveRequest getInstance()
    {
    	return new EfArchiveRequest();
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

        // From parseposition 0 the position goes 3, 5 and finally 19, which is returned.
        position = position + datalen[oldStatus];
	  }
	    
	  return position;
	}

	/**
	 * Returns the field array itself, not a copy.
	 */
	public byte[] getArchiveRequest() {
		return caCertificate;
	}
}
