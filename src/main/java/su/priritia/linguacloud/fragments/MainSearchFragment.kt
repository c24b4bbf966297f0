/*
 * Runs a two-tab search screen (lists/folders and groups) whose single RecyclerView swaps its
 * adapter with the selected tab. Both typing and tab changes call search, which picks a request by
 * tab and by whether the text is blank, falling back to promo content when it is blank. Every
 * request first cancels the one held in searchSubscription, so only the latest query's results
 * reach an adapter. Both adapters are created once per fragment instance and reused when the view
 * is recreated.
 */
package su.priritia.linguacloud.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import su.priritia.linguacloud.Consts
import su.priritia.linguacloud.R
import su.priritia.linguacloud.adapter.ItemAdapter
import su.priritia.linguacloud.adapter.SearchGroupsAdapter
import su.priritia.linguacloud.adapter.SearchListAdapter
import su.priritia.linguacloud.database.model.Group
import su.priritia.linguacloud.helper.ArgsBuilder
import su.priritia.linguacloud.helper.LambdaTextWatcher
import su.priritia.linguacloud.helper.SimpleTabListener
import su.priritia.linguacloud.helper.Utils
import su.priritia.linguacloud.model.LibFolder
import su.priritia.linguacloud.model.LibWordlist
import su.priritia.linguacloud.model.SimpleText
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.network.PseudoApi
import su.priritia.linguacloud.view.SearchView
import su.priritia.linguacloud.view.SearchViewDark
import rx.android.schedulers.AndroidSchedulers
import rx.Subscription

class MainSearchFragment : BaseFragment() {

    private lateinit var searchViewDark: SearchViewDark
    private lateinit var tabLayout: TabLayout
    private lateinit var recyclerView: RecyclerView

    private var listAdapter: SearchListAdapter? = null
    private var groupsAdapter: SearchGroupsAdapter? = null
    private lateinit var adapters: Array<ItemAdapter>
    /**
     * Index into adapters and the value matched against LISTS and GROUPS, so index 0 must be the
     * list adapter and index 1 the groups adapter.
     */
    private var currentTab = 0
    /**
     * Set only when the groups adapter is first built, so only the first view creation runs an
     * initial search from initLists.
     */
    private var justInit = false
    /**
     * Shared by all four request methods, so a new request of any kind cancels a pending one of
     * any other kind.
     */
    private var searchSubscription: Subscription? = null

    override fun getFragmentType() = Fragments.SEARCH_MAIN


