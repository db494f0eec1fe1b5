/*
 * Describes wireless frame layouts as ordered tables of named bit fields and reads field values
 * from a frame held as one int per byte. Every lookup walks a table from the start, summing widths
 * up to the first entry with the requested name, then passes that bit position and width to
 * getWord, which reads bits least significant first across consecutive bytes. A DP entry stands
 * for NP equal-width parameters, which the parameter, system and footer lookups expand using the
 * NP value read from the frame. The control-frame factories build small length-prefixed frames
 * that the setters fill and getCtrlAsBytes narrows back to bytes.
 */
package tallera.frames;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/** Definicje ramek transmisji bezprzewodowej
  * oraz odczyt ich elementów z tablicy bajtów.
  */

public class Frame 
{
	/** Element definicji ramki:
	  * liczba bitów, nazwa elementu
	  * i pozycja bitowa w ramce.
	  */
	protected static class Pair 
	{
		/**
		 * Set only by the static initializer, for frame0 entries; the lookup methods recompute
		 * positions from bitsNo and never read this field.
		 */
		public int bitPos;
		/**
		 * Zero is allowed: such an entry takes no space, its name resolves to the next entry's
		 * start, and getWord returns 0 for it.
		 */
		public int bitsNo;
		public String elementName;

		public Pair(int bitsNo, String elementName) 
		{
			this.bitsNo = bitsNo;
			this.elementName = elementName;
		}
	}

	/** Tablica opisu rozkładu bitów ramki
	  */
	static int[] tabdesc = {
	    /* .........0..........0..........0..........0..........0..........0..........0..........0.  */
	    /* 012345670123456701234567012345670123456701234567012345670123456701234567012345670123456701 */
	    0x1F,	//0 00011111
	    0xFF,	//8 11111111
	    0xFF,	//16 11111111
	    0xFF,	//24 11111111
	    0xFF,	//32 11111111
	    0xB0,	//40 10110000
	    0x01,	//48 00000001
	    0x20,	//56 00100000
	    0xE2,	//64 11100010
	    0xA1,	//72 10100001
	    0x70,	//80 01110000  
	    0xF0,	//88 11110000
	    0x5B,	//96 01011011
	    0x7C,	//104 01111100
	    0x17,	//112 00010111
	    0xFF,	//120 11111111
	    0xC5,	//128 11000101
	    0xA7,	//136 10100111
	    0x70,	//144 01110000  
	    0x04,	//152 00000100
	    0xA8,	//160 10101000
	    0x00,	//168 00000000  
	    0xC0,	//176 11000000
	    0x48,	//184 01001000
	    0x08,	//192 00001000
	    0x42,	//200 01000010
	    0x00,	//208 00000000  
	    0x80,	//216 10000000
	    0x02,	//224 00000010 
	    0x40,	//232 01000000
	    0x40,	//240 01000000
	    0x00	//248 00000000
	};

	/**
	 * After the 44-bit prefix shared with the other header tables, the four TARYFA fields start at
	 * bits 44, 76, 108 and 140; RSSI ends the layout at bit 244.
	 */
	public static Pair[] frameOthers = {
		new Pair(8, "NDB"),
		new Pair(32, "IDD"),
		new Pair(4, "FRT"),
		new Pair(32, "TARYFA1"),
		new Pair(32, "TARYFA2"),
		new Pair(32, "TARYFA3"),
		new Pair(32, "TARYFA4"),
		new Pair(4, "AKTUALNA_TARYFA"),
		new Pair(32, "CZAS"),
		new Pair(11, "TEMPERATURA"),
		new Pair(8, "NAPIECIE_ZAS_BAT"),
		new Pair(1, "ALARM1"),
		new Pair(8, "SYSBB0"),
		new Pair(8, "RSSI")
	};

	/**
	 * DP starts at bit 92 (8+32+4+16+8+8+8+8). The parameter, system and footer lookups treat it
	 * as NP repeats of 14 bits each, so the fields from SYS on move by 14·NP bits.
	 */
	public static Pair[] frame0 = {
		new Pair(8, "NDB"),
		new Pair(32, "IDD"),
		new Pair(4, "FRT"),
		new Pair(16, "DT"),
		new Pair(8, "FRQ"),
		new Pair(8, "PB"),
		new Pair(8, "PWR"),
		new Pair(8, "NP"),
		new Pair(14, "DP"),
		new Pair(16, "SYS"),
		new Pair(16, "IDM"),
		new Pair(16, "IDP"),
		new Pair(16, "LCN"),
		new Pair(8, "FV"),
		new Pair(8, "HV")
	};

