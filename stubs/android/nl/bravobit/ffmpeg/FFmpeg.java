// Stand-in for the FFmpeg library (not served by any registry here): it hands the very argument
// list to the machine's own ffmpeg binary and reports to the handler as an AsyncTask delivers:
// onStart on the calling thread, then each output line, the result and onFinish on the main thread.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;

    /**
     * The context is ignored here, while the library uses it to reach the ffmpeg binary it ships
     * inside the app.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Says whether the ffmpeg binary runs on this machine.
     */
    public boolean isSupported() {
        // Runs the host's ffmpeg with -version, whereas the library checks the device's processor
        // type and its bundled binary.
        try {
            Process process = new ProcessBuilder(BINARY, "-version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /**
     * Returns nothing, unlike the library, whose execute hands back a task that can stop the run.
     */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        new ExecuteTask(cmd, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class ExecuteTask extends AsyncTask<Void, String, Boolean> {
        private final String[] cmd;
        private final ExecuteBinaryResponseHandler handler;
        private final StringBuilder output = new StringBuilder();

        ExecuteTask(String[] cmd, ExecuteBinaryResponseHandler handler) {
            this.cmd = cmd;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            handler.onStart();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            List<String> command = new ArrayList<>();
            command.add(BINARY);
            command.addAll(Arrays.asList(cmd));
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                process.getOutputStream().close();
                Reader reader = new InputStreamReader(process.getInputStream());
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c == '\r' || c == '\n') {
                        publishLine(line);
                    } else {
                        line.append((char) c);
                    }
                }
                publishLine(line);
                return process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e).append('\n');
                return false;
            }
        }

        private void publishLine(StringBuilder line) {
            if (line.length() > 0) {
                output.append(line).append('\n');
                publishProgress(line.toString());
                line.setLength(0);
            }
        }

        @Override
        protected void onProgressUpdate(String... lines) {
            handler.onProgress(lines[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                handler.onSuccess(output.toString());
            } else {
                handler.onFailure(output.toString());
            }
            handler.onFinish();
        }
    }
}
