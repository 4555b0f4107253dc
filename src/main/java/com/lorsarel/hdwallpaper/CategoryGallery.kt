/*
 * Shows every image URL stored under wallpapers/<category> in a three-column grid, the category
 * key coming from the "name" extra. onCreate reads that key, registers the listener through
 * loadImages and then wraps the shared imgList in the adapter. Each onDataChange rebuilds and
 * shuffles the list and redraws the grid. Tapping an image opens FullImages with the list, the
 * tapped position and the category, and closes this screen. onDestroy removes the listener, and
 * both back paths start MainActivity.
 */
package com.lorsarel.hdwallpaper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.facebook.ads.AdView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_category_gallery.*
import java.util.Collections

class CategoryGallery : AppCompatActivity() {
    /**
     * The adapter shares this list object, so onDataChange refills it in place.
     */
    var imgList=ArrayList<String>()
    var mRef: DatabaseReference? = null
    var categoryName: String? =null
    var adapter: CategoryImagesAdapter?=null
    var adView: AdView? = null
    var listener: ValueEventListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_gallery)
        mRef=FirebaseDatabase.getInstance().reference
        categoryName=intent.extras!!.getString("name")

        loadImages()


        adapter=CategoryImagesAdapter(this,imgList)

        rvGallery.adapter=adapter

        rvGallery.layoutManager=GridLayoutManager(this,3)
    }

    override fun onDestroy() {
        // Rebuilds the same path from categoryName to remove the listener registered in
        // loadImages.
        mRef!!.child("wallpapers").child(categoryName!!).removeEventListener(listener!!)
        super.onDestroy()
    }


    fun loadImages(){
        // categoryName comes from the "name" extra and is a child key under "wallpapers", so a
        // missing extra fails at the !! here or in onCreate.
        listener=mRef!!.child("wallpapers").child(categoryName!!).addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(this@CategoryGallery, error.message, Toast.LENGTH_LONG).show()
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // Each callback carries the full category subtree, so the list is replaced rather
                // than appended to.
                imgList.clear()
                // Each image node keeps its URL under "i"
                val map=snapshot.value as? HashMap<String,Any> ?: HashMap()
                for (image in map.keys){
                    val imageInfo=map[image] as? HashMap<String,Any> ?: continue
                    val photoLink=imageInfo["i"] as? String ?: continue
                    imgList.add(photoLink)
                }

                // Shuffled on each update, so the positions later handed to FullImages index this
                // shuffled order.
                Collections.shuffle(imgList)
                adapter!!.notifyDataSetChanged()
            }

        })
    }
    inner class CategoryImagesAdapter(val context: Context,val imgList:ArrayList<String>): RecyclerView.Adapter<CategoryImagesAdapter.Viewholder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
            return Viewholder(LayoutInflater.from(parent.context).inflate(R.layout.img_card,parent,false))
        }

        override fun getItemCount(): Int {
            return imgList.size
        }

        override fun onBindViewHolder(holder: Viewholder, position: Int) {
            Glide.with(context).load(imgList[position]).into(holder.img)
            holder.img.setOnClickListener {
                val intent=Intent(context,FullImages::class.java)
                // The whole list goes in its current order; tapping b in [a, b, c] sends position
                // 1.
                intent.putExtra("imgList",imgList)
                intent.putExtra("position",position)
                intent.putExtra("from",categoryName)

                context.startActivity(intent)
                // Finishing removes the gallery from the back stack and leads to onDestroy, which
                // detaches the listener.
                finish()

            }
        }


        inner class Viewholder(itemView: View): RecyclerView.ViewHolder(itemView){
            var img:ImageView =itemView.findViewById(R.id.img)
        }

    }

    override fun onBackPressed() {
        // super.onBackPressed finishes this activity, and a MainActivity is then started
        // explicitly.
        super.onBackPressed()
        startActivity(Intent(this,MainActivity::class.java))
        finish()
    }

    /**
     * The View parameter gives this method the signature an XML onClick handler requires.
     */
    fun back(view: View) {
        startActivity(Intent(this,MainActivity::class.java))
        finish()
    }
}
