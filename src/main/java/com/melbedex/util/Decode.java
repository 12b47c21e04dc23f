/*
 * Converts between Java strings and single-byte EBCDIC code values through hard-coded character
 * tables, writes fixed-length padded fields to output streams, hex-encodes and decodes strings,
 * and applies a small modular-exponent cipher to single byte values. createEBCDIC and BackEBCDIC
 * are mirror chains of comparisons. The public static Letters array built by CreateLetters holds
 * the reverse mapping for NewEBCDIC, which builds it lazily on first use. writeToHost translates
 * through createEBCDIC, while writeAsEbcdic copies UTF-8 bytes unchanged. writeEBytes converts
 * with the Cp500 charset and passes each byte through encryptChar, which uses the same constants
 * as decryptChar.
 */
package com.melbedex.util;

import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Decode a string to ebcdic and back
 *
 */

public class Decode {

    /**
     * Reverse table indexed by EBCDIC value. It is null until CreateLetters runs, and because it
     * is public and static every caller shares it. Only NewEBCDIC reads it here.
     */
    public static String[] Letters;
    /**
     * e is the exponent encryptChar applies, n is the modulus for both encryptChar and
     * decryptChar, and d is the exponent decryptChar applies.
     */
    private static final int e = 5 ;
	private static final int n = 3589 ;
	private static final int d = 2765;

