/*
 * Parses the generation-two form of the place-record file. It reuses the ring ordering and date
 * queries of EfPlaces, but reads a two-byte newest-record index, builds records with
 * CardPlaceRecordsEuGen2, and uses its own length formula.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile;

import de.lorrevia.devices.annex1bcommon.exceptions.ParsingException;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords.CardPlaceRecordsEuGen2;
import de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.interfaces.CardPlaceRecordIf;

import java.nio.ByteBuffer;

public class EfPlacesEuGen2 extends EfPlaces
{
  private static final int DATALEN_MIN = 133;

  public EfPlacesEuGen2()
  {
    // Runs after the EfPlaces constructor; getInstance then replaces it through this class's
    // setMultiplier.
    this.datalen = DATALEN_MIN;
  }

  public int parseData(byte[] data, int start) throws ParsingException {
    if ((data == null) || (data.length != this.datalen)) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }
    ByteBuffer bb = ByteBuffer.wrap(data);

    bb.position(start);
    bb.mark();

    int fid = bb.getShort();
    if (fid != 1286) {
      throw new ParsingException("WRONG_FID_TREP_FOR_EF_APPLICATION_IDENTIFICATION");
    }

    // skip the type byte
    bb.get();

    int len = bb.getShort();

    if (len + 5 != this.datalen) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }
    // The two-byte index is read unsigned, so values up to 65535 reach the slot check.
    int newestRecord = 0xFFFF & bb.getShort();
    if ((this.multiplier > 0) && (newestRecord >= this.multiplier)) {
      throw new ParsingException("DATASIZE_MISMATCH");
    }
    this.newestRecord = newestRecord;

    this.cardPlaceRecords = new CardPlaceRecordIf[this.multiplier];
    for (int i = 0; i < this.multiplier; i++) {
      int pos = newestRecord - i;
      if (pos < 0) pos += this.multiplier;
      this.cardPlaceRecords[pos] = getCardPlaceRecord(bb);
    }

    return bb.position();
  }

  protected void setMultiplier(int multiplier) {
    this.multiplier = multiplier;
    // Seven-byte head plus 21 bytes per record: multiplier 5 gives 112, so len must be 107.
    this.datalen = (7 + 21 * this.multiplier);
  }

  protected CardPlaceRecordIf getCardPlaceRecord(ByteBuffer bb) throws ParsingException {
    return CardPlaceRecordsEuGen2.create(bb);
  }
}
