package core.app.mvp.http;

import java.util.function.Consumer;

/**
 * Takes a presenter's request object and starts its call (the dispatch is the presenter's).
 */
public class RequestQueue<R> {

    private final Consumer<R> _dispatcher;

    public RequestQueue(Consumer<R> dispatcher) {
        _dispatcher = dispatcher;
    }

    public void add(R request) {
        _dispatcher.accept(request);
    }
}
