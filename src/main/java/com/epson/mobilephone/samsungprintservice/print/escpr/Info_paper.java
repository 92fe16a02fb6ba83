/*
 * Holds a width and height fixed at construction; MediaInfo fills them with the paper size less 42
 * dots a side, or 0 x 0.
 */
package com.epson.mobilephone.samsungprintservice.print.escpr;

/**
 * A paper's bordered printable size in 360-dpi dots.
 */
public class Info_paper {
    private final int paper_width_boder;
    private final int paper_height_boder;

    public Info_paper(int paper_width_boder, int paper_height_boder) {
        this.paper_width_boder = paper_width_boder;
        this.paper_height_boder = paper_height_boder;
    }

    public int getPaper_width_boder() {
        return paper_width_boder;
    }

    public int getPaper_height_boder() {
        return paper_height_boder;
    }
}