	/**
	 * NAPIECIE_ZAS_BAT (bit 172) and TEMPERATURA (bit 180) are swapped relative to frameWoda; both
	 * orders put ALARM1 at bit 191.
	 */
	public static Pair[] frame3 = {
		new Pair(8, "NDB"),
		new Pair(32, "IDD"),
		new Pair(4, "FRT"),
		new Pair(32, "STAN_LICZ_MECH"),
		new Pair(32, "STAN_LICZ_DOD"),
		new Pair(32, "STAN_LICZ_UJ"),
		new Pair(32, "CZAS"),
		new Pair(8, "NAPIECIE_ZAS_BAT"),
		new Pair(11, "TEMPERATURA"),
		new Pair(1, "ALARM1"),
	};

	/**
	 * Decoded by main. IDD starts at bit 8, FRT at 40, the counters at 44, 76 and 108, CZAS at
	 * 140, ALARM1–3 at 191–193 and RSSI at 202, so reading RSSI needs at least 27 ints.
	 */
	public static Pair[] frameWoda = {
		new Pair(8, "NDB"),
		new Pair(32, "IDD"),
		new Pair(4, "FRT"),
		new Pair(32, "STAN_LICZ_MECH"),
		new Pair(32, "STAN_LICZ_DOD"),
		new Pair(32, "STAN_LICZ_UJ"),
		new Pair(32, "CZAS"),
		new Pair(11, "TEMPERATURA"),
		new Pair(8, "NAPIECIE_ZAS_BAT"),
		new Pair(1, "ALARM1"),
		new Pair(1, "ALARM2"),
		new Pair(1, "ALARM3"),
		new Pair(8, "SYSBB0"),
		new Pair(8, "RSSI")
	};

	/**
	 * A 3-bit field plus 29 one-bit flags makes 32 bits, matching the INFB entries. VRF occurs
	 * twice (bits 6 and 11); name lookups stop at the first.
	 */
	public static Pair[] frameINFB = {
		new Pair(3, "ENCF"),
		new Pair(1, "ACKF"),
		new Pair(1, "PRDF"),
		new Pair(1, "LNKF1"),
		new Pair(1, "VRF"),
		new Pair(1, "SF"),
		new Pair(1, "CHHF"),
		new Pair(1, "PRGF"),
		new Pair(1, "LNKF2"),
		new Pair(1, "VRF"),
		new Pair(1, "MSF"),
		new Pair(1, "TALF"),
		new Pair(1, "PFF"),
		new Pair(1, "PWRF"),
		new Pair(1, "TRF"),
		new Pair(1, "RRF"),
		new Pair(1, "Unimplemented1"),
		new Pair(1, "Unimplemented2"),
		new Pair(1, "NPMF"),
		new Pair(1, "REPF"),
		new Pair(1, "SREPF"),
		new Pair(1, "TMF"),
		new Pair(1, "ID5F"),
		new Pair(1, "IDRF"),
		new Pair(1, "PKTF"),
		new Pair(1, "SPRDF"),
		new Pair(1, "FNCF"),
		new Pair(1, "FHVF"),
		new Pair(1, "VIDPIDF"),
		new Pair(1, "AIBF"),
	};
	
	/**
	 * 248 bits in all: the 104-bit header of headerFrameLogger, then DATA in bytes 13–28, RSSI in
	 * byte 29 and LQI in byte 30.
	 */
	public static Pair[] frameTempLogger = {
		new Pair(16, "APPID"),
		new Pair(16, "FILLER1"),
		new Pair(8, "LEN"),
		new Pair(32, "IDD"),
		new Pair(32, "INFB"),
		new Pair(128, "DATA"),
		new Pair(8, "RSSI"),
		new Pair(8, "LQI")
	};
	
