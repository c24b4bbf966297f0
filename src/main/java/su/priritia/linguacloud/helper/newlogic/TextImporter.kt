/*
 * Splits text into distinct lowercased tokens with punctuation removed, and turns a list of
 * strings into Word records that all carry one list id. get splits on spaces, tabs and newlines
 * and passes its result to the callback in one call. transformToWords gets a counter once, derives
 * every word's id from it through the Incrementer, and sends the whole batch to NotMainRealm. done
 * is called from that insert's listener.
 */
package su.priritia.linguacloud.helper.newlogic

import su.priritia.linguacloud.database.DBController
import su.priritia.linguacloud.database.NotMainRealm
import su.priritia.linguacloud.database.model.Word
import su.priritia.linguacloud.helper.icommand.ICommand

class TextImporter {
    companion object {
        fun makePuncList()= mutableListOf<String>(
                ".","}","№"," - ",",","(","#","\n",":",")","$","|","!","\u201c","+","-","?","\u201d","=","{","[","\"","/","]","-","\\",";"
        )

        fun makeFuncList()= mutableListOf<String>(
                "a","the","of"
        )
    }
    private val puncList = makePuncList()
    private val funcWords = makeFuncList()

    fun get(text:String, done: (List<String>)->Unit){
        val res = text.split("( |\t|\n)".toRegex()).toMutableList()
        // Empty tokens are dropped before and after punctuation is stripped, so a token made only of
        // punctuation is not kept. The set removes duplicates and keeps first-seen order.
        val dist = res.filter{ it != ""}.map { puncFilter(it).toLowerCase()}.filter{ it != ""}.toMutableSet().toMutableList()
        done(dist)
    }

    fun transformToWords(listId:Int, res:List<String>, done:()->Unit){
        val list = mutableListOf<Word>()
        val cnt = DBController.getInstance().getUniqID(Word::class.java)

        for (i in 0 until res.size){
            val w = Word()
            w.id= DBController.Incrementer.getWordID(cnt)
            w.list_id = listId
            w.word = res[i]
            list.add(w)
        }
        NotMainRealm.insertWordsWithIDCustomListener(list, object : ICommand<Void> {
            override fun exec(v: Void?) {
                done()
            }
        })
    }

    private fun puncFilter(word:String):String{
        var back =  word
        // Each entry is removed in list order wherever it occurs, not only at the ends of the
        // token. For example, "(don't!)" becomes "don't" and "e-mail" becomes "email".
        puncList.forEach {
            back = back.replace(it, "")
        }
        return back
    }
}
