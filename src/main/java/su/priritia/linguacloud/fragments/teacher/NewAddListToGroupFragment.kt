/*
 * Lets the user pick one word list, either from the lists stored locally or from the cloud
 * library, and add it to the group whose ID comes in the fragment arguments. Each tab has its own
 * adapter, and the tab's position is used directly as an index into the adapters array, so CLOUD
 * (0) and MY_LISTS (1) must match that array's order. Both adapters are built before the tab
 * listener is attached. Search text filters the local adapter or sends new cloud queries. Saving
 * goes through a different helper for each tab, and both paths end with back() on the main thread.
 */
package su.priritia.linguacloud.fragments.teacher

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
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.fragments.NewBaseFragment
import su.priritia.linguacloud.helper.LambdaTextWatcher
import su.priritia.linguacloud.helper.SimpleTabListener
import su.priritia.linguacloud.helper.newlogic.AddListToGroupLogic
import su.priritia.linguacloud.helper.newlogic.SaveLibWordListAsGroupWordList
import su.priritia.linguacloud.model.CheckableItem
import su.priritia.linguacloud.model.LibFolder
import su.priritia.linguacloud.model.ListItem
import su.priritia.linguacloud.network.Api
import su.priritia.linguacloud.network.LambdaObserver
import su.priritia.linguacloud.view.SearchView

class NewAddListToGroupFragment : NewBaseFragment() {

    private var groupID = 0
    private var myAdapter: AddMyListAdapter? = null
    private var cloudAdapter: AddCloudAdapter? = null

    /**
     * Starts on MY_LISTS (1), so the local lists appear first; it also picks the adapter and the
     * tab to select.
     */
    private var currentTab: Int = MY_LISTS

    /**
     * Order is cloud first, then local, matching CLOUD = 0 and MY_LISTS = 1.
     */
    private lateinit var adapters: Array<ItemAdapter>

    override fun getLayoutRes(): Int = R.layout.fragment_new_add_list_to_group
    override fun getFragmentType(): Fragments = Fragments.NEW_ADD_LISTS_TO_GROUP

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments this falls back to -1, and that value is passed on unchanged to both
        // save paths.
        groupID = arguments?.getInt("MY_GROUPS_ID") ?: -1
    }

    override fun onViewCreated(v: View) {
        initList()
        initSearchView()
        setListeners()
    }

    private fun setListeners() {
        tabLayout.addOnTabSelectedListener(SimpleTabListener({ tabSelected(it) }))
        // The tab strip is moved to currentTab only after the listener is in place.
        tabLayout.getTabAt(currentTab)?.select()

        searchViewDark.et.addTextChangedListener(LambdaTextWatcher { search(it) })
        tvAddToGroup.setOnClickListener { trySaveLIstToGroup() }
    }

    private fun trySaveLIstToGroup() {
        // -1 means nothing is checked; for example, on the cloud tab with no word list ticked,
        // listId is -1 and the user sees somethingWentWrong().
        val listId = when (currentTab) {
            MY_LISTS -> myAdapter?.getChecked()?.id ?: -1
            CLOUD -> cloudAdapter?.getChecked()?.listId ?: -1
            else -> -1
        }
        if (listId != -1) {
            when (currentTab) {
                // The callback is wrapped in doOnMain because back() touches the UI.
                MY_LISTS -> AddListToGroupLogic.fromDb(listId, groupID) { doOnMain { back() } }
                CLOUD -> getListDataToSave(listId)
                else -> Unit
            }
        } else {
            somethingWentWrong()
        }
    }

    private fun getListDataToSave(listId: Int) {
        // Only onAdded leaves the screen, and it ignores its Boolean; onSaved and onError do
        // nothing.
        val onAdded = { _: Boolean -> postOnMain { back() } }
        val onSaved = {}
        val onError = {}
        // The list data is fetched on the io scheduler and handed to trySave on the main thread,
        // together with groupID.
        Api.getInstance().getListData(listId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(LambdaObserver({ ld ->
                SaveLibWordListAsGroupWordList.trySave(
                    ld,
                    groupID,
                    onAdded,
                    onSaved,
                    onError
                )
            }))
    }


    private fun tabSelected(it: TabLayout.Tab?) {
        // The position indexes adapters directly, so a third tab would fall outside the array.
        currentTab = it!!.position
        recyclerView.adapter = adapters[currentTab]
    }

    private fun search(it: Editable) {
        when (currentTab) {
            MY_LISTS -> myAdapter?.search(it.toString())

            // isBlank also covers empty text, so text made only of whitespace reloads the promo
            // content instead of running a search.
            CLOUD -> if (it.isBlank() || it.isEmpty()) {
                getListPromoData()
            } else {
                getListData(it.toString())
            }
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
            myAdapter?.setItemClickListener {
                // Only one list can be checked at a time
                myAdapter?.uncheckAll()
                // The cast lets isChecked be set on the clicked item.
                it as CheckableItem<*>
                it.isChecked = !it.isChecked
                myAdapter?.notifyDataSetChanged()
            }
            getMyData()
            // Applies any text already in the search box to the freshly loaded local data.
            search(searchViewDark.et.text)
        }
    }

    private fun setAdapter(adapter: ItemAdapter) {
        recyclerView.adapter = adapter
    }

    private fun initCloudAdapter() {
        if (cloudAdapter == null) {
            cloudAdapter = AddCloudAdapter()
            cloudAdapter?.setItemClickListener {
                it as CheckableItem<*>
                // A word list is checked like a local list, one at a time, while a folder is
                // opened by loading its contents into the same adapter.
                if ((it.item as ListItem).itemViewType == Consts.ItemType.WORDLIST) {
                    cloudAdapter?.uncheckAll()
                    it.isChecked = !it.isChecked
                    cloudAdapter?.notifyDataSetChanged()
                } else if ((it.item as ListItem).itemViewType == Consts.ItemType.FOLDER) {
                    getFolderData((it.item as LibFolder).id)
                }


            }
        }
        // This sits outside the null check, so the promo content is requested on every call.
        getListPromoData()
    }

    private fun initList() {

        initMyAdapter()
        initCloudAdapter()

        // Both adapters are non-null here because the two init calls above have just run.
        adapters = arrayOf(cloudAdapter!!, myAdapter!!)

        setAdapter(adapters[currentTab])
    }

    private fun getMyData() {
        val myData = DBController.getInstance().nonDeletedListsAllFolders
        myAdapter?.setData(myData)
    }

    companion object {

        const val CLOUD = 0
        const val MY_LISTS = 1
    }

    private fun getListData(search: String) {
            // Matching lists and folders are passed to the same adapter method that the promo and
            // folder requests use.
            Api.Request.searchListAndFolders(search)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LambdaObserver({ cloudAdapter?.addListAndFolders(it) }, { handleOnErrorByEventBus(it) }))
    }

    private fun getListPromoData() {
        Api.Request.searchMain()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LambdaObserver({ cloudAdapter?.addListAndFolders(it) }, { handleOnErrorByEventBus(it) }))
    }

    /**
     * fid is the id of the folder item that was clicked on the cloud tab.
     */
    private fun getFolderData(fid: Int) {
        Api.Request.getFolderData(fid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(LambdaObserver({ cloudAdapter?.addListAndFolders(it) }, { handleOnErrorByEventBus(it) }))
    }
}
