package core.app.mvp.http;

/**
 * Sends a presenter's request object for one item id.
 */
public class Repository<R> {

    public interface Sender<R> {
        void send(R request, int id);
    }

    private final Sender<R> _sender;

    public Repository(Sender<R> sender) {
        _sender = sender;
    }

    public void send(R request, int id) {
        _sender.send(request, id);
    }
}
