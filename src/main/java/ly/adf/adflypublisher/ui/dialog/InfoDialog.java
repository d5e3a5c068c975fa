/*
 * A general message dialog whose title, text and button labels travel in the fragment arguments
 * and are read back in onCreate. onCreateDialog uses only the non-empty values, always shows a
 * positive button and shows a negative one only when a label was given. One
 * DialogInterface.OnClickListener receives both button clicks and a cancel, told apart by the
 * which value.
 */
package ly.adf.adflypublisher.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import ly.adf.adflypublisher.R;

public class InfoDialog extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";
    private static final String ARG_BTN_POSITIVE = "btn_positive";
    private static final String ARG_BTN_NEGATIVE = "btn_negative";

    /**
     * Null when the argument was absent. TextUtils.isEmpty treats null and "" alike in
     * onCreateDialog.
     */
    private String mTitle, mText, mBtnPositive, mBtnNegative;

    /**
     * Held in a field rather than in the arguments, so it must be set through setDelegate.
     */
    private DialogInterface.OnClickListener mDelegate = null;

    public static InfoDialog newInstance(String title, String text) {
        // Null labels give the default positive text and no negative button.
        return newInstance(title, text, null, null);
    }

    public static InfoDialog newInstance(String title, String text, String btnPositive, String btnNegative) {
        InfoDialog fragment = new InfoDialog();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        args.putString(ARG_BTN_POSITIVE, btnPositive);
        args.putString(ARG_BTN_NEGATIVE, btnNegative);
        fragment.setArguments(args);

        return fragment;
    }

    public InfoDialog() {
    }

    public void setDelegate(DialogInterface.OnClickListener delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mText = getArguments().getString(ARG_TEXT);
            mBtnPositive = getArguments().getString(ARG_BTN_POSITIVE);
            mBtnNegative = getArguments().getString(ARG_BTN_NEGATIVE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Empty text or title is skipped, so the dialog shows no empty message or header.
        if (!TextUtils.isEmpty(mText))
            builder.setMessage(mText);
        if (!TextUtils.isEmpty(mTitle))
            builder.setTitle(mTitle);

        if (!TextUtils.isEmpty(mBtnPositive)) {
            builder.setPositiveButton(mBtnPositive, mDelegate);
        } else {
            // The positive button always exists and falls back to R.string.ok.
            builder.setPositiveButton(R.string.ok, mDelegate);
        }

        if (!TextUtils.isEmpty(mBtnNegative)) {
            // Uses the same listener as the positive button. The which argument tells them apart:
            // BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2.
            builder.setNegativeButton(mBtnNegative, mDelegate);
        }

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (mDelegate != null)
            mDelegate.onClick(dialog, 0);
    }
}
