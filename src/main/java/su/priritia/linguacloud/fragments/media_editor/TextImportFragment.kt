package su.priritia.linguacloud.fragments.media_editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_text_import.*
import su.priritia.linguacloud.R
import su.priritia.linguacloud.fragments.BaseFragment
import su.priritia.linguacloud.fragments.Fragments
import su.priritia.linguacloud.helper.newlogic.TextImporter

/**
 * Pasted text becomes words of the list "wordlist_id", as the text editors' import makes them:
 * split, stripped of punctuation, lower-cased, each once, without translations and locally only.
 */
class TextImportFragment : BaseFragment() {
    private var listId = 0

    override fun getFragmentType() = Fragments.TEXT_IMPORT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listId = arguments?.getInt("wordlist_id") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_text_import, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(R.string.fragment_text_import_title)
        toolbar.setBackListener { back() }
        toolbar.setApplyListener { importText(etImport.text.toString()) }
    }

    private fun importText(text: String) {
        val importer = TextImporter()
        importer.get(text) { found ->
            // A token made only of punctuation comes back empty.
            val words = found.filter { it.isNotEmpty() }
            if (words.isEmpty()) toast(R.string.input_something)
            else importer.transformToWords(listId, words) {
                toast(R.string.done)
                back()
            }
        }
    }
}