	public static Pair[] headerFrameLogger = {
		new Pair(16, "APPID"),
		new Pair(16, "FILLER1"),
		new Pair(8, "LEN"),
		new Pair(32, "IDD"),
		new Pair(32, "INFB")
	};
//===============================================================
public static Pair[] frameTempLoggerData = {
		new Pair(32, "TIME"),
		new Pair(12, "TEMPERATURE1"),
		new Pair(12, "TEMPERATURE2"),
		new Pair(12, "TEMPERATURE3"),
		new Pair(12, "TEMPERATURE4"),
		new Pair(12, "TEMPERATURE5"),
		new Pair(12, "TEMPERATURE6"),
		new Pair(7, "BATTERY_VOLTAGE"),
		new Pair(1, "BATTERY_VOLTAGE_FLAG"),
		new Pair(16, "DATA_CRC")
	};

/**
 * Same as frameTempLoggerData: 32 + 6·12 + 7 + 1 + 16 = 128 bits, the size of DATA. handle2,
 * frameWoda2, the frameWtyczka tables, threePhaseSensor and contactSensor are also 128 bits and
 * end with DATA_CRC at bit 112.
 */
public static Pair[] frameMouseLoggerData = {
	new Pair(32, "TIME"),
	new Pair(12, "TEMPERATURE1"),
	new Pair(12, "TEMPERATURE2"),
	new Pair(12, "TEMPERATURE3"),
	new Pair(12, "TEMPERATURE4"),
	new Pair(12, "TEMPERATURE5"),
	new Pair(12, "TEMPERATURE6"),
	new Pair(7, "BATTERY_VOLTAGE"),
	new Pair(1, "BATTERY_VOLTAGE_FLAG"),
	new Pair(16, "DATA_CRC")
};
//===============================================================
public static Pair[] frameDKTempLogger = {
	new Pair(16, "VID"),
	new Pair(16, "PID"),
	new Pair(32, "TIME"),
	new Pair(12, "TEMPERATURE1"),
	new Pair(12, "TEMPERATURE2"),
	new Pair(16, "PERIOD"),
	new Pair(7, "BATTERY_VOLTAGE"),
	new Pair(1, "BATTERY_VOLTAGE_FLAG"),
	new Pair(16, "DATA_CRC")
};
//===============================================================
public static Pair[] frameDkSystemData = {
	new Pair(32, "TIME"),
	new Pair(12, "TEMPERATURE1"),
	new Pair(12, "TEMPERATURE2"),
	new Pair(12, "TEMPERATURE3"),
	new Pair(1, "TRANSMITER1"),
	new Pair(1, "TRANSMITER2"),
	new Pair(1, "TRANSMITER3"),
	new Pair(1, "TRANSMITER4"),
	new Pair(32, "EXTLOGGERID"),
	new Pair(8, "FREE"),
	new Pair(16, "DATA_CRC")
};

//===============================================================	
public static Pair[] longFrameTempLoggerData = {
	new Pair(32, "TIME"),
	new Pair(8, "DATA_TYPE"),
	new Pair(8, "REF_TEMP"),
	new Pair(10, "TEMPERATURE1"),
	new Pair(10, "TEMPERATURE2"),
	new Pair(10, "TEMPERATURE3"),
	new Pair(10, "TEMPERATURE4"),
	new Pair(10, "TEMPERATURE5"),
	new Pair(10, "TEMPERATURE6"),
	new Pair(10, "TEMPERATURE7"),
	new Pair(10, "TEMPERATURE8"),
	new Pair(10, "TEMPERATURE9"),
	new Pair(10, "TEMPERATURE10"),
	new Pair(10, "TEMPERATURE11"),
	new Pair(10, "TEMPERATURE12"),
	new Pair(10, "TEMPERATURE13"),
	new Pair(10, "TEMPERATURE14"),
	new Pair(10, "TEMPERATURE15"),
	new Pair(10, "TEMPERATURE16"),
	new Pair(10, "TEMPERATURE17"),
	new Pair(10, "TEMPERATURE18"),
	new Pair(10, "TEMPERATURE19"),
	new Pair(10, "TEMPERATURE20"),
	new Pair(10, "TEMPERATURE21"),
	new Pair(10, "TEMPERATURE22"),
	new Pair(10, "TEMPERATURE23"),
	new Pair(10, "TEMPERATURE24"),
	new Pair(10, "TEMPERATURE25"),
	new Pair(10, "TEMPERATURE26"),
	new Pair(10, "TEMPERATURE27"),
	new Pair(10, "TEMPERATURE28"),
	new Pair(10, "TEMPERATURE29"),
	new Pair(10, "TEMPERATURE30"),
	new Pair(10, "TEMPERATURE31"),
	new Pair(10, "TEMPERATURE32"),
	new Pair(10, "TEMPERATURE33"),
	new Pair(10, "TEMPERATURE34"),
	new Pair(10, "TEMPERATURE35"),
	new Pair(10, "TEMPERATURE36"),
	new Pair(10, "TEMPERATURE37"),
	new Pair(10, "TEMPERATURE38"),
	new Pair(10, "TEMPERATURE39"),
	new Pair(10, "TEMPERATURE40"),
	new Pair(10, "TEMPERATURE41"),
	new Pair(10, "TEMPERATURE42"),
	new Pair(10, "TEMPERATURE43"),
	new Pair(10, "TEMPERATURE44"),
	new Pair(7, "BATTERY_VOLTAGE"),
	new Pair(1, "BATTERY_VOLTAGE_FLAG"),
	new Pair(16, "DATA_CRC")
	};

/**
 * Shares its first 48 bits with longFrameTempLoggerData. The 40 ten-bit readings start at bit 48
 * and the LIGHT flags at bit 448, and DATA_CRC at bit 496 ends both 512-bit layouts.
 */
public static Pair[] lightLogger = {
	new Pair(32, "TIME"),
	new Pair(8, "DATA_TYPE"),
	new Pair(8, "REF_TEMP"),
	new Pair(10, "TEMPERATURE1"),
	new Pair(10, "TEMPERATURE2"),
	new Pair(10, "TEMPERATURE3"),
	new Pair(10, "TEMPERATURE4"),
	new Pair(10, "TEMPERATURE5"),
	new Pair(10, "TEMPERATURE6"),
	new Pair(10, "TEMPERATURE7"),
	new Pair(10, "TEMPERATURE8"),
	new Pair(10, "TEMPERATURE9"),
	new Pair(10, "TEMPERATURE10"),
	new Pair(10, "TEMPERATURE11"),
	new Pair(10, "TEMPERATURE12"),
	new Pair(10, "TEMPERATURE13"),
	new Pair(10, "TEMPERATURE14"),
	new Pair(10, "TEMPERATURE15"),
	new Pair(10, "TEMPERATURE16"),
	new Pair(10, "TEMPERATURE17"),
	new Pair(10, "TEMPERATURE18"),
	new Pair(10, "TEMPERATURE19"),
	new Pair(10, "TEMPERATURE20"),
	new Pair(10, "TEMPERATURE21"),
	new Pair(10, "TEMPERATURE22"),
	new Pair(10, "TEMPERATURE23"),
	new Pair(10, "TEMPERATURE24"),
	new Pair(10, "TEMPERATURE25"),
	new Pair(10, "TEMPERATURE26"),
	new Pair(10, "TEMPERATURE27"),
	new Pair(10, "TEMPERATURE28"),
	new Pair(10, "TEMPERATURE29"),
	new Pair(10, "TEMPERATURE30"),
	new Pair(10, "TEMPERATURE31"),
	new Pair(10, "TEMPERATURE32"),
	new Pair(10, "TEMPERATURE33"),
	new Pair(10, "TEMPERATURE34"),
	new Pair(10, "TEMPERATURE35"),
	new Pair(10, "TEMPERATURE36"),
	new Pair(10, "TEMPERATURE37"),
	new Pair(10, "TEMPERATURE38"),
	new Pair(10, "TEMPERATURE39"),
	new Pair(10, "TEMPERATURE40"),
	new Pair(1, "LIGHT1"),
	new Pair(1, "LIGHT2"),
	new Pair(1, "LIGHT3"),
	new Pair(1, "LIGHT4"),
	new Pair(1, "LIGHT5"),
	new Pair(1, "LIGHT6"),
	new Pair(1, "LIGHT7"),
	new Pair(1, "LIGHT8"),
	new Pair(1, "LIGHT9"),
	new Pair(1, "LIGHT10"),
	new Pair(1, "LIGHT11"),
	new Pair(1, "LIGHT12"),
	new Pair(1, "LIGHT13"),
	new Pair(1, "LIGHT14"),
	new Pair(1, "LIGHT15"),
	new Pair(1, "LIGHT16"),
	new Pair(1, "LIGHT17"),
	new Pair(1, "LIGHT18"),
	new Pair(1, "LIGHT19"),
	new Pair(1, "LIGHT20"),
	new Pair(1, "LIGHT21"),
	new Pair(1, "LIGHT22"),
	new Pair(1, "LIGHT23"),
	new Pair(1, "LIGHT24"),
	new Pair(1, "LIGHT25"),
	new Pair(1, "LIGHT26"),
	new Pair(1, "LIGHT27"),
	new Pair(1, "LIGHT28"),
	new Pair(1, "LIGHT29"),
	new Pair(1, "LIGHT30"),
	new Pair(1, "LIGHT31"),
	new Pair(1, "LIGHT32"),
	new Pair(1, "LIGHT33"),
	new Pair(1, "LIGHT34"),
	new Pair(1, "LIGHT35"),
	new Pair(1, "LIGHT36"),
	new Pair(1, "LIGHT37"),
	new Pair(1, "LIGHT38"),
	new Pair(1, "LIGHT39"),
	new Pair(1, "LIGHT40"),
	new Pair(7, "BATTERY_VOLTAGE"),
	new Pair(1, "BATTERY_VOLTAGE_FLAG"),
	new Pair(16, "DATA_CRC")
	};

/**
 * TIME and BATTERY_VOLTAGE_FLAG are zero-width, so TIME resolves to bit 16, where FRAME_TYPE
 * starts, and both read as 0. FRAME_TYPE and PARTITION are the low and high nibbles of byte 2.
 */
public static Pair[] handle = {
	new Pair(16, "NOT_USE"),
	new Pair(0, "TIME"),
	new Pair(4, "FRAME_TYPE"),
	new Pair(4, "PARTITION"),
	new Pair(11, "TEMPERATURE1"),
	new Pair(8, "BATTERY_VOLTAGE"),
	new Pair(0, "BATTERY_VOLTAGE_FLAG")
	};

public static Pair[] handle2 = {
	new Pair(0, "TIME"),
	new Pair(4, "PARTITION"),
	new Pair(4, "PARTITION_H"),
	new Pair(1, "BATTERY_VOLTAGE_FLAG"),
	new Pair(7, "BATTERY_VOLTAGE"),
	new Pair(12, "TEMPERATURE1"),
	new Pair(1, "ALARM1"),
	new Pair(1, "ALARM2"),
	new Pair(1, "ALARM3"),
	new Pair(1, "ALARM4"),
	new Pair(16, "COUNTER"),
	new Pair(16, "IVID"),
	new Pair(16, "IPID"),
	new Pair(8, "LIGHT"),
	new Pair(24, "NOT_USE"),
	new Pair(16, "DATA_CRC")
	};

public static Pair[] frameWoda2 = {
	new Pair(12, "SENS1"),
	new Pair(12, "SENS2"),
	new Pair(0, "TIME"),
	new Pair(16, "COUNTER"),
	new Pair(16, "VID"),
	new Pair(16, "PID"),
	new Pair(7, "BATTERY_VOLTAGE"),
	new Pair(1, "BATTERY_VOLTAGE_FLAG"),
	new Pair(32, "FREE"),
	new Pair(16, "DATA_CRC")
	};
	
public static Pair[] frameWtyczka = {
	new Pair(12, "SENS1"),
	new Pair(12, "SENS2"),
	new Pair(0, "TIME"),
	new Pair(16, "COUNTER"),
	new Pair(16, "VID"),
	new Pair(16, "PID"),
	new Pair(8, "BATTERY_VOLTAGE"),
	new Pair(0, "BATTERY_VOLTAGE_FLAG"),
	new Pair(32, "FREE"),
	new Pair(16, "DATA_CRC")
	};

public static Pair[] frameWtyczka2 = {
	new Pair(16, "SENS1"),
	new Pair(16, "SENS2"),
	new Pair(16, "TEMPERATURE1"),
	new Pair(16, "COUNTER"),
	new Pair(16, "VID"),
	new Pair(16, "PID"),
	new Pair(8, "BATTERY_VOLTAGE"),
	new Pair(0, "TIME"),
	new Pair(0, "BATTERY_VOLTAGE_FLAG"),
	new Pair(8, "FREE"),
	new Pair(16, "DATA_CRC")
	};

public static Pair[] frameWtyczka3 = {
		new Pair(16, "SENS1"),
		new Pair(16, "SENS2"),
		new Pair(16, "TEMPERATURE1"),
		new Pair(16, "COUNTER"),
		new Pair(16, "VID"),
		new Pair(16, "PID"),
		new Pair(8, "BATTERY_VOLTAGE"),
		new Pair(0, "TIME"),
		new Pair(8, "BATTERY_VOLTAGE_FLAG"),
		new Pair(16, "DATA_CRC")
		};

public static Pair[] threePhaseSensor = {
	new Pair(16, "SENS1"),
	new Pair(16, "SENS2"),
	new Pair(16, "SENS3"),
	new Pair(16, "TEMPERATURE1"),
	new Pair(8, "COUNTER"),
	new Pair(16, "VID"),
	new Pair(16, "PID"),
	new Pair(8, "BATTERY_VOLTAGE"),
	new Pair(0, "TIME"),
	new Pair(0, "BATTERY_VOLTAGE_FLAG"),
	new Pair(16, "DATA_CRC")
	};

public static Pair[] contactSensor = {
	new Pair(16, "VID"),
	new Pair(16, "PID"),
	new Pair(8, "SENS1"),
	new Pair(16, "COUNTER"),
	new Pair(8, "BATTERY_VOLTAGE"),
	new Pair(0, "BATTERY_VOLTAGE_FLAG"),
	new Pair(0, "TIME"),
	new Pair(48, "FREE"),
	new Pair(16, "DATA_CRC")
	};
//======================================================================================
	// pozycje bitowe elementów ramki frame0
	static {
		// Gives frame0 absolute starts (0, 8, 40, 44 … DP at 92). Each is the previous start plus
		// its width, so SYS gets 106 whatever NP is.
		frame0[0].bitPos = 0;
		for (int i=1; i<frame0.length; i++) {
			frame0[i].bitPos = frame0[i-1].bitPos + frame0[i-1].bitsNo;
		}
	}

