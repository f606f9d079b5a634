/*
 * Shows posts from the Firebase "Posts" node in a RecyclerView, keeping only those whose
 * postCountry matches the SIM country and whose author uid is not listed under noSeeAgain for the
 * signed-in user, and mixes native ads in among them. onCreateView sets up the list and starts a
 * one-shot read of Posts, and each post then triggers a one-shot read of the database root to
 * check the hide list. onResume requests ads, and when loading ends they are spread through the
 * list. Both paths write into objectsList, which holds both Post and UnifiedNativeAd items, and
 * each rebuilds the adapter over it.
 */
package qualevik.egyption.openworld.fragments

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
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

import java.util.Locale

class PostsLanguageFragment : Fragment(){

    private lateinit var mAdapter: PostAdapter
    private lateinit var list: RecyclerView

    private lateinit var posts: DatabaseReference
    private lateinit var ref: DatabaseReference
    private lateinit var auth:String
    /**
     * Mixed list of Post and UnifiedNativeAd items that the adapter renders; posts are inserted at
     * the front.
     */
    private lateinit var objectsList: MutableList<Any>
    private lateinit var local:Locale

    private lateinit var adLoader: AdLoader

    private lateinit var nativeAd: MutableList<UnifiedNativeAd>
    /**
     * Passed to loadAds as the number of ads to request in one batch.
     */
    private val numberOfAds = 3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragmentslayout,container,false)
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        MobileAds.initialize(activity)
        // Requires a signed-in user, because the !! throws when there is none.
        auth = FirebaseAuth.getInstance().currentUser!!.uid
        posts = FirebaseDatabase.getInstance().reference.child("Posts")
        ref = FirebaseDatabase.getInstance().reference
        list = view.findViewById(R.id.recycler_posts)
        list.layoutManager = linearLayoutManager
        list.setHasFixedSize(true)
        // Posts are filtered by the country of the SIM card
        local = Locale("",(activity!!.getSystemService(Context.TELEPHONY_SERVICE)as TelephonyManager).simCountryIso)
        objectsList = ArrayList()
        nativeAd=ArrayList()
        getPostsCountry()
        return view
    }
    private fun getPostsCountry(){
        posts.addListenerForSingleValueEvent(object :ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }
            override fun onDataChange(p0: DataSnapshot) {
                for (dataSnapshot in p0.children){
                    val post = dataSnapshot.getValue(Post::class.java)!!
                    // The database key of each child becomes the post's id.
                    post.postId=dataSnapshot.key.toString()
                    // Each post starts its own read of the whole root, and each callback handles
                    // only the post captured in its closure.
                    ref.addListenerForSingleValueEvent(object :ValueEventListener{
                        override fun onCancelled(p0: DatabaseError) {
                            TODO("not implemented")
                        }
                        override fun onDataChange(rootSnapshot: DataSnapshot) {
                            if(rootSnapshot.child("noSeeAgain").exists()) {
                                // A post is hidden only when one of the keys under
                                // noSeeAgain/<uid> equals the post's author uid, so a single
                                // listed author hides all of that author's posts.
                                if (rootSnapshot.child("noSeeAgain").child(auth).exists()) {
                                    var hidden = false
                                    for (key in rootSnapshot.child("noSeeAgain").child(auth).children) {
                                        if (key.key.toString() == post.uid) {
                                            hidden = true
                                        }
                                    }
                                    if (!hidden && post.postCountry == local.country) {
                                        // Inserting at index 0 means the post whose callback
                                        // arrives last is shown first.
                                        objectsList.add(0, post)
                                    }
                                }else{
                                    if (post.postCountry == local.country) {
                                        objectsList.add(0, post)
                                    }
                                }
                            }else{
                                if (post.postCountry == local.country) {
                                    objectsList.add(0, post)
                                }
                            }
                            // The adapter is rebuilt once per post, whether or not that post was
                            // added.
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
        adLoader = AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")
            .forUnifiedNativeAd { ad ->
                nativeAd.add(ad)
                // Insertion waits until the loader reports that no load is in progress, so the
                // whole batch goes in together.
                if (!adLoader.isLoading) {
                    insertAdsInMenuItems()
                }
            }.build()
        adLoader.loadAds(AdRequest.Builder().build(), numberOfAds)
    }
    // Spreads the loaded ads evenly between the posts
    private fun insertAdsInMenuItems() {
        // The ads shown before are taken out, so each ad is in the list once.
        objectsList.removeAll { it is UnifiedNativeAd }
        if (nativeAd.size < 0) {
            loadMenu()
        }
        // Example: with 10 posts and 3 ads the offset is 10/3+1 = 4, so the ads land at 0, 4 and 8
        // in the growing list. With no posts the offset is 1 and the ads sit at 0, 1 and 2.
        val offset = (objectsList.size / nativeAd.size) + 1
        var index = 0
        for (ad in nativeAd) {
            objectsList.add(index, ad)
            index += offset
        }
        loadMenu()
    }
    internal fun loadMenu() {
        // A new adapter is created on each call, but it always wraps the same objectsList.
        mAdapter = PostAdapter(activity, objectsList)
        list.adapter=mAdapter
        mAdapter.notifyDataSetChanged()
    }
    override fun onResume() {
        super.onResume()
        // Each time the fragment resumes, a fresh batch of ads is requested, and that batch
        // replaces the ads already in the list.
        nativeAd()
    }
}
