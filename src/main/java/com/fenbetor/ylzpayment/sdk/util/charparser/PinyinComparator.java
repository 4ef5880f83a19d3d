/*
 * Orders BankItem entries by their sort letter so that "@" entries come first, "#" entries come
 * last, and all other letters follow String.compareTo order. The Comparator method handles
 * BankItem, and a separate overload applies the same rule to Item values.
 */
package com.fenbetor.ylzpayment.sdk.util.charparser;

import com.fenbetor.ylzpayment.sdk.bean.bank.BankItem;
import com.fenbetor.ylzpayment.sdk.dto.Item;

import java.util.Comparator;

/**
 * 对bankItem的值进行排序
 */

public class PinyinComparator implements Comparator<BankItem> {
    /**
     * This is not the Comparator method, so callers must call it directly with Item values. It has
     * no equality check, so two "@" letters give -1.
     */
    public int compare(Item o1, Item o2) {
        if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

    @Override
    public int compare(BankItem o1, BankItem o2) {
        // This check runs first so that two "@" items, or two "#" items, tie at 0 instead of each
        // claiming to be smaller.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        }
        if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            // Example: "B" vs "D" gives a negative value. "@" vs "A" already returned -1 above,
            // and "#" vs "B" returned 1.
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
