/*
 * Contract between the transactions screen and its presenter: one load request, answered by a
 * list, an empty result, an invalid token or a failure.
 */
package com.veldaria.android.activity.transactions;

import com.veldaria.android.unit.Transaction;

import java.util.List;

public interface TransactionsInteractor {

    interface View {
        void setTransactions(List<Transaction> transactions);
        void onLoadTransactions_Failed();
        void onLoadTransactions_NoItem();
        void onLoadTransactions_TokenInvalid();
    }

    interface Presenter {
        void LoadTransactions();
    }

}
