/*
 * Holds terminal parameters as public fields with preset defaults and turns them into one byte
 * array with getData, as a run of entries that are each a two-byte tag, a one-byte length and the
 * value bytes. getData reads whatever the fields hold at call time. The static SET_/GET_ helpers
 * build or test single bits of a transaction property byte before it is stored in _trans_prop. The
 * PARAM_ and _ENB constants are plain values for callers, and getData writes its tags as literal
 * bytes without reading them.
 */
package com.dralero.smartpos.aidl.pboc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TLVUtil {
	
	public static final int PARAM_TYPE = 40757;
	public static final int PARAM_CAP = 40755;
	public static final int PARAM_ADD_CAP = 40768;
	public static final int PARAM_IFD_SERIAL_NUM = 40734;
	public static final int PARAM_TERM_COUNTRY_CODE = 40730;
	public static final int PARAM_TRANS_CURR_CODE = 24362;
	public static final int PARAM_TRANS_CURR_EXP = 24374;
	public static final int PARAM_TRANS_REF_CURR_CODE = 40764;
	public static final int PARAM_TRANS_REF_CURR_EXP = 40765;
	public static final int PARAM_ACQ_ID = 40705;
	public static final int PARAM_MER_CATEGORY_CODE = 40725;
	public static final int PARAM_MERCHANT_ID = 40726;
	public static final int PARAM_MERCHANT_NAME_AND_LOCATION = 40782;
	public static final int PARAM_TERMINAL_ID = 40732;
	
	/**
	 * Single-bit masks, each a different bit from 0x01 to 0x40, so several can be combined with |
	 * into one byte.
	 */
	public static final byte VISA_ENB = 0x04;    
	public static final byte MASTERCARD_ENB = 0x08;
	public static final byte JCB_ENB = 0x10;     
	public static final byte AMEX_ENB = 0x20;     
	public static final byte PBOC2_ENB = 0x02;
	
	public static final byte UICS_ENB = 0x40;
	
	public static final byte BCTC_TEST_ENB = 0x01;
	
	public byte _type = 34;
	
	public byte[] _cap = {};
	
	public byte[] _add_cap = {};
	
	/**
	 * set_9F66_default restores exactly these four bytes. The first byte, 0x36, is
	 * 0x20|0x10|0x04|0x02, which are the bits tested by GET_TRANS_PROP_QPBOC, _PBOC, _ONLINEPIN
	 * and _SIGNATURE.
	 */
	public byte[] _trans_prop = {0x36, 0, 0, (byte) 0x80};
	
	public byte[] _ics = {(byte) 0xF4, (byte) 0xF0, (byte) 0xF0, (byte) 0xF8,
			(byte) 0xAF, (byte) 0xFE, (byte) 0x80, 0x00};
	
	public byte _status = 2;
	
	public byte[] _term_country_code = {0x01, 0x56};
	
	public byte[] _trans_curr_code = {0x01, 0x56};
	
	public byte _trans_curr_exp = 0x00;
	
	public byte[] _trans_ref_curr_code = {0x01, 0x56};

	public byte _trans_ref_curr_exp = 0x00;
	
	public byte[] _trans_ref_conv = {0x00, 0x00, 0x00, 0x00};
	
	public byte[] _acq_id = {};
	
	public byte[] _mer_category_code = {0x12, 0x34};
	
	public byte[] _merchant_id = "BCTEST Lab".getBytes();
	
	public byte[] _merchant_name_and_location = "123456789".getBytes();
	
	public byte[] _terminal_id = "12345678".getBytes();
	
	public byte[] _ifd_serial_num = "".getBytes();
	
	public byte[] _default_tdol = {};
	
	public TLVUtil()
	{
	}
	
	/**
	 * Writes fifteen entries in a fixed order and returns null if a write throws IOException. A
	 * null argument or a null array field throws NullPointerException, which is not caught. An
	 * empty array still yields an entry: for example, _acq_id = {} gives 9F 01 00.
	 */
	public static byte[] getData(TLVUtil tlvUtil)
	{
		ByteArrayOutputStream _out = null;
		byte[] ret = null;
		try
		{
			_out = new ByteArrayOutputStream();
			_out.write(new byte[]{(byte)0x9F, (byte)0x35});
			// Single-byte fields get a fixed length of 1, and the same holds for 5F36 and 9F3D
			// below.
			_out.write(1);
			_out.write(tlvUtil._type);
			
			_out.write(new byte[]{(byte)0x9F, 0x33});
			// write(int) keeps only the low eight bits, so each value must be at most 255 bytes
			// for its length byte to be right.
			_out.write(tlvUtil._cap.length);
			_out.write(tlvUtil._cap);
			
			_out.write(new byte[]{(byte)0x9F, 0x40});
			_out.write(tlvUtil._add_cap.length);
			_out.write(tlvUtil._add_cap);
			
			_out.write(new byte[]{(byte)0x9F, 0x66});
			_out.write(tlvUtil._trans_prop.length);
			_out.write(tlvUtil._trans_prop);
			
			_out.write(new byte[]{(byte)0x9F, 0x1A});
			_out.write(tlvUtil._term_country_code.length);
			_out.write(tlvUtil._term_country_code);
			
			_out.write(new byte[]{0x5F, 0x2A});
			_out.write(tlvUtil._trans_curr_code.length);
			_out.write(tlvUtil._trans_curr_code);
			
			_out.write(new byte[]{0x5F, 0x36});
			_out.write(1);
			_out.write(tlvUtil._trans_curr_exp);
			
			_out.write(new byte[]{(byte)0x9F, 0x3C});
			_out.write(tlvUtil._trans_ref_curr_code.length);
			_out.write(tlvUtil._trans_ref_curr_code);
			
			_out.write(new byte[]{(byte)0x9F, 0x3D});
			_out.write(1);
			_out.write(tlvUtil._trans_ref_curr_exp);
			
			_out.write(new byte[]{(byte)0x9F, 0x01});
			_out.write(tlvUtil._acq_id.length);
			_out.write(tlvUtil._acq_id);
			
			_out.write(new byte[]{(byte)0x9F, 0x15});
			_out.write(tlvUtil._mer_category_code.length);
			_out.write(tlvUtil._mer_category_code);
			
			_out.write(new byte[]{(byte)0x9F, 0x16});
			_out.write(tlvUtil._merchant_id.length);
			_out.write(tlvUtil._merchant_id);
			
			_out.write(new byte[]{(byte)0x9F, 0x4E});
			_out.write(tlvUtil._merchant_name_and_location.length);
			_out.write(tlvUtil._merchant_name_and_location);
			
			_out.write(new byte[]{(byte)0x9F, 0x1C});
			_out.write(tlvUtil._terminal_id.length);
			_out.write(tlvUtil._terminal_id);
			
			_out.write(new byte[]{(byte)0x9F, 0x1E});
			_out.write(tlvUtil._ifd_serial_num.length);
			_out.write(tlvUtil._ifd_serial_num);
			
			// ByteArrayOutputStream keeps everything in memory, so ret is complete here and
			// closing the stream afterwards does not change it.
			ret = _out.toByteArray();
			_out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public void set_9F66_default()
	{
		_trans_prop = new byte[]{0x36, 0, 0, (byte) 0x80};
	}
	
	/**
	 * Each SET_ helper ORs one bit into prop and leaves the other bits as they are:
	 * SET_TRANS_PROP_QPBOC((byte)0x16) gives 0x36. Each GET_ helper returns prop masked to its
	 * bit, so the result is the bit itself (0x80 here) or 0, not 1 or 0.
	 */
	public static byte SET_TRANS_PROP_MSD(byte prop)
	{
		return (byte) (prop | 0x80);
	}
	
	public static byte GET_TRANS_PROP_MSD(byte prop)
	{
		return (byte) (prop & 0x80);
	}
	
	public static byte SET_TRANS_PROP_ONLINEPIN(byte prop)
	{
		return (byte) (prop | 0x04);
	}
	
	public static byte GET_TRANS_PROP_ONLINEPIN(byte prop)
	{
		return (byte) (prop & 0x04);
	}
	
	public static byte SET_TRANS_PROP_SIGNATURE(byte prop)
	{
		return (byte) (prop | 0x02);
	}
	
	public static byte GET_TRANS_PROP_SIGNATURE(byte prop)
	{
		return (byte) (prop & 0x02);
	}
	
	public static byte SET_TRANS_PROP_OFFLINE_ONLY(byte prop)
	{
		return (byte) (prop | 0x08);
	}
	
	public static byte GET_TRANS_PROP_OFFLINE_ONLY(byte prop)
	{
		return (byte) (prop & 0x08);
	}
	
	public static byte SET_TRANS_PROP_QPBOC(byte prop)
	{
		return (byte) (prop | 0x20);
	}
	
	public static byte GET_TRANS_PROP_QPBOC(byte prop)
	{
		return (byte) (prop & 0x20);
	}
	
	public static byte SET_TRANS_PROP_PBOCCLSS(byte prop)
	{
		return (byte) (prop | 0x40);
	}
	
	public static byte GET_TRANS_PROP_PBOCCLSS(byte prop)
	{
		return (byte) (prop & 0x40);
	}
	
	public static byte SET_TRANS_PROP_PBOC(byte prop)
	{
		return (byte) (prop | 0x10);
	}
	
	public static byte GET_TRANS_PROP_PBOC(byte prop)
	{
		return (byte) (prop & 0x10);
	}
	
	/**
	 * Sets bit 0x40, the same bit as SET_TRANS_PROP_PBOCCLSS, so the resulting byte alone does not
	 * show which of the two was meant.
	 */
	public static byte SET_TRANS_PROP_REQUEST_CVM(byte prop)
	{
		return (byte) (prop | 0x40);
	}
	
	/**
	 * Sets bit 0x80, the same bit as SET_TRANS_PROP_MSD.
	 */
	public static byte SET_TRANS_PROP_REQUEST_ONLINEPIN(byte prop)
	{
		return (byte) (prop | 0x80);
	}
}
