/*
 * Copies bytes between an okio Buffer and a FileChannel at absolute file positions. The copy moves
 * in chunks of at most 8192 bytes through one reused array that a ByteBuffer wraps, so calls on
 * one instance must not overlap.
 */
package fensalia.internal.cache2;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import okio.Buffer;

final class FileOperator {

    private static final int BUFFER_SIZE = 8192;
    private final byte[] byteArray = new byte[BUFFER_SIZE];
    private final ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
    private final FileChannel fileChannel;

    public FileOperator(FileChannel fileChannel) {
        this.fileChannel = fileChannel;
    }

    public void write(long pos, Buffer buffer, long byteCount) throws IOException {
        if (byteCount < 0 || byteCount > buffer.size()) throw new IndexOutOfBoundsException();
        while (byteCount > 0) {
            try {
                // Chunks the copy; 20000 bytes go as 8192, 8192, then 3616.
                int toWrite = (int) Math.min(BUFFER_SIZE, byteCount);
                buffer.read(byteArray, 0, toWrite);
                byteBuffer.limit(toWrite);
                // A positional write may take only part of the chunk, so it repeats until the
                // ByteBuffer is drained.
                do {
                    int write = fileChannel.write(byteBuffer, pos);
                    pos += write;
                } while (byteBuffer.hasRemaining());
                byteCount -= toWrite;
            } finally {
                // Runs even after an exception, resetting position and limit for the next chunk.
                byteBuffer.clear();
            }
        }
    }

    public void read(long pos, Buffer buffer, long byteCount) throws IOException {
        if (byteCount < 0) throw new IndexOutOfBoundsException();

        while (byteCount > 0) {
            try {
                byteBuffer.limit((int) Math.min(BUFFER_SIZE, byteCount));
                int read = fileChannel.read(byteBuffer, pos);
                if (read == -1) throw new EOFException();
                // A short read is allowed; the position gives the bytes actually filled.
                read = byteBuffer.position();
                buffer.write(byteArray, 0, read);
                byteCount -= read;
                pos += read;
            } finally {
                byteBuffer.clear();
            }
        }
    }

}
