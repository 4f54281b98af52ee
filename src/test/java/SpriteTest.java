import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Characters read through Sprite and sheets placed through Sprite2. */
public class SpriteTest {
    @Test
    public void framesWrapAndKeyFramesAndValuesAreRead() throws Exception {
        Emulator.start();
        Sprite batsman = new Sprite("batsman", 3);
        // Frame indexes wrap: -1 reads the last frame and count reads frame 0.
        int count = batsman.getFrameCount(17);
        // the bat tap of the idle animation drops where the loop starts again
        assertEquals(batsman.getFrameValue(17, count - 1, 2), batsman.getFrameValue(17, -1, 2));
        assertEquals(batsman.getFrameValue(17, 0, 2), batsman.getFrameValue(17, count, 2));
        assertEquals(true, batsman.getFrameValue(17, count - 1, 2) > batsman.getFrameValue(17, 0, 2));
        // a shot's key frame lies inside its animation
        int key = batsman.getKeyFrame(12);
        assertEquals(true, key > 0 && key < batsman.getFrameCount(12));
        // Draws into a 480 by 800 image; this passes as long as nothing is thrown.
        batsman.draw(Image.createImage(480, 800).getGraphics(), 240, 400, 17, -1, 3, 2);
    }

    /** The box a frame covers: left, top, width, height. */
    private static int[] box(int frame, int x, int y, int anchor, int transform) {
        // Filled black so every drawn pixel is non-black; a frame that draws nothing gives width
        // -1 - 200 + 1 = -200.
        Image image = Image.createImage(200, 200);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 200, 200);
        Sprite2.load("/mgame.spr").draw(g, x, y, frame, 0, anchor, transform);
        int[] rgb = new int[200 * 200];
        image.getRGB(rgb, 0, 200, 0, 0, 200, 200);
        int left = 200, top = 200, right = -1, bottom = -1;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0) {
                left = Math.min(left, i % 200);
                right = Math.max(right, i % 200);
                top = Math.min(top, i / 200);
                bottom = Math.max(bottom, i / 200);
            }
        }
        return new int[]{left, top, right - left + 1, bottom - top + 1};
    }

    @Test
    public void mirroredFramesKeepTheAnchorAndRotatedOnesTurnAboutTheirCorner() throws Exception {
        Emulator.start();
        // frame 0 of the meter sheet is 6 wide and 40 high
        assertEquals("[94, 60, 6, 40]", java.util.Arrays.toString(box(0, 100, 100, Graphics.BOTTOM | Graphics.RIGHT, 2)));
        assertEquals("[97, 80, 6, 40]", java.util.Arrays.toString(box(0, 100, 100, Graphics.VCENTER | Graphics.HCENTER, 0)));
        assertEquals("[60, 100, 40, 6]", java.util.Arrays.toString(box(0, 100, 100, 0, 5)));
        assertEquals("[100, 94, 40, 6]", java.util.Arrays.toString(box(0, 100, 100, 0, 6)));
    }
}
