import javax.microedition.lcdui.Image;

// Name entry panel: the player types a name on an on-screen keyboard and confirms it into the selected save slot.
public final class NameEntryPanel {
    // Panel states.
    private static final int UI_IDLE = -1;
    /**
     * handleTouch sets the state, and the next draw shows it and returns it to UI_IDLE.
     */
    private static final int UI_KEY_PRESSED = 0;
    private static final int UI_CLEAR = 1;
    private static final int UI_CONFIRM = 2;

    // Code for "no key"; also drawn as the blinking cursor.
    private static final byte NO_KEY = 62;

    // Code length rules
    private static final int NAME_SIZE = 11;
    /**
     * Codes are stored while codeLength is at most NAME_MAX, so up to eleven codes fill all
     * NAME_SIZE slots of enteredCodes. At codeLength 10 the code goes to index 10, codeLength
     * becomes 11, and later presses are ignored.
     */
    private static final int NAME_MAX = 10;

    // Codes typed so far.
    private byte[] enteredCodes;
    // Timer driving the cursor blink.
    private int elapsed;
    /**
     * Count of valid codes at the front of enteredCodes, 0 to 11; only this prefix is drawn and
     * saved.
     */
    private byte codeLength;
    /**
     * Holds a code only between the lookup and the store in handleTouch; at all other times it is
     * NO_KEY.
     */
    private byte currentKey;

    // Assets for the key board.
    private Image nameBackground;
    private Image clearBackground;
    private Image spaceImage;
    private Image characterImage;

    // Layout of key-press feedback.
    private int state;
    /**
     * Even offset into buttonPositions of the last key hit, not the key number.
     */
    private int selectedIndex;

    /**
     * One code per hit zone, in the order of the pairs in buttonPositions.
     */
    private final byte[] keyValues;
    private int pending;

    // On-screen key hit-zone positions (x, y pairs).
    private int[] buttonPositions;

