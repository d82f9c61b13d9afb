/*
 * Callbacks for each chunk's success or failure, and for the end of all chunks.
 */
package app.share;

public interface ChunkListener {
    void onChunkCompleted(int chunk);
    void onChunkFailed(int chunk);
    void onAllChunksDone();
}
