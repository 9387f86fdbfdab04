// The start, the host's part and no more: it starts the template server stand-in on 127.0.0.1,
// launches the app's main screen under Robolectric (the app's host here) with the JVM's proxy
// settings pointing at that server, and writes a PNG screenshot of the screen.
// Run: mvn -q test -Dtest=StartApp
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.callelix.videomasterstatusmakermusicvideo.ALSHDVLPR_MVSTATUS_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import templateserver.TemplateServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * 360x640 dp at xhdpi (2 px per dp) gives a 720x1280 screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The template server is stopped in finally even if drawing fails.
        TemplateServer server = TemplateServer.start(TemplateServer.CATALOGUE);
        try {
            ALSHDVLPR_MVSTATUS_MainActivity activity = Robolectric.buildActivity(ALSHDVLPR_MVSTATUS_MainActivity.class).setup().visible().get();
            // Runs posted work so the screen is complete before it is drawn.
            shadowOf(getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // The decor view has a size only because visible() laid it out.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/main.png").getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot of the main screen: " + png);
        } finally {
            server.stop();
        }
    }
}
