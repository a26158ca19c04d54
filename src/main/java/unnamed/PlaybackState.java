/*
 * Holds the video path and the current, start and end positions of the player. Until set, the path
 * is null and every time is 0, so a caller cannot tell an unset range from one that starts at 0.
 */
package unnamed;

/**
 * The chosen range and playback position, in milliseconds, kept across a configuration change.
 */
public class PlaybackState {
    private String videoPath;
    private int currentPosition;
    private int startTime;
    private int endTime;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
