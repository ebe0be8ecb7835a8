/*
 * Turns device pointer and key events into shared input state for the screens, and copies a
 * rotated back buffer to the display. The device is used sideways: the constructor stores the
 * canvas height as GameState.screenWidth and the width as screenHeight, screens draw into
 * backBuffer, and renderFrame or drawScrollingBackground blit it turned 90 degrees. Presses set
 * touchState through a chain of region tests chosen by the title, menu and menuState values, and
 * OR direction-pad bits into GameState.touchFlags. Keys and drags fill the lastInputReport
 * bitmask, and releases take those bits back out. hideNotify pauses by parking the game mode, and
 * the next pointer or key release restores it.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Graphics3D;

// Main game canvas: routes pointer and key input and drives the active screen.
public final class MainCanvas
        extends GameCanvas {
    public static MainMIDlet midlet;
    /**
     * Screen driven by renderFrame; setScreen replaces it, and any id other than 0, 1 or 2 leaves
     * it null.
     */
    private static Screen currentScreen;
    /**
     * Bitmask of held input: 1, 2, 4 and 8 are shared by direction keys and drag sectors, and 0x10
     * to 0x2000 by other keys. Key presses OR bits in and key releases XOR them out, while a drag
     * assigns the whole value and a pointer release, hideNotify or resetInput zeroes it.
     */
    public static int lastInputReport = 0;
    /**
     * Set by the constructor and read by createLoadingScreen, so that method needs a canvas to
     * have been built first.
     */
    private static MainCanvas instance;
    /**
     * Set by hideNotify; while true, presses, drag directions and key presses are ignored, and the
     * next pointer or key release clears it.
     */
    boolean paused;
    /**
     * Logical position of the latest press or drag, in the same rotated coordinates as
     * GameState.pointerX and pointerY.
     */
    public static int touchY = 0;
    public static int touchX = 0;
    public static Image backBuffer;
    /**
     * Code of the last touch region hit in pointerPressed, such as 32 for the bottom-right corner
     * or 40 to 43 for the menuState 5 buttons; pointerReleased sets it to 2 and resetInput sets it
     * to 0.
     */
    public static int touchState = 0;
    /**
     * True from the first drag event until a release lands exactly on the press point or
     * resetInput runs.
     */
    public static boolean dragging = false;
    /**
     * Last drag direction in degrees; it is kept between calls but read only inside
     * pointerDragged.
     */
    private static float dragAngle = 0.0f;
    /**
     * Left x of the banner drawn by drawScrollingBackground. The initializer runs before the
     * constructor body assigns GameState.screenWidth, so it takes whatever value that field held
     * at that moment.
     */
    private int scrollOffset = GameState.screenWidth;
    /**
     * Counts sizeChanged calls; only the second call is skipped.
     */
    static int vservDisplaybleSet;

    public MainCanvas(MainMIDlet midlet) {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        instance = this;
        setFullScreenMode(true);
        GameState.pointerMotion = hasPointerMotionEvents();
        GameState.mapLoader = new AssetLoader();
        MainCanvas.midlet = midlet;
        GameState.sound = new Sound();
        // Logical sizes are swapped so the layout is landscape. On a 240 by 320 canvas,
        // screenWidth is 320 and screenHeight is 240.
        GameState.screenWidth = getHeight();
        GameState.screenHeight = getWidth();
        // If the image can't be made, the exception is dropped and GameState.graphics keeps its
        // previous value.
        try {
            // The back buffer is laid out rotated relative to the screen.
            backBuffer = Image.createImage(getHeight(), getWidth());
            GameState.graphics = backBuffer.getGraphics();
        } catch (Exception ignored) {
        }
        GameState.graphics3D = Graphics3D.getInstance();
        GameState.world = new World();
        getWidth();
        getHeight();
        // Must follow the size swap above, because setPerspective takes its aspect ratio from
        // screenWidth over screenHeight.
        GameState.world.setPerspective(60.0f, 10.0f, 750.0f);
        // The font is handed GameState.screenGraphics as it stands at this point; the constructor
        // itself doesn't assign that field.
        GameState.font = new ImageFont(GameState.screenGraphics);
        MainCanvas.setScreen(0);

        // Built last, after instance is set, since createLoadingScreen reads instance.
        // setScreen(2) starts it, so it has to exist before the game screen is chosen.
        createLoadingScreen();
    }

    /**
     * The old screen is dropped before System.gc so its memory can be reclaimed before the next
     * one is built. Screens 1 and 2 release the current sound first, while screen 0 loads sound 0
     * without releasing. Screen 2 sets game mode 1 and starts the loading screen before
     * constructing GameScreen, so GameState.loadingScreen must not be null then.
     */
    public static void setScreen(int id) {
        GameState.screenId = id;
        currentScreen = null;
        System.gc();
        switch (id) {
            case 0: {
                GameState.sound.load(0);
                currentScreen = new TitleScreen();
                break;
            }
            case 1: {
                GameState.sound.release();
                GameState.sound.load(1);
                currentScreen = new MenuScreen();
                break;
            }
            case 2: {
                GameState.sound.release();
                MainMIDlet.gameMode = 1;
                GameState.loadingScreen.start();
                currentScreen = new GameScreen();
                break;
            }
        }
    }

    /**
     * Each press is checked against every region group in turn, and touchState keeps the code of
     * the last group that matched. A press that matches nothing leaves the previous touchState in
     * place.
     */
    public final void pointerPressed(int x, int y) {
        if (this.paused) {
            return;
        }
        // The screen is used rotated, so the touch coordinates are swapped.
        GameState.pointerX = y;
        // x is mirrored. With screenHeight 240, a press at x 10 gives pointerY 230.
        GameState.pointerY = GameState.screenHeight - x;
        // lastTouchX and lastTouchY keep the same press point; pointerReleased sets them to 0 on
        // unpause.
        GameState.lastTouchX = y;
        GameState.lastTouchY = GameState.screenHeight - x;
        // These region tests run in sequence, and a later match overwrites an earlier one, so the
        // last matching block decides touchState.
        if (GameState.pointerX >= GameState.screenWidth - 25 && GameState.pointerX <= GameState.screenWidth && GameState.pointerY >= GameState.screenHeight - 25 && GameState.pointerY <= GameState.screenHeight) {
            touchState = 32;
        } else if (GameState.pointerX >= 0 && GameState.pointerX <= 25 && GameState.pointerY >= GameState.screenHeight - 25 && GameState.pointerY <= GameState.screenHeight) {
            touchState = 33;
        } else if (GameState.pointerY > GameState.screenHeight - 30 && GameState.pointerY < GameState.screenHeight) {
            touchState = 34;
        }
        // Title rows test only pointerY, so the whole width of each row counts.
        if (TitleScreen.state == -1) {
            // Title buttons start at h/4 and are spaced h/8 - h/64 apart. With h 240, the step is
            // 27 and button 0 spans pointerY 55 up to 80. The last button reaches 30 instead of 20.
            if (GameState.pointerY >= (GameState.screenHeight >> 2) + 0 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 6)) - 5 && GameState.pointerY < (GameState.screenHeight >> 2) + 0 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 5)) + 20) {
                touchState = 35;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 2) + 1 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 6)) - 5 && GameState.pointerY < (GameState.screenHeight >> 2) + 1 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 6)) + 20) {
                touchState = 36;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 2) + 2 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 6)) - 5 && GameState.pointerY < (GameState.screenHeight >> 2) + 2 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 6)) + 20) {
                touchState = 37;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 2) + 3 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 6)) - 5 && GameState.pointerY < (GameState.screenHeight >> 2) + 3 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 6)) + 20) {
                touchState = 38;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 2) + 4 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 6)) - 5 && GameState.pointerY < (GameState.screenHeight >> 2) + 4 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 6)) + 20) {
                touchState = 39;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 2) + 5 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 6)) - 5 && GameState.pointerY < (GameState.screenHeight >> 2) + 5 * ((GameState.screenHeight >> 3) - (GameState.screenHeight >> 6)) + 30) {
                touchState = 399;
            }
        }
        // Checked after the title rows, so while MenuScreen.started a hit box overrides a title
        // code. hitBoxes needs at least 20 values for the five boxes.
        if (MenuScreen.started) {
            // Each hit box is four values: left x, top y, right x, bottom y. The bounds are
            // exclusive.
            if (GameState.pointerX > MenuScreen.hitBoxes[0] && GameState.pointerX < MenuScreen.hitBoxes[2] && GameState.pointerY > MenuScreen.hitBoxes[1] && GameState.pointerY < MenuScreen.hitBoxes[3]) {
                touchState = 111;
            } else if (GameState.pointerX > MenuScreen.hitBoxes[4] && GameState.pointerX < MenuScreen.hitBoxes[6] && GameState.pointerY > MenuScreen.hitBoxes[5] && GameState.pointerY < MenuScreen.hitBoxes[7]) {
                touchState = 222;
            } else if (GameState.pointerX > MenuScreen.hitBoxes[8] && GameState.pointerX < MenuScreen.hitBoxes[10] && GameState.pointerY > MenuScreen.hitBoxes[9] && GameState.pointerY < MenuScreen.hitBoxes[11]) {
                touchState = 333;
            } else if (GameState.pointerX > MenuScreen.hitBoxes[12] && GameState.pointerX < MenuScreen.hitBoxes[14] && GameState.pointerY > MenuScreen.hitBoxes[13] && GameState.pointerY < MenuScreen.hitBoxes[15]) {
                touchState = 444;
            } else if (GameState.pointerX > MenuScreen.hitBoxes[16] && GameState.pointerX < MenuScreen.hitBoxes[18] && GameState.pointerY > MenuScreen.hitBoxes[17] && GameState.pointerY < MenuScreen.hitBoxes[19]) {
                touchState = 555;
            }
        }
        if (GameState.menuState == 5) {
            // Button centres are h/2 - h/8 + h/32 plus multiples of h/8, each ±10. With h 240 they
            // are 97, 127, 157 and 187.
            if (GameState.pointerY >= (GameState.screenHeight >> 1) - (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) - 10 && GameState.pointerY <= (GameState.screenHeight >> 1) - (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) + 10) {
                touchState = 40;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 1) + (GameState.screenHeight >> 5) - 10 && GameState.pointerY <= (GameState.screenHeight >> 1) + (GameState.screenHeight >> 5) + 10) {
                touchState = 41;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) - 10 && GameState.pointerY <= (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) + 10) {
                touchState = 42;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 1) + 2 * (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) - 10 && GameState.pointerY <= (GameState.screenHeight >> 1) + 2 * (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) + 10) {
                touchState = 43;
            }
        }
        // Rows are centred 30 apart, each ±15, so neighbours share an edge pixel and the earlier
        // row wins it. With h 240 the centres are 77, 107, 137 and 167: pointerY 92 gives 50 and
        // 122 gives 51. The last row starts at -14, so it spans 153 to 182.
        if (GameState.menuState == 6) {
            if (GameState.pointerY >= (GameState.screenHeight >> 1) - 20 - (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) - 15 && GameState.pointerY <= (GameState.screenHeight >> 1) - 20 - (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) + 15) {
                touchState = 50;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 1) - 20 + (GameState.screenHeight >> 5) - 15 && GameState.pointerY <= (GameState.screenHeight >> 1) - 20 + (GameState.screenHeight >> 5) + 15) {
                touchState = 51;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 1) - 20 + (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) - 15 && GameState.pointerY <= (GameState.screenHeight >> 1) - 20 + (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) + 15) {
                touchState = 52;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 1) - 20 + 2 * (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) - 14 && GameState.pointerY <= (GameState.screenHeight >> 1) - 20 + 2 * (GameState.screenHeight >> 3) + (GameState.screenHeight >> 5) + 15) {
                touchState = 53;
            }
        }
        // Side arrows 35 pixels wide at either edge, within 20 of the vertical centre; with h 240
        // they span pointerY 100 to 140.
        if (GameState.menuState == 7 || GameState.menuState == 10) {
            if (GameState.pointerX >= 0 && GameState.pointerX <= 35 && GameState.pointerY >= (GameState.screenHeight >> 1) - 20 && GameState.pointerY <= (GameState.screenHeight >> 1) + 20) {
                touchState = 60;
            } else if (GameState.pointerX >= GameState.screenWidth - 35 && GameState.pointerX <= GameState.screenWidth && GameState.pointerY >= (GameState.screenHeight >> 1) - 20 && GameState.pointerY <= (GameState.screenHeight >> 1) + 20) {
                touchState = 61;
            }
        }
        // With w 320 and h 240, button 64 spans pointerX 0 to 180 and pointerY 205 to 235, and
        // button 65 spans 160 to 320 and 210 to 238. Their overlap goes to 64 because it is tested
        // first.
        if (GameState.menuState == 10) {
            if (GameState.pointerX >= 0 && GameState.pointerX <= (GameState.screenWidth >> 1) + 20 && GameState.pointerY >= GameState.screenHeight - (GameState.screenHeight >> 4) - 20 && GameState.pointerY <= GameState.screenHeight - (GameState.screenHeight >> 4) + 10) {
                touchState = 64;
            } else if (GameState.pointerX >= GameState.screenWidth >> 1 && GameState.pointerX <= GameState.screenWidth && GameState.pointerY >= GameState.screenHeight - 30 && GameState.pointerY <= GameState.screenHeight - 2) {
                touchState = 65;
            }
        }
        // Three rows 30 apart, each reaching from 10 above to 17 below its centre. With h 240 the
        // offset h/16 + h/32 is 22, so the centres are 98, 128 and 158 and the rows span 88 to
        // 115, 118 to 145 and 148 to 175.
        if (GameState.menuState == 8) {
            if (GameState.pointerY >= (GameState.screenHeight >> 1) - ((GameState.screenHeight >> 4) + (GameState.screenHeight >> 5)) - 10 && GameState.pointerY <= (GameState.screenHeight >> 1) - ((GameState.screenHeight >> 4) + (GameState.screenHeight >> 5)) + 17) {
                touchState = 161;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) - ((GameState.screenHeight >> 4) + (GameState.screenHeight >> 5)) - 10 && GameState.pointerY <= (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) - ((GameState.screenHeight >> 4) + (GameState.screenHeight >> 5)) + 17) {
                touchState = 162;
            } else if (GameState.pointerY >= (GameState.screenHeight >> 1) + 2 * (GameState.screenHeight >> 3) - ((GameState.screenHeight >> 4) + (GameState.screenHeight >> 5)) - 10 && GameState.pointerY <= (GameState.screenHeight >> 1) + 2 * (GameState.screenHeight >> 3) - ((GameState.screenHeight >> 4) + (GameState.screenHeight >> 5)) + 17) {
                touchState = 163;
            }
        }
        // Direction pads near the screen edges.
        if (y >= (GameState.screenWidth >> 1) - 12 && y <= (GameState.screenWidth >> 1) + 12 && x >= 0 && x <= 24) {
            GameState.touchFlags |= 4;
        } else if (y >= (GameState.screenWidth >> 1) - 12 && y <= (GameState.screenWidth >> 1) + 12 && x >= GameState.screenHeight - 24 && x <= GameState.screenHeight) {
            GameState.touchFlags |= 8;
        } else if (y >= 0 && y <= 24 && x >= (GameState.screenHeight >> 1) - 12 && x <= (GameState.screenHeight >> 1) + 12) {
            GameState.touchFlags |= 2;
        } else if (y >= GameState.screenWidth - 24 && y <= GameState.screenWidth && x >= (GameState.screenHeight >> 1) - 12 && x <= (GameState.screenHeight >> 1) + 12) {
            GameState.touchFlags |= 1;
        }
        // These fields follow the pointer while dragging, while GameState.pointerX and pointerY keep
        // the press point. The drag angle is measured between the two.
        MainCanvas.touchX = y;
        MainCanvas.touchY = GameState.screenHeight - x;
    }

    /**
     * A drag ends only when the release lands exactly on the stored press point; otherwise
     * dragging stays true until such a release or resetInput.
     */
    public final void pointerReleased(int x, int y) {
        if (GameState.pointerX == y && GameState.pointerY == GameState.screenHeight - x) {
            dragging = false;
        }
        // touchState becomes 2 on every release, including the one that unpauses.
        touchState = 2;
        // The first release after hideNotify only unpauses. It restores the saved game mode and
        // reloads and resumes the current screen's sound when that mode is 0 and needsReload is
        // set. It then restarts the timestamp and sets the press point to -1, which fails every
        // hit test in NameEntryPanel. Pad bits are not touched on this release.
        if (this.paused) {
            this.paused = false;
            MainMIDlet.gameMode = MainMIDlet.savedGameMode;
            if (MainMIDlet.gameMode == 0 && GameState.needsReload) {
                GameState.sound.load(GameState.screenId);
                GameState.sound.resume();
            }
            GameState.lastTime = System.currentTimeMillis();
            GameState.pointerY = -1;
            GameState.pointerX = -1;
            GameState.lastTouchY = 0;
            GameState.lastTouchX = 0;
            return;
        }
        // Takes back the pad bit for the pad under the release point; the bit clears only when the
        // press and the release land on the same pad.
        if (y >= (GameState.screenWidth >> 1) - 12 && y <= (GameState.screenWidth >> 1) + 12 && x >= 0 && x <= 24) {
            GameState.touchFlags ^= 4;
        } else if (y >= (GameState.screenWidth >> 1) - 12 && y <= (GameState.screenWidth >> 1) + 12 && x >= GameState.screenHeight - 24 && x <= GameState.screenHeight) {
            GameState.touchFlags ^= 8;
        } else if (y >= 0 && y <= 24 && x >= (GameState.screenHeight >> 1) - 12 && x <= (GameState.screenHeight >> 1) + 12) {
            GameState.touchFlags ^= 2;
        } else if (y >= GameState.screenWidth - 24 && y <= GameState.screenWidth && x >= (GameState.screenHeight >> 1) - 12 && x <= (GameState.screenHeight >> 1) + 12) {
            GameState.touchFlags ^= 1;
        }
        // Zeroing drops both the drag direction and any held key bits.
        MainCanvas.lastInputReport = 0;
    }

    /**
     * touchX and touchY follow the pointer even while paused, but a direction is reported only
     * when unpaused.
     */
    public final void pointerDragged(int x, int y) {
        dragging = true;
        MainCanvas.touchX = y;
        MainCanvas.touchY = GameState.screenHeight - x;
        if (this.paused) {
            return;
        }
        // Within 5 device pixels of any edge the drag reports no direction.
        if (y >= GameState.screenWidth - 5 || y <= 5 || x >= GameState.screenHeight - 5 || x <= 5) {
            MainCanvas.lastInputReport = 0;
            return;
        }
        // Direction of the drag from the press point, in degrees.
        float angle = (float) ImageFont.atan2(MainCanvas.touchX - GameState.pointerX, MainCanvas.touchY - GameState.pointerY);
        // Radians are converted to degrees.
        dragAngle = (float) (angle * 180.0f / Math.PI);
        // Four 90-degree sectors set the same direction bits the keys use: beyond ±135 gives 1,
        // -45 to 45 gives 2, between -135 and -45 gives 4, and above 45 up to 135 gives 8. A
        // border goes to the first test that accepts it, so exactly ±135 gives 1 and exactly ±45
        // gives 2. The report is assigned rather than ORed, so a drag replaces held key bits.
        if (dragAngle <= -135.0f && dragAngle >= -180.0f || dragAngle >= 135.0f && dragAngle <= 180.0f) {
            MainCanvas.lastInputReport = 1;
            return;
        }
        if (dragAngle >= -45.0f && dragAngle <= 45.0f) {
            MainCanvas.lastInputReport = 2;
            return;
        }
        if (dragAngle > -135.0f && dragAngle < -45.0f) {
            MainCanvas.lastInputReport = 4;
            return;
        }
        if (dragAngle > 45.0f && dragAngle <= 135.0f) {
            MainCanvas.lastInputReport = 8;
            return;
        }
    }

    /**
     * Each listed key ORs one bit into lastInputReport, and unlisted codes are ignored. Pairs of
     * codes share a bit: NUM2 and -1 set 1, NUM8 and -2 set 2, NUM4 and -3 set 4, NUM6 and -4 set
     * 8, NUM5 and -5 set 0x10. The codes -7 and -22 set 0x40, and -6 and -21 set 0x20.
     */
    public final void keyPressed(int keyCode) {
        if (this.paused) {
            return;
        }
        switch (keyCode) {
            case -7:
            case -22: {
                MainCanvas.lastInputReport |= 0x40;
                return;
            }
            case -6:
            case -21: {
                MainCanvas.lastInputReport |= 0x20;
                return;
            }
            case KEY_POUND: {
                MainCanvas.lastInputReport |= 0x80;
                return;
            }
            case KEY_STAR: {
                MainCanvas.lastInputReport |= 0x100;
                return;
            }
            case KEY_NUM0: {
                MainCanvas.lastInputReport |= 0x200;
                return;
            }
            case KEY_NUM1: {
                MainCanvas.lastInputReport |= 0x400;
                return;
            }
            case KEY_NUM3: {
                MainCanvas.lastInputReport |= 0x800;
                return;
            }
            case KEY_NUM2: {
                MainCanvas.lastInputReport |= 1;
                return;
            }
            case KEY_NUM4: {
                MainCanvas.lastInputReport |= 4;
                return;
            }
            case KEY_NUM5: {
                MainCanvas.lastInputReport |= 0x10;
                return;
            }
            case KEY_NUM6: {
                MainCanvas.lastInputReport |= 8;
                return;
            }
            case KEY_NUM8: {
                MainCanvas.lastInputReport |= 2;
                return;
            }
            case KEY_NUM7: {
                MainCanvas.lastInputReport |= 0x1000;
                return;
            }
            case KEY_NUM9: {
                MainCanvas.lastInputReport |= 0x2000;
                return;
            }
            case -2: {
                MainCanvas.lastInputReport |= 2;
                return;
            }
            case -1: {
                MainCanvas.lastInputReport |= 1;
                return;
            }
            case -3: {
                MainCanvas.lastInputReport |= 4;
                return;
            }
            case -4: {
                MainCanvas.lastInputReport |= 8;
                return;
            }
            case -5: {
                MainCanvas.lastInputReport |= 0x10;
                return;
            }
        }
    }

    /**
     * While paused, any key release only unpauses, in the same steps as pointerReleased, and
     * zeroes the report. Otherwise each key XORs out the bit that keyPressed set for it.
     */
    public final void keyReleased(int keyCode) {
        if (this.paused) {
            MainCanvas.lastInputReport = 0;
            this.paused = false;
            MainMIDlet.gameMode = MainMIDlet.savedGameMode;
            if (MainMIDlet.gameMode == 0 && GameState.needsReload) {
                GameState.sound.load(GameState.screenId);
                GameState.sound.resume();
            }
            GameState.lastTime = System.currentTimeMillis();
        } else {
            switch (keyCode) {
                case -7:
                case -22: {
                    MainCanvas.lastInputReport ^= 0x40;
                    return;
                }
                case -6:
                case -21: {
                    MainCanvas.lastInputReport ^= 0x20;
                    return;
                }
                case KEY_POUND: {
                    MainCanvas.lastInputReport ^= 0x80;
                    return;
                }
                case KEY_STAR: {
                    MainCanvas.lastInputReport ^= 0x100;
                    return;
                }
                case KEY_NUM0: {
                    MainCanvas.lastInputReport ^= 0x200;
                    return;
                }
                case KEY_NUM1: {
                    MainCanvas.lastInputReport ^= 0x400;
                    return;
                }
                case KEY_NUM3: {
                    MainCanvas.lastInputReport ^= 0x800;
                    return;
                }
                case KEY_NUM2: {
                    MainCanvas.lastInputReport ^= 1;
                    return;
                }
                case KEY_NUM4: {
                    MainCanvas.lastInputReport ^= 4;
                    return;
                }
                case KEY_NUM5: {
                    MainCanvas.lastInputReport ^= 0x10;
                    return;
                }
                case KEY_NUM6: {
                    MainCanvas.lastInputReport ^= 8;
                    return;
                }
                case KEY_NUM8: {
                    MainCanvas.lastInputReport ^= 2;
                    return;
                }
                case KEY_NUM7: {
                    MainCanvas.lastInputReport ^= 0x1000;
                    return;
                }
                case KEY_NUM9: {
                    MainCanvas.lastInputReport ^= 0x2000;
                    return;
                }
                case -2: {
                    MainCanvas.lastInputReport ^= 2;
                    return;
                }
                case -1: {
                    MainCanvas.lastInputReport ^= 1;
                    return;
                }
                case -3: {
                    MainCanvas.lastInputReport ^= 4;
                    return;
                }
                case -4: {
                    MainCanvas.lastInputReport ^= 8;
                    return;
                }
                case -5: {
                    MainCanvas.lastInputReport ^= 0x10;
                    return;
                }
            }
            return;
        }
    }

    /**
     * Repeats add nothing: the bit set in keyPressed stays until keyReleased.
     */
    public final void keyRepeated(int keyCode) {
    }

    /**
     * Applies the same width and height swap as the constructor and refreshes
     * GameState.screenGraphics.
     */
    public final void sizeChangedMainApp(int width, int height) {
        GameState.screenHeight = width;
        GameState.screenWidth = height;
        GameState.screenGraphics = getGraphics();
    }

    /**
     * The current mode is kept in savedGameMode and the game is put in mode 2. The next pointer or key
     * release restores it; showNotify does not.
     */
    public final void hideNotify() {
        // A second hideNotify while paused keeps the mode saved by the first, so unpausing returns
        // to the mode from before the first hide.
        if (!this.paused) {
            this.paused = true;
            MainMIDlet.savedGameMode = MainMIDlet.gameMode;
            MainMIDlet.gameMode = 2;
            // sound is null after releaseResources, which is why it is checked here.
            if (GameState.sound != null) {
                GameState.sound.pause();
            }
            MainCanvas.lastInputReport = 0;
        }
        MainCanvas.lastInputReport = 0;
    }

    public final void showNotify() {
        // While paused, each show event draws one frame of the banner, moving it 2 pixels.
        if (this.paused) {
            this.drawScrollingBackground();
        }
    }

    /**
     * Runs the screen's input, update and render steps in that order and then blits. An exception
     * in any of them is printed and the frame goes on, so the blit may show a partly drawn buffer.
     * While the loading screen is running the blit still happens but flushGraphics is skipped;
     * loadingScreen must not be null here.
     */
    public final void renderFrame() {
        GameState.update();
        try {
            currentScreen.handleInput();
            currentScreen.update();
            currentScreen.render();
            GameState.screenGraphics = getGraphics();
            // Copy the back buffer to the screen rotated by 90 degrees.
            GameState.screenGraphics.drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90, 0, 0, 0);
        } catch (Exception exception) {
            System.out.println("rungame " + exception);
            exception.printStackTrace();
        }
        if (!GameState.loadingScreen.running) {
            flushGraphics();
        }
    }

    /**
     * helpImages must hold at least six entries. After this call, setScreen and renderFrame would
     * dereference the now-null sound and loadingScreen. Both fields have to be set again before
     * either runs.
     */
    public static void releaseResources() {
        if (GameState.loadingScreen != null) {
            GameState.loadingScreen.finish();
            GameState.loadingScreen = null;
        }
        if (GameState.helpImages != null) {
            for (int i = 0; i < 6; ++i) {
                GameState.helpImages[i] = null;
            }
        }
        GameState.sound = null;
        GameState.spriteSheet = null;
        GameState.tileMap = null;
        GameState.rowData = null;
    }

    /**
     * Clears every input channel but leaves the press and drag coordinates.
     */
    public static void resetInput() {
        lastInputReport = 0;
        touchState = 0;
        dragging = false;
        GameState.touchFlags = 0;
    }

    public static void createLoadingScreen() {
        GameState.loadingScreen = new LoadingScreen(instance);
    }

    /**
     * Draws text 7 of the font scrolling from right to left at the vertical centre, one 2-pixel
     * step per call, and flushes it straight to the display.
     */
    public final void drawScrollingBackground() {
        GameState.graphics.setColor(0x123456);
        // The fill covers the whole back buffer, logical width by height.
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        // Wraps once the text is fully past the left edge. With screenWidth 320 and text 100 wide,
        // the offset goes 320, 318 and so on down to -100, and the next step to -102 resets it to
        // 320.
        this.scrollOffset -= 2;
        if (this.scrollOffset < -GameState.font.lineWidth(7)) {
            this.scrollOffset = GameState.screenWidth;
        }
        GameState.font.drawText(7, this.scrollOffset, GameState.screenHeight >> 1);
        // Copy the back buffer to the screen rotated by 90 degrees, as renderFrame does.
        getGraphics().drawRegion(backBuffer, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90, 0, 0, 0);
        this.flushGraphics();
    }

    /**
     * Every call except the second passes the size on. The first call makes the count 1 and is
     * applied, the second makes it 2 and is dropped, and the third makes it 3 and is applied.
     */
    public final void sizeChanged(int width, int height) {
        vservDisplaybleSet++;
        if (vservDisplaybleSet == 2) {
            return;
        }
        this.sizeChangedMainApp(width, height);
    }
}
