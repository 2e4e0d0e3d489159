/*
 * Chooses which card-data class handles a card download file. A caller that knows the card type
 * passes one of the four download ids. Any other id falls through to detection, which reads the
 * file once as driver card data and takes the sixth byte of its application identification data as
 * the type. It then builds a new object of the matching class from the same file name and download
 * date, with driver card data as the fallback.
 */
package de.lorrevia.devices.chipcard.annex1b.common;

import de.lorrevia.devices.chipcard.annex1b.companycard.CompanyCardData;
import de.lorrevia.devices.chipcard.annex1b.controlcard.ControlCardData;
import de.lorrevia.devices.chipcard.annex1b.drivercard.DriverCardData;
import de.lorrevia.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.lorrevia.devices.chipcard.annex1b.workshop.WorkshopCardData;
import de.lorrevia.devices.chipcard.exception.CommonChipcardException;

public class CardFactory {

	/**
	 * These values double as the type codes compared with the identification byte during
	 * detection.
	 */
	public static final int ID_DOWNLOAD_DRIVER = 1;
	public static final int ID_DOWNLOAD_WORKSHOP = 2;
	public static final int ID_DOWNLOAD_AUTHORITY = 3;
	public static final int ID_DOWNLOAD_COMPANY = 4;
	
	private CardFactory(){}
	
	public static final CardDataInterface getInstance(String fileName, int downloadType, long utcDownloadDate) throws CommonChipcardException{
		CardDataInterface cardDataInterface;
		
		switch (downloadType){
		case ID_DOWNLOAD_DRIVER: 
			cardDataInterface = new DriverCardData(fileName, utcDownloadDate);
			break;
		case ID_DOWNLOAD_WORKSHOP: 
			cardDataInterface = new WorkshopCardData(fileName, utcDownloadDate);
			break;
		case ID_DOWNLOAD_AUTHORITY: 
			cardDataInterface = new ControlCardData(fileName, utcDownloadDate);
			break;
		case ID_DOWNLOAD_COMPANY: 
			cardDataInterface = new CompanyCardData(fileName, utcDownloadDate);
			break;
	    default:
	    	cardDataInterface = getInstance(fileName, utcDownloadDate);
	    	break;
		}
		return cardDataInterface;
	}
	
	public static final CardDataInterface getInstance(String fileName, long utcDownloadDate) throws CommonChipcardException{
		CardDataInterface cardDataInterface;
		// The probe object only serves to read the type byte and is then dropped; the caller gets
		// a separately constructed object.
		DriverCardData temp = new DriverCardData(fileName, utcDownloadDate);
		temp.readDataFromFile(false);
		
		byte[] data = temp.getDataEfApplicationIdentification();
		
		// With fewer than six bytes there is no byte at index 5, so the else branch prints a
		// notice and falls back to driver card data.
		if(data.length >= 6){
			// The byte is signed, so values from 128 up arrive negative and, like 0 or 5, reach
			// the default branch; for example 3 selects ControlCardData.
			switch (data[5]){
			case ID_DOWNLOAD_DRIVER: 
				cardDataInterface = new DriverCardData(fileName, utcDownloadDate);
				break;
			case ID_DOWNLOAD_WORKSHOP: 
				cardDataInterface = new WorkshopCardData(fileName, utcDownloadDate);
				break;
			case ID_DOWNLOAD_AUTHORITY: 
				cardDataInterface = new ControlCardData(fileName, utcDownloadDate);
				break;
			case ID_DOWNLOAD_COMPANY: 
				cardDataInterface = new CompanyCardData(fileName, utcDownloadDate);
				break;
		    default:
		    		cardDataInterface = new DriverCardData(fileName, utcDownloadDate);
		    		break;
			}
		} else {
			System.out.println("Cardtype not known! Using driver card type for filename "+fileName);
			cardDataInterface = new DriverCardData(fileName, utcDownloadDate);
		}
		return cardDataInterface;
	}
}