	/** Tablica integerów
	  * reprezentująca ramkę z transmisji,
	  * każdy element to jeden bajt ramki.
	  */
	protected int[] frame;

	/**
	 * Wraps the array without copying, so the setters write into the caller's array. Each element
	 * is expected to hold one byte value, 0–255.
	 */
	public Frame(int[] frame)
	{
		this.frame = frame;
	}


	/**
	 * Byte 0 holds 5, the count of bytes after it. Bytes 1–4 await setCtrlIDD, and byte 5 starts
	 * at 3, which the header tables read as FRT, its low nibble.
	 */
	public static Frame createWaterCtrlFrame() {
		int[] x = new int[6];
		x[0] = 5;
		
		x[5] = 3;
		return new Frame(x);
	}
	
	/**
	 * Stores the value least significant byte first, the order in which getWord reads IDD from bit
	 * 8: 0x12345678 gives 0x78, 0x56, 0x34, 0x12. Bits above 31 are dropped.
	 */
	public void setCtrlIDD(long l) {
		frame[1] = (int)(l&0xffL);
		frame[2] = (int)((l>>>8)&0xffL);
		frame[3] = (int)((l>>>16)&0xffL);
		frame[4] = (int)((l>>>24)&0xffL);
	}
	
	public void setCtrlWaterCut(boolean cutWater) {
		// 0xffef clears only bit 4 and leaves the FRT nibble as it is; bytes never exceed 0xff, so
		// its upper bits change nothing.
		if (cutWater) frame[5] |= (1<<4); else frame[5] &= 0xffef;
	}
	
