// Stand-in for JSR 184 (Mobile 3D Graphics) VertexArray: stores the values it is given
// (the renderer is not rebuilt).
package javax.microedition.m3g;

public class VertexArray extends Object3D {

    private int vertexCount;
    private int componentCount;
    private byte[] bytes;
    private short[] shorts;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        vertexCount = numVertices;
        componentCount = numComponents;
        if (componentSize == 1) {
            bytes = new byte[numVertices * numComponents];
        } else {
            shorts = new short[numVertices * numComponents];
        }
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        System.arraycopy(values, 0, bytes, firstVertex * componentCount, numVertices * componentCount);
    }

    public void set(int firstVertex, int numVertices, short[] values) {
        System.arraycopy(values, 0, shorts, firstVertex * componentCount, numVertices * componentCount);
    }

    public int getVertexCount() {
        return vertexCount;
    }
}
