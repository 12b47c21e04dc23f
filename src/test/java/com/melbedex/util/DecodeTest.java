package com.melbedex.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The EBCDIC conversions that every agent request and reply goes through.
 */
public class DecodeTest {

    private static final String TEXT = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 .<(&!$*)-/,%_>?:#@=\"";

    @Test
    public void textMatchesCp037BothWays() throws Exception {
        byte[] cp037 = TEXT.getBytes("Cp037");

        for (int i = 0; i < TEXT.length(); i++) {
            String ch = TEXT.substring(i, i + 1);
            int b = cp037[i] & 0xff;

            assertEquals(ch, b, Decode.createEBCDIC(ch));
            assertEquals(ch, ch, Decode.NewEBCDIC(b));
            assertEquals(ch, ch, Decode.BackEBCDIC(b));
        }
    }

    @Test
    public void writeToHostPadsWithEbcdicBlanks() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        Decode.writeToHost(out, "D NET", 8);

        assertEquals("D NET   ", new String(out.toByteArray(), "Cp037"));
    }

    @Test
    public void encryptedCredentialsDecrypt() {
        for (int m = 0; m < 256; m++) {
            assertEquals(m, Decode.decryptChar(Decode.encryptChar(m)));
        }
    }
}
