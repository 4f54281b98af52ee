/*
 * Keeps its entries in parallel arrays (icons, titles, addresses, images) that share one index;
 * setData refills all four together, and draw, handleKey, tap and choose read them through
 * selected. open resets the selection, marks the screen active and passes the first text through
 * onEnter, which by default becomes the title. The back key only raises closing; a later call to
 * dismiss clears active and passes the title through onExit, so a subclass can react to both ends.
 * Subclasses supply loadImage, which setData calls once for each entry it keeps.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list screen: the more-games catalogue. setData reads one entry per line, "icon|title|address";
 * choosing an entry hands its address to the host, and back closes the screen at the next
 * dismiss. setItems takes the screen's texts, the title first.
 */
public abstract class BaseScreen {
    /**
     * List layout shared by draw and tap: rows start 60 px down and are 72 px apart, so changing
     * either value moves both the drawing and the hit test.
     */
    private static final int TOP = 60;
    private static final int ROW = 72;

    /**
     * All per-entry arrays start empty, so draw, hasMoreGames and tap work before setData has run.
     */
    private String title = "";
    /**
     * open casts texts[0] to String, so setItems must be given an array with a String first before
     * the screen is opened.
     */
    private Object[] texts;
    private String[] icons = new String[0];
    private String[] titles = new String[0];
    private String[] addresses = new String[0];
    private Image[] images = new Image[0];
    private int selected;
    private boolean active;
    private boolean closing;

    public abstract Image loadImage(String id);

    public void setItems(Object[] items) {
        texts = items;
    }

    /**
     * A null array leaves the current list untouched. Lines that do not split into exactly three
     * fields are dropped, so "a|b|c\n\nx|y" keeps one entry. entries is sized for every line
     * because count can never exceed the line count.
     */
    public void setData(byte[] data) {
        if (data == null) {
            return;
        }
        String[] lines = split(new String(data), '\n');
        int count = 0;
        String[][] entries = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            // trim strips spaces and a trailing carriage return from the whole line, but spaces
            // inside a field stay.
            String[] fields = split(lines[i].trim(), '|');
            if (fields.length == 3) {
                entries[count++] = fields;
            }
        }
        icons = new String[count];
        titles = new String[count];
        addresses = new String[count];
        images = new Image[count];
        for (int i = 0; i < count; i++) {
            icons[i] = entries[i][0];
            titles[i] = entries[i][1];
            addresses[i] = entries[i][2];
            // loadImage may hand back null; draw skips a null image and still shows the title.
            images[i] = loadImage(icons[i]);
        }
    }

    /**
     * Sizes the result by counting separators first, so n separators give n + 1 parts. Empty text
     * gives one empty part, and "a||b" gives "a", "", "b"; the last part runs to the end because
     * indexOf then returns -1.
     */
    private static String[] split(String text, char separator) {
        int parts = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                parts++;
            }
        }
        String[] result = new String[parts];
        int start = 0;
        for (int p = 0; p < parts; p++) {
            int end = text.indexOf(separator, start);
            if (end < 0) {
                end = text.length();
            }
            result[p] = text.substring(start, end);
            start = end + 1;
        }
        return result;
    }

    public boolean hasMoreGames() {
        return titles.length > 0;
    }

    public void open() {
        active = true;
        closing = false;
        selected = 0;
        ObjectPool pool = new ObjectPool(16);
        pool.appendText((String) texts[0]);
        onEnter(pool);
    }

    public void onEnter(ObjectPool pool) {
        setTitle(pool.toString());
    }

    public void onExit(ObjectPool pool) {
    }

    public void setTitle(String text) {
        title = text;
    }

    public boolean isActive() {
        return active;
    }

    /** Closes the screen once back was chosen. */
    public void dismiss() {
        if (closing) {
            active = false;
            closing = false;
            ObjectPool pool = new ObjectPool(16);
            pool.appendText(title);
            onExit(pool);
        }
    }

    public void handleKey(int keyCode) {
        if (keyCode == -1 && selected > 0) {
            selected--;
        } else if (keyCode == -2 && selected < titles.length - 1) {
            selected++;
        } else if (keyCode == -5 || keyCode == -7) {
            choose();
        } else if (keyCode == -6) {
            closing = true;
        }
    }

    /** A tap on an entry selects it; a tap on the selected entry chooses it. */
    public void tap(int x, int y) {
        // Integer division truncates toward zero, so a tap at y = 40 gives (40 - 60) / 72 = 0; the
        // y >= TOP test keeps such taps above the list from hitting the first row.
        int row = (y - TOP) / ROW;
        if (y >= TOP && row < titles.length) {
            if (row == selected) {
                choose();
            }
            selected = row;
        }
    }

    private void choose() {
        try {
            GameCanvas.app.platformRequest(addresses[selected]);
        } catch (Exception e) {
        }
    }

    /**
     * The row highlight covers ROW - 8 = 64 px, leaving an 8 px gap; the icon is centred at 32 px
     * into that band, and the title's top is set so its font height sits in the middle, e.g. a 16
     * px font starts (64 - 16) / 2 = 24 px down.
     */
    public void draw(Graphics g) {
        g.setClip(0, 0, 480, 800);
        g.setColor(0x0E364F);
        g.fillRect(0, 0, 480, 800);
        g.setColor(0xFFFFFF);
        g.drawString(title, 240, 16, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < titles.length; i++) {
            int y = TOP + i * ROW;
            if (i == selected) {
                g.setColor(0xE59905);
                g.fillRect(8, y, 464, ROW - 8);
            }
            if (images[i] != null) {
                g.drawImage(images[i], 16, y + (ROW - 8 >> 1), Graphics.VCENTER | Graphics.LEFT);
            }
            g.setColor(0xFFFFFF);
            g.drawString(titles[i], 96, y + (ROW - 8 - g.getFont().getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        }
        GameView.drawFooter(g);
    }
}