	public static Frame createCtrlFrame() {
		int[] x = new int[7];
		x[0] = 6;
		
		x[5] = 3;
		return new Frame(x);
	}
	
	public void setCtrlCut(boolean cut) {
		if (cut) frame[6] = 1;
		else frame[6] = 0;
	}
	
	public void setCtrlTariff(int tariff) {
		// Keeps the low nibble and replaces the whole high nibble with bit 3+tariff: tariff 1
		// gives 0x10 and tariff 4 gives 0x80, so with FRT 3, byte 5 becomes 0x13 or 0x83. Bit 4 is
		// also the bit setCtrlWaterCut uses, so calling this afterwards overwrites it. Only
		// tariffs 1–4 keep the bit within the high nibble.
		frame[5] = (1<<(3+tariff)) | (frame[5]&0xf);
	}
	
	public byte[] getCtrlAsBytes(){
		// Keeps the low 8 bits of each int (200 becomes -56) and keeps the length byte at index 0,
		// which is the form Frame(byte[]) reads back.
		byte[] b = new byte[frame.length];
		for (int  i=0;i<frame.length;i++)
			b[i] = (byte) frame[i];
		return b;
	}
	
	/** Konstruktor w klasie
	  *
	  * tworzy ramkę z wiadomości pochodzącej
	  * z tablicy bajtów. 
	  * Pierwszy bajt jest ilością
	  * kolejnych bajtów dla ramki.
	  * Następnie wszystkie bajty ramki
	  */
	public Frame(byte[] x)
	{
	    // x[0], read unsigned, counts the bytes after it, so the array gets one extra slot for the
	    // count itself: x[0]=26 gives 27 ints. x must be at least that long.
	    frame = new int[(0xff & (int)x[0]) + 1];
	    for (int i=0; i<frame.length; i++)
	    {
		frame[i] = 0xff & (int)x[i];
	    }
	}

