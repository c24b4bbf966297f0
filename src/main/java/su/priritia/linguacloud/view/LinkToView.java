/*
 * Offers a switch that turns linking on and a radio group that chooses between automatic search
 * and a manually typed link, reporting changes as maps through switchListener. Enabling runs the
 * automatic-search path. Disabling hides the options and sends one map with both keys set to null.
 * Choosing an option sends two separate maps: an empty Query under key 0 and a Link under key 1.
 * Each edit of the link field sends a Link to the watcher registered with addLinkWatcher, and the
 * check label only forwards taps to the CheckListener.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.helper.SimpleTextWatcher;
import su.priritia.linguacloud.helper.icommand.ICommand;

public class LinkToView extends CustomView {

    private static final String TAG = LinkToView.class.getSimpleName();
    protected Switch switchTo;
    protected TextView check;
    protected RadioGroup radioGroup;
    protected RadioButton autoSearch, link;
    protected EditText linkTo;
    protected TextView hint;
    // keys: 0 - query, 1 - link
    private ICommand<Map<Integer, Object>> switchListener;
    private ICommand<Link> lListener;
    /**
     * Receives taps on the check label; while null, taps are ignored.
     */
    protected CheckListener listener;

    public LinkToView(@NonNull Context context) {
        this(context, null);
    }

    public LinkToView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkToView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Listeners are attached only after all lookups because their callbacks use the bound fields.
     */
    @Override
    protected void build(FrameLayout layout) {
        switchTo = layout.findViewById(R.id.swLinkToLibrary);
        radioGroup = layout.findViewById(R.id.radiogLinkToBook);
        autoSearch = layout.findViewById(R.id.rbAutoSearch);
        link = layout.findViewById(R.id.rbLink);
        hint = layout.findViewById(R.id.etLinkHint);
        linkTo = layout.findViewById(R.id.etLinkLink);
        check = layout.findViewById(R.id.tvCheckLink);
        setRadioListeners();
        setListeners();
    }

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
                onCheck(b);
            }
        });
        addWatcher();
    }

    private void setRadioListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                rbChange(i);
            }
        });
    }

    /**
     * Forces the automatic-search option on every toggle, so switching off and on again never
     * restores a manual link choice.
     */
    protected void onCheck(boolean b) {
        check.setVisibility(b ? VISIBLE : GONE);
        autoSearch.setChecked(true);
        radioGroup.setVisibility(b ? VISIBLE : GONE);
        if (b) {
            rbChange(autoSearch.getId());
        } else {
            if (switchListener != null) {
                Map<Integer, Object> map = new HashMap<>();
                // Clearing puts both keys with null values, while every other update map carries a
                // single key.
                map.put(1, null);
                map.put(0, null);
                switchListener.exec(map);
            }
        }
    }

    /**
     * Ids other than the two buttons' ids, such as -1 when the group is cleared, change nothing.
     * The automatic path sends the query before the link; the manual path sends the link with the
     * field's current text first.
     */
    private void rbChange(int id) {
        if (id == autoSearch.getId()) {
            linkTo.setVisibility(GONE);
            hint.setVisibility(GONE);
            makeQuery();
            makeLink(true);
        } else if (id == link.getId()) {//webLink
            linkTo.setVisibility(VISIBLE);
            hint.setVisibility(VISIBLE);
            makeLink(false);
            makeQuery();
        }
    }

    /**
     * The Query is sent without any field set.
     */
    public void makeQuery() {
        if (switchListener != null) {
            Map<Integer, Object> map = new HashMap<>();
            Query query = new Query();
            map.put(0, query);
            switchListener.exec(map);
        }
    }

    public void makeLink(boolean auto) {
        if (switchListener != null) {
            Map<Integer, Object> map = new HashMap<>();
            Link lnk = new Link();
            // auto sends the AUTO marker; otherwise the field's current text, possibly empty,
            // becomes the URL.
            lnk.setUrl(auto ? "AUTO" : linkTo.getText().toString());
            map.put(1, lnk);
            switchListener.exec(map);
        }
    }

    /**
     * Builds a Link without notifying switchListener; the text watcher uses it for each edit.
     */
    public Link makeLink(String url) {
        Link link = new Link();
        link.setUrl(url);
        return link;
    }

    public void setTitle(String title) {
        switchTo.setText(makeTitle(title));
    }

    /**
     * Joins the view_link_to string and the title with one space; a null title ends the text with
     * null.
     */
    protected String makeTitle(String title) {
        return getResources().getString(R.string.view_link_to) + " " + title;
    }

    /**
     * The argument is not read; setChecked fires the switch and radio listeners only when a
     * checked state actually changes.
     */
    public void setQuery(Query query) {
        switchTo.setChecked(true);
        autoSearch.setChecked(true);
    }

    /**
     * Unlike setQuery, this selects the manual option and puts the URL into the field, which also
     * makes the text watcher send that URL to lListener.
     */
    public void setLink(Link link) {
        switchTo.setChecked(true);
        this.link.setChecked(true);
        linkTo.setText(link.getUrl());
    }

    public void setSwitchListener(ICommand<Map<Integer, Object>> switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_link_to;
    }

    public void setCheckListener(CheckListener listener) {
        this.listener = listener;
    }

    /**
     * Fires after every change, including a programmatic setText, and sends a fresh Link built
     * from the whole text.
     */
    private void addWatcher() {
        linkTo.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (lListener != null) {
                    lListener.exec(makeLink(editable.toString()));
                }
            }
        });
    }

    public void addLinkWatcher(ICommand<Link> lListener) {
        this.lListener = lListener;
    }

    /**
     * Implemented by callers to react to taps on the check label.
     */
    public interface CheckListener {
        void check();
    }

}
