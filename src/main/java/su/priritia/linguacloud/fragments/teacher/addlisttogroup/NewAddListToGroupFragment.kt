/*
 * Lets the user pick one word list, either from the cloud library or from their own lists, and add
 * it to the group whose id comes in the arguments. Two adapters sit in an array indexed by tab
 * position, and switching tabs swaps the one shown in the RecyclerView. Typing in the search box
 * filters local lists or runs a cloud search. Tapping an item checks a single list or opens a
 * folder. The add button saves the checked list for the current tab and then navigates back.
 */
package su.priritia.linguacloud.fragments.teacher.addlisttogroup

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.text.Editable
import android.view.View
import kotlinx.android.synthetic.main.fragment_new_add_list_to_group.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import su.priritia.linguacloud.Consts
import su.priritia.linguacloud.R
import su.priritia.linguacloud.adapter.AddCloudAdapter
import su.priritia.linguacloud.adapter.AddMyListAdapter
import su.priritia.linguacloud.adapter.ItemAdapter
import su.priritia.linguacloud.database.DBController
import su.priritia.linguacloud.database.model.Folder
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.fragments.NewBaseFragment
import su.priritia.linguacloud.helper.LambdaTextWatcher
import su.priritia.linguacloud.helper.SimpleTabListener
import su.priritia.linguacloud.helper.newlogic.AddListToGroupLogic
import su.priritia.linguacloud.helper.newlogic.SaveLibWordListAsGroupWordList
import su.priritia.linguacloud.model.CheckableItem
import su.priritia.linguacloud.model.LibFolder
import su.priritia.linguacloud.model.ListData
import su.priritia.linguacloud.model.ListItem
import su.priritia.linguacloud.model.ListsAndFolders
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.view.SearchView

class NewAddListToGroupFragment : NewBaseFragment() {
    companion object {
        /**
         * CLOUD and MY_LISTS are both tab positions and indexes into adapters, so the array built
         * in initList must keep cloud first.
         */
        const val CLOUD = 0
        const val MY_LISTS = 1
    }

    override fun getLayoutRes() = R.layout.fragment_new_add_list_to_group

    override fun getFragmentType() = Fragments.NEW_ADD_LISTS_TO_GROUP

