// Stand-in for JSR 184 (Mobile 3D Graphics) Texture2D: keeps its image; like JSR 184 it refuses
// an image whose width or height is not a power of two.
package javax.microedition.m3g;

public class Texture2D extends Object3D {

    private Image2D image;

    public Texture2D(Image2D image) {
        int w = image.getWidth();
        int h = image.getHeight();
        if ((w & (w - 1)) != 0 || (h & (h - 1)) != 0) {
            throw new IllegalArgumentException("texture size not a power of two");
        }
        this.image = image;
    }
}
