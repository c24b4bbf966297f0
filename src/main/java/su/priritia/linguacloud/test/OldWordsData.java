/*
 * Has the same fields as NewWordsData and also implements StickyHeader, but getItemType returns
 * OLD_WORD.
 */
package su.priritia.linguacloud.test;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ItemsAndHeaders;

public class OldWordsData implements ItemsAndHeaders, StickyHeader {
    public int count;
    public int percent;
    public boolean needToShowPercent;
    public ICommand<Void> updateListener;
    public int startPos;


    public OldWordsData() {
    }

    @Override
    public Consts.ItemType getItemType() {
        return Consts.ItemType.OLD_WORD;
    }
}
