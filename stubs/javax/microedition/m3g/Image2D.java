// Stand-in for JSR 184 (Mobile 3D Graphics) Image2D: keeps the lcdui Image's format and size
// (no pixels are converted).
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {

    public static final int RGB = 99;
    public static final int RGBA = 100;

    private int format;
    private int width;
    private int height;

    public Image2D(int format, Object image) {
        this.format = format;
        this.width = ((Image) image).getWidth();
        this.height = ((Image) image).getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
