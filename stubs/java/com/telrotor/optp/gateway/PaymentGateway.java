/*
 * Stand-in for the card payment gateway, a billing service that cannot be had here. It charges
 * nothing and always answers unpaid (declined). Only a test may switch it to approving, by setting
 * the package-private field `approves` from test code in this package (src/test/java) or by
 * reflection; nothing in the app sets it.
 */
package com.telrotor.optp.gateway;

/**
 * Charges a card for an order and says whether it was paid. OnlinePaymentActivity is its only
 * caller.
 */
public final class PaymentGateway {

    /**
     * False: every charge is declined. Tests alone set it to true to take the paid path.
     */
    static boolean approves;

    private PaymentGateway() {
    }

    /**
     * The gateway's answer: paid with a transaction id, or declined with a reason.
     */
    public static final class Result {
        private final boolean paid;
        private final String declineReason;
        private final String transactionId;

        private Result(boolean paid, String declineReason, String transactionId) {
            this.paid = paid;
            this.declineReason = declineReason;
            this.transactionId = transactionId;
        }

        public boolean isPaid() {
            return paid;
        }

        /**
         * Why the charge was declined; null when paid.
         */
        public String getDeclineReason() {
            return declineReason;
        }

        /**
         * The gateway's reference for the charge; null when declined.
         */
        public String getTransactionId() {
            return transactionId;
        }
    }

    /**
     * Charges amount (whole rupees) for orderId to the given card. Answers at once, on the
     * calling thread.
     */
    public static Result charge(String orderId, long amount, String cardNumber, String expiry, String cvv) {
        if (!approves) {
            return new Result(false, "The card payment service is not available", null);
        }
        return new Result(true, null, "TXN-" + orderId);
    }
}
