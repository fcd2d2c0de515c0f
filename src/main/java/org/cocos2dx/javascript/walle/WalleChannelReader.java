/*
 * Finds the ZIP end-of-central-directory record and takes the central directory offset from it. It
 * then reads the signing block that sits just before that offset and walks its ID-value pairs
 * until the wanted id. Every read goes through read, which returns a little-endian buffer as both
 * formats require; any parse or I/O error gives null.
 */
package org.cocos2dx.javascript.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel that the packaging step writes into the APK's signing block: an ID-value pair
 * with the id {@link #CHANNEL_BLOCK_ID} whose value is JSON with a "channel" field. Gives null when
 * the APK carries none.
 */
public class WalleChannelReader {

    static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String MAGIC = "APK Sig Block 42";

    public static String getChannel(Context context) {
        try {
            String json = readBlock(context.getApplicationInfo().sourceDir, CHANNEL_BLOCK_ID);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    static String readBlock(String apkPath, int id) throws Exception {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long centralDirectory = centralDirectoryOffset(apk);
            // A signing block needs at least 32 bytes before the central directory: two 8-byte
            // size fields and the 16-byte magic. This check also rejects the -1 returned when no
            // end record was found.
            if (centralDirectory < 32) {
                return null;
            }
            // The block's last 24 bytes are its size field and the magic; the size counts
            // everything after the block's leading size field.
            ByteBuffer footer = read(apk, centralDirectory - 24, 24);
            long blockSize = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            if (!MAGIC.equals(new String(magic, StandardCharsets.US_ASCII)) || blockSize > centralDirectory - 8) {
                return null;
            }
            // The pairs start right after the leading size field and end where the footer begins.
            // Example: a central directory at 1000 and a size of 200 read 176 bytes, from 800 to
            // 976.
            ByteBuffer pairs = read(apk, centralDirectory - blockSize, (int) blockSize - 24);
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int pairId = pairs.getInt();
                // The pair length covers the 4-byte id plus the value, so a length of 20 means a
                // 16-byte value; a length running past the remaining bytes stops the walk with
                // null.
                int valueLength = (int) length - 4;
                if (valueLength < 0 || valueLength > pairs.remaining()) {
                    return null;
                }
                if (pairId == id) {
                    byte[] value = new byte[valueLength];
                    pairs.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pairs.position(pairs.position() + valueLength);
            }
            return null;
        }
    }

    /** Finds the end-of-central-directory record from the end and reads its central directory offset. */
    private static long centralDirectoryOffset(RandomAccessFile apk) throws Exception {
        long length = apk.length();
        int tail = (int) Math.min(length, 0xFFFF + 22);
        ByteBuffer end = read(apk, length - tail, tail);
        // Scanning starts 22 bytes from the end, the record's fixed size, and moves backwards
        // across a possible comment of up to 0xFFFF bytes; the mask reads the offset as unsigned.
        for (int i = tail - 22; i >= 0; i--) {
            if (end.getInt(i) == 0x06054b50) {
                return end.getInt(i + 16) & 0xFFFFFFFFL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