    /**
     * Stays -1 only when there are no arguments, because Bundle.getInt returns 0 for a missing
     * key.
     */
    private var groupID = 0
    /**
     * Folder whose lists and subfolders the My lists tab shows; it changes when the user taps a
     * Folder there.
     */
    private var folderId = 0
    private var currentTab = MY_LISTS
    private lateinit var adapters: Array<ItemAdapter>
    private var myAdapter: AddMyListAdapter? = null
    private var cloudAdapter: AddCloudAdapter? = null
    /**
     * Holds the one live cloud request; each cloud loader unsubscribes the previous one so an
     * older response can no longer reach cloudAdapter.
     */
    private var searchSubscription: rx.Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupID = arguments?.getInt("MY_GROUPS_ID") ?: -1
        folderId = arguments?.getInt("folder_id") ?: 0
    }

    override fun onViewCreated(v: View) {
        // initList must run before setListeners, because tabSelected indexes the lateinit adapters
        // array.
        initList()
        initSearchView()
        setListeners()
    }

    private fun setListeners() {
        tabLayout.addOnTabSelectedListener(SimpleTabListener(this::tabSelected))
        // Selects the tab matching currentTab so the tab strip agrees with the adapter initList
        // already set.
        tabLayout.getTabAt(currentTab)?.select()
        searchViewDark.et.addTextChangedListener(LambdaTextWatcher { search(it) })
        tvAddToGroup.setOnClickListener { trySaveLIstToGroup() }
    }

    private fun trySaveLIstToGroup() {
        // -1 means nothing is checked; cloud items are identified by listId, local items by id.
        val listId = when (currentTab) {
            CLOUD -> cloudAdapter?.getChecked()?.listId ?: -1
            MY_LISTS -> myAdapter?.getChecked()?.id ?: -1
            else -> -1
        }
        if (listId != -1)
            when (currentTab) {
                CLOUD -> getListDataToSave(listId)
                // Local lists are copied from the database into groupID, and back() is wrapped in
                // doOnMain inside the callback.
                MY_LISTS -> AddListToGroupLogic.fromDb(listId, groupID
                ) {
                    doOnMain {
                        back()
                    }
                }
            }
        else
            somethingWentWrong()
    }

    private fun getListDataToSave(wordListId: Int) {
        // Ignores its Boolean, so back() is posted to the main thread whatever result it receives.
        val onAdded: (Boolean) -> Unit = {
            postOnMain {
                back()
            }
        }
        // Loads the full cloud list on the io scheduler, then hands it to
        // SaveLibWordListAsGroupWordList with groupID.
        Api.getInstance().getListData(wordListId)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(LambdaObserver <ListData>({
                    SaveLibWordListAsGroupWordList.trySave(it, groupID, onAdded, {}, {})
                }))
    }

    private fun tabSelected(tab: TabLayout.Tab?) {
        // The position maps straight to an adapter: 0 shows the cloud adapter and 1 shows the
        // local one.
        currentTab = tab!!.position
        recyclerView.adapter = adapters[currentTab]
    }

    private fun search(text: Editable) {
        when (currentTab) {
            CLOUD ->
                if (text.isNotBlank() && text.isNotEmpty())
                    getListData(text.toString())
                else
                    getListPromoData()
            // Local lists are filtered inside the adapter, with no network call.
            MY_LISTS -> myAdapter?.search(text.toString())
        }
    }

    private fun initSearchView() {
        searchViewDark.setMicListener(object : SearchView.MicListener {
            override fun onClick() {
                searchViewDark.setNoText()
            }
        })
    }

    private fun initMyAdapter() {
        if (myAdapter == null) {
            myAdapter = AddMyListAdapter()
            myAdapter?.setItemClickListener { data ->
                myAdapter?.uncheckAll()
                when (data) {
                    is CheckableItem<*> -> {
                        data.isChecked = !data.isChecked
                        myAdapter?.notifyDataSetChanged()
                    }
                    is Folder -> {
                        // Entering a folder reloads its contents and reapplies the current search
                        // text to them.
                        folderId = data.id
                        getMyData()
                        search(searchViewDark.et.text)
                    }
                }
            }
            // First load for the starting folder, filtered by whatever text is already in the box.
            getMyData()
            search(searchViewDark.et.text)
        }
    }

    private fun setAdapter(adapter: ItemAdapter) {
        recyclerView.adapter = adapter
    }

    private fun initCloudAdapter() {
        if (cloudAdapter == null) {
            cloudAdapter = AddCloudAdapter()
            cloudAdapter?.setItemClickListener { data ->
                data as CheckableItem<*>
                // Only WORDLIST items can be checked; FOLDER items load that library folder's
                // contents instead.
                when ((data.item as ListItem).itemViewType) {
                    Consts.ItemType.WORDLIST -> {
                        cloudAdapter?.uncheckAll()
                        data.isChecked = !data.isChecked
                        cloudAdapter?.notifyDataSetChanged()
                    }
                    Consts.ItemType.FOLDER -> {
                        getFolderData((data.item as LibFolder).id)
                    }
                    else -> {}
                }
            }
        }
        // This call sits outside the null check, so every call reloads the promo listing.
        getListPromoData()
    }

    private fun initList() {
        initMyAdapter()
        initCloudAdapter()
        // The !! operators depend on both init methods having just created their adapters.
        adapters = arrayOf(cloudAdapter!!, myAdapter!!)
        setAdapter(adapters[currentTab])
    }

    private fun getMyData() {
        val list = ArrayList<ListItem>()
        // Lists are added before folders; only lists not marked deleted in folderId are included.
        list.addAll(DBController.getInstance().getNonDeletedListsInFolder(folderId))
        list.addAll(DBController.getInstance().getFoldersFromFolder(folderId))
        myAdapter?.setData(list)
    }

    private fun getListData(search: String) {
        searchSubscription?.unsubscribe()
        // The result goes to cloudAdapter on the main thread, and errors go to
        // handleOnErrorByEventBus.
        searchSubscription = Api.Request.searchListAndFolders(search).observeOn(AndroidSchedulers.mainThread()).
                subscribe(LambdaObserver <ListsAndFolders>({
                    cloudAdapter?.addListAndFolders(it)
                }, {
                    handleOnErrorByEventBus(it)
                }))
    }

    private fun getListPromoData() {
        searchSubscription?.unsubscribe()
        // Loads the default cloud listing shown when the search text is blank.
        searchSubscription = Api.Request.searchMain().observeOn(AndroidSchedulers.mainThread()).
                subscribe(LambdaObserver <ListsAndFolders>({
                    cloudAdapter?.addListAndFolders(it)
                }, {
                    handleOnErrorByEventBus(it)
                }))
    }

    private fun getFolderData(fid: Int) {
        searchSubscription?.unsubscribe()
        // fid comes from the tapped LibFolder; this replaces any pending search or promo request.
        searchSubscription = Api.Request.getFolderData(fid).observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io())
                .subscribe(LambdaObserver <ListsAndFolders>({
                    cloudAdapter?.addListAndFolders(it)
                }, {
                    handleOnErrorByEventBus(it)
                }))
    }
}