    /**
     * create EBCIDIC text from a unicode char
     *
     * @param inLetter
     *            unicode char
     *
     * @returns EBCDIC hex byte in an Int
     */
    public static int createEBCDIC(String inLetter) {
        // 32 is returned for any input not matched below, including strings longer than one
        // character. A null argument throws NullPointerException at the first compareTo. The tests
        // are not chained with else, so every comparison runs, but each literal is distinct, so at
        // most one matches. Example: "A" gives 0xc1 (193), which BackEBCDIC maps back to "A".
        int intTmp = 32;

        if (inLetter.compareTo("A") == 0) {
            intTmp = 0xc1;
        }

        if (inLetter.compareTo("B") == 0) {
            intTmp = 0xc2;
        }

        if (inLetter.compareTo("C") == 0) {
            intTmp = 0xc3;
        }

        if (inLetter.compareTo("D") == 0) {
            intTmp = 0xc4;
        }

        if (inLetter.compareTo("E") == 0) {
            intTmp = 0xc5;
        }

        if (inLetter.compareTo("F") == 0) {
            intTmp = 0xc6;
        }

        if (inLetter.compareTo("G") == 0) {
            // From here the values are decimal; 199 is 0xc7, continuing the run that starts at
            // 0xc1.
            intTmp = 199;
        }

        if (inLetter.compareTo("H") == 0) {
            intTmp = 200;
        }

        if (inLetter.compareTo("I") == 0) {
            intTmp = 201;
        }

        if (inLetter.compareTo("J") == 0) {
            intTmp = 209;
        }

        if (inLetter.compareTo("K") == 0) {
            intTmp = 210;
        }

        if (inLetter.compareTo("L") == 0) {
            intTmp = 211;
        }

        if (inLetter.compareTo("M") == 0) {
            intTmp = 212;
        }

        if (inLetter.compareTo("N") == 0) {
            intTmp = 213;
        }

        if (inLetter.compareTo("O") == 0) {
            intTmp = 214;
        }

        if (inLetter.compareTo("P") == 0) {
            intTmp = 215;
        }

        if (inLetter.compareTo("Q") == 0) {
            intTmp = 216;
        }

        if (inLetter.compareTo("R") == 0) {
            intTmp = 217;
        }

        if (inLetter.compareTo("S") == 0) {
            intTmp = 226;
        }

        if (inLetter.compareTo("T") == 0) {
            intTmp = 227;
        }

        if (inLetter.compareTo("U") == 0) {
            intTmp = 228;
        }

        if (inLetter.compareTo("V") == 0) {
            intTmp = 229;
        }

        if (inLetter.compareTo("W") == 0) {
            intTmp = 230;
        }

        if (inLetter.compareTo("X") == 0) {
            intTmp = 231;
        }

        if (inLetter.compareTo("Y") == 0) {
            intTmp = 232;
        }

        if (inLetter.compareTo("Z") == 0) {
            intTmp = 233;
        }

        // Digits occupy 240 to 249, so "7" gives 247.
        if (inLetter.compareTo("0") == 0) {
            intTmp = 240;
        }

        if (inLetter.compareTo("1") == 0) {
            intTmp = 241;
        }

        if (inLetter.compareTo("2") == 0) {
            intTmp = 242;
        }

        if (inLetter.compareTo("3") == 0) {
            intTmp = 243;
        }

        if (inLetter.compareTo("4") == 0) {
            intTmp = 244;
        }

        if (inLetter.compareTo("5") == 0) {
            intTmp = 245;
        }

        if (inLetter.compareTo("6") == 0) {
            intTmp = 246;
        }

        if (inLetter.compareTo("7") == 0) {
            intTmp = 247;
        }

        if (inLetter.compareTo("8") == 0) {
            intTmp = 248;
        }

        if (inLetter.compareTo("9") == 0) {
            intTmp = 249;
        }

        if (inLetter.compareTo("a") == 0) {
            intTmp = 129;
        }

        if (inLetter.compareTo("b") == 0) {
            intTmp = 130;
        }

        if (inLetter.compareTo("c") == 0) {
            intTmp = 131;
        }

        if (inLetter.compareTo("d") == 0) {
            intTmp = 132;
        }

        if (inLetter.compareTo("e") == 0) {
            intTmp = 133;
        }

        if (inLetter.compareTo("f") == 0) {
            intTmp = 134;
        }

        if (inLetter.compareTo("g") == 0) {
            intTmp = 135;
        }

        if (inLetter.compareTo("h") == 0) {
            intTmp = 136;
        }

        if (inLetter.compareTo("i") == 0) {
            intTmp = 137;
        }

        if (inLetter.compareTo("j") == 0) {
            intTmp = 145;
        }

        if (inLetter.compareTo("k") == 0) {
            intTmp = 146;
        }

        if (inLetter.compareTo("l") == 0) {
            intTmp = 147;
        }

        if (inLetter.compareTo("m") == 0) {
            intTmp = 148;
        }

        if (inLetter.compareTo("n") == 0) {
            intTmp = 149;
        }

        if (inLetter.compareTo("o") == 0) {
            intTmp = 150;
        }

        if (inLetter.compareTo("p") == 0) {
            intTmp = 151;
        }

        if (inLetter.compareTo("q") == 0) {
            intTmp = 152;
        }

        if (inLetter.compareTo("r") == 0) {
            intTmp = 153;
        }

        if (inLetter.compareTo("s") == 0) {
            intTmp = 162;
        }

        if (inLetter.compareTo("t") == 0) {
            intTmp = 163;
        }

        if (inLetter.compareTo("u") == 0) {
            intTmp = 164;
        }

        if (inLetter.compareTo("v") == 0) {
            intTmp = 165;
        }

        if (inLetter.compareTo("w") == 0) {
            intTmp = 166;
        }

        if (inLetter.compareTo("x") == 0) {
            intTmp = 167;
        }

        if (inLetter.compareTo("y") == 0) {
            intTmp = 168;
        }

        if (inLetter.compareTo("z") == 0) {
            intTmp = 169;
        }

        // The space maps to 64, the same value writeToHost and writeEBytes use for padding.
        if (inLetter.compareTo(" ") == 0) {
            intTmp = 64;
        }

        if (inLetter.compareTo(".") == 0) {
            intTmp = 75;
        }

        if (inLetter.compareTo("<") == 0) {
            intTmp = 76;
        }

        if (inLetter.compareTo("(") == 0) {
            intTmp = 77;
        }

        if (inLetter.compareTo("&") == 0) {
            intTmp = 80;
        }

        if (inLetter.compareTo("!") == 0) {
            intTmp = 90;
        }

        if (inLetter.compareTo("$") == 0) {
            intTmp = 91;
        }

        if (inLetter.compareTo("*") == 0) {
            intTmp = 92;
        }

        if (inLetter.compareTo(")") == 0) {
            intTmp = 93;
        }

        if (inLetter.compareTo("-") == 0) {
            intTmp = 96;
        }

        if (inLetter.compareTo("/") == 0) {
            intTmp = 97;
        }

        if (inLetter.compareTo(",") == 0) {
            intTmp = 107;
        }

        if (inLetter.compareTo("%") == 0) {
            intTmp = 108;
        }

        if (inLetter.compareTo("_") == 0) {
            intTmp = 109;
        }

        if (inLetter.compareTo(">") == 0) {
            intTmp = 110;
        }

        if (inLetter.compareTo("?") == 0) {
            intTmp = 111;
        }

        if (inLetter.compareTo(":") == 0) {
            intTmp = 122;
        }

        if (inLetter.compareTo("#") == 0) {
            intTmp = 123;
        }

        if (inLetter.compareTo("@") == 0) {
            intTmp = 124;
        }

        if (inLetter.compareTo("=") == 0) {
            intTmp = 126;
        }

        if (inLetter.compareTo("\"") == 0) {
            intTmp = 127;
        }

        if (inLetter.compareTo("[") == 0) {
            intTmp = 173;
        }

        return intTmp;
    }

