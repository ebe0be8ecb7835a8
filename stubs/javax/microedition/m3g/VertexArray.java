// Stand-in for JSR 184 (Mobile 3D Graphics) VertexArray: keeps nothing (the renderer is not
// rebuilt).
package javax.microedition.m3g;

public class VertexArray extends Object3D {

    public VertexArray(int numVertices, int numComponents, int componentSize) {
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
    }

    public void set(int firstVertex, int numVertices, short[] values) {
    }
}
