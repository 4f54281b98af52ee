import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootsToTheSoundQuestion() throws Exception {
        Emulator.start();
        Emulator.waitMode(1);
        assertEquals(0, GameView.state);
    }
}