    public NameEntryPanel() {
        // Key groups of the keyboard layout; not referenced afterwards.
        byte[][] keyLabels = new byte[][]{{NO_KEY}, {17}, {18, 33, 34, 35}, {19, 36, 37, 38},
                {20, 39, 40, 41}, {21, 42, 43, 44}, {22, 45, 46, 47}, {23, 48, 49, 50, 51},
                {24, 52, 53, 54}, {25, 55, 56, 57, 58}, {10, 14}, {16, 0}};
        this.buttonPositions = new int[]{
                7, 145,
                37, 145,
                67, 145,
                97, 145,
                127, 145,
                157, 145,
                187, 145,
                217, 145,
                247, 145,
                277, 145,
                23, 175,
                53, 175,
                83, 175,
                113, 175,
                143, 175,
                173, 175,
                203, 175,
                233, 175,
                263, 175,
                34, 206,
                64, 206,
                94, 206,
                124, 206,
                154, 206,
                184, 206,
                214, 206,
                247, 206,
                273, 206
        };
        this.enteredCodes = null;
        this.elapsed = 0;
        this.codeLength = 0;
        this.currentKey = NO_KEY;
        this.nameBackground = null;
        this.clearBackground = null;
        this.spaceImage = null;
        this.characterImage = null;
        this.state = UI_IDLE;
        this.selectedIndex = 0;
        this.keyValues = new byte[]{49, 55, 37, 50,
                52, 57, 53, 41,
                47, 48, 33, 51,
                36, 38, 39, 40,
                42, 43, 44, 58,
                56, 35, 54, 34,
                46, 45, 0, 0};
        this.pending = 0;
        // Allocated once at full size. Delete and confirm only move codeLength, so old codes stay
        // in the array past it.
        this.enteredCodes = new byte[NAME_SIZE];
        // All four loads share one try, so the first failure leaves that image and every later one
        // null.
        try {
            this.nameBackground = Image.createImage("/nameBg.png");
            this.clearBackground = Image.createImage("/clearBg.png");
            this.characterImage = Image.createImage("/character.png");
            this.spaceImage = Image.createImage("/space.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Touch coordinates are cleared so the touch that opened this panel is not read as a key
        // press.
        GameState.pointerX = -1;
        GameState.pointerY = -1;
    }

    public final void update() {
        this.elapsed += GameState.frameTime;
        System.out.println(String.valueOf(elapsed) + "aaaaaaaaaaaaaaa");
        // The blink timer wraps once it passes 1200. The cursor is drawn only while elapsed is
        // below 400 or above 700, so it is hidden for the 400 to 700 stretch of each cycle.
        if (this.elapsed > 1200) {
            this.elapsed = 0;
        }
        System.out.println(String.valueOf(elapsed) + "bbbbbbbbbbb");
        handleTouch();
    }

    // Maps a touch position to on-screen key presses or panel buttons.
    private void handleTouch() {
        // Every touch with pointerY of 132 or more belongs to the key grid and returns here, even on
        // a miss, so it never reaches the delete or confirm buttons. A miss leaves the touch
        // coordinates set.
        if (GameState.pointerY >= 132 && GameState.pointerY <= GameState.screenHeight) {
            // Hit-test the on-screen key grid.
            for (int i = 0; i < this.buttonPositions.length; i += 2) {
                // Each pair is tested as (pointerX, pointerY). For the pair (7, 145), pointerX must be 7
                // to 33 and pointerY 156 to 183.
                if (GameState.pointerX >= this.buttonPositions[i]
                        && GameState.pointerX <= this.buttonPositions[i] + 26
                        && GameState.pointerY >= 11 + this.buttonPositions[i + 1]
                        && GameState.pointerY <= 27 + 11 + this.buttonPositions[i + 1]) {
                    this.state = UI_KEY_PRESSED;
                    // draw reads the highlight position straight from
                    // buttonPositions[selectedIndex], so the array offset is kept rather than i /
                    // 2.
                    this.selectedIndex = i;

                    // i is always even, so i / 2 is the key number. There are 28 position pairs
                    // and 28 keyValues, one value per key.
                    this.currentKey = this.keyValues[this.selectedIndex / 2];
                    // With codeLength at 11 the press still shows its highlight but stores
                    // nothing.
                    if (this.codeLength <= NAME_MAX) {
                        this.enteredCodes[this.codeLength] = this.currentKey;
                        this.codeLength++;
                    }
                    this.currentKey = NO_KEY;
                    // Clearing the touch stops the same touch from being read again as a second
                    // press on the next update.
                    GameState.pointerX = -1;
                    GameState.pointerY = -1;
                    return;
                }
            }
            return;
        }

        // Delete-last-character button.
        if (GameState.pointerX >= 67 && GameState.pointerX <= 133
                && GameState.pointerY >= 87 && GameState.pointerY <= 114
                && this.codeLength > 0) {
            this.state = UI_CLEAR;
            this.currentKey = NO_KEY;
            // Only the length shrinks; the next key press overwrites the dropped code.
            this.codeLength--;
        } else if (GameState.pointerX >= 180 && GameState.pointerX <= 246
                && GameState.pointerY >= 87 && GameState.pointerY <= 114
                && this.codeLength > 0) {
            // Confirm button: store the name in the selected save slot.
            this.state = UI_CONFIRM;
            // Exactly codeLength bytes are copied, so the stored name carries none of the hidden
            // bytes beyond it.
            byte[] name = new byte[this.codeLength];
            System.arraycopy(this.enteredCodes, 0, name, 0, this.codeLength);

            GameState.saveStore.names[GameState.insertIndex] = name;

            if (GameState.saveStore.names[GameState.insertIndex].length == 0) {
                GameState.saveStore.names[GameState.insertIndex] = new byte[]{13, 13, 13, 13, 13, 13};
            }
            // The records are saved before the slot is cleared to -1, because the write above
            // needs the selected slot.
            GameState.saveStore.saveRecords();
            this.codeLength = 0;
            this.currentKey = NO_KEY;
            // -1 marks that no slot is selected any more.
            GameState.insertIndex = -1;
        }

        // Reached after a hit on either button, or after any touch above the grid, which is then
        // dropped.
        GameState.pointerX = -1;
        GameState.pointerY = -1;
    }

    // Draws the key board panel and the name being typed.
    public final void draw(int centerX, int baseline) {
        GameState.graphics.drawImage(this.nameBackground, 0, 0, 0);
        // The name is centred on centerX at x = centerX - width / 2, and the cursor sits just
        // after it at centerX + width / 2.
        GameState.font.drawGlyphs(this.enteredCodes,
                centerX - (GameState.font.measureBytes(this.enteredCodes, this.codeLength) >> 1),
                baseline, this.codeLength);
        // Blink the cursor after the name.
        if (this.elapsed < 400 || this.elapsed > 700) {
            GameState.font.drawSpecialGlyph(NO_KEY,
                    centerX + (GameState.font.measureBytes(this.enteredCodes, this.codeLength) >> 1),
                    baseline);
        }
        // The state is drawn once and then reset to UI_IDLE below, so each key press, delete or
        // confirm shows its highlight for a single drawn frame.
        switch (this.state) {
            case UI_CONFIRM:
                // Both button highlights sit 10 pixels left of and 9 pixels above their hit zones:
                // 180 - 10 = 170 and 87 - 9 = 78. The delete highlight at 57 is 67 - 10.
                GameState.graphics.drawImage(this.clearBackground, 170, 78, 0);
                // A confirm hides the menu when it is drawn, not when the touch is handled.
                GameState.nameEntryOpen = false;
                break;
            case UI_KEY_PRESSED:
                // selectedIndex is an even pair index. The last two keys (52 and 54) share one
                // wide highlight at a fixed spot; the other keys are highlighted 10 pixels up and
                // left of their position.
                if (this.selectedIndex >= 52) {
                    GameState.graphics.drawImage(this.spaceImage, 237, 196, 0);
                } else {
                    GameState.graphics.drawImage(this.characterImage,
                            this.buttonPositions[this.selectedIndex] - 10,
                            this.buttonPositions[this.selectedIndex + 1] - 10,
                            0);
                }
                break;
            case UI_CLEAR:
                GameState.graphics.drawImage(this.clearBackground, 57, 78, 0);
                break;
        }
        this.state = UI_IDLE;
    }
}
