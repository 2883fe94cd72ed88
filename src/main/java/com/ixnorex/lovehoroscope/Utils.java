/*
 * Copies every byte of an input stream to an output stream in 1024-byte chunks until read returns
 * -1.
 */
package com.ixnorex.lovehoroscope;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    /**
     * Any exception stops the copy without being reported, and neither stream is closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os){
        try {
            byte[] buffer = new byte[1024];
            for (;;){
                int size = is.read(buffer, 0, 1024);
                if ( size == -1 )
                    break;
                os.write(buffer, 0, size);
            }
        } catch (Exception ignored) { }
    }
}
