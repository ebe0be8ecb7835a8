/*
 * Draws game text as bitmap glyphs cut from image sheets, and also computes atan2 without a
 * library call. Strings are not characters but runs of glyph indices. reset reads 82 of them from
 * the language file chosen by GameState.language into glyphRows. Each draw method maps an index to
 * a 14-pixel-tall source cell through the glyphX, glyphY and glyphWidth tables and blits it onto
 * GameState.graphics, advancing the pen by glyph width plus a one-pixel gap. The constructor loads
 * the images and allocates glyphRows before reset fills it; calling reset again after a language
 * change reloads the strings in place.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageFont {


    /**
     * Main glyph sheet laid out as an 11-column grid of 12-pixel-wide, 14-pixel-tall cells, so
     * glyph 16 comes from x 60, y 14.
     */
    private Image fontImage = null;
    /**
     * One glyph-index array per string, 82 in all, indexed by string number and filled by reset.
     */
    private short[][] glyphRows = null;
    /**
     * Second sheet read through the same coordinate tables, so its layout must match fontImage;
     * the highlighted methods draw from it.
     */
    private Image altImage = null;
    /**
     * Strip of 13-pixel-tall digits used only by drawDigitalNumber and drawClockTime, which carry
     * their own x offsets instead of the glyph tables.
     */
    private Image digitImage = null;
    /**
     * glyphX, glyphY and glyphWidth are parallel tables indexed by glyph number, each with 144
     * entries, so any glyph drawn through them must lie in 0..143.
     */
    private byte[] glyphX;
    private short[] glyphY;
    private byte[] glyphWidth;
    /**
     * Source of the vertical jitter in the wobble methods.
     */
    private Random random = null;
    /**
     * Left pen position of the marquee in drawScrolling, kept across calls so the text moves from
     * frame to frame.
     */
    int scrollX;

    /**
     * Same layout as drawText but cut from altImage. A glyph that fails to draw is logged and the
     * pen still advances, so later glyphs keep their places.
     */
    public void drawHighlightedText(int stringIndex, int x, int y) {
        for (int glyphIndex = 0; glyphIndex < glyphRows[stringIndex].length; glyphIndex++) {
            short glyph = glyphRows[stringIndex][glyphIndex];
            try {
                GameState.graphics.drawRegion(this.altImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
            } catch (Exception ex) {
                System.out.println(ex);
            }
            x += this.glyphWidth[glyph] + 1;
        }
    }

    /**
     * Each glyph is shifted by nextInt(2) minus nextInt(2), that is -1, 0 or +1 pixels with 0 half
     * the time, chosen afresh on every call, so the line trembles between frames.
     */
    public void drawWobbleLine(int stringIndex, int x, int y) {
        for (int glyphIndex = 0; glyphIndex < glyphRows[stringIndex].length; glyphIndex++) {
            short glyph = glyphRows[stringIndex][glyphIndex];
            try {
                GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y + this.random.nextInt(2) - this.random.nextInt(2), 0);
            } catch (Exception ex) {
                System.out.println(ex);
            }
            x += this.glyphWidth[glyph] + 1;
        }
    }

    /**
     * Replaces the string table for the current language. The file is a sequence of big-endian
     * shorts read through DataInputStream. Any failure, including a missing resource for which
     * getResourceAsStream returns null, is printed and leaves the rows not yet read as they were,
     * which is null on the first call.
     */
    public void reset() {
        DataInputStream dis = null;
        try {
            // An index outside 0..5 (-1 until a language is chosen) loads English, so text such as
            // the pause message can be drawn before the language menu.
            switch (GameState.language) {
                default:
                    dis = new DataInputStream(getClass().getResourceAsStream("/Languages/7s_En.dat"));
                    break;
                case 1:
                    dis = new DataInputStream(getClass().getResourceAsStream("/Languages/7s_Sp.dat"));
                    break;
                case 2:
                    dis = new DataInputStream(getClass().getResourceAsStream("/Languages/7s_Fr.dat"));
                    break;
                case 3:
                    dis = new DataInputStream(getClass().getResourceAsStream("/Languages/7s_Ge.dat"));
                    break;
                case 4:
                    dis = new DataInputStream(getClass().getResourceAsStream("/Languages/7s_It.dat"));
                    break;
                case 5:
                    dis = new DataInputStream(getClass().getResourceAsStream("/Languages/7s_De.dat"));
                    break;
            }
            // Scratch buffer reused for every string, so no single string may exceed 950 glyphs;
            // each row is then copied out at its exact length.
            short[] tmp = new short[950];
            short glyph = 0;
            // each string is a run of glyph indices terminated by -1
            for (int i = 0; i < 82; i++) {
                int len = 0;
                while ((glyph = dis.readShort()) != -1) {
                    tmp[len] = glyph;
                    len++;
                }
                glyphRows[i] = new short[len];
                System.arraycopy(tmp, 0, glyphRows[i], 0, len);
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a single line with its left edge at x; there is no wrapping, so a long string runs
     * past the screen edge.
     */
    public void drawText(int stringIndex, int x, int y) {
        for (int glyphIndex = 0; glyphIndex < glyphRows[stringIndex].length; glyphIndex++) {
            short glyph = glyphRows[stringIndex][glyphIndex];
            try {
                GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
            } catch (Exception ex) {
                System.out.println(ex);
            }
            x += this.glyphWidth[glyph] + 1;
        }
    }

    /**
     * Each wrapped line returns to the x the call started from; wrappedHeight follows the same
     * rule and reports the height this method uses.
     */
    public void drawWrapped(int stringIndex, int x, int y) {
        int startX = x;
        for (int glyphIndex = 0; glyphIndex < glyphRows[stringIndex].length; glyphIndex++) {
            short glyph = glyphRows[stringIndex][glyphIndex];
            try {
                GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
            } catch (Exception ex) {
                System.out.println(ex);
            }
            x += this.glyphWidth[glyph] + 1;
            // Wrapping is decided only after a space: if the next word would pass the right
            // margin, the pen returns to the starting x on a line 14 pixels lower.
            if (glyph == 0 && !canFitWord(stringIndex, glyphIndex + 1, x)) {
                x = startX;
                y += 14;
            }
        }
    }

    // glyph 0 is a space, 300 a line break
    private boolean canFitWord(int stringIndex, int glyphIndex, int x) {
        // Adds the advances of the glyphs from glyphIndex up to the next space, the next 300 or
        // the string end onto the current pen x. The word fits when the result stays below
        // screenWidth - 15. For example, with screenWidth 176 and x 150, a word of glyphs 7 and 8
        // wide ends at 167, so it does not fit.
        for (int i = glyphIndex; i < this.glyphRows[stringIndex].length; i++) {
            if ((this.glyphRows[stringIndex][i] == 0) || (this.glyphRows[stringIndex][i] == 300)) {
                break;
            }
            x += this.glyphWidth[this.glyphRows[stringIndex][i]] + 1;
        }
        return x < GameState.screenWidth - 15;
    }

    /**
     * Total advance of a string: each glyph adds its width plus the one-pixel gap, trailing gap
     * included, so glyphs 7 and 8 wide give 17.
     */
    public int lineWidth(int stringIndex) {
        int width = 0;
        for (int i = this.glyphRows[stringIndex].length - 1; i >= 0; i--) {
            width += this.glyphWidth[this.glyphRows[stringIndex][i]] + 1;
        }
        return width;
    }

    /**
     * Right-aligned: x is the right edge, and digits are taken least significant first and drawn
     * leftwards, with digit d as glyph 16 + d. The do-while draws a single 0 for zero; 305 draws
     * 5, then 0, then 3. Expects a non-negative number. Draw errors are skipped silently.
     */
    public void drawNumber(int number, int x, int y) {
        do {
            int glyph = 16 + number % 10;
            number /= 10;
            x -= this.glyphWidth[glyph] + 1;
            try {
                GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
            } catch (Exception ex) {
            }
        } while (number > 0);
    }

    /**
     * Right-aligned exactly like drawNumber, but cut from altImage.
     */
    public void drawHighlightedNumber(int number, int x, int y) {
        do {
            int glyph = 16 + number % 10;
            number /= 10;
            x -= this.glyphWidth[glyph] + 1;
            try {
                GameState.graphics.drawRegion(this.altImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
            } catch (Exception ex) {
            }
        } while (number > 0);
    }

    /**
     * Right-aligned digits from digitImage, using its own widths (9 pixels for 0, 8 for the rest)
     * and x offsets; each digit steps left by its width plus one.
     */
    public void drawDigitalNumber(int number, int x, int y) {
        byte[] charLengths = {9, 8, 8, 8, 8, 8, 8, 8, 8, 8};
        byte[] xPositions = {0, 11, 19, 30, 40, 51, 62, 72, 82, 93};
        do {
            int glyph = number % 10;
            number /= 10;
            x -= charLengths[glyph] + 1;
            try {
                GameState.graphics.drawRegion(this.digitImage, xPositions[glyph], 0, charLengths[glyph], 13, 0, x, y, 0);
            } catch (Exception ex) {
                System.out.println("Exception in digital" + ex);
            }
        } while (number > 0);
    }

    /**
     * Draws HH:MM right to left ending at x, always at y 9 whatever y is passed, keeping leading
     * zeros. Each digit steps 10 pixels and the colon 6. For 7:05 and x 100, the 5 lands at 90 and
     * the 0 at 80, the colon at 74, then the 7 at 64 and the 0 at 54.
     */
    public void drawClockTime(int hours, int minutes, int x, int y) {
        // Ten digit offsets followed by the colon at index 10; index 0 is 1 here rather than the 0
        // used by drawDigitalNumber.
        byte[] xPositions = {1, 11, 19, 30, 40, 51, 62, 72, 82, 93, 102};

        int minuteDigit = minutes % 10;
        int minuteTens = minutes / 10;
        x -= 10;
        GameState.graphics.drawRegion(this.digitImage, xPositions[minuteDigit], 0, 8, 13, 0, x, 9, 0);
        minuteDigit = minuteTens % 10;
        x -= 10;
        GameState.graphics.drawRegion(this.digitImage, xPositions[minuteDigit], 0, 8, 13, 0, x, 9, 0);
        x -= 6;
        GameState.graphics.drawRegion(this.digitImage, xPositions[10], 0, 4, 13, 0, x, 9, 0);
        int hourDigit = hours % 10;
        int hourTens = hours / 10;
        x -= 10;
        GameState.graphics.drawRegion(this.digitImage, xPositions[hourDigit], 0, 8, 13, 0, x, 9, 0);
        hourDigit = hourTens % 10;
        x -= 10;
        GameState.graphics.drawRegion(this.digitImage, xPositions[hourDigit], 0, 8, 13, 0, x, 9, 0);
    }

    /**
     * Draws one glyph with no advance; a byte index reaches only glyphs 0..127.
     */
    void drawChar(byte glyph, int x, int y) {
        GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
    }

    void drawHighlightedChar(byte glyph, int x, int y) {
        GameState.graphics.drawRegion(this.altImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
    }

    /**
     * Draws glyph 62 with its source window moved 2 pixels right in the sheet, keeping the same
     * width.
     */
    void drawSpecialGlyph(int unused, int x, int y) {
        GameState.graphics.drawRegion(this.fontImage, this.glyphX[62] + 2, this.glyphY[62], this.glyphWidth[62], 14, 0, x, y, 0);
    }

    /**
     * Draws the first count glyphs of a caller-built byte array left to right; measureBytes
     * returns the matching width.
     */
    void drawGlyphs(byte[] glyphs, int x, int y, int count) {
        for (int i = 0; i < count; i++) {
            byte glyph = glyphs[i];
            GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
            x += this.glyphWidth[glyph] + 1;
        }
    }

    /**
     * Same sum as drawGlyphs advances for the same count, trailing gap included.
     */
    int measureBytes(byte[] glyphs, int count) {
        int width = 0;
        for (int i = count - 1; i >= 0; i--) {
            width += this.glyphWidth[glyphs[i]] + 1;
        }
        return width;
    }

    /**
     * Marquee fixed at y 45. Glyphs are drawn at the scrollX read on entry, and scrollX then moves
     * 2 pixels left for the next call. Once the pen has gone more than width/2 past the left edge,
     * it jumps back to screenWidth/2 + 70, the constructor's start; with width 200 that happens
     * when scrollX falls below -100.
     */
    public void drawScrolling(int stringIndex, int width, int unused) {
        int x = this.scrollX;
        int length = this.glyphRows[stringIndex].length;
        if (-this.scrollX > width >> 1) {
            this.scrollX = (GameState.screenWidth >> 1) + 70;
        }
        this.scrollX -= 2;
        for (int i = 0; i < length; i++) {
            short glyph = this.glyphRows[stringIndex][i];
            GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, 45, 0);
            x += this.glyphWidth[glyph] + 1;
        }
    }

    public boolean drawScrollText(int stringIndex, int yStart, int y, int yLimit, int linesToSkip) {
        int x;
        int glyphIndex;
        short glyph;
        if (linesToSkip > 0) {
            x = 16;
            for (glyphIndex = 0; glyphIndex < this.glyphRows[31].length; glyphIndex++) {
                glyph = this.glyphRows[31][glyphIndex];
                x += this.glyphWidth[glyph] + 1;
                if ((glyph == 0) && (!canFitWord(31, glyphIndex + 1, x))) {
                    x = 16;
                    linesToSkip--;
                    if (linesToSkip <= 0) {
                        // Step past the space that ended the last skipped line.
                        glyphIndex++;
                        break;
                    }
                }
            }
        } else {
            glyphIndex = 0;
            x = 16;
        }
        for (; glyphIndex < this.glyphRows[31].length; glyphIndex++) {
            glyph = this.glyphRows[31][glyphIndex];
            GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
            x += this.glyphWidth[glyph] + 1;
            if ((glyph == 0) && (!canFitWord(31, glyphIndex + 1, x))) {
                x = 16;
                y += 21;
                if (yLimit < y) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same total as lineWidth, counted forwards.
     */
    public int boxWidth(int stringIndex) {
        int totalWidth = 0;
        int count = this.glyphRows[stringIndex].length;
        for (int i = 0; i < count; i++) {
            totalWidth += this.glyphWidth[this.glyphRows[stringIndex][i]] + 1;
        }
        return totalWidth;
    }

    // glyph 300 starts a new paragraph, 301 indents the line
    public boolean drawScrollTextSpaced(int stringIndex, int yStart, int y, int yLimit, int linesToSkip, int unused) {
        // Lays out string 6. Skipping counts paragraph marks, not wrapped lines, so linesToSkip 2
        // starts after the second 300. A new paragraph returns to x 16 and drops 24 pixels. A wrap
        // inside a paragraph drops 14 and continues at x 119 (30 + 89). 301 moves the pen to 30.
        // Drawing stops with false once y passes yLimit - 10.
        int i = 0;
        short glyph;
        if (linesToSkip > 0) {
            for (i = 0; i < this.glyphRows[6].length; i++) {
                if ((glyph = this.glyphRows[6][i]) == 300) {
                    linesToSkip--;
                    if (linesToSkip <= 0) {
                        i++;
                        break;
                    }
                }
            }
        }
        int x = 16;
        for (; i < this.glyphRows[6].length; i++) {
            if ((glyph = this.glyphRows[6][i]) == 300) {
                x = 16;
                y += 24;
                if (yLimit - 10 < y) {
                    return false;
                }
            } else if (glyph == 301) {
                x = 30;
            } else {
                GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
                x += this.glyphWidth[glyph] + 1;
                if ((glyph == 0) && (!canFitWord(6, i + 1, x))) {
                    x = 30 + 89;
                    y += 14;
                    if (yLimit - 10 < y) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Width of the first count glyphs of a caller-built array, matching the advance of drawText
     * for short arrays.
     */
    int textWidth(short[] glyphs, int count) {
        int width = 0;
        for (int i = count - 1; i >= 0; i--) {
            width += this.glyphWidth[glyphs[i]] + 1;
        }
        return width;
    }

    void drawText(short[] glyphs, int x, int y, int count) {
        for (int i = 0; i < count; i++) {
            short glyph = glyphs[i];
            GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
            x += this.glyphWidth[glyph] + 1;
        }
    }

    /**
     * Same as drawText for short arrays, but cut from altImage.
     */
    void drawHighlighted(short[] glyphs, int x, int y, int count) {
        for (int i = 0; i < count; i++) {
            short glyph = glyphs[i];
            GameState.graphics.drawRegion(this.altImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y, 0);
            x += this.glyphWidth[glyph] + 1;
        }
    }

    /**
     * The wobble of drawWobbleLine applied to altImage glyphs.
     */
    public void drawWobbleLineAlt(int stringIndex, int x, int y) {
        for (int glyphIndex = 0; glyphIndex < this.glyphRows[stringIndex].length; glyphIndex++) {
            short glyph = this.glyphRows[stringIndex][glyphIndex];
            try {
                GameState.graphics.drawRegion(this.altImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, y + this.random.nextInt(2) - this.random.nextInt(2), 0);
            } catch (Exception ex) {
                System.out.println(ex);
            }
            x += this.glyphWidth[glyph] + 1;
        }
    }

    /**
     * Shows value read in thousandths as one digit, glyph 14, then a tenths digit. 3450 gives
     * glyph 19 at x, glyph 14 at x + 10 and glyph 20 at x + 15. y is fixed at 10, and value must
     * stay below 10000 so the first digit remains one glyph.
     */
    public void drawSeconds(int value, int x, int y) {
        int num = value / 1000;
        int glyph = 16 + num;
        GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, 10, 0);
        x += 10;
        GameState.graphics.drawRegion(this.fontImage, this.glyphX[14], this.glyphY[14], this.glyphWidth[14], 14, 0, x, 10, 0);
        num = value % 1000;
        num /= 100;
        glyph = 16 + num;
        x += 5;
        GameState.graphics.drawRegion(this.fontImage, this.glyphX[glyph], this.glyphY[glyph], this.glyphWidth[glyph], 14, 0, x, 10, 0);
    }

    /**
     * Draws glyph 13 at x, y with no advance.
     */
    void drawSeparator(byte unused, int x, int y) {
        GameState.graphics.drawRegion(this.fontImage, this.glyphX[13], this.glyphY[13], this.glyphWidth[13], 14, 0, x, y, 0);
    }

    /**
     * Height drawWrapped needs from startX: 14 for the first line plus 14 per wrap, so two wraps
     * give 42.
     */
    public int wrappedHeight(int stringIndex, int startX) {
        int x = startX;
        int y = 14;
        for (int glyphIndex = 0; glyphIndex < this.glyphRows[stringIndex].length; glyphIndex++) {
            short glyph = this.glyphRows[stringIndex][glyphIndex];
            x += this.glyphWidth[glyph] + 1;
            if ((glyph == 0) && (!canFitWord(stringIndex, glyphIndex + 1, x))) {
                x = startX;
                y += 14;
            }
        }
        return y;
    }

    /**
     * glyphRows is allocated and the images loaded before reset runs, since reset writes into the
     * rows. A failed image load is printed and construction continues, so the strings still load.
     */
    public ImageFont(Graphics graphics) {
        this.fontImage = null;
        this.glyphRows = null;
        this.altImage = null;
        this.digitImage = null;
        // Cell x per glyph: 11 per row at 12-pixel steps, with a few per-glyph adjustments such as
        // 11 and 25.
        this.glyphX = new byte[]{
                0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 11, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 12, 25, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0, 12, 24, 36, 48, 60, 72, 84, 96, 108, 120,
                0};
        // Cell y per glyph: each row of 11 glyphs sits 14 pixels below the previous one.
        this.glyphY = new short[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14,
                28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28,
                42, 42, 42, 42, 42, 42, 42, 42, 42, 42, 42,
                56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56,
                70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70,
                84, 84, 84, 84, 84, 84, 84, 84, 84, 84, 84,
                98, 98, 98, 98, 98, 98, 98, 98, 98, 98, 98,
                112, 112, 112, 112, 112, 112, 112, 112, 112, 112, 112,
                126, 126, 126, 126, 126, 126, 126, 126, 126, 126, 126,
                140, 140, 140, 140, 140, 140, 140, 140, 140, 140, 140,
                154, 154, 154, 154, 154, 154, 154, 154, 154, 154, 154,
                168, 168, 168, 168, 168, 168, 168, 168, 168, 168, 168,
                182};
        // Pixel width of each glyph, used both as the source width and, plus 1, as the pen
        // advance.
        this.glyphWidth = new byte[]{3, 3, 5, 8, 7, 13, 9, 3, 5, 5, 7, 9, 4, 5, 3, 7, 8, 5, 7, 7, 9, 7, 8, 7, 8, 8, 3, 4, 9, 9, 9, 6, 11, 10, 8, 9, 10, 7, 7, 9, 9, 3, 6, 8, 7, 12, 9, 10, 8, 10, 8, 7, 9, 9, 10, 14, 10, 9, 9, 5, 7, 5, 9, 5, 7, 8, 7, 8, 7, 6, 8, 8, 3, 5, 7, 3, 12, 8, 8, 8, 8, 5, 6, 6, 8, 8, 12, 8, 8, 8, 5, 3, 5, 11, 8, 6, 10, 10, 10, 9, 9, 7, 7, 7, 7, 4, 4, 5, 6, 9, 10, 10, 10, 10, 9, 9, 9, 9, 9, 8, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 4, 5, 5, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};

        // Marquee start, the same value drawScrolling restores.
        this.scrollX = (GameState.screenWidth >> 1) + 70;
        this.glyphRows = new short[82][];
        try {
            this.fontImage = Image.createImage("/7s_Font.png");
            this.digitImage = Image.createImage("/8.png");
            this.altImage = Image.createImage("/5.png");
            this.random = new Random();
        } catch (Exception error) {
            System.out.println("ImageFont loading" + error);
        }
        reset();
    }

    /**
     * Leaves images, tables and strings unset; the static atan2 needs no instance.
     */
    public ImageFont() {
    }

    // rational approximation of atan for small arguments
    private static double atanSeries(double x) {
        // Rational function of x squared evaluated by Horner's rule and multiplied by x, so the
        // result keeps the sign of x; atanReduce passes it only arguments within about ±0.4142,
        // tan(π/8).
        double x2 = x * x;
        double poly = x2 * 16.15364129822302 + 268.42548195503974;
        poly = x2 * poly + 1153.029351540485;
        poly = x2 * poly + 1780.406316433197;
        poly = x2 * poly + 896.7859740366387;
        double polyDenom = x2 + 58.95697050844462;
        polyDenom = x2 * polyDenom + 536.2653740312153;
        polyDenom = x2 * polyDenom + 1666.7838148816338;
        polyDenom = x2 * polyDenom + 2079.33497444541;
        polyDenom = x2 * polyDenom + 896.7859740366387;
        return x * (poly / polyDenom);
    }

    /**
     * Range reduction for non-negative x using tan(π/8) and tan(3π/8). Above 2.4142, atan(x) = π/2
     * - atan(1/x). In between, atan(x) = π/4 + atan((x - 1)/(x + 1)), so x = 1 gives π/4 + 0.
     */
    private static double atanReduce(double x) {
        if (x < 0.41421356237309503D) {
            return atanSeries(x);
        }
        if (x > 2.414213562373095D) {
            return 1.5707963267948966D - atanSeries(1.0D / x);
        }
        return 0.7853981633974483D + atanSeries((x - 1.0D) / (x + 1.0D));
    }

    public static double atan2(double y, double x) {
        // True when x is zero or too small to change y, giving ±π/2 by the sign of y; y = 0 with x
        // = 0 yields π/2. Results always lie in -π..π.
        if (y + x == y) {
            return y >= 0.0D ? 1.5707963267948966D : -1.5707963267948966D;
        }
        double atan = y / x;
        // Negative ratios use atan(-r) = -atan(r), since atanReduce handles only r ≥ 0.
        atan = atan > 0.0D ? atanReduce(atan) : -atanReduce(-atan);
        // The ratio y/x loses the quadrant when x is negative, and shifting by π restores it: y 1,
        // x -1 first gives -π/4, then 3π/4.
        if (x < 0.0D) {
            return atan <= 0.0D ? atan + Math.PI : atan - Math.PI;
        }
        return atan;
    }
}
