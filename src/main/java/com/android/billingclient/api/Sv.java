/*
 * Holds a type string and a string list, assembled through the builder from SD(): set both with
 * the gI overloads, then call gI().
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Sv {
    private String gI;
    private List<String> iE;

    public static class gI {
        private String gI;
        private List<String> iE;

        private gI() { }

        public gI gI(String type) {
            this.gI = type;
            return this;
        }

        public gI gI(List<String> skuList) {
            this.iE = skuList;
            return this;
        }

        public Sv gI() {
            Sv productQueryParams = new Sv();
            productQueryParams.gI = gI;
            // Copying detaches the result from the caller's list; an unset list throws
            // NullPointerException here.
            productQueryParams.iE = new ArrayList<>(iE);
            return productQueryParams;
        }
    }

    public static gI SD() {
        return new gI();
    }

    public String gI() {
        return gI;
    }

    public List<String> iE() {
        return iE;
    }
}