    /**
     * take EBCDIC value and convert back to string
     *
     * @param inNum
     *            EBCDIC value
     * @returns unicode character
     */
    public static String BackEBCDIC(int inNum) {
        // Any value with no branch below, such as 32 from createEBCDIC's default or a negative
        // number, yields a single space.
        String strTmp = " ";

        // Both 0 and 64 decode to a space, so a zero-filled field decodes to spaces rather than an
        // empty string.
        if (inNum == 0) {
            strTmp = " ";
        }

        if (inNum == 64) {
            strTmp = " ";
        }

        if (inNum == 75) {
            strTmp = ".";
        }

        if (inNum == 76) {
            strTmp = "<";
        }

        if (inNum == 77) {
            strTmp = "(";
        }

        if (inNum == 80) {
            strTmp = "&";
        }

        if (inNum == 90) {
            strTmp = "!";
        }

        if (inNum == 91) {
            strTmp = "$";
        }

        if (inNum == 92) {
            strTmp = "*";
        }

        if (inNum == 93) {
            strTmp = ")";
        }

        if (inNum == 96) {
            strTmp = "-";
        }

        if (inNum == 97) {
            strTmp = "/";
        }

        if (inNum == 107) {
            strTmp = ",";
        }

        if (inNum == 108) {
            strTmp = "%";
        }

        if (inNum == 109) {
            strTmp = "_";
        }

        if (inNum == 110) {
            strTmp = ">";
        }

        if (inNum == 111) {
            strTmp = "?";
        }

        if (inNum == 122) {
            strTmp = ":";
        }

        if (inNum == 123) {
            strTmp = "#";
        }

        if (inNum == 124) {
            strTmp = "@";
        }

        if (inNum == 126) {
            strTmp = "=";
        }

        if (inNum == 127) {
            strTmp = "\"";
        }

        if (inNum == 193) {
            strTmp = "A";
        }

        if (inNum == 194) {
            strTmp = "B";
        }

        if (inNum == 195) {
            strTmp = "C";
        }

        if (inNum == 196) {
            strTmp = "D";
        }

        if (inNum == 197) {
            strTmp = "E";
        }

        if (inNum == 198) {
            strTmp = "F";
        }

        if (inNum == 199) {
            strTmp = "G";
        }

        if (inNum == 200) {
            strTmp = "H";
        }

        if (inNum == 201) {
            strTmp = "I";
        }

        if (inNum == 209) {
            strTmp = "J";
        }

        if (inNum == 210) {
            strTmp = "K";
        }

        if (inNum == 211) {
            strTmp = "L";
        }

        if (inNum == 212) {
            strTmp = "M";
        }

        if (inNum == 213) {
            strTmp = "N";
        }

        if (inNum == 214) {
            strTmp = "O";
        }

        if (inNum == 215) {
            strTmp = "P";
        }

        if (inNum == 216) {
            strTmp = "Q";
        }

        if (inNum == 217) {
            strTmp = "R";
        }

        if (inNum == 226) {
            strTmp = "S";
        }

        if (inNum == 227) {
            strTmp = "T";
        }

        if (inNum == 228) {
            strTmp = "U";
        }

        if (inNum == 229) {
            strTmp = "V";
        }

        if (inNum == 230) {
            strTmp = "W";
        }

        if (inNum == 231) {
            strTmp = "X";
        }

        if (inNum == 232) {
            strTmp = "Y";
        }

        if (inNum == 233) {
            strTmp = "Z";
        }

        if (inNum == 240) {
            strTmp = "0";
        }

        if (inNum == 241) {
            strTmp = "1";
        }

        if (inNum == 242) {
            strTmp = "2";
        }

        if (inNum == 243) {
            strTmp = "3";
        }

        if (inNum == 244) {
            strTmp = "4";
        }

        if (inNum == 245) {
            strTmp = "5";
        }

        if (inNum == 246) {
            strTmp = "6";
        }

        if (inNum == 247) {
            strTmp = "7";
        }

        if (inNum == 248) {
            strTmp = "8";
        }

        if (inNum == 249) {
            strTmp = "9";
        }

        if (inNum == 129) {
            strTmp = "a";
        }

        if (inNum == 130) {
            strTmp = "b";
        }

        if (inNum == 131) {
            strTmp = "c";
        }

        if (inNum == 132) {
            strTmp = "d";
        }

        if (inNum == 133) {
            strTmp = "e";
        }

        if (inNum == 134) {
            strTmp = "f";
        }

        if (inNum == 135) {
            strTmp = "g";
        }

        if (inNum == 136) {
            strTmp = "h";
        }

        if (inNum == 137) {
            strTmp = "i";
        }

        if (inNum == 145) {
            strTmp = "j";
        }

        if (inNum == 146) {
            strTmp = "k";
        }

        if (inNum == 147) {
            strTmp = "l";
        }

        if (inNum == 148) {
            strTmp = "m";
        }

        if (inNum == 149) {
            strTmp = "n";
        }

        if (inNum == 150) {
            strTmp = "o";
        }

        if (inNum == 151) {
            strTmp = "p";
        }

        if (inNum == 152) {
            strTmp = "q";
        }

        if (inNum == 153) {
            strTmp = "r";
        }

        if (inNum == 162) {
            strTmp = "s";
        }

        if (inNum == 163) {
            strTmp = "t";
        }

        if (inNum == 164) {
            strTmp = "u";
        }

        if (inNum == 165) {
            strTmp = "v";
        }

        if (inNum == 166) {
            strTmp = "w";
        }

        if (inNum == 167) {
            strTmp = "x";
        }

        if (inNum == 168) {
            strTmp = "y";
        }

        if (inNum == 169) {
            strTmp = "z";
        }

        if (inNum == 173) {
            strTmp = "[";
        }

        return strTmp;
    }

