// Stand-in for JSR 184 (Mobile 3D Graphics) Image2D: keeps nothing (no pixels are converted).
package javax.microedition.m3g;

public class Image2D extends Object3D {

    public static final int RGB = 99;
    public static final int RGBA = 100;

    public Image2D(int format, Object image) {
    }
}
