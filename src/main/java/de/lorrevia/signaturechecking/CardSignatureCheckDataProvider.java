/*
 * Runs the whole certificate and signature check inside the constructor, so getCheckingResult and
 * getIntegrityState only read results that are already final. checkSignatureData walks a private
 * id sequence. Each id picks the elementary file to fetch from cardDataInterface and, through
 * storeCheckResult, the result setter to write. dataIntegrityState starts UNKNOWN and stays
 * UNKNOWN when there is no CA certificate or no card certificate. It becomes NOK on any failed
 * step or thrown exception and otherwise ends OK, and once it is NOK no later successful step can
 * reset it.
 */
package de.lorrevia.signaturechecking;

import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.EfCaCertificateCommon;
import de.lorrevia.devices.chipcard.annex1b.interfaces.CardDataInterface;
import de.lorrevia.signaturechecking.certificate.Certificate;
import de.lorrevia.signaturechecking.certificate.RSAPublicKeyCertificate;

/**
 * Checks the signature chain of a card download as soon as the object is built. First the CA
 * certificate is checked. Then the card certificate is checked against the CA public key. Then
 * each elementary file is checked against the card public key. Per-item results go to
 * checkingResultCard, and the overall outcome goes to dataIntegrityState.
 */
public class CardSignatureCheckDataProvider extends 
                                                  AbstractSignatureCheckDataProvider {
    /**
     * Public ids numbered consecutively from 0x00 to 0x15 across the groups below; their values
     * overlap the private ID_EF_ ids (ID_OVERVIEW and ID_EF_CARD_DOWNLOAD_DRIVER are both 1), so a
     * bare value does not tell which numbering it belongs to.
     */
    public static final int ID_COMMON = 0x00;
    public static final int ID_OVERVIEW = 0x01;
    public static final int ID_ACTIVITY = 0x02;
    public static final int ID_EVENTS_AND_FAULTS = 0x03;
    public static final int ID_CARD_PARAMETERS = 0x04;
    
    
    /*
     * All constants for overview data
     */
    public static final int ID_COMMON_DATA = 0x05;
    public static final int ID_CONTROL_ACTIVITY = 0x06;
    public static final int ID_CERTIFICATES = 0x07;
    
    /*
     * All constants for activity data
     */
    public static final int ID_ACTIVITY_GROUPS = 0x08;
    public static final int ID_ACTIVITY_DATES = 0x09;
    public static final int ID_ACTIVITY_DATES_ACTIVITIES = 0x0A;
    public static final int ID_PLACE_DATA = 0x0B;
    public static final int ID_SPECIFIC_CONDITIONS = 0x0C;
    
    /*
     * All constants for events and faults data
     */
    public static final int ID_EVENTS = 0x0D;
    public static final int ID_FAULTS = 0x0E;
    
    /*
     * All constants for card parameters
     */
    public static final int ID_CARD_CONFIG = 0x0F;
    public static final int ID_PHYSICAL_CARD_CONFIG = 0x10;
    public static final int ID_VEHICLE_USED = 0x11;
    public static final int ID_COMPANY_ACTIVITY_DATA = 0x12;
    public static final int ID_CONTROLER_ACTIVITY_DATA = 0x13;
    public static final int ID_TECHNICAL_DATA = 0x14;
    public static final int ID_CARD_CALIBRAITON = 0x15;
    
    
    /**
     * Consecutive ids 0 to 12. The file loop in checkSignatureData runs from 0 up to but not
     * including ID_CA_CERTIFICATE, so the elementary file ids must stay contiguous and ahead of
     * the two certificate ids. A new elementary file id belongs just before ID_CA_CERTIFICATE,
     * with a matching case in both switches.
     */
    private static final int ID_EF_APPLICATION_IDENTIFICATION = 0x00;
    private static final int ID_EF_CARD_DOWNLOAD_DRIVER = ID_EF_APPLICATION_IDENTIFICATION + 1;
    private static final int ID_EF_VEHICLE_USED = ID_EF_CARD_DOWNLOAD_DRIVER + 1;
    private static final int ID_EF_ACTIVITY_DATA = ID_EF_VEHICLE_USED + 1;
    private static final int ID_EF_CURRENT_USAGE = ID_EF_ACTIVITY_DATA + 1;
    private static final int ID_EF_SPECIFIC_CONDITIONS = ID_EF_CURRENT_USAGE + 1;
    private static final int ID_EF_DRIVING_LICENSE_INFO = ID_EF_SPECIFIC_CONDITIONS + 1;
    private static final int ID_EF_EVENTS_DATA = ID_EF_DRIVING_LICENSE_INFO + 1;
    private static final int ID_EF_FAULTS_DATA = ID_EF_EVENTS_DATA + 1;
    private static final int ID_EF_IDENTIFICATION = ID_EF_FAULTS_DATA + 1;
    private static final int ID_EF_PLACES = ID_EF_IDENTIFICATION + 1;
    /**
     * The certificate ids follow the last elementary file id so the file loop stops before
     * reaching them; they reach storeCheckResult only through the direct calls after each
     * certificate check.
     */
    private static final int ID_CA_CERTIFICATE = ID_EF_PLACES + 1;
    private static final int ID_CARD_CERTIFICATE = ID_CA_CERTIFICATE + 1;
    
    /**
     * Source of every certificate, hash and data array read during checking.
     */
    private CardDataInterface cardDataInterface;
    /**
     * Created by the field initializer, which runs before the constructor body, so it already
     * exists when checkSignatureData stores into it; getCheckingResult returns this same instance.
     */
    private CardCheckingResult checkingResultCard = new CardCheckingResult();
    /**
     * Checking happens here rather than on demand, so every result is final when the constructor
     * returns.
     */
    public  CardSignatureCheckDataProvider(CardDataInterface cardDataInterface,
												   boolean parsingOK) {
         this.cardDataInterface = cardDataInterface;
         checkSignatureData();
    }

    
    private void checkSignatureData() {
        // Reset to UNKNOWN first; only the certificate-present paths below move it to OK or NOK,
        // so a download with a CA certificate but no card certificate ends as UNKNOWN.
        dataIntegrityState = ID_INTEGRITY_UNKNOWN;
        try {
        boolean checkOK = true;
        EfCaCertificateCommon efCaCertificateCommon;
        Certificate caCertificate;
        Certificate cardCertificate;
        RSAPublicKeyCertificate rsaPublicKeyCertificate;
        
        Signature signature;
        
            if (cardDataInterface.hasEfCaCertificate()) {
                efCaCertificateCommon = cardDataInterface.getEfCaCertificate();
                caCertificate = new Certificate(efCaCertificateCommon.getCaCertificate());
                
                // The CA certificate is checked without a key argument, unlike the card
                // certificate below, which needs the key taken from this one.
                checkOK = caCertificate.checkCertificate();
                storeCheckResult(ID_CA_CERTIFICATE, checkingResultCard, checkOK); 
                
                // for authentication of the card we need the public key of the member state to
                // check the card certificate
                if (checkOK) {
                    rsaPublicKeyCertificate = caCertificate.getRSAPublicKeyCertificate();


                    // Without a card certificate nothing beyond the CA result is checked or
                    // stored, and the integrity state keeps its initial UNKNOWN.
                    if (cardDataInterface.hasEfCardCertificate()) {
                        cardCertificate = new Certificate(cardDataInterface.getEfCardCertificate().getCaCertificate());
                        // Checked with the modulus and exponent of the CA certificate's public
                        // key, chaining the CA to the card.
                        checkOK = cardCertificate.checkCertificate(rsaPublicKeyCertificate.getModulus(), rsaPublicKeyCertificate.getExponent());
                        storeCheckResult(ID_CARD_CERTIFICATE, checkingResultCard, checkOK);
                        // The card's own public key replaces the CA key here and is the key every
                        // elementary file signature is checked against; this and the Signature
                        // below are built before checkOK is tested.
                        rsaPublicKeyCertificate = cardCertificate.getRSAPublicKeyCertificate();

                        signature = new Signature(rsaPublicKeyCertificate.getModulus(), rsaPublicKeyCertificate.getExponent());

                        // With a failed card certificate the file loop is skipped, so no
                        // elementary file result is stored.
                        if (checkOK) {
                       byte[] data = new byte[0];
                            byte[] convData = new byte[0];
                            byte[] convSignature = new byte[0];
                            byte[] signatureData = new byte[0];
                            // Set only when a present file has a non-empty hash and cleared after
                            // each file, so an absent file never reuses the previous file's data
                            // and signature.
                            boolean dataToCheckExists = false;
                            

                            // Walks ids 0 through 10 in order, one elementary file per pass; each
                            // case only loads arrays, and the shared step after the switch does
                            // the check.
                            int state = ID_EF_APPLICATION_IDENTIFICATION;
                            while (state < ID_CA_CERTIFICATE) {
                                switch (state) {
                                    case ID_EF_APPLICATION_IDENTIFICATION: {
                                        if (cardDataInterface.hasEfApplicationIdentification()) {
                                            signatureData = cardDataInterface.getHashEfApplicationIdentification();
                                            // An empty hash skips the file: no result is stored
                                            // for it and checkOK keeps its previous value; the
                                            // same rule holds in every case below.
                                            dataToCheckExists = (signatureData.length > 0);
                                            data = cardDataInterface.getDataEfApplicationIdentification(); 
                                        }
                                        break;
                                    }
                                    case ID_EF_CARD_DOWNLOAD_DRIVER: {
                                        if (cardDataInterface.hasEfCardDownloadDriver()) {
                                             signatureData = cardDataInterface.getHashEfCardDownload();
                                             dataToCheckExists = (signatureData.length > 0);
                                             data = cardDataInterface.getDataEfCardDownload();
                                        }
                                        break;
                                    } 
                                    case ID_EF_VEHICLE_USED :{
                                        if (cardDataInterface.hasEfVehicleUsed()) {
                                        signatureData = cardDataInterface.getHashEfVehiclesUsed();
                                        dataToCheckExists = (signatureData.length > 0);
                                        data = cardDataInterface.getDataEfVehiclesUsed();
                                         
                                        }
                                        break;
                                    } 
                                    case ID_EF_ACTIVITY_DATA : {
                                        if (cardDataInterface.hasEfDriverActivityData()) {
                                        signatureData = cardDataInterface.getHashEfDriverActivity();
                                        dataToCheckExists = (signatureData.length > 0);
                                        data = cardDataInterface.getDataEfDriverActivity();

                                        }
                                        break;
                                    } 
                                    case ID_EF_CURRENT_USAGE : {
                                        if (cardDataInterface.hasEfCurrentUssage()) {
                                        signatureData = cardDataInterface.getHashEfCurrentUsage();
                                        dataToCheckExists = (signatureData.length > 0);
                                        data = cardDataInterface.getDataEfCurrentUsage();

                                        }
                                        break;
                                    } 
                                    case ID_EF_SPECIFIC_CONDITIONS : {
                                        if (cardDataInterface.hasEfSpecificConditions()) {
                                        signatureData = cardDataInterface.getHashEfSpecificConditions();
                                        dataToCheckExists = (signatureData.length > 0);
                                        data = cardDataInterface.getDataEfSpecificConditions();

                                        }
                                        break;
                                    } 
                                    case ID_EF_DRIVING_LICENSE_INFO : {
                                        if (cardDataInterface.hasEfDrivingLicenseInfo()) {
                                        signatureData = cardDataInterface.getHashEfDrivingLicenceInfo();
                                        dataToCheckExists = (signatureData.length > 0);
                                        data = cardDataInterface.getDataEfDrivingLicenceInfo();

                                        }
                                        break;
                                    } 
                                    case ID_EF_EVENTS_DATA : {
                                        if (cardDataInterface.hasEfEventsData()) {
                                        signatureData = cardDataInterface.getHashEfEvents();
                                        dataToCheckExists = (signatureData.length > 0);
                                        data = cardDataInterface.getDataEfEvents();

                                        }
                                        break;
                                    } 
                                    case ID_EF_FAULTS_DATA : {
                                        if (cardDataInterface.hasEfFaultsData()) {
                                        signatureData = cardDataInterface.getHashEfFaults();
                                        dataToCheckExists = (signatureData.length > 0);
                                        data = cardDataInterface.getDataEfFaults();
                                        }
                                        break;
                                    } 
                                    case ID_EF_IDENTIFICATION : {
                                        if (cardDataInterface.hasEfIdentification()) {
                                        signatureData = cardDataInterface.getHashEfIdentification();
                                        dataToCheckExists = (signatureData.length > 0);
                                        data = cardDataInterface.getDataEfIdentification();
                                        }
                                        break;
                                    } 
                                    case ID_EF_PLACES : {
                                        if (cardDataInterface.hasEfPlaces()) {
                                        signatureData = cardDataInterface.getHashEfPlaces();
                                        dataToCheckExists = (signatureData.length > 0);
                                        data = cardDataInterface.getDataEfPlaces();
                                        }
                                        break;
                                    } 

                                } // end switch 
                                if (dataToCheckExists) {
                                    // The hash must be longer than the 5 skipped bytes, otherwise
                                    // the file is NOK. For a 133-byte hash and 300-byte data,
                                    // convSignature holds hash bytes 5 to 132 (128 bytes) and
                                    // convData holds data bytes 5 to 299 (295 bytes).
                                    if (signatureData.length > 5) {
                                        // Data length is not tested: an array under 5 bytes gives
                                        // a negative size, and the NegativeArraySizeException is
                                        // caught below, turning the whole state NOK.
                                        convData = new byte[data.length - 5];
                                        convSignature = new byte[signatureData.length - 5];
                                        // skip the first 5 bytes of data and signature
                                        System.arraycopy(data, 5, convData, 0, convData.length);
                                        System.arraycopy(signatureData, 5, convSignature, 0, convSignature.length);
                                        checkOK = signature.checkSignature(convData, convSignature);

                                    } else {
                                        checkOK = false;
                                    } // end else
                                    // state is the elementary file id, which storeCheckResult maps
                                    // to its setter.
                                    storeCheckResult(state, checkingResultCard, checkOK);
                                }
                                dataToCheckExists = false;
                                state++;
                                // Runs for every file, checked or not, using whatever checkOK
                                // holds. An absent file repeats the last outcome, so if every file
                                // is absent the state becomes OK from the card certificate's true,
                                // while an absent file after a failure re-applies NOK.
                                if (checkOK) {
                                    // NOK is sticky: a successful step only moves UNKNOWN or OK to
                                    // OK and never clears a NOK set by an earlier file.
                                    if (dataIntegrityState != ID_INTEGRITY_NOK) {
                                        dataIntegrityState = ID_INTEGRITY_OK;
                                    }
                                }
                                else {
                                    dataIntegrityState = ID_INTEGRITY_NOK;
                                }
                            } // end while
                        } // end if (checkOK)
                        else {
                            // Card certificate failed.
                            dataIntegrityState = ID_INTEGRITY_NOK;
                        }
                    } // end if (cardDataInterface.hasEfCardCertificate())
                }
                else {
                    // CA certificate failed; the card certificate and files are not examined.
                    dataIntegrityState = ID_INTEGRITY_NOK;
                }
            } // end if (EF_CA_CERTIFICATE exists)
            else {
                // No CA certificate: nothing is checked or stored.
                dataIntegrityState = ID_INTEGRITY_UNKNOWN;
            }
        } catch (Exception ex) {
            // Any exception from the card data, certificate or signature calls ends checking at
            // that point with NOK; results already stored stay, and later files get none.
            ex.printStackTrace();
            dataIntegrityState = ID_INTEGRITY_NOK;
        }
    }
    
    /**
     * Turns the boolean into CHECKED_OK or CHECKED_NOK and writes it through the setter for that
     * id; each of the thirteen private ids has a case, and any other value stores nothing.
     */
    private void storeCheckResult(int state, CardCheckingResult checkingResultCard, boolean checkOK) {
        int checkingState = checkOK ? CardCheckingResult.CHECKING_STATE_CHECKED_OK : CardCheckingResult.CHECKING_STATE_CHECKED_NOK;
        
        switch (state) {
            case ID_EF_APPLICATION_IDENTIFICATION:
                checkingResultCard.setApplicationIdentificationCheckingResult(checkingState);
                break;
            case ID_EF_CARD_DOWNLOAD_DRIVER:
                checkingResultCard.setCardDownloadDriverCheckingResult(checkingState);
                break;
            case ID_EF_CURRENT_USAGE:
                checkingResultCard.setCurrentUsageCheckingResult(checkingState);
                break;
            case ID_EF_DRIVING_LICENSE_INFO:
                checkingResultCard.setDrivingLicenseInfoCheckingResult(checkingState);
                break;
            case ID_EF_EVENTS_DATA:
                checkingResultCard.setEventsCheckingResult(checkingState);
                break;
            case ID_EF_FAULTS_DATA:
                checkingResultCard.setFaultsCheckingResult(checkingState);
                break;
            case ID_EF_IDENTIFICATION:
                checkingResultCard.setIdentificationCheckingResult(checkingState);
                break;
            case ID_EF_PLACES:
                checkingResultCard.setPlacesCheckingResult(checkingState);
                break;
            case ID_EF_SPECIFIC_CONDITIONS:
                checkingResultCard.setSpecificConditionsCheckingResult(checkingState);
                break;
            case ID_EF_ACTIVITY_DATA:
                checkingResultCard.setDriverActivityDataCheckingResult(checkingState);
                break;
            case ID_EF_VEHICLE_USED:
                checkingResultCard.setVehicleUsedCheckingResult(checkingState);
                break;
            case ID_CA_CERTIFICATE:
                checkingResultCard.setCaCertificateCheckingResult(checkingState);
                break;
            case ID_CARD_CERTIFICATE:
                checkingResultCard.setCardCertificateCheckingResult(checkingState);
                break;
        } // end switch
    }
    
    /**
     * @return the result of each certificate and elementary file check
     */
    public CardCheckingResult getCheckingResult() {
        // Returns the instance filled during construction, not a copy.
        return checkingResultCard;
    }

    /**
     * Returns the ID_INTEGRITY_ value left by checkSignatureData.
     */
    public int getIntegrityState() {
        return dataIntegrityState;
    }
    

    @Override
    public boolean isSignatureFaulty() {
        // UNKNOWN also counts as faulty, so a download without certificates reports a faulty
        // signature, not only one that failed a check.
        return (dataIntegrityState != ID_INTEGRITY_OK);
    }
}
