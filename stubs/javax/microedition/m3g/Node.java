// Stand-in for JSR 184 (Mobile 3D Graphics) Node: keeps nothing (the renderer is not rebuilt).
package javax.microedition.m3g;

public abstract class Node extends Object3D {

    public void setRenderingEnable(boolean enable) {
    }
}
