/*
 * Builds a vertical feed of talent posts from the users the signed-in user follows, mixed with
 * native ads. The view setup reads the user's Following entry once, then runs one Talents query
 * per followed key, pushing every match onto a shared list and rebuilding the adapter after each
 * reply. Each resume loads a batch of native ads, and once the loader stops loading, the earlier
 * ads are removed and the new ones are spread through the same list. Both paths rebuild the
 * adapter, so whichever reply arrives last decides what is shown.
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
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import qualevik.egyption.openworld.Adapter.VideoAdapter
import qualevik.egyption.openworld.R
import qualevik.egyption.openworld.UnderCode.Talent

class TalentFollowingFragment : Fragment() {
    private lateinit var mAdapter: VideoAdapter
    private lateinit var list: RecyclerView
    private lateinit var posts: DatabaseReference
    private lateinit var following: DatabaseReference
     /**
      * Number of native ads asked for in each load request.
      */
     private val numberOfAds = 3
    /**
     * Uid of the signed-in user, read with !!, so a user must be signed in when the view is
     * created.
     */
    private lateinit var auth: String
    private lateinit var adLoader: AdLoader
    /**
     * Ads from the current load, emptied and refilled on each resume.
     */
    private lateinit var nativeAd: MutableList<UnifiedNativeAd>
     /**
      * Talent items and native ads together in display order, the list each new adapter is built
      * over.
      */
     private lateinit var objectsList:MutableList<Any>
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_talent_layout, container, false)
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        //Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity)
        objectsList = ArrayList()
        posts = FirebaseDatabase.getInstance().reference.child("Talents")
        // Following is read at the child named by the signed-in uid, and each child key there is
        // taken as a followed user's id.
        following = FirebaseDatabase.getInstance().reference.child("Following")
        auth = FirebaseAuth.getInstance().currentUser!!.uid
        list = view.findViewById(R.id.recycler_Talents)
        list.layoutManager = layoutManager
        list.setHasFixedSize(true)
        objectsList = ArrayList()
        nativeAd = ArrayList()
        // Talents are fetched here, while ads are requested later in onResume, and the two replies
        // may arrive in either order.
        getVideoFollowing()

        return view
    }


    /**
     * With no followed users, no Talents query runs and the list stays empty apart from any ads.
     */
    private fun getVideoFollowing() {
        following.child(auth).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                for (groupSnapshot in p0.children) {
                    val userKey = groupSnapshot.key.toString()
                    // One query runs per followed user, read once so each talent is added a
                    // single time.
                    posts.orderByChild("uid").equalTo(userKey).addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(p0: DatabaseError) {
                            Toast.makeText(activity, p0.message, Toast.LENGTH_LONG).show()
                        }

                        override fun onDataChange(p0: DataSnapshot) {
                            for (groupSnapshot in p0.children) {
                                val value = groupSnapshot.getValue(Talent::class.java)!!
                                // The node key is stored as talentId so each item carries its own
                                // database id.
                                value.talentId = groupSnapshot.key.toString()
                                // Each item goes on top, so the newest comes first.
                                objectsList.add(0, value)
                            }
                            // The adapter is rebuilt after each followed user's reply, so the feed
                            // fills in one user at a time, and talents arriving after the ads were
                            // placed go in front of them.
                            loadMenu()
                        }
                    })
                }

            }

            override fun onCancelled(p0: DatabaseError) {
                Toast.makeText(activity, p0.message, Toast.LENGTH_LONG).show()
            }

        })

    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so each new request's ads replace the ones held before.
        nativeAd()
    }

     private fun nativeAd() {
        // Each request's ads replace the ones held before.
        nativeAd.clear()
        adLoader = AdLoader.Builder(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forUnifiedNativeAd { ad ->
                    // A native ad loaded successfully, check if the ad loader has finished loading
                    // and if so, insert the ads into the list.
                    nativeAd.add(ad)
                    if (!adLoader.isLoading) {
                          insertAdsInMenuItems()
                    }
                }.build()

         // One request for numberOfAds ads, and the callback above fires once for each ad that
         // loads.
         adLoader.loadAds(AdRequest.Builder().build(), numberOfAds);
    }



    /**
     * Ads are spread evenly over the growing list. With 10 talents and 3 ads the offset is 10/3+1
     * = 4, so ads land at 0, 4 and 8, each followed by three talents. With no talents yet the
     * offset is 1 and the ads sit at 0, 1 and 2.
     */
    private fun insertAdsInMenuItems() {
        // The ads shown before are taken out, so each ad is in the list once.
        objectsList.removeAll { it is UnifiedNativeAd }
        if (nativeAd.size < 0) {
            loadMenu()
        }

        val offset = objectsList.size/ nativeAd.size + 1
        var index = 0
        for (ad in nativeAd) {
            objectsList.add(index, ad)
            index += offset
        }
        loadMenu()
    }

     /**
      * A new adapter is built and attached on every call, so the view shows objectsList as it
      * stands at that moment.
      */
     fun loadMenu() {

         mAdapter = VideoAdapter(activity, objectsList)
        list.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }
}
