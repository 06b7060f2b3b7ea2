/*
 * Runs one timed level on a full-screen canvas. The thread started by resume() calls tick() about
 * every 100 ms. tick() checks the clock and the count of unfrozen enemies, then forces a
 * synchronous repaint, and paint() both draws the 20×20 tile map and advances play: prize pickup,
 * enemy unfreezing and sprite updates. startLevel() must run before resume(), because it builds
 * the enemies array and loads the static tile map and image. showTimeBonus() and showScoreScreen()
 * release those, total the score and hand control to a transition screen. Pausing stores the
 * elapsed time so the countdown resumes where it stopped, and while paused the keys drive a
 * two-item menu.
 */
package com.talravel.selletra.ui;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.talravel.MidletUtil;
import com.talravel.selletra.GameConfig;
import com.talravel.selletra.PantherScreens;

/**
 * The canvas is its own Runnable, so the frame thread made in startThread() runs run() here, while
 * key callbacks, hideNotify and paint work on the same fields from the UI side.
 */
public class GameCanvas2 extends FullCanvas implements Runnable
{
    private static final String[] credits = {
        "Pink Panther (TM)",
        "Freeze Tag",
        "THE PINK",
        "PANTHER TM &",
        "Copr. 1964-2004",
        "Example Film -",
        "Holding Co.",
        "Inc. All Rights",
        "Reserved.",
        " ",
        " ",
        "Published by:",
        "Sample Media",
        "Group",
        " ",
        "Produced by:",
        "Example Soft",
        "Works",
        " ",
        "Game Developers:",
        "Alex Sample",
        "Sam Example",
        "Jordan K. Doe",
        " ",
        "Lead Artist:",
        "Casey Placeholder",
        " ",
        "Supporting Art:",
        "Robin Tester",
        " ",
        "Game Producer:",
        "Taylor Demo",
        " ",
        "Game Music:",
        "Morgan Mock",
        " ",
        "copr. 2004",
        "Example Soft",
        "Works. All",
        "rights reserved."
    };
    /**
     * Level n uses levelNames[(n-1)%3] for its image, so levels 1, 4 and 7 share "museum", 2, 5
     * and 8 share "paintroom", and so on.
     */
    private static final String[] levelNames = { "museum", "paintroom", "park" };
    /**
     * The map image and tile grid are static, set by startLevel() and set back to null by the
     * score and bonus screens; paint() draws nothing but black while either is null.
     */
    private static Image mapImage;
    private static int[][] tileMap;
    /**
     * One walkability bound per level type, in levelNames order; isWalkable() treats a tile value
     * below the bound as open floor, so in museum levels values up to 5 can be walked on.
     */
    private static final int[] wallLimits =
        {
            6,
            45,
            31
        };
    private static final int[][][] positionTable =
        {
            {
                { 3, 15 },
                { 11, 11 },
                { 16, 3 }
            },
            {
                { 3, 15 },
                { 10, 10 },
                { 16, 3 }
            },
            {
                { 6, 14 },
                { 11, 9 },
                { 16, 12 }
            },
            {
                { 5, 12 },
                { 13, 6 },
                { 16, 12 }
            },
            {
                { 6, 13 },
                { 13, 13 },
                { 13, 8 }
            },
            {
                { 6, 15 },
                { 14, 13 },
                { 14, 3 }
            },
            {
                { 7, 14 },
                { 17, 3 },
                { 16, 16 }
            },
            {
                { 4, 15 },
                { 16, 13 },
                { 13, 2 }
            },
            {
                { 8, 15 },
                { 17, 12 },
                { 11, 4 }
            }
        };
    /**
     * Tile coordinates where enemies start; startLevel() hands them out in turn, so enemy i starts
     * at entryPoints[i%3] multiplied by 16 to get pixels.
     */
    private static final int[][] entryPoints =
        {
            {
                8, 15
            },
            {
                17, 12
            },
            {
                11, 4
            }
        };
    /**
     * Pause menu entries; handleKey() resumes on index 0 and ends the game with the score screen
     * on any other index.
     */
    private static final String[] menuItems =
        { "Resume Game", "Exit" };
    /**
     * Target frame length in milliseconds, giving at most about ten ticks a second.
     */
    private static long frameDelay = 100;
    private int zoneIndex = 0;
    private int spareCounter = 0;
    private long lastFrameTime = System.currentTimeMillis();
    /**
     * Time the 500-point prize was taken; paint() shows its banner while less than 2000 ms have
     * passed since then.
     */
    private long bonusTime = 0;
    private short level = 0;
    /**
     * Countdown base: elapsed seconds are (now - levelStartTime)/1000, so moving this value
     * forward adds time to the clock and moving it back takes time away.
     */
    private long levelStartTime = 0;
    /**
     * Milliseconds of play already used when pause() ran; resume() subtracts it from the current
     * time to rebuild levelStartTime.
     */
    private long pauseTime = 0;
    private int timeLimit = 0;
    private Random random = new Random();
    private int score = 0;
    private int totalScore = 0;
    private boolean paused = false;
    private int menuSelection = 0;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Thread thread =  null;
    private boolean stopped = false;
    /**
     * Moment the last enemy was found frozen; the bonus screen waits one second from here and uses
     * it to measure the time used.
     */
    private long clearTime = 0;
    private boolean levelCleared = false;
    //  associations
    private Character[] enemies = null;
    private Vector helpers = new Vector();
    private Character prize = new Character(12, this);
    private Character bonusItem = null;
    private Character player;

