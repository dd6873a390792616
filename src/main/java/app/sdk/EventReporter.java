/*
 * Collects JSON-serializable events in a queue and sends them in batches from a background thread.
 * start() builds the reporter and launches its worker, and enqueue adds items under the queue's
 * lock. Every 30 seconds the worker drains everything queued into one JSONArray and sends it as
 * the "data" parameter of a customer-event request. When a wake-up finds the queue empty, the
 * worker clears running and exits, and isStopped reports this.
 */
package app.sdk;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

/**
 * 事件上报线程实现，定时上报并且异步
 */
public class EventReporter {

    /**
     * 事件队列
     */
    private LinkedBlockingQueue<JsonSerializable> queue = new LinkedBlockingQueue<>();

    /**
     * 上报的工作的Thread实例
     */
    private Thread worker;

    /**
     * 是否正在运行
     */
    private boolean running = false;

    private EventReporter() {
        worker = createWorker();
    }

    public static EventReporter start() {
        EventReporter reporter = new EventReporter();
        // The constructor is private and only creates the worker, so start() is the way to obtain
        // a reporter whose thread is running.
        reporter.worker.start();
        return reporter;
    }

    /**
     * 添加事件
     *
     * @param item 待上报的事件
     */
    public void enqueue(JsonSerializable item) {
        if (queue == null) {
            queue = new LinkedBlockingQueue<>();
        }

        // 同步块
        synchronized (queue) {
            // The queue has the default capacity of Integer.MAX_VALUE, so offer succeeds. The
            // shared lock keeps items from being added while the worker drains.
            queue.offer(item);
        }
    }

    /**
     * This is also true in the short gap before the worker thread first sets running.
     */
    public boolean isStopped() {
        return !running;
    }

    public Thread createWorker() {
        return new Thread() {
            @Override
            public void run() {
                // 每隔30秒上报一次，队列为空时停止
                running = true;
                while (running) {
                    try {
                        // An interrupt only cuts the sleep short, and the queue check still
                        // follows.
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                    }
                    synchronized (queue) {
                        if (queue != null && queue.size() > 0) {
                            JSONArray dataArray = new JSONArray();
                            // poll returns null once the queue is empty, which ends the drain. For
                            // example, three queued items give a three-element array.
                            while (true) {
                                JsonSerializable item = queue.poll();
                                if (item != null) {
                                    dataArray.put(item.toJson());
                                } else {
                                    break;
                                }
                            }
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("data", dataArray.toString());
                            ApiRequestFactory.trackCustomerEvent("cdn", params).start();
                        } else {
                            // If nothing is queued at wake-up, the loop ends and the thread
                            // finishes.
                            running = false;
                        }
                    }
                }
            }
        };
    }
}
