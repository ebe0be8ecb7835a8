// Stand-in for JSR 184 (Mobile 3D Graphics) Appearance: keeps nothing (the renderer is not
// rebuilt).
package javax.microedition.m3g;

public class Appearance extends Object3D {

    public void setTexture(int index, Texture2D texture) {
    }

    public void setPolygonMode(PolygonMode polygonMode) {
    }
}
