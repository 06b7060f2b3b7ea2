/*
 * Starts the packaged suite once in a headless emulator and plays it through key codes sent to the
 * current display. It then checks the shown screen, private fields read by reflection, and the
 * persisted scores. Every test begins on the menu screen, and the helpers poll for a screen class
 * or a condition for up to about five seconds. Suite classes are looked up through the running
 * MIDlet's class loader. Most game tests reach the level through the same menu, character and
 * ready screens that a player uses.
 */
package selletra;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the packaged MIDlet suite in MicroEmulator's headless host, as a player does: key codes in,
 * then the current screen, what it holds and the record store "Config" out.
 */
public class SelleTraTest {
    /**
     * Package prefix of the suite's own screen classes. Classes shared from com.talravel.ui are
     * named in full.
     */
    private static final String UI = "com.talravel.selletra.ui.";
    /**
     * Set by launch, which runs again after the exit test, and read by startShowsSlidesThenMenu.
     */
    private static boolean slidesShown;
    private static long splashMillis;

    @BeforeClass
    public static void launch() throws Exception {
        // Loads the jar into the emulator, which starts the MIDlet on the calling thread's behalf.
        // The suite's classes are reached only through cls after this.
        Headless.main(new String[] {"target/SelleTra.jar"});
        waitFor("com.talravel.ui.SlideShow");
        slidesShown = true;
        long start = System.currentTimeMillis();
        // Presses 0 every 200 ms until the main menu shows, failing once 15 seconds have gone by.
        while (!current().getClass().getName().equals(UI + "MainMenu")) {
            display().keyPressed(Canvas.KEY_NUM0);
            Thread.sleep(200);
            assertTrue("splash never ends", System.currentTimeMillis() - start < 15000);
        }
        splashMillis = System.currentTimeMillis() - start;
    }

    @Before
    public void backToMenu() throws Exception {
        Class screens = cls("com.talravel.selletra.PantherScreens");
        final Object menu = call(screens, "getMenuScreen");
        call(screens, "startScreen", menu);
        waitUntil(() -> current() == menu);
    }

    // --- what a player does ---

    @Test
    public void startShowsSlidesThenMenu() {
        assertTrue(slidesShown);
        // The whole splash must end in under 10000 ms when a key is pressed every 200 ms.
        assertTrue("a key skips each slide", splashMillis < 4 * 2500);
    }

    @Test
    public void menuBrowsesAndSelects() throws Exception {
        // Seven steps right reach the last of six items from any start, and four steps left then
        // reach item 1. The assertion expects the cursor to stop at both ends, as menu(1) in
        // highScoresKeptInConfig reaches the same viewer.
        for (int i = 0; i < 7; i++)
            key(Canvas.RIGHT);
        for (int i = 0; i < 4; i++)
            key(Canvas.LEFT);
        key(Canvas.FIRE);
        assertEquals("HIGH SCORES", lines(waitFor("com.talravel.ui.TextViewer"))[0]);
    }

    @Test
    public void playChoosesCharacterThenReady() throws Exception {
        menu(0);
        waitFor(UI + "GameScreen");
        // Star on the character screen leaves it without starting a game.
        display().keyPressed(Canvas.KEY_STAR);
        waitFor(UI + "MainMenu");
        menu(0);
        waitFor(UI + "GameScreen");
        // Right, right, left moves kind from 0 to 1 to 2 and back to 1, which the player's getKind
        // must report later.
        key(Canvas.RIGHT);
        key(Canvas.RIGHT);
        key(Canvas.LEFT);
        key(Canvas.FIRE);
        Object ready = waitFor(UI + "GameCanvas");
        assertEquals("Level", lines(ready)[3]);
        assertEquals(1, get(ready, "multiplier"));
        assertNotNull(get(ready, "backdrop"));
        // Two fire presses pass the ready screen, the same as in startGame.
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        Object game = waitFor(UI + "GameCanvas2");
        assertEquals(1, call(get(game, "player"), "getKind"));
        assertEquals(1, ((Number) get(game, "level")).intValue());
    }