    /**
     * The player's kind also decides which enemy kinds startLevel() skips. Three helpers are
     * created once and reused on every level.
     */
    public GameCanvas2(int playerKind) {
        player = new Character(playerKind, this);

        // create the helpers
        for(int i=0; i<3; i++) {
            helpers.addElement(new Character(11, this, 0));
        }
    }

    /**
     * Sleeps only for what remains of frameDelay since the last frame, so slow ticks are not
     * slowed further. The loop ends on the first pass after stopThread() sets stopped, then clears
     * thread.
     */
    public void run() {
        while( true ) {

            if( stopped ) break;

            long nowTime = System.currentTimeMillis();

            long sleepTime = frameDelay - (System.currentTimeMillis() - lastFrameTime);

            if( sleepTime > 0 ) {
                try {
                    Thread.sleep(sleepTime);
                } catch( InterruptedException exc ) {}
            }

            lastFrameTime = System.currentTimeMillis();

            // A pass that took over half a second (for example a long suspension) pushes
            // levelStartTime forward by that pass's length, so the countdown does not count it.
            if( (System.currentTimeMillis()-nowTime) > 500 ) {
                levelStartTime += (System.currentTimeMillis()-nowTime);
            }


            tick();
        }

        thread = null;
    }

    public void showNotify() {
    }

    public void hideNotify() {
        pause();
    }

    /**
     * Only the first of several pause() calls records pauseTime, so calling it again while already
     * paused cannot overwrite the stored elapsed time.
     */
    public void pause() {
        stopThread();

        if( !paused )
            pauseTime = System.currentTimeMillis() - levelStartTime;

        paused = true;
    }

    /**
     * Needs startLevel() to have run, since it walks the enemies array. Every character is reset
     * before the clock is rebuilt from pauseTime, and a new frame thread is started even if the
     * game was not paused.
     */
    public void resume() {
        if( paused ) {
            player.reset();

            for(int index=0; index<enemies.length; index++)
                enemies[index].reset();

            for(int index=0; index<helpers.size(); index++)
                ((Character)helpers.elementAt(index)).reset();

            levelStartTime = System.currentTimeMillis() - pauseTime;
        }

        paused = false;

        startThread();
    }

