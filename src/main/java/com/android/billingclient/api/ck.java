package com.android.billingclient.api;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Модель для покупки
 */
public class ck {

    private final String gI;
    private final String iE;
    private final JSONObject SD;

    /**
     * Конструктор класса модели
     *
     * @param originalJson исходные данные о транзакции в формате JSON
     * @param signature    подпись транзакции для верификации
     * @throws JSONException когда originalJson содержит неправильные json данные
     */
    public ck(String originalJson, String signature) throws JSONException {
        this.gI = originalJson;
        this.iE = signature;
        // Parsing here makes malformed JSON fail at construction; the accessors then read the
        // already-parsed object.
        SD = new JSONObject(originalJson);
    }

    /**
     * @return исходные данные о транзакции в формате JSON
     */
    public String Bt() {
        return gI;
    }

    /**
     * @return подпись транзакции для верификации
     */
    public String HV() {
        return iE;
    }

    /**
     * @return SKU данные о покупке
     */
    public String iE() {
        // optString returns an empty string, not null, when the key is absent.
        return SD.optString("productId");
    }

    /**
     * @return порядковый ID покупки
     */
    public String gI() {
        return SD.optString("orderId");
    }

    /**
     * @return токен покупки
     */
    public String SD() {
        // Prefers "token"; falls back to "purchaseToken", then to an empty string if neither
        // exists.
        return SD.optString("token", SD.optString("purchaseToken"));
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (other instanceof ck
                && TextUtils.equals(gI, ((ck) other).Bt()))
                && TextUtils.equals(iE, ((ck) other).HV());
    }

    @Override
    public int hashCode() {
        // Hashes only the JSON; objects that compare equal always have equal JSON, so they share a
        // hash.
        return gI.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + gI;
    }


    /**
     * Класс результата покупок
     */
    public static class gI {

        private int iE;
        private List<ck> gI;

        /**
         * Package-private, so only code in this package creates results.
         */
        gI(int responseCode, List<ck> purchases) {
            this.gI = purchases;
            this.iE = responseCode;
        }

        public int gI() {
            return iE;
        }

        public List<ck> iE() {
            return gI;
        }
    }
}
