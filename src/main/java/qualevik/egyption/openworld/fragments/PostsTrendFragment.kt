/*
 * Shows a vertical feed of posts by the users the signed-in user follows, with native ads mixed
 * in. onCreateView sets up the list and database references, then reads the user's Following entry
 * once and, for each followed id, reads that user's posts once. Posts and ads share objectsList,
 * and both the post reads and the ad loader rebuild the adapter through loadMenu as their results
 * arrive. onResume requests a fresh batch of ads, which relies on the fields onCreateView sets up
 * having been assigned first.
 */
package qualevik.egyption.openworld.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import qualevik.egyption.openworld.Adapter.PostAdapter
import qualevik.egyption.openworld.R
import qualevik.egyption.openworld.UnderCode.Post

class PostsTrendFragment : Fragment() {
    /**
     * Number of native ads asked for in each load request.
     */
    private val numberOfAds = 3
    private lateinit var list: RecyclerView
    private lateinit var mAdapter: PostAdapter
    private lateinit var auth: String
    private lateinit var following: DatabaseReference
    private lateinit var adLoader: AdLoader
    private lateinit var nativeAd: MutableList<UnifiedNativeAd>
    internal lateinit var posts: DatabaseReference
    /**
     * Holds Post and UnifiedNativeAd items together, and PostAdapter receives it as it stands.
     */
    internal lateinit var objectsList: MutableList<Any>


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragmentslayout, container, false)
        val linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        list = view.findViewById(R.id.recycler_posts)
        list.layoutManager = linearLayoutManager

        list.setHasFixedSize(true)


        // Requires a signed-in user, as the non-null assertion throws when there is none.
        auth = FirebaseAuth.getInstance().currentUser!!.uid
        following = FirebaseDatabase.getInstance().reference.child("Following")
        posts = FirebaseDatabase.getInstance().reference.child("Posts")


        objectsList = ArrayList()
        nativeAd = ArrayList()

        getFollowingPost()

        return view
    }


    private fun getFollowingPost() {


        following.child(auth).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                Toast.makeText(activity, p0.message, Toast.LENGTH_LONG).show()
            }

            override fun onDataChange(p0: DataSnapshot) {
                // Each child key under Following is taken as the uid of a followed user.
                for (snapshot in p0.children) {
                    val id: String=snapshot.key.toString()
                    // Read once, as the other feeds are, so each post is added a single time.
                    posts.orderByChild("uid").equalTo(id).addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(p0: DatabaseError) {
                            Toast.makeText(activity, p0.message, Toast.LENGTH_LONG).show()
                        }
                        override fun onDataChange(p0: DataSnapshot) {
                            for (snapshot in p0.children) {
                                // Throws if a child cannot be read as a Post.
                                val post = snapshot.getValue(Post::class.java)!!
                                post.postId = snapshot.key.toString()
                                // Each item goes on top, so the newest comes first.
                                objectsList.add(0, post)
                            }
                            // Runs once for each followed user's query, so the list is redrawn as
                            // each user's posts arrive.
                            loadMenu()
                        }
                    })
                }
            }
        })

    }




    private fun nativeAd() {
        // Each request's ads replace the ones held before.
        nativeAd.clear()
        val builder = AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")
        builder.forUnifiedNativeAd { unifiedNativeAd -> // OnUnifiedNativeAdLoadedListener implementation.
            nativeAd.add(unifiedNativeAd)
            // The callback fires once per loaded ad, and the ads are placed together only once the
            // loader has stopped loading.
            if (!adLoader.isLoading) {
                insertAdsInMenuItems()
            }
        }

        adLoader = builder.build()
        adLoader.loadAds(AdRequest.Builder().build(), numberOfAds)
    }

    private fun insertAdsInMenuItems() {
        // The ads shown before are taken out, so each ad is in the list once.
        objectsList.removeAll { it is UnifiedNativeAd }

        if (nativeAd.size < 0) {
            loadMenu()
        }
        // Spreads the ads evenly through the list. For example, 10 items and 3 ads give an offset
        // of 10 / 3 + 1 = 4, so the ads land at positions 0, 4 and 8 as each insert shifts the
        // items after it.
        val offset = objectsList.size / nativeAd.size + 1
        var index = 0
        for (ads in nativeAd) {
            objectsList.add(index, ads)
            index += offset
        }
        loadMenu()

    }

    fun loadMenu() {
        // A new adapter is built on every call rather than the existing one being updated.
        mAdapter = PostAdapter(activity, objectsList)
        list.adapter = mAdapter
        mAdapter.notifyDataSetChanged()


    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to the screen requests and places a new batch of
        // ads.
        nativeAd()
    }

}
