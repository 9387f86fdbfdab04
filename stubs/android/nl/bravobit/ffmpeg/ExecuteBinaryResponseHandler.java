// Stand-in for the FFmpeg library's response handler (not served by any registry here): the five
// callbacks that FFmpeg.execute reports to, all empty until a caller overrides them.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
