package core.app.mvp.http;

import java.util.function.Consumer;

/**
 * Starts the call a presenter's request object stands for.
 */
public class RequestHelper<R> {

    private final Consumer<R> _dispatcher;

    public RequestHelper(Consumer<R> dispatcher) {
        _dispatcher = dispatcher;
    }

    public void request(R subscriber) {
        _dispatcher.accept(subscriber);
    }
}