    /**
     * Moves to the next level: level is raised first, so the first call plays level 1. The old map
     * and image are dropped and collected before the new pair is loaded, so both sets never sit in
     * memory at once.
     */
    public void startLevel() {
        PantherScreens.releaseScreens();

        pauseTime = 0;

        paused = false;

        level++;
        levelCleared = false;

        score = 0;

        bonusItem = null;

        levelStartTime = System.currentTimeMillis();

        tileMap = null;

        mapImage = null;

        System.gc();

        // The map index cycles through nine files: level 10 loads map 0 again, which is
        // "museum1.map".
        tileMap = loadMap((level-1)%9);

        System.out.println("MEM="+(Runtime.getRuntime().freeMemory()/1024));

        mapImage = MidletUtil.loadImage(levelNames[(level-1)%levelNames.length]);

        player.setPosition(48, 48);

        boolean found = false;

        // place the prize on a random walkable tile
        while( !found ) {
            int x = Math.abs(random.nextInt()%15)+5;
            int y = Math.abs(random.nextInt()%15)+5;

            found = isWalkable(x*16, y*16);

            if( found ) {
                prize.setPosition(x*16+8, y*16+8);
                prize.setActive(false);
                
                break;
            }
        }

        // Two minutes for levels 1 to 8, then ten seconds less per level, never below 35: level 11
        // gets 90 s, and level 17 would get 30 but is raised to 35.
        timeLimit = 120;

        if( level > 8 ) {
            timeLimit -= ((level-8) * 10);

            if( timeLimit < 35 )
                timeLimit = 35;
        }
        
        System.out.println("SL 3");

        // Level 1 has 4 enemies and each level adds one, up to 10 from level 7 on.
        int enemyCount = 4+(level-1);
        int[][] positions = entryPoints;

        if( enemyCount > 10 )
            enemyCount = 10;


        enemies = new Character[enemyCount];

        // Enemy kinds count up from 0 and step over the player's kind: with player kind 2 the
        // enemies get kinds 0, 1, 3, 4 and so on.
        for(int index=0,type=0; index<enemies.length; index++) {
            if( type == player.getKind() )
                ++type;

            enemies[index] = new Character(type++, this);

            int[] pos = positions[index%positions.length];

            enemies[index].setPosition(pos[0]*16, pos[1]*16);

        }
    }

    /**
     * Bonus time is measured up to clearTime, not the current moment. The level score is added
     * before the transition screen's score is set, and the time bonus afterwards, so that screen
     * shows the total without the bonus. Example: limit 90 s, 40 s used, level 5 gives 50 × 5 =
     * 250 bonus points, or 10 points a second above level 10.
     */
    public void showTimeBonus() {
        tileMap = null;
        mapImage = null;

        System.gc();


        long timeUsed = (clearTime-levelStartTime)/1000;

        GameCanvas canvas = PantherScreens.newTransition(this, 1);

        canvas.setMultiplier(level+1);

        // add the level score
        totalScore += score;

        canvas.setTimeLeft(timeLimit-(int)timeUsed);


        canvas.setScore(totalScore);

        // add the bonus score
        totalScore += ((timeLimit-(int)timeUsed)*(level>10?10:5));

        PantherScreens.startScreen(canvas);

        // Only sets the stop flag; the frame thread ends on its next pass.
        stopThread();
    }

    /**
     * Ends the game: the running total including this level's score is passed to
     * GameConfig.addScore and shown on a transition screen that leads back to the menu.
     */
    public void showScoreScreen() {
        tileMap = null;
        mapImage = null;

        System.gc();


        // add the total score to the full game score
        totalScore += score;

        GameConfig.addScore(totalScore);

        GameCanvas canvas = PantherScreens.newTransition(PantherScreens.getMenuScreen(), 2);

        canvas.setScore(totalScore);

        PantherScreens.startScreen(canvas);

        stopThread();
    }

