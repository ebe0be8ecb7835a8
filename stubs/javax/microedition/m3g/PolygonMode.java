// Stand-in for JSR 184 (Mobile 3D Graphics) PolygonMode: keeps the culling mode (the renderer is
// not rebuilt).
package javax.microedition.m3g;

public class PolygonMode extends Object3D {

    public static final int CULL_BACK = 160;
    public static final int CULL_FRONT = 161;
    public static final int CULL_NONE = 162;

    private int culling = CULL_BACK;

    public PolygonMode() {
    }

    public void setCulling(int mode) {
        culling = mode;
    }
}
