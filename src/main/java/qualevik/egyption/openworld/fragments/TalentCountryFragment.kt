/*
 * Shows talent entries whose country matches the device SIM's country in a RecyclerView, with
 * native ads mixed in. onCreateView sets up the Firebase references, the signed-in user's uid and
 * a country Locale, then starts getVideoCountry. For each child of "Talents", getVideoCountry
 * reads the database root once to check the user's noSeeAgain entries, prepends the talents that
 * match and then redraws. onResume requests native ads, and insertAdsInMenuItems spreads them
 * through the same objectsList. Both paths change that shared list and then call loadMenu, which
 * builds a fresh adapter.
 */
package qualevik.egyption.openworld.fragments

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View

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

import java.util.ArrayList
import java.util.Locale

class TalentCountryFragment : Fragment() {


    /**
     * Points at the "Talents" node, whose children are Talent records keyed by talent id.
     */
    private lateinit var talents : DatabaseReference
    /**
     * The signed-in user's uid, used as the key under noSeeAgain.
     */
    private lateinit var auth : String
    private lateinit var mAdapter: VideoAdapter
    /**
     * Holds Talent and UnifiedNativeAd objects together, in display order, for VideoAdapter.
     */
    private lateinit var objectsList: MutableList<Any>
    private lateinit var ref: DatabaseReference
    private lateinit var list: RecyclerView
    /**
     * Only the country part is set. Locale upper-cases it, so Locale("", "eg").country is "EG",
     * and talentCountry must use that form to match.
     */
    private lateinit var local: Locale


    // native ads
    private lateinit var nativeAd: MutableList<UnifiedNativeAd>
    private lateinit var adLoader: AdLoader
    /**
     * The number of ads requested by each loadAds call.
     */
    private val numberOfAds = 3

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =  inflater.inflate(R.layout.fragment_talent_layout, container, false)

        val layoutManager =  LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)


        //ads
        MobileAds.initialize(activity)

        talents = FirebaseDatabase.getInstance().reference.child("Talents")
        // The `!!` throws unless a user is signed in when the view is created.
        auth = FirebaseAuth.getInstance().currentUser!!.uid

        ref = FirebaseDatabase.getInstance().reference

        list = view.findViewById(R.id.recycler_Talents)
        list.layoutManager = layoutManager
        list.setHasFixedSize(true)
        objectsList = ArrayList()
        nativeAd = ArrayList()
        val manager = activity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val code = manager.simCountryIso
        local = Locale("", code)
        getVideoCountry()
        return view
    }


    private fun getVideoCountry() {
        talents.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(p0: DataSnapshot) {
                for (all: DataSnapshot in p0.children) {
                    // The record's key is copied into talentId, because getValue fills only the
                    // stored fields.
                    val talentAll = all.getValue(Talent::class.java)!!
                    talentAll.talentId = all.key.toString()
                    // This reads the whole database root once per talent, only to reach
                    // noSeeAgain. The callbacks complete independently, so talents are added in
                    // callback order.
                    ref.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(p0: DatabaseError) {
                            TODO("not implemented")
                        }

                        override fun onDataChange(p0: DataSnapshot) {
                            if (p0.child("noSeeAgain").exists()) {
                                if (p0.child("noSeeAgain").child(auth).exists()) {
                                    // skip talents the user chose not to see again
                                    var hidden = false
                                    // The keys under noSeeAgain/<uid> are compared with the
                                    // talent's uid field, not its talentId, so every talent from a
                                    // hidden uid is skipped.
                                    for (key in p0.child("noSeeAgain").child(auth).children) {
                                        if (key.key.toString() == talentAll.uid) {
                                            hidden = true
                                        }
                                    }
                                    if (!hidden && talentAll.talentCountry == local.country)
                                        // Inserting at 0 means the talent processed last appears
                                        // at the top.
                                        objectsList.add(0, talentAll)
                                }else {

                                    if (talentAll.talentCountry == local.country)
                                        objectsList.add(0, talentAll)

                                }
                            }else {

                                if (talentAll.talentCountry == local.country)
                                    objectsList.add(0, talentAll)

                            }
                            // This runs once per talent, so the adapter is rebuilt once for each
                            // child of "Talents".
                            loadMenu()
                        }
                    })

                }



            }
        })
    }

    // native ads
    private fun nativeAd() {
        // Each request's ads replace the ones held before.
        nativeAd.clear()
        adLoader = AdLoader.Builder(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            .forUnifiedNativeAd { unifiedNativeAd ->
                nativeAd.add(unifiedNativeAd)

                // The callback fires once per ad. isLoading becomes false only after the last one,
                // so insertion happens once per request, with every ad loaded.
                if (!adLoader.isLoading) {
                    insertAdsInMenuItems()
                }
            }.build()

        adLoader.loadAds(AdRequest.Builder().build(), numberOfAds)
    }

    private fun insertAdsInMenuItems() {
        // The ads shown before are taken out, so each ad is in the list once.
        objectsList.removeAll { it is UnifiedNativeAd }
        if (nativeAd.size < 0) {
            loadMenu()
        }
        // Ads are evenly spaced. With 7 talents and 3 ads, offset is 7/3+1 = 3. Inserting at 0, 3
        // and 6 into the growing list leaves the ads at positions 0, 3 and 6.
        var offset = objectsList.size / nativeAd.size + 1
        var index = 0
        for (ads in nativeAd) {
            objectsList.add(index, ads)
            index += offset
        }

        loadMenu()
    }
    fun loadMenu(){
        // A new adapter is created on each call, rather than notifying the existing one.
        mAdapter = VideoAdapter(activity, objectsList)
        list.adapter = mAdapter
        mAdapter.notifyDataSetChanged()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. The earlier ads are dropped through clear() and removeAll before
        // the new ones are inserted.
        nativeAd()
    }


}
