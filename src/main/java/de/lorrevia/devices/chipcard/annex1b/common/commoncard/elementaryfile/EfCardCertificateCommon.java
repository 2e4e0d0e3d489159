/*
 * Parses a transparent elementary file holding a 194-byte card certificate. A three-state loop
 * first reads a 2-byte id that must be 0xC100 and skips the byte after it. It then reads a 2-byte
 * length that must be 194, then copies the body into cardCertificate. If the id or length does not
 * match, the loop stops and parseData returns the position reached without an exception, leaving
 * the array unchanged.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.epsilon.tools.conversion.Convert;
import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.common.EfCommon;

/**
 * Annex 1B, specification Appendix 7.163
 * File name: C100h
 * Structure: Transparent
 * Elements of the application ADF
 * SFI: 00H
 * Access cond: 
 *   Read FREE
 *   Write NEVER
 * Special conditions: 
 * 
 * Certificate of CARDD.
 * MF-EF
 */

public class EfCardCertificateCommon extends EfCommon {

    /**
     * DATALEN is a compile-time constant, so it may be used here before its declaration.
     */
    byte[] cardCertificate            = new byte[DATALEN];
	
	private static final int EF_ID                        = 0xC100;
	private static final int DATALEN                      = 194;
	/**
	 * 5 header bytes plus 194 body bytes gives 199, the smallest array accepted.
	 */
	private static final int TOTALDATALEN                 = 5 + DATALEN;
	private static final int ID_CARD_CERTIFICATE          = 2;
	
	// parser state after the last element has been read
	private static final int STATE_DONE                   = 255;

	/**
	 * Step sizes per state, indexed by oldStatus since fStatus has moved on to the next state
	 * before the position advances.
	 */
	private static final int[]  datalen = {3,2,DATALEN};
	
	
	
	protected EfCardCertificateCommon()
	{
	}

    public final static EfCardCertificateCommon getInstance()
    {
    	return new EfCardCertificateCommon();
    }
	
	
	@Override
	public int parseData(byte[] data, int parseposition) 
	throws ParsingException
	{
	  boolean error  = false;
	  
	  if( (data == null) || (data.length < TOTALDATALEN) )
	  {
	    throw new ParsingException("DATASIZE_MISMATCH");       
	  }
	  
	  
	  int fStatus   = 0;
	  
	  int oldStatus = fStatus;
	  
      int position = parseposition;
	  
	  while(  (fStatus != STATE_DONE) && !(error)  )
	  {
	    oldStatus = fStatus;
	    
	    switch(fStatus)
	    {
	    case 0: //Tag
	      fid=Convert.convertUnsignedByteArrayToInt(data, position, 2);
	      
	      if(fid!=EF_ID)
	      {
	        error  = true;
	      } 
	      
	      fStatus = 1;
	      break;
	       
	    case 1: //len
	      len=Convert.convertUnsignedByteArrayToInt(data, position, 2);
	      
	      // The length field excludes the 5 header bytes, so it must read 194.
	      if((len+5)!=TOTALDATALEN)
	      {
	        error=true;
	      }
	      
	      fStatus = ID_CARD_CERTIFICATE;
	      break;
	      
	      
	    case ID_CARD_CERTIFICATE:
	      System.arraycopy(data, position, cardCertificate, 0, DATALEN);
	      
	      fStatus = STATE_DONE;
	      break;
	       
	    default:
        break;
	    }
	    
        // From parseposition 0 the position goes 3, 5, then 199, which is returned.
        position=position + datalen[oldStatus];
	  }
	    
	  return position;
	}
	

	/**
	 * Returns cardCertificate itself, not a copy.
	 */
	public byte[] getCaCertificate() {
		return cardCertificate;
	}
}
