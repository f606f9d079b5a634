/*
 * Lists one user's posts in a vertical list with native ads placed between them. onCreateView sets
 * up the list and starts a single read of "Posts" filtered by the uid saved in the activity's
 * preferences. The posts fill objectsList, which a new PostAdapter displays. Every onResume asks
 * for a batch of ads, and when the batch is done they are spread through the same objectsList and
 * the adapter is rebuilt. onCreateView creates both lists and runs before onResume, so they exist
 * by the time ads arrive.
 */
package qualevik.egyption.openworld.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import qualevik.egyption.openworld.Adapter.PostAdapter
import qualevik.egyption.openworld.R
import qualevik.egyption.openworld.UnderCode.Post

class PostProfile : Fragment() {
    private lateinit var posts:DatabaseReference
    private lateinit var list:RecyclerView
    private var userId:String?=null
    private lateinit var objectsList:MutableList<Any>
    private lateinit var mAdapter: PostAdapter
    private lateinit var nativeAd:MutableList<UnifiedNativeAd>
    private lateinit var adLoader: AdLoader
    private val numberOfAds = 5
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPref = activity?.getPreferences(Context.MODE_PRIVATE)
        // Picks whose posts are queried. It stays null when no activity is attached or nothing is
        // stored under "id".
        userId = sharedPref?.getString("id",null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragmentslayout,container,false)
        val linearLayoutManager = LinearLayoutManager(activity,RecyclerView.VERTICAL,false)

        MobileAds.initialize(activity)

        posts = FirebaseDatabase.getInstance().reference.child("Posts")

        list = view.findViewById(R.id.recycler_posts)
        list.layoutManager = linearLayoutManager
        list.setHasFixedSize(true)

        objectsList= ArrayList()
        nativeAd = ArrayList()

        getPostUser()
        return view
    }

    private fun getPostUser(){
        // Returns only the children whose "uid" equals userId, and reads them once without keeping
        // a listener.
        posts.orderByChild("uid").equalTo(userId).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (snapshot in dataSnapshot.children){
                    val post = snapshot.getValue(Post::class.java)!!
                    post.postId = snapshot.key.toString()
                    objectsList.add(post)
                }
                // Reverses the order the query gave, so the last child returned comes first.
                objectsList.reverse()
                loadMenu()
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }

    private fun nativeAd() {
        // Each request's ads replace the ones held before.
        nativeAd.clear()
        val builder = AdLoader.Builder(activity,"ca-app-pub-0000000000000000/1111111111")
        adLoader = builder.forUnifiedNativeAd { ad ->
            nativeAd.add(ad)
            // The loader calls back once for each ad. The list is rebuilt only in a callback where
            // it no longer reports loading, so the ads go in together.
            if (!adLoader.isLoading) {
                insertAdsInMenuItems()
            }
        }.build()
        adLoader.loadAds(AdRequest.Builder().build(),numberOfAds)
    }

    // Spreads the loaded ads evenly between the posts
    private fun insertAdsInMenuItems() {
        // The ads shown before are taken out, so each ad is in the list once.
        objectsList.removeAll { it is UnifiedNativeAd }
        if (nativeAd.size < 0) { loadMenu() }
        // Example: 10 posts and 5 ads give offset 10/5+1 = 3, so ads go in at 0, 3, 6, 9 and 12.
        // Each index counts the ads already inserted, so every ad ends up followed by two posts.
        val offset = objectsList.size/nativeAd.size+1
        var index = 0
        for (ad in nativeAd){
            objectsList.add(index,ad)
            index+=offset
        }
        loadMenu()
    }

    /**
     * Builds and attaches a new adapter on every call, so each post load or ad insertion redraws
     * the whole list.
     */
    private fun loadMenu(){
        mAdapter = PostAdapter(activity,objectsList)
        list.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        nativeAd()
    }
}
