/*
 * Receives a request's outcome: exactly one of onSuccess or onError per request.
 */
package app.account;

import app.api.ApiError;

public abstract class ApiCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ApiError error);
}
