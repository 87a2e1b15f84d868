/*
 * Supplies PrinterWriter with the narrow paper's fixed line sizes; the constructor hands parting
 * and width to it unchanged.
 */
package com.obsalin.printutil;

/**
 * 58mm paper: 32 characters or 384 dots a line.
 */
public class PrinterWriter58mm extends PrinterWriter {

    public PrinterWriter58mm(int parting, int width) {
        super(parting, width);
    }

    @Override
    protected int getLineWidth() {
        return 32;
    }

    @Override
    protected int getDotWidth() {
        return 384;
    }
}