	public Frame(byte[] x, int offset, int len)
	{
		// No length prefix is read here: x[offset] becomes index 0, and its lowest bit is
		// getWord's bit 0.
		frame = new int[len];
		for (int i=0; i<len; i++)
			frame[i] = 0xff & (int)x[i+offset];
	}

	/** Szukanie kolejnego elementu ramki
	 * 
	 * Parametrem jest tablica par liczba bitów +
	 * nazwa elementu. 
	 * Wynikiem jest pozycja bitowa w ramce
	 * tuż za danym elementem.
	 */
	public int getPositionOfNextElement(Pair p[], String elementId) {
	    // Duplicate names resolve to the first match. For FRT in frameWoda the field starts at 40,
	    // so the result is 44, where STAN_LICZ_MECH begins.
	    int bitPos = 0;
	    int bitsNo = 0;
	    boolean found = false;
	    for (int i=0; i<p.length; i++)
	    {
		bitsNo = p[i].bitsNo;
		if (p[i].elementName.equals(elementId))
		{
		    found = true;
		    break;
		}
		bitPos += bitsNo;
	    }
	    // An unknown name throws instead of returning the table's total width.
	    if (!found) throw new RuntimeException("Element: " + elementId + " not found in frame definition");


	    return bitPos + bitsNo;
	}

