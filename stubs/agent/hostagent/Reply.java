/*
 * Stand-in for the melbedex agent that runs on the mainframe (it cannot be had
 * here): the writer of one reply.
 */
package hostagent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * A reply, big-endian, sent in one write once the handler is done.
 * header(rc, reason) writes the 10-byte common header: i16 RC, i16 reason,
 * i16 length (ignored by the clients), i32 product/release (ignored).
 */
public class Reply {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public Reply header(int rc, int reason) {
        i16(rc);
        i16(reason);
        i16(0);
        i32(0x00010001);
        return this;
    }

    /** header RC 0, reason 0 */
    public Reply ok() {
        return header(0, 0);
    }

    public Reply u8(int v) {
        out.write(v);
        return this;
    }

    public Reply i16(int v) {
        out.write(v >> 8);
        out.write(v);
        return this;
    }

    public Reply i32(int v) {
        i16(v >> 16);
        return i16(v);
    }

    /** n zero bytes (zero counts) */
    public Reply zeros(int n) {
        for (int i = 0; i < n; i++) {
            out.write(0);
        }
        return this;
    }

    public Reply ip(byte[] a) {
        out.write(a, 0, 4);
        return this;
    }

    public Reply bytes(byte[] b) {
        out.write(b, 0, b.length);
        return this;
    }

    /** EBCDIC (Cp037) text cut or padded with 0x40 to len bytes */
    public Reply ebcdic(String s, int len) {
        return pad(s.getBytes(Request.EBCDIC), len, 0x40);
    }

    /** ASCII/UTF-8 text cut or padded with 0x20 to len bytes */
    public Reply ascii(String s, int len) {
        return pad(s.getBytes(Charset.forName("UTF-8")), len, 0x20);
    }

    /** a password as Decode.writeEBytes writes it: u16 per Cp500 byte, len bytes */
    public Reply password(String s, int len) {
        byte[] b = s.getBytes(Charset.forName("Cp500"));
        for (int i = 0; i < len / 2; i++) {
            i16(rsa(i < b.length ? b[i] & 0xFF : 0x40, 5));
        }
        return this;
    }

    /** a text line: i16 len, E(len) */
    public Reply line(String s) {
        byte[] b = s.getBytes(Request.EBCDIC);
        i16(b.length);
        return bytes(b);
    }

    /** IBM System/360 short hexadecimal floating point */
    public Reply hfp(double v) {
        return i32(hfpBits(v));
    }

    public static int hfpBits(double v) {
        if (v == 0) {
            return 0;
        }
        int sign = v < 0 ? 0x80000000 : 0;
        v = Math.abs(v);
        int exp = 64;
        while (v >= 1) {
            v /= 16;
            exp++;
        }
        while (v < 1.0 / 16) {
            v *= 16;
            exp--;
        }
        long f = Math.round(v * (1 << 24));
        if (f >= (1 << 24)) {
            f >>= 4;
            exp++;
        }
        return sign | ((exp & 0x7F) << 24) | (int) f;
    }

    /** c^k mod 3589, the RSA of Decode.encryptChar (k 5) and decryptChar (k 2765) */
    static int rsa(int c, int k) {
        return java.math.BigInteger.valueOf(c).modPow(java.math.BigInteger.valueOf(k),
                java.math.BigInteger.valueOf(3589)).intValue();
    }

    private Reply pad(byte[] b, int len, int fill) {
        for (int i = 0; i < len; i++) {
            out.write(i < b.length ? b[i] : fill);
        }
        return this;
    }

    public int size() {
        return out.size();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
