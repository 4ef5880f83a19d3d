/*
 * Holds a single int type code, which is set in the constructor and never changed afterwards.
 */
package com.fenbetor.egodrug.purchaser.state;

public class TypeHolder {
    public int getType() {
        return type;
    }

    private int type;

    public TypeHolder(int type) {

        this.type = type;
    }
}
