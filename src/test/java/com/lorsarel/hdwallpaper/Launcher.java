package com.lorsarel.hdwallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test: starts MainActivity as the launcher does, on the data
 * that the system property firebase.database.json names, prints how many images the home grid
 * holds and writes a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        MainActivity main = Wallpapers.launch();
        RecyclerView grid = main.findViewById(R.id.rvImg);
        // Only laid-out children exist; waiting for each makes the picture show drawn images, not
        // blanks.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Wallpapers.shown(grid.getChildAt(i).findViewById(R.id.img));
        }
        System.out.println("Home grid: " + grid.getAdapter().getItemCount() + " images");
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream does not create folders, so target must already exist.
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