    /**
     * Runs on the frame thread. Running out of time takes priority over clearing the level. When
     * every enemy is frozen, the first tick records clearTime and sets levelCleared, and a later
     * tick more than one second after that opens the bonus screen. serviceRepaints() makes
     * paint(), and the game logic inside it, finish before the next frame starts.
     */
    public void tick() {
        // check the time limit
        if( !paused && ((int)((System.currentTimeMillis()-levelStartTime)/1000) > timeLimit ))
            showScoreScreen();

        else
        {
            // if all enemies are frozen, wait one second before the bonus screen
            if( countRemainingEnemies() == 0 ) {
                if( !levelCleared ) {
                    clearTime = System.currentTimeMillis();
                    levelCleared = true;
                } else {
                    if( (System.currentTimeMillis()-clearTime) > 1000 )
                        showTimeBonus();
                }
            }
        }

        repaint();
        serviceRepaints();
    }

    public void paint(Graphics g) {

        g.setColor(0);

        g.fillRect(0,0,getWidth(),getHeight());

        if( mapImage == null || tileMap == null )
            return;

        // After the camera translation, left and top are the map pixels at the screen's top-left
        // corner. Example: translation -40 and width 128 give startX 2 and endX (32+143)/16 = 10,
        // and the loops stop at tile 19 in any case.
        centerCamera(g);

        // calculate the visible tile coordinates
        int left = 0-g.getTranslateX();
        int top = 0-g.getTranslateY();
        int startX = left/16;
        int startY = top/16;
        int endX = startX*16+(getWidth()+15);
        int endY = startY*16+(getHeight()+15);

        endX /= 16;
        endY /= 16;

        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        for(int y=startY; y<=endY && y<20; y++)
            for(int x=startX; x<=endX && x<20; x++) {
                // Each cell is clipped to 16×16 and the whole sheet is drawn shifted so that the
                // wanted tile lands in it. The sheet is read as rows of ten tiles, so value 23
                // picks column 3, row 2.
                g.setClip(x*16, y*16, 16, 16);

                g.drawImage(mapImage, (x*16) - ((tileMap[y][x]%10)*16),  (y*16) - ((tileMap[y][x]/10)*16), Graphics.TOP | Graphics.LEFT);
            }

        // The caller's clip is restored so sprites and text are not cut to the last tile.
        g.setClip(cx,cy,cw,ch);

        if( !paused ) {
            if( levelCleared ) {
                // Translation is undone so the text is placed in screen coordinates rather than
                // map coordinates.
                g.translate(0-g.getTranslateX(), 0-g.getTranslateY());

                PantherScreens.drawText(g, "awesome!", getWidth(), -1, (getHeight()-14)/2);
            } else {
                //  check for prize collision
                if( !prize.updateActive() && player.isNear(prize) ) {
                    prize.setActive(true);

                    // assign a random bonus
                    int rand = Math.abs(random.nextInt()%3);

                    if( PantherScreens.hasSound && GameConfig.isSoundEnabled() )
                        MidletUtil.playSound(rand==0?"bad.ott":"rattle.ott", "");

                    if( rand < 2 ) {
                        bonusItem = new Character(rand==0?13:14, this);
                        bonusItem.setPosition(prize.getX(), prize.getY());

                        if( rand == 0 ) {
                            if( PantherScreens.hasSound && GameConfig.isSoundEnabled() )
                                MidletUtil.playSound("bad.ott","");

                            for(int index=0; index<enemies.length; index++)
                                enemies[index].setFrozen(false, true);
                        } else {
                            // add 15 seconds to the clock
                            levelStartTime += (15 * 1000);
                        }
                    } else {
                        bonusTime = System.currentTimeMillis();
                        score += (5*100);
                    }
                }

                // Game logic runs inside paint: unfreezing, then helper and enemy updates, then
                // player movement, all once per repaint.
                checkEnemyCollisions();

                drawHelpers(g);

                drawSprites(g);

                // draw the score
                g.translate(0-g.getTranslateX(), 0-g.getTranslateY());

                PantherScreens.drawText(g, MidletUtil.zeroPad(score+totalScore, 5), getWidth(), -1, 3);

                drawTimer(g);
                drawEnemiesLeft(g);

                if( (System.currentTimeMillis()-bonusTime) < 2000 ) {
                    PantherScreens.drawText(g, "500 POINTS!", getWidth(), -1,(getHeight()-14)/2);
                }
            }
        } else {
            g.translate(0-g.getTranslateX(), 0-g.getTranslateY());

            // The box is as wide as the first entry, the longest one, and as tall as all entries,
            // and is centred on screen; the selected entry is yellow and the others are white.
            int menuTop = (getHeight()-(menuItems.length*font.getHeight()))/2;
            int itemHeight = (menuItems.length*font.getHeight());
            int itemWidth = font.stringWidth(menuItems[0]);

            g.setColor(0);
            g.fillRect((getWidth()-itemWidth)/2-2,menuTop-2,itemWidth+4,itemHeight+4);
            g.setColor(0xFFFFFF);
            g.drawRect((getWidth()-itemWidth)/2-2,menuTop-2,itemWidth+4,itemHeight+4);

            for(int index=0; index<menuItems.length; index++) {
                g.setColor(index==menuSelection?0xFFFF00:0xFFFFFF);
    	        g.drawString(menuItems[index], (getWidth()/2), menuTop+(font.getHeight()*index), Graphics.TOP|Graphics.HCENTER);
            }
        }
    }

