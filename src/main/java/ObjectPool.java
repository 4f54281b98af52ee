/**
 * Reusable text buffer that the HUD formats numbers and labels into before drawing them.
 */
final class ObjectPool {
    private char[] chars;
    private int length;

    public ObjectPool(int capacity) {
        chars = new char[capacity];
    }

    /** Sets the length; the first len characters become blanks. */
    public void reset(int len) {
        ensure(len);
        for (int i = 0; i < len; i++) {
            chars[i] = ' ';
        }
        length = len;
    }

    public void setChar(int index, char c) {
        // Nothing checks index against length. It must be below the buffer's capacity, and
        // characters past length do not show.
        chars[index] = c;
    }

    public void appendInt(int value) {
        appendText(String.valueOf(value));
    }

    public void appendText(String text) {
        // The buffer grows to exactly the length needed, so each append past capacity reallocates.
        ensure(length + text.length());
        text.getChars(0, text.length(), chars, length);
        length += text.length();
    }

    private void ensure(int capacity) {
        if (capacity > chars.length) {
            char[] grown = new char[capacity];
            // Only the characters in use are carried over.
            System.arraycopy(chars, 0, grown, 0, length);
            chars = grown;
        }
    }

    public String toString() {
        return new String(chars, 0, length);
    }
}
