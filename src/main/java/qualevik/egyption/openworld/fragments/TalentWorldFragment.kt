/*
 * Builds a vertical list that mixes Talent records read from the Firebase Realtime Database
 * "Talents" node with native ads from AdMob. onCreateView sets up the RecyclerView and starts a
 * one-time read of all talents. For each talent, a second one-time read of the database root
 * checks the current user's "noSeeAgain" entries before the talent is put at the head of
 * objectsList. Separately, onResume requests a batch of native ads, which are spread through the
 * same objectsList once loading ends. Both paths rebuild the adapter through loadMenu, and
 * objectsList is the state they share.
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

import qualevik.egyption.openworld.Adapter.VideoAdapter
import qualevik.egyption.openworld.R
import qualevik.egyption.openworld.UnderCode.Talent

class TalentWorldFragment : Fragment() {
    /**
     * Holds both Talent and UnifiedNativeAd items, handed to VideoAdapter as one list.
     */
    private lateinit  var objectsList: MutableList<Any>
    private lateinit  var list: RecyclerView
    private lateinit  var mAdapter: VideoAdapter
    private lateinit var talents : DatabaseReference
    private lateinit var ref :DatabaseReference
    private lateinit var auth: String


    /**
     * Count of native ads requested per load, and so the most ads spread through the list at once.
     */
    private val numberOfAds = 3

    private lateinit var nativeAd : MutableList<UnifiedNativeAd>

    private lateinit var  adLoader : AdLoader
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_talent_layout,container, false)
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL,false)

        MobileAds.initialize(activity)

        ref = FirebaseDatabase.getInstance().reference
        // The !! makes this fail unless a user is signed in; the uid selects that user's entries
        // under noSeeAgain.
        auth = FirebaseAuth.getInstance().currentUser!!.uid

        talents = FirebaseDatabase.getInstance().reference.child("Talents")

        //  View
        list = view.findViewById<RecyclerView>(R.id.recycler_Talents)
        list.layoutManager = layoutManager
        list.setHasFixedSize(true)
        // Both lists are created here. onResume runs after onCreateView, so nativeAd exists before
        // the first ad request.
        objectsList = ArrayList()
        nativeAd =  ArrayList()
        getWorldVideo()
        return view
    }

    private fun getWorldVideo() {
        talents.addListenerForSingleValueEvent(object  : ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for(postSnapshot in dataSnapshot.children){
                    val currentTalent = postSnapshot.getValue(Talent::class.java)!!
                    // The node key is copied into talentId.
                    currentTalent.talentId = postSnapshot.key.toString()

                    // Reads the whole database root once per talent, so n talents trigger n reads,
                    // each finishing on its own callback.
                    ref.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(p0: DatabaseError) {
                            TODO("not implemented")
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            if (dataSnapshot.child("noSeeAgain").exists()) {
                                if (dataSnapshot.child("noSeeAgain").child(auth).exists()) {
                                    val snapshot = dataSnapshot.child("noSeeAgain").child(auth)
                                    // Skip talents the current user chose not to see again
                                    var hidden = false
                                    for (s in snapshot.children) {
                                        // Matches the talent's author uid, not talentId. If
                                        // noSeeAgain/<me>/abc exists, every talent whose uid is
                                        // "abc" is skipped.
                                        if (s.key.toString() == currentTalent.uid) {
                                            hidden = true
                                        }
                                    }
                                    if (!hidden) {
                                        // Inserting at index 0 puts each talent ahead of those
                                        // added before, reversing arrival order.
                                        objectsList.add(0, currentTalent)
                                    }
                                } else {

                                    objectsList.add(0, currentTalent)

                                }
                            } else {
                                objectsList.add(0, currentTalent)
                            }
                            // Runs once per talent callback, rebuilding the adapter each time.
                            loadMenu()
                        }
                    })

                }

            }
        })
    }

    private fun nativeAd(){
        // Each request's ads replace the ones held before.
        nativeAd.clear()
        adLoader = AdLoader.Builder(activity,"ca-app-pub-0000000000000000/0000000000")
            .forUnifiedNativeAd { ad ->
                nativeAd.add(ad)
                // This callback fires once per ad. Insertion waits until isLoading turns false,
                // meaning the batch has finished.
                if(!adLoader.isLoading()){
                    insertAdsInMenuItems()
                }
            }.build()

        adLoader.loadAds(AdRequest.Builder().build(),numberOfAds)
    }

    private fun insertAdsInMenuItems() {
        // The ads shown before are taken out, so each ad is in the list once.
        objectsList.removeAll { it is UnifiedNativeAd }

        if (nativeAd.size <0) {
            loadMenu()
        }

        // Spread the loaded ads evenly through the list
        val offset = objectsList.size / nativeAd.size +1;

        // Ads go at 0, offset, 2×offset, where offset is items/ads + 1. With 10 talents and 3 ads,
        // offset is 10/3+1 = 4, so the ads land at 0, 4 and 8. Each index stays within the list's
        // current size.
        var index = 0;

        for (ad in nativeAd) {
            objectsList.add(index, ad);
            index += offset;
        }
        loadMenu()

    }

    internal fun loadMenu() {
        // A fresh adapter is built from objectsList on each call instead of updating the old one.
        mAdapter = VideoAdapter(activity, objectsList)
        list.adapter = mAdapter
        mAdapter.notifyDataSetChanged()
    }


    override fun onResume() {
        super.onResume()
        // Ads are requested again on every resume.
        nativeAd()
    }

}
