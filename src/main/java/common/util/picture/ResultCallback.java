package common.util.picture;

import java.util.List;

/**
 * Receives the local paths of picked or shot images (see ImageClickHandler's picker methods).
 */
public interface ResultCallback {
    void onResult(List<String> paths);
}
