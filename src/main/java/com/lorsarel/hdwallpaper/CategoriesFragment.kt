/*
 * Shows the categories stored under wallpapers/categories in Firebase as a one-column list of
 * cover images with names. onCreateView takes the database root, registers the listener through
 * loadCategories and then wraps the shared categoryList in a CategoryAdapter. Each onDataChange
 * rebuilds that same list, shuffles it and tells the adapter to redraw. Tapping a cover opens
 * CategoryGallery with the category key as the "name" extra, and onDestroyView removes the
 * listener that loadCategories stored.
 */
package com.lorsarel.hdwallpaper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.ads.InterstitialAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.fragment_categories.view.*
import java.util.Collections

class CategoriesFragment: Fragment() {

    /**
     * The adapter holds this same list object, so refilling it in onDataChange changes the
     * adapter's data without a new adapter, though notifyDataSetChanged must still follow.
     */
    var categoryList = ArrayList<CategoryInfo>()
    var mRef: DatabaseReference? = null
    var adapter: CategoryAdapter? = null
    var mInterstitialAd:InterstitialAd? = null
    /**
     * Kept so onDestroyView can remove exactly the instance that addValueEventListener registered.
     */
    var listener: ValueEventListener? = null


    /**
     * View type codes that onBindViewHolder compares against getItemViewType.
     */
    companion object{
        const val ad = 1
        const val cat = 0
        const val fAd = 2
        const val fAd2 = 3
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v= inflater.inflate(R.layout.fragment_categories, container, false)
        mRef= FirebaseDatabase.getInstance().reference
        loadCategories()
        // onDataChange dereferences adapter with !!, so it must be assigned here before the first
        // database callback reaches the fragment.
        adapter= CategoryAdapter(context!!,categoryList)
        v.rvCategory.adapter=adapter
        // A span count of 1 gives a single column.
        v.rvCategory.layoutManager= GridLayoutManager(context,1)

        return v
    }

    override fun onDestroyView() {
        // The path must match the one in loadCategories, and listener!! needs loadCategories to
        // have run in onCreateView.
        mRef!!.child("wallpapers").child("categories").removeEventListener(listener!!)
        super.onDestroyView()
    }

    fun loadCategories(){
        listener=mRef!!.child("wallpapers").child("categories").addValueEventListener(object : ValueEventListener {

            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // Every callback carries the whole categories subtree, so the list is emptied
                // first to replace its contents rather than append duplicates.
                categoryList.clear()
                // Each category node keeps its cover image URL under "i"
                val map=snapshot.value as? HashMap<String,Any> ?: HashMap()
                for(cur in map.keys){

                        // Entries that are not maps or lack a string "i" are skipped; for {Nature:
                        // {i: url}, Cars: "x"} only Nature is added, with its key as the name.
                        val catinfo=map[cur] as? HashMap<String,Any> ?: continue
                        val categoryImg=catinfo["i"] as? String ?: continue
                        categoryList.add(CategoryInfo(categoryImg,cur))
                    }

                // The shuffle runs on every update, so the order changes each time the data
                // changes.
                Collections.shuffle(categoryList)
                adapter!!.notifyDataSetChanged()
            }

        })
    }
    inner class CategoryAdapter(val context: Context, val catList:ArrayList<CategoryInfo>): RecyclerView.Adapter<RecyclerView.ViewHolder>(){


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return CategoryHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.category_image_card, parent, false)
            )
        }

        override fun getItemCount(): Int {
                return catList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // getItemViewType always returns cat, so only the cat branch runs and every
                    // holder is a CategoryHolder.
                    when(getItemViewType(position)){
                        cat ->{
                            val h=holder as CategoryHolder
                            // Reads the fragment's categoryList, which is the same object as
                            // catList.
                            h.tvName.text= categoryList[position].name
                            Glide.with(context).load(categoryList[position].cat).into(h.img)
                            h.img.setOnClickListener {
                                val intent=Intent(context,CategoryGallery::class.java)
                                // The key passed as "name" becomes the child path CategoryGallery
                                // reads under "wallpapers".
                                intent.putExtra("name",categoryList[position].name)
                                // Being an inner class, this calls the fragment's startActivity.
                                startActivity(intent)
                            }

                        }
                    }
        }

        override fun getItemViewType(position: Int): Int {
                return cat
        }

        inner class StartAppAdHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        }
        inner class FacebookAdHolder(itemView: View): RecyclerView.ViewHolder(itemView){
            var rect_container: LinearLayout =itemView.findViewById(R.id.facebook_rect_banner_container)
        }

        /**
         * Looks up the cover image and the name label in the category_image_card layout.
         */
        inner class CategoryHolder(itemView: View): RecyclerView.ViewHolder(itemView){
            var img:ImageView=itemView.findViewById(R.id.ivCategory)
            var tvName:TextView=itemView.findViewById(R.id.tvName)
        }


    }



}
