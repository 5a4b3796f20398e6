/*
 * Runs QueuedTasks one at a time on a single background thread, taking the most recently added
 * task first from a shared Stack. enqueue pushes under the stack's lock, wakes the worker, and
 * starts it on the first call. The worker waits on the same lock while the stack is empty and pops
 * a task when one is present. It runs each task outside the lock so that enqueue is not blocked
 * while the task executes.
 */
package app.audio;

import java.util.Stack;

public class TaskQueue {
    public static TaskQueue instance = null;

    public static final String TAG = TaskQueue.class.getSimpleName();
    private static TaskWorker worker;
    /**
     * The worker returns when this is false. It is set to true just before the thread starts.
     */
    private static boolean running = false;
    /**
     * Shared stack whose monitor guards both push and pop and carries the wait/notify signal.
     */
    private static Stack<QueuedTask> queue = null;

    // Runs queued tasks, most recently added first, waiting while the queue is empty
    public class TaskWorker extends Thread {
        protected TaskWorker() {
        }

        @Override
        public void run() {
            do {
                try {
                    if (!running) {
                        return;
                    }
                    // The size is read outside the lock, so the wait and the pop below check again
                    // for emptiness while holding it.
                    int size = TaskQueue.queue.size();
                    if (size == 0) {
                        synchronized (TaskQueue.queue) {
                            if (TaskQueue.queue.isEmpty()) {
                                // wait() releases the lock until enqueue's notifyAll wakes the
                                // thread. The loop then reads the size again.
                                TaskQueue.queue.wait();
                            }
                        }
                    } else if (size > 0) {
                        QueuedTask queuedTask = null;
                        synchronized (TaskQueue.queue) {
                            if (!TaskQueue.queue.isEmpty()) {
                                queuedTask = TaskQueue.queue.pop();
                            }
                        }
                        if (queuedTask != null) {
                            // Only InterruptedException is caught, so an unchecked exception
                            // thrown by a task ends the worker thread.
                            queuedTask.execute();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            } while (!Thread.interrupted());
        }
    }

    private TaskQueue() {
        queue = new Stack<>();
        // TaskWorker is an inner class, so it holds a reference to this TaskQueue.
        worker = new TaskWorker();
        worker.setPriority(4);

    }

    public static TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;

    }

    public void enqueue(QueuedTask queuedTask) {
        if (queue != null) {
            synchronized (queue) {
                queue.push(queuedTask);
                queue.notifyAll();
            }
            // Start is called only while the thread is NEW, so a later enqueue never starts it
            // twice. A thread that has already ended is TERMINATED and is not restarted.
            if (worker.getState()==Thread.State.NEW) {
                running = true;
                worker.start();
            }
        }
    }
}