    /**
     * Create Letter Array
     */
    public static void CreateLetters() {
        // 300 slots cover every index NewEBCDIC reads, since it only reads below 250. Slots not
        // assigned below stay null, and NewEBCDIC turns those into a space.
        Letters = new String[300];

        // Indices 0 to 8 give a space and 9 gives a comma, so here NewEBCDIC differs from
        // BackEBCDIC, which returns a space for 9.
        Letters[0] = " ";
        Letters[1] = " ";
        Letters[2] = " ";
        Letters[3] = " ";
        Letters[4] = " ";
        Letters[5] = " ";
        Letters[6] = " ";
        Letters[7] = " ";
        Letters[8] = " ";
        Letters[9] = ",";

        // From here the entries match BackEBCDIC value for value.
        Letters[64] = " ";
        Letters[75] = ".";
        Letters[76] = "<";
        Letters[77] = "(";
        Letters[80] = "&";
        Letters[90] = "!";
        Letters[91] = "$";
        Letters[92] = "*";
        Letters[93] = ")";
        Letters[96] = "-";
        Letters[97] = "/";
        Letters[107] = ",";
        Letters[108] = "%";
        Letters[109] = "_";
        Letters[110] = ">";
        Letters[111] = "?";
        Letters[122] = ":";
        Letters[123] = "#";
        Letters[124] = "@";
        Letters[126] = "=";
        Letters[127] = "\"";
        Letters[129] = "a";
        Letters[130] = "b";
        Letters[131] = "c";
        Letters[132] = "d";
        Letters[133] = "e";
        Letters[134] = "f";
        Letters[135] = "g";
        Letters[136] = "h";
        Letters[137] = "i";
        Letters[145] = "j";
        Letters[146] = "k";
        Letters[147] = "l";
        Letters[148] = "m";
        Letters[149] = "n";
        Letters[150] = "o";
        Letters[151] = "p";
        Letters[152] = "q";
        Letters[153] = "r";
        Letters[162] = "s";
        Letters[163] = "t";
        Letters[164] = "u";
        Letters[165] = "v";
        Letters[166] = "w";
        Letters[167] = "x";
        Letters[168] = "y";
        Letters[169] = "z";
        Letters[173] = "[";
        Letters[193] = "A";
        Letters[194] = "B";
        Letters[195] = "C";
        Letters[196] = "D";
        Letters[197] = "E";
        Letters[198] = "F";
        Letters[199] = "G";
        Letters[200] = "H";
        Letters[201] = "I";
        Letters[209] = "J";
        Letters[210] = "K";
        Letters[211] = "L";
        Letters[212] = "M";
        Letters[213] = "N";
        Letters[214] = "O";
        Letters[215] = "P";
        Letters[216] = "Q";
        Letters[217] = "R";
        Letters[226] = "S";
        Letters[227] = "T";
        Letters[228] = "U";
        Letters[229] = "V";
        Letters[230] = "W";
        Letters[231] = "X";
        Letters[232] = "Y";
        Letters[233] = "Z";
        Letters[240] = "0";
        Letters[241] = "1";
        Letters[242] = "2";
        Letters[243] = "3";
        Letters[244] = "4";
        Letters[245] = "5";
        Letters[246] = "6";
        Letters[247] = "7";
        Letters[248] = "8";
        Letters[249] = "9";
    }

