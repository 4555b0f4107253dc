/*
 * Shows one image from a list of URLs full screen and lets the user swipe to its neighbours, share
 * the current URL or download it into the public Pictures folder. onCreate reads the list, the
 * start index and an origin tag from the launching intent. After that, position is the shared
 * state that the fling, share and download code all read. Touches go through a gesture detector
 * whose callbacks are this activity, and back navigation reopens the screen named by the origin
 * tag.
 */
package com.lorsarel.hdwallpaper

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.URLUtil
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GestureDetectorCompat

import com.bumptech.glide.Glide
import com.google.firebase.storage.StorageReference
import com.startapp.android.publish.adsCommon.StartAppAd

import kotlinx.android.synthetic.main.content_full_images.*

import kotlin.math.abs

class FullImages : AppCompatActivity(),
    GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    /**
     * Index into imgList of the image on screen; onFling keeps it between 0 and imgList.size - 1.
     */
    var position = 0
    var gDetector: GestureDetectorCompat? = null
    var imgUrl: String? = null
    /**
     * The X pair bounds the horizontal fling distance, in pixels, that onFling accepts as a swipe.
     */
    var MIN_SWIPE_DISTANCE_X = 100
    var MIN_SWIPE_DISTANCE_Y = 100
    var MAX_SWIPE_DISTANCE_X = 1000
    var MAX_SWIPE_DISTANCE_Y = 1000
    var storage: StorageReference? = null
    var imgList = ArrayList<String>()
    /**
     * Either "home" or a category name, read by onBackPressed to choose which screen to start.
     */
    var from = ""
    /**
     * True while a single tap has hidden imageView7 and btnShare.
     */
    var shown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_full_images)
        // GestureDetector also uses the listener as its double-tap listener when it implements
        // that interface, which is what makes onSingleTapConfirmed fire.
        this.gDetector = GestureDetectorCompat(this, this)
        // The from and imgList extras are required and throw at the !! if absent; a missing
        // position reads as 0.
        from = intent.extras!!.getString("from")!!
        imgList = intent.extras!!.getStringArrayList("imgList")!!
        position = intent.extras!!.getInt("position")
        Glide.with(this).load(imgList[position]).into(ivFull)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        gDetector!!.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // A from of "home" reopens MainActivity; any other value becomes the "name" extra of
        // CategoryGallery, and this activity then finishes.
        if (from == "home"){
            startActivity(Intent(this, MainActivity::class.java))
        } else{
            val intentToCategory = Intent(this,CategoryGallery::class.java)
            intentToCategory.putExtra("name",from)
            startActivity(intentToCategory)
        }
        finish()
    }

    fun sharePic(view: View) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // Only the URL of the current image is shared, as plain text, not the image file.
        shareIntent.putExtra(Intent.EXTRA_TEXT, imgList[position])
        shareIntent.type = "text/plain"
        startActivity(Intent.createChooser(shareIntent, "Share to:"))
    }

    fun downloadPic(view: View) {
        // If permission has to be asked first, the download starts later, in
        // onRequestPermissionsResult.
        imageView7.visibility = View.INVISIBLE
        checkPermission()
        StartAppAd.showAd(this)
        imageView7.visibility = View.VISIBLE
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun checkPermission() {

        // Below API 23 the storage permission is granted at install, so the download starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 7 is matched in onRequestPermissionsResult, which starts the download
            // once the user grants access.
            if (this.applicationContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                this.requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    7
                )
            else
                downloadPicture(imgList[position])
        } else {
            downloadPicture(imgList[position])
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first result is read, since a single permission was requested; a denial or an
        // interrupted dialog with empty results does nothing.
        if (requestCode == 7 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadPicture(imgList[position])
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @SuppressLint("WrongConstant")
    fun downloadPicture(url: String, mimeType: String? = null){
        try{
            // The guessed name serves as the notification title, the description and the file name
            // under Pictures.
            val fileName = URLUtil.guessFileName(url, null, mimeType)
            val downloadManager =
                applicationContext.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            val request = DownloadManager.Request(Uri.parse(url)).apply {
                setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                setTitle(fileName)
                setDescription(fileName)
                setVisibleInDownloadsUi(true)
                allowScanningByMediaScanner()
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName)

            }
            // enqueue returns at once; the system download service fetches the file and posts a
            // notification when it completes.
            downloadManager.enqueue(request)

        }catch(e:Exception){
            // Any failure while building or queuing the request, such as a URL that is not http or
            // https, is shown as a long toast instead of crashing.
            Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Horizontal distance alone decides the swipe. A drag of 100 to 1000 px counts: right to left
     * shows the next image, left to right the previous one. For example, x1=600, x2=300 gives
     * valueX=300, so the viewer moves forward. Vertical distance is not checked.
     */
    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        val x1 = e1!!.x
        val x2 = e2!!.x

        val valueX = x1 - x2

        val absX = abs(valueX)

        if (absX >= MIN_SWIPE_DISTANCE_X &&
            absX <= MAX_SWIPE_DISTANCE_X
        ) {
            if (valueX > 0) {
                // At the last or first image, a swipe further in that direction is ignored.
                if (position != imgList.size - 1) {
                    position++
                    Glide.with(this).load(imgList[position]).into(ivFull)
                }
            } else {
                if (position != 0) {
                    position--

                    Glide.with(this).load(imgList[position]).into(ivFull)
                }

            }
        }
        return true
    }

    override fun onShowPress(e: MotionEvent?) {

    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return true
    }

    /**
     * Returning true here is needed, or GestureDetector drops the rest of the gesture and reports
     * no fling or tap.
     */
    override fun onDown(e: MotionEvent?): Boolean {
        return true
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return true
    }

    override fun onLongPress(e: MotionEvent?) {
    }

    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
        // Each confirmed single tap switches the two buttons between shown and hidden; a double
        // tap does not count as one.
        if (shown){
            imageView7.visibility = View.VISIBLE
            btnShare.visibility = View.VISIBLE
            shown = false
        }else{
            imageView7.visibility = View.INVISIBLE
            btnShare.visibility = View.INVISIBLE
            shown = true
        }
        return true
    }

    override fun onDoubleTap(e: MotionEvent?): Boolean {
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
        return true
    }

}
