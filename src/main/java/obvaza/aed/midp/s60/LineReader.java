/*
 * Reads every character from the given reader into one array when constructed, then hands out
 * successive lines on each readLine call until the array is used up, when it returns null. A line
 * ends at "\n", "\r" or "\r\n", and the terminator is not part of the returned text. A read
 * exception is printed, and the characters read before it are still kept.
 */
package obvaza.aed.midp.s60;

import java.io.InputStreamReader;

class LineReader  {

    private final char[] chars;
    private int lineCount;
    /**
     * Index of the last character consumed; starting at -1 makes the first readLine begin at index
     * 0.
     */
    private int position = -1;
    
    public LineReader(InputStreamReader reader) {
        StringBuffer buf = new StringBuffer(8192);
        
        char[] temp = new char[2048];        
        try {
            while (true) {
                // The loop ends when read returns -1 at end of stream, or 0.
                int num = reader.read(temp, 0, temp.length);
                if (num <= 0)
                    break;
                buf.append(temp, 0, num);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        chars = new char[buf.length()];
        buf.getChars(0, buf.length(), chars, 0);
    }
    
    public final String readLine() {
        int start = position + 1;
    	int i = start;
        for (; i < chars.length; i++) {
            char ch = chars[i];
            if (ch == '\n') {
            	// Plain line feed
                position = i;
                lineCount++;
                return new String(chars, start, i-start);
            }
            if (ch == '\r') {
                // Check for (\r\n)
                if (i+1 < chars.length && chars[i+1] == '\n')
                    position = i+1;
                else
                    position = i;
                // For "\r\n" position skips the "\n" too: in "a\r\nb" the first call returns "a"
                // with position 2, and the next call starts at 3 and returns "b".
                lineCount++;
                return new String(chars, start, i-start);
            }
        }
        // Return eventual 'trailer' if data is in the array
        if (i >= chars.length && start < chars.length) {
            // Moving position to the array length makes the next start lie past the end, so later
            // calls return null.
            position = chars.length;
            lineCount++;
            return new String(chars, start,
            		chars.length - start);
        }
        return null;
    }
}
