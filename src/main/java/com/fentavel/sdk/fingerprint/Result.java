package com.fentavel.sdk.fingerprint;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of one fingerprint command: error is the module's status (0 is success, 25 when no
 * answer was taken apart); arg1 and arg2 are the command's two numbers (finger id and score, or a
 * count), data its bytes and list its finger ids.
 */
public class Result {
    public int error;
    public int arg1 = -1;
    public int arg2 = -1;
    public byte[] data = new byte[0];
    public List<Integer> list = new ArrayList<Integer>();

    public Result(int error) {
        this.error = error;
    }

    /**
     * value: the answer's bytes (byte[]) or its finger ids (a List of Integer); null for none.
     */
    @SuppressWarnings("unchecked")
    public Result(int error, Object value) {
        this.error = error;
        if (value instanceof byte[]) {
            this.data = (byte[]) value;
        } else if (value instanceof List) {
            this.list = (List<Integer>) value;
        }
    }

    public Result(int error, int arg1, int arg2, byte[] data) {
        this.error = error;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.data = data;
    }

    @Override
    public String toString() {
        return "Result{error=" + error + ", arg1=" + arg1 + ", arg2=" + arg2 + ", data="
                + (data == null ? 0 : data.length) + " bytes, list=" + list + "}";
    }
}