    @Test
    public void playerMovesFiresAndFreezes() throws Exception {
        final Object game = startGame();
        Object player = get(game, "player");
        Object[] enemies = (Object[]) get(game, "enemies");
        String before = positions(enemies);
        // The key is held for 120 frames of 20 ms each, far more steps than the wall allows.
        display().keyPressed(keyCode(Canvas.DOWN));
        frames(120);
        display().keyReleased(keyCode(Canvas.DOWN));
        // 48 + 7 × 32 = 272; one more step would reach 279, which the message says crosses the
        // wall.
        assertEquals("7-pixel steps from 48 stop where the feet would enter the wall at 304", 272, y(player));
        assertNotEquals("enemies move", before, positions(enemies));
        // an icicle fired at an enemy freezes it and scores 5
        display().keyPressed(Canvas.KEY_NUM4);
        display().keyReleased(Canvas.KEY_NUM4);
        // Enemies move between frames, so each try moves enemy 0 back onto the player before
        // pressing 5 and drawing one frame.
        waitUntil(() -> {
            call(enemies[0], "setPosition", x(player), y(player));
            display().keyPressed(Canvas.KEY_NUM5);
            frames(1);
            return call(enemies[0], "isFrozen").equals(true);
        });
        // Every frozen enemy is counted, not only enemy 0, since the score must be 5 per frozen
        // enemy however many the shots caught.
        int frozen = 0;
        for (int i = 0; i < enemies.length; i++)
            frozen += call(enemies[i], "isFrozen").equals(true) ? 1 : 0;
        assertEquals(5 * frozen, get(game, "score"));
        // * toggles sound
        final boolean sound = soundEnabled();
        display().keyPressed(Canvas.KEY_STAR);
        waitUntil(() -> soundEnabled() != sound);
        // an enemy near the player takes one step an update, however many moves the update tries
        Object level = cls(UI + "GameCanvas2").getConstructor(int.class).newInstance(0);
        call(level, "startLevel");
        Object enemy = ((Object[]) get(level, "enemies"))[0];
        // Each round starts from (76, 76) after reset. The Manhattan distance may be at most 7,
        // whether the step lies along one axis or both.
        for (int i = 0; i < 20; i++) {
            call(enemy, "setPosition", 76, 76);
            call(enemy, "reset");
            call(enemy, "update");
            assertTrue("one step", Math.abs(x(enemy) - 76) + Math.abs(y(enemy) - 76) <= 7);
        }
    }

    @Test
    public void prizeGivesOneOfThreeBonuses() throws Exception {
        Object game = startGame();
        Object player = get(game, "player");
        Object prize = get(game, "prize");
        Object enemy = ((Object[]) get(game, "enemies"))[0];
        int seen = 0;
        // Each round puts the game back to the same state: a frozen enemy 0, a score of 0, an
        // inactive prize on the player. It then draws one frame and reads which bonus came up. Bit
        // 1 is the score jumping to 500, bit 2 the start time moving forward by 15000 ms, and bit
        // 4 the enemy thawing.
        for (int i = 0; i < 60 && seen != 7; i++) {
            call(enemy, "setFrozen", true, true);
            call(enemy, "setPosition", 16, 280);
            set(game, "score", 0);
            long started = (Long) get(game, "levelStartTime");
            call(prize, "setActive", false);
            call(prize, "setPosition", x(player), y(player));
            frames(1);
            int bonus = (get(game, "score").equals(500) ? 1 : 0)
                    | ((Long) get(game, "levelStartTime") - started == 15000 ? 2 : 0)
                    | (call(enemy, "isFrozen").equals(false) ? 4 : 0);
            // Exactly one bit may be set: a value such as 3 would mean two bonuses from one prize.
            assertTrue("one bonus at a time: " + bonus, bonus == 1 || bonus == 2 || bonus == 4);
            // Rounds giving 2, then 1, then 4 make seen 2, 3 and 7, and the loop stops at 7 or
            // after 60 rounds.
            seen |= bonus;
        }
        assertEquals("500 points, 15 seconds and thawing all turn up", 7, seen);
    }

