/*
 * Stand-in for the card form library (com.craftman.cardform), which no registry serves.
 * Only the members the app calls. Receives the card when the Pay button is tapped.
 */
package com.craftman.cardform;

public interface OnPayBtnClickListner {
    void onClick(Card card);
}
