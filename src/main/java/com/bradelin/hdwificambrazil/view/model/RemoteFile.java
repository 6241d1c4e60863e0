/*
 * Holds a start and end value pair and a type, given as an int or as a string depending on the
 * constructor; the field not given keeps its default, 0 or null.
 */
package com.bradelin.hdwificambrazil.view.model;

public class RemoteFile {
    private long endT;
    private long startT;
    private int type;
    public String recordType;
    public RemoteFile(long startT, long endT) {
        this.startT = startT;
        this.endT = endT;
    }

    public RemoteFile(long startT, long endT, int type) {
        this.startT = startT;
        this.endT = endT;
        this.type = type;
    }
    /**
     * The string goes to recordType, which has no getter or setter; type stays 0.
     */
    public RemoteFile(long startT, long endT,String type) {
        this.startT = startT;
        this.endT = endT;
        this.recordType = type;
    }

    public long getEndT() {
        return this.endT;
    }

    public long getStartT() {
        return this.startT;
    }

    public int getType() {
        return this.type;
    }

    public void setEndT(long endT) {
        this.endT = endT;
    }

    public void setStartT(long startT) {
        this.startT = startT;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Only the two times are printed; neither type appears.
        return "RemoteFile{startT=" + this.startT + ", endT=" + this.endT + '}';
    }
}
