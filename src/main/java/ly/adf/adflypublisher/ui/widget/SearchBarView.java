/*
 * A horizontal search bar made from an inflated layout holding an edit field and a clear button.
 * The clear button is visible only while the field holds text, kept in step by a text watcher.
 * Clearing the text, pressing Done/Enter, or calling hide all close the soft keyboard. show, hide
 * and toggle switch the bar's visibility together with the keyboard.
 */
package ly.adf.adflypublisher.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import ly.adf.adflypublisher.R;

/**
 * Search bar with a clear button
 */
public class SearchBarView extends LinearLayout {
    private AppCompatEditText mEtSearch;
    private View mSearchClear;

    public SearchBarView(Context context) {
        super(context);
        init();
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // The layout is attached into this view. The lookups below need the ids search_box and
        // search_clear in it.
        inflate(getContext(), R.layout.view_search_bar, this);

        mEtSearch = (AppCompatEditText) findViewById(R.id.search_box);
        mSearchClear = findViewById(R.id.search_clear);

        // The watcher below only fires on later edits, so the clear button's first state is set
        // here from the current text.
        if (mEtSearch.getText().toString().length() == 0) {
            mSearchClear.setVisibility(View.GONE);
        }

        mEtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if ((s != null) && (s.toString().length() != 0)) {
                    mSearchClear.setVisibility(View.VISIBLE);
                } else {
                    mSearchClear.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mSearchClear.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // reset text -> triggers text changed listener
                mEtSearch.setText("");
                // Clearing also closes the keyboard, since the search is finished.
                hideSoftKeyboard();
            }
        });

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Done action or an Enter key event closes the keyboard. Returning true
                // consumes it, and any other action returns false so the default handling runs.
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    hideSoftKeyboard();

                    return true;
                }
                return false;
            }
        });
    }

    public void setSearchHint(CharSequence text, Drawable drawable) {
        if (drawable != null) {
            // The three-space prefix leaves room for the icon. The span replaces the middle space,
            // at index 1 to 2, leaving one space on each side of the icon.
            SpannableStringBuilder builder = new SpannableStringBuilder("   ").append(text);
            // The icon is a square 1.25 times the text size. A 16 px text size gives a 20 px icon.
            int size = (int) (mEtSearch.getTextSize() * 1.25);
            drawable.setBounds(0, 0, size, size);
            ImageSpan span = new ImageSpan(drawable);
            builder.setSpan(span, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEtSearch.setHint(builder);
        } else {
            mEtSearch.setHint(text);
        }
    }

    public AppCompatEditText getSearchField() {
        return mEtSearch;
    }

    public View getSearchClear() {
        return mSearchClear;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        getSearchField().requestFocus();

        // The keyboard is requested 200 ms later on the field's message queue, after the bar has
        // been made visible and the field focused.
        getSearchField().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(getSearchField(), 0);
            }
        }, 200);
    }

    public void hide() {
        setVisibility(View.GONE);
        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token is used, so this works whichever view in the window opened the
        // keyboard.
        imm.hideSoftInputFromWindow(getSearchField().getWindowToken(), 0);
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        // Only VISIBLE counts as shown, so a bar that is INVISIBLE or GONE is shown by toggle.
        if (!isVisible()) {
            show();
        } else {
            hide();
        }
    }
}
