/*
 * Reads bytes from an array treated as a ring that begins at start and wraps back to start once a
 * read position reaches start - 4 + ringBufferSize. Both read methods leave index one past the
 * last byte read, and getLastReadIndex reports that position wrapped the same way.
 */
package de.lorrevia.devices.chipcard.annex1b.common.commoncard.elementaryfile.datarecords;

class RingBuffer {

    // Members
    private byte[] data = new byte[0];
    private int start = 0;
    private int ringBufferSize = 0;

    private int index = -1;

    /**
     * Constructor
     * 
     * @param data   data
     * @param start  start of index within ring buffer
     * @param length total length of ring buffer
     */
    public RingBuffer(byte[] data, int start, int length) {
        this.data = data;
        this.start = start;
        ringBufferSize = length;
    }

    public byte getData(int startPos) {
        byte retVal = 0x00;
        // Example: start 10 and length 20 put the wrap point at 26, so startPos 26 reads data[10]
        // and leaves index 11.
        if (startPos >= (start - 4) + ringBufferSize) {
            retVal = data[start];
            index = start;
        } else {
            retVal = data[startPos];
            index = startPos;
        }

        index++;

        return retVal;
    }

    public byte[] getData(int startPos, int len) {
        byte[] retVal = new byte[len];

        index = startPos;
        for (int i = 0; i < len; i++) {

            // is ring buffer overflow?
            if (index >= (start - 4) + ringBufferSize) {
                index = start;
            }

            retVal[i] = data[index++];
        }

        return retVal;
    }

    public int getLastReadIndex() {
        // An index that stopped exactly at the wrap point is mapped back to start.
        if (index >= (start - 4) + ringBufferSize) {
            index = start;
        }
        return index;
    }
}
