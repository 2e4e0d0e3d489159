package de.lorrevia.devices.chipcard.annex1b.interfaces;

/**
 * Maps elementary files to their 16-bit file ids. Declaration order is not numeric order, and
 * valueOf relies on every id being distinct.
 */
public enum EF_FileId
{
	FID_EF_ICC( 0x0002 ),
	FID_EF_IC( 0x0005 ),
	FID_EF_APPLICATION_IDENTIFICATION( 0x0501 ),
	FID_EF_CARD_CERTIFICATE( 0xC100 ),
	FID_EF_CARD_SIGN_CERTIFICAT( 0xC101 ),
	FID_EF_CA_CERTIFICATE( 0xC108 ),
	FID_EF_LINK_CERTIFICATE( 0xC109 ),
	FID_EF_IDENTIFICATION( 0x0520 ),
	FID_EF_CARD_DOWNLOAD_WORKSHOP( 0x0509 ),
	FID_EF_CALIBRATION( 0x050A ),
	FID_EF_SENSOR_INSTALLATION_DATA( 0x050B ),
	FID_EF_CARD_DOWNLOAD_DRIVER( 0x050E ),
	FID_EF_DRIVING_LICENCE_INFO( 0x0521 ),
	FID_EF_EVENTS( 0x0502 ),
	FID_EF_FAULTS( 0x0503 ),
	FID_EF_DRIVER_ACTIVITY( 0x0504 ),
	FID_EF_VEHICLES_USED( 0x0505 ),
	FID_EF_PLACES( 0x0506 ),
	FID_EF_CURRENT_USAGE( 0x0507 ),
	FID_EF_CONTROL_ACTIVITY_DATA( 0x0508 ),
	FID_EF_CONTROLLER_ACTIVITY_DATA( 0x050C ),
	FID_EF_COMPANY_ACTIVITY_DATA( 0x050D ),
	FID_EF_SPECIFIC_CONDITIONS( 0x0522 ),
	FID_EF_VEHICLE_UNITS_USED( 0x0523 ),
	FID_EF_GNSS_PLACES( 0x0524 ),
	FID_EF_CARD_CERTIFICATE_GOST( 0xC200 ),
	FID_EF_KEY_IDENTIFICATION( 0xC201 ),
	FID_EF_Temporary_Cert( 0xC203 ),
	FID_EF_Cert_Request( 0xC204 ),
	FID_EF_VU_Cert( 0xC205 ),
	FID_EF_Archive_Request( 0xC206 ),
	FID_EF_VU_Cert_Request( 0xC207 ),
	FID_EF_CA_CERTIFICATE_GOST( 0xC208 ),
	/**
	 * The -1 id lies outside the 16-bit range of real file ids, so it never collides with one.
	 * valueOf(-1) also resolves to this constant.
	 */
	FID_EF_UNKNOWN( -1 );

	/**
	 * Private member to hold the fileId for this particular EF.
	 */
	private int fileId;

	/**
	 * Constructor with initialisation, default constructor not allowed.
	 */
	private EF_FileId( int id )
	{
		this.fileId = id;
	}

	/**
	 * Returns the ID of this field as a primitive integer.
	 * 
	 * @return primitive integer id.
	 */
	public int getIntValue()
	{
		return fileId;
	}

	/**
	 * Reverse lookup by numeric id, alongside the enum's implicit valueOf(String). Example: 0x0505
	 * gives FID_EF_VEHICLES_USED, while 0x1234 gives FID_EF_UNKNOWN. It never returns null.
	 */
	public static EF_FileId valueOf( int intValue )
	{
		// check all values
		for( EF_FileId eFile : values() )
		{
			// Linear scan over a fresh values() array on every call. If two constants shared an
			// id, the one declared first would win.
			if( eFile.getIntValue() == intValue )
				return eFile; // if this one is the one we want
		}

		// no we don't know this one.
		return FID_EF_UNKNOWN;
	}
}
