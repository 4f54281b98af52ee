import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen {
    /**
     * Loads an icon image, preferring the variant suffixed with the lookup result
     * and falling back to the plain name.
     */
    public final Image loadImage(String id) {
        String key = GameView.lookup((ObjectPool) null, 395, 0).toString();

        Image img;
        // The id is lowercased in both names: "Icon" tries "/icon_" plus the key plus ".png", then
        // "/icon.png".
        if ((img = ResourceLoader.loadImage("/" + id.toLowerCase() + "_" + key + ".png")) == null) {
            img = ResourceLoader.loadImage("/" + id.toLowerCase() + ".png");
        }
        return img;
    }

    public final void onEnter(ObjectPool pool) {
        super.onEnter(pool);
    }

    public final void onExit(ObjectPool pool) {
        super.onExit(pool);
    }

    public final void setTitle(String title) {
        super.setTitle(title);
    }
}
