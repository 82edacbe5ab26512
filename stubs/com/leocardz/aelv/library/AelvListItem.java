// Stand-in for the animated expanding list view library's item base: keeps the size and open state the cells set up. Written for this project.
package com.leocardz.aelv.library;

public class AelvListItem {

    protected int width;
    protected int height;
    protected boolean open;

    public void setUp(int width, int height, boolean open) {
        this.width = width;
        this.height = height;
        this.open = open;
    }
}
