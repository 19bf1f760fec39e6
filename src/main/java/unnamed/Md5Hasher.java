package unnamed;

/**
 * MD5 of the string's UTF-8 bytes, returned as 32 lowercase hex characters.
 */
public final class Md5Hasher {
    private String hexDigits;
    
    public Md5Hasher() {
        this.hexDigits = "0123456789abcdef";
    }
    
    /**
     * Emits the four bytes low byte first, high nibble before low within each byte. Example:
     * 0x12345678 gives "78563412".
     */
    private String toHex(final int value) {
        String s = "";
        for (int i = 0; i <= 3; ++i) {
            s = new StringBuffer(String.valueOf(s)).append(this.hexDigits.charAt(value >> (i << 3) + 4 & 0xF)).append(this.hexDigits.charAt(value >> (i << 3) & 0xF)).toString();
        }
        return s;
    }
    
    // adds the low 31 bits and xors the two sign bits back in
    private static int addUnsigned(final int x, final int y) {
        return (x & Integer.MAX_VALUE) + (y & Integer.MAX_VALUE) ^ x & Integer.MIN_VALUE ^ y & Integer.MIN_VALUE;
    }
    
    /**
     * One MD5 step: b + rotate-left(a + q + x + t, s). s is always 4 to 23 here, so 32 - s is
     * never 0.
     */
    private static int rotateAdd(final int q, final int a, final int b, final int x, final int s, final int t) {
        final int sum = addUnsigned(addUnsigned(a, q), addUnsigned(x, t));
        return addUnsigned(sum << s | sum >>> 32 - s, b);
    }
    
    private int ff(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return rotateAdd(b & c | ~b & d, a, b, x, s, t);
    }
    
    private int gg(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return rotateAdd(b & d | c & ~d, a, b, x, s, t);
    }
    
    private int hh(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return rotateAdd(b ^ c ^ d, a, b, x, s, t);
    }
    
    private int ii(final int a, final int b, final int c, final int d, final int x, final int s, final int t) {
        return rotateAdd(c ^ (b | ~d), a, b, x, s, t);
    }
    
