// Stand-in for Firebase Realtime Database's Transaction: a read-modify-write of one node of the in-memory tree.
package com.google.firebase.database;

public class Transaction {
    private Transaction() {
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static final class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }

    public static Result abort() {
        return new Result(null);
    }
}
