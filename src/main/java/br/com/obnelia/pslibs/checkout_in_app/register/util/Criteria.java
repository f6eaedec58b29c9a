package br.com.obnelia.pslibs.checkout_in_app.register.util;

/**
 * Auxiliary class to display some error messages about income data
 */

public class Criteria<T> {

    private final String mMessage;   // the message that describes the Criteria
    private final String mErrorMessage;   // error message to be optionally display in case of failure
    private final Evaluator<T> mComparator;  // returns true if the data meets the criteria

    public Criteria(String message, String errorMessage, Evaluator<T> comparator) {
        mMessage = message;
        mErrorMessage = errorMessage;
        mComparator = comparator;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Delegates to the evaluator. A null comparator given to the constructor only fails here, not
     * at construction.
     */
    public boolean isCriteriaMeet(T data){
        return mComparator.eval(data);
    }

    /**
     * Equality looks only at the message, so two criteria with the same message and different
     * evaluators are equal.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Criteria) && getMessage().equals(((Criteria) o).getMessage());
    }

}
