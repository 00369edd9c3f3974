/*
 * Holds one decoded barcode's text, raw bytes, code id and length, with a deep copy made through
 * clone and a field-by-field toString.
 */
package com.symefen.codelib.decode;

import java.util.Arrays;

public class DecodeResult implements Cloneable {
    public String barcodeData;
    public byte[] byteBarcodeData;
    public int codeId;
    public int length;

    /**
     * Makes a deep copy: the String and byte array are duplicated, so changing the copy's bytes
     * leaves this object's bytes untouched. barcodeData and byteBarcodeData must both be non-null,
     * because a NullPointerException from clone is not caught here and propagates.
     */
    public DecodeResult copy() {
        DecodeResult result = null;

        try{
            result = (DecodeResult) this.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }

        if (result == null) {
            result = new DecodeResult();

            result.barcodeData = new String(barcodeData);
            result.byteBarcodeData = byteBarcodeData.clone();
            result.codeId = codeId;
            result.length = length;
        }
        return result;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone already copies the int fields; the next lines replace the shared String and
        // array references with fresh copies.
        DecodeResult result = (DecodeResult)super.clone();
        result.barcodeData = new String(this.barcodeData);
        result.byteBarcodeData = this.byteBarcodeData.clone();
        result.codeId = this.codeId;
        result.length = this.length;
        return result;
    }

    @Override
    public String toString() {
        return "DecodeResult{" +
                "barcodeData='" + barcodeData + '\'' +
                ", byteBarcodeData=" + Arrays.toString(byteBarcodeData) +
                ", codeId=" + codeId +
                ", length=" + length +
                '}';
    }
}
