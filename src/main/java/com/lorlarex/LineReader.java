package com.lorlarex;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads LF-terminated lines and drops one CR before the LF. Bytes after the last LF are never
 * returned, because end of stream throws EOFException.
 */
class LineReader implements Closeable {

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private final Charset charset;

    /*
     * Buffered data is stored in {@code buf}. The data in the range [pos,end) is buffered
     * for reading. While an unterminated line is being collected, end is set to -1.
     */
    private byte[] buf;
    private int pos;
    private int end;
    private final InputStream in;

    /**
     * Constructs a new {@code LineReader} with a default capacity.

     * @param in
     *            the {@code InputStream} to buffer.
     */
    public LineReader(InputStream in,  Charset charset) {
        this(in, DEFAULT_BUFFER_SIZE,charset);
    }

    /**
     * Constructs a new {@code LineReader} with the specified capacity.
     *
     * @param in
     *            the {@code InputStream} to buffer.
     * @param size
     *            the size in bytes of the buffer to be allocated.
     * @throws IllegalArgumentException
     *                if {@code size < 0} or the charset is not supported.
     */
    public LineReader(InputStream in, int size,Charset charset) {
        if (in == null||charset==null ) {
            throw new NullPointerException();
        }
        if (size < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        if(!charset.equals(CharsetUtil.SUPPORTED_CHARSET)){
        	throw new IllegalArgumentException("Unsupported encoding");
        }
        this.in = in;
        this.charset = charset;
        this.buf = new byte[size];
    }


    /**
     * Reads the next line of text from the underlying stream.
     *
     * @return a {@code String} containing the contents of the line, not including any line
     *         termination characters
     * @throws EOFException
     *                if the end of the stream has been reached
     * @throws IOException
     *                if the {@code LineReader} is closed or some other I/O error occurs.
     */
    public  String readLine() throws IOException {
        // Locking on the stream serializes readLine with close. A null buf means the reader is
        // closed.
        synchronized (in) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            // Read more data if we are at the end of the buffered data
            if (pos >= end){
                fillBuffer();
            }
            // Try to find LF in the buffered data and return the line if successful
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                	int newPos=i;
                	// i != pos keeps buf[i-1] inside this line. For "ab\r\n" at pos 0, the LF is
                	// at 3, newPos is 2, the result is "ab" and pos becomes 4.
                	if(newPos!=pos && buf[i-1]=='\r'){
                		newPos=i-1;
                	}else{
                		newPos=i;
                	}
                	String res=new String(buf,pos,newPos-pos,charset.name());
                	pos=i+1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // Here buf and count belong to ByteArrayOutputStream. The CR is checked at the
                    // end of the collected bytes because it may have arrived in an earlier chunk.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the charset this will never happen.
                    }
                }
            };

            while (true) {
                // The pending bytes must be copied first, because fillBuffer overwrites buf from
                // index 0.
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fillBuffer throws EOFException or IOException
                end = -1;
                fillBuffer();
                // Try to find LF in the buffered data and return the line if successful
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // An LF at the start of the new chunk adds nothing. A CR that ended the
                        // previous chunk is still removed by toString.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    /**
     * Closes this reader. This implementation closes the underlying stream and releases the
     * buffer. Nothing is done if this reader has already been closed.
     *
     * @throws IOException
     *             if an error occurs while closing the stream.
     */
    @Override
    public void close() throws IOException {
        synchronized (in) {
            // A second close does nothing, so the stream is closed only once.
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }

    /**
     * This discards any unread bytes in buf. On -1 it throws before changing pos or end.
     */
    private void fillBuffer() throws IOException {
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }
}
