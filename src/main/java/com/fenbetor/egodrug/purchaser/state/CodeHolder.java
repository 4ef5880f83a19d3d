/*
 * Holds a single int type code, which is set in the constructor and never changed afterwards.
 */
package com.fenbetor.egodrug.purchaser.state;

public class CodeHolder {
    public int getType() {
        return type;
    }

    private int type;

    public CodeHolder(int type) {

        this.type = type;
    }
}
