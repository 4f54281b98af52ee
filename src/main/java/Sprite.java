import javax.microedition.lcdui.Graphics;

/**
 * A character (batsman, wk, fielder, isobatsman, isoumpire, stumps) read from "/name.anm": figure
 * width and height (bytes), the animation count (byte), then per animation its frame count, key
 * frame and value columns (bytes) followed by frames times columns signed values. Frames wrap, so
 * frame -1 is the last. The figure is a placeholder box in the first colour of its palette row.
 */
final class Sprite {
    private int width;
    private int height;
    private int[] frameCounts;
    private int[] keyFrames;
    private byte[][] values;
    private int[] columns;
    private int colour = 0xFFFFFF;
    private int trim = 0xC0C0C0;

    public Sprite(String name) {
        // The file must exist; a null read fails on the first byte.
        byte[] data = ResourceLoader.readBytes("/" + name + ".anm");
        width = data[0] & 0xFF;
        height = data[1] & 0xFF;
        int count = data[2] & 0xFF;
        frameCounts = new int[count];
        keyFrames = new int[count];
        columns = new int[count];
        values = new byte[count][];
        // After the three header bytes, each animation takes three bytes plus frames times
        // columns.
        int pos = 3;
        for (int anim = 0; anim < count; anim++) {
            frameCounts[anim] = data[pos++] & 0xFF;
            keyFrames[anim] = data[pos++] & 0xFF;
            columns[anim] = data[pos++] & 0xFF;
            values[anim] = new byte[frameCounts[anim] * columns[anim]];
            // Values are stored frame by frame: frame f, column c sits at f * columns + c.
            System.arraycopy(data, pos, values[anim], 0, values[anim].length);
            pos += values[anim].length;
        }
    }

    /** Team colours from /batsmanpal.bin, where each team has a row of four RGB colours. */
    public Sprite(String name, int team) {
        this(name, "/batsmanpal.bin", team);
    }

    public Sprite(String name, String paletteFile, int team) {
        this(name);
        byte[] rgb = ResourceLoader.readBytes(paletteFile);
        // Each team takes twelve bytes, four RGB triplets. Only the first two are read, as body
        // colour and trim.
        int pos = team * 12;
        colour = (rgb[pos] & 0xFF) << 16 | (rgb[pos + 1] & 0xFF) << 8 | rgb[pos + 2] & 0xFF;
        trim = (rgb[pos + 3] & 0xFF) << 16 | (rgb[pos + 4] & 0xFF) << 8 | rgb[pos + 5] & 0xFF;
    }

    private int wrap(int anim, int frame) {
        int count = frameCounts[anim];
        frame %= count;
        // Java's remainder keeps the dividend's sign: frame -1 of 8 gives -1, then 7.
        return frame < 0 ? frame + count : frame;
    }

    public int getFrameCount(int anim) {
        return frameCounts[anim];
    }

    public int getKeyFrame(int anim) {
        return keyFrames[anim];
    }

    public int startFrame(int anim) {
        return 0;
    }

    public int getFrameValue(int anim, int frame, int column) {
        return values[anim][wrap(anim, frame) * columns[anim] + column];
    }

    /**
     * Draws the figure standing on (x, y). The trim colour marks the side it faces: direction 0
     * to 7 in eighths of a turn, mirrored by transform 2.
     */
    public void draw(Graphics g, int x, int y, int anim, int frame, int direction, int transform) {
        int saved = g.getColor();
        g.setColor(colour);
        g.fillRect(x - (width >> 1), y - height, width, height);
        // Directions 7, 0, 1 and 2 put the trim on the right, 3 to 6 on the left; transform 2
        // swaps the sides.
        int dx = ((direction + 1 & 7) < 4 ? 1 : -1) * (transform == 2 ? -1 : 1);
        g.setColor(trim);
        // This is a 3-pixel strip a quarter of the width off centre, over the top quarter of the
        // figure.
        g.fillRect(x + dx * (width >> 2) - 1, y - height, 3, height >> 2);
        g.setColor(saved);
    }
}