    /**
     * Progress through the key sequence #, #, 1; 3 means it is complete.
     */
    int cheatStep = 0;

    public void keyPressed(int keyCode)
    {
        // the sequence #, #, 1 skips to the end of the level
        if( keyCode == KEY_POUND || cheatStep > 0 ) {
            // A key that does not match the expected next key sets the count back to 0. The key
            // that breaks the sequence, and each # along the way, still reaches handleKey().
            if( (cheatStep == 0 && keyCode == KEY_POUND) ||
                (cheatStep == 1 && keyCode == KEY_POUND) ||
                (cheatStep == 2 && keyCode == KEY_NUM1))
                cheatStep++;
            else
                cheatStep = 0;
        }

        if( cheatStep == 3 ) {
            cheatStep = 0;

            showTimeBonus();

            return;
        }

        handleKey(keyCode);
    }

    /**
     * Releasing any key sets the player's direction code to 8.
     */
    public void keyReleased(int keyCode) {
        player.setDirection(8);
    }

    /**
     * Takes pixel coordinates and converts them to a tile. Anything outside the 20×20 grid counts
     * as blocked. Map bytes of 0 load as -1, which is always below the bound and so walkable.
     */
    boolean isWalkable(int x, int y) {
        if( x < 0 || y < 0 )
            return false;

        y = y/16;
        x = x/16;

        if( y >= 20 || x >= 20 || y<0 || x<0 )
            return false;

        return tileMap[y][x] < wallLimits[(level-1)%wallLimits.length];
    }

    Character getPlayer()
    {
        return player;
    }

    Character[] getEnemies() {
        return enemies;
    }

    /**
     * Five points per call, added to the level score, which is not yet part of totalScore.
     */
    void awardPoints() {
        score += 5;

        if( PantherScreens.hasSound && GameConfig.isSoundEnabled() )
            MidletUtil.playSound("rattle.ott","");
    }

    /**
     * Centres the player, but clamps the offset between getWidth()-320 and 0 so the 320-pixel map
     * (20 tiles of 16) never leaves empty space. Example: width 128 and player x 300 give -236,
     * which is raised to -192 so the map's right edge meets the screen's right edge.
     */
    private void centerCamera(Graphics g)
    {
        int centerX = 0-player.getX()+(getWidth()/2);
        int centerY = 0-player.getY()+(getHeight()/2);

        if( centerX > 0 ) centerX = 0;
        if( centerY > 0 ) centerY = 0;

        if( centerX + 320 < getWidth() )
            centerX = getWidth()-320;

        if( centerY + 320 < getHeight() )
            centerY = getHeight()-320;

        g.translate(centerX, centerY);
    }

