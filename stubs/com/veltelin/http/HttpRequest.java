// Stand-in for the maker's HTTP helper com.veltelin.http.HttpRequest (not served by any registry):
// a unit of background work. run() calls execute(), hands anything it throws to onException, and
// always ends with onFinished.
package com.veltelin.http;

public abstract class HttpRequest implements Runnable {

    @Override
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            onException(t);
        } finally {
            onFinished();
        }
    }

    protected abstract void execute() throws Throwable;

    protected void onException(Throwable e) {
    }

    protected void onFinished() {
    }
}
