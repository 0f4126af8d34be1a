/*
 * Runs a Callable on an AsyncTask background thread and hands its outcome to a Callback on the
 * main thread. computeResult wraps either the return value or the thrown exception in a Result,
 * and deliverResult calls onSuccess or onError depending on which side is present.
 */
package com.cytaza.chime.sdk.util;

import android.os.AsyncTask;

import com.google.common.base.Optional;

import java.util.concurrent.Callable;

public class CallableTask<R> extends AsyncTask<Void, Void, CallableTask.Result<R>> {

    private Callback<R> callback;

    private Callable<R> callable;

    public CallableTask(Callable<R> callable, Callback<R> callback) {
        this.callable = callable;
        this.callback = callback;
    }

    @Override
    protected Result<R> doInBackground(Void... params) {
        return computeResult(params);
    }

    @Override
    protected void onPostExecute(Result<R> result) {
        deliverResult(result);
    }

    protected Result<R> computeResult(Void... params) {
        Result<R> result;
        try {
            // If call returns null, Optional.of throws NullPointerException inside this try, so
            // the callback gets onError with that exception instead of onSuccess(null).
            result = new Result<R>(callable.call());
        } catch (Exception e) {
            result = new Result<R>(e);
        }
        return result;
    }

    protected void deliverResult(Result<R> result) {
        if (result.value.isPresent()) {
            callback.onSuccess(result.value.get());
        } else {
            callback.onError(result.error.get());
        }
    }

    static class Result<R> {

        public final Optional<R> value;

        public final Optional<Exception> error;

        public Result(R value) {
            this.value = Optional.of(value);
            this.error = Optional.absent();
        }

        public Result(Exception error) {
            this.value = Optional.absent();
            this.error = Optional.of(error);
        }
    }

    public interface Callback<R> {

        void onSuccess(R result);

        void onError(Exception error);
    }
}
