import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 10 and 11: practice nets and the tutorials. */
public class PracticeTutorialTest {
    /**
     * Opens a practice mode from the menu; bounceSpeed 4 marks practice, as 5 marks a tutorial and
     * 1 the quick match in the other tests.
     */
    private static void practice(String kind) throws Exception {
        Emulator.mainMenu();
        Emulator.choose("Practice");
        Emulator.choose(kind);
        Emulator.waitMode(6);
        Emulator.loop(false);
        assertEquals(4, CricketMatch.bounceSpeed);
    }

    @Test
    public void anOutAndTheLastBallOfAnOverEachOpenTheirScreen() throws Exception {
        practice("Bat");
        Emulator.fire();
        Emulator.tick();
        Emulator.until(9, 300);
        // bowled or caught: the out screen names what happened; going on plays the next ball
        CricketMatch.wicketFell = true;
        CricketMatch.setPhase(10);
        Emulator.tick();
        assertEquals(11, GameView.screenId);
        assertEquals(495, GameView.messageArgs[15]);
        Emulator.fire();
        Emulator.tick();
        Emulator.until(8, 300);
        // the over's last ball leaving the field ends the practice over
        CricketMatch.ammo = 1;
        Emulator.set("lastEvent", Integer.valueOf(0));
        CricketMatch.setPhase(10);
        int[] ball = (int[]) Emulator.field(CricketMatch.class, "ballState");
        // Ball y in 16.16 fixed point, 1500 units out, so the ball has left the field.
        ball[1] = 1500 << 16;
        Emulator.tick();
        assertEquals(14, GameView.screenId);
        Emulator.choose("Stop");
        Emulator.waitMode(4);
    }

    @Test
    public void aLessonStepsThroughItsStepsAndReturnsToTheMenu() throws Exception {
        Emulator.mainMenu();
        Emulator.choose("Tutorial");
        Emulator.choose("Batting");
        Emulator.waitMode(6);
        Emulator.loop(false);
        assertEquals(5, CricketMatch.bounceSpeed);
        // Each fire moves the lesson on by one step.
        for (int step = 0; step < 6; step++) {
            assertEquals(step, CricketMatch.challengeProgress);
            Emulator.fire();
            Emulator.tick();
        }
        // the last step teaches running, drawn in the ground view
        assertEquals(6, CricketMatch.challengeProgress);
        assertEquals(1, CricketMatch.batsmanOffset);
        Emulator.fire();
        Emulator.tick();
        Emulator.waitMode(4);
        assertEquals(9, GameView.state);
    }
}
