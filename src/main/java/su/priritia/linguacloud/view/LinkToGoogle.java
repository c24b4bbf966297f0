/*
 * Specialises LinkToView for Google. Turning the switch on or off runs the base onCheck handling,
 * then also stores or clears a Google Link and a Google Query in the MediaLinkHelper2 held by the
 * Controller singleton. Both records take the helper's current list id. The link's URL is the
 * fixed AUTO marker and the query text is the helper's query title. setQuery and setLink ignore
 * their argument and only turn the switch on with automatic search selected.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.helper.MediaLinkHelper2;

public class LinkToGoogle extends LinkToView {

    /**
     * Shared helper fetched from the Controller singleton in every constructor; the switch
     * callback writes into it.
     */
    private MediaLinkHelper2 meh;

    public LinkToGoogle(@NonNull Context context) {
        super(context);
        meh = Controller.getInstance().getMeHelper();
    }

    public LinkToGoogle(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        meh = Controller.getInstance().getMeHelper();
    }

    public LinkToGoogle(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        meh = Controller.getInstance().getMeHelper();
    }

    /**
     * Replaces the base listeners without calling addWatcher, so edits in the link field are not
     * passed to a link watcher here.
     */
    @Override
    protected void setListeners() {
        check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.check();
                }
            }
        });
        switchTo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // onCheck runs first, so the base switchListener is notified before the helper
                // receives or loses the Google records.
                onCheck(b);
                makeLink2(b);
                makeQuery(b);
            }
        });
    }

    private void makeLink2(boolean isChecked) {
        if(isChecked) {
            Link link = new Link();
            link.setList_id(meh.getListID());
            link.setUrl("AUTO");
            link.setType("google");
            meh.setlGoogle(link, getContext());
        } else {
            meh.setlGoogle(null, getContext());
        }
    }

    private void makeQuery(boolean isChecked) {
        if(isChecked) {
            Query query = new Query();
            query.setList_id(meh.getListID());
            query.setQuery(meh.getQueryTitle());
            query.setType("google");
            _setQuery(query);
        } else {
            meh.setGoogleQuery(null, getContext());
        }
    }

    private void _setQuery(Query query) {
        meh.setGoogleQuery(query, getContext());
    }

    /**
     * The given query is not read; checking the switch fires its listener only when it was off,
     * which then writes fresh records into the helper.
     */
    @Override
    public void setQuery(Query query) {
        switchTo.setChecked(true);
        autoSearch.setChecked(true);
    }

    @Override
    public void setLink(Link link) {
        switchTo.setChecked(true);
        autoSearch.setChecked(true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_link_to_google;
    }
}
