/*
 * Stand-in for the card form library (com.craftman.cardform), which no registry serves.
 * Only the members the app calls. The card typed into CardForm, with a real validity check.
 */
package com.craftman.cardform;

import java.util.Calendar;

public class Card {
    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;

    public Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        // a two-digit year means 20yy
        this.expYear = expYear < 100 ? 2000 + expYear : expYear;
        this.cvc = cvc == null ? "" : cvc.trim();
    }

    public String getNumber() { return number; }

    public int getExpMonth() { return expMonth; }

    public int getExpYear() { return expYear; }

    public String getCVC() { return cvc; }

    /**
     * 13 to 19 digits passing the Luhn check, a month of 1 to 12, an expiry month not past and
     * a CVC of 3 or 4 digits.
     */
    public boolean validateCard() {
        if (!number.matches("\\d{13,19}") || !cvc.matches("\\d{3,4}")) return false;
        if (expMonth < 1 || expMonth > 12) return false;
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (expYear * 12 + expMonth < thisMonth) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
