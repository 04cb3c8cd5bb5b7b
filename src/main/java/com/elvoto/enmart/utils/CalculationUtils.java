package com.elvoto.enmart.utils;

/**
 * Price sums shared by the product, cart and review screens.
 */
public class CalculationUtils {

    /**
     * The price less the discount percentage, rounded to a whole number: 200 at 10 gives 180.
     */
    public int calculateDiscount(float price, float discount) {
        return Math.round(price - price * discount / 100);
    }
}
