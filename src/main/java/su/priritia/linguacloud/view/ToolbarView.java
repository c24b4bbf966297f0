/*
 * Builds a toolbar from the include_toolbar layout with a title and thirteen buttons, and sends
 * each button's click to its own ToolbarListener field. build looks up the child views once and
 * gives each button a click wrapper. The wrapper calls the matching listener only when that
 * listener is non-null, so listeners can be set or replaced at any time after build. Every setter
 * except setBackListener also makes its button VISIBLE, and the two left-search setters hide the
 * back button. The hide methods set buttons to GONE, and the title comes from either setTitle
 * overload or from a styled XML attribute.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;

public class ToolbarView extends CustomView {

    private TextView title;
    private Button backButton;
    private Button applyButton;

    /**
     * Listener fields start null and are read only when a click happens, inside the wrappers set
     * up in build, so a null field turns its button's click into a no-op.
     */
    private ToolbarListener backListener;
    private ToolbarListener applyListener;
    private ToolbarListener cameraListener;
    private ToolbarListener editListener;
    private ToolbarListener leftSearchListener;
    private ToolbarListener addListener;
    private ToolbarListener downloadListener;
    private ToolbarListener refreshListener;
    private ToolbarListener infoListener;
    private Button cameraButton;
    private Button editButton;
    private Button searchLeft;
    private Button infoButton;
    private Button btRefresh;
    private Button btAdd;
    private Button btDownload;
    private Button btHint;
    private ToolbarListener hintListener;
    private ToolbarListener cloudLeftSearch;
    private Button cloudSearch;
    private Button cloudDelete;
    private ToolbarListener cloudDeleteListener;
    private Button btUpload;
    private ToolbarListener uploadListener;

    public ToolbarView(@NonNull Context context) {
        this(context, null);
    }

    public ToolbarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttrs may call setTitle, which dereferences the title view, so this works only if build
     * has already filled that field by the time super(...) returns.
     */
    public ToolbarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(context, attrs, defStyleAttr);
        setMatchWrap();
    }

    private void readAttrs(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        // Resolves the ToolbarView styleable from the XML attributes and the defStyleAttr theme
        // attribute, with no default style resource (0).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToolbarView,
                defStyleAttr, 0);
        // Index 0 is the first entry of the ToolbarView styleable. getString returns null when
        // that attribute is not set, and the title text from the layout is then kept unchanged.
        String titleText = a.getString(0);
        if (titleText != null) setTitle(titleText);
        // recycle hands the TypedArray back to the framework, so it must not be read after this
        // call.
        a.recycle();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.include_toolbar;
    }

    @Override
    protected void build(FrameLayout root) {
        title = (TextView) findViewById(R.id.tvToolbarTitle);
        backButton = (Button) findViewById(R.id.btBack);
        applyButton = (Button) root.findViewById(R.id.btApply);
        cameraButton = (Button) root.findViewById(R.id.btCamera);
        editButton = (Button) root.findViewById(R.id.btEdit);
        searchLeft = (Button) root.findViewById(R.id.btSearchLeft);
        infoButton = (Button) root.findViewById(R.id.btInfo);
        btRefresh = (Button) root.findViewById(R.id.btRefresh);
        btAdd = (Button) root.findViewById(R.id.btAdd);
        btDownload = (Button) root.findViewById(R.id.btDownload);
        btHint = (Button) root.findViewById(R.id.btHint);
        cloudSearch = (Button) root.findViewById(R.id.btCloudSearchLeft);
        cloudDelete = (Button) root.findViewById(R.id.btCloudDelete);
        btUpload = (Button) root.findViewById(R.id.btUpload);

        // Each wrapper reads its listener field at click time, not when it is attached, so later
        // setter calls take effect without registering again. The View argument is dropped because
        // ToolbarListener.onClick takes no parameters.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) backListener.onClick();
            }
        });

        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (applyListener != null) applyListener.onClick();
            }
        });

        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraListener != null) cameraListener.onClick();
            }
        });

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editListener != null) editListener.onClick();
            }
        });

        searchLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftSearchListener != null) leftSearchListener.onClick();
            }
        });

        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoListener != null) infoListener.onClick();
            }
        });

        btRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) refreshListener.onClick();
            }
        });

        btAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null) addListener.onClick();
            }
        });

        btDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadListener != null) downloadListener.onClick();
            }
        });

        btHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hintListener != null) hintListener.onClick();
            }
        });

        cloudSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cloudLeftSearch != null) cloudLeftSearch.onClick();
            }
        });

        cloudDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cloudDeleteListener != null) cloudDeleteListener.onClick();
            }
        });

        btUpload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadListener != null) uploadListener.onClick();
            }
        });
    }

    /**
     * Both overloads write to the title view found in build and need build to have run first. This
     * one takes a string resource id instead of text.
     */
    public void setTitle(String s) {
        title.setText(s);
    }

    public void setTitle(@StringRes int resId) {
        title.setText(resId);
    }

    /**
     * Unlike the other setters, this one changes no visibility, so the back button stays as the
     * layout or hideBackButton left it.
     */
    public void setBackListener(ToolbarListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Passing null still makes the apply button visible, but its clicks then do nothing because
     * the wrapper checks for null. The same holds for every setter below that shows a button.
     */
    public void setApplyListener(ToolbarListener applyListener) {
        this.applyListener = applyListener;
        showApplyButton();
    }

    public void setCameraListener(ToolbarListener cameraListener) {
        this.cameraListener = cameraListener;
        showCameraButton();
    }

    public void setEditListener(ToolbarListener editListener) {
        this.editListener = editListener;
        showEditButton();
    }

    /**
     * Besides showing the left search button, this hides the back button. No method in this class
     * makes the back button visible again.
     */
    public void setLeftSearchListener(ToolbarListener leftSearchListener) {
        this.leftSearchListener = leftSearchListener;
        showLeftSearch();
    }

    public void setInfoListener(ToolbarListener infoListener) {
        this.infoListener = infoListener;
        showInfoButton();
    }

    public void setRefreshListener(ToolbarListener refreshListener) {
        this.refreshListener = refreshListener;
        showRefreshButton();
    }

    public void setAddListener(ToolbarListener addListener) {
        this.addListener = addListener;
        showAddButton();
    }

    public void setDownloadListener(ToolbarListener downloadListener) {
        this.downloadListener = downloadListener;
        showDownloadButton();
    }

    public void setCloudDeleteListener(ToolbarListener cloudDeleteListener) {
        this.cloudDeleteListener = cloudDeleteListener;
        showCloudDelete();
    }

    public void setUploadListener(ToolbarListener uploadListener) {
        this.uploadListener = uploadListener;
        showUploadbutton();
    }

    /**
     * Private, so the upload button becomes visible only through setUploadListener and is hidden
     * again through hideUploadButton.
     */
    private void showUploadbutton() {
        btUpload.setVisibility(VISIBLE);
    }

    public void hideUploadButton() {
        btUpload.setVisibility(GONE);
    }

    public void setHintListener(ToolbarListener hintListener) {
        this.hintListener = hintListener;
        showHintButton();
    }

    /**
     * Follows the same pattern as setLeftSearchListener, but for the cloud search button: the back
     * button is hidden and the cloud search button is shown.
     */
    public void setCloudLeftSearch(ToolbarListener cloudLeftSearch) {
        this.cloudLeftSearch = cloudLeftSearch;
        showLeftCloudSearch();
    }

    private void showDownloadButton() {
        btDownload.setVisibility(VISIBLE);
    }

    private void showAddButton() {
        btAdd.setVisibility(VISIBLE);
    }

    public void hideAddButton() {
        btAdd.setVisibility(GONE);
    }

    public void hideDownloadButton() {
        btDownload.setVisibility(GONE);
    }

    private void showRefreshButton() {
        btRefresh.setVisibility(VISIBLE);
    }

    private void showInfoButton() {
        infoButton.setVisibility(VISIBLE);
    }

    private void showApplyButton() {
        applyButton.setVisibility(VISIBLE);
    }

    private void showCameraButton() {
        cameraButton.setVisibility(VISIBLE);
    }


    private void showEditButton() {
        editButton.setVisibility(VISIBLE);
    }

    private void showLeftSearch() {
        hideBackButton();
        searchLeft.setVisibility(VISIBLE);
    }


    private void showLeftCloudSearch() {
        hideBackButton();
        cloudSearch.setVisibility(VISIBLE);
    }

    /**
     * Public, unlike most show methods, so the cloud delete button can be shown again after
     * hideCloudDelete without setting its listener again. showHintButton works the same way for
     * the hint button.
     */
    public void showCloudDelete() {
        cloudDelete.setVisibility(VISIBLE);
    }

    public void hideCloudDelete() {
        cloudDelete.setVisibility(GONE);
    }

    public void showHintButton() {
        btHint.setVisibility(VISIBLE);
    }

    public void hideHintButton() {
        btHint.setVisibility(GONE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden back button also takes up no layout space.
     */
    public void hideBackButton() {
        backButton.setVisibility(GONE);
    }

    public void hideEditButton() {
        editButton.setVisibility(GONE);
    }

    public void hideApplyButton() {
        applyButton.setVisibility(GONE);
    }

    /**
     * Callback for a toolbar button press. One instance is held per button in the listener fields
     * above, and the click wrappers call it with no arguments.
     */
    public interface ToolbarListener {
        void onClick();
    }

}
