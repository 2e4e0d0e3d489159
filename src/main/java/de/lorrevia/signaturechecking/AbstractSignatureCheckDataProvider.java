/*
 * Formats tachograph time values for display and holds the integrity state and panel that concrete
 * signature-check providers fill in. Subclasses set dataIntegrityState and dataPanel, and callers
 * read them back through isSignatureFaulty, getDataIntegrityState and getDataPanel. The helpers
 * render BCD dates or millisecond timestamps in the default locale's medium style.
 */
package de.lorrevia.signaturechecking;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;

public abstract class AbstractSignatureCheckDataProvider
{
    public static final int ID_INTEGRITY_UNKNOWN    = 0;

    public static final int ID_INTEGRITY_OK         = 1;

    public static final int ID_INTEGRITY_NOK        = 2;

    /**
     * Starts as unknown, so isSignatureFaulty reports true until a subclass sets it to
     * ID_INTEGRITY_OK.
     */
    protected int           dataIntegrityState      = ID_INTEGRITY_UNKNOWN;

    /**
     * Nothing in this class assigns it, so getDataPanel returns null unless a subclass sets it.
     */
    protected JPanel        dataPanel;

    private DateFormat      dfMedium                = DateFormat.getDateInstance( DateFormat.MEDIUM );

    private DateFormat      dfDateTime              = DateFormat.getDateTimeInstance( DateFormat.MEDIUM,
                                                                                      DateFormat.MEDIUM );

    public AbstractSignatureCheckDataProvider()
    {
    }

    /**
     * Formats a BCD coded date (yyyyMMdd) as medium date string.
     * Returns the hex string itself if it cannot be parsed.
     * 
     * @param bcdVal
     * @return
     */
    public String buildDateF( final long bcdVal )
    {
        // The hex digits of a BCD value are its decimal digits, so a packed yyyyMMdd value comes
        // out as the eight-character string the pattern expects.
        final String dateStr = Long.toHexString( bcdVal );
        String retVal;

        try
        {
            DateFormat df = new SimpleDateFormat( "yyyyMMdd" );

            Date date = df.parse( dateStr );
            df = DateFormat.getDateInstance( DateFormat.MEDIUM, Locale.getDefault() );

            retVal = df.format( date );
        }
        catch ( ParseException ex )
        {
            // Input that cannot be parsed is shown as its raw hex text instead of failing.
            retVal = dateStr;
        }

        return retVal;
    }

    public String getDateMedium( final long timeInMillis )
    {
        String retVal = "";
        // A timestamp equal to 0xFFFFFFFF seconds, scaled to milliseconds, yields an empty string
        // instead of a formatted date.
        if ( timeInMillis != 0xFFFFFFFFL * 1000 )
        {
            retVal = this.dfMedium.format( new Date( timeInMillis ) );
        }
        return retVal;
    }

    public boolean isSignatureFaulty()
    {
        // Unknown and NOK both count as faulty; only an explicit OK state clears it.
        return this.dataIntegrityState != ID_INTEGRITY_OK;
    }

    /**
     * @return the dataIntegrityState
     */
    public int getDataIntegrityState()
    {
        return this.dataIntegrityState;
    }

    public String getDateTime( final long timeInMillis )
    {
        String retVal = "";
        if ( timeInMillis != 0xFFFFFFFFL * 1000 )
        {
            retVal = this.dfDateTime.format( new Date( timeInMillis ) );
        }
        return retVal;
    }

    /**
     * @return the dataPanel
     */
    public JPanel getDataPanel()
    {
        return this.dataPanel;
    }
}