    /**
     * look up the character for an EBCDIC value
     *
     * @param inNum
     *            input to be converted
     *
     * @returns unicode character
     */
    public static String NewEBCDIC(int inNum) {
        String strTmp = " ";

        // This is lazy setup. While Letters is null, reading Letters[249] throws
        // NullPointerException and the catch builds the table. Once built, entry 249 is "9" with
        // length 1, so later calls skip the rebuild. A rebuild happens again only if that entry is
        // replaced with an empty string or null.
        try {
            if (Letters[249].length() == 0) {
                CreateLetters();
            }
        } catch (Exception e) {
            CreateLetters();
        }

        // Values 250 and above keep the space default. A negative inNum is not guarded and throws
        // ArrayIndexOutOfBoundsException. Example: 193 returns "A" and 255 returns a space.
        if (inNum < 250) {
            strTmp = Letters[inNum];
        }

        // Unassigned slots, such as 100, are null in Letters and come out as a space.
        if (strTmp == null) {
            strTmp = " ";
        }

        return strTmp;
    }

    /**
     * sometimes the bytes we want to write can be multiple bytes and we get
     * confused regarding the length requirements.
     *
     * This function will take a string and return a length in bytes.
     *
     * @returns string length in bytes
     */
    public static int byteLenInUTF8(String str) {
        // The character count is kept if encoding fails. It differs from the byte count for
        // non-ASCII text: "é" is one char but two UTF-8 bytes.
        int len = str.length();

        try {
            len = str.getBytes("UTF-8").length;
        } catch (Exception e) {
        }
        ;

        return len;
    }

    /**
     * convert a byte array to a string
     *
     * @param toBeConverted
     *            EBCDIC byte array
     *
     * @returns EBCDIC byte array as a streing
     */
    public static String convertFromEbcdic(byte[] toBeConverted) {
        String returnStr = null;

        try {
            // The bytes are decoded as UTF-8, not through any EBCDIC table, so a lone EBCDIC byte
            // such as 193 is malformed UTF-8 and becomes the replacement character rather than
            // "A".
            returnStr = new String(toBeConverted, "UTF-8");
        } catch (Exception e) {
        }
        ;

        // trim drops leading and trailing characters up to U+0020, which removes the space padding
        // that writeAsEbcdic writes.
        return returnStr.trim();
    }

