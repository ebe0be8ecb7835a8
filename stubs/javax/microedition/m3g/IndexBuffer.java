// Stand-in for JSR 184 (Mobile 3D Graphics) IndexBuffer: the abstract base of TriangleStripArray.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
}
