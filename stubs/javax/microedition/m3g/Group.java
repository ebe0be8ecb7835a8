// Stand-in for JSR 184 (Mobile 3D Graphics) Group: a list of child nodes, empty since nothing adds any.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    private Vector children = new Vector();

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }
}
