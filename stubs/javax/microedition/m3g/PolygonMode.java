// Stand-in for JSR 184 (Mobile 3D Graphics) PolygonMode: keeps nothing (the renderer is not
// rebuilt).
package javax.microedition.m3g;

public class PolygonMode extends Object3D {

    public static final int CULL_NONE = 162;

    public void setCulling(int mode) {
    }
}
