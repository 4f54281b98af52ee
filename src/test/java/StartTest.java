import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootsToTheMainMenu() throws Exception {
        Emulator.start();
        assertEquals(2, GameView.state);
    }
}