    private void handleKey(int keyCode)
    {
        // Soft keys are turned into the 5 key so their game action can pick the highlighted menu
        // entry, as FIRE does.
        if( paused ) {
            // we've got to hack the keyMapping to handle clear being pressed
            if( keyCode == KEY_SOFTKEY1 ||
                keyCode == KEY_SOFTKEY2 )
                keyCode = Canvas.KEY_NUM5;

            switch( getGameAction(keyCode) ) {
                case UP:
                    if( menuSelection > 0 )
                        menuSelection--;
                    break;
                case DOWN:
                    if( menuSelection < menuItems.length-1)
                        menuSelection++;
                    break;
                case FIRE:
                    if( menuSelection == 0 ) {
                        resume();
                    } else {
                        showScoreScreen();
                    }
                    break;
            }

            repaint();

            return;
        }

        // the soft keys pause the game
        if( keyCode == KEY_SOFTKEY2 ||
            keyCode == KEY_SOFTKEY1 ) {
            pause();
        }

        if( keyCode == KEY_STAR ) {

            GameConfig.setSoundEnabled(!GameConfig.isSoundEnabled());

            return;
        }

        // the phone maps directions to logical keypad positions
        switch( keyCode ) {
            case KEY_NUM7:
                player.setDirection(6);
                return;
            case KEY_NUM9:
                player.setDirection(7);
                return;
            case KEY_NUM3:
                player.setDirection(5);
                return;
            case KEY_NUM1:
                player.setDirection(4);
                return;
            case KEY_NUM5:
                releaseHelper();
                return;
            case KEY_NUM2:
                player.setDirection(0);
                return;
            case KEY_NUM4:
                player.setDirection(2);
                return;
            case KEY_NUM6:
                player.setDirection(3);
                return;
            case KEY_NUM8:
                player.setDirection(1);
                return;
        }

        // some phones may map the directions
        switch( getGameAction(keyCode) ) {
            case FIRE:
                releaseHelper();
                break;
            case UP:
                player.setDirection(0);
                break;
            case DOWN:
                player.setDirection(1);
                break;
            case LEFT:
                player.setDirection(2);
                break;
            case RIGHT:
                player.setDirection(3);
                break;
            case GAME_A:
                player.setDirection(4);
                break;
            case GAME_B:
                player.setDirection(5);
                break;
            case GAME_C:
                player.setDirection(6);
                break;
            case GAME_D:
                player.setDirection(7);
                break;
        }
    }

    /**
     * Uses the same updateActive() test as drawHelpers() with the opposite result: the first
     * helper that is not being drawn is moved to the player and launched in the player's facing
     * direction, at most one per press.
     */
    private void releaseHelper()
    {
        for(int index=0; index<helpers.size(); index++) {
            Character helper = (Character)helpers.elementAt(index);

            if( helper.updateActive() ) {
                helper.setPosition(player.getX(),player.getY());

                helper.launch(player.getFacing());

                break;
            }
        }
    }

    /**
     * For every unfrozen enemy, each frozen enemy near it is sent setFrozen(false, false). The
     * sound plays only when that enemy no longer reports being frozen after the call.
     */
    public void checkEnemyCollisions()
    {
        // if an unfrozen enemy is near a frozen enemy, unfreeze the frozen one
        for(int firstIndex=0; firstIndex<enemies.length; firstIndex++)
        {
            if( enemies[firstIndex].isFrozen() )
                continue;

            for(int index=0; index<enemies.length; index++) {
                if( index==firstIndex || !enemies[index].isFrozen() )
                    continue;

                if( enemies[index].isNear(enemies[firstIndex]) ) {
                    enemies[index].setFrozen(false, false);

                    if( PantherScreens.hasSound && GameConfig.isSoundEnabled() ) {
                        if( !enemies[index].isFrozen() )
                            MidletUtil.playSound("bad.ott","");
                    }
                }
            }
        }
    }

