/*
 * Shows every wallpaper URL from the Firebase Realtime Database in a shuffled three-column grid
 * and opens FullImages at the tapped image. A live value listener refills imgList, which the
 * adapter holds by reference, and then asks the grid to redraw. The reference and listener are
 * kept so that onDestroyView can detach that same listener.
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

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.startapp.android.publish.adsCommon.StartAppAd

import kotlinx.android.synthetic.main.fragment_main.view.*

class HomeFragment : Fragment() {
    // The adapter shares this list by reference, so refilling it here changes what the grid shows
    // once notifyDataSetChanged runs.
    var imgList = ArrayList<String>()
    var mRef: DatabaseReference? = null
    var adapter: Adapter? = null
    // Kept because only this exact listener object can be removed from the node.
    var listener: ValueEventListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        loadImages()
        adapter = Adapter(context, imgList)
        view.rvImg.adapter = adapter
        view.rvImg.layoutManager = GridLayoutManager(context, 3)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        StartAppAd.showAd(context)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        // Stops updates from reaching this list and adapter once the view is gone; onCreateView
        // sets both fields, so the !! holds for any created view.
        mRef!!.child("wallpapers").removeEventListener(listener!!)
        super.onDestroyView()
    }

    // Keeps listening for changes until the view is destroyed, so every update under "wallpapers"
    // rebuilds the whole list.
    fun loadImages() {
        // The fragment instance can outlive its view, so the list is emptied before a new listener
        // fills it.
        imgList.clear()
        mRef = FirebaseDatabase.getInstance().reference
        listener = mRef!!.child("wallpapers")
            .addValueEventListener(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                }

                // Expects wallpapers → group → entry → "i" = image URL. Entries of any other shape
                // are skipped, and an empty node gives an empty list.
                override fun onDataChange(snapshot: DataSnapshot) {
                    imgList.clear()
                    val detail = snapshot.value as? HashMap<String, Any> ?: HashMap()
                    for (item in detail.keys) {
                        // Example: wallpapers/a/x/i = "u1" and wallpapers/a/y/i = "u2" add u1 and
                        // u2, while a value under wallpapers/b that is plain text is skipped.
                        val group = detail[item] as? HashMap<String, Any> ?: continue
                        for (item1 in group.keys) {
                            val entry = group[item1] as? HashMap<String, Any> ?: continue
                            val link = entry["i"] as? String ?: continue
                            imgList.add(link)
                        }
                        // The shuffle runs once per group over everything gathered so far, so the
                        // order is random and changes with every update.
                        imgList.shuffle()

                    }
                    // The list is rebuilt rather than edited, so the whole grid is redrawn.
                    adapter!!.notifyDataSetChanged()
                }
            })
    }

    inner class Adapter(val context: Context?, val imgList: ArrayList<String>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == ad) {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.strart_app_rectangle_card, parent, false)
                return Holder(view)
            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.img_card, parent, false)
                return Holder(view)
            }
        }

        override fun getItemCount(): Int {
            return imgList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) == con) {
                Glide.with(context!!).load(imgList[position])
                    .into((holder as Holder).img)
                holder.img.setOnClickListener {
                    val intent = Intent(context, FullImages::class.java)
                    intent.putExtra("imgList", imgList)
                    // The index is captured at bind time and opens FullImages at the same entry of
                    // the full list.
                    intent.putExtra("position", position)
                    intent.putExtra("from", "home")
                    startActivity(intent)
                }
            } else if (getItemViewType(position) == fAd) {
            }
        }

        /**
         * Every position is reported as a content cell, so each holder is a Holder bound to an
         * image.
         */
        override fun getItemViewType(position: Int): Int {
            return con
        }


        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var img = itemView.findViewById<ImageView>(R.id.img)
        }

        inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }
    }

    companion object {
        const val ad = 0
        const val fAd = 1
        const val con = 2
    }


}
