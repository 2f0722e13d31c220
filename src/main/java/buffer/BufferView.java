package buffer;

import java.nio.ByteBuffer;

import data.AppDatabaseHolder;

/**
 * Subclasses must set buffer, offset and limit. Positions passed to readShort are relative to
 * offset, and limit is compared against that same relative position.
 */
public abstract class BufferView {
    public ByteBuffer buffer;
    public int offset;
    public int limit;
    public int flags;

    public BufferView() {
        // Make sure the shared instance exists before any view is used
        if (AppDatabaseHolder.instance == null) AppDatabaseHolder.instance = new AppDatabaseHolder();
    }

    // Reads the short at pos relative to offset, or 0 when pos is past the limit
    public final int readShort(int pos) {
        return pos < this.limit ? this.buffer.getShort(this.offset + pos) : 0;
    }
}