	/** Szukanie elementu ramki (w bitach)
	 * 
	 * Parametrem jest tablica par liczba bitów +
	 * nazwa elementu. 
	 * Wynikiem jest pozycja bitowa w ramce
	 * jaką zajmuje dany element.
	 */
	public int getPositionOfElement(Pair p[], String elementId) {
	    int bitPos = 0;
	    int bitsNo = 0;
	    boolean found = false;
	    for (int i=0; i<p.length; i++)
	    {
		bitsNo = p[i].bitsNo;
		if (p[i].elementName.equals(elementId))
		{
		    found = true;
		    break;
		}
		bitPos += bitsNo;
	    }
	    if (!found) throw new RuntimeException("Element: " + elementId + " not found in frame definition");


	    return bitPos;
	}

	/** Pobranie elementu nagłówka
	 * 
	 * Parametrem jest tablica par liczba bitów +
	 * nazwa elementu. 
	 * Wynikiem jest wartość elementu
	 * zaczytane z oryginalnej ramki
	 */
	public int getHeaderElement(Pair p[], String elementId) {

	    // Counts DP once at its width, so in frame0 the positions after DP assume a single
	    // parameter; getFooterElement adds the NP repetition.
	    int bitPos = 0;
	    int bitsNo = 0;
	    boolean found = false;
	    for (int i=0; i<p.length; i++)
	    {
		bitsNo = p[i].bitsNo;
		if (p[i].elementName.equals(elementId))
		{
		    found = true;
		    break;
		}
		bitPos += bitsNo;
	    }
	    if (!found) throw new RuntimeException("Element: " + elementId + " not found in frame definition");

	    return getWord(bitPos, bitsNo);
	}

	/** Pobranie elementu parametrów
	 * 
	 * Parametrem jest tablica par liczba bitów +
	 * nazwa elementu oraz numer parametru (od 1). 
	 * Wynikiem jest wartość elementu
	 * zaczytane z oryginalnej ramki
         * Szukany jest pierwszy element o nazwie DP
	 */
	public int getParameterElement(Pair p[], int paramIdx) {

	    // paramIdx counts from 1. In frame0, DP starts at 92 and is 14 bits wide, so parameter 3
	    // is getWord(92 + 2·14, 14), read from bytes 15 and 16; NP does not bound the index.
	    int bitPos = 0;
	    int bitsNo = 0;
	    for (int i=0; i<p.length; i++)
	    {
		bitsNo = p[i].bitsNo;
		if (p[i].elementName.equals("DP"))
		{
		    break;
		}
		bitPos += bitsNo;
	    }

	    // If p has no DP entry, bitPos ends at the total width and bitsNo at the last entry's
	    // width, and nothing is thrown.
	    bitPos += (paramIdx - 1) * bitsNo;
	    return getWord(bitPos, bitsNo);
	}

	/** Pobranie elementu danej statycznego
	 * 
	 * Parametrem jest tablica par liczba bitów +
	 * nazwa elementu oraz indeks elementu. 
	 * Wynikiem jest wartość elementu
	 * zaczytane z oryginalnej ramki
         * Szukany jest pierwszy element o nazwie DP,
	 * element leży za NP parametrami
	 */
	public int getSystemElement(Pair p[], int itemIdx) {

	    // itemIdx counts from 0, and items follow all NP parameters at DP's width. With NP=2 in
	    // frame0, item 0 starts at 92 + 2·14 = 120 and item 1 at 134.
	    int bitPos = 0;
	    int bitsNo = 0;
	    int i=0;
	    for (; i<p.length; i++)
	    {
		bitsNo = p[i].bitsNo;
		if (p[i].elementName.equals("DP"))
		{
		    break;
		}
		bitPos += bitsNo;
	    }

	    bitPos += bitsNo * this.getHeaderElement(p, "NP");
	    // i is DP's index here; if p has no DP, i equals p.length and p[i] throws
	    // ArrayIndexOutOfBoundsException.
	    bitPos += p[i].bitsNo * itemIdx;
	    return getWord(bitPos, p[i].bitsNo);
	}

