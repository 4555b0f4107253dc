/*
 * Drives the app through its screens on the data that load writes before each test, checking what
 * the home grid, the category list and a category's gallery show and where taps lead. Writes
 * through at() change the database while screens are open; each change reaches the screens only
 * after idle() runs the main looper, so every assertion on a list follows an idle(). The last two
 * tests check that entries not shaped like an image are left out, and that screens no longer shown
 * stop taking in data.
 */
package com.lorsarel.hdwallpaper;

import static com.lorsarel.hdwallpaper.Wallpapers.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    @Before
    public void setUp() {
        // Each test starts from the same six images: two category covers plus two images in each
        // category, so the counts below start at 6 for the home grid, 2 for categories and 2 per
        // gallery.
        load();
    }

    @Test
    public void startsOnTheHomeGridAndSwitchesScreens() {
        MainActivity main = launch();
        assertNotNull(((RecyclerView) main.findViewById(R.id.rvImg)).getAdapter());
        click(main, R.id.btnCategories);
        // The categories screen replaces the home fragment in the container rather than stacking
        // on it, so the home grid's view is gone.
        assertNull(main.findViewById(R.id.rvImg));
        assertNotNull(((RecyclerView) main.findViewById(R.id.rvCategory)).getAdapter());
        click(main, R.id.btnHome);
        assertNotNull(main.findViewById(R.id.rvImg));
    }

    @Test
    public void homeGridListsEveryImageOnceInThreeColumns() {
        RecyclerView grid = launch().findViewById(R.id.rvImg);
        // The home grid holds the category covers as well as each category's images; comparing as
        // sets ignores their order, and the count of 6 rules out duplicates.
        assertEquals(Set.of(url(NATURE), url(CITY), url(LEAF), RIVER, url(TOWER), url(BRIDGE)),
                new HashSet<>(((HomeFragment.Adapter) grid.getAdapter()).getImgList()));
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void categoriesShowNameAndCoverAndOpenTheirGallery() throws Exception {
        MainActivity main = launch();
        click(main, R.id.btnCategories);
        RecyclerView list = main.findViewById(R.id.rvCategory);
        // One column: the category list is a grid of span 1.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(2, list.getAdapter().getItemCount());
        Map<String, Integer> covers = new HashMap<>();
        // Covers are collected by name rather than by position, because the order of the
        // categories is not fixed.
        for (int i = 0; i < 2; i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            covers.put(((TextView) item.findViewById(R.id.tvName)).getText().toString(), shown(item.findViewById(R.id.ivCategory)));
        }
        assertEquals(Map.of("Nature", NATURE, "City", CITY), covers);
        // Whichever category sits at position 1, tapping its cover must open the gallery named
        // after it.
        View item = list.findViewHolderForAdapterPosition(1).itemView;
        item.findViewById(R.id.ivCategory).performClick();
        assertEquals(((TextView) item.findViewById(R.id.tvName)).getText().toString(),
                follow(CategoryGallery.class).getIntent().getStringExtra("name"));
    }

    @Test
    public void galleryListsItsCategoryAndGoesBackToTheStart() {
        CategoryGallery gallery = gallery("City");
        RecyclerView grid = gallery.findViewById(R.id.rvGallery);
        assertEquals(Set.of(url(TOWER), url(BRIDGE)), new HashSet<>(gallery.getImgList()));
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        click(gallery, R.id.btnBack);
        assertTrue(gallery.isFinishing());
        // The back button finishes the gallery and starts the main screen anew; follow asserts
        // that class.
        follow(MainActivity.class);

        gallery = gallery("City");
        // The system back key does the same as the on-screen button.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        follow(MainActivity.class);
    }

    @Test
    public void openListsFollowTheData() {
        MainActivity main = launch();
        // A new image under City shows up in the open home grid: 6 + 1 = 7.
        at("City", "tram").setValue(image(url(Color.CYAN)));
        idle();
        assertEquals(7, count(main, R.id.rvImg));
        click(main, R.id.btnCategories);
        at("categories", "Sea").setValue(image(url(Color.CYAN)));
        idle();
        assertEquals(3, count(main, R.id.rvCategory));

        CategoryGallery gallery = gallery("City");
        // Removing tower leaves bridge plus the tram image added at the top of this test, so the
        // gallery still holds 2.
        at("City", "tower").setValue(null);
        idle();
        assertEquals(Set.of(url(BRIDGE), url(Color.CYAN)), new HashSet<>(gallery.getImgList()));
        assertEquals(2, count(gallery, R.id.rvGallery));
    }

    @Test
    public void listsSkipOddEntriesAndEmptyNodes() {
        MainActivity categories = launch();
        click(categories, R.id.btnCategories);
        CategoryGallery gallery = gallery("City");
        MainActivity home = launch();
        // A plain string where an image node belongs, and a category node without the i key, are
        // both skipped, so the counts stay 6, 2 and 2.
        at("City", "odd").setValue("x");
        at("categories", "odd").setValue(Map.of("x", 1));
        idle();
        assertEquals(List.of(6, 2, 2), List.of(count(home, R.id.rvImg), count(categories, R.id.rvCategory), count(gallery, R.id.rvGallery)));
        // Deleting the whole wallpapers node leaves nothing at any listened path, which all three
        // open lists must show as empty.
        FirebaseDatabase.getInstance().getReference().child("wallpapers").setValue(null);
        idle();
        assertEquals(List.of(0, 0, 0), List.of(count(home, R.id.rvImg), count(categories, R.id.rvCategory), count(gallery, R.id.rvGallery)));
    }

    @Test
    public void closedScreensStopListening() {
        MainActivity main = launch();
        // This HomeFragment is replaced by the categories fragment, and that one in turn by a new
        // HomeFragment, so both are off screen when the data changes.
        HomeFragment home = fragment(main);
        click(main, R.id.btnCategories);
        CategoriesFragment categories = fragment(main);
        click(main, R.id.btnHome);
        ActivityController<CategoryGallery> gallery = Robolectric.buildActivity(CategoryGallery.class,
                new Intent(main, CategoryGallery.class).putExtra("name", "City")).setup();
        // Lets the gallery receive its first data, the 2 City images, before it is destroyed.
        idle();
        gallery.destroy();
        at("City", "tram").setValue(image(url(Color.CYAN)));
        at("categories", "Sea").setValue(image(url(Color.CYAN)));
        idle();
        // The closed screens' lists still hold what they had before the writes.
        assertEquals(List.of(6, 2, 2), List.of(home.getImgList().size(), categories.getCategoryList().size(), gallery.get().getImgList().size()));
    }

    private static int count(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    private static DatabaseReference at(String group, String key) {
        // Every path the tests write lies under wallpapers/<group>/<key>, where group is a
        // category name or categories.
        return FirebaseDatabase.getInstance().getReference().child("wallpapers").child(group).child(key);
    }
}
