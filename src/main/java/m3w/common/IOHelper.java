/*
 * Static helpers that write text or streams to files and read files or streams back into strings,
 * using one character encoding and 8 KiB buffers. The String and File variants open and close
 * their own streams and delegate to copyToStream or readFromInputStream, which never close the
 * streams passed to them. Failures are logged as warnings rather than thrown; writers report them
 * as false and readers as null.
 */
package m3w.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import m3w.fw.Framework;

public abstract class IOHelper {
    private static final Logger logger = Logger.getLogger(IOHelper.class.getName());
    /**
     * Read once when the class loads, so the framework must be available then; it falls back to
     * UTF-8.
     */
    private static String encoding = Framework.getFW().getProperty("encoding", "UTF-8");
    /**
     * 8 * 1024 = 8192 bytes or chars per read.
     */
    private static int chunkSize = 8*1024;

    /**
     * Encodes content with the configured encoding; if that encoding is unsupported, nothing is
     * written and false is returned.
     */
    public static boolean copyToFile(String content, File file, boolean append) {
        boolean success = false;
        // Create input stream from content
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(content.getBytes(encoding));
        } catch (UnsupportedEncodingException ex) {
            logger.log(Level.WARNING, "UnsupportedEncodingException while creating byte array input stream!", ex);
        }
        if (null != stream) {
            success = copyToFile(stream, file, append);
            try {
                stream.close();
            } catch (IOException ex) {
                logger.log(Level.WARNING, "IOException while closing byte array input stream!", ex);
            }
        }
        return success;
    }

    public static boolean copyToFile(InputStream input, File file, boolean append) {
        boolean success = false;
        // Create file if required
        try {
            // A failure here is only logged; opening the output stream below reports whether the
            // file is usable.
            file.createNewFile();
        } catch (IOException ex) {
            logger.log(Level.WARNING, "IOException while creating output file!", ex);
        }
        // Create output stream
        FileOutputStream outputStream = null;
        try {
            // append true adds to the end; false truncates existing content.
            outputStream = new FileOutputStream(file, append);
        } catch (FileNotFoundException ex) {
            logger.log(Level.WARNING, "IOException while opening file output stream!", ex);
        }
        if (null != outputStream) {
            // The input stream is not closed here; its caller owns it.
            success = copyToStream(input, outputStream);
            try {
                outputStream.close();
            } catch (IOException ex) {
                logger.log(Level.WARNING, "IOException while closing file output stream!", ex);
            }
        } else {
            logger.log(Level.WARNING, "Failed to open file output stream!");
        }
        return success;
    }

    public static boolean copyToStream(InputStream input, OutputStream output) {
        boolean success = false;
        try {
            byte[] buffer = new byte[chunkSize];
            int read = input.read(buffer);
            // Loops until read returns -1, writing only the bytes read, e.g. a 10000-byte input
            // gives 8192, then 1808, then -1.
            while (-1 < read) {
                output.write(buffer, 0, read);
                read = input.read(buffer);
            }
            // Success means all input was written; the output is neither flushed nor closed here.
            success = true;
        } catch (IOException ex) {
            logger.log(Level.WARNING, "IOException while copying data!", ex);
        }
        return success;
    }

    public static String readFromFile(File file) {
        String content = null;
        // Open stream from file
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            logger.log(Level.WARNING, "FileNotFoundException while opening file input stream!", ex);
        }
        if (null != input) {
            // An empty file yields an empty string, not null.
            content = readFromInputStream(input);
            try {
                input.close();
            } catch (IOException ex) {
                logger.log(Level.WARNING, "IOException while closing file input stream!", ex);
            }
        } else {
            logger.log(Level.WARNING, "Failed to open file input stream!");
        }
        // Null when the file cannot be opened or reading fails.
        return content;
    }

    public static String readFromInputStream(InputStream input) {
        String result = null;
        // Open reader from input stream
        InputStreamReader reader = null;
        try {
            // The reader is never closed, leaving the input stream open for its owner to close.
            reader = new InputStreamReader(input, encoding);
        } catch (UnsupportedEncodingException ex) {
            logger.log(Level.WARNING, "UnsupportedEncodingException while opening input stream reader!", ex);
        }
        if (null != reader) {
            try {
                StringBuilder builder = new StringBuilder();
                char[] chars = new char[chunkSize];
                int read = reader.read(chars);
                while (-1 < read) {
                    builder.append(chars, 0, read);
                    read = reader.read(chars);
                }
                result = builder.toString();
            } catch (IOException ex) {
                // Text read before the error is discarded and null is returned.
                logger.log(Level.WARNING, "IOException while reading input stream!", ex);
            }
        } else {
            logger.log(Level.WARNING, "Failed to create input stream reader!");
        }
        return result;
    }
}
