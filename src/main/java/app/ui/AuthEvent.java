/*
 * Shared singleton whose emit casts each incoming value to SessionRevokeReason, converts it to a
 * string and returns Unit.INSTANCE; a value of another type throws ClassCastException.
 */
package app.ui;

import com.landevia.todo.auth.SessionRevokeReason;

import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AuthEvent implements w5.c_2 {

    public static final AuthEvent instance = new AuthEvent();

    @Override
    public final Object emit(Object reason, Continuation continuation) {
        Objects.toString((SessionRevokeReason) reason);
        return Unit.INSTANCE;
    }
}
