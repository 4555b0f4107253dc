package com.lorsarel.hdwallpaper

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * The start: two buttons above a container that shows either the home grid or the category list.
 * It opens on the home grid.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Only on a fresh start; after recreation the fragment manager restores the fragment it
        // showed, and adding one here would replace it.
        if (savedInstanceState == null) {
            show(HomeFragment())
        }
    }

    fun home(view: View) {
        show(HomeFragment())
    }

    fun categories(view: View) {
        show(CategoriesFragment())
    }

    fun show(fragment: Fragment) {
        // Replace, not add, so the container holds one screen and the other one's view is gone.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
