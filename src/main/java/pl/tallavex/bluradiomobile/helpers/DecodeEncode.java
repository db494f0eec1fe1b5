package pl.tallavex.bluradiomobile.helpers;

public class DecodeEncode {

    /**
     * Reads an unsigned big-endian 16-bit value, e.g. {0x12, 0x34} gives 0x1234 = 4660.
     */
    public static int getTwoBytes(byte []buf, int offset){
        return (buf[offset] & 0xFF) << 8 | (buf[offset + 1] & 0xff);
    }

    /**
     * Reads a big-endian 32-bit value, e.g. {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
     */
    public static int getFourBytes(byte []buf, int offset){
        return (buf[offset] & 0xFF) << 24 | (buf[offset + 1] & 0xff) << 16
                | (buf[offset + 2] & 0xff) << 8 | (buf[offset + 3] & 0xff);
    }

    public static byte[] hexToByteArray(String s)
    {
        // An odd-length string is padded on the left, e.g. "ABC" becomes "0ABC", which gives
        // {0x0A, 0xBC}.
        if (s.length() % 2 != 0) s = "0" + s;
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte)Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Two uppercase hex digits per byte, e.g. {0x0A, (byte)0xBC} gives "0ABC".
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for(byte b: a)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /**
     * CRC-16 over the first len bytes, with polynomial 0xA001 (bit-reversed) and start value 0.
     * For the single byte 0x01 the CRC is 0xC0C1, and the method returns 0xC1C0.
     */
    public static int getCRC(byte buf[], int len) {
        int crc = 0;
        for (int pos = 0; pos < len; pos++) {
            crc ^= buf[pos] & 0xFF;   // XOR byte into least sig. byte of crc
            for (int i = 8; i != 0; i--) {    // Loop over each bit
                if ((crc & 0x0001) != 0) {    // If the LSB is set
                    crc >>= 1;                // Shift right and XOR 0xA001
                    crc ^= 0xA001;
                } else                          // Else LSB is not set
                    crc >>= 1;                    // Just shift right
            }
        }
        // The low and high bytes are swapped on return
        return (crc & 0xFF) << 8 | ((crc >> 8) & 0xFF);
    }
    /**
     * Reads len bytes starting at offset. Zero bytes are skipped wherever they occur, not only at
     * the end.
     */
    public static String byteDataToString(byte buf[], int offset, int len){

        StringBuilder tmpStringBuilder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if( buf[offset] != 0x00) {
                tmpStringBuilder.append((char) buf[offset]);
            }
            offset++;
        }
        return tmpStringBuilder.toString();
    }

    // Copies the characters of s, one byte each, into a 40-byte array; any past 40 are cut off.
    public static byte[] stringToByteArray(String s ){
        // Positions past the string's length stay zero, and each char keeps only its low 8 bits.
        byte[] byteArray = new byte[40];
        char chars[] = s.substring(0, Math.min(s.length(), 40)).toCharArray();
        byte i = 0;
        for (char c : chars){

            byteArray[i] = (byte) c;
            i++;
        }
        return byteArray;
    }



    /**
     * Returns a copy with the bytes reversed, e.g. {1, 2, 3} gives {3, 2, 1}.
     */
    public static byte[] changeByteOrder(byte buf[]){
        byte[] newBufArray = new byte[buf.length];
        int newBufArrayCounter = newBufArray.length - 1;
        for (byte b: buf) {
            newBufArray[newBufArrayCounter--]= b;
        }
        return newBufArray;
    }

}
