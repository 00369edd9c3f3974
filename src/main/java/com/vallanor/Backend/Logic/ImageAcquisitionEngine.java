/*
 * Downloads images on a fixed four-thread pool, writes each result into its target object and
 * counts completions so a caller can block until a set number arrive. Calls go init,
 * setExpectedImageCount, one acquireProductImage per image, then waitExecutorComplete. That last
 * call shuts the pool down, so each round needs init again.
 */
package com.vallanor.Backend.Logic;

import android.graphics.drawable.Drawable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageAcquisitionEngine {

    private static ImageAcquisitionEngine _instance;

    private ThreadPoolExecutor _threadPoolExecutor;

    //Number of worker threads in the pool
    private final int MAX_THREAD = 4;
    //Keeps idle threads alive for no more than 60 seconds
    private final int KEEP_ALIVE_TIME = 60;
    //Instantiates the blocking work queue
    private BlockingQueue<Runnable> _blockingQueue = new LinkedBlockingQueue<Runnable>();

    final AtomicInteger _numberOfImageAcquired = new AtomicInteger(0);
    public int _expectedImageAcquired = 0;


    public static synchronized ImageAcquisitionEngine getInstance() {

        if (_instance == null) {
            _instance = new ImageAcquisitionEngine();
        }

        return _instance;
    }

    /**
     * Resets the counter and builds a new executor on the shared queue; equal core and maximum
     * sizes fix it at four threads.
     */
    public void init() {
        _numberOfImageAcquired.set(0);
        _threadPoolExecutor = new ThreadPoolExecutor(MAX_THREAD, MAX_THREAD, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, _blockingQueue);
    }

    public void setExpectedImageCount(int expectedImageCount) {
        _expectedImageAcquired = expectedImageCount;
    }

    public void acquireProductImage(String imageLink, final ObjectWithImage product) throws ExecutionException, InterruptedException {

        ImageAcquisitionTask task = new ImageAcquisitionTask(new ImageAcquisitionTask.AsyncResponse() {
            @Override
            public boolean buildImageDone(Drawable result) {
                product.setImage(result);
                // Counts failed downloads too, where the image is null, so the wait loop can still
                // reach the expected total.
                _numberOfImageAcquired.incrementAndGet();
                return result != null;
            }
        });
        task.executeOnExecutor(_threadPoolExecutor, imageLink);
    }

    public void waitExecutorComplete() throws InterruptedException {

        // Polls every second until the counts match exactly; with 3 expected, it returns after the
        // third callback.
        while (_numberOfImageAcquired.get() != _expectedImageAcquired) {
            Thread.sleep(1000);
        }

        _threadPoolExecutor.shutdown();
    }
}
