package com.norberio.common.utils;

import java.io.UnsupportedEncodingException;

public class EncodingUtils {
	/**
	 * Latin-1 maps each char below U+0100 to one byte, so getBytes recovers the bytes that were
	 * misdecoded. For example "Ã©" gives 0xC3 0xA9, which decodes as "é". Chars above U+00FF
	 * become '?'. Input that isn't valid UTF-8 comes back unchanged, and null throws.
	 */
	public static String fixEncoding(String latin1) {
        try {
            byte[] bytes = latin1.getBytes("ISO-8859-1");
            if (validUTF8(bytes))
                {
                    return new String(bytes, "UTF-8");
                }
        } catch (UnsupportedEncodingException e) {
            // Impossible, throw unchecked
            throw new IllegalStateException("No Latin1 or UTF-8: " + e.getMessage());
        }

        return latin1;
    }
	
	/**
	 * Same Latin-1 byte test as fixEncoding, with no conversion. Plain ASCII counts as valid.
	 */
	public static boolean isValidUTF8Encoding(String UTF8String) {
		boolean valid = false;
		byte[] bytes = null;
		try {
			bytes = UTF8String.getBytes("ISO-8859-1");
			if (validUTF8(bytes)) {
				valid = true;
			} 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return valid;
	}

    /**
     * Checks whether the bytes form a valid UTF-8 sequence, skipping a leading
     * byte order mark (0xef 0xbb 0xbf).
     *
     * 2 byte	U+0080    U+07FF	110xxxxx	10xxxxxx
     * 3 byte	U+0800    U+FFFF	1110xxxx	10xxxxxx	10xxxxxx
     * 4 byte	U+10000   U+1FFFFF	11110xxx	10xxxxxx	10xxxxxx	10xxxxxx
     */
    private static boolean validUTF8(byte[] bytes)
    {
        int followingChars = 0;
        int offset = 0;
        if (bytes.length >= 3
            && (bytes[0] & 0xff) == 0xef
            && (bytes[1] & 0xff) == 0xbb
            && (bytes[2] & 0xff) == 0xbf) {
            // fixEncoding decodes the full array, so a skipped BOM still appears as U+FEFF in its
            // result.
            offset = 3;
        }

        for (int i = offset, n = bytes.length; i < n; ++i)
        {
            // The byte is sign-extended here, but every mask below tests only the low 8 bits.
            int current = bytes[i];

            // Trivially valid case.
            if ((current & 0x80) == 0 && followingChars == 0)
            {
                continue;
            }
            // Next char should be here.
            else if (followingChars > 0)
            {
                // Skip because this is right.
                if ((current & 0xc0) == 0x80)
                {
                    --followingChars;
                    continue;
                }
                // A continuation byte should have been here.
                else
                {
                    return false;
                }
            }
            // 2 bytes must happen.
            else if ((current & 0xe0) == 0xc0)
            {
                followingChars = 1;
            }
            // 3 bytes must happen.
            else if ((current & 0xf0) == 0xe0)
            {
                followingChars = 2;
            }
            // Maybe 4 bytes.
            else if ((current & 0xf8) == 0xf0)
            {
                followingChars = 3;
            }
            // Invalid lead byte.
            else
            {
                // Stray continuation bytes (10xxxxxx) and leads 0xF8 and up end here.
                return false;
            }
        }

        // A truncated multi-byte sequence at the end is invalid.
        return followingChars == 0;
    }
}
