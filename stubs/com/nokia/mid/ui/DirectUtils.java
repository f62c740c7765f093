// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which MicroEmulator lacks.
// Only the member the games call; the games draw through the Graphics they already hold.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static Graphics getDirectGraphics(Graphics g) {
        return g;
    }
}
