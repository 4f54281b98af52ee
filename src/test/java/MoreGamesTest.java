/*
 * Tests the more-games catalogue in two ways: by giving a menu screen raw catalogue data, and by
 * driving the real menu through the emulator while the host's platform requests are caught. The
 * second test swaps the bridge's emulator for a dynamic proxy. The proxy records the address
 * passed to platformRequest and forwards every other call to the real host. A finally block puts
 * the host back so later tests see it again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Job 17: the more-games catalogue. */
public class MoreGamesTest {
    @Test
    public void theCatalogueReadsItsEntriesFromTheData() throws Exception {
        Emulator.start();
        MenuScreen screen = new MenuScreen();
        screen.setItems(GameView.moreGamesTexts());
        // Two of the three lines carry pipe-separated fields and the middle one does not; the
        // check asks only that some entry is reported, and the empty array after it that none is.
        screen.setData("Icon|One|http://localhost/1\nbroken line\nIcon|Two|http://localhost/2\n".getBytes());
        assertTrue(screen.hasMoreGames());
        screen.setData(new byte[0]);
        assertFalse(screen.hasMoreGames());
    }

    @Test
    public void choosingAnEntryHandsItsAddressToTheHostAndBackReturnsToTheMenu() throws Exception {
        Emulator.mainMenu();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final String[] asked = new String[1];
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[]{MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            asked[0] = (String) args[0];
                            // Returning FALSE answers the request without calling the real host,
                            // so the address is only recorded.
                            return Boolean.FALSE;
                        }
                        return method.invoke(host, args);
                    }
                }));
        try {
            Emulator.choose("More games");
            Emulator.waitMode(8);
            // One -2 press then -5 picks the entry whose address is expected below.
            Emulator.press(-2);
            Emulator.press(-5);
            assertEquals("http://localhost/games/two", asked[0]);
            Emulator.press(-6);
            Emulator.waitMode(4);
            assertEquals(2, GameView.state);
        } finally {
            MIDletBridge.setMicroEmulator(host);
        }
    }
}