	/** Pobranie elementu stopkowego
	 * 
	 * Parametrem jest tablica par liczba bitów +
	 * nazwa elementu. 
	 * Wynikiem jest wartość elementu
	 * zaczytane z oryginalnej ramki
         * Szukany jest element o nazwie DP
	 * oraz pierwszy element o nazwie itemName
	 */
	public int getFooterElement(Pair p[], String itemName) {

	    // DP only records its width during the walk, and NP times that width is added afterwards.
	    // For SYS in frame0 the walk sums 92 bits and skips DP, so with NP=2 the field lands at
	    // 120 and is read as 16 bits.
	    int bitPos = 0;
	    int bitsNo = 0;
	    int itemSize = 0;
	    for (int i=0; i<p.length; i++)
	    {
		if (p[i].elementName.equals("DP"))
		{
		    itemSize = p[i].bitsNo;
		}
		else
		{
		    bitsNo = p[i].bitsNo;
		    if (p[i].elementName.equals(itemName))
		    {
			break;
		    }
		    bitPos += bitsNo;
		}
	    }

	    // If itemName comes before DP, itemSize stays 0. If itemName is absent, nothing is thrown
	    // and the read uses the last non-DP entry's width at the total position.
	    bitPos += itemSize * this.getHeaderElement(p, "NP");
	    return getWord(bitPos, bitsNo);
	}

	/** Wyciąganie wszystkich bitów elementu
	  *
	  * pozycja bitowa w tablicy to klucz 
	  * potrzebny do znalezienia elementu 
	  * w ramce.
	  */
	public int getWord(int bitPos, int bitsNo) 
	{
	    int res = 0;
	    // Bit 0 is the lowest bit of frame[0]. offset is how many bits of the start byte lie at or
	    // above bitPos: 8 when aligned, 4 when bitPos%8 is 4.
	    int offset = 8- bitPos%8;
	    int startByte = bitPos/8;
	    // For bitsNo=32 the mask is all ones, so the result uses the sign bit; callers that need
	    // an unsigned value widen it with & 0xffffffffL. For bitsNo=0 it is empty, and so is the
	    // result.
	    int mask = (int) (0xffffffffL >>> (32 - bitsNo));

	    // Even a zero-width read indexes frame[startByte], so the position must lie inside the
	    // array.
	    res = (frame[startByte++] >>> (8 - offset)) & mask;
	    int maskOffset = offset;
	    // Each further byte is masked to the bits still missing and shifted to where the previous
	    // one stopped. For STAN_LICZ_MECH in frameWoda (bit 44, 32 bits), byte 5's high nibble
	    // gives bits 0–3 and bytes 6–8 give bits 4–27. Only byte 9's low nibble (mask>>>28 = 0xF)
	    // supplies bits 28–31.
	    while (offset < bitsNo) {
		res |= ((mask >>> offset) & frame[startByte++]) << maskOffset;
		maskOffset += 8;
		offset += 8;
	    }
	    return res;
	}

	/**
	 * Prints each length-prefixed record of a file as a frameWoda frame; if the file cannot be
	 * opened, it prints the message and exits with status 1.
	 */
	public static void main(String[] args) throws IOException
	{
	    BufferedInputStream in = null;
	    int i=0;
	    try {
		in = new BufferedInputStream(new FileInputStream("c:\\out_1329238148702.dat"));
	    } 
	    catch (IOException e) 
	    {
		System.err.println(e.getMessage());
		System.exit(1);
	    }

	    // The same buffer is reused for every record. A count byte is at most 255, so 256 slots
	    // suffice, and bytes past a shorter record keep values from earlier ones.
	    int[] x = new int[256];
	    do 
	    { 
		i = in.read();
		if (i!=-1) 
		{
		    x[0] = i;
		    for (int j=1; j<=i; j++) 
		    {
			// At end of stream read gives -1, which is stored as 255.
			x[j] = in.read() & 0xff;
		    }

		    Frame f=new Frame(x);

		    System.out.print("NDB:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"NDB") & 0xffffffffL);

		    System.out.print("IDD:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"IDD") & 0xffffffffL);

		    System.out.print("FRT:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"FRT"));

		    // The 32-bit counters print as signed ints, so values with the top bit set appear
		    // negative.
		    System.out.print("STAN_LICZ_MECH:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"STAN_LICZ_MECH"));

		    System.out.print("STAN_LICZ_DOD:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"STAN_LICZ_DOD"));

		    System.out.print("STAN_LICZ_UJ:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"STAN_LICZ_UJ"));

		    long l = f.getHeaderElement(frameWoda,"CZAS") & 0xffffffffL;

		    System.out.print("CZAS:\t");
		    System.out.println(l);

		    System.out.print("NAPIECIE_ZAS_BAT:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"NAPIECIE_ZAS_BAT"));

		    System.out.print("TEMPERATURA:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"TEMPERATURA"));

		    System.out.print("Sabotaz:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"ALARM1"));

		    System.out.print("wyciek:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"ALARM2"));

		    System.out.print("cofanie:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"ALARM3"));

		    System.out.print("SYSBB0:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"SYSBB0"));

		    System.out.print("RSSI:\t");
		    System.out.println(f.getHeaderElement(frameWoda,"RSSI"));
		}
	    } while (i!=-1);
	    in.close();
	}
}
