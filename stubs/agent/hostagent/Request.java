/*
 * Stand-in for the melbedex agent that runs on the mainframe (it cannot be had
 * here): one request as the console's client classes send it.
 */
package hostagent;

import java.nio.charset.Charset;

/**
 * One request: the 46-byte prefix parsed, and the raw bytes (offsets
 * counted from the start of the request).
 * Reading past the end gives zeros, so a short request does no harm.
 */
public class Request {

    static final Charset EBCDIC = Charset.forName("Cp037");

    public final byte[] raw;     // the whole request, prefix included
    public final int code;       // command code @12
    public final int port;       // port that was dialled @4
    public final int dataLength; // DataLength @6 (not to be trusted)

    // variant B (interval/history) fields @30-43; meaningless for variant A
    public final int span, startYear, startDay, endYear, endDay, startHour, endHour;

    private int pos = 46;        // cursor of the sequential readers (body of variant A)

    public Request(byte[] raw) {
        this.raw = raw;
        code = u16(12);
        port = u16(4);
        dataLength = u16(6);
        span = i16(30);
        startYear = i16(32);
        startDay = i16(34);
        endYear = i16(36);
        endDay = i16(38);
        startHour = i16(40);
        endHour = i16(42);
    }

    // ---- absolute readers ----
    public int u8(int off) {
        return off < raw.length ? raw[off] & 0xFF : 0;
    }

    public int u16(int off) {
        return (u8(off) << 8) | u8(off + 1);
    }

    public short i16(int off) {
        return (short) u16(off);
    }

    public int i32(int off) {
        return (u16(off) << 16) | u16(off + 2);
    }

    public byte[] ip(int off) {
        return new byte[] {(byte) u8(off), (byte) u8(off + 1), (byte) u8(off + 2), (byte) u8(off + 3)};
    }

    public byte[] bytes(int off, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) u8(off + i);
        }
        return b;
    }

    /** EBCDIC text, trailing blanks and nulls trimmed */
    public String ebcdic(int off, int len) {
        return trim(new String(bytes(off, len), EBCDIC));
    }

    /** ASCII/UTF-8 text, trailing blanks and nulls trimmed */
    public String ascii(int off, int len) {
        return trim(new String(bytes(off, len), Charset.forName("UTF-8")));
    }

    /** a password sent as Decode.writeEBytes does (u16 c = m^5 mod 3589 a Cp500 byte) */
    public String password(int off, int len) {
        byte[] b = new byte[len / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Reply.rsa(u16(off + 2 * i), 2765);
        }
        return trim(new String(b, Charset.forName("Cp500")));
    }

    static String trim(String s) {
        int e = s.length();
        while (e > 0 && (s.charAt(e - 1) == ' ' || s.charAt(e - 1) == 0)) {
            e--;
        }
        return s.substring(0, e);
    }

    // ---- sequential readers, from 46 or where seek() put them ----
    public Request seek(int off) {
        pos = off;
        return this;
    }

    public int pos() {
        return pos;
    }

    public int u8() {
        return u8(pos++);
    }

    public short i16() {
        pos += 2;
        return i16(pos - 2);
    }

    public int u16() {
        pos += 2;
        return u16(pos - 2);
    }

    public int i32() {
        pos += 4;
        return i32(pos - 4);
    }

    public byte[] ip() {
        pos += 4;
        return ip(pos - 4);
    }

    public String ebcdic(int len) {
        pos += len;
        return ebcdic(pos - len, len);
    }

    public String ascii(int len) {
        pos += len;
        return ascii(pos - len, len);
    }

    /** i16 length then that many EBCDIC bytes (text commands) */
    public String ebcdicText() {
        return ebcdic(u16());
    }

    /** i16 length then that many UTF-8 bytes (profile keys and values) */
    public String utf8Text() {
        int len = u16();
        pos += len;
        return new String(bytes(pos - len, len), Charset.forName("UTF-8"));
    }
}
