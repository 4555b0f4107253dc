package com.lorsarel.hdwallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.database.FirebaseDatabase;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test data, and the app driven as a person would: from the launcher, by taps. */
final class Wallpapers {
    /**
     * Distinct colours, so the pixel that shown() reads tells which image is drawn.
     */
    static final int NATURE = Color.RED, CITY = Color.BLUE, LEAF = Color.GREEN, TOWER = Color.YELLOW, BRIDGE = Color.MAGENTA;
    /** The one image over HTTP, which DownloadManager accepts. */
    static final String RIVER = "http://127.0.0.1:9/nature/river.png";

    /** Categories Nature (leaf, river) and City (tower, bridge), each with a cover. */
    static void load() {
        FirebaseDatabase.getInstance().getReference().setValue(Map.of("wallpapers", Map.of(
                "categories", Map.of("Nature", image(url(NATURE)), "City", image(url(CITY))),
                "Nature", Map.of("leaf", image(url(LEAF)), "river", image(RIVER)),
                "City", Map.of("tower", image(url(TOWER)), "bridge", image(url(BRIDGE))))));
    }

    static Map<String, Object> image(String url) {
        // Each image node holds its URL under the key i.
        return Map.of("i", url);
    }

    /** A solid PNG of that colour as a data: URL, which Glide decodes without a network. */
    static String url(int color) {
        // 4 by 4 pixels of one colour, so pixel (0, 0) gives that colour back.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps line breaks out of the URL.
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    static void idle() {
        // Runs main-looper work posted within the next 400 ms, such as database callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Starting from the launch intent also checks that the manifest makes MainActivity the
        // launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** Starts the screen that the app last asked for, which must be of that class. */
    static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so its extras reach the new screen.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Scrolls to that item of the list and taps its view. */
    static void tap(RecyclerView list, List<?> items, Object item, int view) {
        // View holders exist only for laid-out items, so scroll first. An item that is not in the
        // list gives index -1 and fails here.
        list.scrollToPosition(items.indexOf(item));
        idle();
        list.findViewHolderForAdapterPosition(items.indexOf(item)).itemView.findViewById(view).performClick();
        idle();
    }

    static <T> T fragment(MainActivity main) {
        // Unchecked cast: a fragment of another type throws ClassCastException where the caller
        // uses it.
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The gallery that a tap on that category's cover opens. */
    static CategoryGallery gallery(String name) {
        MainActivity main = launch();
        click(main, R.id.btnCategories);
        List<CategoryInfo> categories = Wallpapers.<CategoriesFragment>fragment(main).getCategoryList();
        // A name with no category throws NoSuchElementException.
        CategoryInfo category = categories.stream().filter(it -> it.getName().equals(name)).findFirst().get();
        tap(main.findViewById(R.id.rvCategory), categories, category, R.id.ivCategory);
        return follow(CategoryGallery.class);
    }

    /** The viewer that a tap on that image in the home grid opens. */
    static FullImages viewer(String url) {
        MainActivity main = launch();
        tap(main.findViewById(R.id.rvImg), Wallpapers.<HomeFragment>fragment(main).getImgList(), url, R.id.img);
        return follow(FullImages.class);
    }

    static FullImages viewer(CategoryGallery gallery, String url) {
        tap(gallery.findViewById(R.id.rvGallery), gallery.getImgList(), url, R.id.img);
        return follow(FullImages.class);
    }

    /** The colour that Glide has drawn into the view, once it has. */
    static int shown(ImageView view) throws InterruptedException {
        // Glide loads off the main thread: up to 500 rounds of idling and 10 ms sleeps. If nothing
        // is drawn by then, the null drawable throws below.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
