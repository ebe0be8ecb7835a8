// Stand-in for JSR 184 (Mobile 3D Graphics) VertexBuffer: keeps nothing (the renderer is not
// rebuilt).
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {

    public void setPositions(VertexArray positions, float scale, float[] bias) {
    }

    public void setColors(VertexArray colors) {
    }

    public void setDefaultColor(int ARGB) {
    }
}
