/*
 * Lists posts from the whole "Posts" node with native ads placed between them. It leaves out posts
 * by authors the signed-in user has listed under noSeeAgain. One read of "Posts" starts a separate
 * single read of the database root for every post. Each of those callbacks decides whether to show
 * its post, puts it at the top of objectsList and rebuilds the adapter. Ads are requested on every
 * onResume and, once the batch is loaded, spread through the same objectsList.
 */
package qualevik.egyption.openworld.fragments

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
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import qualevik.egyption.openworld.Adapter.PostAdapter
import qualevik.egyption.openworld.R
import qualevik.egyption.openworld.UnderCode.Post

class PostsFriendsFragment : Fragment() {
    private lateinit var posts:DatabaseReference
    private lateinit var list:RecyclerView
    internal lateinit var objectsList:MutableList<Any>
    private lateinit var mAdapter: PostAdapter
    private lateinit var nativeAd:MutableList<UnifiedNativeAd>
    private lateinit var adLoader: AdLoader
    private val numberOfAds = 3
    internal lateinit var ref: DatabaseReference
    internal lateinit var auth: String

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragmentslayout,container,false)
        val linearLayoutManager = LinearLayoutManager(activity,RecyclerView.VERTICAL,false)

        MobileAds.initialize(activity)


        ref = FirebaseDatabase.getInstance().reference
        // Needs a signed-in user when the view is created, because the !! throws when currentUser
        // is null.
        auth = FirebaseAuth.getInstance().currentUser!!.uid

        posts = FirebaseDatabase.getInstance().reference.child("Posts")
        list = view.findViewById(R.id.recycler_posts)
        list.layoutManager = linearLayoutManager
        list.setHasFixedSize(true)

        objectsList= ArrayList()
        nativeAd = ArrayList()
        getWorldPosts()
        return view
    }

    private fun getWorldPosts(){
        // Reads without a filter, so every child of "Posts" is considered.
        posts.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (snapshot in dataSnapshot.children){
                    val post = snapshot.getValue(Post::class.java)!!
                    post.postId = snapshot.key.toString()
                    // Skip posts from users the current user chose not to see again
                    ref.addListenerForSingleValueEvent(object:ValueEventListener{
                        override fun onDataChange(rootSnapshot: DataSnapshot) {
                            // Expects the layout noSeeAgain/<current uid>/<hidden uid>. Only the
                            // child keys are compared and their values are ignored.
                            if (rootSnapshot.child("noSeeAgain").exists()){
                                if (rootSnapshot.child("noSeeAgain").child(auth).exists()){
                                    val hiddenUsers = rootSnapshot.child("noSeeAgain").child(auth)
                                    // A post is dropped only when a key under the current user's
                                    // entry equals post.uid. When there is no noSeeAgain node, or
                                    // no entry for this user, the post is shown.
                                    var hidden = false
                                    for (sn in hiddenUsers.children){
                                        if (sn.key.toString()==post.uid){
                                            hidden = true
                                        }
                                    }
                                    if (!hidden){
                                        objectsList.add(0, post)
                                    }
                                }else{
                                    objectsList.add(0, post)
                                }
                            }else{
                                objectsList.add(0, post)
                            }
                            // Each post was put on top as it arrived, so the newest is first.
                            loadMenu()
                        }
                        override fun onCancelled(databaseError: DatabaseError) {
                            TODO("not implemented")
                        }
                    })

                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                TODO("not implemented")
            }
        })
    }

    private fun nativeAd() {
        // Each request's ads replace the ones held before.
        nativeAd.clear()
        val builder = AdLoader.Builder(activity , "ca-app-pub-0000000000000000/2222222222")
        adLoader = builder.forUnifiedNativeAd { ad ->
            nativeAd.add(ad)
            // Runs once per loaded ad. The insertion happens only when the loader no longer
            // reports loading, so the batch goes in together.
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
        // Example: 8 posts and 3 ads give offset 8/3+1 = 3, so ads go in at 0, 3 and 6. Because
        // each index counts the ads already placed, the result is A P P B P P C followed by the
        // last four posts.
        val offset = objectsList.size/nativeAd.size+1
        var index = 0
        for (ad in nativeAd){
            objectsList.add(index,ad)
            index+=offset
        }
        loadMenu()
    }

    /**
     * Marked internal so code elsewhere in the module can force a redraw. Each call builds a new
     * PostAdapter over the current objectsList.
     */
    internal fun loadMenu(){
        mAdapter = PostAdapter(activity,objectsList)
        list.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Fetches a new batch of ads every time the fragment resumes. The ads from the previous
        // batch are then taken out of the list and replaced.
        nativeAd()
    }
}