    public final String hash(String s) {
        // If the encoding is unsupported the string is hashed unconverted.
        try {
            s = new String(s.getBytes("UTF-8"), "ISO-8859-1"); // one char a byte
        } catch (java.io.UnsupportedEncodingException e) {}
        // Whole 64-byte blocks with room for the 0x80 byte and the 8-byte length. Length 55 gives
        // 16 words; length 56 gives 32.
        final int[] words = new int[(((s.length() + 8 >> 6) + 1) * 16)];
        for (int i = 0; i < ((s.length() + 8 >> 6) + 1) * 16; ++i) {
            words[i] = 0;
        }
        int charIndex;
        for (charIndex = 0; charIndex < s.length(); ++charIndex) {
            // Packs four bytes per word, little-endian.
            words[charIndex >> 2] |= s.charAt(charIndex) << (charIndex % 4 << 3);
        }
        // The 0x80 marker goes directly after the last data byte.
        words[charIndex >> 2] |= 128 << (charIndex % 4 << 3);
        // Bit length goes in the second-to-last word; the last word stays 0.
        words[((s.length() + 8 >> 6) + 1) * 16 - 2] = s.length() << 3;
        // Standard MD5 starting state.
        int a = 1732584193;
        int b = -271733879;
        int c = -1732584194;
        int d = 271733878;
        // Each block runs 64 steps, then adds the block's starting state back in.
        for (int block = 0; block < words.length; block += 16) {
            final int oldA = a;
            final int oldB = b;
            final int oldC = c;
            final int oldD = d;
            a = this.ff(a, b, c, d, words[block + 0], 7, -680876936);
            d = this.ff(d, a, b, c, words[block + 1], 12, -389564586);
            c = this.ff(c, d, a, b, words[block + 2], 17, 606105819);
            b = this.ff(b, c, d, a, words[block + 3], 22, -1044525330);
            a = this.ff(a, b, c, d, words[block + 4], 7, -176418897);
            d = this.ff(d, a, b, c, words[block + 5], 12, 1200080426);
            c = this.ff(c, d, a, b, words[block + 6], 17, -1473231341);
            b = this.ff(b, c, d, a, words[block + 7], 22, -45705983);
            a = this.ff(a, b, c, d, words[block + 8], 7, 1770035416);
            d = this.ff(d, a, b, c, words[block + 9], 12, -1958414417);
            c = this.ff(c, d, a, b, words[block + 10], 17, -42063);
            b = this.ff(b, c, d, a, words[block + 11], 22, -1990404162);
            a = this.ff(a, b, c, d, words[block + 12], 7, 1804603682);
            d = this.ff(d, a, b, c, words[block + 13], 12, -40341101);
            c = this.ff(c, d, a, b, words[block + 14], 17, -1502002290);
            b = this.ff(b, c, d, a, words[block + 15], 22, 1236535329);
            a = this.gg(a, b, c, d, words[block + 1], 5, -165796510);
            d = this.gg(d, a, b, c, words[block + 6], 9, -1069501632);
            c = this.gg(c, d, a, b, words[block + 11], 14, 643717713);
            b = this.gg(b, c, d, a, words[block + 0], 20, -373897302);
            a = this.gg(a, b, c, d, words[block + 5], 5, -701558691);
            d = this.gg(d, a, b, c, words[block + 10], 9, 38016083);
            c = this.gg(c, d, a, b, words[block + 15], 14, -660478335);
            b = this.gg(b, c, d, a, words[block + 4], 20, -405537848);
            a = this.gg(a, b, c, d, words[block + 9], 5, 568446438);
            d = this.gg(d, a, b, c, words[block + 14], 9, -1019803690);
            c = this.gg(c, d, a, b, words[block + 3], 14, -187363961);
            b = this.gg(b, c, d, a, words[block + 8], 20, 1163531501);
            a = this.gg(a, b, c, d, words[block + 13], 5, -1444681467);
            d = this.gg(d, a, b, c, words[block + 2], 9, -51403784);
            c = this.gg(c, d, a, b, words[block + 7], 14, 1735328473);
            b = this.gg(b, c, d, a, words[block + 12], 20, -1926607734);
            a = this.hh(a, b, c, d, words[block + 5], 4, -378558);
            d = this.hh(d, a, b, c, words[block + 8], 11, -2022574463);
            c = this.hh(c, d, a, b, words[block + 11], 16, 1839030562);
            b = this.hh(b, c, d, a, words[block + 14], 23, -35309556);
            a = this.hh(a, b, c, d, words[block + 1], 4, -1530992060);
            d = this.hh(d, a, b, c, words[block + 4], 11, 1272893353);
            c = this.hh(c, d, a, b, words[block + 7], 16, -155497632);
            b = this.hh(b, c, d, a, words[block + 10], 23, -1094730640);
            a = this.hh(a, b, c, d, words[block + 13], 4, 681279174);
            d = this.hh(d, a, b, c, words[block + 0], 11, -358537222);
            c = this.hh(c, d, a, b, words[block + 3], 16, -722521979);
            b = this.hh(b, c, d, a, words[block + 6], 23, 76029189);
            a = this.hh(a, b, c, d, words[block + 9], 4, -640364487);
            d = this.hh(d, a, b, c, words[block + 12], 11, -421815835);
            c = this.hh(c, d, a, b, words[block + 15], 16, 530742520);
            b = this.hh(b, c, d, a, words[block + 2], 23, -995338651);
            a = this.ii(a, b, c, d, words[block + 0], 6, -198630844);
            d = this.ii(d, a, b, c, words[block + 7], 10, 1126891415);
            c = this.ii(c, d, a, b, words[block + 14], 15, -1416354905);
            b = this.ii(b, c, d, a, words[block + 5], 21, -57434055);
            a = this.ii(a, b, c, d, words[block + 12], 6, 1700485571);
            d = this.ii(d, a, b, c, words[block + 3], 10, -1894986606);
            c = this.ii(c, d, a, b, words[block + 10], 15, -1051523);
            b = this.ii(b, c, d, a, words[block + 1], 21, -2054922799);
            a = this.ii(a, b, c, d, words[block + 8], 6, 1873313359);
            d = this.ii(d, a, b, c, words[block + 15], 10, -30611744);
            c = this.ii(c, d, a, b, words[block + 6], 15, -1560198380);
            b = this.ii(b, c, d, a, words[block + 13], 21, 1309151649);
            a = this.ii(a, b, c, d, words[block + 4], 6, -145523070);
            d = this.ii(d, a, b, c, words[block + 11], 10, -1120210379);
            c = this.ii(c, d, a, b, words[block + 2], 15, 718787259);
            b = this.ii(b, c, d, a, words[block + 9], 21, -343485551);
            a = addUnsigned(a, oldA);
            b = addUnsigned(b, oldB);
            c = addUnsigned(c, oldC);
            d = addUnsigned(d, oldD);
        }
        return new StringBuffer(String.valueOf(this.toHex(a))).append(this.toHex(b)).append(this.toHex(c)).append(this.toHex(d)).toString();
    }
}
