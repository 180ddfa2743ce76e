/*
 * Checks how PinInfo normalises a card number under its default deal type and deal type 0. It also
 * checks that TLVUtil's terminal data parses into one TLV per distinct tag, with the expected
 * currency and terminal id values.
 */
package com.dralero.smartpos.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dralero.smartpos.aidl.pboc.TLVUtil;
import com.dralero.smartpos.aidl.pinpad.PinInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The parameters the POS SDK is handed: the card number of a PIN entry and the terminal's TLV stream */
@RunWith(RobolectricTestRunner.class)
public class PosParamsTest {

    @Test(timeout = 10000)
    public void cardNumberOfAPinEntry() {
        PinInfo pin = new PinInfo((byte) 0, (byte) 0, "1234 5678", "1", 4, 6, null, (byte) 0, (byte) 0, (byte) 0);
        // Dropping the space gives 12345678. Without its last digit that is 1234567, left-padded
        // with zeros to 16 characters.
        assertEquals("short and spaced: padded to 13 digits, the last left out", "0000000001234567", pin.getCardno());
        pin.setCardNoDealType(0);
        // Deal type 0 keeps the rightmost 12 digits with the last one included (456789012345),
        // behind four zeros.
        pin.setCardno("123456789012345");
        assertEquals("0000456789012345", pin.getCardno());
    }

    @Test
    public void terminalParametersAreOneTlvEach() {
        byte[] data = TLVUtil.getData(new TLVUtil());
        Map<Integer, byte[]> tags = new LinkedHashMap<>();
        for (int i = 0; i < data.length; ) {
            int tag = data[i++] & 0xFF;
            // A first byte whose low five bits are all set, such as 0x9F, takes the next byte as
            // the second half of the tag.
            if ((tag & 0x1F) == 0x1F) tag = tag << 8 | data[i++] & 0xFF;
            int length = data[i++];
            // The start index is read before i += length moves i past the value. A repeated tag
            // would overwrite the earlier one, so the size of 15 counts distinct tags.
            tags.put(tag, Arrays.copyOfRange(data, i, i += length));
        }
        assertArrayEquals(new byte[]{0x01, 0x56}, tags.get(TLVUtil.PARAM_TRANS_CURR_CODE));
        assertArrayEquals(new byte[]{0x00}, tags.get(TLVUtil.PARAM_TRANS_CURR_EXP));
        assertArrayEquals("12345678".getBytes(), tags.get(TLVUtil.PARAM_TERMINAL_ID));
        assertEquals(15, tags.size());
    }
}