    @Test
    public void levelClearedLeadsToNextLevel() throws Exception {
        Object game = startGame();
        Object[] enemies = (Object[]) get(game, "enemies");
        // Freezing every enemy clears the level, and the game hands over to the tally screen on
        // its own.
        for (int i = 0; i < enemies.length; i++)
            call(enemies[i], "setFrozen", true, true);
        final Object tally = waitFor(UI + "GameCanvas");
        assertEquals(true, get(game, "levelCleared"));
        // Mode 1 is the tally. A multiplier of 2 and more than 100 left on the clock are what
        // clearing level 1 this quickly must show.
        assertEquals(1, get(tally, "mode"));
        assertEquals(2, get(tally, "multiplier"));
        assertTrue((Long) get(tally, "timeLeft") > 100);
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        // Two fire presses move the same tally object to mode 0, the ready screen for the next
        // level.
        waitUntil(() -> get(tally, "mode").equals(0));
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        // The same game object comes back rather than a new one, now on level 2. Level 2 has min(2
        // + 3, 10) = 5 enemies and the second wall tile, 45, as in the level rule test.
        assertSame(game, waitFor(UI + "GameCanvas2"));
        assertEquals(2, ((Number) get(game, "level")).intValue());
        assertEquals(5, ((Object[]) get(game, "enemies")).length);
        assertEquals(45, ((int[][]) get(game, "tileMap"))[0][0]);
        assertTrue((Integer) get(game, "totalScore") > 500);
    }

    @Test
    public void cheatJumpsToTally() throws Exception {
        startGame();
        // The sequence # 2 1 must not skip the level: after 300 ms the game is still showing.
        display().keyPressed(Canvas.KEY_POUND);
        display().keyPressed(Canvas.KEY_NUM2);
        display().keyPressed(Canvas.KEY_NUM1);
        Thread.sleep(300);
        waitFor(UI + "GameCanvas2");
        // The sequence # # 1 jumps straight to the tally in mode 1.
        display().keyPressed(Canvas.KEY_POUND);
        display().keyPressed(Canvas.KEY_POUND);
        display().keyPressed(Canvas.KEY_NUM1);
        assertEquals(1, get(waitFor(UI + "GameCanvas"), "mode"));
    }

    @Test
    public void pauseResumesClockAndExitEndsGame() throws Exception {
        final Object game = startGame();
        // -6 is the first soft key code declared in FullCanvas, and it pauses the game.
        display().keyPressed(-6);
        waitUntil(() -> get(game, "paused").equals(true));
        long elapsed = System.currentTimeMillis() - (Long) get(game, "levelStartTime");
        Thread.sleep(1000);
        // The phone pausing an already paused game must not restart the clock count.
        MIDletBridge.getMIDletAccess().pauseApp();
        key(Canvas.FIRE);
        waitUntil(() -> get(game, "paused").equals(false));
        long after = System.currentTimeMillis() - (Long) get(game, "levelStartTime");
        // About a second passed while paused, but the elapsed time from levelStartTime grew by
        // less than 500 ms, so the pause was taken off the clock.
        assertTrue("clock went on where it stopped, though the phone paused it again", after - elapsed < 500);
        // the phone pausing the MIDlet pauses the game
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(true, get(game, "paused"));
        // From the pause menu, one step down and fire ends the game: mode 2 is the game-over
        // screen, as in the time-out test.
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals(2, get(waitFor(UI + "GameCanvas"), "mode"));
    }

    @Test
    public void timeOutEndsGameAndKeepsScore() throws Exception {
        call(cls("com.talravel.selletra.GameConfig"), "clearHighScores");
        Object menu = current();
        Object game = startGame();
        set(game, "score", 77);
        set(game, "levelStartTime", System.currentTimeMillis() - 121000);
        Object over = waitFor(UI + "GameCanvas");
        assertEquals(2, get(over, "mode"));
        assertEquals("000077", lines(over)[3]);
        assertEquals(77, highScores()[0]);
        key(Canvas.FIRE);
        // After game over a new menu object is shown, not the one that started the game.
        assertNotSame(menu, waitFor(UI + "MainMenu"));
    }