    /**
     * convert a string to EBCDIC
     *
     * @param out
     *            Output Stream
     * @param text
     *            Input String
     *
     */
    public static void writeAsEbcdic(OutputStream out, String text,
            int length) throws java.io.IOException {
        int currentByte = 0;
        java.io.DataInputStream dis = null;
        java.io.ByteArrayInputStream bis = null;
        // The stream passed in must really be a DataOutputStream, otherwise this cast throws
        // ClassCastException before anything is written.
        java.io.DataOutputStream output = (java.io.DataOutputStream) out;
        byte textAsBytesArr[] = null;
        byte blankTextAsBytesArr[] = null;
        String blankText = new String(" ");
        int i = 0;
        int textLength = 0;

        // The text is taken as UTF-8 bytes, falling back to the platform default charset. Those
        // bytes are written unchanged, not translated to EBCDIC. The pad byte is the encoding of a
        // space, which is 0x20 in UTF-8.
        try {
            textAsBytesArr = text.getBytes("UTF-8");
            textLength = textAsBytesArr.length;
            blankTextAsBytesArr = blankText.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException uee) {
            textAsBytesArr = text.getBytes();
            textLength = textAsBytesArr.length;
            blankTextAsBytesArr = blankText.getBytes();
        }

        bis = new java.io.ByteArrayInputStream(textAsBytesArr);
        dis = new java.io.DataInputStream(bis);

        currentByte = 0;

        // Copies at most length bytes. readUnsignedByte yields 0 to 255, and write emits that same
        // low byte.
        for (i = 0; (i < textLength) && (i < length); i++) {
            currentByte = dis.readUnsignedByte();
            output.write(currentByte);
        }

        // The remaining pad count is computed from the full text length. When the text is longer
        // than length it goes negative and the padding loop writes nothing. Example: "AB" with
        // length 5 writes 0x41 0x42 and then three 0x20 bytes, while "ABCDEF" with length 4 writes
        // 0x41 to 0x44 only.
        length = length - textLength;

        for (i = 0; i < length; i++) {
            output.write(blankTextAsBytesArr[0]);
        }
    }

    /**
     * Write a string to the host
     *
     * @param out
     *            Output Stream
     * @param text
     *            Input String
     *
     */
    public static void writeToHost(OutputStream out, String text, int length)
            throws java.io.IOException {
        // Each char is translated through createEBCDIC to one byte. Every char is written even
        // when the text is longer than length, and chars with no mapping become 32.
        int c = 64;
        int len = text.length();
        int s = 0;
        int t = 1;

        while (s < len) {
            // s and t always differ by one, so substring(s, t) is the single character at s.
            c = createEBCDIC(text.substring(s, t));
            out.write(c);
            s++;
            t++;
        }

        // Pad count in bytes; zero or negative means no padding. Example: "Hi" with length 4
        // writes 200, 137, 64, 64.
        length = length - len;

        for (int i = 0; i < length; i++) {
            out.write(64); // blank
        }
    }

    /**
     * given a string will check if it has EBCDIC blanks
     *
     * @param text
     *            Input String
     *
     */
    public static boolean containsEbcdicBlank(String text)
            throws java.io.IOException {
        byte textAsBytesArr[] = null;
        byte blankTextAsBytesArr[] = null;
        String blankText = new String(" ");
        int i = 0;
        int textLength = 0;

        try {
            // The search runs over the UTF-8 (or platform default) bytes of the text for the byte
            // that encodes a space there, 0x20 in UTF-8, not the value 64.
            textAsBytesArr = text.getBytes("UTF-8");
            textLength = textAsBytesArr.length;
            blankTextAsBytesArr = blankText.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException uee) {
            textAsBytesArr = text.getBytes();
            textLength = textAsBytesArr.length;
            blankTextAsBytesArr = blankText.getBytes();
        }

        // Returns on the first match; an empty string returns false.
        for (i = 0; i < textLength; i++) {
            if (textAsBytesArr[i] == blankTextAsBytesArr[0]) {
                return true;
            }
        }

        return false;
    }

    /**
     * change a url to the hex representation
     */
    public static String encodeURL(String s, String encoding) {
        byte[] buf = null;
        StringBuffer resultBuf = null;

        try {
            buf = s.getBytes(encoding);
            resultBuf = new StringBuffer(buf.length);

            java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(buf);
            java.io.DataInputStream dis = new java.io.DataInputStream(bis);

            int currentByte = 0;

            // Every byte becomes exactly two lowercase hex digits, so the output is twice the byte
            // length. Example: "A+" in UTF-8 gives "412b", and a newline byte gives "0a".
            for (int i = 0; i < buf.length; i++) {
                // readUnsignedByte gives 0 to 255. A raw Java byte above 0x7f would be negative,
                // and toHexString would print eight digits for it.
                currentByte = dis.readUnsignedByte();

                // two hex digits per byte, as decodeURL expects
                if (currentByte < 16) {
                    resultBuf.append('0');
                }
                resultBuf.append(Integer.toHexString(currentByte));
            }
        } catch (Exception uee) {
        }

        return resultBuf.toString();
    }

