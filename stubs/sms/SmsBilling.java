package sms;

/**
 * Stand-in for the SMS billing service, which is not rebuilt here: it sends no message and
 * answers unpaid, always, so nothing is ever granted.
 */
public final class SmsBilling {
    /** Asks to pay for one SMS-Intro entry; true only once paid. */
    public static boolean pay(String entry) {
        return false;
    }
}
