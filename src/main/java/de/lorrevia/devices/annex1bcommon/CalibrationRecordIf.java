/*
 * Declares only string constants, which as interface fields are implicitly public, static and
 * final, so any class can read them without implementing the interface.
 */
package de.lorrevia.devices.annex1bcommon;

public interface CalibrationRecordIf {

	static final String SDS_TYPE = "sds_type";
	static final String CALIBRATION_DATE = "calibration_date";
	static final String CORRECTION_VALUE = "correction_value";
	static final String BREAK = "break";
	
	static final String K="k";
	static final String W="w";
	static final String L="l";
	static final String VIN="vin";
	static final String VU_SERIAL_NO="vu_serial_no";
	/**
	 * Unlike VU_SERIAL_NO, the two tyre keys carry no vu_ prefix in their values, so only the
	 * constants themselves give the stored key strings.
	 */
	static final String VU_TYRE_TYPE="tyre_type";	
	static final String VU_TYRE_SIZE="tyre_size";
	
	static final String TCO_TYP = "tco_typ";
	static final String KA = "ka";
	
	static final String A="a";
	static final String N="n";
	static final String N1="n1";

	static final String CLK="clk";
	static final String K_FACTOR="k_factor";
	static final String V = "v";
	static final String ODOMETER_TEST="odometer_test";
	static final String ODOMETER_OLD="odometer_old";

	static final String V1="v1";
	static final String V2="v2";
	static final String V3="v3";

	static final String APP_NO="app_no";
	static final String VRN="vrn";
	static final String VRN_NATION="vrn_nation";
	
	
}