    /**
     * change a url to the readable representation
     */
    public static String decodeURL(String s, String encoding) {
        int j = 0;
        // Two input characters make one byte, so an odd final character is ignored: "4142f"
        // decodes only "41" and "42".
        byte[] buf = new byte[s.length() / 2];
        String tmpStr = null;
        String resultStr = null;

        for (int i = 0; i < buf.length; i++) {
            tmpStr = s.substring(j, j + 2);
            // Integer.decode with the 0x prefix parses the pair as hex and throws
            // NumberFormatException for non-hex text. byteValue then narrows the value, so "ff"
            // becomes -1, which has the same bit pattern.
            buf[i] = Integer.decode("0x" + tmpStr).byteValue();
            j += 2;
        }

        try {
            resultStr = new String(buf, encoding);
        } catch (Exception uee) {
            resultStr = new String(buf); // fall back to the platform encoding
        }

        return resultStr;
    }

    /**
     * using the Rivest-Shamir-Adleman (RSA) algorithm encrypt a character
     *
     * @param byteValue
     *            an integer representation of a char (byte)
     * @return encrypted integer
     */
    public static int encryptChar(int byteValue) {
        // Computes byteValue to the power e, modulo n, in double arithmetic. For inputs 0 to 255
        // the largest power, 255 to the fifth, is about 1.08e12, well under 2^53, so the double is
        // exact and the remainder is correct. The result lies in 0 to 3588. Example: 2 gives 32 %
        // 3589 = 32.
        double m = byteValue;

        return (int) (Math.pow(m, e) % n);
    }

    /**
     * using the Rivest-Shamir-Adleman (RSA) algorithm decrypt a character
     *
     * @param c
     *            an integer representation of a char (byte)
     * @return decrypted integer
     */
    /*==================================*/
	/* calculate the power and mod */
	/* c^d mod n */
	/*==================================*/
	public static int decryptChar(int c)
	{
		// Computes c to the power d, modulo n, with BigInteger. g starts at c, and each pass
		// multiplies it by c squared mod n; f holds the same value on every pass.
		BigInteger f = BigInteger.ONE, g = BigInteger.ONE;
		BigInteger cc=new BigInteger(String.valueOf(c));
		BigInteger nn=new BigInteger(String.valueOf(n));
		int i;
		g = cc;
		// The bound uses integer division, so 2765/2 is 1382 passes. g then ends as c^(1+2*1382),
		// which is c^2765 because d is odd.
		for (i=1; i<=(d/2); i++)
		{
			f = cc.multiply(cc).mod(nn);
			g = f.multiply(g).mod(nn);
		}
		// The result is below n, so intValue loses nothing.
		return( g.intValue());
	}

    /**
     * write the string as 2 bytes per character in EBCDIC format
     *
     * @param out
     *            Output Stream
     * @param str
     *            the string to write
     * @param length
     *            the output length of the resulting string
     */
    public static void writeEBytes(java.io.DataOutputStream out, String str,
            int length) {
        byte ebcdicBuf[] = null;
        int i = 0;
        int tmp = 0;
        java.io.ByteArrayInputStream bis = null;
        java.io.DataInputStream dis = null;

        // Any exception, including an IOException from the stream, ends the method silently, and
        // whatever was already written stays written.
        try {
            ebcdicBuf = str.getBytes("Cp500");
            bis = new java.io.ByteArrayInputStream(ebcdicBuf);
            dis = new java.io.DataInputStream(bis);

            for (i = 0; i < ebcdicBuf.length; i++) {
                // Each EBCDIC byte, 0 to 255, is enciphered to a value below 3589, which fits in
                // the two bytes that writeShort emits.
                tmp = encryptChar(dis.readUnsignedByte());

                out.writeShort(tmp);
            }

            // i now equals the byte count, so i*2 is the number of output bytes already written.
            // The rest of length is filled with enciphered EBCDIC blanks (64), two bytes each.
            // Example: "AB" with length 8 writes two shorts of text and two of padding, 8 bytes in
            // all.
            length = length - (i * 2);

            for (i = 0; i < length; i += 2) {
                tmp = encryptChar(64);

                out.writeShort(tmp);
            }
        } catch (Exception e) {
        }
        ;
    }

}
