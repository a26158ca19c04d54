/*
 * Checks and stops an external process without blocking. exitValue serves as a completion test
 * that never waits, and destroyProcess ignores null.
 */
package unnamed;

public class ProcessHelper {

    /**
     * True once the process has exited (exitValue throws while it still runs).
     */
    public static boolean isProcessCompleted(Process process) {
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
