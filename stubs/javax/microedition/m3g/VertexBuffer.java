// Stand-in for JSR 184 (Mobile 3D Graphics) VertexBuffer: keeps its arrays and default colour
// (the renderer is not rebuilt).
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {

    private VertexArray positions;
    private float positionScale = 1.0f;
    private float[] positionBias;
    private VertexArray colors;
    private VertexArray normals;
    private int defaultColor = 0xFFFFFFFF;

    public VertexBuffer() {
    }

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        this.positionScale = scale;
        this.positionBias = bias;
    }

    public void setColors(VertexArray colors) {
        this.colors = colors;
    }

    public void setNormals(VertexArray normals) {
        this.normals = normals;
    }

    public void setDefaultColor(int ARGB) {
        defaultColor = ARGB;
    }

    public int getDefaultColor() {
        return defaultColor;
    }
}
