// Stand-in for JCEF's CefCursorType: the mouse cursors a page can ask for, by id.
package org.cef.misc;

public enum CefCursorType {
    POINTER(0), CROSS(1), HAND(2), IBEAM(3), WAIT(4), HELP(5), EAST_RESIZE(6), NORTH_RESIZE(7);

    private final int id;

    CefCursorType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static CefCursorType fromId(int id) {
        for (CefCursorType t : values()) if (t.id == id) return t;
        return POINTER;
    }
}
