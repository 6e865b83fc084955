package app.results;

import kotlin.Result;
import kotlin.ResultKt;

/**
 * Java access to a kotlin.Result in its raw form: the success value itself, or a
 * kotlin.Result.Failure holding the exception. Java cannot call Result.exceptionOrNull.
 */
public final class Outcome {
    /** Read by the compiled coroutine bodies before they inspect a raw result; carries no value. */
    public static final int initMarker = 0;

    private Outcome() {
    }

    /** The exception of a failure, or null for a success value (null included). */
    public static Throwable exceptionOrNull(Object raw) {
        return raw instanceof Result.Failure ? ((Result.Failure) raw).exception : null;
    }

    /** The raw form of a result: value when error is null, else a failure holding error. */
    public static Object of(Object value, Throwable error) {
        return error == null ? value : ResultKt.createFailure(error);
    }
}