    /**
     * Enemies are updated and drawn, the player is moved, then the prize, any bonus item and
     * finally the player are drawn, so the player appears on top. A bonus item whose
     * updateActive() returns true is dropped here.
     */
    private void drawSprites(Graphics g)
    {
        for(int index=0; enemies!=null && index<enemies.length; index++)
        {
            enemies[index].update();

            if( enemies[index] != null )
                enemies[index].draw(g);
        }

        player.move();
        prize.draw(g);

        if( bonusItem != null && !bonusItem.updateActive() )
            bonusItem.draw(g);
        else
            bonusItem = null;

        player.draw(g);

    }

    private void drawHelpers(Graphics g)
    {
        for(Enumeration e=helpers.elements(); e.hasMoreElements();) {
            Character helper = (Character)e.nextElement();

            if( helper.updateActive() )
                continue;

            helper.draw(g);
        }
    }

    /**
     * Splits the remaining seconds into minutes and two second digits: 75 becomes "1:15".
     */
    private void drawTimer(Graphics g)
    {
        int timeLeft = timeLimit-(int)((System.currentTimeMillis()-levelStartTime)/1000);
        int min = timeLeft/60;
        int sec1 = (timeLeft-(min*60))/10;
        int sec2 = (timeLeft-(min*60))%10;

        PantherScreens.drawText(g, String.valueOf(min)+":"+String.valueOf(sec1)+String.valueOf(sec2), getWidth(), 0, getHeight()-14-2);
    }

    private void drawEnemiesLeft(Graphics g)
    {
        // A '0' is placed in front and only the last two characters are kept, so 7 shows as "07"
        // and 12, built as "012", shows as "12".
        String buf = '0'+String.valueOf(countRemainingEnemies());

        buf = buf.substring(buf.length() - 2);

        PantherScreens.drawText(g, buf, getWidth(), getWidth() - (18 + 4), getHeight()-14-2);
    }

    private int countRemainingEnemies() {
        int remaining = enemies.length;

        for(int index = 0; index < enemies.length; index++)
            if( enemies[index].isFrozen() )
                --remaining;

        return remaining;
    }

    /**
     * A new Thread is made on each call, so resume() is the only place play restarts after
     * stopThread().
     */
    private void startThread()
    {
        stopped = false;

        thread = new Thread(this);

        thread.start();
    }

    private void stopThread()
    {
        stopped = true;
    }

    /**
     * Maps the index 0..8 to a file name, cycling through the three level types: index 4 gives
     * "paintroom" + ((4-1)/3+1) = "paintroom2.map". The file holds columns and rows as 4-byte
     * integers, then one byte per tile in row order, and each byte is stored minus one. If reading
     * fails, buffer is returned as it stands, which is null when the failure comes before the size
     * is read.
     */
    private static final int[][] loadMap(int level) {
        int[][] buffer =  null;
        String filename = "";

        try {
            switch( level ) {
                case 0:
                case 3:
                case 6:
                    filename = "museum"+String.valueOf((level/3)+1)+".map";
                    break;
                case 1:
                case 4:
                case 7:
                    filename = "paintroom"+String.valueOf(((level-1)/3)+1)+".map";
                    break;
                case 2:
                case 5:
                case 8:
                    filename = "park"+String.valueOf(((level-2)/3)+1)+".map";
                    break;
            }

            // The leading "/" makes the resource path absolute, so the class used to look it up
            // does not change which file is found.
            DataInputStream in = new DataInputStream(filename.getClass().getResourceAsStream("/"+filename));

            int cols = readInt(in);
            int rows = readInt(in);

            buffer = new int[rows][cols];

            for(int y=0; y<rows; y++)
                for(int x=0; x<cols; x++)
                    buffer[y][x] = in.readByte()-1;

            in.close();

        } catch( IOException exc ) {
        }

        return buffer;
    }

    /**
     * Reads four bytes as a little-endian integer: the bytes 20, 0, 0, 0 give 20.
     */
    private static int readInt(InputStream in) throws IOException {
        byte[] buffer = new byte[4];

        in.read(buffer);

        return (buffer[3]<<24)+(buffer[2]<<16)+(buffer[1]<<8)+buffer[0];
    }
}
