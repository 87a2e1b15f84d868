/*
 * Supplies PrinterWriter with the wide paper's fixed line sizes, each 1.5 times the 58mm ones;
 * arguments pass through unchanged.
 */
package com.obsalin.printutil;

/**
 * 80mm paper: 48 characters or 576 dots a line.
 */
public class PrinterWriter80mm extends PrinterWriter {

    public PrinterWriter80mm(int parting, int width) {
        super(parting, width);
    }

    @Override
    protected int getLineWidth() {
        return 48;
    }

    @Override
    protected int getDotWidth() {
        return 576;
    }
}
