package com.lanrevan.data;

/**
 * The SDK's texts by number.
 */
public class PayText {
    public static String getText(byte id) {
        switch (id) {
        case 0:
            return "OK";
        case 6:
            return "Processing, please wait...";
        case 10:
            return "Checking the order, please wait %s seconds...";
        case 24:
            return "Payment cancelled";
        case 33:
            return "Please enter the card number";
        case 61:
            return "Your bank payment is waiting; finish it at";
        case 63:
            return "Please enter the serial number";
        case 71:
            return "Payment successful";
        case 72:
            return "Payment in progress";
        case 73:
            return "Payment failed";
        case 93:
            return "Where is my card number?";
        case 94:
            return "The card number is printed under the scratch strip of your card.";
        case 95:
            return "Amount";
        case 96:
            return "Channel";
        default:
            return "";
        }
    }

    public static String formatText(byte id, Object[] args) {
        return String.format(getText(id), args);
    }
}
