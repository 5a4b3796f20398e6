/*
 * Unit of work that TaskQueue's worker thread runs by calling execute().
 */
package app.audio;

public interface QueuedTask {
    void execute();
}
