import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Reads resources from the jar and keeps whole records in named record stores. Every read
 * answers null when the resource or record is missing.
 */
final class ResourceLoader {
    private static Class owner;

    public static void init(ProjectMain app) {
        // Absolute paths resolve from the jar root through this class.
        owner = app.getClass();
    }

    public static byte[] readBytes(String path) {
        try {
            InputStream in = owner.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read gives -1 at the end of the stream; the loop also stops on a zero-length read.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** Little-endian 16-bit values, the layout GameCanvas decodes /sin.bin with. */
    public static short[] readShorts(String path) {
        byte[] data = readBytes(path);
        if (data == null) {
            return null;
        }
        // An odd byte count drops the last byte.
        short[] values = new short[data.length >> 1];
        for (int i = 0; i < values.length; i++) {
            // Only the low byte is masked, so the high byte's sign gives values from -32768 to
            // 32767.
            values[i] = (short) (data[i << 1] & 0xFF | data[(i << 1) + 1] << 8);
        }
        return values;
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** The first record of the store, or null when the store is new or empty. */
    public static byte[] read(String store) {
        try {
            // Opening with create true means a read of a store that does not exist makes it,
            // empty.
            RecordStore rs = RecordStore.openRecordStore(store, true);
            byte[] data = null;
            if (rs.getNumRecords() > 0) {
                // Record IDs start at 1, so record 1 is the first one added.
                data = rs.getRecord(1);
            }
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void write(String store, byte[] data, int length) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            // The store keeps a single record, and later writes replace record 1. Errors are
            // ignored.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, length);
            } else {
                rs.addRecord(data, 0, length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
