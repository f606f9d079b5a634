/*
 * Shows one user's talent posts, mixed with native ads, where the user id is the one saved in the
 * hosting activity's preferences. onCreate reads that id, the view setup runs a single Talents
 * query on the uid field and fills the shared list in reverse query order, and each resume loads
 * ads that are spread through the same list. The query reply and the ad loader each rebuild the
 * adapter, so whichever finishes last decides what is shown.
 */
package qualevik.egyption.openworld.fragments

import android.content.Context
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
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import qualevik.egyption.openworld.Adapter.VideoAdapter
import qualevik.egyption.openworld.R
import qualevik.egyption.openworld.UnderCode.Talent

class TalentProfile : Fragment() {
    private lateinit var list: RecyclerView
    private lateinit var videos: DatabaseReference
    private lateinit var objectsList:MutableList<Any>
    private lateinit var mAdapter: VideoAdapter
    /**
     * Id of the user whose talents are shown, left null if the activity gives no preferences or no
     * id is saved.
     */
    private var userId: String? = null
    private lateinit var adLoader: AdLoader

    private lateinit var nativeAd: MutableList<UnifiedNativeAd>
    private val numberOfAds = 3
    /**
     * Reads the id under the key "id" from the activity's private preferences. This runs before
     * onCreateView, so the query already has the id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPref =activity?.getPreferences(Context.MODE_PRIVATE)
        if (sharedPref != null) {
            userId = sharedPref.getString("id", null)
        }
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view =  inflater.inflate(R.layout.fragment_talent_layout, container, false)
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        //Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity)
        videos = FirebaseDatabase.getInstance().reference.child("Talents")
        list = view.findViewById(R.id.recycler_Talents)
        list.layoutManager = layoutManager
        list.setHasFixedSize(true)
        objectsList = ArrayList()
        nativeAd = ArrayList()
        getPostUser()
        return view
    }


    private fun getPostUser() {
        // A one-time read of talents whose uid field equals userId, with no listener left for
        // later changes.
        videos.orderByChild("uid").equalTo(userId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(p0: DataSnapshot) {
                        for (groupSnapshot in p0.children) {
                            val value = groupSnapshot.getValue(Talent::class.java)!!
                            value.talentId = groupSnapshot.key.toString()
                            objectsList.add(value)
                        }
                        // Reversing after the loop flips the query's order, so the last match is
                        // shown first.
                        objectsList.reverse()
                        loadMenu()
                    }
                    // An error is shown; the list keeps whatever it already held.
                    override fun onCancelled(p0: DatabaseError) {
                        Toast.makeText(activity, p0.message, Toast.LENGTH_LONG).show()
                    }

                })

    }

    override fun onResume() {
        super.onResume()
        // Each resume requests a new batch, which replaces the ads held before.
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

        // Requests numberOfAds ads, and insertion waits until the loader reports it is no longer
        // loading.
        adLoader.loadAds(AdRequest.Builder().build(), numberOfAds);
    }



    /**
     * With 5 talents and 3 ads the offset is 5/3+1 = 2, so ads go to 0, 2 and 4 of the growing
     * list. That gives ad, talent, ad, talent, ad, then the other three talents.
     */
    private fun insertAdsInMenuItems() {
        // The ads shown before are taken out, so each ad is in the list once.
        objectsList.removeAll { it is UnifiedNativeAd }
        if (nativeAd.size < 0) {
            loadMenu()
        }

        val offset = objectsList.size / nativeAd.size + 1
        var index = 0
        for (ad in nativeAd) {
            objectsList.add(index, ad)
            index += offset
        }
        loadMenu()
    }

    /**
     * Builds and attaches a fresh adapter over objectsList on each call, after the query reply and
     * after each ad insertion.
     */
    private fun loadMenu() {

        mAdapter = VideoAdapter(activity, objectsList)
        list.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }

}