    /**
     * initViews must run first because the other steps read its lateinit views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search_main, container, false)
        initViews(view)
        initSearchView()
        setListeners()
        initLists()
        return view

    }

    private fun initSearchView() {
        // The mic listener does nothing but call setNoText on the same view.
        searchViewDark.setMicListener(object : SearchView.MicListener{
            override fun onClick() {
                searchViewDark.setNoText()
            }

        })
    }

    private fun initViews(v: View) {
        searchViewDark = v.findViewById(R.id.searchViewDark)
        tabLayout = v.findViewById(R.id.tabLayout)
        // Restores the previously chosen tab on view recreation; no tab listener is attached yet,
        // so this selection triggers no search.
        tabLayout.getTabAt(currentTab)?.select()
        recyclerView = v.findViewById(R.id.recyclerView)
    }

    private fun initLists() {
        initGroupsAdapter()
        initListsAdapter()
        // The !! assertions hold because both init methods above have just run.
        adapters = arrayOf(listAdapter!!, groupsAdapter!!)
        recyclerView.adapter = adapters[currentTab]
        // On the first creation justInit is true, so the current text is searched once; for
        // example an empty field on tab 0 loads list promo data.
        if (justInit) {
            justInit = false
            search(searchViewDark.getET().text)
        }
    }

    private fun initGroupsAdapter() {
        if (groupsAdapter == null) {
            groupsAdapter = SearchGroupsAdapter().apply {
                // Static hint row shown by the adapter; the click handler ignores anything that is
                // not a Group.
                addStaticItem(SimpleText(getString(R.string.enter_group_name_hint)))
                setItemClickListener {
                    when(it) {
                        is Group -> {
                            switchFragment(Fragments.STUDENT_CLASS, bundleGroupID(it.groupId))
                        }
                    }
                }
            }
            justInit = true
        }
    }


    private fun initListsAdapter() {
        if (listAdapter == null) {
            listAdapter = SearchListAdapter().apply {
                addStaticItem(SimpleText(getString(R.string.enter_list_name_hint)))
                setItemClickListener { item ->
                    if (item.itemViewType == Consts.ItemType.WORDLIST) {
                        // The check emits a pair: first true with second false opens the
                        // paid-folder screen; any other pair goes on to the adult check.
                        Utils.checkPremium(context, item as LibWordlist).subscribe(LambdaObserver(onNext = {
                            if (it.first && !it.second)
                                switchFragment(Fragments.PAID_FOLDER, ArgsBuilder.create().ID((item as LibWordlist).listId).text(null).bundle())
                            else {
                                if (Utils.checkAdult(item as LibWordlist))
                                    // Adult wordlists go through the parent-password screen, with
                                    // the same wordlist arguments nested under "OUTTER_BUNDLE".
                                    switchFragment(Fragments.PARENT_PASSWORD, Bundle().apply {
                                        putBundle("OUTTER_BUNDLE", Bundle().apply {
                                            putInt("wordlist_id", (item as LibWordlist).listId)
                                            putBoolean("online_search", true)
                                        })
                                    })
                                else
                                    switchFragment(Fragments.WORDLIST_ONLINE, Bundle().apply {
                                        putInt("wordlist_id", (item as LibWordlist).listId)
                                        putBoolean("online_search", true)
                                    })
                            }
                        }))
                    } else if (item.itemViewType == Consts.ItemType.FOLDER) {
                        // Folders open directly, passing their id and name.
                        switchFragment(Fragments.FOLDER_ONLINE, Bundle().apply {
                            putInt("folder_id", (item as LibFolder).id)
                            putString("FOLDER_NAME", (item as LibFolder).name)
                        })
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setListeners() {
        // currentTab is updated before search runs, so the query goes to the newly shown tab.
        tabLayout.addOnTabSelectedListener(SimpleTabListener(selected = {
            currentTab = it!!.position
            recyclerView.adapter = adapters[currentTab]
            search(searchViewDark.getET().text)

        }))
        searchViewDark.getET().addTextChangedListener(LambdaTextWatcher(after = {
            search(it)
        }))
        // Hides the keyboard on any list touch; returning false leaves the touch unconsumed, so
        // scrolling and clicks still work.
        recyclerView.setOnTouchListener { v, event ->
            hideKeyboard(searchViewDark.getET())
            return@setOnTouchListener false

        }
    }

    private fun search(it: Editable) {
        when (currentTab) {
            // isNotBlank already implies isNotEmpty, so text of only spaces, such as "   ", loads
            // promo data; a tab value other than 0 or 1 does nothing.
            LISTS -> if (it.isNotBlank() && it.isNotEmpty()) getListData(it.toString()) else getListPromoData()
            GROUPS -> if (it.isNotBlank() && it.isNotEmpty()) getGroupData(it.toString()) else getGroupPromoData()
        }
    }

    private fun getGroupData(search: String) {
        searchSubscription?.unsubscribe()
        // Results are delivered on the main thread so the adapter can be updated; a response with
        // status other than 1 is ignored.
        searchSubscription = Api.Request.searchGroups(search).observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaObserver(
                        onNext = {
                            if (it.status == 1)
                                groupsAdapter?.addGroups(it.groups)

                        },
                        onError = {
                            handleOnErrorByEventBus(it)

                        }
                ))
    }

    private fun getListData(search: String) {
        searchSubscription?.unsubscribe()
        // Unlike the group search, the response is passed to the adapter without a status check.
        searchSubscription = Api.Request.searchListAndFolders(search).observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaObserver(
                        onNext = {
                            listAdapter?.addListAndFolders(it)
                        },
                        onError = {
                            handleOnErrorByEventBus(it)
                        }
                ))
    }

    private fun getListPromoData() {
        searchSubscription?.unsubscribe()
        // Used for blank input on the lists tab, filling the list adapter with searchMain results
        // instead of search hits.
        searchSubscription = Api.Request.searchMain().observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaObserver(
                        onNext = {
                            listAdapter?.addListAndFolders(it)
                        },
                        onError = {
                            handleOnErrorByEventBus(it)
                        }
                ))
    }
    private fun getGroupPromoData() {
        searchSubscription?.unsubscribe()
        // Blank input on the groups tab shows a fixed one-item local list rather than a network
        // result, yet still replaces the shared subscription.
        searchSubscription = PseudoApi.requestWithoutDelay(
                listOf(Group().apply {
                    name = "promo name"
                    ownerName = "promo owner name"
                })
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(LambdaObserver(
                        onNext = {
                            groupsAdapter?.addGroups(it)
                        },
                        onError = {
                            handleOnErrorByEventBus(it)
                        }
                ))
    }

    /**
     * Tab positions, matching the adapters array order and the tab order in the layout.
     */
    companion object {
        const val LISTS = 0
        const val GROUPS = 1
    }
}
