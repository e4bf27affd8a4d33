/*
 * Builds a String from bytes in the named charset; an unknown name throws
 * UnsupportedEncodingException.
 */
package lib.common.core.text;

import java.io.UnsupportedEncodingException;

public class StringDecoder {
    public String decode(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(data, charset);
    }
}
