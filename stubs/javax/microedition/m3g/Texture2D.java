// Stand-in for JSR 184 (Mobile 3D Graphics) Texture2D: keeps nothing (the renderer is not
// rebuilt).
package javax.microedition.m3g;

public class Texture2D extends Object3D {

    public Texture2D(Image2D image) {
    }
}