    @Test
    public void highScoresKeptInConfig() throws Exception {
        Class config = cls("com.talravel.selletra.GameConfig");
        call(config, "clearHighScores");
        call(config, "addScore", 1234);
        menu(1);
        assertEquals("1. 001234", lines(waitFor("com.talravel.ui.TextViewer"))[2]);
        // Opening with false fails unless the store already exists, so this also checks that
        // addScore saved it.
        RecordStore store = RecordStore.openRecordStore("Config", false);
        byte[] record = store.enumerateRecords(null, null, false).nextRecord();
        store.closeRecordStore();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        // The leading boolean is read past, and the first high score follows it as an int.
        in.readBoolean();
        assertEquals(1234, in.readInt());
    }

    @Test
    public void helpWrapsScrollsAndLeaves() throws Exception {
        menu(2);
        final Canvas help = (Canvas) waitFor("com.talravel.ui.TextViewer");
        // Painting once before reading lines, then checking each one against the screen width,
        // tests that every line the viewer holds fits.
        paint();
        String[] lines = lines(help);
        assertTrue(lines.length > 21);
        for (int i = 0; i < lines.length; i++)
            assertTrue(lines[i], Font.getDefaultFont().stringWidth(lines[i]) <= help.getWidth());
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.UP);
        // Down, down, up leaves the viewer scrolled by one line.
        waitUntil(() -> get(help, "topLine").equals(1));
        // -7 is the second soft key code from FullCanvas, and it leaves the viewer.
        display().keyPressed(-7);
        waitFor(UI + "MainMenu");
    }

    @Test
    public void optionsSaveSoundAndResetScores() throws Exception {
        // A score of 99 is added first, so the reset below has something to clear.
        call(cls("com.talravel.selletra.GameConfig"), "addScore", 99);
        boolean wanted = !soundEnabled();
        menu(3);
        Form form = (Form) waitFor(UI + "SettingsForm");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, wanted);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        // A new Command with the same label, type and priority stands for the form's Done key.
        display().commandAction(new Command("Done", Command.CANCEL, 2), form);
        waitFor(UI + "MainMenu");
        assertEquals(wanted, soundEnabled());
        assertEquals(0, highScores()[0]);
    }

    @Test
    public void aboutShowsVersion() throws Exception {
        menu(4);
        assertEquals("Version 1.0.0", lines(waitFor("com.talravel.ui.TextViewer"))[2]);
    }

    @Test
    public void exitAsksThenEnds() throws Exception {
        Object menu = current();
        menu(5);
        // The exit prompt is a plain Form, not a suite class.
        Form exit = (Form) waitFor("javax.microedition.lcdui.Form");
        assertEquals("Are you sure?", ((StringItem) exit.get(0)).getText());
        display().commandAction((Command) get(menu, "noCommand"), exit);
        waitFor(UI + "MainMenu");
        menu(5);
        waitFor("javax.microedition.lcdui.Form");
        display().commandAction((Command) get(menu, "yesCommand"), exit);
        // Yes destroys the MIDlet, so the wait ends once the current MIDlet's class name is no
        // longer selletra.SelleTra.
        waitUntil(() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("selletra.SelleTra"));
        // Relaunches so the tests after this one still find a running suite, since the class setup
        // does not run again.
        launch();
    }

    @Test
    public void soundThemeOnMenuEffectsInGame() throws Exception {
        Class util = cls("com.talravel.MidletUtil");
        final Object real = get(util, "soundPlayer");
        final StringBuffer heard = new StringBuffer();
        Class controller = cls("com.talravel.sound.SoundController");
        // Records each call on the sound controller as its name plus its first argument, if any,
        // then passes it on to the real player.
        Object recorder = Proxy.newProxyInstance(controller.getClassLoader(), new Class[] {controller},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        heard.append(m.getName()).append(args == null ? "" : " " + args[0]).append(";");
                        return m.invoke(real, args);
                    }
                });
        call(cls("com.talravel.selletra.GameConfig"), "setSoundEnabled", true);
        call(util, "setSoundPlayer", recorder);
        try {
            menu(4);
            // Fire on the about viewer goes back to the menu. The expected record has
            // maintheme.ott played, then stopped before the in-game effect.
            key(Canvas.FIRE);
            waitFor(UI + "MainMenu");
            Object game = startGame();
            Object player = get(game, "player");
            call(get(game, "prize"), "setPosition", x(player), y(player));
            frames(1);
            // The prize on the player for one frame gives the looped bad or rattle effect right
            // after the stop.
            assertTrue(heard.toString(), heard.toString().matches(
                    ".*play maintheme.ott;stop;loop (bad|rattle).ott;.*"));
        } finally {
            call(util, "setSoundPlayer", real);
            call(cls("com.talravel.selletra.GameConfig"), "setSoundEnabled", false);
        }
    }

    // --- the rules those rest on ---

    @Test
    public void ruleHighScoresKeepFiveBestInOrder() throws Exception {
        Class config = cls("com.talravel.selletra.GameConfig");
        call(config, "clearHighScores");
        // After seven scores only the five best stay, highest first: 10 and 5 drop out.
        int[] scores = {30, 10, 50, 20, 40, 60, 5};
        for (int i = 0; i < scores.length; i++)
            call(config, "addScore", scores[i]);
        assertArrayEquals(new int[] {60, 50, 40, 30, 20}, highScores());
        call(config, "clearHighScores");
        // Clearing fills all five slots with 0 instead of shrinking the array.
        assertArrayEquals(new int[5], highScores());
    }

    @Test
    public void ruleLevelsCycleMapsAddEnemiesAndShortenTime() throws Exception {
        Object game = cls(UI + "GameCanvas2").getConstructor(int.class).newInstance(0);
        int[] walls = {6, 45, 31};
        // Each startLevel on the same object moves on one level. Wall tiles cycle 6, 45, 31, and
        // enemies reach the cap of 10 at level 7. The time limit holds at 120 up to level 8 and
        // drops by 10 each level after that, giving 100 at level 10. At level 17 the sum is 30,
        // which is raised to the floor of 35.
        for (int level = 1; level <= 17; level++) {
            call(game, "startLevel");
            assertEquals(walls[(level - 1) % 3], ((int[][]) get(game, "tileMap"))[0][0]);
            assertEquals(true, call(game, "isWalkable", 50, 50));
            assertEquals(false, call(game, "isWalkable", 8, 50));
            assertEquals(Math.min(level + 3, 10), ((Object[]) get(game, "enemies")).length);
            assertEquals(Math.max(35, 120 - 10 * Math.max(0, level - 8)), get(game, "timeLimit"));
        }
        // Points left of the map or at y 320 are not walkable.
        assertEquals(false, call(game, "isWalkable", -1, 50));
        assertEquals(false, call(game, "isWalkable", 50, 320));
    }

    @Test
    public void ruleUnfrozenEnemyThawsFrozenOneAfterHalfASecond() throws Exception {
        Object game = cls(UI + "GameCanvas2").getConstructor(int.class).newInstance(0);
        call(game, "startLevel");
        Object[] enemies = (Object[]) get(game, "enemies");
        // Enemies sit 64 pixels apart at x 16, 80, 144 and so on along y 280, too far to touch
        // each other.
        for (int i = 0; i < enemies.length; i++) {
            call(enemies[i], "setFrozen", true, true);
            call(enemies[i], "setPosition", 16 + 64 * i, 280);
        }
        call(enemies[1], "setFrozen", false, true);
        // Unfrozen enemy 1 at x 30 is 14 pixels from enemy 0 at x 16 and well away from enemy 2 at
        // x 144.
        call(enemies[1], "setPosition", 30, 280);
        call(game, "checkEnemyCollisions");
        // A first contact does not thaw enemy 0; only contact checked again after more than half a
        // second does.
        assertEquals(true, call(enemies[0], "isFrozen"));
        Thread.sleep(600);
        call(game, "checkEnemyCollisions");
        assertEquals(false, call(enemies[0], "isFrozen"));
        // Enemy 2 stays frozen, since nothing came near it.
        assertEquals(true, call(enemies[2], "isFrozen"));
    }

    @Test
    public void ruleWrapTextAndZeroPad() throws Exception {
        Class util = cls("com.talravel.MidletUtil");
        assertEquals("000042", call(util, "zeroPad", 42, 6));
        // A number wider than the width keeps only its last digits: 123456 at width 3 gives 456.
        assertEquals("456", call(util, "zeroPad", 123456, 3));
        Font font = Font.getDefaultFont();
        int width = font.stringWidth("one two three") + 5;
        // Each input entry is wrapped on its own, and a short entry such as "a b" comes back
        // unchanged.
        assertArrayEquals(new String[] {"a b", "one two", "three four"},
                (String[]) call(util, "wrapText", font, new String[] {"a b", "one two three four"}, width, false));
        // With the last argument true the two entries come back joined as one line.
        assertArrayEquals(new String[] {"one two"},
                (String[]) call(util, "wrapText", font, new String[] {"one", "two"}, 176, true));
    }

    // --- helpers ---

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // Between the exit and the relaunch there may be no MIDlet or display, and then null is
        // returned instead of throwing.
        return access == null || access.getDisplayAccess() == null ? null : display().getCurrent();
    }

    private static Class cls(String name) throws Exception {
        // Suite classes come from the jar's loader, so they are loaded through the running
        // MIDlet's loader with initialisation.
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms, at most 250 times, about five seconds in all. The final check makes a
        // timeout fail the test rather than pass quietly.
        for (int i = 0; i < 250 && !condition.call(); i++)
            Thread.sleep(20);
        assertTrue(condition.call());
    }

    /**
     * The snapshot text of every enemy's x,y pair differs as soon as any one of them has moved.
     */
    private static String positions(Object[] characters) throws Exception {
        String s = "";
        for (int i = 0; i < characters.length; i++)
            s += x(characters[i]) + "," + y(characters[i]) + " ";
        return s;
    }

    private static Displayable waitFor(String className) throws Exception {
        for (int i = 0; i < 250; i++) {
            Displayable d = current();
            if (d != null && d.getClass().getName().equals(className))
                return d;
            Thread.sleep(20);
        }
        // The message names the screen shown instead, to ease reading a failure.
        fail("never shown: " + className + ", current: " + current());
        return null;
    }

    private static int keyCode(int gameAction) {
        // Fails with a cast error when the current screen is not a Canvas, such as a Form.
        return ((Canvas) current()).getKeyCode(gameAction);
    }

    private static void key(int gameAction) throws Exception {
        int code = keyCode(gameAction);
        display().keyPressed(code);
        display().keyReleased(code);
        // The 50 ms pause lets the screen handle the key before the next one is sent.
        Thread.sleep(50);
    }

    private static void menu(int item) throws Exception {
        // Five steps left reach item 0 from any of the six items, counting on the cursor stopping
        // at the first item.
        for (int i = 0; i < 5; i++)
            key(Canvas.LEFT);
        for (int i = 0; i < item; i++)
            key(Canvas.RIGHT);
        key(Canvas.FIRE);
    }

    private static Object startGame() throws Exception {
        menu(0);
        waitFor(UI + "GameScreen");
        // Fire on the character screen plays whatever kind was last shown.
        key(Canvas.FIRE);
        waitFor(UI + "GameCanvas");
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        return waitFor(UI + "GameCanvas2");
    }

    private static void paint() {
        // Paints the current screen into a 176-by-220 off-screen image. Screens that update on
        // paint advance one frame per call.
        display().paint(Image.createImage(176, 220).getGraphics());
    }

    private static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            paint();
            Thread.sleep(20);
        }
    }

    private static String[] lines(Object viewer) throws Exception {
        return (String[]) get(viewer, "lines");
    }

    private static int x(Object character) throws Exception {
        return (Integer) call(character, "getX");
    }

    private static int y(Object character) throws Exception {
        return (Integer) call(character, "getY");
    }

    private static boolean soundEnabled() throws Exception {
        return (Boolean) call(cls("com.talravel.selletra.GameConfig"), "isSoundEnabled");
    }

    private static int[] highScores() throws Exception {
        return (int[]) call(cls("com.talravel.selletra.GameConfig"), "getHighScores");
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // A Class target means a static method, which is invoked with a null receiver.
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        // Searches the class and then each superclass, so fields declared in a base class are
        // found too.
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
        throw new NoSuchFieldException(name);
    }

    private static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }
}
