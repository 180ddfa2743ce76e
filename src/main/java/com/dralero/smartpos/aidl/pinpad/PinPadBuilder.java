/*
 * Groups byte and int codes for the pinpad into nested interfaces, one per kind of parameter.
 * Interface fields are implicitly public static final, so callers write them as
 * PinPadBuilder.MAC_MODE.DEFAULT and so on. Values repeat both across and within groups, so a code
 * means something only together with the parameter it is passed as.
 */
package com.dralero.smartpos.aidl.pinpad;

public interface PinPadBuilder {
    /**
     * Key types are numbered differently here than in CV_KEY_YTPE and MAINKEYTYPE: PIK is 0x00
     * here but 0x03 there, so codes cannot be moved between groups.
     */
    interface WORKKEYTYPE {

        byte PIK = 0x00;
        byte TDK = 0x01;
        byte MAK = 0x02;
        byte SMPIK = 0x03;
        byte SMTDK = 0x04;
		byte SMMAK = 0x05;
    }

    interface PIN_ENCRYPT_MODE{
        byte MODE_ZERO = 0x00;
        byte MODE_ONE = 0x01;
        byte MODE_TWO = 0x02;
        byte MODE_THREE = 0x03;
    }


    interface GETPIN_MODE {
        byte PROCESS = 0x01;
        byte DEFAULT = 0x00;
    }

    /**
     * The negative values are the signed form of high-bit patterns: -128 is 0x80, -127 is 0x81 and
     * -63 is 0xC1.
     */
    interface MAC_MODE{
        byte PROCESS = -127;
        byte PROCESS_SR = -63;
        byte DEFAULT = -128;
        byte SM4_SNK = 0x02;
        byte SM4_DEFAULT = 0x00;
    }


    interface MACMETHOD_TYPE {
        byte TYPE_X9_9 = 0x00;
        byte TYPE_BOC_EXTENED = 0x01;
        byte TYPE_CUP_ECB = 0x02;
        byte TYPE_X919 = 0x03;
        byte TYPE_X919_00 = 0x04;
        byte TYPE_X919_MP = 0x05;
        byte TYPE_XOR_3DES = 0x06;

        byte TYPE_CUP_SM4 = 0x08;

        byte TYPE_CUP_ECB_16 = 0x09;

        byte TYPE_SM4_CPU_ECB = 0x0B;
    }


    /**
     * Several names share a value: DEFAULT, BIT1_ECB and BIT1_TDKKEY are all 0x00. The SM4 ECB and
     * CBC values are the reverse of the plain ones, so 0x02 means CBC or ECB depending on the
     * algorithm.
     */
    interface DATAENCRYPT_MODE {
        byte PROCESS = 0x01;
        byte DEFAULT = 0x00;
        byte BIT1_ECB = 0X00;
        byte BIT1_CBC = 0X02;
        byte BIT1_TDKKEY = 0x00;
        byte BIT6_MACKEY = 0x40;
        byte SM4_DEFAULT = (byte) 0x80;
        byte SM4_BIT1_ECB = 0X02;
        byte SM4_BIT1_CBC = 0X00;
    }

    interface KEYBOARDTYPE {
        byte INNERKEYBOARD = 0X11;
        byte EXKEYBOARD = 0X12;
    }

    interface PIN_INPUT_TIMES {
        byte TIMES_ONCE = 0x00;
        byte TIMES_TWICE = 0x01;
    }

    interface PIN_CARDCAL {
        byte NO_NEED_CARD = 0x00;
        byte NEED_CARD = 0x01;
    }

    interface PIN_LENGTH {
         int MIN_LENGTH = 4;
         int MAX_LENGTH = 12;
    }

    /**
     * -127 and -126 are the bytes 0x81 and 0x82.
     */
    interface PIN_CANCEL_MODE {
        byte DEFAULT = -127;
        byte NORMAL = -126;
    }

    interface CV_LENGTH_YTPE {
        byte LENGTH_4 = 0x00;
        byte LENGTH_8 = 0x01;
    }

    interface PROJECT
    {
        byte ZJNX = 0x00;
        byte TL = 0x01;
    }

    interface CV_KEY_YTPE {
        byte TDKEK = 0x02;
        byte MAKEK = 0x01;
        byte TDK = 0x05;
        byte PIK = 0x03;
        byte MAK = 0x04;

        byte SMTDKEK = 0x08;
        byte SMPIKEK = 0x06;
        byte SMMAKEK = 0x07;
        byte SMTDK = 0x0B;
		byte SMPIK = 0x09;
		byte SMMAK = 0x0A;
		byte PIKEK = 0x00;
    }

	interface MAINKEYTYPE{
    	byte SMPIK = 0x01;
		byte SMMAK = 0x02;
		byte SMTDK = 0x03;
	}
    class PinpadId {
        public static final int METAL = 1;
        public static final int BUILTIN = 2;
        public static final int EXTERNAL = 3;
    }
	
}
