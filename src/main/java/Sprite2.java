import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of frames. A .png is one frame. A .spr is a plain binary sheet: colours per palette row
 * (byte), palette rows (byte), the rows as ARGB ints, the frame count (byte), then per frame its
 * width and height (big-endian shorts), the offset of its box from the drawing point (signed
 * bytes x and y) and the palette colour it is filled with. Colour 0 or an alpha of 0 leaves a frame
 * blank.
 */
final class Sprite2 {
    private Image image;
    private int[] widths;
    private int[] heights;
    private int[] offsetX;
    private int[] offsetY;
    private int[] colourIndex;
    private int[][] palettes;
    private int palette;

    public static Sprite2 load(String path) {
        Sprite2 sheet = new Sprite2();
        if (path.endsWith(".png")) {
            sheet.image = ResourceLoader.loadImage(path);
            // A .png sheet has only frame 0 and no palettes or offsets. draw leaves through the
            // image branch before it would need them.
            sheet.widths = new int[]{sheet.image.getWidth()};
            sheet.heights = new int[]{sheet.image.getHeight()};
            return sheet;
        }
        byte[] data = ResourceLoader.readBytes(path);
        int colours = data[0] & 0xFF;
        int rows = data[1] & 0xFF;
        int pos = 2;
        sheet.palettes = new int[rows][colours];
        for (int row = 0; row < rows; row++) {
            for (int c = 0; c < colours; c++) {
                // Colours are big-endian ARGB, four bytes each, and every row holds the same
                // number.
                sheet.palettes[row][c] = readInt(data, pos);
                pos += 4;
            }
        }
        int frames = data[pos++] & 0xFF;
        sheet.widths = new int[frames];
        sheet.heights = new int[frames];
        sheet.colourIndex = new int[frames];
        sheet.offsetX = new int[frames];
        sheet.offsetY = new int[frames];
        for (int f = 0; f < frames; f++) {
            sheet.widths[f] = (data[pos] & 0xFF) << 8 | data[pos + 1] & 0xFF;
            sheet.heights[f] = (data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF;
            // Offsets are not masked, so they keep their sign, -128 to 127.
            sheet.offsetX[f] = data[pos + 4];
            sheet.offsetY[f] = data[pos + 5];
            sheet.colourIndex[f] = data[pos + 6] & 0xFF;
            // Each frame takes seven bytes.
            pos += 7;
        }
        return sheet;
    }

    /** Loads the sheet and colours it with row index of the palette file (RGB triplets). */
    public static Sprite2 loadWithPalette(String path, String paletteFile, int index) {
        Sprite2 sheet = load(path);
        byte[] rgb = ResourceLoader.readBytes(paletteFile);
        // Only row 0 is recoloured. The file holds colours times 3 bytes per row, so with 4
        // colours index 2 starts at byte 24. This needs a .spr sheet, since a .png one has no
        // palettes.
        int[] row = sheet.palettes[0];
        int pos = index * row.length * 3;
        for (int c = 0; c < row.length; c++) {
            // The sheet's own alpha is kept, so colours that were blank stay blank.
            row[c] = row[c] & 0xFF000000 | (rgb[pos] & 0xFF) << 16 | (rgb[pos + 1] & 0xFF) << 8 | rgb[pos + 2] & 0xFF;
            pos += 3;
        }
        return sheet;
    }

    private static int readInt(byte[] data, int pos) {
        return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF;
    }

    /** Chooses the palette row the frames are filled from. */
    public void select(int row) {
        // A row past the last, or any row on a .png sheet, leaves the current row selected.
        if (palettes != null && row < palettes.length) {
            palette = row;
        }
    }

    public int frameWidth(int frame) {
        return widths[frame];
    }

    public int frameHeight(int frame) {
        return heights[frame];
    }

    /**
     * Draws a frame. Transform 0 and 2 (mirror) place the box by the MIDP anchor; 5 and 6 turn
     * the frame a quarter turn clockwise or anticlockwise about its top-left corner at (x, y).
     */
    public void draw(Graphics g, int x, int y, int frame, int unused, int anchor, int transform) {
        int w = widths[frame];
        int h = heights[frame];
        int left = x;
        int top = y;
        int boxW = w;
        int boxH = h;
        // MIDP transforms 5 and 6 are the quarter turns, so the box swaps width and height.
        if (transform == 5 || transform == 6) {
            boxW = h;
            boxH = w;
            if (transform == 5) {
                left = x - h;
            } else {
                top = y - w;
            }
        } else {
            // The anchor is applied only to unturned frames.
            if ((anchor & Graphics.HCENTER) != 0) {
                left -= w >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                left -= w;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                top -= h >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                top -= h;
            }
        }
        if (image != null) {
            // left and top already hold the box corner, so the region is placed by its top-left.
            g.drawRegion(image, 0, 0, w, h, transform, left, top, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Offsets apply only to .spr frames.
        left += offsetX[frame];
        top += offsetY[frame];
        int argb = palettes[palette][colourIndex[frame]];
        if (colourIndex[frame] == 0 || (argb >>> 24) == 0) {
            return;
        }
        int saved = g.getColor();
        // Any alpha other than 0 is dropped, and the box is filled opaque.
        g.setColor(argb & 0xFFFFFF);
        g.fillRect(left, top, boxW, boxH);
        g.setColor(saved);
    }
}
