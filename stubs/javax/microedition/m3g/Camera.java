// Stand-in for JSR 184 (Mobile 3D Graphics) Camera: keeps its perspective values and reports them
// back (the renderer is not rebuilt).
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int GENERIC = 48;
    public static final int PERSPECTIVE = 50;

    private int projection = GENERIC;
    private float fovy;
    private float aspectRatio;
    private float near;
    private float far;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.projection = PERSPECTIVE;
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }

    public int getProjection(float[] params) {
        // Unlike JSR 184, which accepts null here, a null params array throws.
        params[0] = fovy;
        params[1] = aspectRatio;
        params[2] = near;
        params[3] = far;
        return projection;
    }
}
